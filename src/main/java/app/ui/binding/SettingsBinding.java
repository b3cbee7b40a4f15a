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

/**
 * Holds the views of the activity_set layout. Every view listed below must be present, or bind()
 * throws instead of returning a partial binding.
 */
public final class SettingsBinding {
    /**
     * Arguments must be passed in exactly the order used in the call at the end of bind(). Most of
     * them share the TextView type, so swapping two still compiles but silently wires the wrong
     * rows. Some of them are checked for presence only and are not kept in a field.
     */
    public SettingsBinding(ConstraintLayout rootView, CardView cardState, ConstraintLayout constraintBindPhoneState, AppCompatImageView ivBindingPhoneArrow,
        AppCompatImageView ivBindingQqArrow, AppCompatImageView ivBindingWechatArrow, AppCompatImageView ivBindingWeiboArrow,
        AppCompatImageView ivChangePasswordArrow, AppCompatImageView ivClearCacheArrow, AppCompatImageView ivManageDeviceArrow,
        AppCompatImageView ivSetBack, ConstraintLayout layoutBindingPhone, ConstraintLayout layoutBindingQq, ConstraintLayout layoutBindingWechat,
        ConstraintLayout layoutBindingWeibo, ConstraintLayout layoutManageDevice, LinearLayout llBindingState, TextView tvAbout, TextView tvAboutTitle,
        TextView tvBindingPhone, TextView tvBindingPhoneState, TextView tvBindingQq, TextView tvBindingQqState, TextView tvBindingWechat,
        TextView tvBindingWechatState, TextView tvBindingWeibo, TextView tvBindingWeiboState, TextView tvCacheSize, TextView tvChangeAccount,
        TextView tvChangePassword, TextView tvClearCache, TextView tvContact, TextView tvCurrBindMobile, TextView tvCurrBindMobileCode,
        TextView tvCurrBindMobileDesc, TextView tvExitLogin, TextView tvFeedback, TextView tvHelpCenter, TextView tvManageDevice,
        TextView tvManageDeviceState, TextView tvSecurityTitle, TextView tvSetAccountMessage, TextView tvSetTitle, TextView tvSetUniversal,
        TextView tvUpdatePwd, TextView tvUsualTitle) {
        this.rootView = rootView;
        this.constraintBindPhoneState = constraintBindPhoneState;
        this.ivSetBack = ivSetBack;
        this.layoutBindingPhone = layoutBindingPhone;
        this.layoutBindingQq = layoutBindingQq;
        this.layoutBindingWechat = layoutBindingWechat;
        this.layoutBindingWeibo = layoutBindingWeibo;
        this.layoutManageDevice = layoutManageDevice;
        this.tvAbout = tvAbout;
        this.tvAboutTitle = tvAboutTitle;
        this.tvBindingPhone = tvBindingPhone;
        this.tvBindingPhoneState = tvBindingPhoneState;
        this.tvBindingQq = tvBindingQq;
        this.tvBindingQqState = tvBindingQqState;
        this.tvBindingWechat = tvBindingWechat;
        this.tvBindingWechatState = tvBindingWechatState;
        this.tvBindingWeibo = tvBindingWeibo;
        this.tvBindingWeiboState = tvBindingWeiboState;
        this.tvCacheSize = tvCacheSize;
        this.tvChangeAccount = tvChangeAccount;
        this.tvChangePassword = tvChangePassword;
        this.tvClearCache = tvClearCache;
        this.tvContact = tvContact;
        this.tvCurrBindMobile = tvCurrBindMobile;
        this.tvCurrBindMobileCode = tvCurrBindMobileCode;
        this.tvCurrBindMobileDesc = tvCurrBindMobileDesc;
        this.tvExitLogin = tvExitLogin;
        this.tvFeedback = tvFeedback;
        this.tvHelpCenter = tvHelpCenter;
        this.tvManageDevice = tvManageDevice;
        this.tvManageDeviceState = tvManageDeviceState;
        this.tvSecurityTitle = tvSecurityTitle;
        this.tvSetAccountMessage = tvSetAccountMessage;
        this.tvSetTitle = tvSetTitle;
        this.tvSetUniversal = tvSetUniversal;
        this.tvUpdatePwd = tvUpdatePwd;
        this.tvUsualTitle = tvUsualTitle;
    }

