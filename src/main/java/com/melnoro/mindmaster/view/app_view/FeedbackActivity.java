/*
 * Feedback form that hands the message to an email app instead of sending it itself. The user
 * picks one of three categories, which exclude each other: each tap selects one icon, clears the
 * other two and sets feedbackType to that category's localized label. Send joins the category, the
 * typed text and the device details gathered once in onCreate into one body. It then opens a
 * chooser of apps that handle a mailto address.
 */
package com.melnoro.mindmaster.view.app_view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.util.ScreenUtils;

import com.melnoro.mindmasterg.R;

public class FeedbackActivity extends EDBaseActivity implements View.OnClickListener {

    public EditText contentEdit;
    public TextView sendView;
    public ImageView backView;

    public String feedbackType;
    public LinearLayout suggestLayout;
    public LinearLayout questionLayout;
    public LinearLayout otherLayout;
    public ImageView questionIcon;
    public ImageView suggestIcon;
    public ImageView otherIcon;
    public String deviceInfo;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == sendView.getId()) {
            // canClick from the base activity can block the send. The text is required, and empty
            // input only shows a toast.
            if (!canClick()) {
                return;
            }
            final String contentStr = contentEdit.getText().toString();
            if (TextUtils.isEmpty(contentStr)) {
                showToast(getString(R.string.tip_should_input_feedback));
                return;
            }
            Uri uri = Uri.parse("mailto:support@feedback.example");
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the body goes in
            // EXTRA_TEXT.
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // For example, choosing the question category and typing "Slow start" gives the
            // question label, a colon, "Slow start", a newline, the dashed line, another newline
            // and then the device text.
            final String content = feedbackType + ":" + contentStr + "\n" + "-------------------------------------------------" + "\n" + deviceInfo;
            intent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(intent, getString(R.string.tip_choise_email_app)));
        } else if (view.getId() == backView.getId()) {
            finish();
        } else if (view.getId() == questionLayout.getId()) {
            questionIcon.setSelected(true);
            suggestIcon.setSelected(false);
            otherIcon.setSelected(false);
            feedbackType = getString(R.string.question_str);
        } else if (view.getId() == suggestLayout.getId()) {
            questionIcon.setSelected(false);
            suggestIcon.setSelected(true);
            otherIcon.setSelected(false);
            feedbackType = getString(R.string.advice_str);
        } else if (view.getId() == otherLayout.getId()) {
            questionIcon.setSelected(false);
            suggestIcon.setSelected(false);
            otherIcon.setSelected(true);
            feedbackType = getString(R.string.other_str);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setStatusBarColor(getResources().getColor(R.color.white), true);
        contentEdit = findViewById(R.id.et_feedback_text);
        backView = (ImageView) findViewById(R.id.iv_feedback_back);
        sendView = (TextView) findViewById(R.id.tv_feedback_send);
        backView.setOnClickListener(this);
        sendView.setOnClickListener(this);

        suggestLayout = (LinearLayout) findViewById(R.id.ll_feedback_suggest);
        questionLayout = (LinearLayout) findViewById(R.id.ll_feedback_question);
        otherLayout = (LinearLayout) findViewById(R.id.ll_feedback_other);
        questionIcon = (ImageView) findViewById(R.id.iv_feedback_question);
        suggestIcon = (ImageView) findViewById(R.id.iv_feedback_suggest);
        otherIcon = (ImageView) findViewById(R.id.iv_feedback_other);
        suggestLayout.setOnClickListener(this);
        questionLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        // Suggestion is preselected, matching the highlighted suggest icon, so a send without
        // picking a category still has one.
        feedbackType = getString(R.string.advice_str);
        suggestIcon.setSelected(true);
        // Captured once here; the body uses this value even when the user sends much later.
        deviceInfo = ScreenUtils.getDeviceInfo(this);
    }

}
