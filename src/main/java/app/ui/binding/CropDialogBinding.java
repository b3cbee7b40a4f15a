/*
 * Wraps an already-inflated crop dialog layout and gives callers typed references to its views, so
 * they do not repeat lookups. The static bind method looks up each required child by resource ID
 * in a fixed order. It stops at the first one that is absent and throws an exception that carries
 * that ID's resource name. Only when every lookup succeeds does it build the instance through the
 * constructor. The nested dot-tip view is passed to DotTipBinding.bind only after all of this
 * layout's own IDs have been found. There is no inflate method here, so the caller must supply a
 * root that has already been inflated.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.custom_view.cropper.CropImageView;
import com.melnoro.mindmasterg.R;

public final class CropDialogBinding {
    /**
     * Same object as the view passed to bind, cast to ConstraintLayout; getRootView hands back
     * exactly this reference.
     */
    public final ConstraintLayout rootView;

    public final TextView cancelButton;
    public final TextView confirmButton;
    public final ConstraintLayout dotLayout;
    public final TextView dotText;
    public final ConstraintLayout takeLayout;
    public final CropImageView cropView;
    public final AppCompatImageView aiHelpImage;
    public final AppCompatImageView moreDotImage;
    public final TextView moreDotText;
    public final AppCompatImageView rotateButton;
    public final DotTipBinding dotTip;

    /**
     * Expects the root of the crop dialog layout. If it is not a ConstraintLayout, the cast at the
     * return throws ClassCastException, but only after every lookup has passed.
     */
    public static CropDialogBinding bind(View rootView) {
        // Holds the ID currently being tried, so the code after the block can report which view
        // was absent.
        int id;
        // Each break leaves this labeled block early and skips the return, so reaching the code
        // after the block always means one lookup came back null.
        missingId:
        {
            id = R.id.cancel_button;
            TextView cancelButton = rootView.findViewById(id);
            if (cancelButton == null) {
                break missingId;
            }
            id = R.id.confirm_button;
            TextView confirmButton = rootView.findViewById(id);
            if (confirmButton == null) {
                break missingId;
            }
            id = R.id.constraint_dot;
            ConstraintLayout dotLayout = rootView.findViewById(id);
            if (dotLayout == null) {
                break missingId;
            }
            id = R.id.constraint_take;
            ConstraintLayout takeLayout = rootView.findViewById(id);
            if (takeLayout == null) {
                break missingId;
            }
            id = R.id.cropImageView;
            CropImageView cropView = rootView.findViewById(id);
            if (cropView == null) {
                break missingId;
            }
            id = R.id.iv_ai_help;
            AppCompatImageView aiHelpImage = rootView.findViewById(id);
            if (aiHelpImage == null) {
                break missingId;
            }
            id = R.id.iv_more_dot;
            AppCompatImageView moreDotImage = rootView.findViewById(id);
            if (moreDotImage == null) {
                break missingId;
            }
            id = R.id.iv_robot;
            // Required like the others: a layout without iv_robot makes bind throw, and cropView
            // and aiHelpImage have already been found at that point.
            AppCompatImageView robotImage = rootView.findViewById(id);
            if (robotImage == null) {
                break missingId;
            }
            id = R.id.rotate_button;
            AppCompatImageView rotateButton = rootView.findViewById(id);
            if (rotateButton == null) {
                break missingId;
            }
            id = R.id.tv_dot;
            TextView dotText = rootView.findViewById(id);
            if (dotText == null) {
                break missingId;
            }
            id = R.id.tv_more_dot;
            TextView moreDotText = rootView.findViewById(id);
            if (moreDotText == null) {
                break missingId;
            }
            id = R.id.view_dot_tip;
            View dotTipView = rootView.findViewById(id);
            if (dotTipView == null) {
                break missingId;
            }
            // Reached only after all twelve lookups above have succeeded; any exception from
            // DotTipBinding.bind propagates unchanged to the caller.
            DotTipBinding dotTip = DotTipBinding.bind(dotTipView);

            return new CropDialogBinding((ConstraintLayout) rootView, cancelButton, confirmButton,
                    dotLayout,takeLayout, cropView, aiHelpImage, moreDotImage,
                    robotImage, rotateButton, dotText, moreDotText, dotTip);
        }
        // getResourceName turns the int in id into its full package:type/entry name. For example,
        // a layout lacking rotate_button yields a message ending in id/rotate_button.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Stores the views it is given with no null checks of its own; the non-null guarantee comes
     * only from bind, so direct callers must provide it themselves.
     */
    public CropDialogBinding( ConstraintLayout rootView, TextView cancelButton,
                               TextView confirmButton, ConstraintLayout dotLayout, ConstraintLayout takeLayout, CropImageView cropView,
                               AppCompatImageView aiHelpImage, AppCompatImageView moreDotImage, AppCompatImageView robotImage,
                               AppCompatImageView rotateButton, TextView dotText, TextView moreDotText,
                               DotTipBinding dotTip) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.cropView = cropView;
        this.rotateButton = rotateButton;
        this.aiHelpImage = aiHelpImage;
        this.moreDotText = moreDotText;
        this.moreDotImage = moreDotImage;
        this.dotTip = dotTip;
        this.dotText = dotText;
        this.dotLayout = dotLayout;
        this.takeLayout = takeLayout;
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }
}
