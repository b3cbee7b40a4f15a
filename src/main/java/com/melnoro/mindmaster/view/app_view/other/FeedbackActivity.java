/*
 * Screen that lets a user send written feedback of a chosen type, with an optional email and up to
 * four attached pictures. Tapping send validates the text and email, shows the loading overlay,
 * and then calls presenter.reportShare at once when no pictures are attached, or
 * presenter.deletePost when some are. On the picture path, onPointsChanged publishes the picture
 * list with a TransferListener, and once each picture has reported a successful transfer it
 * submits the feedback through reportShare. onTaskCompleted receives the backend result and resets
 * the form on success. The pics list of local file paths is shared by the picker callback, the
 * grid adapter, the upload counter and the saved instance state.
 */
package com.melnoro.mindmaster.view.app_view.other;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.model.holder.ContentHolder;
import app.model.holder.PointsChangeEvent;
import app.account2.PostPublisherImpl;
import app.account2.PostPublisher;
import app.account2.RewardListener;
import app.http.TransferListener;
import account.password.ui.UserSession;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics.Analytics;
import app.ui.decor.GridSpacingDecoration;
import app.util.BitmapUtils;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.util.ArrayList;

/**
 * 问题反馈.
 */
public class FeedbackActivity extends EDBaseActivity implements View.OnClickListener, RewardListener {

    public LinearLayout suggestLayout;
    public LinearLayout questionLayout;
    public LinearLayout otherLayout;
    public EditText contentEdit;
    public EditText emailEdit;
    public AppCompatImageView backButton;
    public TextView sendButton;
    public FrameLayout loadingLayout;

    public RecyclerView picRecycler;
    public PicAdapter picAdapter;
    public TextView picNumText;

    //反馈类型图标
    public AppCompatImageView questionIcon;
    public AppCompatImageView suggestIcon;

    /**
     * Holds the localized label string of the selected type, not an id; it starts as the
     * suggestion label and is sent as-is to reportShare.
     */
    public String feedbackType;

    /**
     * Created in onCreate with this activity as its RewardListener, so publish and report results
     * come back through onPointsChanged and onTaskCompleted.
     */
    public PostPublisher presenter;

    public int screenWidth;
    /**
     * Column count of the picture grid, fixed once in onCreate; onConfigurationChanged does not
     * recompute it.
     */
    public int spanCount;
    /**
     * Cap on attached pictures; the adapter enforces it by dropping the add tile once four
     * pictures are held.
     */
    public int maxPicCount = 4;
    /**
     * Pixel gap used both by the grid decoration and by the column-count formula in onCreate.
     */
    public int picSpacing = 30;
    /**
     * Paths of compressed local copies, in the order they were picked; adapter positions map
     * one-to-one onto this list.
     */
    public ArrayList<String> pics;
    /**
     * Counts successful transfers for the current publish; reset to zero before each publishPost
     * call.
     */
    public int uploadedCount;
    public AppCompatImageView customerIcon;

