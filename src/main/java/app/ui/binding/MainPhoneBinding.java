/*
 * Binds the phone main screen, whose root is a DrawerLayout holding a content include and a
 * sidebar include. bind casts the root, then binds each include through its own binding class,
 * content first and sidebar second. It throws with the name of the first include it cannot find.
 * rootView and rootDrawer refer to the same DrawerLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.melnoro.mindmasterg.R;

public final class MainPhoneBinding {
    public final DrawerLayout rootView;

    public final DrawerLayout rootDrawer;

    public final MainActivityBinding2 layoutMainPageContent;

    public final MineFragmentBinding3 layoutMainPageSidebar;

    public MainPhoneBinding(DrawerLayout drawerLayout, DrawerLayout drawerLayout2,
                            MainActivityBinding2 mainActivityBinding2,
                            MineFragmentBinding3 mineFragmentBinding3) {
        this.rootView = drawerLayout;
        this.rootDrawer = drawerLayout2;
        this.layoutMainPageContent = mainActivityBinding2;
        this.layoutMainPageSidebar = mineFragmentBinding3;
    }

    public static MainPhoneBinding bind(View view) {
        // The cast happens before any lookup, so a root of another type fails with
        // ClassCastException even when both includes exist.
        DrawerLayout drawerLayout = (DrawerLayout) view;
        int i = R.id.layout_main_page_content;
        View findViewById = view.findViewById(R.id.layout_main_page_content);
        if (findViewById != null) {
            // A missing child inside the content include makes MainActivityBinding2.bind throw
            // before the sidebar is checked.
            MainActivityBinding2 mainPageContent = MainActivityBinding2.bind(findViewById);
            View findViewById2 = view.findViewById(R.id.layout_main_page_sidebar);
            if (findViewById2 != null) {
                MineFragmentBinding3 mainPageSidebar = MineFragmentBinding3.bind(findViewById2);
                // The root is passed twice, which is why rootView and rootDrawer are the same
                // object.
                return new MainPhoneBinding(drawerLayout, drawerLayout, mainPageContent, mainPageSidebar);
            }
            // Reached only when the sidebar lookup returned null. Moving i to the sidebar ID here
            // makes the message name the sidebar rather than the content include.
            i = R.id.layout_main_page_sidebar;
        }

        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Uses a null parent, so no layout params are derived from a container and nothing is
     * attached.
     */
    public static MainPhoneBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainPhoneBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                           boolean attachToParent) {
        // With attach set to false the inflater returns the DrawerLayout root itself, which the
        // cast in bind requires.
        View root = inflater.inflate(R.layout.activity_main_phone_global, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public DrawerLayout getRoot() {
        return rootView;
    }
}
