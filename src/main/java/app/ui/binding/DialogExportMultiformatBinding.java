/*
 * Holds typed references to the views of the multi-format export dialog layout. inflate builds the
 * tree from dialog_export_multiformat and passes its root to bind. bind finds each required child
 * by id in a fixed order and throws NullPointerException naming the first id that is absent. The
 * same root ConstraintLayout is exposed twice, as rootLayout and as rootView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class DialogExportMultiformatBinding {
    /**
     * Returned by getRoot. bind passes the same object here and to rootView.
     */
    public final ConstraintLayout rootLayout;

    /**
     * Same instance as rootLayout: bind casts the root once into rootView1 and casts it again in
     * the constructor call.
     */
    public final ConstraintLayout rootView;

    public final ConstraintLayout exportUnlockLayout;

    public final View divider;

    public final AppCompatImageView closeIcon;

    public final RecyclerView formatsList;

    public final TextView titleText;

    public final TextView unlockText;

    /**
     * Parameter order must match bind's call. Three ConstraintLayouts and three
     * AppCompatImageViews share types, so a swap compiles but wires the wrong views into the
     * fields.
     */
    public DialogExportMultiformatBinding(ConstraintLayout rootLayout,
            ConstraintLayout rootView,
            ConstraintLayout exportUnlockLayout,
            View divider,
            AppCompatImageView closeIcon,
            AppCompatImageView ivToUnlockBg,
            AppCompatImageView ivUnlockVip,
            RecyclerView formatsList,
            TextView titleText,
            TextView unlockText) {
        this.rootLayout = rootLayout;
        this.rootView = rootView;
        this.exportUnlockLayout = exportUnlockLayout;
        this.divider = divider;
        this.closeIcon = closeIcon;
        this.formatsList = formatsList;
        this.titleText = titleText;
        this.unlockText = unlockText;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates with attachToRoot false and adds the root to parent only when asked, so bind always
     * starts from the dialog's own root. Passing attachToParent true with a null parent throws
     * NullPointerException at addView.
     */
    public static DialogExportMultiformatBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_export_multiformat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogExportMultiformatBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // This cast happens before any lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException rather than the missing-view error.
            ConstraintLayout rootView1 = (ConstraintLayout) rootView;
            id = R.id.constraint_export_to_unlock;
            ConstraintLayout constraintExportToUnlock = (ConstraintLayout) rootView.findViewById(id);
            if (constraintExportToUnlock == null) {
                break missingId;
            }
            id = R.id.divider_export;
            View dividerExport = rootView.findViewById(id);
            if (dividerExport == null) {
                break missingId;
            }
            id = R.id.iv_export_multiformat_close;
            AppCompatImageView ivExportMultiformatClose = (AppCompatImageView) rootView.findViewById(id);
            if (ivExportMultiformatClose == null) {
                break missingId;
            }
            id = R.id.iv_to_unlock_bg;
            AppCompatImageView ivToUnlockBg = (AppCompatImageView) rootView.findViewById(id);
            if (ivToUnlockBg == null) {
                break missingId;
            }
            id = R.id.iv_unlock_vip;
            AppCompatImageView ivUnlockVip = (AppCompatImageView) rootView.findViewById(id);
            if (ivUnlockVip == null) {
                break missingId;
            }
            id = R.id.recycle_formats;
            RecyclerView recycleFormats = (RecyclerView) rootView.findViewById(id);
            if (recycleFormats == null) {
                break missingId;
            }
            id = R.id.tv_export_multiformat_title;
            TextView tvExportMultiformatTitle = (TextView) rootView.findViewById(id);
            if (tvExportMultiformatTitle == null) {
                break missingId;
            }
            id = R.id.tv_export_to_unlock;
            TextView tvExportToUnlock = (TextView) rootView.findViewById(id);
            if (tvExportToUnlock == null) {
                break missingId;
            }

            return new DialogExportMultiformatBinding((ConstraintLayout) rootView, rootView1, constraintExportToUnlock,
                    dividerExport, ivExportMultiformatClose, ivToUnlockBg, ivUnlockVip, recycleFormats,
                    tvExportMultiformatTitle, tvExportToUnlock);
        }
        // Example: with iv_unlock_vip absent, the break leaves id at R.id.iv_unlock_vip, and the
        // message carries that resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
