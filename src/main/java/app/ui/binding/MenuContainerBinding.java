/*
 * inflate creates the layout, and bind verifies six required children, in alphabetical order of id
 * name, before building the object. It reports the first absent id in a NullPointerException. Only
 * the root, the background frame, the two rectangle images and the pager are kept;
 * card_menu_container and constraint_menu must exist but are not retained.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.edbase.common.ShadowConstraintLayout;
import com.melnoro.mindmaster.view.custom_view.RoundAngleFrameLayout;
import com.melnoro.mindmasterg.R;

/** A view binding for layout named {@code fragment_menu_container.xml}. */
public final class MenuContainerBinding {

    /**
     * Keeps five of its eight arguments and drops cardMenuContainer, constraintMenu and
     * menuContainerSr. Nothing is null-checked, so non-null fields are assured only through bind.
     */
    public MenuContainerBinding(ConstraintLayout rootView, ShadowConstraintLayout cardMenuContainer, RoundAngleFrameLayout menuBackground, ConstraintLayout constraintMenu, ConstraintLayout menuContainerSr, AppCompatImageView rectangleBottomImage, AppCompatImageView rectangleTopImage, ViewPager2 menuPager) {
        this.rootView = rootView;
        this.menuBackground = menuBackground;
        this.rectangleBottomImage = rectangleBottomImage;
        this.rectangleTopImage = rectangleTopImage;
        this.menuPager = menuPager;
    }

    public static MenuContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating unattached keeps the returned view the layout's root for bind, while a given
        // parent still supplies layout params. attachToParent true with a null parent throws at
        // addView.
        View root = inflater.inflate(R.layout.fragment_menu_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static MenuContainerBinding bind(View rootView) {
        int id = R.id.card_menu_container;
        ShadowConstraintLayout cardMenuContainer = (ShadowConstraintLayout) rootView.findViewById(R.id.card_menu_container);
        if (cardMenuContainer != null) {
            id = R.id.card_menu_container_bg;
            // menuBackground comes from card_menu_container_bg and must be a
            // RoundAngleFrameLayout; another class there raises ClassCastException before the null
            // check.
            RoundAngleFrameLayout menuBackground = (RoundAngleFrameLayout) rootView.findViewById(R.id.card_menu_container_bg);
            if (menuBackground != null) {
                id = R.id.constraint_menu;
                ConstraintLayout constraintMenu = (ConstraintLayout) rootView.findViewById(R.id.constraint_menu);
                if (constraintMenu != null) {
                    // This is the root itself, cast once the first three lookups pass; a root of
                    // another type fails here with ClassCastException.
                    ConstraintLayout menuContainerSr = (ConstraintLayout) rootView;
                    id = R.id.iv_rectangle_bottom;
                    AppCompatImageView rectangleBottomImage = (AppCompatImageView) rootView.findViewById(R.id.iv_rectangle_bottom);
                    if (rectangleBottomImage != null) {
                        id = R.id.iv_rectangle_top;
                        AppCompatImageView rectangleTopImage = (AppCompatImageView) rootView.findViewById(R.id.iv_rectangle_top);
                        if (rectangleTopImage != null) {
                            id = R.id.viewpager_menu_container;
                            ViewPager2 menuPager = (ViewPager2) rootView.findViewById(R.id.viewpager_menu_container);
                            if (menuPager != null) {
                                return new MenuContainerBinding((ConstraintLayout) rootView, cardMenuContainer, menuBackground, constraintMenu, menuContainerSr, rectangleBottomImage, rectangleTopImage, menuPager);
                            }
                        }
                    }
                }
            }
        }
        // Example: if only iv_rectangle_top is missing, four checks pass, id is left at
        // R.id.iv_rectangle_top, and the message ends with its full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public final ConstraintLayout rootView;
    public final RoundAngleFrameLayout menuBackground;
    public final AppCompatImageView rectangleBottomImage;
    public final AppCompatImageView rectangleTopImage;
    public final ViewPager2 menuPager;
}
