/*
 * Shows a picture picker: a full-width header row with camera, album and optional AI-paint
 * entries, then a four-column grid of recent device images read from MediaStore. Every source
 * leads into the same chain: a permission check, then a camera, document or crop activity started
 * through ActivityResultLaunchers, which leaves the chosen image Uri in cropUri.
 * handleSelectedImage then compresses the file on a worker thread, optionally after asking, and
 * hands the file path to the listener or inserts it into the current page's editor. tipText
 * carries a not-usable message from a failed launch to the result callbacks. selectionMode, fed by
 * view-model observers, gates taps on recent pictures.
 */
package app.color.background;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.custom_view.cropper.CropImage;
import com.melnoro.custom_view.cropper.CropImageActivity;
import com.melnoro.custom_view.cropper.CropImageOptions;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;

import app.common.ToastUtils;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.config.ConfigBizHelper;
import app.executor.ThreadPools;
import app.flutter.bridge.FlutterHelper;
import app.livedata.LiveDataBus;
import app.member.order.VipLimitChecker;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.DocSettings;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.ui.dialog.PasswordDialog;
import app.util.BitmapUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Receives permission results from EDPermissionChecker, so a granted request resumes the action
 * that asked for it. The three launchers are field initializers and are therefore registered when
 * the fragment is constructed.
 */
public class PicturePickerFragment extends BaseThemeFragment implements EDPermissionChecker.PermissionResultListener {

    /**
     * Recent images, newest first once loaded; adapter position p (p ≥ 1) shows pictures.get(p -
     * 1) because position 0 is the header. The list is replaced only on the UI thread in
     * loadRecentImages.
     */
    public final List<PictureItem> pictures = new ArrayList<>();

    /**
     * Read once when the fragment is constructed; decides whether the header shows the AI paint
     * entry.
     */
    public boolean paintEnabled = ConfigBizHelper.isAiEnabled();

    /**
     * Last value from the view model's pick mode; mode 1 forces selectionMode on in both
     * observers.
     */
    public int pickMode = 0;

    public RecyclerView recyclerView;

    public PictureAdapter adapter;

    /**
     * When false, taps on recent thumbnails do nothing; set by the theme and pick-mode observers
     * in initData.
     */
    public boolean selectionMode = false;

    @Override
    public void onPermissionsResult(String permissionType, boolean isAllGranted, List<String> grantedList, List<String> deniedList) {
        // Partial grants are ignored, so after a denial nothing happens until the user taps again.
        if (!isAllGranted) return;

        // The type keys match the ones the ensure methods pass to showPermissionTip, so each grant
        // resumes its own action; the media case re-runs the check, which then loads recent
        // images.
        if ("permission_camera".equals(permissionType)) {
            launchCamera();
        } else if ("permission_pick_photo".equals(permissionType)) {
            launchPicker();
        } else if ("permission_media".equals(permissionType)) {
            ensureMediaAccess();
        }
    }

    /**
     * Receives the local file path of the finished image; when a listener is set it takes the
     * image instead of the current editor.
     */
    public interface PictureListener {
        void onPictureReady(String imagePath);
    }

    public PictureListener listener = null;

    /**
     * Attaches an empty arguments bundle; no options are passed to the fragment.
     */
    public static PicturePickerFragment newInstance() {

        Bundle args = new Bundle();

        PicturePickerFragment fragment = new PicturePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pick_picture;
    }

