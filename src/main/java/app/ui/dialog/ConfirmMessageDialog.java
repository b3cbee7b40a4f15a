/*
 * Shows a centered confirm dialog with a title, optional content with clickable links, and up to
 * two buttons. newInstance stores the texts in the fragment arguments, onCreate reads them into
 * fields, and onViewCreated binds them to the layout. A button whose text is empty is hidden, and
 * so is the divider between the buttons. onAttach records the screen width, which getDialogWidth
 * scales. A button click notifies the ConfirmCallback set through setConfirmListener, if one is
 * set, and then dismisses the dialog.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.util.ScreenUtils;

public class ConfirmMessageDialog extends BaseDialogFragment {
    public TextView titleView;
    public TextView contentView;
    public TextView confirmView;
    public TextView cancelView;
    public View guideView;
    public CharSequence title;
    public CharSequence content;
    public CharSequence cancelText;
    public CharSequence confirmText;
    /**
     * Screen width from ScreenUtils, captured in onAttach; getDialogWidth derives the real width
     * from it, so it reads zero before the fragment is attached.
     */
    public int dialogWidth;

    /**
     * Optional: while it is null, both buttons only dismiss the dialog.
     */
    public ConfirmCallback listener;

    public interface ConfirmCallback {
        void onConfirm();

        void cancel();
    }

    /**
     * A null or empty text is stored as an empty string, so every key is present and onCreate's
     * containsKey checks pass for arguments built here. An empty button text later hides that
     * button.
     */
    public static ConfirmMessageDialog newInstance(CharSequence title, CharSequence content, CharSequence cancelStr, CharSequence dtermineStr) {
        Bundle args = new Bundle();
        ConfirmMessageDialog fragment = new ConfirmMessageDialog();
        args.putCharSequence("title", TextUtils.isEmpty(title) ? "" : title);
        args.putCharSequence("content", TextUtils.isEmpty(content) ? "" : content);
        args.putCharSequence("cancelString", TextUtils.isEmpty(cancelStr) ? "" : cancelStr);
        args.putCharSequence("determineString", TextUtils.isEmpty(dtermineStr) ? "" : dtermineStr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm_msg;
    }

    @Override
    public int getDialogWidth() {
        // A large screen gets 80% of the screen width, capped at 900; any other screen gets 82%.
        // For example, a large screen 1440 wide gives min(900, 1152) = 900, and a phone 1080 wide
        // gives (int) 885.6 = 885.
        if (ScreenUtils.isLargeScreen(AppController.getApplication()))
            return Math.min(900, (int) (dialogWidth * 0.8f));
        else
            return (int) (dialogWidth * 0.82f);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken from the attached context so that getDialogWidth scales the current screen's
        // width.
        dialogWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the constructor is called directly, every text stays null,
        // and onViewCreated then hides both buttons, because TextUtils.isEmpty treats null as
        // empty.
        if (getArguments() != null){
            title = getArguments().getCharSequence("title");
            content = getArguments().getCharSequence("content");

            // When a key is absent, the button text stays null, which onViewCreated handles the
            // same way as an empty string.
            if (getArguments().containsKey("cancelString")) {
                cancelText = getArguments().getCharSequence("cancelString");
            }
            if (getArguments().containsKey("determineString")) {
                confirmText = getArguments().getCharSequence("determineString");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // This is done in onStart, once the dialog window can be reached: the window is
            // centered and the screen behind it is dimmed by half.
            window.setBackgroundDrawableResource(R.drawable.dialog_bg);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = rootView.findViewById(R.id.tv_title_msg);
        contentView = rootView.findViewById(R.id.tv_content_msg);
        confirmView = rootView.findViewById(R.id.tv_confirm);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        guideView = rootView.findViewById(R.id.view_vertical_guide);

        titleView.setText(title);
        contentView.setText(content);
        // LinkMovementMethod makes link spans in the content tappable, so content may be a Spanned
        // that carries links.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        // Empty content is set to GONE so that it takes no space between the title and the
        // buttons.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else
            contentView.setVisibility(View.VISIBLE);

        // A missing button text hides the button and the divider between the buttons
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        } else {
            cancelView.setVisibility(View.GONE);
            guideView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        } else {
            confirmView.setVisibility(View.GONE);
            guideView.setVisibility(View.GONE);
        }

        // The callback runs before dismiss, while the dialog is still attached.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onConfirm();
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Cancel works like confirm, in the same order, but calls the listener's cancel().
        cancelView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (null != listener){
                    listener.cancel();
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    public void setConfirmListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Any exception from the removal commit or from super.show is caught and printed, for
        // example a commit after the state has been saved; the dialog is then not shown.
        try {
            // Remove this fragment if it is already added before showing it again
            final FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(this);
            transaction.commit();
            super.show(fm, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
