/*
 * Runs a screen that either reports a work or shields a work or an author, depending on the
 * isShield, workId and followId extras read in initView. The user picks one of five reasons,
 * stored in checkIndex. Only reason 4 shows the free-text box and the picture grid; the grid's
 * paths live in picPaths and PicAdapter draws them. Reports go through the ServerApiClient
 * presenter, which answers on the CommentView callbacks showWorkTags and showWorkStatus. Shields
 * go through OutlineViewModel, whose LiveData results, observed in initData, close the screen with
 * a result, and picPaths, reportText and checkIndex survive recreation through the saved instance
 * state.
 */
package com.melnoro.mindmaster.view.app_view.community;

import app.model.holder.PublishListHolder;
import app.model.holder.PublishListSafe;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.model.holder.AlbumListHolder;
import app.model.holder.ArrayHolder;
import app.model.holder.BlankState;
import app.model.holder.BoundsHolder;
import app.model.holder.CaptionPriorityHolder;
import app.model.holder.CodeHolder;
import app.model.holder.CountHolder;
import app.model.holder.FollowInfoHolder;
import app.model.holder.ItemListHolder;
import app.model.holder.JsonArrayHolder;
import app.model.holder.LabelHolder;
import app.model.holder.LevelTextHolder;
import app.model.holder.LoadingState;
import app.model.holder.MedalListHolder;
import app.model.holder.PublishHolder;
import app.model.holder.PublishListWithToken;
import app.model.holder.ReadyState;
import app.model.holder.SectionListHolder;
import app.model.holder.SizeHolder;
import app.model.holder.TextPairResult;
import app.model.holder.TitleHolder;
import app.model.holder.WorkTagsEvent;
import app.http.TransferListener;
import app.ui.binding.ActivityReportWorkBinding;
import app.account2.CommentView;
import app.account2.ServerApiClient;
import app.account2.WorkView;
import app.analytics3.AppController;
import app.community.action.AuthorShielder;
import app.community.action.WorkShielder;
import app.community.comment.adapter.OutlineViewModel;
import account.password.ui.UserSession;
import app.ui.decor.GridSpacingDecoration;
import app.util.BitmapUtils;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.util.ArrayList;

/**
 * Implements CommentView so the presenter built in initView can call back into this screen, and
 * View.OnClickListener so one onClick handles every fixed row and button.
 */
public class ReportActivity extends EDBaseActivity implements CommentView, View.OnClickListener {
    public ActivityReportWorkBinding binding;
    public WorkView presenter;
    public OutlineViewModel viewModel;

    /**
     * Selected reason, from 0 to 4; the submit paths rely on this numbering through their
     * checkIndex == 4 and checkIndex >= 2 tests.
     */
    public int checkIndex = 0;
    /**
     * Grid column count, computed once in initView from the screen orientation.
     */
    public int spanCount;
    /**
     * Pixel gap used both in the landscape column formula and as the top and bottom spacing given
     * to GridSpacingDecoration.
     */
    public int picSpacing = 30;
    /**
     * Shown as the denominator of the picture counter, e.g. "2/4", and returned by PicAdapter as
     * the cell count once the grid is full.
     */
    public int maxPicCount = 4;
    /**
     * workId and followId come from launch extras and default to 0 when absent; onClick treats
     * only values above 0 as present.
     */
    public int workId;
    public int followId;
    public FrameLayout loadingLayout;
    /**
     * Kept in step with the text box by the TextWatcher; it starts empty so the length checks have
     * a string before any typing.
     */
    public String reportText = "";
    public PicAdapter adapter;
    /**
     * Reason label set by refreshCheckedType; it is sent as the report title and with an author
     * shield.
     */
    public String reportTitle;
    /**
     * Chooses shield mode over report mode for both the wording in initView and the commit branch
     * in onClick.
     */
    public boolean isShield;

