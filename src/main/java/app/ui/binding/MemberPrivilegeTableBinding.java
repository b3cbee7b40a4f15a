/*
 * Gives typed access to the views of the fragment_member_privilege_table layout. inflate builds
 * the tree from that layout and passes its root to bind, which looks up twenty-two views by id in
 * a fixed order. The first absent view stops the pass, and its resource name goes into a
 * NullPointerException. When every lookup succeeds, bind casts the root to ConstraintLayout and
 * builds the binding. Twenty of the found views are kept in public final fields, and the root is
 * returned by getRoot.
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
import androidx.core.widget.NestedScrollView;

import com.melnoro.mindmasterg.R;

public final class MemberPrivilegeTableBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View bottomPlaceholder;

  @NonNull
  public final ConstraintLayout constraintTitle;

  @NonNull
  public final AppCompatImageView ivMemberBack;

  @NonNull
  public final AppCompatImageView ivPrivilegeTableMobile1;

  @NonNull
  public final AppCompatImageView ivPrivilegeTableMobile2;

  @NonNull
  public final AppCompatImageView ivPrivilegeTablePc1;

  @NonNull
  public final AppCompatImageView ivPrivilegeTablePc2;

  @NonNull
  public final AppCompatImageView ivPrivilegeTablePc3;

  @NonNull
  public final AppCompatImageView ivPrivilegeTablePc4;

  @NonNull
  public final View titleStatusBarPlaceholder;

  @NonNull
  public final TextView tvMemberBuyNotice;

  @NonNull
  public final TextView tvMemberBuyNotice1;

  @NonNull
  public final TextView tvMemberBuyNotice2;

  @NonNull
  public final TextView tvMemberBuyNotice3;

  @NonNull
  public final TextView tvMemberBuyNotice4;

  @NonNull
  public final TextView tvMemberBuyNotice5;

  @NonNull
  public final TextView tvMemberBuyNotice6;

  @NonNull
  public final TextView tvMemberCenterTitle;

  @NonNull
  public final TextView tvMemberPrivilegeTableApp;

  @NonNull
  public final TextView tvMemberPrivilegeTablePc;

  /**
   * llMemberPrivilegeTable and nestedScrollviewMember are required parameters but are not kept in
   * any field, so code holding a binding cannot reach those two views through it.
   */
  public MemberPrivilegeTableBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomPlaceholder, @NonNull ConstraintLayout constraintTitle,
      @NonNull AppCompatImageView ivMemberBack,
      @NonNull AppCompatImageView ivPrivilegeTableMobile1,
      @NonNull AppCompatImageView ivPrivilegeTableMobile2,
      @NonNull AppCompatImageView ivPrivilegeTablePc1,
      @NonNull AppCompatImageView ivPrivilegeTablePc2,
      @NonNull AppCompatImageView ivPrivilegeTablePc3,
      @NonNull AppCompatImageView ivPrivilegeTablePc4,
      @NonNull ConstraintLayout llMemberPrivilegeTable,
      @NonNull NestedScrollView nestedScrollviewMember, @NonNull View titleStatusBarPlaceholder,
      @NonNull TextView tvMemberBuyNotice, @NonNull TextView tvMemberBuyNotice1,
      @NonNull TextView tvMemberBuyNotice2, @NonNull TextView tvMemberBuyNotice3,
      @NonNull TextView tvMemberBuyNotice4, @NonNull TextView tvMemberBuyNotice5,
      @NonNull TextView tvMemberBuyNotice6, @NonNull TextView tvMemberCenterTitle,
      @NonNull TextView tvMemberPrivilegeTableApp, @NonNull TextView tvMemberPrivilegeTablePc) {
    // The constructor only assigns and does no null checks of its own; @NonNull is an annotation
    // for tools and is not enforced at runtime.
    this.rootView = rootView;
    this.bottomPlaceholder = bottomPlaceholder;
    this.constraintTitle = constraintTitle;
    this.ivMemberBack = ivMemberBack;
    this.ivPrivilegeTableMobile1 = ivPrivilegeTableMobile1;
    this.ivPrivilegeTableMobile2 = ivPrivilegeTableMobile2;
    this.ivPrivilegeTablePc1 = ivPrivilegeTablePc1;
    this.ivPrivilegeTablePc2 = ivPrivilegeTablePc2;
    this.ivPrivilegeTablePc3 = ivPrivilegeTablePc3;
    this.ivPrivilegeTablePc4 = ivPrivilegeTablePc4;
    this.titleStatusBarPlaceholder = titleStatusBarPlaceholder;
    this.tvMemberBuyNotice = tvMemberBuyNotice;
    this.tvMemberBuyNotice1 = tvMemberBuyNotice1;
    this.tvMemberBuyNotice2 = tvMemberBuyNotice2;
    this.tvMemberBuyNotice3 = tvMemberBuyNotice3;
    this.tvMemberBuyNotice4 = tvMemberBuyNotice4;
    this.tvMemberBuyNotice5 = tvMemberBuyNotice5;
    this.tvMemberBuyNotice6 = tvMemberBuyNotice6;
    this.tvMemberCenterTitle = tvMemberCenterTitle;
    this.tvMemberPrivilegeTableApp = tvMemberPrivilegeTableApp;
    this.tvMemberPrivilegeTablePc = tvMemberPrivilegeTablePc;
  }

  /**
   * Returns the ConstraintLayout passed as rootView, which for a binding made by bind is the very
   * view bind was given.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and without attaching. LayoutInflater then builds no layout params
   * for the root from the layout's own layout_ attributes.
   */
  @NonNull
  public static MemberPrivilegeTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemberPrivilegeTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so LayoutInflater can build matching layout params for the root.
    // Attaching is done by hand below, so with attachToParent true and a null parent the addView
    // call fails with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_member_privilege_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind gets the inflated layout root rather than the parent, so every lookup is confined to
    // this layout's own tree.
    return bind(root);
  }

  @NonNull
  public static MemberPrivilegeTableBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first view that was not found.
    int id;
    // id is overwritten before each lookup, so at the throw it holds the id of the one lookup that
    // returned null. A complete pass returns from inside the block and skips the throw.
    missingId: {
      // Lookups run in this order and stop at the first miss. If both bottom_placeholder and
      // tv_member_center_title are absent, only bottom_placeholder is reported. A view found under
      // an id but of another class fails with ClassCastException at the assignment, not with the
      // NullPointerException below.
      id = R.id.bottom_placeholder;
      View bottomPlaceholder = rootView.findViewById(id);
      if (bottomPlaceholder == null) {
        break missingId;
      }

      id = R.id.constraint_title;
      ConstraintLayout constraintTitle = rootView.findViewById(id);
      if (constraintTitle == null) {
        break missingId;
      }

      id = R.id.iv_member_back;
      AppCompatImageView ivMemberBack = rootView.findViewById(id);
      if (ivMemberBack == null) {
        break missingId;
      }

      id = R.id.iv_member_privilege_table_mobile_1;
      AppCompatImageView ivPrivilegeTableMobile1 = rootView.findViewById(id);
      if (ivPrivilegeTableMobile1 == null) {
        break missingId;
      }

      id = R.id.iv_member_privilege_table_mobile_2;
      AppCompatImageView ivPrivilegeTableMobile2 = rootView.findViewById(id);
      if (ivPrivilegeTableMobile2 == null) {
        break missingId;
      }

      id = R.id.iv_member_privilege_table_pc_1;
      AppCompatImageView ivPrivilegeTablePc1 = rootView.findViewById(id);
      if (ivPrivilegeTablePc1 == null) {
        break missingId;
      }

      id = R.id.iv_member_privilege_table_pc_2;
      AppCompatImageView ivPrivilegeTablePc2 = rootView.findViewById(id);
      if (ivPrivilegeTablePc2 == null) {
        break missingId;
      }

      id = R.id.iv_member_privilege_table_pc_3;
      AppCompatImageView ivPrivilegeTablePc3 = rootView.findViewById(id);
      if (ivPrivilegeTablePc3 == null) {
        break missingId;
      }

      id = R.id.iv_member_privilege_table_pc_4;
      AppCompatImageView ivPrivilegeTablePc4 = rootView.findViewById(id);
      if (ivPrivilegeTablePc4 == null) {
        break missingId;
      }

      // This view and the scroll view below are checked like all the others, so a layout lacking
      // either makes bind throw even though the binding does not keep them.
      id = R.id.ll_member_privilege_table;
      ConstraintLayout llMemberPrivilegeTable = rootView.findViewById(id);
      if (llMemberPrivilegeTable == null) {
        break missingId;
      }

      id = R.id.nested_scrollview_member;
      NestedScrollView nestedScrollviewMember = rootView.findViewById(id);
      if (nestedScrollviewMember == null) {
        break missingId;
      }

      id = R.id.title_status_bar_placeholder;
      View titleStatusBarPlaceholder = rootView.findViewById(id);
      if (titleStatusBarPlaceholder == null) {
        break missingId;
      }

      id = R.id.tv_member_buy_notice;
      TextView tvMemberBuyNotice = rootView.findViewById(id);
      if (tvMemberBuyNotice == null) {
        break missingId;
      }

      id = R.id.tv_member_buy_notice1;
      TextView tvMemberBuyNotice1 = rootView.findViewById(id);
      if (tvMemberBuyNotice1 == null) {
        break missingId;
      }

      id = R.id.tv_member_buy_notice2;
      TextView tvMemberBuyNotice2 = rootView.findViewById(id);
      if (tvMemberBuyNotice2 == null) {
        break missingId;
      }

      id = R.id.tv_member_buy_notice3;
      TextView tvMemberBuyNotice3 = rootView.findViewById(id);
      if (tvMemberBuyNotice3 == null) {
        break missingId;
      }

      id = R.id.tv_member_buy_notice4;
      TextView tvMemberBuyNotice4 = rootView.findViewById(id);
      if (tvMemberBuyNotice4 == null) {
        break missingId;
      }

      id = R.id.tv_member_buy_notice5;
      TextView tvMemberBuyNotice5 = rootView.findViewById(id);
      if (tvMemberBuyNotice5 == null) {
        break missingId;
      }

      id = R.id.tv_member_buy_notice6;
      TextView tvMemberBuyNotice6 = rootView.findViewById(id);
      if (tvMemberBuyNotice6 == null) {
        break missingId;
      }

      id = R.id.tv_member_center_title;
      TextView tvMemberCenterTitle = rootView.findViewById(id);
      if (tvMemberCenterTitle == null) {
        break missingId;
      }

      id = R.id.tv_member_privilege_table_app;
      TextView tvMemberPrivilegeTableApp = rootView.findViewById(id);
      if (tvMemberPrivilegeTableApp == null) {
        break missingId;
      }

      id = R.id.tv_member_privilege_table_pc;
      TextView tvMemberPrivilegeTablePc = rootView.findViewById(id);
      if (tvMemberPrivilegeTablePc == null) {
        break missingId;
      }

      // The root is cast only after all twenty-two lookups pass, so a layout missing a view
      // reports that view even when its root is not a ConstraintLayout. Otherwise a root of the
      // wrong type fails here with ClassCastException.
      return new MemberPrivilegeTableBinding((ConstraintLayout) rootView, bottomPlaceholder,
          constraintTitle, ivMemberBack, ivPrivilegeTableMobile1, ivPrivilegeTableMobile2,
          ivPrivilegeTablePc1, ivPrivilegeTablePc2, ivPrivilegeTablePc3, ivPrivilegeTablePc4,
          llMemberPrivilegeTable, nestedScrollviewMember, titleStatusBarPlaceholder,
          tvMemberBuyNotice, tvMemberBuyNotice1, tvMemberBuyNotice2, tvMemberBuyNotice3,
          tvMemberBuyNotice4, tvMemberBuyNotice5, tvMemberBuyNotice6, tvMemberCenterTitle,
          tvMemberPrivilegeTableApp, tvMemberPrivilegeTablePc);
    }
    // getResourceName turns the int id back into a full name of the form package:id/entry, so a
    // missing tv_member_buy_notice3 yields a message ending in id/tv_member_buy_notice3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
