/*
 * A bottom-sheet fragment that collects a written feedback description and optional picked images,
 * then hands them to a mail app as one multi-attachment send intent. Images chosen through
 * PickImageContract are copied into the temp directory and their paths kept in picPaths, which
 * PicAdapter renders as a grid ending in one add tile. Pressing the send text moves work onto the
 * RxJava io scheduler. There, sendFeedbackEmail checks the description length, picks a mail app
 * package and appends device details. It then zips the crash and file logs and starts the mail
 * activity with every attachment URI.
 */
package app.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment;
import account.password.ui.UserSession;
import app.core.data.file.DatabaseFileUtils;
import app.ui.binding.FeedbackMailBinding;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.MarketUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.ZipArchiver;
import app.common.ToastUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * onStart registers this instance as the dismiss listener of its own dialog, so dismissal
 * callbacks arrive here.
 */
public class FeedbackDialog extends BaseFragment implements DialogInterface.OnDismissListener {


    //外层大布局
    public FeedbackMailBinding binding;
    //图片集合
    public ArrayList<String> picPaths;
    //图片适配器
    public PicAdapter adapter;
    //网格布局
    public int columnCount;
    public int spacing;
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the fragment is created. The callback copies the picked image to a timestamped png path
     * under the temp directory, so attachments point at that copy rather than the gallery file. It
     * then appends the path to picPaths.
     */
    public ActivityResultLauncher<Uri> pickImageLauncher = registerForActivityResult(new PickImageContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri result) {
            // A null URI comes from parseResult when the picker returned no intent, for example
            // after a cancelled pick.
            if (result == null) {
                return;
            }
            // Resolves the content URI to a file system path. A blank result means the URI could
            // not be mapped, and the pick is dropped without a message.
            String imagePath = FileUtils.getPathFromUri(AppController.getApplication(), result, false);
            //返回文件名为空， 则直接返回空
            if (TextUtil.isBlank(imagePath)) {
                return;
            }
            //生成png图片
            String destPath = FileUtils.getTempDir() + System.currentTimeMillis() + getString(R.string.png);
            //复制文件
            FileUtils.copyFile(imagePath, destPath);
            //添到集合
            picPaths.add(destPath);
            //刷新适配器
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FeedbackMailBinding.inflate(inflater, container, false);
        binding.etFeedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send text turns grey while the description is blank or shorter than 10
                // characters, matching the minimum that sendFeedbackEmail enforces. Only the
                // colour changes; the click stays active.
                boolean transEnabled = TextUtil.isBlank(s.toString()) || s.length() < 10;
                binding.tvNext.setTextColor(getResources().getColor(transEnabled ? R.color.fill_color_cccccc : R.color.fill_color_default));
            }
        });
        // onSendClick only filters blank text. The 10-character rule is checked later, in
        // sendFeedbackEmail.
        binding.tvNext.setOnClickListener(this::onSendClick);
        binding.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Recreated on every view creation, so paths collected before the view is rebuilt are
        // lost.
        picPaths = new ArrayList<>();
        //屏幕信息
        DensityUtils.getDensity(requireContext());
        // Width is in dp, not pixels, and the gap and tile sizes below are dp as well.
        int widthPixels = requireContext().getResources().getConfiguration().screenWidthDp;
        int space = 18;
        int imageWidth = 70;
        spacing = imageWidth;
        // Room is left for one more gap than tiles. For example, 360 dp gives (360 - 18) / (70 +
        // 18) = 3 columns after integer division.
        columnCount = (widthPixels - space) / (imageWidth + space);
        // This is the width left after the gaps, e.g. 360 - (3 + 1) * 18 = 288 for the
        // three-column case.
        spacing = widthPixels - (columnCount + 1) * space;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), columnCount);
        binding.recyclerFeedbackPics.setLayoutManager(gridLayoutManager);
        // The adapter is kept in a field so the picker callback and the remove buttons can refresh
        // it.
        adapter = new PicAdapter();
        binding.recyclerFeedbackPics.setAdapter(adapter);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The parent is the bottom-sheet container that wraps this layout. It only exists once the
        // dialog content is attached, which is why it is read here and not in onCreateView.
        ViewGroup parent = (ViewGroup) binding.getRoot().getParent();
        parent.setBackgroundResource(android.R.color.transparent);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // The sheet opens fully expanded and skips the collapsed state, so a downward drag goes
        // straight to hidden instead of stopping at the peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setOnDismissListener(this);
            // Both the window and the design_bottom_sheet container are made transparent, so only
            // the layout's own background shows.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }
    }


    private void onSendClick(View view) {
        //1.判断描述信息
        String content = binding.etFeedbackContent.getText().toString();
        if (TextUtil.isBlank(content)) {
            return;
        }
        // Emits one value and switches to the io scheduler, so log zipping and the database copy
        // in sendFeedbackEmail run off the main thread. No error consumer is passed, so an
        // exception thrown there goes to RxJava's global error handler.
        io.reactivex.rxjava3.core.Observable.just(1).observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(this::onDelayFinished);
    }

    /**
     * The emitted value is ignored; the parameter only matches the consumer signature used by
     * subscribe.
     */
    private void onDelayFinished(Integer integer) throws Throwable {
        sendFeedbackEmail();
    }

    /**
     * 获取当前设备信息
     */
    public String getDeviceInfo() {
        // Builds a block of newline-prefixed labelled lines for the mail body. It holds the
        // package name, device model, version name and code, OS release with SDK level, the
        // session user ID and the default locale's country.
        String deviceInfo = "";
        String appVer = "";
        String versionCode = "";
        String sysVer = "";
        // If the package lookup fails, appVer and versionCode stay empty and the version line ends
        // in "()". The device block is still built and the send goes on.
        try {
            PackageInfo packageInfo = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            appVer = packageInfo.versionName;
            // A missing versionName is written as the literal text null, e.g. null(42).
            if (appVer == null) {
                appVer = "null";
            }
            try {
                versionCode = "" + packageInfo.versionCode;
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        // For example, release 13 on SDK level 33 gives 13(33).
        sysVer = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
        // getCountry returns the region code, e.g. US, or an empty string for a locale that has
        // only a language.
        deviceInfo = "\n软件名称:" + requireContext().getPackageName() + "\n设备信息:" + Build.MODEL + "\n软件版本:" + appVer + "(" + versionCode + ")" + "\n系统版本:" + sysVer + "\n用户ID:"
                + UserSession.getInstance().getUserId() + "\n当前设置的语言:" + Locale.getDefault().getCountry();
        return deviceInfo;
    }

    /**
     * Email方式 发送反馈信息
     * 所需参数：
     * 1.描述信息
     * 2.当前设备信息
     * 3.图片路径信息
     */
    public void sendFeedbackEmail() {
        //1.判断描述信息
        String content = binding.etFeedbackContent.getText().toString();
        // This is the same 10-character threshold that drives the send text colour. The toast here
        // is the only feedback a short but non-blank description gets.
        if (TextUtils.isEmpty(content) || content.length() < 10) {
            ToastUtils.showToast(requireContext(), getString(R.string.tip_feedback_description_limit), false);
            return;
        }
        //判断可用邮件应用
        String storeChannel = AnalyticsReporter.getChannel();
        String packageName;
        // One store channel tries its brand's mail package first. Every other channel starts with
        // the default mail package.
        if (MarketUtils.BRAND_HUAWEI.equalsIgnoreCase(storeChannel)) {
            packageName = MarketUtils.HUAWEI_EMAIL_PKG;
        } else {
            packageName = MarketUtils.ANDROID_EMAIL_PKG;
        }
        // Fallback order is the channel's mail app, then the default mail app, then a toast and
        // return. For channels already on the default package, the inner check repeats the outer
        // one.
        if (!ScreenUtils.isAppInstalled(requireContext(), packageName)) {
            packageName = MarketUtils.ANDROID_EMAIL_PKG;
            if (!ScreenUtils.isAppInstalled(requireContext(), packageName)) {
                ToastUtils.showToast(requireContext(), getString(R.string.tip_not_mail_app), false);
                return;
            }
        }


        // Device details follow the user's own text, so the body opens with what they typed.
        content += getDeviceInfo();
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (int i = 0; i < picPaths.size(); i++) {
            // Each picked temp image becomes a URI from FileUtils.getUriForFile, and the mail app
            // receives these URIs as attachments.
            imageUris.add(FileUtils.getUriForFile(requireContext(), new File(picPaths.get(i))));
        }
        //2.遍历附件路径方式
        //崩溃日志
        String crashPath = buildCrashLogZip();
        if (!TextUtils.isEmpty(crashPath)) {
            imageUris.add(FileUtils.getUriForFile(requireContext(), new File(crashPath)));
        }
        //文件日志
        String filePath = buildFileLogZip();
        if (!TextUtils.isEmpty(filePath)) {
            imageUris.add(FileUtils.getUriForFile(requireContext(), new File(filePath)));
        }

        // setPackage targets the mail app chosen above directly, so no app chooser is involved.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setPackage(packageName);
        String emailReciver = "customer_service@vendor.example";
        String emailSubject = "思维导图MindMaster意见反馈";
        String emailBody = content;

        //Email_Address
        String[] reciver = new String[]{emailReciver};
        //cc_Address
        String[] cc = new String[]{""};
        //bcc_Address
        String[] bcc = new String[]{""};
        //添加收件人
        emailIntent.putExtra(Intent.EXTRA_EMAIL, reciver);
        //添加抄送
        emailIntent.putExtra(Intent.EXTRA_CC, cc);
        emailIntent.putExtra(Intent.EXTRA_BCC, bcc);
        //邮件内容
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        //邮件标题
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

        // EXTRA_STREAM is set only when there is at least one URI. With no images and empty log
        // directories, only text is sent.
        if (imageUris.size() > 0) {
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        }
        //设置类型
        emailIntent.setType("text/html");
        emailIntent.setType("message/rfc882");

        Intent send = Intent.createChooser(emailIntent, "Choose Email Client");

        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the mail app with emailIntent itself, in a new task because of the flag added
        // above.
        requireContext().startActivity(emailIntent);

    }


    /**
     * The launch input is ignored, so callers pass null. The intent opens the external image
     * collection limited to image types, and the result is the picked item's content URI or null.
     */
    public class PickImageContract extends ActivityResultContract<Uri, Uri> {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Uri input) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // setDataAndType sets the URI and the type together. A separate setType call would
            // clear the data URI set by the constructor.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            if (intent == null) {
                return null;
            }
            return intent.getData();
        }
    }

    /**
     * Shows the picked images followed by one add tile. A position below picPaths.size() is an
     * image, and position picPaths.size() is the add tile.
     */
    public class PicAdapter extends RecyclerView.Adapter<PicViewHolder> {
        @Override
        public int getItemCount() {
            // Always one more than the image count: two images give three items, and an empty list
            // still shows the add tile.
            return picPaths.size() + 1;
        }

        @Override
        public void onBindViewHolder(PicViewHolder holder, int position) {
            if (position < picPaths.size()) {
                //显示本图
                ImageLoader.loadUrl(holder.itemView.getContext(), picPaths.get(position), holder.picImage);
                // Both branches set the colour filter, scale type and cancel visibility, because a
                // recycled holder keeps whatever the other branch last set.
                holder.picImage.setColorFilter(getResources().getColor(R.color.alpha));
                holder.cancelImage.setVisibility(View.VISIBLE);
                holder.cancelImage.setColorFilter(getResources().getColor(R.color.fill_color_ffffff));
                holder.picImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                //显示加号
                holder.picImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.picImage.setImageResource(R.drawable.vector_add_to_feedback);
                holder.picImage.setColorFilter(getResources().getColor(R.color.fill_color_cccccc));
                holder.cancelImage.setVisibility(View.GONE);
            }
            // Each margin is 10 dp scaled by density and truncated, e.g. density 2.75 gives (int)
            // 27.5 = 27 px per side.
            float screenDensity = DensityUtils.getDensity(requireContext());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
            layoutParams.leftMargin = (int) (screenDensity * 10);
            layoutParams.topMargin = (int) (screenDensity * 10);
            layoutParams.rightMargin = (int) (screenDensity * 10);
            layoutParams.bottomMargin = (int) (screenDensity * 10);
        }

        @Override
        public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item root's XML layout attributes are dropped
            // and the RecyclerView supplies default layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_add_pic, null);
            return new PicViewHolder(view);
        }
    }

    /**
     * Listeners are attached once per holder and read getLayoutPosition at click time, so they
     * follow the item's current position after rows are added or removed.
     */
    public class PicViewHolder extends RecyclerView.ViewHolder {
        public ImageView picImage;
        public ImageView cancelImage;
        public CardView cardView;

        public PicViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_pic);
            picImage = itemView.findViewById(R.id.iv_feedback_pic);
            cancelImage = itemView.findViewById(R.id.iv_feedback_cancel);

            picImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getLayoutPosition();
                    // Only the trailing add tile opens the picker; taps on image tiles do nothing.
                    if (pos == picPaths.size()) {
                        //添加点击， 唤起系统相册
                        try {
                            // A device with no activity that handles the pick intent throws
                            // ActivityNotFoundException, which is turned into a toast.
                            pickImageLauncher.launch(null);
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            ToastUtils.showToast(requireContext(), getString(R.string.tip_photo_not_use), false);
                        }
                    }
                }
            });

            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getLayoutPosition();
                    // Ignores clicks resolved to the add tile position. After removal, a full
                    // refresh rebinds the add tile at its new, lower position.
                    if (pos < picPaths.size()) {
                        picPaths.remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Zips the whole crash log directory into a temp file named from the version, user ID and
     * timestamp, and returns that zip's path. It returns null when the directory is missing, is a
     * plain file or is empty, or when no zip file appears afterwards.
     */
    public String buildCrashLogZip() {
        
        String crashLogPath = FileUtils.getCrashLogDir();
        File file = new File(crashLogPath);
        if (!file.exists() || file.isFile()) {
            return null;
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null || listFiles.length <= 0) {
            return null;
        }
        String versionName = ScreenUtils.getVersionName(AppController.getApplication());
        // The underscore-separated year-to-second pattern keeps the file name free of colons and
        // spaces.
        DateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

        String destPath = "崩溃日志_crash_V" + versionName + "_" + UserSession.getInstance().getUserId() + "_" + formatter.format(new Date()) + ".zip";
        String zipPath = FileUtils.getTempDir() + File.separator + destPath;
        if (TextUtil.isBlank(zipPath)) {
            return null;
        }
        String sourcePath = crashLogPath;
        if (TextUtil.isBlank(sourcePath)) {
            return null;
        }


        // Success is judged only by whether the zip file exists afterwards.
        ZipArchiver.zipFile(sourcePath, zipPath);

        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            return null;
        }
        return zipPath;
    }

    /**
     * Follows the same flow as buildCrashLogZip but for the file log directory. Before zipping, it
     * also copies the mm_file.db database into that directory so the database is included in the
     * archive.
     */
    public String buildFileLogZip() {

        String fileLogPath = FileUtils.getFileLogDir();
        File file = new File(fileLogPath);
        if (!file.exists() || file.isFile()) {
            return null;
        }
        // The empty check runs before the database copy, so a log directory with no other files
        // produces no zip at all.
        File[] listFiles = file.listFiles();
        if (listFiles == null || listFiles.length <= 0) {
            return null;
        }
        String versionName = ScreenUtils.getVersionName(AppController.getApplication());
        DateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

        String destPath = "文件日志_file_log_V" + versionName + "_" + UserSession.getInstance().getUserId() + "_" + formatter.format(new Date()) + ".zip";
        String zipPath = FileUtils.getTempDir() + File.separator + destPath;
        if (TextUtil.isBlank(zipPath)) {
            return null;
        }
        String sourcePath = fileLogPath;
        if (TextUtil.isBlank(sourcePath)) {
            return null;
        }

        String filePath = sourcePath + File.separator + "mm_file.db";
        // The copy is written inside the source directory and is not removed after zipping.
        FileUtils.copyFile(DatabaseFileUtils.getDatabaseFile(requireContext(), "mm_file.db").getPath(),filePath);
        ZipArchiver.zipFile(sourcePath, zipPath);

        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            return null;
        }
        return zipPath;
    }
}
