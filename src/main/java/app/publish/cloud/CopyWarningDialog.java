/*
 * Shows a warning dialog whose message text ends in a tappable link and whose confirm button only
 * dismisses it. Tapping the link opens an in-app web page, passing the address, a policy title and
 * a flag to keep the title bar. The window background is made transparent when the dialog starts.
 * Its width depends on screen size. show() detaches any earlier attachment of this same instance
 * before showing it again and swallows any exception it hits.
 */
package app.publish.cloud;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.analytics3.BaseDialogFragment;
import app.util.ScreenUtils;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.app_view.other.WebActivity;
import com.melnoro.mindmasterg.R;

import androidx.fragment.app.FragmentTransaction;

public class CopyWarningDialog extends BaseDialogFragment {

    @Override
    public int getDialogWidth() {
        int width = ScreenUtils.getScreenWidth(requireContext());
        // Width is 80% of the screen, capped at 650 px on tablets: a 1000 px phone gets 800, a
        // 1000 px tablet gets min(650, 800) = 650, and the float result is truncated by the int
        // cast.
        return (int) (ScreenUtils.isTablet(requireContext()) ? Math.min(650, width * 0.8f) : (width * 0.8f));
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置对话框背景
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Replacing the default window background with a transparent one leaves only the
            // inflated layout's own drawing visible around the content.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_publish_copy_waring;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_warning_determine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView contentText = (TextView) view.findViewById(R.id.tv_copy_warning);
        // The text is copied into a mutable Spannable so a span can be attached; the range
        // [length-7, length-1) covers six characters, e.g. a 40-character message links characters
        // 33 to 38, and a message shorter than 7 characters makes setSpan throw
        // IndexOutOfBoundsException.
        Spannable affinitySpan = new SpannableStringBuilder(contentText.getText());
        // The link covers the characters just before the last one of the message
        affinitySpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(requireContext(), WebActivity.class);
                intent.putExtra(AppController.getLocalizedString(R.string.url), "https://www.publisher.example/app/publish.html");
                intent.putExtra(AppController.getLocalizedString(R.string.title_str), AppController.getLocalizedString(R.string.tip_community_publish_policy));
                intent.putExtra(AppController.getLocalizedString(R.string.hide_title_str), false);
                startActivity(intent);
            }
        }, affinitySpan.length() - 7, affinitySpan.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan, so the
        // link would not respond.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(affinitySpan);
    }

    @Override
    public void show(FragmentManager fragmentManager, String str) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Removing this instance in its own committed transaction first means a repeated
            // show() of an already-added instance does not fail with "Fragment already added"; any
            // exception is only printed, and the dialog then stays hidden.
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
            super.show(fragmentManager, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
