/*
 * Wraps the views of the fragment_about layout so callers reach them through typed final fields
 * instead of repeated lookups. inflate creates the layout, optionally attaches it to a parent, and
 * hands the new root to bind. bind looks up nineteen child views by id in a fixed order and either
 * builds the binding or throws an exception naming the first view it could not find. getRootView
 * returns the view that bind was given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;

public final class AboutBinding2 {
    /**
     * The view passed to bind, cast to ConstraintLayout; it is the object getRootView returns and
     * is never looked up by id itself.
     */
    public final ConstraintLayout rootLayout;
    public final AppCompatImageView taskBackIcon;
    public final SlideSwitch reportSwitch;
    public final TextView appNameText;
    public final TextView appVersionText;
    public final TextView authorizationText;
    public final TextView caseNumberText;
    public final TextView checkUpdateText;
    public final TextView officialWebsiteText;
    public final TextView privacyPolicyText;
    public final TextView scoreText;
    public final TextView sendReportText;
    public final TextView sensorDidText;
    public final TextView taskTitleText;
    public final TextView termsText;
    public final TextView tpnsPushText;
    /**
     * Typed as plain View, so the view_space lookup accepts a view of any class and cannot fail on
     * a cast.
     */
    public final View spaceView;

    // constraintTitle, appLogo and versionNameIcon are accepted but not stored.
    public AboutBinding2(ConstraintLayout rootLayout, ConstraintLayout constraintTitle, AppCompatImageView appLogo, AppCompatImageView taskBackIcon, AppCompatImageView versionNameIcon, SlideSwitch reportSwitch, TextView appNameText, TextView appVersionText, TextView authorizationText, TextView caseNumberText, TextView checkUpdateText, TextView officialWebsiteText, TextView privacyPolicyText, TextView scoreText, TextView sendReportText, TextView sensorDidText, TextView taskTitleText, TextView termsText, TextView tpnsPushText, View spaceView) {
        // No argument is checked for null here; the null checks live in bind, so code calling the
        // constructor directly must supply every view itself.
        this.rootLayout = rootLayout;
        this.taskBackIcon = taskBackIcon;
        this.reportSwitch = reportSwitch;
        this.appNameText = appNameText;
        this.appVersionText = appVersionText;
        this.authorizationText = authorizationText;
        this.caseNumberText = caseNumberText;
        this.checkUpdateText = checkUpdateText;
        this.officialWebsiteText = officialWebsiteText;
        this.privacyPolicyText = privacyPolicyText;
        this.scoreText = scoreText;
        this.sendReportText = sendReportText;
        this.sensorDidText = sensorDidText;
        this.taskTitleText = taskTitleText;
        this.termsText = termsText;
        this.tpnsPushText = tpnsPushText;
        this.spaceView = spaceView;
    }

    /**
     * Resolves each required child of view by id, with one nested null check per lookup, so a
     * lookup runs only when every earlier one succeeded. On success the nineteen found views and
     * the root go to the constructor. On the first null, the matching else branch records that id
     * and control falls to the single throw at the end. A found view whose class differs from its
     * cast type fails with ClassCastException instead.
     */
    public static AboutBinding2 bind(View view) {
        // Set by exactly one failure branch before the throw; the success path returns from inside
        // the innermost if and never reads it.
        int id;
        // findViewById searches view and its descendants and returns null when no view has the id,
        // which every following null check relies on. The lookup order here decides which id is
        // reported when several views are missing.
        ConstraintLayout constraintTitle = (ConstraintLayout) view.findViewById(R.id.constraint_title);
        if (constraintTitle != null) {
            AppCompatImageView appLogo = (AppCompatImageView) view.findViewById(R.id.iv_app_logo);
            if (appLogo != null) {
                AppCompatImageView taskBackIcon = (AppCompatImageView) view.findViewById(R.id.iv_task_back);
                if (taskBackIcon != null) {
                    AppCompatImageView versionNameIcon = (AppCompatImageView) view.findViewById(R.id.iv_version_name);
                    if (versionNameIcon != null) {
                        // The cast assumes the layout declares a SlideSwitch at
                        // switch_send_report_error; a view of another class with that id throws
                        // ClassCastException rather than the missing-view exception.
                        SlideSwitch reportSwitch = (SlideSwitch) view.findViewById(R.id.switch_send_report_error);
                        if (reportSwitch != null) {
                            TextView appNameText = (TextView) view.findViewById(R.id.tv_app_name);
                            if (appNameText != null) {
                                TextView appVersionText = (TextView) view.findViewById(R.id.tv_app_version_name);
                                if (appVersionText != null) {
                                    TextView authorizationText = (TextView) view.findViewById(R.id.tv_authorization);
                                    if (authorizationText != null) {
                                        TextView caseNumberText = (TextView) view.findViewById(R.id.tv_case_number);
                                        if (caseNumberText != null) {
                                            TextView checkUpdateText = (TextView) view.findViewById(R.id.tv_check_update);
                                            if (checkUpdateText != null) {
                                                TextView officialWebsiteText = (TextView) view.findViewById(R.id.tv_official_website);
                                                if (officialWebsiteText != null) {
                                                    TextView privacyPolicyText = (TextView) view.findViewById(R.id.tv_privacy_policy);
                                                    if (privacyPolicyText != null) {
                                                        TextView scoreText = (TextView) view.findViewById(R.id.tv_score);
                                                        if (scoreText != null) {
                                                            TextView sendReportText = (TextView) view.findViewById(R.id.tv_send_report);
                                                            if (sendReportText != null) {
                                                                TextView sensorDidText = (TextView) view.findViewById(R.id.tv_sensor_did);
                                                                if (sensorDidText != null) {
                                                                    TextView taskTitleText = (TextView) view.findViewById(R.id.tv_task_title);
                                                                    if (taskTitleText != null) {
                                                                        TextView termsText = (TextView) view.findViewById(R.id.tv_terms_of_service);
                                                                        if (termsText != null) {
                                                                            TextView tpnsPushText = (TextView) view.findViewById(R.id.tv_tpns_push);
                                                                            if (tpnsPushText != null) {
                                                                                View spaceView = view.findViewById(R.id.view_space);
                                                                                if (spaceView != null) {
                                                                                    // The root is cast only here, after all nineteen
                                                                                    // lookups, so a root that is not a ConstraintLayout
                                                                                    // gives ClassCastException even though every child
                                                                                    // was found.
                                                                                    return new AboutBinding2((ConstraintLayout) view, constraintTitle, appLogo, taskBackIcon, versionNameIcon, reportSwitch, appNameText, appVersionText, authorizationText, caseNumberText, checkUpdateText, officialWebsiteText, privacyPolicyText, scoreText, sendReportText, sensorDidText, taskTitleText, termsText, tpnsPushText, spaceView);
                                                                                }
                                                                                // Reached when tv_tpns_push was found but view_space
                                                                                // was not; execution leaves the if chain and reaches
                                                                                // the throw below.
                                                                                id = R.id.view_space;
                                                                            } else {
                                                                                id = R.id.tv_tpns_push;
                                                                            }
                                                                        } else {
                                                                            id = R.id.tv_terms_of_service;
                                                                        }
                                                                    } else {
                                                                        id = R.id.tv_task_title;
                                                                    }
                                                                } else {
                                                                    id = R.id.tv_sensor_did;
                                                                }
                                                            } else {
                                                                id = R.id.tv_send_report;
                                                            }
                                                        } else {
                                                            id = R.id.tv_score;
                                                        }
                                                    } else {
                                                        id = R.id.tv_privacy_policy;
                                                    }
                                                } else {
                                                    id = R.id.tv_official_website;
                                                }
                                            } else {
                                                id = R.id.tv_check_update;
                                            }
                                        } else {
                                            id = R.id.tv_case_number;
                                        }
                                    } else {
                                        id = R.id.tv_authorization;
                                    }
                                } else {
                                    id = R.id.tv_app_version_name;
                                }
                            } else {
                                id = R.id.tv_app_name;
                            }
                        } else {
                            id = R.id.switch_send_report_error;
                        }
                    } else {
                        id = R.id.iv_version_name;
                    }
                } else {
                    id = R.id.iv_task_back;
                }
            } else {
                id = R.id.iv_app_logo;
            }
        } else {
            // The outermost else: constraint_title is the first lookup, so a view with none of
            // these children reports constraint_title.
            id = R.id.constraint_title;
        }
        // getResourceName turns the int id into its full resource name of the form
        // package:type/entry, so the message names the view rather than a number. For example, if
        // every view up to tv_privacy_policy is found but tv_score is not, id is R.id.tv_score,
        // the message names tv_score, and the views after it are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates fragment_about and binds it; viewGroup may be null only when attachToParent is
     * false, because the attach step calls addView on it.
     */
    public static AboutBinding2 inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing viewGroup with attachToRoot false lets the inflater build layout params suited
        // to that parent without adding the view, so the call returns the new root rather than the
        // parent.
        View inflate = layoutInflater.inflate(R.layout.fragment_about, viewGroup, false);
        if (attachToParent) {
            // Attaching happens before bind, so the view is already in the parent if bind then
            // throws.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Returns the root given to bind, the same reference held in rootLayout.
     */
    public ConstraintLayout getRootView() {
        return rootLayout;
    }
}
