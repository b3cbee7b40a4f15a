/*
 * Lets the user pick a picture for the current mind-map page, shown as a four-column grid. The
 * grid starts with header tiles for camera, album and, when enabled, AI drawing, followed by
 * device images from MediaStore, newest first. Camera and album results go through the crop
 * screen. The cropped or copied image lands in photoUri, and checkCompression optionally
 * compresses it on a worker thread and posts its path to viewModel. cameraUri, photoUri and
 * errorMessage are shared between the launchers and their callbacks. The permission checks gate
 * each flow, and onPermissionsResult resumes it once access is granted.
 */
package app.ai.route;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.custom_view.cropper.CropImage;
import com.melnoro.custom_view.cropper.CropImageActivity;
import com.melnoro.custom_view.cropper.CropImageOptions;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.common.ToastUtils;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.DocSettings;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.DiagramShape;
import app.config.ConfigBizHelper;
import app.member.order.VipLimitChecker;
import app.ui.binding.MenuPictureBinding;
import app.ui.dialog.PasswordDialog;
import app.editor.fragment.StyleViewModel;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.analytics3.AnalyticsReporter;
import app.analytics.Analytics;
import app.executor.ThreadPools;
import app.theme.ThemeColors;
import app.util.FileUtils;
import app.util.BitmapUtils;
import app.util.TimeUtils;
import app.util.ImageLoader;
import app.livedata.LiveDataBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Receives permission outcomes through the tag strings passed to showPermissionTip. It also
 * handles clicks on the back button.
 */
public class InsertPictureFragment extends BaseFragment2 implements EDPermissionChecker.PermissionResultListener, View.OnClickListener {

    /**
     * Created in onCreateView. It is used by setupRecycler, by the UI-thread part of
     * loadLocalPictures and by the observers registered in initData.
     */
    public MenuPictureBinding binding;

    /**
     * Replaced with a fresh instance on every setupRecycler call rather than notified of changes.
     */
    public PictureAdapter adapter;
    /**
     * Holds only device images, not the header tiles, so adapter position = list index +
     * headerCount. It is changed on the UI thread only, in onCreateView and in the runOnUiThread
     * block of loadLocalPictures.
     */
    public final List<PictureItem> pictureList = new ArrayList<>();

    /**
     * The editor's menu model: the Insert panel opens this page through it (position 11), and the
     * map screen inserts the image paths posted to it at the selected topic.
     */
    public ImageViewModel viewModel;
    /**
     * Fetched from the activity scope in initPresenter. Its page, theme, visible, locked and
     * visibleFlags LiveData drive this page's layout and reloads.
     */
    public StyleViewModel sharedViewModel;

    /**
     * Holds the output location handed to the camera, and the album callback also stores its
     * picked uri here. launchAlbum passes it as input, but AlbumContract.createIntent does not
     * read it.
     */
    public Uri cameraUri;
    /**
     * The final image waiting to be inserted. It is set by the crop result, by the camera copy
     * fallback and by selectPicture's copy fallback, and read by checkCompression.
     * CameraContract.createIntent clears it so an earlier picture cannot be inserted after a new
     * capture.
     */
    public Uri photoUri;

    /**
     * Empty means no failure. The launch methods fill it when no activity can handle the intent,
     * and the callbacks show it instead of continuing.
     */
    public String errorMessage;

    /**
     * Decides whether position 2 is the AI drawing tile, and through that whether PictureAdapter
     * uses three or two header tiles.
     */
    public boolean showAiDraw = true;

    /**
     * Records the last value from the page LiveData; the theme observer reads it to decide
     * showBanner.
     */
    public int entryType = 0;

    /**
     * Tapping a device image does nothing unless this is true. It is computed by the theme and
     * page observers in initData.
     */
    public boolean showBanner = false;

