/*
 * Collects the views of the dialog_vip_exp_remind layout, rooted in a LinearLayout, into one
 * holder whose fields are all final. inflate creates the layout without attaching it, adds it to
 * parent on request, and returns the result of bind. bind resolves ten child ids in a fixed order
 * and throws a NullPointerException that names the first id not found. The root is cast only after
 * every lookup passes, and every constructor argument is kept in a field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoro.mindmasterg.R;

public final class VipExpRemindBinding {
   public final LinearLayout rootView;

   /**
    * Declared as a plain View, so any view type under bottom_placeholder is accepted without a
    * cast.
    */
   public final View bottomPlaceholder;

   public final LinearLayout llClose;

   public final LinearLayout llDays;

   public final TextView tvContent;

   /**
    * tvDayTens and tvDayUnits are separate TextViews, bound from tv_day_tens and tv_day_units.
    */
   public final TextView tvDayTens;

   public final TextView tvDayUnits;

   public final TextView tvDesc;

   public final TextView tvPay;

   public final TextView tvTitle;

   public final TextView tvWait;

   public VipExpRemindBinding(LinearLayout rootView, View bottomPlaceholder, LinearLayout llClose,
         LinearLayout llDays, TextView tvContent, TextView tvDayTens, TextView tvDayUnits,
         TextView tvDesc, TextView tvPay, TextView tvTitle, TextView tvWait) {
      this.rootView = rootView;
      this.bottomPlaceholder = bottomPlaceholder;
      this.llClose = llClose;
      this.llDays = llDays;
      this.tvContent = tvContent;
      this.tvDayTens = tvDayTens;
      this.tvDayUnits = tvDayUnits;
      this.tvDesc = tvDesc;
      this.tvPay = tvPay;
      this.tvTitle = tvTitle;
      this.tvWait = tvWait;
   }

   public LinearLayout getRoot() {
      return rootView;
   }

   public static VipExpRemindBinding inflate(LayoutInflater inflater,
       ViewGroup parent, boolean attachToParent) {
      // Inflates with attachToRoot false. When attachToParent is true, parent must be non-null or
      // addView throws NullPointerException.
      View root = inflater.inflate(R.layout.dialog_vip_exp_remind, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
   }

   public static VipExpRemindBinding bind(View rootView) {
      // Each required child is looked up in turn; the first missing one is reported by name.
      int id;
      // Each failed lookup breaks out with id holding the id that failed. For example, if tv_pay
      // is missing, seven lookups succeed and the message names tv_pay.
      missingId: {
        id = R.id.bottom_placeholder;
        View bottomPlaceholder = rootView.findViewById(id);
        if (bottomPlaceholder == null) {
          break missingId;
        }

        id = R.id.ll_close;
        LinearLayout llClose = (LinearLayout) rootView.findViewById(id);
        if (llClose == null) {
          break missingId;
        }

        id = R.id.ll_days;
        LinearLayout llDays = (LinearLayout) rootView.findViewById(id);
        if (llDays == null) {
          break missingId;
        }

        id = R.id.tv_content;
        TextView tvContent = (TextView) rootView.findViewById(id);
        if (tvContent == null) {
          break missingId;
        }

        id = R.id.tv_day_tens;
        TextView tvDayTens = (TextView) rootView.findViewById(id);
        if (tvDayTens == null) {
          break missingId;
        }

        id = R.id.tv_day_units;
        TextView tvDayUnits = (TextView) rootView.findViewById(id);
        if (tvDayUnits == null) {
          break missingId;
        }

        id = R.id.tv_desc;
        TextView tvDesc = (TextView) rootView.findViewById(id);
        if (tvDesc == null) {
          break missingId;
        }

        id = R.id.tv_pay;
        TextView tvPay = (TextView) rootView.findViewById(id);
        if (tvPay == null) {
          break missingId;
        }

        // findViewById searches only within this root, so the same id name used in another layout
        // does not clash here.
        id = R.id.tv_title;
        TextView tvTitle = (TextView) rootView.findViewById(id);
        if (tvTitle == null) {
          break missingId;
        }

        id = R.id.tv_wait;
        TextView tvWait = (TextView) rootView.findViewById(id);
        if (tvWait == null) {
          break missingId;
        }

        // The LinearLayout cast runs only after all ten lookups succeed, so a wrong root type
        // raises ClassCastException only when no child is missing.
        return new VipExpRemindBinding((LinearLayout) rootView, bottomPlaceholder, llClose, llDays,
            tvContent, tvDayTens, tvDayUnits, tvDesc, tvPay, tvTitle, tvWait);
      }
      // Turns the failed numeric id into its resource name for the exception message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
