/*
 * Lets the user switch an image between two positions, outer (0) and inner (1), shown as two
 * selectable icons with labels. A theme observer sets the highlight from the observed shape's
 * isSpecialFlag, and taps ask the current page's editor to change the mode. The editor call runs
 * on the worker pool, and the highlight moves only after it reports success, on the UI thread
 * through setSelection. setSelection is also the only place the two images' selected state is
 * changed.
 */
package app.color.background;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnoro.mindmasterg.R;

import app.common.ToastUtils;
import app.executor.ThreadPools;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.theme.ThemeColors;

import androidx.lifecycle.Observer;

public class ImagePosFragment extends BaseThemeFragment implements View.OnClickListener {

    public AppCompatImageView outerImage;

    public AppCompatImageView innerImage;

    public TextView outerLabel;

    public TextView innerLabel;

    /**
     * 0 for outer, 1 for inner, -1 for both; set by the theme observer and by setSelection, and
     * read by onClick to ignore taps on the current option.
     */
    public int selectedPosition;

    public static ImagePosFragment newInstance() {
        Bundle bundle = new Bundle();
        ImagePosFragment fragment = new ImagePosFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Dereferences all four views, so it depends on onViewCreated having run.
     */
    @Override
    public void onNightModeChanged() {
        innerImage.setBackgroundResource(isDarkMode ? R.drawable.selector_shape_effect_dark : R.drawable.selector_shape_effect);
        outerImage.setBackgroundResource(isDarkMode ? R.drawable.selector_shape_effect_dark : R.drawable.selector_shape_effect);
        innerImage.setColorFilter(isDarkMode ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        outerImage.setColorFilter(isDarkMode ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        innerLabel.setTextColor(isDarkMode ? ThemeColors.colorTabText : ThemeColors.colorDark);
        outerLabel.setTextColor(isDarkMode ? ThemeColors.colorTabText : ThemeColors.colorDark);
    }


    /**
     * Returns early before onViewCreated has found the images, leaving selectedPosition unchanged;
     * a position other than -1, 0 or 1 is stored but changes no view.
     */
    public final void setSelection(int position) {
        if (innerImage == null || outerImage == null) {
            return;
        }
        this.selectedPosition = position;
        // -1 marks both options, 0 the outer one, 1 the inner one
        switch (position) {
            case -1:
                outerImage.setSelected(true);
                innerImage.setSelected(true);
                break;
            case 0:
                outerImage.setSelected(true);
                innerImage.setSelected(false);
                break;
            case 1:
                outerImage.setSelected(false);
                innerImage.setSelected(true);
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        viewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape diagramShape) {
                // A null shape keeps the current highlight; any other shape maps isSpecialFlag
                // true to inner (1) and false to outer (0).
                if (diagramShape == null) {
                    return;
                }
                selectedPosition = diagramShape.isSpecialFlag() ? 1 : 0;
                setSelection(selectedPosition);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == outerImage.getId()) {
            // selectedPosition changes only once the worker result reaches setSelection, so until
            // then another tap on the same option sends another request.
            if (selectedPosition == 0) {
                return;
            }
            BackgroundController doc = PageManager.getCurrentPage();
            // Both options share this guard: no current page, or an editor that reports the image
            // position cannot change, shows a not-supported toast and sends no request.
            if (doc == null || !doc.getEditor().canChangeImagePosition()) {
                ToastUtils.show(getContext(), getString(R.string.tip_not_support_pic_mode), false);
                return;
            }
            // Only a true result moves the highlight to outer; a false result leaves the selection
            // as it was and shows no message.
            ThreadPools.getWorkerPool().submit(() -> {
                if (doc.getEditor().isImagePosition()) {
                    runOnUiThread(() -> setSelection(0));
                }
            });
            return;
        }
        if (v.getId() == innerImage.getId()) {
            if (selectedPosition == 1) {
                return;
            }
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null || !doc.getEditor().canChangeImagePosition()) {
                ToastUtils.show(getContext(), getString(R.string.tip_not_support_pic_mode), false);
                return;
            }
            // Here a false result shows a failure toast instead, while success highlights the
            // inner option; both outcomes run on the UI thread because they touch views.
            ThreadPools.getWorkerPool().submit(() -> {
                boolean ok = doc.getEditor().isImageSinkingMode();
                runOnUiThread(() -> {
                    if (ok) {
                        setSelection(1);
                    } else {
                        showToastMessage(getString(R.string.tip_change_pic_mode_fail));
                    }
                });
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = getString(R.string.image_pos);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        outerImage = view.findViewById(R.id.iv_img_outter);
        innerImage = view.findViewById(R.id.iv_img_inner);
        outerLabel = view.findViewById(R.id.tv_img_outter);
        innerLabel = view.findViewById(R.id.tv_img_inner);
        // Both images share this fragment as click listener, and onClick tells them apart by
        // comparing view ids.
        outerImage.setOnClickListener(this);
        innerImage.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_img_pos;
    }
}