    /**
     * Receives the picked image; PickImageContract turns a missing result intent into a null Uri.
     */
    public ActivityResultLauncher<Uri> picPickerLauncher = registerForActivityResult(new PickImageContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            // A cancelled pick arrives as null, so nothing is added.
            if (uri == null) {
                return;
            }
            // Resolves the content Uri to a file path; a blank path means the image cannot be
            // copied, and it is skipped.
            String path = FileUtils.getPathFromUri(AppController.getApplication(), uri,false);
            if (TextUtil.isBlank(path)) {
                return;
            }
            // The name is built from the current time in milliseconds, so two picks made at
            // different moments get different files in the pictures directory.
            String out = FileUtils.getPicturesDir() + System.currentTimeMillis()+getString(R.string.png);
            FileUtils.copyFile(path,out);
            // Compresses the copy in place, so the user's original file is left untouched and only
            // the smaller copy is uploaded.
            BitmapUtils.compressImage(out);
            pics.add(out);
            if (FeedbackActivity.this.picAdapter != null) {
                FeedbackActivity.this.picAdapter.notifyDataSetChanged();

            }

            // Counter text reads as count over cap, for example "2/4" after two picks.
            picNumText.setText(pics.size() + "/" + maxPicCount);
        }
    });


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), true);
        // Created before the adapter exists, so the adapter always sees a list;
        // onRestoreInstanceState may replace it later.
        pics = new ArrayList<>();

        loadingLayout = findViewById(R.id.framelayout_loading);

        //输入框
        contentEdit = findViewById(R.id.et_feedback_text);
        emailEdit = findViewById(R.id.et_feedback_email);
        backButton = findViewById(R.id.iv_feedback_back);

        //发送按钮
        sendButton = findViewById(R.id.tv_feedback_send);
        //图片数量
        picNumText = findViewById(R.id.tv_feedback_pic_num);

        customerIcon = findViewById(R.id.iv_feedback_customer);

        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        customerIcon.setOnClickListener(this);

        // The customer-service entry is hidden here, although its click listener is still wired
        // above.
        customerIcon.setVisibility(View.GONE);

        //反馈类型
        suggestLayout = findViewById(R.id.ll_feedback_suggest);
        questionLayout = findViewById(R.id.ll_feedback_question);
        otherLayout = findViewById(R.id.ll_feedback_other);

        questionIcon = findViewById(R.id.iv_feedback_question);
        suggestIcon = findViewById(R.id.iv_feedback_suggest);
        AppCompatImageView otherIcon = findViewById(R.id.iv_feedback_other);

        suggestLayout.setOnClickListener(this);
        questionLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);

        // Suggestion is the default type, matching the selected state set on its icon on the next
        // line.
        feedbackType = getString(R.string.advice_str);
        suggestIcon.setSelected(true);

        presenter = new PostPublisherImpl(FeedbackActivity.this);

        float density = DensityUtils.getDensity(this);

        //根据图片大小和列表宽度，初始化列表布局
        int listWidth = ScreenUtils.getScreenWidth(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        // Column formula example: density 3 and width 1080 give (1080 - 30) / (240 + 30) = 3
        // columns after integer division.
        if (listWidth > screenWidth) {
            //屏幕较大，可以展示更多图片
            spanCount = (listWidth - picSpacing) / ((int) (density * 80.0F) + picSpacing);
        } else {
            //屏幕较小，最多展示4张图
            spanCount = maxPicCount;
        }
        picRecycler = findViewById(R.id.recycler_feedback_pics);
        picRecycler.setLayoutManager(new GridLayoutManager(this, spanCount));
        // The offsets array puts picSpacing in its second and fourth slots, and the same spanCount
        // as the layout manager is passed so the spacing matches the grid.
        picRecycler.addItemDecoration(new GridSpacingDecoration(new int[]{0, picSpacing, 0, picSpacing}, spanCount));
        picAdapter = new PicAdapter();
        picRecycler.setAdapter(picAdapter);
        Rect rect = new Rect();



    }

    @Override
    public void onPointsChanged(PointsChangeEvent changeEvent) {
        // A failed event does nothing here, so the loading overlay stays as it was.
        if (changeEvent.isSuccess()) {
            // Reset before publishing so counts from an earlier send cannot reach pics.size()
            // early.
            uploadedCount = 0;
            // Title, type, text, link, cover and tag come from the event, while the pictures come
            // from this screen's pics list.
            presenter.publishPost(changeEvent.getTitle(), changeEvent.getType(), changeEvent.getContentText(), changeEvent.getLink(), changeEvent.getCoverUrl(), pics, changeEvent.getTag(), new TransferListener() {
                @Override
                public void onStart() {
                    // Restores the send button and hides the overlay on the UI thread, then shows
                    // the failure tip.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingLayout != null) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                            sendButton.setEnabled(true);
                            showToast(getString(R.string.tip_feedback_fail));
                        }
                    });
                }

                @Override
                public void onProgress(long current, long max, boolean success, String link) {
                    // Only successful progress calls are counted; failed ones neither count nor
                    // report.
                    if (success) {
                        uploadedCount++;
                        // Example: with three pictures, the third successful call triggers the
                        // report. The fields are read again at that moment, so if the text was
                        // cleared or the email made invalid, the report is silently skipped.
                        if (uploadedCount == pics.size()) {
                            //全部上传完成
                            //提交反馈
                            String s = contentEdit.getText().toString();
                            if (TextUtils.isEmpty(s)) {
                                return;
                            }
                            String email = emailEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(email) && !TextUtil.isValidEmail(email)) {
                                // 邮箱格式错误
                                return;
                            }
                            // Same call as the no-picture branch of onClick, except the event
                            // title is passed in place of null.
                            presenter.reportShare(UserSession.getInstance().getUserId(), email, feedbackType, s + ScreenUtils.getSuffix(FeedbackActivity.this, AppController.getApplication().isPaused(), 0), changeEvent.getTitle());
                        }
                    }
                }

                @Override
                public void onResult(long current, long max, boolean success, String link, int speed) {

                }
            });
        }
    }

    /**
     * 发布后端返回.
     */
    @Override
    public void onTaskCompleted(ContentHolder holder) {
        // Hide loading animation

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because the result can arrive from a background callback.
                sendButton.setEnabled(true);
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }

                // On success every input is cleared, including the picture list and its counter,
                // so the next send starts empty.
                if (holder.isSuccess()) {
                    if (contentEdit != null) {
                        contentEdit.setText("");
                    }

                    pics.clear();
                    picAdapter.notifyDataSetChanged();
                    picNumText.setText(pics.size() + "/" + maxPicCount);

                    emailEdit.setText("");
                    showToast(getString(R.string.tip_feedback_success));
                } else {
                    // The backend message is shown when present; otherwise a generic failure tip
                    // is shown.
                    if (TextUtils.isEmpty(holder.getContent())) {
                        showToast(getString(R.string.tip_feedback_fail));
                    } else {
                        showToast(holder.getContent());
                    }
                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each branch that returns early calls trackViewOnClick itself, so every click is tracked
        // exactly once.
        if (v.getId() == sendButton.getId()) {
            // checkNetwork is expected to give its own feedback, since no toast is shown here.
            if(!checkNetwork()){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            String s = contentEdit.getText().toString();
            if (TextUtils.isEmpty(s)) {
                showShortToast(getString(R.string.tip_should_input_feedback));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            String email1 = emailEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(email1) && !TextUtil.isValidEmail(email1)) {
                showShortToast(getString(R.string.tip_validate_email));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The overlay stays visible until onStart or onTaskCompleted hides it.
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            // With pictures attached the report waits for the upload path through onPointsChanged;
            // without them the feedback is reported directly.
            if(pics.size()>0){
                presenter.deletePost(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
            }else{
                // The text gets a suffix from ScreenUtils.getSuffix appended; null stands for the
                // missing event title.
                presenter.reportShare(UserSession.getInstance().getUserId(), email1, feedbackType, s + ScreenUtils.getSuffix(FeedbackActivity.this, AppController.getApplication().isPaused(), 0), null);
            }
        } else if (v.getId() == backButton.getId()) {
            finish();
        } else if (v.getId() == questionLayout.getId()) {

            // The three type branches keep exactly one entry selected and store the matching label
            // in feedbackType.
            questionIcon.setSelected(true);
            suggestIcon.setSelected(false);
            otherLayout.setSelected(false);

            feedbackType = getString(R.string.question_str);
        } else if (v.getId() == suggestLayout.getId()) {

            questionIcon.setSelected(false);
            suggestIcon.setSelected(true);
            otherLayout.setSelected(false);

            feedbackType = getString(R.string.advice_str);
        } else if (v.getId() == otherLayout.getId()) {
            questionIcon.setSelected(false);
            suggestIcon.setSelected(false);
            otherLayout.setSelected(true);

            feedbackType = getString(R.string.other_str);
        }else if(v.getId() == customerIcon.getId()){
            // 客服弹窗
            Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.TOPBAR, AnalyticsReporter.CLICK_SERVICE);
            // Opens WebActivity with a chat page whose query carries the user id and the stored
            // username pref, with the title bar left shown.
            Intent i = new Intent(this, WebActivity.class);
            // 客服弹窗接入
            i.putExtra(getString(R.string.url), "https://chat.support.example/test_client_chatbot.html?product=UniConverter&language=en&client_auto_pop=true&user_name="+  UserSession.getInstance().getUserId() +"&email="+ PrefsUtils.getDefaultValue(AppController.getApplication(), "username",""));
            i.putExtra(getString(R.string.title_str), getString(R.string.tip_custom_online));
            i.putExtra(getString(R.string.hide_title_str), false);
            startActivity(i);

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the cached width is refreshed; the grid keeps the column count chosen in onCreate.
        screenWidth = ScreenUtils.getScreenWidth(this);
    }

    /**
     * Shows one tile per stored picture, followed by a single add tile while there is room.
     */
    public class PicAdapter extends RecyclerView.Adapter<PicAdapter.PicViewHolder> {

        @Override
        public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_pic, null);
            return new PicViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PicViewHolder holder, int position) {

            // Positions inside pics show the picture with a cancel badge; any later position is
            // the add tile with the cloud icon.
            if (pics.size() > 0 && position < pics.size()) {
                ImageLoader.loadUrl(holder.itemView.getContext(), pics.get(position), holder.picImage);
                holder.picImage.setColorFilter(getResources().getColor(R.color.alpha));
                holder.cancelIcon.setVisibility(View.VISIBLE);
                holder.cancelIcon.setColorFilter(getResources().getColor(R.color.fill_color_ffffff));
                holder.picImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                holder.picImage.setScaleType(ImageView.ScaleType.CENTER);
                holder.picImage.setImageResource(R.drawable.icon_cloud_add);
                holder.picImage.setColorFilter(getResources().getColor(R.color.fill_color_cccccc));
                holder.cancelIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Example: two pictures give three items, with position 2 as the add tile; four
            // pictures give four items and no add tile, which stops further picks.
            if (pics.size() >= 4) {
                return maxPicCount;
            } else {
                return pics.size() + 1;
            }
        }

        public class PicViewHolder extends RecyclerView.ViewHolder {

            public ImageView picImage;
            public ImageView cancelIcon;

            public PicViewHolder(View itemView) {
                super(itemView);
                picImage = itemView.findViewById(R.id.iv_feedback_pic);
                cancelIcon = itemView.findViewById(R.id.iv_feedback_cancel);

                picImage.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // Launches the picker only from the add tile; tapping an existing picture
                        // does nothing.
                        if (pics.size() == 0 || getLayoutPosition() >= pics.size()) {
                            picPickerLauncher.launch(null);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                cancelIcon.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // Removing by layout position shifts later pictures left, so a full
                        // refresh rebinds every tile and brings back the add tile when needed.
                        if (pics.size() > 0 && getLayoutPosition() < pics.size()) {
                            pics.remove(getLayoutPosition());
                            picAdapter.notifyDataSetChanged();
                            picNumText.setText(pics.size() + "/" + maxPicCount);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    /**
     * The input Uri is ignored, so launch(null) is enough to open the picker.
     */
    public class PickImageContract extends ActivityResultContract<Uri, Uri> {
        @Override
        public Intent createIntent(Context context, Uri input) {
            // ACTION_PICK on the external images collection restricts the choice to images stored
            // on the device.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            // The result code is not read; a missing intent, as on cancel, becomes null for the
            // callback.
            if (intent == null) {
                return null;
            }
            return intent.getData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the paths so picks survive recreation; the copied files stay on disk.
        outState.putStringArrayList("pics", pics);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the list created in onCreate; the adapter reads the pics field on each bind, so
        // it shows the restored paths.
        pics = savedInstanceState.getStringArrayList("pics");
        if (picNumText != null) {
            picNumText.setText(pics.size() + "/" + maxPicCount);
        }
    }
}
