/*
 * Holds typed references for five groups of ids sharing the suffixes discount, exchange, message,
 * productions and task. Each group has a ConstraintLayout, an AppCompatImageView and a TextView;
 * an extra image and text belong to msg_num. Only bind is offered: it takes an already inflated
 * view, resolves every id in order, and returns the binding or throws naming the first missing
 * view. There is no inflate or getRoot, and the root, which must be a LinearLayout, is not kept.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * Exposes no root view, so callers must keep the view they passed to bind if they need it later.
 */
public final class MineFragmentBinding4 {
  @NonNull
  public final ConstraintLayout constraintMineDiscount;

  @NonNull
  public final ConstraintLayout constraintMineExchange;

  @NonNull
  public final ConstraintLayout constraintMineMessage;

  @NonNull
  public final ConstraintLayout constraintMineProductions;

  @NonNull
  public final ConstraintLayout constraintMineTask;

  /**
   * The only icon kept as a field; the five iv_mine_* icons are looked up by bind but not stored.
   */
  @NonNull
  public final AppCompatImageView ivMsgNum;

  @NonNull
  public final TextView tvMineDiscount;

  @NonNull
  public final TextView tvMineExchange;

  @NonNull
  public final TextView tvMineMessage;

  @NonNull
  public final TextView tvMineProductions;

  @NonNull
  public final TextView tvMineTask;

  @NonNull
  public final TextView tvMsgNum;

  /**
   * rootView and the five ivMine* icons are accepted but not assigned, so they are reachable only
   * through the view tree the caller already holds.
   */
  public MineFragmentBinding4(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout constraintMineDiscount,
      @NonNull ConstraintLayout constraintMineExchange,
      @NonNull ConstraintLayout constraintMineMessage,
      @NonNull ConstraintLayout constraintMineProductions,
      @NonNull ConstraintLayout constraintMineTask, @NonNull AppCompatImageView ivMineDiscount,
      @NonNull AppCompatImageView ivMineExchange, @NonNull AppCompatImageView ivMineMessage,
      @NonNull AppCompatImageView ivMineProductions, @NonNull AppCompatImageView ivMineTask,
      @NonNull AppCompatImageView ivMsgNum, @NonNull TextView tvMineDiscount,
      @NonNull TextView tvMineExchange, @NonNull TextView tvMineMessage,
      @NonNull TextView tvMineProductions, @NonNull TextView tvMineTask,
      @NonNull TextView tvMsgNum) {
    this.constraintMineDiscount = constraintMineDiscount;
    this.constraintMineExchange = constraintMineExchange;
    this.constraintMineMessage = constraintMineMessage;
    this.constraintMineProductions = constraintMineProductions;
    this.constraintMineTask = constraintMineTask;
    this.ivMsgNum = ivMsgNum;
    this.tvMineDiscount = tvMineDiscount;
    this.tvMineExchange = tvMineExchange;
    this.tvMineMessage = tvMineMessage;
    this.tvMineProductions = tvMineProductions;
    this.tvMineTask = tvMineTask;
    this.tvMsgNum = tvMsgNum;
  }

  /**
   * rootView must be an already inflated layout, since this class offers no way to create one.
   */
  @NonNull
  public static MineFragmentBinding4 bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each lookup that returns null breaks to the throw, so with both iv_mine_task and tv_msg_num
    // absent, only iv_mine_task is reported.
    missingId: {
      id = R.id.constraint_mine_discount;
      ConstraintLayout constraintMineDiscount = (ConstraintLayout) rootView.findViewById(id);
      if (constraintMineDiscount == null) {
        break missingId;
      }

      id = R.id.constraint_mine_exchange;
      ConstraintLayout constraintMineExchange = (ConstraintLayout) rootView.findViewById(id);
      if (constraintMineExchange == null) {
        break missingId;
      }

      id = R.id.constraint_mine_message;
      ConstraintLayout constraintMineMessage = (ConstraintLayout) rootView.findViewById(id);
      if (constraintMineMessage == null) {
        break missingId;
      }

      id = R.id.constraint_mine_productions;
      ConstraintLayout constraintMineProductions = (ConstraintLayout) rootView.findViewById(id);
      if (constraintMineProductions == null) {
        break missingId;
      }

      id = R.id.constraint_mine_task;
      ConstraintLayout constraintMineTask = (ConstraintLayout) rootView.findViewById(id);
      if (constraintMineTask == null) {
        break missingId;
      }

      // The icon lookups still decide success: any missing iv_mine_* id ends bind with an
      // exception, even though the icon itself is not kept.
      id = R.id.iv_mine_discount;
      AppCompatImageView ivMineDiscount = (AppCompatImageView) rootView.findViewById(id);
      if (ivMineDiscount == null) {
        break missingId;
      }

      id = R.id.iv_mine_exchange;
      AppCompatImageView ivMineExchange = (AppCompatImageView) rootView.findViewById(id);
      if (ivMineExchange == null) {
        break missingId;
      }

      id = R.id.iv_mine_message;
      AppCompatImageView ivMineMessage = (AppCompatImageView) rootView.findViewById(id);
      if (ivMineMessage == null) {
        break missingId;
      }

      id = R.id.iv_mine_productions;
      AppCompatImageView ivMineProductions = (AppCompatImageView) rootView.findViewById(id);
      if (ivMineProductions == null) {
        break missingId;
      }

      id = R.id.iv_mine_task;
      AppCompatImageView ivMineTask = (AppCompatImageView) rootView.findViewById(id);
      if (ivMineTask == null) {
        break missingId;
      }

      // iv_msg_num is checked after the five iv_mine_* icons, so it is reported only when all of
      // those exist.
      id = R.id.iv_msg_num;
      AppCompatImageView ivMsgNum = (AppCompatImageView) rootView.findViewById(id);
      if (ivMsgNum == null) {
        break missingId;
      }

      id = R.id.tv_mine_discount;
      TextView tvMineDiscount = (TextView) rootView.findViewById(id);
      if (tvMineDiscount == null) {
        break missingId;
      }

      id = R.id.tv_mine_exchange;
      TextView tvMineExchange = (TextView) rootView.findViewById(id);
      if (tvMineExchange == null) {
        break missingId;
      }

      id = R.id.tv_mine_message;
      TextView tvMineMessage = (TextView) rootView.findViewById(id);
      if (tvMineMessage == null) {
        break missingId;
      }

      id = R.id.tv_mine_productions;
      TextView tvMineProductions = (TextView) rootView.findViewById(id);
      if (tvMineProductions == null) {
        break missingId;
      }

      id = R.id.tv_mine_task;
      TextView tvMineTask = (TextView) rootView.findViewById(id);
      if (tvMineTask == null) {
        break missingId;
      }

      id = R.id.tv_msg_num;
      TextView tvMsgNum = (TextView) rootView.findViewById(id);
      if (tvMsgNum == null) {
        break missingId;
      }

      // The LinearLayout cast of the root happens only after all seventeen lookups succeed, so a
      // wrong root type shows up as ClassCastException at this point.
      return new MineFragmentBinding4((LinearLayout) rootView, constraintMineDiscount,
          constraintMineExchange, constraintMineMessage, constraintMineProductions,
          constraintMineTask, ivMineDiscount, ivMineExchange, ivMineMessage, ivMineProductions,
          ivMineTask, ivMsgNum, tvMineDiscount, tvMineExchange, tvMineMessage, tvMineProductions,
          tvMineTask, tvMsgNum);
    }
    // getResourceName turns the saved id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only this NullPointerException signals a missing view; a lookup that finds a view of the
    // wrong class throws ClassCastException at its cast instead.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
