/*
 * Gives callers typed references to the views of the about screen, so they can reach each view
 * without looking it up again. An instance comes from inflate, which inflates
 * R.layout.activity_about and hands the result to bind, or from calling bind on a view that is
 * already inflated. bind finds every required child by id before it calls the constructor. The
 * constructor copies the views into public final fields, which are fixed from then on. If any
 * looked-up id is absent, bind throws, so no binding with some views missing is ever built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;

public final class AboutBinding {
    /**
     * This is the inflated layout's root, cast to FrameLayout in bind, and getRoot returns this
     * same object to whoever shows or attaches the screen.
     */
    public final FrameLayout rootView;

    public final AppCompatImageView ivAboutBack;

    public final AppCompatImageView ivAppLogo;

    public final AppCompatImageView ivOfficialWebsiteMore;

    public final SlideSwitch switchSendReportError;

    public final TextView tvAboutTitle;

    public final TextView tvAuthorization;

    public final TextView tvBeian;

    public final TextView tvCheckUpdate;

    public final TextView tvOfficialWebsite;

    public final TextView tvPrivacyPolicy;

    public final TextView tvSendReport;

    public final TextView tvSensorDid;

    public final TextView tvTermsOfService;

    public final TextView tvTpnsPush;

    public final TextView tvVersionName;

    public final View vDividerSpace;

    /**
     * Arguments are assigned as given, with no null checks, so the non-null guarantee comes only
     * from going through bind.
     */
    public AboutBinding(FrameLayout rootView, FrameLayout frameAbout,
            AppCompatImageView ivAboutBack, AppCompatImageView ivAppLogo,
            AppCompatImageView ivCheckVersion, AppCompatImageView ivOfficialWebsiteMore,
            SlideSwitch switchSendReportError, TextView tvAboutTitle, TextView tvAuthorization,
            TextView tvBeian, TextView tvCheckUpdate, TextView tvOfficialWebsite,
            TextView tvPrivacyPolicy, TextView tvSendReport, TextView tvSensorDid,
            TextView tvTermsOfService, TextView tvTpnsPush, TextView tvVersionName,
            View vDividerSpace) {
        this.rootView = rootView;
        this.ivAboutBack = ivAboutBack;
        this.ivAppLogo = ivAppLogo;
        this.ivOfficialWebsiteMore = ivOfficialWebsiteMore;
        this.switchSendReportError = switchSendReportError;
        this.tvAboutTitle = tvAboutTitle;
        this.tvAuthorization = tvAuthorization;
        this.tvBeian = tvBeian;
        this.tvCheckUpdate = tvCheckUpdate;
        this.tvOfficialWebsite = tvOfficialWebsite;
        this.tvPrivacyPolicy = tvPrivacyPolicy;
        this.tvSendReport = tvSendReport;
        this.tvSensorDid = tvSensorDid;
        this.tvTermsOfService = tvTermsOfService;
        this.tvTpnsPush = tvTpnsPush;
        this.tvVersionName = tvVersionName;
        this.vDividerSpace = vDividerSpace;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and false, so the root gets no layout parameters from any container and
     * is not attached anywhere.
     */
    public static AboutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AboutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The inflater is always told not to attach, so it returns the layout root itself rather
        // than the parent. A non-null parent still lets it build layout parameters for the root.
        View root = inflater.inflate(R.layout.activity_about, parent, false);
        // When attachToParent is true, parent must be non-null, otherwise the addView call below
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Example: if frame_about and iv_about_back are found but iv_app_logo is absent, id ends at
     * R.id.iv_app_logo, the break skips the constructor, and the message names that entry in
     * package:id/iv_app_logo form.
     */
    public static AboutBinding bind(View rootView) {
        // Looks up each required child in turn; a missing one leaves the block with its id.
        int id;
        // id is declared before the label so it still holds the last id tried after a break, and
        // the exception can name it.
        missingId: {
            id = R.id.frame_about;
            // findViewById checks rootView itself and then its subtree. If the view it finds is
            // not a FrameLayout, the assignment throws ClassCastException instead of reaching the
            // null check.
            FrameLayout frameAbout = rootView.findViewById(id);
            if (frameAbout == null) {
                break missingId;
            }

            id = R.id.iv_about_back;
            AppCompatImageView ivAboutBack = rootView.findViewById(id);
            if (ivAboutBack == null) {
                break missingId;
            }

            id = R.id.iv_app_logo;
            AppCompatImageView ivAppLogo = rootView.findViewById(id);
            if (ivAppLogo == null) {
                break missingId;
            }

            id = R.id.iv_check_version;
            AppCompatImageView ivCheckVersion = rootView.findViewById(id);
            if (ivCheckVersion == null) {
                break missingId;
            }

            id = R.id.iv_official_website_more;
            AppCompatImageView ivOfficialWebsiteMore = rootView.findViewById(id);
            if (ivOfficialWebsiteMore == null) {
                break missingId;
            }

            id = R.id.switch_send_report_error;
            SlideSwitch switchSendReportError = rootView.findViewById(id);
            if (switchSendReportError == null) {
                break missingId;
            }

            id = R.id.tv_about_title;
            TextView tvAboutTitle = rootView.findViewById(id);
            if (tvAboutTitle == null) {
                break missingId;
            }

            id = R.id.tv_authorization;
            TextView tvAuthorization = rootView.findViewById(id);
            if (tvAuthorization == null) {
                break missingId;
            }

            id = R.id.tv_beian;
            TextView tvBeian = rootView.findViewById(id);
            if (tvBeian == null) {
                break missingId;
            }

            id = R.id.tv_check_update;
            TextView tvCheckUpdate = rootView.findViewById(id);
            if (tvCheckUpdate == null) {
                break missingId;
            }

            id = R.id.tv_official_website;
            TextView tvOfficialWebsite = rootView.findViewById(id);
            if (tvOfficialWebsite == null) {
                break missingId;
            }

            id = R.id.tv_privacy_policy;
            TextView tvPrivacyPolicy = rootView.findViewById(id);
            if (tvPrivacyPolicy == null) {
                break missingId;
            }

            id = R.id.tv_send_report;
            TextView tvSendReport = rootView.findViewById(id);
            if (tvSendReport == null) {
                break missingId;
            }

            id = R.id.tv_sensor_did;
            TextView tvSensorDid = rootView.findViewById(id);
            if (tvSensorDid == null) {
                break missingId;
            }

            id = R.id.tv_terms_of_service;
            TextView tvTermsOfService = rootView.findViewById(id);
            if (tvTermsOfService == null) {
                break missingId;
            }

            id = R.id.tv_tpns_push;
            TextView tvTpnsPush = rootView.findViewById(id);
            if (tvTpnsPush == null) {
                break missingId;
            }

            id = R.id.tv_version_name;
            TextView tvVersionName = rootView.findViewById(id);
            if (tvVersionName == null) {
                break missingId;
            }

            id = R.id.v_divider_space;
            View vDividerSpace = rootView.findViewById(id);
            if (vDividerSpace == null) {
                break missingId;
            }

            // After every lookup succeeds, the root must itself be a FrameLayout, otherwise this
            // cast throws ClassCastException.
            return new AboutBinding((FrameLayout) rootView, frameAbout, ivAboutBack, ivAppLogo,
                    ivCheckVersion, ivOfficialWebsiteMore, switchSendReportError, tvAboutTitle,
                    tvAuthorization, tvBeian, tvCheckUpdate, tvOfficialWebsite, tvPrivacyPolicy,
                    tvSendReport, tvSensorDid, tvTermsOfService, tvTpnsPush, tvVersionName,
                    vDividerSpace);
        }
        // This is reached only through a break, and getResourceName turns the numeric id into a
        // readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
