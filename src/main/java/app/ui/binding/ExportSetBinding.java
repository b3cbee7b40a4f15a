/*
 * Wraps the views of the dialog_export_set layout, including five included sub-layouts that get
 * their own binding objects. inflate builds the layout and hands its root to bind. bind looks up
 * eight views and five included containers by id in a fixed order, building each sub-binding as
 * soon as its container is found, and throws an exception naming the first id it cannot find. The
 * same root object is stored in both rootLayout and rootView, and getRootView returns it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.melnoro.mindmasterg.R;

public final class ExportSetBinding {
    public final ConstraintLayout rootLayout;
    public final CardView cardBg;
    public final ConstraintLayout exportLayout;
    public final ConstraintLayout mindLayout;
    /**
     * Holds the same object as rootLayout, because bind passes the root for both parameters.
     */
    public final ConstraintLayout rootView;
    public final AppCompatImageView closeIcon;
    public final AppCompatImageView posterIcon;
    public final SetPosterBinding imageBinding;
    public final SetPosterBinding pdfBinding;
    /**
     * Built with SetItemBinding.bind from the layout_poster container, while imageBinding and
     * pdfBinding come from SetPosterBinding.bind.
     */
    public final SetItemBinding posterBinding;
    public final ExportUnlockBinding unlockBinding;
    public final TextView titleText;
    public final ConstraintLayout memberBgLayout;

    // guideHalfVertical and mindBinding are accepted but not stored.
    public ExportSetBinding(ConstraintLayout rootLayout, CardView cardBg, ConstraintLayout exportLayout, ConstraintLayout memberBgLayout, ConstraintLayout mindLayout, ConstraintLayout rootView, Guideline guideHalfVertical, AppCompatImageView closeIcon, AppCompatImageView posterIcon, SetPosterBinding imageBinding, SetItemBinding mindBinding, SetPosterBinding pdfBinding, SetItemBinding posterBinding, ExportUnlockBinding unlockBinding, TextView titleText) {
        this.rootLayout = rootLayout;
        this.cardBg = cardBg;
        this.exportLayout = exportLayout;
        this.memberBgLayout = memberBgLayout;
        this.mindLayout = mindLayout;
        this.rootView = rootView;
        this.closeIcon = closeIcon;
        this.posterIcon = posterIcon;
        this.imageBinding = imageBinding;
        this.pdfBinding = pdfBinding;
        this.posterBinding = posterBinding;
        this.unlockBinding = unlockBinding;
        this.titleText = titleText;
    }

    /**
     * Each plain lookup is null-checked before the next one runs. An included layout is first
     * found as a plain View, then passed to its binding class's bind, and only after that does the
     * next lookup run. The first null records its id in the matching else branch, and control
     * falls to the throw at the end.
     */
    public static ExportSetBinding bind(View view) {
        int id;
        CardView cardBg = (CardView) view.findViewById(R.id.card_bg);
        if (cardBg != null) {
            ConstraintLayout exportLayout = (ConstraintLayout) view.findViewById(R.id.constraint_export);
            if (exportLayout != null) {
                ConstraintLayout memberBgLayout = (ConstraintLayout) view.findViewById(R.id.constraint_member_bg);
                if (memberBgLayout != null) {
                    ConstraintLayout mindLayout = (ConstraintLayout) view.findViewById(R.id.constraint_mind);
                    if (mindLayout != null) {
                        // The root is cast only after the first four lookups succeed, so a root
                        // that is not a ConstraintLayout gives ClassCastException only when
                        // card_bg through constraint_mind are all present.
                        ConstraintLayout root = (ConstraintLayout) view;
                        // The guideline is not stored, but its absence still aborts
                        // binding.
                        Guideline guideline = (Guideline) view.findViewById(R.id.guide_half_vertical);
                        if (guideline != null) {
                            AppCompatImageView closeIcon = (AppCompatImageView) view.findViewById(R.id.iv_close);
                            if (closeIcon != null) {
                                AppCompatImageView posterIcon = (AppCompatImageView) view.findViewById(R.id.iv_subscript_poster);
                                if (posterIcon != null) {
                                    // layout_image is looked up as a plain View with no cast, so
                                    // this line accepts a container of any class.
                                    View imageView = view.findViewById(R.id.layout_image);
                                    if (imageView != null) {
                                        SetPosterBinding imageBinding = SetPosterBinding.bind(imageView);
                                        View mindView = view.findViewById(R.id.layout_mind);
                                        if (mindView != null) {
                                            // The mind sub-binding is built even though the
                                            // constructor drops it, so its bind call still runs,
                                            // and it runs before the layout_pdf lookup.
                                            SetItemBinding mindBinding = SetItemBinding.bind(mindView);
                                            View pdfView = view.findViewById(R.id.layout_pdf);
                                            if (pdfView != null) {
                                                SetPosterBinding pdfBinding = SetPosterBinding.bind(pdfView);
                                                View posterView = view.findViewById(R.id.layout_poster);
                                                if (posterView != null) {
                                                    SetItemBinding posterBinding = SetItemBinding.bind(posterView);
                                                    View unlockView = view.findViewById(R.id.layout_to_unlock);
                                                    if (unlockView != null) {
                                                        ExportUnlockBinding unlockBinding = ExportUnlockBinding.bind(unlockView);
                                                        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
                                                        if (titleText != null) {
                                                            // root appears twice, filling both rootLayout and
                                                            // rootView; guideline and mindBinding are passed
                                                            // only to be discarded.
                                                            return new ExportSetBinding(root, cardBg, exportLayout, memberBgLayout, mindLayout, root, guideline, closeIcon, posterIcon, imageBinding, mindBinding, pdfBinding, posterBinding, unlockBinding, titleText);
                                                        }
                                                        // Every container was found and sub-bound; only the
                                                        // title text is missing.
                                                        id = R.id.tv_title;
                                                    } else {
                                                        id = R.id.layout_to_unlock;
                                                    }
                                                } else {
                                                    id = R.id.layout_poster;
                                                }
                                            } else {
                                                id = R.id.layout_pdf;
                                            }
                                        } else {
                                            id = R.id.layout_mind;
                                        }
                                    } else {
                                        id = R.id.layout_image;
                                    }
                                } else {
                                    id = R.id.iv_subscript_poster;
                                }
                            } else {
                                id = R.id.iv_close;
                            }
                        } else {
                            id = R.id.guide_half_vertical;
                        }
                    } else {
                        id = R.id.constraint_mind;
                    }
                } else {
                    id = R.id.constraint_member_bg;
                }
            } else {
                id = R.id.constraint_export;
            }
        } else {
            id = R.id.card_bg;
        }
        // getResourceName gives the full resource name. For example, a layout that lacks iv_close
        // but has every view before it reports iv_close.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates dialog_export_set; attachToParent true needs a non-null viewGroup, because addView
     * is called on it.
     */
    public static ExportSetBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is false, so the inflated root comes back instead of the parent, and that
        // root is what gets bound.
        View inflate = layoutInflater.inflate(R.layout.dialog_export_set, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Returns the bound root, the same object as the rootView field.
     */
    public ConstraintLayout getRootView() {
        return rootLayout;
    }
}
