/*
 * Holds typed references to the views of the dialog_mine_info_edit layout, built either by inflate
 * or by bind from an existing view tree. inflate creates the tree and passes its root to bind.
 * bind checks each required id in turn and either constructs the binding or throws, naming the
 * first missing id. The root is a LinearLayout exposed twice, as rootLayout and as llRoot, and
 * both hold the very same object. Every field is final and set once in the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.PhoneEditText;
import com.melnoro.mindmasterg.R;

/**
 * Instances from bind or inflate have every field non-null. The constructor itself accepts nulls
 * without complaint, so direct construction carries no such guarantee.
 */
public final class MineInfoEditBinding {
  /**
   * Holds the same object as llRoot. getRoot returns this one.
   */
  public final LinearLayout rootLayout;

  public final ConstraintLayout constraintNickname;

  public final ConstraintLayout constraintUpdatePassword;

  public final EditText etBindCode;

  public final PhoneEditText etBindMobile;

  public final EditText etNewPwd;

  public final EditText etNickname;

  public final EditText etUpdatePwdCode;

  public final AppCompatImageView ivClearBindCode;

  public final AppCompatImageView ivClearCode;

  public final AppCompatImageView ivClearMobile;

  public final AppCompatImageView ivShowPwd;

  /**
   * Not a child view: bind fills it by casting the root itself. It is never null when the binding
   * is built by bind.
   */
  public final LinearLayout llRoot;

  public final TextView tvBindTitle;

  public final TextView tvCancel;

  public final TextView tvConfirm;

  public final TextView tvGetBindCode;

  public final TextView tvGetCode;

  public final TextView tvToInputBindCodeAgain;

  public final TextView tvToInputCodeAgain;

  public final TextView tvUpdateNicknameTitle;

  public final TextView tvUpdatePasswordTitle;

  public final TextView tvUpdatePwdTip;

  public final View viewHorizontalGuide;

  public final View viewVerticalGuide;

  /**
   * Parameters line up one to one with the argument list at the end of bind. bind passes its root
   * LinearLayout both as the first argument and again as llRoot.
   */
  public MineInfoEditBinding(LinearLayout rootLayout,
      ConstraintLayout constraintBindPhone,
      ConstraintLayout constraintNickname,
      ConstraintLayout constraintUpdatePassword, EditText etBindCode,
      PhoneEditText etBindMobile, EditText etNewPwd,
      EditText etNickname, EditText etUpdatePwdCode,
      AppCompatImageView ivClearBindCode, AppCompatImageView ivClearCode,
      AppCompatImageView ivClearMobile, AppCompatImageView ivShowPwd,
      LinearLayout llRoot, TextView tvBindTitle, TextView tvCancel,
      TextView tvConfirm, TextView tvGetBindCode,
      TextView tvGetCode, TextView tvToInputBindCodeAgain,
      TextView tvToInputCodeAgain, TextView tvUpdateNicknameTitle,
      TextView tvUpdatePasswordTitle, TextView tvUpdatePwdTip,
      View viewHorizontalGuide, View viewVerticalGuide) {
    this.rootLayout = rootLayout;
    this.constraintNickname = constraintNickname;
    this.constraintUpdatePassword = constraintUpdatePassword;
    this.etBindCode = etBindCode;
    this.etBindMobile = etBindMobile;
    this.etNewPwd = etNewPwd;
    this.etNickname = etNickname;
    this.etUpdatePwdCode = etUpdatePwdCode;
    this.ivClearBindCode = ivClearBindCode;
    this.ivClearCode = ivClearCode;
    this.ivClearMobile = ivClearMobile;
    this.ivShowPwd = ivShowPwd;
    this.llRoot = llRoot;
    this.tvBindTitle = tvBindTitle;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvGetBindCode = tvGetBindCode;
    this.tvGetCode = tvGetCode;
    this.tvToInputBindCodeAgain = tvToInputBindCodeAgain;
    this.tvToInputCodeAgain = tvToInputCodeAgain;
    this.tvUpdateNicknameTitle = tvUpdateNicknameTitle;
    this.tvUpdatePasswordTitle = tvUpdatePasswordTitle;
    this.tvUpdatePwdTip = tvUpdatePwdTip;
    this.viewHorizontalGuide = viewHorizontalGuide;
    this.viewVerticalGuide = viewVerticalGuide;
  }

  public LinearLayout getRoot() {
    return rootLayout;
  }

  /**
   * parent may be null only when attachToParent is false, because otherwise addView is called on
   * it. Inflating with attachToRoot false and adding afterwards keeps the returned root equal to
   * the layout root. A non-null parent still supplies the root's layout params.
   */
  public static MineInfoEditBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_mine_info_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Uses the same labeled-block scheme as the other bindings. id is updated before each lookup, a
   * null result breaks out with id still naming the failed view, and only a full pass reaches the
   * return.
   */
  public static MineInfoEditBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.constraint_bind_phone;
      ConstraintLayout constraintBindPhone = rootView.findViewById(id);
      if (constraintBindPhone == null) {
        break missingId;
      }