    /**
     * A null result with an empty errorMessage, as when the picker is cancelled, does nothing. A
     * picked uri goes to the crop screen through cameraUri.
     */
    public ActivityResultLauncher<Uri> albumLauncher =
            registerForActivityResult(new AlbumContract(), new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(@Nullable Uri result) {
                    if (result != null && TextUtils.isEmpty(errorMessage)) {
                        cameraUri = result;
                        launchCrop(cameraUri);
                    } else if (!TextUtils.isEmpty(errorMessage)) {
                        showTitle(errorMessage);
                    }
                }
            });

    /**
     * The result uri is ignored. The camera writes into the EXTRA_OUTPUT location, so the callback
     * reads cameraUri, which launchCamera set before launching.
     */
    public ActivityResultLauncher<Uri> cameraLauncher =
            registerForActivityResult(new CameraContract(), new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(@Nullable Uri result) {
                    if (cameraUri != null && TextUtils.isEmpty(errorMessage)) {
                        String filePath = FileUtils.getPathFromUri(AppController.getApplication(), cameraUri, false);
                        // A size of zero or less means nothing was written, for example when
                        // capture is cancelled, so the flow ends silently.
                        if (FileUtils.getFileSize(new File(filePath)) <= 0) {
                            return;
                        }
                        // When TimeUtils.canUsePhoto is false, the crop step is skipped. The
                        // capture is copied to a new timestamped file in the pictures dir and
                        // handed straight to checkCompression.
                        if (TimeUtils.canUsePhoto(requireContext())) {
                            // Launches the crop screen 100 ms later on the UI thread, not directly
                            // from the callback.
                            runOnUiThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    launchCrop(cameraUri);
                                }
                            }, 100);
                        } else {
                            //复制到指定路径
                            File tempFile = new File(FileUtils.getPicturesDir(),
                                    System.currentTimeMillis() + getString(R.string.png));
                            FileUtils.copyFile(FileUtils.getPathFromUri(getContext(), cameraUri, true), tempFile.getAbsolutePath());
                            photoUri = Uri.fromFile(tempFile);
                            checkCompression();
                        }
                    } else if (!TextUtils.isEmpty(errorMessage)) {
                        showTitle(errorMessage);
                    }
                }
            });

    /**
     * The result is the crop output uri, or null when cropping was cancelled or did not return
     * RESULT_OK.
     */
    public ActivityResultLauncher<Uri> cropLauncher = registerForActivityResult(new CropContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(@Nullable Uri result) {
            // Assigned even when null, so a cancelled crop also drops any earlier picture held
            // here.
            photoUri = result;
            if (photoUri != null) {
                checkCompression();
            } else if (!TextUtils.isEmpty(errorMessage)) {
                showTitle(errorMessage);
            }
        }
    });

    /**
     * Reads the AI config once per instance. PictureAdapter copies the value into headerCount when
     * each adapter is built.
     */
    public InsertPictureFragment() {
        showAiDraw = ConfigBizHelper.isAiEnabled();
    }

    /**
     * Any denial ends the flow silently. The tags match those passed to showPermissionTip by the
     * three check methods.
     */
    @Override
    public void onPermissionsResult(String permission, boolean isAllGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
        if (!isAllGranted) {
            return;
        }
        if ("permission_camera".equals(permission)) {
            launchCamera();
        } else if ("permission_pick_photo".equals(permission)) {
            launchAlbum();
        } else if ("permission_media".equals(permission)) {
            // Goes back through checkMediaPermission instead of loading directly, so the
            // permissions are checked again before loadLocalPictures queries MediaStore.
            checkMediaPermission();
        }
    }

    /**
     * errorMessage is cleared first. If no activity can handle the launch it gets a message, shown
     * at once since no result callback follows; the result callbacks only continue while it is
     * empty, showing it otherwise.
     */
    public final void launchCrop(Uri uri) {
        errorMessage = "";
        try {
            cropLauncher.launch(uri);
        } catch (ActivityNotFoundException e) {
            errorMessage = AppController.getLocalizedString(R.string.tip_photo_not_use);
            showTitle(errorMessage);
        }
    }

    /**
     * This does nothing unless there is a photoUri and the current page has an editor. With the
     * compress setting at 0, compression runs without asking. Otherwise a dialog offers compressed
     * or original. Either way the file work runs on the worker pool and the path is then handed to
     * viewModel.postItemList.
     */
    public final void checkCompression() {
        // Can be null when no page is open; the guard below then ignores the picture.
        BackgroundController mDocument = PageManager.getCurrentPage();
        //最后添加下图片
        if (photoUri != null && mDocument != null && mDocument.getEditor() != null) {
            if (DocSettings.getInstance().getCompressPicture(getContext()) == 0) {
                Analytics.trackEventPairNoContext("S_Add_Picture_Success", "S_Add_Picture_Success", "Compression");
                DocSettings.getInstance().setCompressPicture(getContext(), 0);
                // The path is resolved on the calling thread and captured by the worker task,
                // which compresses the file in place before posting it.
                String picturePath = FileUtils.getPathFromUri(getContext(), photoUri, false);
                ThreadPools.getWorkerPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtils.compressImage(picturePath);
                        viewModel.postItemList(Collections.singletonList(picturePath));
                    }
                });
            } else {
                // Only the dialog branch checks that the file exists as a valid file. An invalid
                // path ends here, showing errorMessage only when one was recorded.
                String path = FileUtils.getPathFromUri(getContext(), photoUri, false);
                if (!FileUtils.isValidFile(path)) {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        showTitle(errorMessage);
                    }
                    return;
                }
                // Confirm means insert a compressed copy and cancel means insert the original;
                // each path runs its file work on the worker pool.
                PasswordDialog determineFragment = PasswordDialog.newInstance(2);
                determineFragment.setTitleText(AppController.getLocalizedString(R.string.tip_whether_compress));
                determineFragment.setConfirmText(AppController.getLocalizedString(R.string.tip_compress_img));
                determineFragment.setCancelText(AppController.getLocalizedString(R.string.tip_original_img));
                determineFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Analytics.trackEventPairNoContext("S_Add_Picture_Success", "S_Add_Picture_Success", "Compression");

                        // Checked again when the user answers, because the dialog is asynchronous
                        // and photoUri may have been cleared in the meantime.
                        if (photoUri == null)
                            return;
                        ThreadPools.getWorkerPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                // A null path skips compression but is still posted to viewModel.
                                if (path != null) {
                                    BitmapUtils.compressImage(path);
                                }
                                viewModel.postItemList(Collections.singletonList(path));
                            }
                        });
                    }
                });
                determineFragment.setCancelListener(new PasswordDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        Analytics.trackEventPairNoContext("S_Add_Picture_Success", "S_Add_Picture_Success", "Original");

                        if (photoUri == null)
                            return;
                        ThreadPools.getWorkerPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                if (path != null) {
                                    // Originals above 5 * 1024 * 1024 = 5,242,880 bytes still go
                                    // through compressLargeImage. For example, a 6 MB file is
                                    // reduced, while a 4 MB file is posted unchanged.
                                    if (FileUtils.getFileSize(new File(path)) > 5 * 1024 * 1024L) {
                                        BitmapUtils.compressLargeImage(path);
                                    }
                                }
                                viewModel.postItemList(Collections.singletonList(path));
                            }
                        });
                    }
                });
                // Shown on the child fragment manager, so it is tied to this fragment's lifecycle.
                determineFragment.show(getChildFragmentManager(), "tipDetermineFragment");
            }
        }
    }

    /**
     * One MediaStore image row. path is RELATIVE_PATH on Android 10+ and the DATA file path below
     * that, date_added is in milliseconds after conversion, and uri is the content uri built from
     * _ID.
     */
    public class PictureItem {
        public String path;
        public long date_added;
        public Uri uri;

        public PictureItem(String path, long date_added, String display_name, Uri uri) {
            this.path = path;
            this.date_added = date_added;
            this.uri = uri;
        }

        public String getPath() {
            return path;
        }

        public long getDateAdded() {
            return date_added;
        }

        public Uri getUri() {
            return uri;
        }

    }

    public class AlbumContract extends ActivityResultContract<Uri, Uri> {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Uri uri) {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            } else {
                intent = new Intent(Intent.ACTION_PICK);
            }
            intent.setType("image/*");
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable final Intent intent) {
            if (intent == null)
                return null;
            return intent.getData();
        }

    }

    /**
     * Returns without a query when external storage is not mounted. The MediaStore query and
     * filtering run on a background pool, and only the list swap runs on the UI thread.
     */
    public final void loadLocalPictures() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // 查询所有图片,按添加时间排序
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                // The fragment may have detached before the task ran, and the content resolver
                // needs a context.
                if (getContext() == null) {
                    return;
                }
                String keyWord;
                // Chooses the column to read as the path. RELATIVE_PATH is used on Android 10+,
                // where the rows are then loaded by uri, and DATA is used below, where the file
                // itself is checked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    keyWord = MediaStore.Images.Media.RELATIVE_PATH;
                } else {
                    keyWord = MediaStore.Images.Media.DATA;
                }
                // The query orders rows by DATE_ADDED ascending; the list is sorted descending
                // after filtering.
                Cursor cursor = getContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{keyWord, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID},
                        null, null, MediaStore.Images.Media.DATE_ADDED);
                // Images whose path contains this dir are skipped below, keeping the app's own
                // crop and copy outputs out of the grid.
                String saveDir = FileUtils.getPicturesDir();
                if (cursor == null)
                    return;
                //清理无效图片
                final List<PictureItem> pictures = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int id;
                    String displayName = "";
                    String path;
                    long dateAdded = 0;
                    int index = cursor.getColumnIndex(keyWord);
                    // Rows without a value in the path column are skipped before the id is read.
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // Builds the item's content uri from its id; for example, _ID 42 gives
                    // EXTERNAL_CONTENT_URI with "/42" appended.
                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                    int mediaLoc = cursor.getColumnIndex(keyWord);
                    path = cursor.getString(mediaLoc >= 0 ? mediaLoc : 0);
                    //过滤应用自己保存的图片和空路径
                    if (path.contains(saveDir) || TextUtils.isEmpty(path)) {
                        continue;
                    }
                    int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                        displayName = cursor.getString(nameIndex);
                    }
                    int writeTimeIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                    if (writeTimeIndex >= 0 && !cursor.isNull(writeTimeIndex)) {
                        dateAdded = cursor.getLong(writeTimeIndex);
                    }
                    // DATE_ADDED is in seconds. A 10-digit value such as 1234567890 is treated as
                    // seconds and becomes 1234567890000 ms, while longer values are kept as they
                    // are.
                    if (String.valueOf(dateAdded).length() == 10) {
                        dateAdded *= 1000;
                    }
                    //Android 10及以上直接使用uri,以下检查文件是否存在
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        pictures.add(new PictureItem(path, dateAdded, displayName, uri));
                    } else {
                        File file = new File(path);
                        if (file.exists()) {
                            pictures.add(new PictureItem(path, dateAdded, displayName, uri));
                        }
                    }
                }
                cursor.close();
                // 对实体进行按日期降序排列
                Collections.sort(pictures, new Comparator<PictureItem>() {
                    @Override
                    public int compare(PictureItem o1, PictureItem o2) {
                        if (o1.getDateAdded() == o2.getDateAdded()) {
                            return 0;
                        } else {
                            return (o1.getDateAdded() - o2.getDateAdded()) > 0 ? -1 : 1;
                        }
                    }
                });

                // Skips the rebuild only when the new list has the same size and every uri string
                // matches in order. The first mismatch breaks out to rebuild. Two empty lists
                // never reach the return inside the loop, so an empty result still resets the
                // adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pictures.size() == pictureList.size()) {
                            for (int i = 0; i < pictures.size(); i++) {
                                if (!pictures.get(i).getUri().toString().equals(pictureList.get(i).getUri().toString())) {
                                    break;
                                } else if (i == pictures.size() - 1) {
                                    return;
                                }
                            }
                        }
                        pictureList.clear();
                        pictureList.addAll(pictures);
                        // Sizes the view cache to the number of images, replacing the value of 100
                        // set in onCreateView.
                        binding.recyclerFile.setItemViewCacheSize(pictureList.size());
                        // A new adapter is built rather than notified, so headerCount also picks
                        // up the current showAiDraw.
                        setupRecycler();
                    }
                });
            }
        });
    }

    /**
     * Positions 0 and 1 are the camera and album tiles, and position 2 is AI drawing when
     * showAiDraw is true. Later positions map to pictureList by subtracting headerCount; for
     * example, with headerCount 3, position 5 shows pictureList index 2.
     */
    public class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Fixed when the adapter is constructed; getItemCount and the image offset both depend on
         * it.
         */
        public int headerCount = 3;

        public PictureAdapter() {
            super();
            if (!showAiDraw) {
                headerCount = 2;
            }
        }

        @Override
        public int getItemCount() {
            return pictureList.size() + headerCount;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PictureViewHolder viewHolder = (PictureViewHolder) holder;
            // Uses the holder's layout position rather than the position argument; the click
            // handler decides its tile the same way.
            if (holder.getLayoutPosition() == 0) {
                viewHolder.imageView.setImageResource(R.drawable.vector_take_photo);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Header tiles are tinted. The other branches clear the filter with 0 because
                // holders are recycled, and a tint would otherwise carry over to a photo.
                viewHolder.imageView.setColorFilter(viewHolder.imageView.getResources().getColor(R.color.fill_color_eef0f2));
            } else if (holder.getLayoutPosition() == 1) {
                viewHolder.imageView.setImageResource(R.drawable.vector_view_album);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.imageView.setColorFilter(viewHolder.imageView.getResources().getColor(R.color.fill_color_eef0f2));
            } else if (showAiDraw && holder.getLayoutPosition() == 2) {
                viewHolder.imageView.setImageResource(R.drawable.icon_take_generated_paint);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.imageView.setColorFilter(0);
            } else {
                ImageLoader.loadUri(getContext(), pictureList.get(holder.getLayoutPosition() - headerCount).getUri(), viewHolder.imageView);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.imageView.setColorFilter(0);
            }
            // Applied on every bind for the current dark-mode state, overriding the background set
            // when the holder was created.
            viewHolder.imageView.setBackgroundColor(viewHolder.imageView.getResources().getColor(
                    ThemeColors.isDarkModeActive() ? R.color.fill_color_0DFFFFFF : R.color.fill_color_333333));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every position uses the same item layout, so the header tiles and photos differ only
            // in what onBindViewHolder sets.
            return new PictureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_pic, parent, false));
        }

        public class PictureViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public PictureViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_pick_item);
                imageView.setBackgroundColor(itemView.getResources().getColor(R.color.fill_color_f1f1f1));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // When the current page already holds 2 or more images and
                        // VipLimitChecker.checkAndShowUpgrade returns false, the click stops here.
                        // Every exit still reports the click to SensorsDataAutoTrackHelper.
                        if (PageManager.getCurrentPage().getEditor().getCurrentPage().getImageCount() >= 2 &&
                                !VipLimitChecker.checkAndShowUpgrade(17, getChildFragmentManager())) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        int position = getLayoutPosition();
                        if (position == 0) {
                            Analytics.trackEventPairNoContext("S_Add_Picture_Type", "S_Add_Picture_Type", "Photo");
                            // Camera and album taps go through the permission checks first. If
                            // access is missing, onPermissionsResult finishes the launch later.
                            checkCameraPermission();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        } else if (position == 1) {
                            Analytics.trackEventPairNoContext("S_Add_Picture_Type", "S_Add_Picture_Type", "Album");
                            checkAlbumPermission();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        } else if (showAiDraw && position == 2) {
                            Analytics.trackEventPairNoContext("S_Add_Picture_Type", "S_Add_Background_Type", "Ai_Draw");
                            // The AI drawing tile does no local work; it posts 20 on the
                            // "bus_key_insert_other" channel for another screen to handle.
                            LiveDataBus.getInstance().getChannel("bus_key_insert_other").post(20);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        int pos = position - headerCount;
                        // Image taps need showBanner true and an index inside pictureList.
                        // Otherwise the click is only tracked.
                        if (showBanner && pos >= 0 && pos < pictureList.size()) {
                            if (pictureList.get(pos).getUri() != null) {
                                errorMessage = "";
                                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_PICTURE);
                                Analytics.trackEventPairNoContext("S_Add_Picture_Type", "S_Add_Picture_Type", "Recently");
                                final PictureItem item = pictureList.get(pos);
                                // The item is captured before submission so a later list swap
                                // cannot change it. selectPicture runs on the worker pool because
                                // it may decode or copy files.
                                ThreadPools.getWorkerPool().submit(() -> selectPicture(item));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }

                    private void selectItem(int pos) {
                        selectPicture(pictureList.get(pos));
                    }

                });
            }

        }

    }

    /**
     * Runs on a worker thread. An activity that resolves ACTION_IMAGE_CAPTURE decides between the
     * crop screen and a direct copy. In the copy branches, photoUri is set and visibleFlags is
     * posted, and its observer in initData then runs checkCompression on the main thread.
     */
    public void selectPicture(PictureItem item) {
        if (getContext() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 有相机应用时进行裁剪,否则直接复制图片
            if (item.getUri() == null) {
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> resolveInfos = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos.size() != 0) {
                launchCrop(item.getUri());
            } else {
                // Android 10+ without a match decodes the image through its content uri and saves
                // the bitmap at quality 100 to a new timestamped file in the pictures dir.
                try (InputStream inputStream = AppController.getApplication().getContentResolver().openInputStream(item.getUri())) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    File tempFile = new File(FileUtils.getPicturesDir(), System.currentTimeMillis() + getString(R.string.png));
                    BitmapUtils.saveBitmap(bitmap, tempFile.getAbsolutePath(), 100);
                    photoUri = Uri.fromFile(tempFile);
                    sharedViewModel.visibleFlags.postValue(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    // IOException is reported by a toast posted to the UI thread, since this
                    // method runs off it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(AppController.getApplication(), AppController.getLocalizedString(R.string.tip_photo_not_use), false);
                        }
                    });
                }
            }
        } else {
            // Below Android 10 the stored path is a file path. An empty path, a missing file or a
            // directory ends here without feedback.
            if (TextUtils.isEmpty(item.getPath())) {
                return;
            }
            File file = new File(item.getPath());
            if (file.exists() && !file.isDirectory()) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                List<ResolveInfo> resolveInfos = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfos.size() != 0) {
                    // The crop screen receives a uri for the file made by FileUtils.getUriForFile,
                    // not the MediaStore uri.
                    launchCrop(FileUtils.getUriForFile(getContext(), file));
                } else {
                    File tempFile = new File(FileUtils.getPicturesDir(), System.currentTimeMillis() + getString(R.string.png));
                    FileUtils.copyFile(item.getPath(), tempFile.getAbsolutePath());
                    photoUri = Uri.fromFile(tempFile);
                    sharedViewModel.visibleFlags.postValue(true);
                }
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only the back button is routed here; going back is delegated to viewModel.
        if (view.getId() == binding.ivBack.getId()) {
            viewModel.goBack();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void checkCameraPermission() {
        // The camera launches only when every camera permission is held; otherwise the tip
        // requests them under the "permission_camera" tag.
        if (EDPermissionChecker.hasAllPermissions(requireContext(), EDPermissionChecker.getCameraPermission())) {
            launchCamera();
        } else {
            permissionChecker.showPermissionTip(requireActivity(), "permission_camera");
        }
    }

    public void checkAlbumPermission() {
        // The album uses the scoped-permission check with the pick-photo permission set.
        if (EDPermissionChecker.hasAllScopedPermissions(requireContext(), EDPermissionChecker.getPickPhotoPermissions())) {
            launchAlbum();
        } else {
            permissionChecker.showPermissionTip(requireActivity(), "permission_pick_photo");
        }
    }

    public void checkMediaPermission() {
        // Loads device images when the media permissions are held. It is reached from menu
        // position 11, from lockedLive and from a granted "permission_media" result.
        if (EDPermissionChecker.hasAllPermissions(requireContext(), EDPermissionChecker.getMediaPermissions())) {
            loadLocalPictures();
        } else {
            permissionChecker.showPermissionTip(requireActivity(), "permission_media");
        }
    }

    public final void launchAlbum() {
        errorMessage = "";
        try {
            // An ActivityNotFoundException is caught and its message is shown at once, since no
            // result callback will follow.
            albumLauncher.launch(cameraUri);
        } catch (ActivityNotFoundException e) {
            errorMessage = AppController.getLocalizedString(R.string.tip_photo_not_use);
            showTitle(errorMessage);
        }
    }

    /**
     * Creating the intent clears photoUri and sets EXTRA_OUTPUT to the uri passed in. parseResult
     * reads EXTRA_OUTPUT back from the returned intent, but cameraLauncher's callback uses
     * cameraUri instead.
     */
    public class CameraContract extends ActivityResultContract<Uri, Uri> {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Uri uri) {
            photoUri = null;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.resolveActivityInfo(getContext().getPackageManager(), 0);
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable final Intent intent) {
            if (intent == null)
                return null;
            return intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }
    }

    /**
     * Four columns. Returns when detached, because the layout manager needs a context.
     */
    public final void setupRecycler() {
        if (getContext() == null) {
            return;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        binding.recyclerFile.setLayoutManager(layoutManager);
        adapter = new PictureAdapter();
        binding.recyclerFile.setAdapter(adapter);
    }

    public final void launchCamera() {
        errorMessage = "";
        try {
            // When TimeUtils.canUsePhoto is false, a toast is shown and the camera is not opened.
            if (!TimeUtils.canUsePhoto(requireContext())) {
                ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_photo_not_use), false);
                return;
            }
            // The empty file is created before launch so the uri given to the camera points at a
            // file that exists. A failed createNewFile is only printed and the launch continues.
            File cameraFile = new File(FileUtils.getPicturesDir() + System.currentTimeMillis() + getString(R.string.png));
            try {
                if (!cameraFile.exists()) {
                    cameraFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stored before launching because cameraLauncher's callback reads cameraUri, not the
            // result.
            cameraUri = FileUtils.getUriForFile(getContext(), cameraFile);
            cameraLauncher.launch(cameraUri);
        } catch (ActivityNotFoundException e) {
            errorMessage = AppController.getLocalizedString(R.string.tip_photo_not_use);
            showTitle(errorMessage);
        }
    }

    /**
     * Sends the source uri to CropImageActivity and has the crop written to a new timestamped file
     * in the pictures dir.
     */
    public class CropContract extends ActivityResultContract<Uri, Uri> {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Uri uri) {
            Intent intent = new Intent(requireContext(), CropImageActivity.class);
            String picturesDir = FileUtils.getPicturesDir();
            File outputFile = new File(picturesDir, System.currentTimeMillis() + getString(R.string.png));
            Uri cropUri;
            try {
                if (!outputFile.exists()) {
                    if (!outputFile.createNewFile()) {
                        return new Intent();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On API 24+ a content uri from FileUtils.getUriForFile is used, with read and write
            // grants, since file uris cannot be shared with other apps there. Older versions use a
            // plain file uri.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cropUri = FileUtils.getUriForFile(getContext(), outputFile);
            } else {
                cropUri = Uri.fromFile(outputFile);
            }
            // The crop is saved as PNG into the prepared output uri, with auto-zoom on and the
            // border, guidelines and corners in one accent color.
            CropImageOptions options = new CropImageOptions();
            options.outputCompressFormat = Bitmap.CompressFormat.PNG;
            options.borderCornerColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
            options.guidelinesColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
            options.borderLineColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
            options.outputUri = cropUri;
            options.autoZoomEnabled = true;
            Bundle bundle = new Bundle();
            // The source uri and the options are packed into one bundle under
            // "CROP_IMAGE_EXTRA_BUNDLE".
            bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", uri);
            bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
            intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable final Intent intent) {
            // Returns the crop's uri only for RESULT_OK with a returned intent; anything else
            // gives null, and the callback then shows errorMessage if one was set.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                CropImage.ActivityResult result = intent.getExtras().getParcelable("CROP_IMAGE_EXTRA_RESULT");
                return result.getUri();
            }
            return null;
        }

    }

    @Override
    public void initData() {
        super.initData();
        // Page 0 shows the back button and leaves the title unpadded. Any other page hides the
        // button and pads the title by width_size_default_24.
        sharedViewModel.getPageLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                binding.ivBack.setVisibility(integer == 0 ? View.VISIBLE : View.GONE);
                int p = (int) getResources().getDimension(R.dimen.width_size_default_24);
                binding.tvTitle.setPadding(integer == 0 ? 0 : p, 0, 0, 0);
            }
        });
        sharedViewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape openThemeBean) {
                // Sets showBanner from scratch when the theme changes: true for entryType 1, for
                // no theme, or for a theme with a listener or flags.
                showBanner = entryType == 1 ||
                        openThemeBean == null ||
                        openThemeBean.asListener() != null ||
                        openThemeBean.asFlags() != null;
            }
        });
        sharedViewModel.getPageLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A second observer on the same page LiveData. It can only raise showBanner, to
                // true for page 1, and records the page as entryType for the theme observer.
                showBanner = integer == 1 || showBanner;
                entryType = integer;
            }
        });
        // Despite the name, the value picks the dark or light colors for the back icon, title and
        // divider. The adapter is then rebound so each tile picks its background for the current
        // dark mode.
        sharedViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isDark) {
                // 设置 Back 图标颜色
                binding.ivBack.setColorFilter(AppController.getColorCompat(isDark ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
                // 设置标题文本颜色
                binding.tvTitle.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                // 设置分割线颜色
                binding.viewLine.setBackgroundColor(AppController.getColorCompat(isDark ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
                //刷新适配器
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            }
        });
        viewModel.getMenuEvent().observe(this.getViewLifecycleOwner(), new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent type) {
                // Menu position 11 opens this page, and opening it starts the permission check and
                // the load of device images.
                if (type.getMenuPosition() == 11) {
                    checkMediaPermission();
                }
            }
        });
        sharedViewModel.lockedLive.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean integer) {
                // Any change of lockedLive reloads the device images, whatever the value.
                checkMediaPermission();
            }
        });
        sharedViewModel.visibleFlags.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean integer) {
                // Carries selectPicture's worker-thread result to checkCompression on the main
                // thread; the posted value is ignored.
                checkCompression();
            }
        });
    }

    @Override
    public void initPresenter() {
        // Both view models come from the activity scope, so other fragments of the same activity
        // share them. initData uses both, so they must be set before it runs.
        viewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The localized tab title is stored in the base class field fragmentName.
        fragmentName = AppController.getLocalizedString(R.string.tip_tab_pic);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MenuPictureBinding.inflate(inflater, container, false);
        binding.tvTitle.setText(AppController.getLocalizedString(R.string.tip_insert_picture));
        binding.ivBack.setOnClickListener(this);
        // The grid's size does not depend on its content, and nested scrolling is off.
        binding.recyclerFile.setHasFixedSize(true);
        binding.recyclerFile.setNestedScrollingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.recyclerFile.setOnScrollChangeListener(new View.OnScrollChangeListener(){
                @Override
                public void onScrollChange(final View view, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
                    // Asks the parent not to intercept touch events on every scroll change, so the
                    // parent does not take over the grid's gesture.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
            });
        }
        // An initial cache size that loadLocalPictures replaces with the image count.
        binding.recyclerFile.setItemViewCacheSize(100);
        // Emptied for each new view, so the next loadLocalPictures comparison sees a change and
        // installs an adapter on the new RecyclerView.
        pictureList.clear();
        return binding.getRoot();
    }

}