    @Override
    public void onNightModeChanged() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the inherited fragmentName to the localized picture-tab string.
        fragmentName = getString(R.string.tip_tab_pic);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds only the header so its VIP badges reflect the current state; the adapter stays
        // null until the first recent-image load builds the grid.
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerview_pick);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // setOnScrollChangeListener exists on View only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Once the grid scrolls, asks the parent not to intercept touch events, so an
                    // enclosing scroll container does not take over the gesture.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
            });
        }

        // Keeps up to 100 off-screen item views cached; loadRecentImages later resizes this to the
        // picture count.
        recyclerView.setItemViewCacheSize(100);
    }

    @Override
    public void initData() {
        super.initData();

        // Each event on this bus rebinds the header row, which refreshes the VIP badges through
        // refreshVipState.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_image_delete", Integer.class).observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                if (adapter != null) {
                    adapter.notifyItemChanged(0);
                }
            }
        });
        viewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape shape) {
                // Pick mode 1 keeps selection on whatever the theme is; otherwise selection is
                // allowed with no shape, or with a shape that is a topic or carries flags.
                if (pickMode == 1) {
                    selectionMode = true;
                } else if (shape == null) {
                    selectionMode = true;
                } else {
                    selectionMode = shape.asTopic() != null || shape.asFlags() != null;
                }

            }
        });
        viewModel.getPickMode().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer model) {
                // Mode 1 turns selection on, while other modes keep the value the theme observer
                // set; the mode is stored afterwards so the theme observer sees it on its next
                // change.
                selectionMode = model == 1 || selectionMode;
                pickMode = model;
            }
        });

        // This observer and the next use the fragment itself as owner, unlike the ones above, so
        // they stay active for the fragment rather than for its view.
        viewModel.refreshPictures.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean aBoolean) {
                // Reloads the recent-image grid, checking media permissions first.
                ensureMediaAccess();
            }
        });

        viewModel.pictureReady.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean aBoolean) {
                // Posted from the worker thread in openRecentPicture; the observer delivers it on
                // the main thread, where handleSelectedImage can show dialogs.
                handleSelectedImage();
            }
        });

    }

    /**
     * Uri of the image ready to insert. The crop result sets it, or openRecentPicture and the
     * camera callback set it when cropping is skipped. It is cleared when a camera capture starts.
     */
    public Uri cropUri;

    /**
     * 跳转裁剪图片库
     */
    public final void launchCrop(Uri source) {
        // Resets tipText so a message from an earlier failed launch is not shown by the crop
        // callback.
        tipText = "";
        try {
            cropLauncher.launch(source);
        } catch (ActivityNotFoundException e) {
            // No crop activity was found; the not-usable message is kept in tipText for the
            // callbacks to show.
            tipText = AppController.getLocalizedString(R.string.tip_photo_not_use);
        }
    }

    public final void handleSelectedImage() {

        // The page is captured here and used later by the worker-thread tasks.
        BackgroundController page = PageManager.getCurrentPage();

        // Needs a chosen Uri and a current page, and the image needs somewhere to go: either an
        // editor or a listener.
        if (cropUri != null && page != null) {

            if (page.getEditor() != null || listener != null) {

                // A stored value of 0 means compress without asking; any other value asks the user
                // through the dialog below.
                if (DocSettings.getInstance().getCompressPicture(getContext()) == 0) {
                    Analytics.trackEventPairNoContext("S_Add_Picture_Success", "S_Add_Picture_Success", "Compression");
                    // Stores 0 again, so the no-prompt choice stays in place.
                    DocSettings.getInstance().setCompressPicture(getContext(), 0);

                    // The path is resolved on the UI thread. Delivery happens on the worker only
                    // after compressImage returns, so the receiver gets the path after
                    // compression.
                    String finalPath = FileUtils.getPathFromUri(getContext(), cropUri, false);
                    ThreadPools.getWorkerPool().submit(new Runnable() {
                        @Override
                        public void run() {

                            BitmapUtils.compressImage(finalPath);
                            if (listener != null) {
                                listener.onPictureReady(finalPath);
                            } else {
                                // With no listener the editor is used; the outer check ensured
                                // that one of the two existed when this task was scheduled.
                                page.getEditor().insertImageAtSelection(finalPath);
                            }

                        }
                    });

                    // Rebinds the header so the badges follow the new image count.
                    if (adapter != null) {
                        adapter.notifyItemChanged(0);
                    }

                } else {
                    String path = FileUtils.getPathFromUri(getContext(), cropUri, false);
                    // The dialog is shown when the file exists or when no launch failure was
                    // recorded; otherwise the stored failure message is shown.
                    if (FileUtils.isFileExist(path) || TextUtils.isEmpty(tipText)) {
                        // The dialog serves as a yes/no prompt: confirm compresses the image,
                        // cancel keeps the original.
                        PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(2);
                        tipDetermineFragment.setTitleText(getString(R.string.tip_whether_compress));
                        tipDetermineFragment.setConfirmText(getString(R.string.confirm));
                        tipDetermineFragment.setCancelText(getString(R.string.cancel));
                        tipDetermineFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Analytics.trackEventPairNoContext("S_Add_Picture_Success", "S_Add_Picture_Success", "Compression");
                                // Skips delivery if cropUri was cleared before the user answered,
                                // even though path was resolved earlier.
                                if (cropUri == null) {
                                    return;
                                }
                                ThreadPools.getWorkerPool().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null path skips compression but is still delivered.
                                        if (path != null) {
                                            BitmapUtils.compressImage(path);
                                        }

                                        if (listener != null) {
                                            listener.onPictureReady(path);
                                        } else {
                                            page.getEditor().insertImageAtSelection(path);
                                        }
                                    }
                                });

                                if (adapter != null) {
                                    adapter.notifyItemChanged(0);
                                }
                            }
                        });
                        tipDetermineFragment.setCancelListener(new PasswordDialog.OnCancelListener() {
                            @Override
                            public void cancel() {
                                // The original is kept, but very large files are still reduced
                                // below.
                                Analytics.trackEventPairNoContext("S_Add_Picture_Success", "S_Add_Picture_Success", "Original");
                                if (cropUri == null) {
                                    return;
                                }
                                ThreadPools.getWorkerPool().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only files over 5 * 1024 * 1024 = 5,242,880 bytes are
                                        // shrunk. For example, a 3 MB file is delivered unchanged,
                                        // while a 6 MB file goes through compressLargeImage first.
                                        if (path != null && FileUtils.getFileSize(new File(path)) > 5 * 1024 * 1024) {
                                            BitmapUtils.compressLargeImage(path);
                                        }
                                        if (listener != null) {
                                            listener.onPictureReady(path);
                                        } else {
                                            page.getEditor().insertImageAtSelection(path);
                                        }
                                    }
                                });

                                if (adapter != null) {
                                    adapter.notifyItemChanged(0);
                                }
                            }
                        });
                        // Shown with the child fragment manager, so the dialog is tied to this
                        // fragment.
                        tipDetermineFragment.show(getChildFragmentManager(), "tipDetermineFragment");
                    } else if (!TextUtils.isEmpty(tipText)) {
                        showTitle(tipText);
                    }
                }

            }
        }

    }

    /**
     * Called after each recent-image reload. It replaces both the layout manager and the adapter,
     * so the whole grid is rebuilt.
     */
    public final void initGridLayout() {
        // The load finishes asynchronously and may complete after the context or view is gone.
        if (getContext() == null || recyclerView == null) {
            return;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header takes all four spans and fills its own row, and thumbnails flow four
                // per row beneath it; e.g. 9 pictures give a header row and then rows of 4, 4 and
                // 1.
                if (position == 0) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PictureAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setListener(PictureListener listener) {
        this.listener = listener;
    }

    /**
     * Uri of the current camera target, or of the picture returned by the picker. The camera
     * callback reads this rather than the contract result.
     */
    public Uri captureUri;

    /**
     * 拍照
     */
    public final void launchCamera() {
        tipText = "";

        // When photos are not usable, a toast is shown and nothing is launched.
        if (!TimeUtils.canUsePhoto(requireContext())) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_photo_not_use), false);
            return;
        }
        try {
            // The file is named by the current millisecond time plus the png string resource, so
            // repeated captures get distinct names.
            File filePathFile = new File(FileUtils.getImageCachePath() + System.currentTimeMillis() + getString(R.string.png));
            try {
                if (!filePathFile.exists()) {
                    // A creation failure is only logged; the launch still goes ahead with the Uri
                    // of this path.
                    filePathFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The camera app receives a Uri from FileUtils.getUriForFile as its output target,
            // kept in captureUri for the callback.
            Uri pictureUri = FileUtils.getUriForFile(getContext(), filePathFile);
            captureUri = pictureUri;
            cameraLauncher.launch(pictureUri);
        } catch (ActivityNotFoundException e) {
            tipText = AppController.getLocalizedString(R.string.tip_photo_not_use);
        }
    }

    /**
     * The input Uri is ignored; only the returned intent matters.
     */
    public class PickContract extends ActivityResultContract<Uri, Uri> {

        @Override
        public Intent createIntent(Context context, Uri input) {
            Intent intent;

            // From Android 10 the document picker is used with openable content; earlier versions
            // use the legacy pick action.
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
        public Uri parseResult(int resultCode, Intent data) {
            // The result code is not checked: the Uri in the returned intent is used, or null when
            // no intent comes back.
            if (data == null) {
                return null;
            }

            return data.getData();
        }

    }

    /**
     * Set to the not-usable message when a launch throws ActivityNotFoundException and emptied at
     * the start of each launch. A non-empty value makes the callbacks show it instead of
     * processing a result.
     */
    public String tipText = "";

    public class CameraContract extends ActivityResultContract<Uri, Uri> {

        @Override
        public Intent createIntent(Context context, Uri input) {
            // Clearing cropUri here means a capture never reuses an earlier crop result.
            cropUri = null;
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // "output" is the value of MediaStore.EXTRA_OUTPUT; the camera writes the full image
            // to the input Uri.
            intent.putExtra("output", input);
            intent.resolveActivityInfo(getContext().getPackageManager(), 0);
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, Intent data) {
            if (data == null) {
                return null;
            }
            // The camera callback ignores this value and reads captureUri instead.
            return data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }

    }

    public class CropContract extends ActivityResultContract<Uri, Uri> {
        @Override
        public Intent createIntent(Context context, Uri input) {
            // Explicit intent to the bundled crop activity.
            Intent intent = new Intent(requireContext(), CropImageActivity.class);

            String cachePath = FileUtils.getImageCachePath();
            // The crop output goes to a new file in the image cache, named by the current
            // millisecond time plus the png string resource.
            File filePathFile = new File(cachePath, System.currentTimeMillis() + getString(R.string.png));
            try {
                if (!filePathFile.exists()) {
                    boolean successed = filePathFile.createNewFile();
                    if (!successed) {
                        // If the file cannot be created, an empty intent is returned instead of
                        // the crop intent.
                        return new Intent();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            Uri cropImageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cropImageUri = FileUtils.getUriForFile(getContext(), filePathFile);
            } else {
                // file
                cropImageUri = Uri.fromFile(filePathFile);
            }

            // The crop is saved as PNG to cropImageUri, and the three color fields share one
            // accent color.
            CropImageOptions cropImageOptions = new CropImageOptions();
            cropImageOptions.outputCompressFormat = Bitmap.CompressFormat.PNG;
            cropImageOptions.borderCornerColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
            cropImageOptions.guidelinesColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
            cropImageOptions.borderLineColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
            cropImageOptions.outputUri = cropImageUri;
            cropImageOptions.autoZoomEnabled = true;

            Bundle bundle = new Bundle();
            // The crop activity reads the source and the options from this nested bundle under
            // these keys.
            bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", input);

            bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropImageOptions);
            intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);

            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            Uri uriResult = null;

            // Only an OK result with an intent yields a Uri; a cancel gives null, which the crop
            // callback treats as no image.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                Bundle extras = intent.getExtras();
                CropImage.ActivityResult result = extras.getParcelable("CROP_IMAGE_EXTRA_RESULT");
                uriResult  = result.getUri();
            }

            return uriResult;
        }

    }

    /**
     * Registered as a field initializer, so registration runs during construction, before the
     * fragment is created, as the Activity Result API requires.
     */
    public ActivityResultLauncher<Uri> pickLauncher = registerForActivityResult(new PickContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri result) {
            // A picked image is stored in captureUri and sent to cropping; if a launch failure was
            // recorded, its message is shown instead.
            if (result != null && TextUtils.isEmpty(tipText)) {
                captureUri = result;
                launchCrop(captureUri);
            } else if (!TextUtils.isEmpty(tipText)) {
                showTitle(tipText);
            }
        }
    });

    public ActivityResultLauncher<Uri> cameraLauncher = registerForActivityResult(new CameraContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri result) {

            // Works from the captureUri set by launchCamera, because the camera wrote the image to
            // that target.
            if (captureUri != null && TextUtils.isEmpty(tipText)) {

                // The path is needed to check that the capture produced a non-empty file.
                String fileSavePath = FileUtils.getPathFromUri(AppController.getApplication(), captureUri, false);
                // 拍照文件为空时不处理
                if (FileUtils.getFileSize(new File(fileSavePath)) <= 0) {
                    return;
                }

                // The crop is launched on the UI thread after a 100 ms delay, not directly from
                // this callback.
                if (TimeUtils.canUsePhoto(requireContext())) {
                    runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            launchCrop(captureUri);
                        }
                    }, 100);

                } else {
                    // 不裁剪，直接使用
                    File cropFile = new File(FileUtils.getImageCachePath(), System.currentTimeMillis() + getString(R.string.png));
                    // Without cropping, the capture is copied to a new cache file and that file's
                    // Uri is handled at once.
                    fileSavePath = FileUtils.getPathFromUri(getContext(), captureUri, true);
                    FileUtils.copyFile(fileSavePath, cropFile.getAbsolutePath());
                    cropUri = Uri.fromFile(cropFile);
                    handleSelectedImage();
                }
            } else if (!TextUtils.isEmpty(tipText)) {
                showTitle(tipText);
            }
        }
    });

    public ActivityResultLauncher<Uri> cropLauncher = registerForActivityResult(new CropContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri result) {
            // A cancelled or failed crop sets cropUri to null.
            cropUri = result;
            if (cropUri != null) {
                handleSelectedImage();
            } else if (!TextUtils.isEmpty(tipText)) {
                showTitle(tipText);
            }
        }
    });

    public void ensureMediaAccess() {
        // With media permission the grid loads. Otherwise the tip is shown, and a later grant
        // comes back through onPermissionsResult as "permission_media".
        boolean accept = EDPermissionChecker.hasAllPermissions(requireContext(), EDPermissionChecker.getMediaPermissions());
        if (accept) {
            loadRecentImages();
        } else {
            permissionChecker.showPermissionTip(requireActivity(), "permission_media");
        }
    }

    public void ensurePickPhotoAccess() {
        // Uses the scoped-permission check, unlike ensureMediaAccess; a later grant returns as
        // "permission_pick_photo".
        boolean accept = EDPermissionChecker.hasAllScopedPermissions(requireContext(), EDPermissionChecker.getPickPhotoPermissions());
        if (accept) {
            launchPicker();
        } else {
            permissionChecker.showPermissionTip(requireActivity(), "permission_pick_photo");
        }
    }

    public void ensureCameraAccess() {
        // Same scoped check for the camera; a later grant returns as "permission_camera".
        boolean accept = EDPermissionChecker.hasAllScopedPermissions(requireContext(), EDPermissionChecker.getCameraPermission());
        if (accept) {
            launchCamera();
        } else {
            permissionChecker.showPermissionTip(requireActivity(), "permission_camera");
        }
    }

    /**
     * 图库
     */
    public final void launchPicker() {
        tipText = "";

        try {
            // captureUri is passed only because the launcher needs an input; PickContract ignores
            // it.
            pickLauncher.launch(captureUri);
        } catch (ActivityNotFoundException e) {
            tipText = AppController.getLocalizedString(R.string.tip_photo_not_use);
        }
    }

    /**
     * Holds one MediaStore row. The file name argument is accepted but not stored.
     */
    public class PictureItem {
        /**
         * Absolute file path before Android 10, relative path from Android 10.
         */
        public String path;

        /**
         * In milliseconds; values in seconds were scaled in loadRecentImages.
         */
        public long dateAdded;

        /**
         * Content Uri built from the row id.
         */
        public Uri uri;

        public PictureItem(String path, long dateAdded, String fileName, Uri uri) {
            this.path = path;
            this.dateAdded = dateAdded;
            this.uri = uri;
        }

        public String getPath() {
            return path;
        }

        public long getDateAdded() {
            return dateAdded;
        }

        public Uri getUri() {
            return uri;
        }

    }

    /**
     * Position 0 is the header; every later position maps to the picture at index position - 1.
     */
    public class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // One extra item for the header, so an empty list still shows the header.
            return pictures.size() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header binding recolors icons and text for dark mode and refreshes the VIP badges,
            // which is why rebinding position 0 refreshes them.
            if (holder instanceof HeadViewHolder) {
                HeadViewHolder headViewHolder = (HeadViewHolder) holder;

                headViewHolder.takePhotoLayout.setSelected(isDarkMode);
                headViewHolder.albumLayout.setSelected(isDarkMode);
                headViewHolder.pictureIcon.setColorFilter(getResources().getColor(isDarkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                headViewHolder.pdfIcon.setColorFilter(getResources().getColor(isDarkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                headViewHolder.pictureText.setTextColor(getResources().getColor(isDarkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                headViewHolder.pdfText.setTextColor(getResources().getColor(isDarkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                headViewHolder.recentText.setTextColor(getResources().getColor(isDarkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));

                headViewHolder.refreshVipState();

            } else {

                // Guards against a position past the end of the list; e.g. position 10 with 9
                // pictures would need index 9.
                if (position > pictures.size()) {
                    return;
                }

                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                // Thumbnails load by content Uri, not by path.
                ImageLoader.loadUri(getContext(), pictures.get(position - 1).getUri(), itemViewHolder.thumbnail);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is the header, matching getItemViewType.
            if (viewType == 0) {
                return new HeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_view_picture_head, parent, false));
            } else {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_pic, parent, false));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;

            public ItemViewHolder(View itemView) {
                super(itemView);

                thumbnail = itemView.findViewById(R.id.iv_pick_item);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Free when the current page has fewer than 2 images; otherwise
                        // checkAndShowUpgrade decides, and the tap goes ahead only if it returns
                        // true.
                        if (PageManager.getCurrentPage().getEditor().getCurrentPage().getImageCount() < 2
                                || VipLimitChecker.checkAndShowUpgrade(17, getChildFragmentManager())) {
                            // Layout position minus one, because the header occupies position 0.
                            int position = getLayoutPosition() - 1;
                            // Taps are ignored when selection is off, when the index is past the
                            // list, or when the item has no Uri.
                            if (!selectionMode || position == pictures.size() || pictures.get(position).getUri() == null) {
                                return;
                            }
                            tipText = "";

                            Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD_PICTURE, AnalyticsReporter.ADD_PICTURE_RECENT);
                            Analytics.trackEventPairNoContext("S_Add_Picture_Type", "S_Add_Picture_Type", "Recently");

                            // openRecentPicture decodes or copies files, so it runs on a worker
                            // thread; the item is read from pictures when that task runs.
                            ThreadPools.getWorkerPool().submit(new Runnable() {
                                @Override
                                public void run() {
                                    openRecentPicture(pictures.get(position));
                                }
                            });

                        }
                    }

                });
            }
        }

        /**
         * Header row with the camera, album and paint entries and their VIP badges.
         */
        public class HeadViewHolder extends RecyclerView.ViewHolder {

            public TextView pictureText;

            public TextView pdfText;

            public ImageView pictureIcon;

            public ImageView pdfIcon;

            public LinearLayout paintLayout;

            public ConstraintLayout paintContainer;

            public LinearLayout takePhotoLayout;

            public LinearLayout albumLayout;

            public TextView recentText;

            public AppCompatImageView takePhotoVip;

            public AppCompatImageView albumVip;

            public HeadViewHolder(View itemView) {
                super(itemView);

                takePhotoLayout = itemView.findViewById(R.id.ll_take_photo);
                albumLayout = itemView.findViewById(R.id.ll_view_album);
                paintContainer = itemView.findViewById(R.id.cl_view_paint);
                paintLayout = itemView.findViewById(R.id.ll_view_paint);
                pictureIcon = itemView.findViewById(R.id.iv_export_type_picture);
                pictureText = itemView.findViewById(R.id.tv_export_type_picture);
                pdfIcon = itemView.findViewById(R.id.iv_export_type_pdf);
                pdfText = itemView.findViewById(R.id.tv_export_type_pdf);
                recentText = itemView.findViewById(R.id.tv_recent_view);
                takePhotoVip = itemView.findViewById(R.id.iv_take_photo_vip);
                albumVip = itemView.findViewById(R.id.iv_view_album_vip);
                AppCompatImageView paintVip = itemView.findViewById(R.id.iv_view_paint_vip);

                // The AI paint entry is shown only when paintEnabled was true at fragment
                // construction.
                paintContainer.setVisibility(paintEnabled ? View.VISIBLE : View.GONE);

                takePhotoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Uses the same image-count and upgrade gate as the recent thumbnails,
                        // then the camera permission check.
                        if (PageManager.getCurrentPage().getEditor().getCurrentPage().getImageCount() < 2
                                || VipLimitChecker.checkAndShowUpgrade(17, getChildFragmentManager())) {
                            Analytics.trackEventPairNoContext("S_Add_Picture_Type", "S_Add_Picture_Type", "Photo");

                            ensureCameraAccess();

                        }
                    }
                });

                albumLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same gate again, followed by the photo-pick permission check.
                        if (PageManager.getCurrentPage().getEditor().getCurrentPage().getImageCount() < 2
                                || VipLimitChecker.checkAndShowUpgrade(17, getChildFragmentManager())) {

                            Analytics.trackEventPairNoContext("S_Add_Picture_Type", "S_Add_Picture_Type", "Album");

                            ensurePickPhotoAccess();

                        }
                    }
                });

                paintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.trackEventPair(AppController.getApplication(), "AI_Draw", "S_AI_Draw", "Add_Photo");
                        // Opens the AI drawing screen as a Flutter route; this entry has no
                        // image-count gate.
                        FlutterHelper.openRoute(requireActivity(), "/aiDraw/home");
                    }
                });
                // Sets the initial badge state; each header rebind calls this again.
                refreshVipState();
            }

            public void refreshVipState() {
                // A subscription preference above 0 counts as VIP and hides both badges.
                boolean userVip = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0) > 0;
                if (userVip) {
                    takePhotoVip.setVisibility(View.GONE);
                    albumVip.setVisibility(View.GONE);
                } else {
                    takePhotoVip.setVisibility(View.VISIBLE);
                    albumVip.setVisibility(View.VISIBLE);
                    // Any exception from the page-to-editor lookup is caught, and the badges then
                    // stay visible with their previous images.
                    try {
                        // Fewer than 2 images shows the free-limit badge, or clears the image when
                        // the device flag is set; 2 or more images shows the VIP badge.
                        if (PageManager.getCurrentPage().getEditor().getCurrentPage().getImageCount() < 2) {
                            if (DeviceState.getInstance().isMindMasterGFlag()) {
                                takePhotoVip.setImageResource(0);
                                albumVip.setImageResource(0);
                            } else {
                                takePhotoVip.setImageResource(R.drawable.vector_subscript_limit_free);
                                albumVip.setImageResource(R.drawable.vector_subscript_limit_free);
                            }

                        } else {
                            takePhotoVip.setImageResource(R.drawable.vector_subscript_vip);
                            albumVip.setImageResource(R.drawable.vector_subscript_vip);
                        }
                    } catch (Exception e) {
                        // NOOP
                    }

                }
            }
        }
    }

    /**
     * Runs on a worker thread. Each branch ends either in the crop flow, or with cropUri pointing
     * at a cache copy and pictureReady posted for the UI thread.
     */
    public void openRecentPicture(PictureItem item) {
        if (getContext() == null) {
            return;
        }

        // From Android 10 the picture is read through its content Uri; earlier versions go through
        // its file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (item.getUri() == null) {
                return;
            }

            // Cropping is used only when some activity handles the image-capture action; the query
            // only counts the matches.
            Intent testIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            PackageManager packageManager = getContext().getPackageManager(); // 获取packageManager
            List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

            if (list.size() != 0) { // 判断集合大小是否为 0
                Uri contentUri = item.getUri();
                launchCrop(contentUri);
            } else {

                try {
                    ContentResolver resolver = AppController.getApplication().getContentResolver();
                    try (InputStream inputStream = resolver.openInputStream(item.getUri())) {
                        // Decodes the whole image into memory and saves it again as a new cache
                        // file at quality 100.
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        File cropFile = new File(FileUtils.getImageCachePath(), System.currentTimeMillis() + getString(R.string.png));
                        BitmapUtils.saveBitmap(bitmap, cropFile.getAbsolutePath(), 100);

                        cropUri = Uri.fromFile(cropFile);

                        // Uses postValue because this runs off the main thread; the observer in
                        // initData then calls handleSelectedImage.
                        viewModel.pictureReady.postValue(true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            if (TextUtils.isEmpty(item.getPath())) {
                return;
            }

            File imageFile = new File(item.getPath());
            // Needs an existing regular file; otherwise nothing happens.
            if (imageFile.exists() && !imageFile.isDirectory()) {
                Intent testIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                PackageManager packageManager = getContext().getPackageManager(); // 获取packageManager
                List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

                if (list.size() != 0) { // 判断集合大小是否为 0
                    // Converts the file to a shareable Uri for the crop activity.
                    Uri contentUri = FileUtils.getUriForFile(getContext(), imageFile);
                    launchCrop(contentUri);
                } else {
                    File cropFile = new File(FileUtils.getImageCachePath(), System.currentTimeMillis() + getString(R.string.png));
                    FileUtils.copyFile(item.getPath(), cropFile.getAbsolutePath());
                    cropUri = Uri.fromFile(cropFile);
                    viewModel.pictureReady.postValue(true);
                }
            }
        }

    }

    /**
     * 获取最近添加的图片
     */
    public final void loadRecentImages() {

        // Nothing loads when external storage is not mounted.
        String statusStorage = Environment.getExternalStorageState();
        if (!statusStorage.equals(Environment.MEDIA_MOUNTED)){
            return;
        }

        // The MediaStore query and filtering run on a pool thread; only the list swap returns to
        // the UI thread.
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {

                if (getContext() == null) {
                    return;
                }
                // From Android 10 the relative path column is read instead of the data column.
                String dataTag = MediaStore.Images.Media.DATA;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    dataTag = MediaStore.Images.Media.RELATIVE_PATH;
                }
                // Sorted ascending by date here; the list is sorted again below with the newest
                // first.
                Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{dataTag, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID}, null,
                        null, MediaStore.Images.Media.DATE_ADDED);

                String localImagePath = FileUtils.getImageCachePath();

                if (cursor == null) {
                    return;
                }

                List<PictureItem> recent = new ArrayList<>();
                while (cursor.moveToNext()) {

                    // getColumnIndex returns -1 for a missing column, and Math.max turns that into
                    // column 0; rows with no path value are skipped.
                    if (cursor.isNull(Math.max(cursor.getColumnIndex(dataTag), 0))) {
                        continue;
                    }

                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));

                    Uri contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "");
                    // Rows whose path contains the app's image cache path, or whose path is empty,
                    // are skipped next, so the app's own saved copies are not listed.
                    String path = cursor.getString(Math.max(cursor.getColumnIndex(dataTag), 0));

                    // 跳过本地图片目录下的图片
                    if (path.contains(localImagePath) || TextUtils.isEmpty(path)) {
                        continue;
                    }

                    String fileName = cursor.isNull(Math.max(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME),
                            0)) ? "" : cursor.getString(Math.max(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME), 0));

                    // A 10-digit value is taken as seconds and scaled just below; e.g. 1234567890
                    // becomes 1234567890000, while a 13-digit value stays as it is.
                    long dateAdded = cursor.isNull(Math.max(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED), 0)) ? 0 : cursor.getLong(Math.max(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED),
                            0));

                    // 秒级时间戳转为毫秒
                    if (String.valueOf(dateAdded).length() == 10) {
                        dateAdded = dateAdded * 1000L;
                    }

                    // From Android 10 rows are kept without a file check; earlier versions keep
                    // only paths that exist on disk.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        recent.add(new PictureItem(path, dateAdded, fileName, contentUri));
                    } else {

                        File file = new File(path);
                        if (file.exists()) {
                            recent.add(new PictureItem(path, dateAdded, fileName, contentUri));
                        }
                    }
                }
                // Closed once all rows are read; the cursor is not touched afterwards.
                cursor.close();
                Collections.sort(recent, new Comparator<PictureItem>() {
                    @Override
                    public int compare(PictureItem a1, PictureItem a2) {
                        if (a1.getDateAdded() == a2.getDateAdded()) {
                            return 0;
                        }

                        // Newer first: a larger dateAdded sorts earlier. For example, 5000 against
                        // 3000 gives -1, placing 5000 first; only the sign of the subtraction is
                        // used.
                        return (a1.getDateAdded() - a2.getDateAdded() > 0) ? -1 : 1;
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The grid is left alone only when both lists have the same size and equal
                        // Uri strings at every index; e.g. 3 matching items reach i = 2 and
                        // return. Two empty lists skip the loop and still rebuild.
                        if (recent.size() == pictures.size()) {
                            for (int i = 0; i < recent.size(); i++) {
                                if (recent.get(i).getUri().toString().equals(pictures.get(i).getUri().toString())) {
                                    // 如果最后一个位置id与判断值相同就说明没有更新
                                    if (i == recent.size() - 1) {
                                        return;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        // Otherwise the list is replaced, the view cache is sized to hold every
                        // picture, and the layout manager and adapter are rebuilt.
                        pictures.clear();
                        pictures.addAll(recent);
                        recyclerView.setItemViewCacheSize(pictures.size());
                        initGridLayout();
                    }
                });
            }
        });
    }

}