    /**
     * Inflates with no parent. The root gets no layout params from a container, so the caller must
     * attach it, for example as the activity content view.
     */
    public static SettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because it receives addView directly.
     */
    public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is always false here so that inflate returns the layout root rather than
        // parent. bind() needs the root, and attaching is done by hand below. Passing parent still
        // lets the root get layout params that fit that container.
        View root = inflater.inflate(R.layout.activity_set, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same view bind() received, so it can be handed to setContentView or returned
     * from a fragment.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Checks 45 ids in a fixed order, first card_state and last tv_usual_title. It succeeds only
     * if all of them resolve. View.findViewById also matches rootView itself, and when an id
     * occurs twice the first match in the traversal wins.
     */
    public static SettingsBinding bind(View rootView) {
        // id is updated before every lookup, so after a failure it still names the lookup that
        // failed. For example, if both card_state and tv_about are missing, the message names
        // card_state only.
        int id = R.id.card_state;
        // A view found under the right id but of another class throws ClassCastException here, not
        // the NullPointerException below.
        CardView cardState = (CardView) rootView.findViewById(R.id.card_state);
        if (cardState != null) {
            id = R.id.constraint_bind_phone_state;
            ConstraintLayout constraintBindPhoneState = (ConstraintLayout) rootView.findViewById(R.id.constraint_bind_phone_state);
            if (constraintBindPhoneState != null) {
                // The seven arrow images and the back image are required even though only
                // ivSetBack is kept. Removing one from the layout still breaks bind().
                id = R.id.iv_binding_phone_arrow;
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
                                    AppCompatImageView ivClearCacheArrow = (AppCompatImageView) rootView.findViewById(R.id.iv_clear_cache_arrow);
                                    if (ivClearCacheArrow != null) {
                                        id = R.id.iv_manage_device_arrow;
                                        AppCompatImageView ivManageDeviceArrow = (AppCompatImageView) rootView.findViewById(R.id.iv_manage_device_arrow);
                                        if (ivManageDeviceArrow != null) {
                                            id = R.id.iv_set_back;
                                            AppCompatImageView ivSetBack = (AppCompatImageView) rootView.findViewById(R.id.iv_set_back);
                                            if (ivSetBack != null) {
                                                // Each nesting level adds one required view. A new
                                                // view needs its own id assignment, lookup and null
                                                // check placed at the same depth so that the error
                                                // message stays accurate.
                                                id = R.id.layout_binding_phone;
                                                ConstraintLayout layoutBindingPhone = (ConstraintLayout) rootView.findViewById(R.id.layout_binding_phone);
                                                if (layoutBindingPhone != null) {
                                                    id = R.id.layout_binding_qq;
                                                    ConstraintLayout layoutBindingQq = (ConstraintLayout) rootView.findViewById(R.id.layout_binding_qq);
                                                    if (layoutBindingQq != null) {
                                                        id = R.id.layout_binding_wechat;
                                                        ConstraintLayout layoutBindingWechat = (ConstraintLayout) rootView.findViewById(R.id.layout_binding_wechat);
                                                        if (layoutBindingWechat != null) {
                                                            id = R.id.layout_binding_weibo;
                                                            ConstraintLayout layoutBindingWeibo = (ConstraintLayout) rootView.findViewById(R.id.layout_binding_weibo);
                                                            if (layoutBindingWeibo != null) {
                                                                id = R.id.layout_manage_device;
                                                                ConstraintLayout layoutManageDevice = (ConstraintLayout) rootView.findViewById(R.id.layout_manage_device);
                                                                if (layoutManageDevice != null) {
                                                                    id = R.id.ll_binding_state;
                                                                    LinearLayout llBindingState = (LinearLayout) rootView.findViewById(R.id.ll_binding_state);
                                                                    if (llBindingState != null) {
                                                                        id = R.id.tv_about;
                                                                        TextView tvAbout = (TextView) rootView.findViewById(R.id.tv_about);
                                                                        if (tvAbout != null) {
                                                                            id = R.id.tv_about_title;
                                                                            TextView tvAboutTitle = (TextView) rootView.findViewById(R.id.tv_about_title);
                                                                            if (tvAboutTitle != null) {
                                                                                id = R.id.tv_binding_phone;
                                                                                TextView tvBindingPhone = (TextView) rootView.findViewById(R.id.tv_binding_phone);
                                                                                if (tvBindingPhone != null) {
                                                                                    id = R.id.tv_binding_phone_state;
                                                                                    TextView tvBindingPhoneState = (TextView) rootView.findViewById(R.id.tv_binding_phone_state);
                                                                                    if (tvBindingPhoneState != null) {
                                                                                        id = R.id.tv_binding_qq;
                                                                                        TextView tvBindingQq = (TextView) rootView.findViewById(R.id.tv_binding_qq);
                                                                                        if (tvBindingQq != null) {
                                                                                            id = R.id.tv_binding_qq_state;
                                                                                            TextView tvBindingQqState = (TextView) rootView.findViewById(R.id.tv_binding_qq_state);
                                                                                            if (tvBindingQqState != null) {
                                                                                                id = R.id.tv_binding_wechat;
                                                                                                TextView tvBindingWechat = (TextView) rootView.findViewById(R.id.tv_binding_wechat);
                                                                                                if (tvBindingWechat != null) {
                                                                                                    id = R.id.tv_binding_wechat_state;
                                                                                                    TextView tvBindingWechatState = (TextView) rootView.findViewById(R.id.tv_binding_wechat_state);
                                                                                                    if (tvBindingWechatState != null) {
                                                                                                        id = R.id.tv_binding_weibo;
                                                                                                        TextView tvBindingWeibo = (TextView) rootView.findViewById(R.id.tv_binding_weibo);
                                                                                                        if (tvBindingWeibo != null) {
                                                                                                            id = R.id.tv_binding_weibo_state;
                                                                                                            TextView tvBindingWeiboState = (TextView) rootView.findViewById(R.id.tv_binding_weibo_state);
                                                                                                            if (tvBindingWeiboState != null) {
                                                                                                                id = R.id.tv_cache_size;
                                                                                                                TextView tvCacheSize = (TextView) rootView.findViewById(R.id.tv_cache_size);
                                                                                                                if (tvCacheSize != null) {
                                                                                                                    id = R.id.tv_change_account;
                                                                                                                    TextView tvChangeAccount = (TextView) rootView.findViewById(R.id.tv_change_account);
                                                                                                                    if (tvChangeAccount != null) {
                                                                                                                        id = R.id.tv_change_password;
                                                                                                                        TextView tvChangePassword = (TextView) rootView.findViewById(R.id.tv_change_password);
                                                                                                                        if (tvChangePassword != null) {
                                                                                                                            id = R.id.tv_clear_cache;
                                                                                                                            TextView tvClearCache = (TextView) rootView.findViewById(R.id.tv_clear_cache);
                                                                                                                            if (tvClearCache != null) {
                                                                                                                                id = R.id.tv_contact;
                                                                                                                                TextView tvContact = (TextView) rootView.findViewById(R.id.tv_contact);
                                                                                                                                if (tvContact != null) {
                                                                                                                                    id = R.id.tv_curr_bind_mobile;
                                                                                                                                    TextView tvCurrBindMobile = (TextView) rootView.findViewById(R.id.tv_curr_bind_mobile);
                                                                                                                                    if (tvCurrBindMobile != null) {
                                                                                                                                        id = R.id.tv_curr_bind_mobile_code;
                                                                                                                                        TextView tvCurrBindMobileCode = (TextView) rootView.findViewById(R.id.tv_curr_bind_mobile_code);
                                                                                                                                        if (tvCurrBindMobileCode != null) {
                                                                                                                                            id = R.id.tv_curr_bind_mobile_desc;
                                                                                                                                            TextView tvCurrBindMobileDesc = (TextView) rootView.findViewById(R.id.tv_curr_bind_mobile_desc);
                                                                                                                                            if (tvCurrBindMobileDesc != null) {
                                                                                                                                                id = R.id.tv_exit_login;
                                                                                                                                                TextView tvExitLogin = (TextView) rootView.findViewById(R.id.tv_exit_login);
                                                                                                                                                if (tvExitLogin != null) {
                                                                                                                                                    id = R.id.tv_feedback;
                                                                                                                                                    TextView tvFeedback = (TextView) rootView.findViewById(R.id.tv_feedback);
                                                                                                                                                    if (tvFeedback != null) {
                                                                                                                                                        id = R.id.tv_help_center;
                                                                                                                                                        TextView tvHelpCenter = (TextView) rootView.findViewById(R.id.tv_help_center);
                                                                                                                                                        if (tvHelpCenter != null) {
                                                                                                                                                            id = R.id.tv_manage_device;
                                                                                                                                                            TextView tvManageDevice = (TextView) rootView.findViewById(R.id.tv_manage_device);
                                                                                                                                                            if (tvManageDevice != null) {
                                                                                                                                                                id = R.id.tv_manage_device_state;
                                                                                                                                                                TextView tvManageDeviceState = (TextView) rootView.findViewById(R.id.tv_manage_device_state);
                                                                                                                                                                if (tvManageDeviceState != null) {
                                                                                                                                                                    id = R.id.tv_security_title;
                                                                                                                                                                    TextView tvSecurityTitle = (TextView) rootView.findViewById(R.id.tv_security_title);
                                                                                                                                                                    if (tvSecurityTitle != null) {
                                                                                                                                                                        id = R.id.tv_set_account_message;
                                                                                                                                                                        TextView tvSetAccountMessage = (TextView) rootView.findViewById(R.id.tv_set_account_message);
                                                                                                                                                                        if (tvSetAccountMessage != null) {
                                                                                                                                                                            id = R.id.tv_set_title;
                                                                                                                                                                            TextView tvSetTitle = (TextView) rootView.findViewById(R.id.tv_set_title);
                                                                                                                                                                            if (tvSetTitle != null) {
                                                                                                                                                                                id = R.id.tv_set_universal;
                                                                                                                                                                                TextView tvSetUniversal = (TextView) rootView.findViewById(R.id.tv_set_universal);
                                                                                                                                                                                if (tvSetUniversal != null) {
                                                                                                                                                                                    id = R.id.tv_update_pwd;
                                                                                                                                                                                    TextView tvUpdatePwd = (TextView) rootView.findViewById(R.id.tv_update_pwd);
                                                                                                                                                                                    if (tvUpdatePwd != null) {
                                                                                                                                                                                        id = R.id.tv_usual_title;
                                                                                                                                                                                        TextView tvUsualTitle = (TextView) rootView.findViewById(R.id.tv_usual_title);
                                                                                                                                                                                        if (tvUsualTitle != null) {
                                                                                                                                                                                            // rootView itself must be a ConstraintLayout. If it
                                                                                                                                                                                            // is not, this cast fails only after all 45 lookups
                                                                                                                                                                                            // have passed.
                                                                                                                                                                                            return new SettingsBinding((ConstraintLayout) rootView, cardState, constraintBindPhoneState, ivBindingPhoneArrow,
                                                                                                                                                                                                    ivBindingQqArrow, ivBindingWechatArrow, ivBindingWeiboArrow, ivChangePasswordArrow,
                                                                                                                                                                                                    ivClearCacheArrow, ivManageDeviceArrow, ivSetBack, layoutBindingPhone,
                                                                                                                                                                                                    layoutBindingQq, layoutBindingWechat, layoutBindingWeibo, layoutManageDevice, llBindingState,
                                                                                                                                                                                                    tvAbout, tvAboutTitle, tvBindingPhone, tvBindingPhoneState, tvBindingQq, tvBindingQqState,
                                                                                                                                                                                                    tvBindingWechat, tvBindingWechatState, tvBindingWeibo, tvBindingWeiboState, tvCacheSize,
                                                                                                                                                                                                    tvChangeAccount, tvChangePassword, tvClearCache, tvContact, tvCurrBindMobile,
                                                                                                                                                                                                    tvCurrBindMobileCode, tvCurrBindMobileDesc, tvExitLogin, tvFeedback, tvHelpCenter,
                                                                                                                                                                                                    tvManageDevice, tvManageDeviceState, tvSecurityTitle, tvSetAccountMessage, tvSetTitle,
                                                                                                                                                                                                    tvSetUniversal, tvUpdatePwd, tvUsualTitle);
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
        // Thrown on purpose rather than caused by a null dereference. The message ends in the
        // entry name, for example ":id/tv_cache_size", and getResourceName resolves because every
        // id comes from R.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * The view given to bind(), which getRoot() returns.
     */
    public final ConstraintLayout rootView;

    public final ConstraintLayout constraintBindPhoneState;

    public final AppCompatImageView ivSetBack;

    public final ConstraintLayout layoutBindingPhone;

    public final ConstraintLayout layoutBindingQq;

    public final ConstraintLayout layoutBindingWechat;

    public final ConstraintLayout layoutBindingWeibo;

    public final ConstraintLayout layoutManageDevice;

    public final TextView tvAbout;

    public final TextView tvAboutTitle;

    public final TextView tvBindingPhone;

    public final TextView tvBindingPhoneState;

    public final TextView tvBindingQq;

    public final TextView tvBindingQqState;

    public final TextView tvBindingWechat;

    public final TextView tvBindingWechatState;

    public final TextView tvBindingWeibo;

    public final TextView tvBindingWeiboState;

    public final TextView tvCacheSize;

    public final TextView tvChangeAccount;

    public final TextView tvChangePassword;

    public final TextView tvClearCache;

    public final TextView tvContact;

    public final TextView tvCurrBindMobile;

    public final TextView tvCurrBindMobileCode;

    public final TextView tvCurrBindMobileDesc;

    public final TextView tvExitLogin;

    public final TextView tvFeedback;

    public final TextView tvHelpCenter;

    public final TextView tvManageDevice;

    public final TextView tvManageDeviceState;

    public final TextView tvSecurityTitle;

    public final TextView tvSetAccountMessage;

    public final TextView tvSetTitle;

    public final TextView tvSetUniversal;

    public final TextView tvUpdatePwd;

    public final TextView tvUsualTitle;
}
