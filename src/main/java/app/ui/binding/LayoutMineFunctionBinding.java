/*
 * Binds the function block by finding seven child views by id and keeping them in final fields.
 * Unlike bindings that cast their root, it keeps the root as a plain View. bind rejects a null
 * root, then checks the views in a fixed order and throws NullPointerException naming the first
 * absent id's resource. When all are present it builds the binding at once.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * Binding of the mine page's included function block: the discount, exchange, message, task and
 * AI works rows, and the unread badge of the message row.
 */
public final class LayoutMineFunctionBinding {
   /**
    * Typed as View, so the block's root may be of any view class; getRoot returns it unchanged.
    */
   public final View rootView;
   public final ConstraintLayout discountCenterView;
   public final ConstraintLayout exchangeView;
   public final ConstraintLayout newsView;
   public final ConstraintLayout aiWorksView;
   public final ConstraintLayout taskCenterView;
   public final AppCompatImageView newsDot;
   public final TextView newsCount;

   public LayoutMineFunctionBinding(View rootView, ConstraintLayout discountCenterView,
         ConstraintLayout exchangeView, ConstraintLayout newsView, ConstraintLayout aiWorksView,
         ConstraintLayout taskCenterView, AppCompatImageView newsDot, TextView newsCount) {
      this.rootView = rootView;
      this.discountCenterView = discountCenterView;
      this.exchangeView = exchangeView;
      this.newsView = newsView;
      this.aiWorksView = aiWorksView;
      this.taskCenterView = taskCenterView;
      this.newsDot = newsDot;
      this.newsCount = newsCount;
   }

   public View getRoot() {
      return rootView;
   }

   public static LayoutMineFunctionBinding bind(View rootView) {
      // Fails up front with a message naming the argument, rather than at the first findViewById.
      if (rootView == null) {
        throw new NullPointerException("rootView");
      }
      // Holds the id under lookup; a break leaves the block with it naming the missing view.
      int id;
      missingId: {
         id = R.id.constraint_mine_discount;
         // Each lookup is cast to the type of its local; a view of another class with this id
         // fails with ClassCastException.
         ConstraintLayout discountCenterView = rootView.findViewById(id);
         if (discountCenterView == null) {
            break missingId;
         }
         id = R.id.constraint_mine_exchange;
         ConstraintLayout exchangeView = rootView.findViewById(id);
         if (exchangeView == null) {
            break missingId;
         }
         id = R.id.constraint_mine_message;
         ConstraintLayout newsView = rootView.findViewById(id);
         if (newsView == null) {
            break missingId;
         }
         id = R.id.constraint_mine_productions;
         ConstraintLayout aiWorksView = rootView.findViewById(id);
         if (aiWorksView == null) {
            break missingId;
         }
         id = R.id.constraint_mine_task;
         ConstraintLayout taskCenterView = rootView.findViewById(id);
         if (taskCenterView == null) {
            break missingId;
         }
         // The dot and the count are required like the rows, so a layout without the badge cannot
         // be bound.
         id = R.id.iv_msg_num;
         AppCompatImageView newsDot = rootView.findViewById(id);
         if (newsDot == null) {
            break missingId;
         }
         id = R.id.tv_msg_num;
         TextView newsCount = rootView.findViewById(id);
         if (newsCount == null) {
            break missingId;
         }
         // rootView is passed without a cast, so any root class is accepted here.
         return new LayoutMineFunctionBinding(rootView, discountCenterView, exchangeView, newsView,
               aiWorksView, taskCenterView, newsDot, newsCount);
      }
      // An id that the resources cannot name raises Resources.NotFoundException instead of this
      // message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
