/*
 * Binds the layout of a sort popup to typed fields for its account, sort-by-name and sort-by-time
 * entries, their icons and background views, and two line-sort text views. inflate builds the view
 * tree, attaches it if asked, and passes the root to bind. bind checks each required id in a fixed
 * order and throws naming the first one it cannot find. Only after every id is found is the root
 * cast to ShadowLinearLayout and the instance built, so a returned binding never holds a missing
 * view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.edbase.common.ShadowLinearLayout;
import com.melnoro.mindmasterg.R;

public final class SortPopupBinding {
    /**
     * The popup's root view, returned by getRoot and used to attach or show the whole popup.
     */
    @NonNull
    public final ShadowLinearLayout rootView;

    @NonNull
    public final AppCompatImageView ivAccount;

    @NonNull
    public final AppCompatImageView ivSortName;

    @NonNull
    public final AppCompatImageView ivSortTime;

    @NonNull
    public final TextView popupAccount;

    @NonNull
    public final TextView popupSortName;

    @NonNull
    public final TextView popupSortTime;

    @NonNull
    public final TextView tvLineSort;

    @NonNull
    public final TextView tvLineSortText;

    @NonNull
    public final View viewAccount;

    @NonNull
    public final View viewSortName;

    @NonNull
    public final View viewSortTime;

    /**
     * constraintSort, ivSortNameIcon and ivSortTimeIcon are passed in but stored nowhere; bind
     * still requires each of them, so a layout lacking any of them makes bind throw.
     */
    public SortPopupBinding(@NonNull ShadowLinearLayout rootView,
            @NonNull ConstraintLayout constraintSort, @NonNull AppCompatImageView ivAccount,
            @NonNull AppCompatImageView ivSortName, @NonNull AppCompatImageView ivSortNameIcon,
            @NonNull AppCompatImageView ivSortTime, @NonNull AppCompatImageView ivSortTimeIcon,
            @NonNull TextView popupAccount, @NonNull TextView popupSortName,
            @NonNull TextView popupSortTime, @NonNull TextView tvLineSort,
            @NonNull TextView tvLineSortText, @NonNull View viewAccount,
            @NonNull View viewSortName, @NonNull View viewSortTime) {
        this.rootView = rootView;
        this.ivAccount = ivAccount;
        this.ivSortName = ivSortName;
        this.ivSortTime = ivSortTime;
        this.popupAccount = popupAccount;
        this.popupSortName = popupSortName;
        this.popupSortTime = popupSortTime;
        this.tvLineSort = tvLineSort;
        this.tvLineSortText = tvLineSortText;
        this.viewAccount = viewAccount;
        this.viewSortName = viewSortName;
        this.viewSortTime = viewSortTime;
    }

    @NonNull
    public ShadowLinearLayout getRoot() {
        return rootView;
    }

    /**
     * This is the only inflate variant here, so callers always pass a parent argument; it may be
     * null only while attachToParent is false, since the parent gets addView when that flag is
     * true.
     */
    @NonNull
    public static SortPopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps root as the inflated view; with true,
        // LayoutInflater would return the parent, and bind would search the wrong tree.
        View root = inflater.inflate(R.layout.popup_dropbox_cloud_ope, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SortPopupBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view; id then names it.
        int id;
        // Lookups run from constraintSort down to view_sort_time, and the first failure ends the
        // block. If both iv_sort_name and popup_account are missing, only iv_sort_name is
        // reported.
        missingId: {
            id = R.id.constraintSort;
            // The declared type drives the inferred cast in findViewById, so a view with this id
            // of another class throws ClassCastException instead of counting as missing.
            ConstraintLayout constraintSort = rootView.findViewById(id);
            if (constraintSort == null) {
                break missingId;
            }

            id = R.id.iv_account;
            AppCompatImageView ivAccount = rootView.findViewById(id);
            if (ivAccount == null) {
                break missingId;
            }

            id = R.id.iv_sort_name;
            AppCompatImageView ivSortName = rootView.findViewById(id);
            if (ivSortName == null) {
                break missingId;
            }

            id = R.id.iv_sort_name_icon;
            AppCompatImageView ivSortNameIcon = rootView.findViewById(id);
            if (ivSortNameIcon == null) {
                break missingId;
            }

            id = R.id.iv_sort_time;
            AppCompatImageView ivSortTime = rootView.findViewById(id);
            if (ivSortTime == null) {
                break missingId;
            }

            id = R.id.iv_sort_time_icon;
            AppCompatImageView ivSortTimeIcon = rootView.findViewById(id);
            if (ivSortTimeIcon == null) {
                break missingId;
            }

            id = R.id.popup_account;
            TextView popupAccount = rootView.findViewById(id);
            if (popupAccount == null) {
                break missingId;
            }

            id = R.id.popup_sort_name;
            TextView popupSortName = rootView.findViewById(id);
            if (popupSortName == null) {
                break missingId;
            }

            id = R.id.popup_sort_time;
            TextView popupSortTime = rootView.findViewById(id);
            if (popupSortTime == null) {
                break missingId;
            }

            id = R.id.tv_line_sort;
            TextView tvLineSort = rootView.findViewById(id);
            if (tvLineSort == null) {
                break missingId;
            }

            id = R.id.tv_line_sort_text;
            TextView tvLineSortText = rootView.findViewById(id);
            if (tvLineSortText == null) {
                break missingId;
            }

            id = R.id.view_account;
            View viewAccount = rootView.findViewById(id);
            if (viewAccount == null) {
                break missingId;
            }

            id = R.id.view_sort_name;
            View viewSortName = rootView.findViewById(id);
            if (viewSortName == null) {
                break missingId;
            }

            id = R.id.view_sort_time;
            View viewSortTime = rootView.findViewById(id);
            if (viewSortTime == null) {
                break missingId;
            }

            // The cast to ShadowLinearLayout happens only here, after every lookup; a root of
            // another type throws ClassCastException even though all ids were found.
            return new SortPopupBinding((ShadowLinearLayout) rootView, constraintSort, ivAccount,
                    ivSortName, ivSortNameIcon, ivSortTime, ivSortTimeIcon, popupAccount,
                    popupSortName, popupSortTime, tvLineSort, tvLineSortText, viewAccount,
                    viewSortName, viewSortTime);
        }
        // Reached only through a break, when id still holds the failed lookup's id;
        // getResourceName turns it into a full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws NullPointerException with that name rather than returning a binding with a null
        // field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