    @Override
    public void initData() {
        // ViewModelProvider scoped to this activity returns the same OutlineViewModel after
        // recreation, so a shield request in flight still reaches the new observers.
        viewModel = new ViewModelProvider(this)
            .get(OutlineViewModel.class);

        viewModel.outlineLayoutRepo.results
            .observe(this, new Observer<WorkShielder.ShieldWorkResult>() {
                @Override
                public void onChanged(WorkShielder.ShieldWorkResult shieldWorkResult) {
                    if (shieldWorkResult.isSuccess()) {
                        // On success the launching intent is reused as the result data, tagged
                        // with shieldType 1 for a work. Result code 1 lets the caller tell this
                        // apart from RESULT_CANCELED.
                        Intent backIntent = getIntent();
                        backIntent.putExtra("shieldType", 1);
                        setResult(1, backIntent);
                        finish();
                    } else {
                        showToast(shieldWorkResult.getMessage());
                    }
                }
            });
        viewModel.outlineMoveRepo.results
            .observe(this, new Observer<AuthorShielder.ShieldAuthorResult>() {
                @Override
                public void onChanged(AuthorShielder.ShieldAuthorResult shieldAuthorResult) {
                    // Same handling for an author shield, tagged with shieldType 2; on failure the
                    // message from the result is shown and the screen stays open.
                    if (shieldAuthorResult.isSuccess()) {
                        Intent backIntent = getIntent();
                        backIntent.putExtra("shieldType", 2);
                        setResult(1, backIntent);
                        finish();
                    } else {
                        showToast(shieldAuthorResult.getMessage());
                    }
                }
            });
    }

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * the Activity Result API requires. A cancelled pick (null Uri) or a Uri that resolves to a
     * blank path adds nothing. Otherwise the image is copied, the copy is compressed and appended
     * to picPaths, and the grid and counter are refreshed.
     */
    public ActivityResultLauncher<Uri> pickImageLauncher = registerForActivityResult(new PickImageContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            if (uri == null) {
                return;
            }
            String originPath = FileUtils.getPathFromUri(AppController.getApplication(), uri, false);
            if (TextUtil.isBlank(originPath)) {
                return;
            }
            // The millisecond timestamp makes each copy's name distinct, and compressImage works
            // on the copy, so the file at originPath is left as it was.
            String targetPath = FileUtils.getPicturesDir() + System.currentTimeMillis() + getString(R.string.png);
            FileUtils.copyFile(originPath, targetPath);
            BitmapUtils.compressImage(targetPath);
            picPaths.add(targetPath);
            // Guards the case where a result lands before initView has created the adapter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            binding.tvReportPicNum.setText(picPaths.size() + "/" + maxPicCount);
        }
    });

    /**
     * Local file paths of attached pictures in grid order; initView creates the list and
     * onRestoreInstanceState replaces it.
     */
    public ArrayList<String> picPaths;

    /**
     * The input Uri is ignored, and the launcher passes null. The contract opens the system picker
     * over external-storage images and returns the chosen Uri, or null when no intent comes back,
     * as on cancel.
     */
    public class PickImageContract extends ActivityResultContract<Uri, Uri> {
        @Override
        public Intent createIntent(Context context, Uri uri) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // setDataAndType keeps the collection Uri, whereas setType alone would clear the data
            // that the constructor set.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            }
            return intent.getData();
        }
    }

    /**
     * Handles a result for request code 1 with the same copy, compress and append steps as the
     * pickImageLauncher callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            String originPath = FileUtils.getPathFromUri(AppController.getApplication(), uri, false);
            if (TextUtil.isBlank(originPath)) {
                return;
            }
            String targetPath = FileUtils.getPicturesDir() + System.currentTimeMillis() + getString(R.string.png);
            FileUtils.copyFile(originPath, targetPath);
            BitmapUtils.compressImage(targetPath);
            picPaths.add(targetPath);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            binding.tvReportPicNum.setText(picPaths.size() + "/" + maxPicCount);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Each reason row stores its position and repaints. Rows map to 0 to 4 in order, and that
        // mapping must stay aligned with refreshCheckedType and the submit checks.
        if (v.getId() == binding.llReportLowContent.getId()) {
            checkIndex = 0;
            refreshCheckedType();
        } else if (v.getId() == binding.llReportPolitical.getId()) {
            checkIndex = 1;
            refreshCheckedType();
        } else if (v.getId() == binding.llReportPlagiarism.getId()) {
            checkIndex = 2;
            refreshCheckedType();
        } else if (v.getId() == binding.llReportViolating.getId()) {
            checkIndex = 3;
            refreshCheckedType();
        } else if (v.getId() == binding.llShieldOther.getId()) {
            checkIndex = 4;
            refreshCheckedType();
        } else if (v.getId() == binding.ivReportBack.getId()) {
            finish();
        } else if (v.getId() == binding.tvReportCommit.getId()) {
            if (isShield) {
                if (workId > 0) {
                    submitWorkShield();
                } else if (followId > 0) {
                    submitFollowShield();
                }
            } else {
                submitReport();
            }
        }
        // Click tracking runs for every tap, including taps that match no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView creates binding here, before onRestoreInstanceState, which Android calls after
        // onStart and which writes through binding.
        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), true);
        initView();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the list created in initView. The adapter reads the picPaths field on each
        // call, so it uses the restored list.
        picPaths = savedInstanceState.getStringArrayList("pics");
        binding.tvReportPicNum.setText(picPaths.size() + "/" + maxPicCount);
        reportText = savedInstanceState.getString("reportText");
        binding.tvReportContentNum.setText(reportText.length() + "/240");
        checkIndex = savedInstanceState.getInt("checkIndex");
        // Repaints the selection and the text and picture visibility for the restored reason, and
        // restores reportTitle.
        refreshCheckedType();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("pics", picPaths);
        outState.putString("reportText", reportText);
        outState.putInt("checkIndex", checkIndex);
    }

    /**
     * Validates only for reason 4: the text must be non-empty and at most 250 characters. It then
     * disables commit and shows the loading overlay; showWorkStatus or the failure branch of
     * showWorkTags undoes both. With pictures attached it calls presenter.hideWork(); otherwise it
     * saves the report at once with null in place of a picture title.
     */
    public final void submitReport() {
        if (checkIndex == 4) {
            if (TextUtils.isEmpty(reportText)) {
                showToast(getString(R.string.tip_report_content_null));
                return;
            }
            if (reportText.length() > 250) {
                showToast(getString(R.string.tip_report_content_length));
                return;
            }
        }
        binding.tvReportCommit.setEnabled(false);
        loadingLayout.setVisibility(View.VISIBLE);
        if (picPaths.size() > 0) {
            presenter.hideWork();
        } else {
            // Reasons 0 and 1 send an empty description, and reasons 2 to 4 send reportText; e.g.
            // checkIndex 3 with text "copied" sends "copied", while checkIndex 1 sends "".
            presenter.saveWorkInfo(workId, reportTitle, checkIndex >= 2 ? reportText : "", null, UserSession.getInstance().getUserId());
        }
    }

    /**
     * Shields the author identified by followId, passing the current reason label. The result
     * arrives on outlineMoveRepo, observed in initData. For reason 4 the text is checked as in
     * submitReport but not sent.
     */
    public final void submitFollowShield() {
        if (checkIndex == 4) {
            if (TextUtils.isEmpty(reportText)) {
                showToast(getString(R.string.tip_report_content_null));
                return;
            }
            if (reportText.length() > 250) {
                showToast(getString(R.string.tip_report_content_length));
                return;
            }
        }
        viewModel.renameNode(followId, reportTitle);
    }

    /**
     * Shields the work identified by workId; the result arrives on outlineLayoutRepo. Neither
     * reportTitle nor reportText is passed on, although reason 4 still checks the text.
     */
    public final void submitWorkShield() {
        if (checkIndex == 4) {
            if (TextUtils.isEmpty(reportText)) {
                showToast(getString(R.string.tip_report_content_null));
                return;
            }
            if (reportText.length() > 250) {
                showToast(getString(R.string.tip_report_content_length));
                return;
            }
        }
        viewModel.moveNode(workId);
    }

    /**
     * Reads the extras before inflating so the title, intro and first three reason labels can
     * switch between report and shield wording; rows 3 and 4 are not relabelled here. A null
     * intent leaves both ids at 0 and report mode on.
     */
    public final void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            workId = intent.getIntExtra("workId", 0);
            followId = intent.getIntExtra("followId", 0);
            isShield = intent.getBooleanExtra("isShield", false);
        }
        binding = ActivityReportWorkBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The loading overlay is looked up by id, not taken from the binding. The submit paths and
        // callbacks toggle it.
        loadingLayout = findViewById(R.id.framelayout_loading);

        binding.tvReportTitle.setText(getString(isShield ? R.string.tip_shield : R.string.tip_report));
        binding.tvReportIntro.setText(getString(isShield ? R.string.tip_shield_desc : R.string.tip_report_intro));

        binding.tvReportLowContent.setText(getString(isShield ? R.string.tip_shield_not_interested : R.string.tip_report_low_content));
        binding.tvReportPolitical.setText(getString(isShield ? R.string.tip_shield_low_quality : R.string.tip_report_political));
        binding.tvReportPlagiarism.setText(getString(isShield ? R.string.tip_shield_unfriendly : R.string.tip_report_plagiarism));

        binding.llReportLowContent.setOnClickListener(this);
        binding.llReportPolitical.setOnClickListener(this);
        binding.llReportPlagiarism.setOnClickListener(this);
        binding.llReportViolating.setOnClickListener(this);
        binding.llShieldOther.setOnClickListener(this);
        binding.ivReportBack.setOnClickListener(this);
        binding.tvReportCommit.setOnClickListener(this);
        // Initial paint uses checkIndex 0, which hides the text box and picture grid and sets the
        // first reportTitle.
        refreshCheckedType();
        binding.etReportContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length, e.g. 12 typed characters give "12/240".
                reportText = s.toString();
                int length = reportText.length();
                binding.tvReportContentNum.setText(length + "/240");
            }
        });

        // Created before the adapter, whose getItemCount reads it on the first layout.
        picPaths = new ArrayList<>();

        float density = DensityUtils.getDensity(this);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // In landscape the columns are the cells of 80dp plus spacing that fit the width; e.g.
        // width 2400px at density 3 gives (2400 − 30) / (240 + 30) = 8 columns. Portrait always
        // uses maxPicCount columns.
        if (screenWidth > screenHeight) { //横屏
            int baseSpanCount = (screenWidth - picSpacing) / ((int) (80 * density) + picSpacing);
            this.spanCount = baseSpanCount;
        } else {
            this.spanCount = maxPicCount;
        }

        binding.recyclerFeedbackPics.setLayoutManager(new GridLayoutManager(this, spanCount));
        // The decoration receives the same spanCount as the layout manager so that its spacing
        // lines up with the columns.
        binding.recyclerFeedbackPics.addItemDecoration(new GridSpacingDecoration(new int[]{0, picSpacing, 0, picSpacing}, spanCount));
        adapter = new ReportActivity.PicAdapter();
        binding.recyclerFeedbackPics.setAdapter(adapter);
        // The presenter is given this activity as its CommentView, so its replies arrive at the
        // show* callbacks below.
        presenter = new ServerApiClient(this);
    }

    /**
     * Marks only the selected reason's icon. The text box, picture tip and grid are shown only for
     * reason 4, so pictures picked earlier stay in picPaths but are hidden for other reasons.
     */
    public final void refreshCheckedType() {
        binding.ivReportLowContent.setSelected(checkIndex == 0);
        binding.ivReportPolitical.setSelected(checkIndex == 1);
        binding.ivReportPlagiarism.setSelected(checkIndex == 2);
        binding.ivReportViolating.setSelected(checkIndex == 3);
        binding.ivShieldOther.setSelected(checkIndex == 4);

        boolean hidePic = checkIndex != 4;
        binding.etReportContent.setVisibility(hidePic ? View.GONE : View.VISIBLE);
        binding.llPicTip.setVisibility(hidePic ? View.GONE : View.VISIBLE);
        binding.recyclerFeedbackPics.setVisibility(hidePic ? View.GONE : View.VISIBLE);
        // reportTitle uses report wording for reasons 0 to 2 even in shield mode, and shield
        // strings for reasons 3 and 4.
        if (checkIndex == 0) {
            reportTitle = getString(R.string.tip_report_low_content);
        } else if (checkIndex == 1) {
            reportTitle = getString(R.string.tip_report_political);
        } else if (checkIndex == 2) {
            reportTitle = getString(R.string.tip_report_plagiarism);
        } else if (checkIndex == 3) {
            reportTitle = getString(R.string.tip_shield_violating);
        } else if (checkIndex == 4) {
            reportTitle = getString(R.string.tip_shield);
        }
    }

    /**
     * CommentView callbacks that this screen does not act on are left empty.
     */
    @Override
    public void showUserInfo(SizeHolder holder) {

    }

    @Override
    public void showFollow(CaptionPriorityHolder holder) {

    }

    @Override
    public void showWorkList(PublishHolder holder) {

    }

    /**
     * On success it uploads every path in picPaths through publishWork and counts finished
     * uploads; once the count reaches the list size it saves the report, passing data.getTitle()
     * where submitReport passes null. On failure it only hides the overlay and re-enables commit
     * on the UI thread.
     */
    @Override
    public void showWorkTags(WorkTagsEvent data) {
        if (data.isSuccess()) {
            // A one-element array gives the anonymous listener a mutable counter, because captured
            // locals must be effectively final.
            final int[] hasUploadPics = {0};
            presenter.publishWork(data.getTitle(), data.getType(), data.getSummary(), data.getContent(), data.getNote(), picPaths, data.getCoverUrl(), new TransferListener() {
                @Override
                public void onStart() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingLayout != null) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                            binding.tvReportCommit.setEnabled(true);
                            showToast(getString(R.string.report_fail));
                        }
                    });

                }

                @Override
                public void onProgress(long current, long total, boolean done, String localPath) {
                    // Only calls with done set are counted, so intermediate progress is ignored;
                    // e.g. with 3 pictures the third completed upload makes the count 3.
                    if (done) {
                        hasUploadPics[0] += 1;
                        // Save the report once every picture has been uploaded
                        if (hasUploadPics[0] == picPaths.size()) {
                            presenter.saveWorkInfo(workId, reportTitle, checkIndex >= 2 ? reportText : "", data.getTitle(), UserSession.getInstance().getUserId());
                        }
                    }
                }

                @Override
                public void onResult(long current, long total, boolean done, String path, int code) {

                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    binding.tvReportCommit.setEnabled(true);
                }
            });
        }
    }

    @Override
    public void showWorkDetail(BoundsHolder holder) {

    }

    /**
     * Ends the report flow on the UI thread, always re-enabling commit and hiding the overlay
     * first. On failure it shows the server's title text, or the generic failure string when that
     * text is empty.
     */
    @Override
    public void showWorkStatus(TitleHolder holder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.tvReportCommit.setEnabled(true);
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (holder.isSuccess()) {
                    // Setting empty text fires the TextWatcher, which resets reportText and shows
                    // "0/240".
                    binding.etReportContent.setText("");
                    picPaths.clear();
                    adapter.notifyDataSetChanged();
                    // After clearing, the counter reads "0/" plus maxPicCount and the grid shrinks
                    // to the single add tile.
                    binding.tvReportPicNum.setText(picPaths.size() + "/" + maxPicCount);
                    showToast(getString(R.string.report_success));
                } else {
                    if (TextUtils.isEmpty(holder.getTitle())) {
                        showToast(getString(R.string.report_fail));
                    } else {
                        showToast(holder.getTitle());
                    }
                }
            }
        });
    }

    @Override
    public void showWorkSave(ItemListHolder holder) {

    }

    @Override
    public void showMedals(MedalListHolder holder) {

    }

    @Override
    public void showShare(CodeHolder holder) {

    }

    @Override
    public void showBanner(LevelTextHolder holder) {
    }

    @Override
    public void showProfile(PublishListWithToken holder) {

    }

    @Override
    public void showNotice(ArrayHolder holder) {

    }

    @Override
    public void showTheme(FollowInfoHolder holder) {

    }

    @Override
    public void showSearch(SectionListHolder holder) {

    }

    @Override
    public void showFeed(ReadyState listHolder) {

    }

    @Override
    public void showTopic(BlankState listHolder) {

    }

    @Override
    public void showAlbum(TextPairResult pairResult) {

    }

    @Override
    public void showGift(AlbumListHolder pairResult) {

    }

    @Override
    public void showLevel(LabelHolder levelInfo) {

    }

    @Override
    public void showTags(LoadingState listHolder) {

    }

    @Override
    public void showRank(JsonArrayHolder pairResult) {
    }

    @Override
    public void showVote(CountHolder voteResult) {
    }

    @Override
    public void showUserWorks(PublishListHolder holder) {
    }

    @Override
    public void showSearchWorks(PublishListSafe holder) {
    }

    /**
     * Shows one cell per attached picture plus a trailing add tile while there is room; clicks are
     * wired in PicViewHolder.
     */
    public class PicAdapter extends RecyclerView.Adapter<PicViewHolder> {
        @Override
        public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_pic, null);
            return new PicViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // E.g. 2 pictures give 3 cells, the third being the add tile; at 4 or more pictures
            // the count is capped at maxPicCount with no add tile.
            if (picPaths.size() >= 4) {
                return maxPicCount;
            }
            return picPaths.size() + 1;
        }

        @Override
        public void onBindViewHolder(ReportActivity.PicViewHolder holder, int position) {
            // Positions below picPaths.size() show the stored file, stretched, with the remove
            // button visible; any later position is the add tile.
            if (picPaths.size() > 0 && position < picPaths.size()) {
                ImageLoader.loadUrl(holder.itemView.getContext(), picPaths.get(position), holder.picView);
                holder.picView.setColorFilter(getResources().getColor(R.color.alpha));
                holder.cancelView.setVisibility(View.VISIBLE);
                holder.cancelView.setColorFilter(getResources().getColor(R.color.fill_color_ffffff));
                holder.picView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                // The add tile uses a centred, grey-tinted icon and hides the remove button, which
                // a recycled picture cell may have left visible.
                holder.picView.setScaleType(ImageView.ScaleType.CENTER);
                holder.picView.setImageResource(R.drawable.icon_cloud_add);
                holder.picView.setColorFilter(getResources().getColor(R.color.fill_color_cccccc));
                holder.cancelView.setVisibility(View.GONE);
            }
        }
    }

    public class PicViewHolder extends RecyclerView.ViewHolder {
        public ImageView picView;
        public ImageView cancelView;

        public PicViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder; their listeners read the outer picPaths
            // and adapter at click time.
            picView = (ImageView) itemView.findViewById(R.id.iv_feedback_pic);
            cancelView = (ImageView) itemView.findViewById(R.id.iv_feedback_cancel);
            picView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so it reflects removals made since
                    // the cell was bound. Only the add tile opens the picker, and a full grid has
                    // no add tile.
                    if (picPaths.size() == 0 || getLayoutPosition() >= picPaths.size()) {
                        try {
                            // Passing null is enough because PickImageContract ignores its input.
                            // When no app can handle the pick intent, the
                            // ActivityNotFoundException becomes a short toast.
                            pickImageLauncher.launch(null);
                        } catch (ActivityNotFoundException e) {
                            showShortToast(getString(R.string.tip_photo_not_use));
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            cancelView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Removes the picture at this cell's current position, then redraws the whole
                    // grid and updates the counter, e.g. from "3/4" to "2/4".
                    if (picPaths.size() > 0 && getLayoutPosition() < picPaths.size()) {
                        picPaths.remove(getLayoutPosition());
                        adapter.notifyDataSetChanged();
                        binding.tvReportPicNum.setText(picPaths.size() + "/" + maxPicCount);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
