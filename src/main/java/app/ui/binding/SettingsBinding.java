/*
 * Gives the activity_set layout typed, final references to its views. inflate creates the
 * hierarchy and passes the inflated root to bind. bind runs 45 separate findViewById lookups in
 * alphabetical order of id name, each guarded so that the first null ends the chain with a
 * NullPointerException naming that id. Only when every lookup succeeds is the root cast to
 * ConstraintLayout and the constructor called, which keeps the root plus 36 of the found views as
 * public fields. Some checked views are not kept, yet their ids must still exist in the layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class SettingsBinding {
    /**
     * Parameters follow bind's lookup order exactly. Because most of them share the type TextView,
     * swapping two arguments still compiles and silently cross-wires fields, so the call in bind
     * must stay aligned position by position. Nothing is null-checked here, so only objects built
     * through bind are sure to have non-null fields. cardState and llBindingState are accepted but
     * not stored.
     */
    public SettingsBinding(ConstraintLayout rootView, CardView cardState, ConstraintLayout bindPhoneStateLayout, AppCompatImageView ivBindingPhoneArrow,
        AppCompatImageView ivBindingQqArrow, AppCompatImageView ivBindingWechatArrow, AppCompatImageView ivBindingWeiboArrow,
        AppCompatImageView ivChangePasswordArrow, AppCompatImageView ivClearCacheArrow, AppCompatImageView ivManageDeviceArrow,
        AppCompatImageView setBackImage, ConstraintLayout bindPhoneLayout, ConstraintLayout bindQqLayout, ConstraintLayout bindWechatLayout,
        ConstraintLayout bindWeiboLayout, ConstraintLayout manageDeviceLayout, LinearLayout llBindingState, TextView aboutText, TextView tvAboutTitle,
        TextView tvBindingPhone, TextView bindPhoneStateText, TextView tvBindingQq, TextView bindQqStateText, TextView tvBindingWechat,
        TextView bindWechatStateText, TextView tvBindingWeibo, TextView bindWeiboStateText, TextView cacheSizeText, TextView changeAccountText,
        TextView changePasswordText, TextView clearCacheText, TextView contactText, TextView tvCurrBindMobile, TextView currBindMobileCodeText,
        TextView currBindMobileDescText, TextView exitLoginText, TextView feedbackText, TextView helpCenterText, TextView tvManageDevice,
        TextView tvManageDeviceState, TextView tvSecurityTitle, TextView setAccountMessageText, TextView tvSetTitle, TextView setUniversalText,
        TextView updatePwdText, TextView tvUsualTitle) {
        this.rootView = rootView;
        this.bindPhoneStateLayout = bindPhoneStateLayout;
        this.setBackImage = setBackImage;
        this.bindPhoneLayout = bindPhoneLayout;
        this.bindQqLayout = bindQqLayout;
        this.bindWechatLayout = bindWechatLayout;
        this.bindWeiboLayout = bindWeiboLayout;
        this.manageDeviceLayout = manageDeviceLayout;
        this.aboutText = aboutText;
        this.tvAboutTitle = tvAboutTitle;
        this.tvBindingPhone = tvBindingPhone;
        this.bindPhoneStateText = bindPhoneStateText;
        this.tvBindingQq = tvBindingQq;
        this.bindQqStateText = bindQqStateText;
        this.tvBindingWechat = tvBindingWechat;
        this.bindWechatStateText = bindWechatStateText;
        this.tvBindingWeibo = tvBindingWeibo;
        this.bindWeiboStateText = bindWeiboStateText;
        this.cacheSizeText = cacheSizeText;
        this.changeAccountText = changeAccountText;
        this.changePasswordText = changePasswordText;
        this.clearCacheText = clearCacheText;
        this.contactText = contactText;
        this.tvCurrBindMobile = tvCurrBindMobile;
        this.currBindMobileCodeText = currBindMobileCodeText;
        this.currBindMobileDescText = currBindMobileDescText;
        this.exitLoginText = exitLoginText;
        this.feedbackText = feedbackText;
        this.helpCenterText = helpCenterText;
        this.tvManageDevice = tvManageDevice;
        this.tvManageDeviceState = tvManageDeviceState;
        this.tvSecurityTitle = tvSecurityTitle;
        this.setAccountMessageText = setAccountMessageText;
        this.tvSetTitle = tvSetTitle;
        this.setUniversalText = setUniversalText;
        this.updatePwdText = updatePwdText;
        this.tvUsualTitle = tvUsualTitle;
    }

    /**
     * Passes a null parent, so the root gets no layout params from a parent and is returned
     * unattached for the caller to place.
     */
    public static SettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned view the layout's root, which bind
        // needs, and a non-null parent still supplies layout params. Attaching is left to addView,
        // which throws NullPointerException when attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.activity_set, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same reference held in rootView, the top of the hierarchy that bind was given.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Accepts any view whose subtree holds all 45 ids. Each findViewById searches that subtree
     * afresh, and the local id always tracks the lookup in progress. When several views are
     * missing, only the first in this order is reported. For example, a layout lacking both
     * tv_feedback and ll_binding_state throws naming ll_binding_state, the sixteenth check, before
     * tv_feedback, the thirty-sixth, is reached.
     */
    public static SettingsBinding bind(View rootView) {
        // id is seeded with the first id, so a missing card_state is the one named in the message.
        int id = R.id.card_state;
        // cardState must be present and must be a CardView, but it only reaches the constructor as
        // an argument and is not kept as a field.
        CardView cardState = (CardView) rootView.findViewById(R.id.card_state);
        if (cardState != null) {
            id = R.id.constraint_bind_phone_state;
            // The view under constraint_bind_phone_state becomes the field bindPhoneStateLayout;
            // search by the id, not the field name, when editing the layout.
            ConstraintLayout bindPhoneStateLayout = (ConstraintLayout) rootView.findViewById(R.id.constraint_bind_phone_state);
            if (bindPhoneStateLayout != null) {
                // The seven arrow images and the back image are required even though only
                // setBackImage is kept. Removing one from the layout still breaks bind().
                id = R.id.iv_binding_phone_arrow;
                // A non-null view under this id that is not an AppCompatImageView fails the cast
                // with ClassCastException before the null check, so a type mismatch never produces
                // the missing-view message. The same holds for every cast in this chain.
                AppCompatImageView ivBindingPhoneArrow = (AppCompatImageView) rootView.findViewById(R.id.iv_binding_phone_arrow);
                if (ivBindingPhoneArrow != null) {
                    id = R.id.iv_binding_qq_arrow;
                    AppCompatImageView ivBindingQqArrow = (AppCompatImageView) rootView.findViewById(R.id.iv_binding_qq_arrow);
                    if (ivBindingQqArrow != null) {
                        id = R.id.iv_binding_wechat_arrow;
                        AppCompatImageView ivBindingWechatArrow = (AppCompatImageView) rootView.findViewById(R.id.iv_binding_wechat_arrow);
                        if (ivBindingWechatArrow != null) {
                            id = R.id.iv_binding_weibo_arrow;
                            AppCompatImageView ivBindingWeiboArrow = (AppCompatImageView) rootView.findViewById(R.id.iv_binding_weibo_arrow);
                            if (ivBindingWeiboArrow != null) {
                                id = R.id.iv_change_password_arrow;
                                AppCompatImageView ivChangePasswordArrow = (AppCompatImageView) rootView.findViewById(R.id.iv_change_password_arrow);
                                if (ivChangePasswordArrow != null) {
                                    id = R.id.iv_clear_cache_arrow;
                                    // iv_clear_cache_arrow, the eighth lookup, is required
                                    // independently of tv_clear_cache later in the chain, so
                                    // removing the image alone still fails bind.
                                    AppCompatImageView ivClearCacheArrow = (AppCompatImageView) rootView.findViewById(R.id.iv_clear_cache_arrow);
                                    if (ivClearCacheArrow != null) {
                                        id = R.id.iv_manage_device_arrow;
                                        // iv_manage_device_arrow is the ninth lookup; if it alone
                                        // is missing, id holds R.id.iv_manage_device_arrow when
                                        // the exception is built.
                                        AppCompatImageView ivManageDeviceArrow = (AppCompatImageView) rootView.findViewById(R.id.iv_manage_device_arrow);
                                        if (ivManageDeviceArrow != null) {
                                            id = R.id.iv_set_back;
                                            // iv_set_back, the tenth lookup, feeds the field
                                            // setBackImage; a layout missing it reports that id
                                            // only if the nine views before it exist.
                                            AppCompatImageView setBackImage = (AppCompatImageView) rootView.findViewById(R.id.iv_set_back);
                                            if (setBackImage != null) {
                                                id = R.id.layout_binding_phone;
                                                // The five layout_ ids are looked up as
                                                // ConstraintLayout, and each is stored.
                                                // layout_binding_phone becomes bindPhoneLayout,
                                                // which is distinct from bindPhoneStateLayout found
                                                // earlier under constraint_bind_phone_state.
                                                ConstraintLayout bindPhoneLayout = (ConstraintLayout) rootView.findViewById(R.id.layout_binding_phone);
                                                if (bindPhoneLayout != null) {
                                                    id = R.id.layout_binding_qq;
                                                    ConstraintLayout bindQqLayout = (ConstraintLayout) rootView.findViewById(R.id.layout_binding_qq);
                                                    if (bindQqLayout != null) {
                                                        id = R.id.layout_binding_wechat;
                                                        ConstraintLayout bindWechatLayout = (ConstraintLayout) rootView.findViewById(R.id.layout_binding_wechat);
                                                        if (bindWechatLayout != null) {
                                                            id = R.id.layout_binding_weibo;
                                                            ConstraintLayout bindWeiboLayout = (ConstraintLayout) rootView.findViewById(R.id.layout_binding_weibo);
                                                            if (bindWeiboLayout != null) {
                                                                id = R.id.layout_manage_device;
                                                                // layout_manage_device, the fifteenth lookup, closes
                                                                // the ConstraintLayout group and becomes
                                                                // manageDeviceLayout.
                                                                ConstraintLayout manageDeviceLayout = (ConstraintLayout) rootView.findViewById(R.id.layout_manage_device);
                                                                if (manageDeviceLayout != null) {
                                                                    id = R.id.ll_binding_state;
                                                                    // llBindingState must exist and be a LinearLayout,
                                                                    // yet like cardState it is not stored; deleting it
                                                                    // from the layout still makes bind throw, naming
                                                                    // ll_binding_state.
                                                                    LinearLayout llBindingState = (LinearLayout) rootView.findViewById(R.id.ll_binding_state);
                                                                    if (llBindingState != null) {
                                                                        id = R.id.tv_about;
                                                                        // All 29 remaining lookups cast to TextView, and a
                                                                        // subclass such as Button under one of these ids
                                                                        // also passes the cast.
                                                                        TextView aboutText = (TextView) rootView.findViewById(R.id.tv_about);
                                                                        if (aboutText != null) {
                                                                            id = R.id.tv_about_title;
                                                                            // tv_about and tv_about_title are separate required
                                                                            // ids, stored as aboutText and tvAboutTitle.
                                                                            TextView tvAboutTitle = (TextView) rootView.findViewById(R.id.tv_about_title);
                                                                            if (tvAboutTitle != null) {
                                                                                id = R.id.tv_binding_phone;
                                                                                // Each of the four tv_binding_ ids is checked right
                                                                                // before its matching _state id, so a missing label
                                                                                // is reported ahead of its state view. The state
                                                                                // views become fields named bindPhoneStateText and
                                                                                // the like, not tv-prefixed names.
                                                                                TextView tvBindingPhone = (TextView) rootView.findViewById(R.id.tv_binding_phone);
                                                                                if (tvBindingPhone != null) {
                                                                                    id = R.id.tv_binding_phone_state;
                                                                                    // If tv_binding_phone_state alone is missing,
                                                                                    // nineteen checks pass and the message names
                                                                                    // tv_binding_phone_state.
                                                                                    TextView bindPhoneStateText = (TextView) rootView.findViewById(R.id.tv_binding_phone_state);
                                                                                    if (bindPhoneStateText != null) {
                                                                                        id = R.id.tv_binding_qq;
                                                                                        TextView tvBindingQq = (TextView) rootView.findViewById(R.id.tv_binding_qq);
                                                                                        if (tvBindingQq != null) {
                                                                                            id = R.id.tv_binding_qq_state;
                                                                                            // tv_binding_qq_state is the twenty-second lookup;
                                                                                            // if it alone is missing, twenty-one checks pass
                                                                                            // before id is left at its value.
                                                                                            TextView bindQqStateText = (TextView) rootView.findViewById(R.id.tv_binding_qq_state);
                                                                                            if (bindQqStateText != null) {
                                                                                                id = R.id.tv_binding_wechat;
                                                                                                TextView tvBindingWechat = (TextView) rootView.findViewById(R.id.tv_binding_wechat);
                                                                                                if (tvBindingWechat != null) {
                                                                                                    id = R.id.tv_binding_wechat_state;
                                                                                                    // tv_binding_wechat_state, the twenty-fourth lookup,
                                                                                                    // can fail only after its label tv_binding_wechat
                                                                                                    // has been found.
                                                                                                    TextView bindWechatStateText = (TextView) rootView.findViewById(R.id.tv_binding_wechat_state);
                                                                                                    if (bindWechatStateText != null) {
                                                                                                        id = R.id.tv_binding_weibo;
                                                                                                        TextView tvBindingWeibo = (TextView) rootView.findViewById(R.id.tv_binding_weibo);
                                                                                                        if (tvBindingWeibo != null) {
                                                                                                            id = R.id.tv_binding_weibo_state;
                                                                                                            TextView bindWeiboStateText = (TextView) rootView.findViewById(R.id.tv_binding_weibo_state);
                                                                                                            if (bindWeiboStateText != null) {
                                                                                                                id = R.id.tv_cache_size;
                                                                                                                // cacheSizeText comes from tv_cache_size, the
                                                                                                                // twenty-seventh lookup; a missing one is reported
                                                                                                                // only when all 26 earlier views exist.
                                                                                                                TextView cacheSizeText = (TextView) rootView.findViewById(R.id.tv_cache_size);
                                                                                                                if (cacheSizeText != null) {
                                                                                                                    id = R.id.tv_change_account;
                                                                                                                    TextView changeAccountText = (TextView) rootView.findViewById(R.id.tv_change_account);
                                                                                                                    if (changeAccountText != null) {
                                                                                                                        id = R.id.tv_change_password;
                                                                                                                        // tv_change_password and tv_update_pwd are separate
                                                                                                                        // required ids held in changePasswordText and
                                                                                                                        // updatePwdText, and removing either from the layout
                                                                                                                        // breaks bind.
                                                                                                                        TextView changePasswordText = (TextView) rootView.findViewById(R.id.tv_change_password);
                                                                                                                        if (changePasswordText != null) {
                                                                                                                            id = R.id.tv_clear_cache;
                                                                                                                            // tv_clear_cache feeds clearCacheText and is checked
                                                                                                                            // separately from the iv_clear_cache_arrow image
                                                                                                                            // earlier, so both ids must exist.
                                                                                                                            TextView clearCacheText = (TextView) rootView.findViewById(R.id.tv_clear_cache);
                                                                                                                            if (clearCacheText != null) {
                                                                                                                                id = R.id.tv_contact;
                                                                                                                                // If only tv_contact is absent, thirty checks pass
                                                                                                                                // and the message ends with the full name of
                                                                                                                                // tv_contact.
                                                                                                                                TextView contactText = (TextView) rootView.findViewById(R.id.tv_contact);
                                                                                                                                if (contactText != null) {
                                                                                                                                    id = R.id.tv_curr_bind_mobile;
                                                                                                                                    // The three tv_curr_bind_mobile ids are checked base
                                                                                                                                    // first, then _code, then _desc, and each maps to
                                                                                                                                    // its own field. A layout missing both _code and
                                                                                                                                    // _desc reports only _code.
                                                                                                                                    TextView tvCurrBindMobile = (TextView) rootView.findViewById(R.id.tv_curr_bind_mobile);
                                                                                                                                    if (tvCurrBindMobile != null) {
                                                                                                                                        id = R.id.tv_curr_bind_mobile_code;
                                                                                                                                        TextView currBindMobileCodeText = (TextView) rootView.findViewById(R.id.tv_curr_bind_mobile_code);
                                                                                                                                        if (currBindMobileCodeText != null) {
                                                                                                                                            id = R.id.tv_curr_bind_mobile_desc;
                                                                                                                                            TextView currBindMobileDescText = (TextView) rootView.findViewById(R.id.tv_curr_bind_mobile_desc);
                                                                                                                                            if (currBindMobileDescText != null) {
                                                                                                                                                id = R.id.tv_exit_login;
                                                                                                                                                // If tv_exit_login is the only absent id, 34 checks
                                                                                                                                                // pass before id is left at R.id.tv_exit_login.
                                                                                                                                                TextView exitLoginText = (TextView) rootView.findViewById(R.id.tv_exit_login);
                                                                                                                                                if (exitLoginText != null) {
                                                                                                                                                    id = R.id.tv_feedback;
                                                                                                                                                    // tv_feedback, the thirty-sixth lookup, feeds
                                                                                                                                                    // feedbackText; a layout missing it reports it only
                                                                                                                                                    // once all thirty-five earlier ids resolve.
                                                                                                                                                    TextView feedbackText = (TextView) rootView.findViewById(R.id.tv_feedback);
                                                                                                                                                    if (feedbackText != null) {
                                                                                                                                                        id = R.id.tv_help_center;
                                                                                                                                                        // tv_help_center feeds helpCenterText and is checked
                                                                                                                                                        // after tv_feedback, so a layout missing both names
                                                                                                                                                        // tv_feedback.
                                                                                                                                                        TextView helpCenterText = (TextView) rootView.findViewById(R.id.tv_help_center);
                                                                                                                                                        if (helpCenterText != null) {
                                                                                                                                                            id = R.id.tv_manage_device;
                                                                                                                                                            TextView tvManageDevice = (TextView) rootView.findViewById(R.id.tv_manage_device);
                                                                                                                                                            if (tvManageDevice != null) {
                                                                                                                                                                id = R.id.tv_manage_device_state;
                                                                                                                                                                // tv_manage_device is checked before
                                                                                                                                                                // tv_manage_device_state. A layout missing both
                                                                                                                                                                // reports only tv_manage_device, and fixing that
                                                                                                                                                                // exposes the second on the next run.
                                                                                                                                                                TextView tvManageDeviceState = (TextView) rootView.findViewById(R.id.tv_manage_device_state);
                                                                                                                                                                if (tvManageDeviceState != null) {
                                                                                                                                                                    id = R.id.tv_security_title;
                                                                                                                                                                    // tv_security_title, the fortieth lookup, feeds
                                                                                                                                                                    // tvSecurityTitle; with it missing, id is
                                                                                                                                                                    // R.id.tv_security_title when the message is built.
                                                                                                                                                                    TextView tvSecurityTitle = (TextView) rootView.findViewById(R.id.tv_security_title);
                                                                                                                                                                    if (tvSecurityTitle != null) {
                                                                                                                                                                        id = R.id.tv_set_account_message;
                                                                                                                                                                        // tv_set_account_message sorts before tv_set_title
                                                                                                                                                                        // and tv_set_universal, so it is checked first of
                                                                                                                                                                        // the three and stored as setAccountMessageText.
                                                                                                                                                                        TextView setAccountMessageText = (TextView) rootView.findViewById(R.id.tv_set_account_message);
                                                                                                                                                                        if (setAccountMessageText != null) {
                                                                                                                                                                            id = R.id.tv_set_title;
                                                                                                                                                                            // tv_set_title lies between tv_set_account_message
                                                                                                                                                                            // and tv_set_universal in the chain and is stored as
                                                                                                                                                                            // tvSetTitle.
                                                                                                                                                                            TextView tvSetTitle = (TextView) rootView.findViewById(R.id.tv_set_title);
                                                                                                                                                                            if (tvSetTitle != null) {
                                                                                                                                                                                id = R.id.tv_set_universal;
                                                                                                                                                                                // tv_set_universal feeds setUniversalText and is the
                                                                                                                                                                                // forty-third lookup of 45.
                                                                                                                                                                                TextView setUniversalText = (TextView) rootView.findViewById(R.id.tv_set_universal);
                                                                                                                                                                                if (setUniversalText != null) {
                                                                                                                                                                                    id = R.id.tv_update_pwd;
                                                                                                                                                                                    // tv_update_pwd, the forty-fourth lookup, feeds
                                                                                                                                                                                    // updatePwdText and is only reached once
                                                                                                                                                                                    // tv_set_universal has been found.
                                                                                                                                                                                    TextView updatePwdText = (TextView) rootView.findViewById(R.id.tv_update_pwd);
                                                                                                                                                                                    if (updatePwdText != null) {
                                                                                                                                                                                        id = R.id.tv_usual_title;
                                                                                                                                                                                        // This is the last of the 45 lookups. Its failure
                                                                                                                                                                                        // leaves id at R.id.tv_usual_title, and its success
                                                                                                                                                                                        // is the only path to the constructor call.
                                                                                                                                                                                        TextView tvUsualTitle = (TextView) rootView.findViewById(R.id.tv_usual_title);
                                                                                                                                                                                        if (tvUsualTitle != null) {
                                                                                                                                                                                            // Only here is the root cast to ConstraintLayout,
                                                                                                                                                                                            // after every child was found, so a root of another
                                                                                                                                                                                            // type raises ClassCastException instead of the
                                                                                                                                                                                            // missing-view message. The 46 arguments line up
                                                                                                                                                                                            // with the constructor's parameters by position.
                                                                                                                                                                                            return new SettingsBinding((ConstraintLayout) rootView, cardState, bindPhoneStateLayout, ivBindingPhoneArrow,
                                                                                                                                                                                                    ivBindingQqArrow, ivBindingWechatArrow, ivBindingWeiboArrow, ivChangePasswordArrow,
                                                                                                                                                                                                    ivClearCacheArrow, ivManageDeviceArrow, setBackImage, bindPhoneLayout,
                                                                                                                                                                                                    bindQqLayout, bindWechatLayout, bindWeiboLayout, manageDeviceLayout, llBindingState,
                                                                                                                                                                                                    aboutText, tvAboutTitle, tvBindingPhone, bindPhoneStateText, tvBindingQq, bindQqStateText,
                                                                                                                                                                                                    tvBindingWechat, bindWechatStateText, tvBindingWeibo, bindWeiboStateText, cacheSizeText,
                                                                                                                                                                                                    changeAccountText, changePasswordText, clearCacheText, contactText, tvCurrBindMobile,
                                                                                                                                                                                                    currBindMobileCodeText, currBindMobileDescText, exitLoginText, feedbackText, helpCenterText,
                                                                                                                                                                                                    tvManageDevice, tvManageDeviceState, tvSecurityTitle, setAccountMessageText, tvSetTitle,
                                                                                                                                                                                                    setUniversalText, updatePwdText, tvUsualTitle);
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached after the first null lookup. getResourceName turns the remembered id into a name
        // of the form package:id/entry, which is appended to the fixed prefix.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * The root that bind received, cast to ConstraintLayout; getRoot returns this same reference.
     */
    public final ConstraintLayout rootView;

    /**
     * Comes from constraint_bind_phone_state and is not the same view as bindPhoneLayout, which
     * comes from layout_binding_phone.
     */
    public final ConstraintLayout bindPhoneStateLayout;

    /**
     * Comes from iv_set_back; an AppCompatImageView set once in the constructor and non-null
     * whenever the binding came from bind.
     */
    public final AppCompatImageView setBackImage;

    /**
     * Comes from layout_binding_phone, the eleventh lookup; non-null whenever the binding came
     * from bind.
     */
    public final ConstraintLayout bindPhoneLayout;

    /**
     * Comes from layout_binding_qq; found and stored in the same way as the other four layout_
     * fields.
     */
    public final ConstraintLayout bindQqLayout;

    /**
     * Comes from layout_binding_wechat; a view of a class other than ConstraintLayout under that
     * id fails bind with ClassCastException.
     */
    public final ConstraintLayout bindWechatLayout;

    /**
     * Comes from layout_binding_weibo, the fourteenth lookup, and is stored as a ConstraintLayout
     * like the other layout_ fields.
     */
    public final ConstraintLayout bindWeiboLayout;

    /**
     * Comes from layout_manage_device, the last of the five layout_ ConstraintLayouts.
     */
    public final ConstraintLayout manageDeviceLayout;

    /**
     * Comes from tv_about, not tv_about_title, which feeds tvAboutTitle instead.
     */
    public final TextView aboutText;

    /**
     * Comes from tv_about_title, the eighteenth lookup, checked right after tv_about.
     */
    public final TextView tvAboutTitle;

    /**
     * Comes from tv_binding_phone; its matching state view is bindPhoneStateText below.
     */
    public final TextView tvBindingPhone;

    /**
     * Comes from tv_binding_phone_state and is paired with tvBindingPhone, which is looked up just
     * before it.
     */
    public final TextView bindPhoneStateText;

    /**
     * Comes from tv_binding_qq and is paired with bindQqStateText, in the same way the phone
     * fields are paired.
     */
    public final TextView tvBindingQq;

    /**
     * Comes from tv_binding_qq_state, checked only once tv_binding_qq has been found.
     */
    public final TextView bindQqStateText;

    /**
     * Comes from tv_binding_wechat; its state view is bindWechatStateText.
     */
    public final TextView tvBindingWechat;

    /**
     * Comes from tv_binding_wechat_state, the twenty-fourth lookup.
     */
    public final TextView bindWechatStateText;

    /**
     * Comes from tv_binding_weibo; its state view is bindWeiboStateText.
     */
    public final TextView tvBindingWeibo;

    /**
     * Comes from tv_binding_weibo_state, the last of the label-and-state pairs in the chain.
     */
    public final TextView bindWeiboStateText;

    /**
     * Comes from tv_cache_size; a TextView or subclass, non-null when built by bind.
     */
    public final TextView cacheSizeText;

    /**
     * Comes from tv_change_account, the twenty-eighth lookup.
     */
    public final TextView changeAccountText;

    /**
     * Comes from tv_change_password and is separate from updatePwdText below; both ids are
     * required.
     */
    public final TextView changePasswordText;

    /**
     * Comes from tv_clear_cache; not tied by any field to the iv_clear_cache_arrow image that bind
     * also requires.
     */
    public final TextView clearCacheText;

    /**
     * Comes from tv_contact, the thirty-first lookup.
     */
    public final TextView contactText;

    /**
     * Comes from tv_curr_bind_mobile; the _code and _desc variants feed the next two fields.
     */
    public final TextView tvCurrBindMobile;

    /**
     * Comes from tv_curr_bind_mobile_code, checked after the base tv_curr_bind_mobile view.
     */
    public final TextView currBindMobileCodeText;

    /**
     * Comes from tv_curr_bind_mobile_desc, checked after the _code view.
     */
    public final TextView currBindMobileDescText;

    /**
     * Comes from tv_exit_login, the thirty-fifth lookup.
     */
    public final TextView exitLoginText;

    /**
     * Comes from tv_feedback, checked just before tv_help_center.
     */
    public final TextView feedbackText;

    /**
     * Comes from tv_help_center, checked right after tv_feedback.
     */
    public final TextView helpCenterText;

    /**
     * Comes from tv_manage_device; its state text is tvManageDeviceState.
     */
    public final TextView tvManageDevice;

    /**
     * Comes from tv_manage_device_state, checked only after tv_manage_device is found.
     */
    public final TextView tvManageDeviceState;

    /**
     * Comes from tv_security_title, the fortieth lookup.
     */
    public final TextView tvSecurityTitle;

    /**
     * Comes from tv_set_account_message, the first of the three tv_set_ ids checked.
     */
    public final TextView setAccountMessageText;

    /**
     * Comes from tv_set_title, the second of the three tv_set_ ids.
     */
    public final TextView tvSetTitle;

    /**
     * Comes from tv_set_universal, the last of the three tv_set_ ids.
     */
    public final TextView setUniversalText;

    /**
     * Comes from tv_update_pwd and is distinct from changePasswordText.
     */
    public final TextView updatePwdText;

    /**
     * Comes from tv_usual_title, the final lookup in bind.
     */
    public final TextView tvUsualTitle;
}
