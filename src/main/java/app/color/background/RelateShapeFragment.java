/*
 * Four-tab container: shape style, line colour, arrow and text. It uses the same reuse-by-title
 * approach as the page settings container: fragments still held by the child fragment manager are
 * matched by title string and reused while added, and the missing ones are created and tagged. The
 * title resources follow the page order.
 */
package app.color.background;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmasterg.R;

import app.analytics3.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

public class RelateShapeFragment extends BasePageSetFragment {

    public static RelateShapeFragment newInstance() {
        Bundle args = new Bundle();
        RelateShapeFragment f = new RelateShapeFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void initFragments() {
        // Clearing the existing list keeps it at four entries when this runs more than once.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }

        ShapeGalleryFragment page1 = null;
        BackgroundColorFragment page2 = null;
        PageSetFragment2 page3 = null;
        TextPathFragment page4 = null;

        List<Fragment> list = getChildFragmentManager().getFragments();

        String title;

        // Non-BaseFragment2 and untitled fragments are skipped. A fragment with a matching title
        // is taken, and a later duplicate replaces an earlier one.
        for (Object f : list) {
            if (!(f instanceof BaseFragment2)) {
                continue;
            }
            title = ((BaseFragment2) f).getTitle();
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            switch (title) {
                case "relate_shapeFragment":
                    page1 = (ShapeGalleryFragment) f;
                    break;
                case "relate_lineColorFragment":
                    page2 = (BackgroundColorFragment) f;
                    break;
                case "relate_arrowFragment":
                    page3 = (PageSetFragment2) f;
                    break;
                case "relate_relateTextFragment":
                    page4 = (TextPathFragment) f;
                    break;
            }
        }

        // A fragment is reused only if it is still added. Otherwise a new one is made and tagged
        // with the key that the loop above looks for.
        if (page1 == null || !page1.isAdded()) {
            page1 = ShapeGalleryFragment.newInstance();
            page1.setTitle("relate_shapeFragment");
        }

        if (page2 == null || !page2.isAdded()) {
            page2 = BackgroundColorFragment.newInstance(2);
            page2.setTitle("relate_lineColorFragment");
        }

        if (page3 == null || !page3.isAdded()) {
            page3 = PageSetFragment2.newInstance();
            page3.setTitle("relate_arrowFragment");
        }

        if (page4 == null || !page4.isAdded()) {
            page4 = TextPathFragment.newInstance();
            page4.setTitle("relate_relateTextFragment");
        }

        // This order sets tab positions 0 to 3 and must match initTitles.
        fragments.add(page1);
        fragments.add(page2);
        fragments.add(page3);
        fragments.add(page4);
    }

    @Override
    public void initTitles() {
        // Four titles in page order. The adapter throws if this is shorter than fragments.
        titleResIds = new int[]{R.string.shape_style,
                R.string.shape_line_color,
                R.string.shape_arrow,
                R.string.shape_text};
    }
}
