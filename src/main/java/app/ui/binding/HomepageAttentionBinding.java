/*
 * Holds typed references to the views of one homepage-attention item so callers can reach each
 * child without looking it up again. inflate builds the item_homepage_attention_global layout
 * without attaching it, adds it to the parent on request, and then hands the root to bind. bind
 * finds each required child by id in a fixed order. It either builds the holder or throws an
 * exception that names the first id it could not find. Every field is final and is set once, by
 * the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.EDCircleImageView;
import com.melnoro.mindmasterg.R;

public final class HomepageAttentionBinding {
   /**
    * The root of the bound layout. bind casts it to ConstraintLayout only after every child lookup
    * has succeeded, so a missing child is reported before a wrong root type would raise
    * ClassCastException.
    */
   public final ConstraintLayout rootView;

   public final EDCircleImageView avatarImage;

   public final AppCompatImageView vipIcon;

   public final TextView fanCountText;

   public final TextView fanTitleText;

   public final TextView headText;

   public final AppCompatTextView nameText;

   public final TextView workCountText;

   public final TextView workTitleText;

   public final TextView followText;

   public final View lineView;

   /**
    * Takes nameLayout along with the stored views but keeps no field for it; bind still fails if
    * that view is absent.
    */
   public HomepageAttentionBinding(ConstraintLayout rootView, EDCircleImageView avatarImage,
       AppCompatImageView vipIcon, LinearLayout nameLayout, TextView fanCountText,
       TextView fanTitleText, TextView headText, AppCompatTextView nameText,
       TextView workCountText, TextView workTitleText, TextView followText, View lineView) {
      this.rootView = rootView;
      this.avatarImage = avatarImage;
      this.vipIcon = vipIcon;
      this.fanCountText = fanCountText;
      this.fanTitleText = fanTitleText;
      this.headText = headText;
      this.nameText = nameText;
      this.workCountText = workCountText;
      this.workTitleText = workTitleText;
      this.followText = followText;
      this.lineView = lineView;
   }

   public ConstraintLayout getRoot() {
      return rootView;
   }

   public static HomepageAttentionBinding inflate(LayoutInflater inflater,
       ViewGroup parent, boolean attachToParent) {
      // Inflating with attachToRoot false and adding the view afterwards keeps a single return
      // path through bind, while the root still gets layout params generated from parent. If
      // attachToParent is true, parent must be non-null or addView throws NullPointerException.
      View root = inflater.inflate(R.layout.item_homepage_attention_global, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
   }

   public static HomepageAttentionBinding bind(View rootView) {
      // Each required child is looked up in turn; the first missing one is reported by name.
      int id;
      // The labeled block gives one exit for failures. Each failed lookup breaks out with id still
      // holding the id that failed, and only a full run reaches the return. For example, if
      // iv_attention_head exists but iv_mine_vip does not, id stays at R.id.iv_mine_vip and the
      // exception names that resource.
      missingId: {
        id = R.id.iv_attention_head;
        EDCircleImageView avatarImage = (EDCircleImageView) rootView.findViewById(id);
        if (avatarImage == null) {
          break missingId;
        }

        id = R.id.iv_mine_vip;
        AppCompatImageView vipIcon = (AppCompatImageView) rootView.findViewById(id);
        if (vipIcon == null) {
          break missingId;
        }

        id = R.id.ll_attention_name;
        LinearLayout nameLayout = (LinearLayout) rootView.findViewById(id);
        if (nameLayout == null) {
          break missingId;
        }

        id = R.id.tv_attention_fan_count;
        TextView fanCountText = (TextView) rootView.findViewById(id);
        if (fanCountText == null) {
          break missingId;
        }

        id = R.id.tv_attention_fan_title;
        TextView fanTitleText = (TextView) rootView.findViewById(id);
        if (fanTitleText == null) {
          break missingId;
        }

        id = R.id.tv_attention_head;
        TextView headText = (TextView) rootView.findViewById(id);
        if (headText == null) {
          break missingId;
        }

        id = R.id.tv_attention_name;
        AppCompatTextView nameText = (AppCompatTextView) rootView.findViewById(id);
        if (nameText == null) {
          break missingId;
        }

        id = R.id.tv_attention_work_count;
        TextView workCountText = (TextView) rootView.findViewById(id);
        if (workCountText == null) {
          break missingId;
        }

        id = R.id.tv_attention_work_title;
        TextView workTitleText = (TextView) rootView.findViewById(id);
        if (workTitleText == null) {
          break missingId;
        }

        id = R.id.tv_homepage_follow;
        TextView followText = (TextView) rootView.findViewById(id);
        if (followText == null) {
          break missingId;
        }

        id = R.id.view_line;
        View lineView = rootView.findViewById(id);
        if (lineView == null) {
          break missingId;
        }

        return new HomepageAttentionBinding((ConstraintLayout) rootView, avatarImage, vipIcon,
            nameLayout, fanCountText, fanTitleText, headText, nameText, workCountText,
            workTitleText, followText, lineView);
      }
      // getResourceName turns the numeric id into its readable resource name for the message. A
      // null rootView would already have thrown at the first findViewById.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