      id = R.id.constraint_nickname;
      ConstraintLayout constraintNickname = rootView.findViewById(id);
      if (constraintNickname == null) {
        break missingId;
      }

      id = R.id.constraint_update_password;
      ConstraintLayout constraintUpdatePassword = rootView.findViewById(id);
      if (constraintUpdatePassword == null) {
        break missingId;
      }

      id = R.id.et_bind_code;
      EditText etBindCode = rootView.findViewById(id);
      if (etBindCode == null) {
        break missingId;
      }

      id = R.id.et_bind_mobile;
      PhoneEditText etBindMobile = rootView.findViewById(id);
      if (etBindMobile == null) {
        break missingId;
      }

      id = R.id.et_new_pwd;
      EditText etNewPwd = rootView.findViewById(id);
      if (etNewPwd == null) {
        break missingId;
      }

      id = R.id.et_nickname;
      EditText etNickname = rootView.findViewById(id);
      if (etNickname == null) {
        break missingId;
      }

      id = R.id.et_update_pwd_code;
      EditText etUpdatePwdCode = rootView.findViewById(id);
      if (etUpdatePwdCode == null) {
        break missingId;
      }

      id = R.id.iv_clear_bind_code;
      AppCompatImageView ivClearBindCode = rootView.findViewById(id);
      if (ivClearBindCode == null) {
        break missingId;
      }

      id = R.id.iv_clear_code;
      AppCompatImageView ivClearCode = rootView.findViewById(id);
      if (ivClearCode == null) {
        break missingId;
      }

      id = R.id.iv_clear_mobile;
      AppCompatImageView ivClearMobile = rootView.findViewById(id);
      if (ivClearMobile == null) {
        break missingId;
      }

      id = R.id.iv_show_pwd;
      AppCompatImageView ivShowPwd = rootView.findViewById(id);
      if (ivShowPwd == null) {
        break missingId;
      }

      // This step casts rather than looks up, so it cannot break out of the block. If the root is
      // not a LinearLayout, it throws ClassCastException here, before tv_bind_title and the later
      // ids are checked. In that case a missing later view goes unreported.
      LinearLayout llRoot = (LinearLayout) rootView;

      id = R.id.tv_bind_title;
      TextView tvBindTitle = rootView.findViewById(id);
      if (tvBindTitle == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = rootView.findViewById(id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_get_bind_code;
      TextView tvGetBindCode = rootView.findViewById(id);
      if (tvGetBindCode == null) {
        break missingId;
      }

      id = R.id.tv_get_code;
      TextView tvGetCode = rootView.findViewById(id);
      if (tvGetCode == null) {
        break missingId;
      }

      id = R.id.tv_to_input_bind_code_again;
      TextView tvToInputBindCodeAgain = rootView.findViewById(id);
      if (tvToInputBindCodeAgain == null) {
        break missingId;
      }

      id = R.id.tv_to_input_code_again;
      TextView tvToInputCodeAgain = rootView.findViewById(id);
      if (tvToInputCodeAgain == null) {
        break missingId;
      }

      id = R.id.tv_update_nickname_title;
      TextView tvUpdateNicknameTitle = rootView.findViewById(id);
      if (tvUpdateNicknameTitle == null) {
        break missingId;
      }

      id = R.id.tv_update_password_title;
      TextView tvUpdatePasswordTitle = rootView.findViewById(id);
      if (tvUpdatePasswordTitle == null) {
        break missingId;
      }

      id = R.id.tv_update_pwd_tip;
      TextView tvUpdatePwdTip = rootView.findViewById(id);
      if (tvUpdatePwdTip == null) {
        break missingId;
      }

      // The declared type is plain View, so only the presence of the id is checked. Any widget
      // class carrying this id satisfies it.
      id = R.id.view_horizontal_guide;
      View viewHorizontalGuide = rootView.findViewById(id);
      if (viewHorizontalGuide == null) {
        break missingId;
      }

      id = R.id.view_vertical_guide;
      View viewVerticalGuide = rootView.findViewById(id);
      if (viewVerticalGuide == null) {
        break missingId;
      }

      // llRoot appears twice because the root serves both as the binding's root and as its llRoot
      // field.
      return new MineInfoEditBinding(llRoot, constraintBindPhone, constraintNickname,
          constraintUpdatePassword, etBindCode, etBindMobile, etNewPwd, etNickname, etUpdatePwdCode,
          ivClearBindCode, ivClearCode, ivClearMobile, ivShowPwd, llRoot, tvBindTitle, tvCancel,
          tvConfirm, tvGetBindCode, tvGetCode, tvToInputBindCodeAgain, tvToInputCodeAgain,
          tvUpdateNicknameTitle, tvUpdatePasswordTitle, tvUpdatePwdTip, viewHorizontalGuide,
          viewVerticalGuide);
    }
    // getResourceName maps the stored id back to its full resource name for the message. Example:
    // if et_nickname is absent while every id checked before it is present, the message ends with
    // the name of et_nickname.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
