/*
 * Bottom-sheet dialog with two contact buttons, each opening an external page through an
 * ACTION_VIEW intent. initViews inflates the layout and captures the sheet behaviour, which
 * onStart uses to open the sheet fully expanded. The Facebook link is chosen at click time
 * according to whether the Facebook app is installed and its version code.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.DensityUtils;

public class ContactUsDialog extends BottomSheetDialog implements View.OnClickListener {

    public View facebookButton;
    public View twitterButton;
    public BottomSheetBehavior bottomSheet;

    public ContactUsDialog(@NonNull Context context) {
        super(context);

        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both branches open the page in whatever app handles the link; other clicks only reach
        // the tracking call.
        if (v.getId() == twitterButton.getId()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = "https://twitter.com/examplecompany";
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
        } else if (v.getId() == facebookButton.getId()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = buildFacebookUrl(getContext());
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returns a link into the Facebook app when it is installed, wrapping the full page URL for
     * version codes at or above the threshold and using only the page name below it.
     */
    public String buildFacebookUrl(Context context) {
        String FACEBOOK_PAGES_URLS = "https://www.facebook.com/%s";
        String FACEBOOK_URL_SCHEME = "fb://facewebmodal/f?href=%s";
        String FACEBOOK_NO_APP_URL_SCHEME = "fb://page/%s";
        String pageName = "examplecompany";
        String pageURL = String.format(FACEBOOK_PAGES_URLS, pageName);
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850)
                return String.format(FACEBOOK_URL_SCHEME, pageURL);
            else
                return String.format(FACEBOOK_NO_APP_URL_SCHEME, pageName);
        } catch (PackageManager.NameNotFoundException e) {
            // Facebook app not installed: fall back to the web page
        }
        // Reached only when the package lookup fails, giving the plain web page link.
        return pageURL;
    }

    public final void initViews() {
        DensityUtils.getDensity(getContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_contact_us, null);
        twitterButton = view.findViewById(R.id.ll_contact_twitter);
        facebookButton = view.findViewById(R.id.ll_contact_facebook);

        twitterButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);

        setContentView(view);
        // The sheet's parent exists only after setContentView, so the behaviour must be taken
        // after it.
        bottomSheet = BottomSheetBehavior.from((View) view.getParent());
    }

    @Override
    public void onStart() {
        super.onStart();

        if (this.bottomSheet != null) {
            // Skipping the collapsed state makes a downward drag hide the sheet instead of leaving
            // it half open.
            this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            this.bottomSheet.setSkipCollapsed(true);
        }
    }

}
