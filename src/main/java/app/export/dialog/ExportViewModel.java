/*
 * Backs an export dialog for mind-map documents and reports every result through
 * SingleEventLiveData fields that the UI observes. Image and PDF output is rendered on the device.
 * startExport either takes the current page from PageManager and runs the export on ThreadPools,
 * or first loads mapFile through MapFileLoader and exports it in the loader callback. Word, Excel,
 * PPT, TXT, Markdown and SVG are converted on the server: exportToFormat posts a JSON body to
 * ConvertApiService, and the FileDownloader then fetches the returned URL and calls
 * onExportResult. EMMX is copied or downloaded by exportEmmx. Callers set exportFormat,
 * exportMode, exportRange, pdfSize, useLocal and mapFile before starting an export, and pdfSize
 * and exportRange are also saved to preferences.
 */
package app.export.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.ConvertFileData;
import com.melnoro.ednet.retrofit.service.file.ConvertApiService;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;

import app.analytics.Analytics;
import app.view.GsonUtils;
import app.executor.ThreadPools;
import app.mindmap.layout.Topic;
import app.mindmap.layout.DiagramPage;
import app.sector.geom.ScreenScale;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.format.types.ElementId;
import app.model.holder.TimeSpanHolder;
import app.view.base.MapView;
import app.view.base.MapViewKt;
import app.cloud.sync.TaskManager;
import app.cloud.sync.EmptyFileSyncListener;
import app.account2.Downloader;
import app.account2.FileDownloader;
import app.mindmap.topic.select.TopicNode;
import app.mindmap.topic.select.TopicSelector;
import app.mindmap.topic.select.OutlineTopicAdapter;
import app.mindmap.topic.select.OutlineTopicViewHolder;
import app.analytics3.AppController;
import app.analytics3.AnalyticsReporter;
import app.util.BitmapUtils;
import app.util.TextUtil;
import app.util.PrefsUtils;
import app.util.TokenUtils;
import app.util.FileUtils;
import app.util.AppLogger;
import app.util.ScreenUtils;
import app.file2.util.MapFileUtils;
import app.http.HttpRequester;
import app.net.client.api.ServiceFactory;
import app.net.client.api.ResponseObserver;
import account.password.ui.UserSession;
import app.flutter.bridge.PosterDataFactory;
import j.h.i.h.b.m.mapload.MapFileLoader;
import app.livedata.SingleEventLiveData;
import app.common.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import okhttp3.RequestBody;

public class ExportViewModel extends androidx.lifecycle.AndroidViewModel {
    /**
     * Receives the Uris written by the on-device exports. It is null when the output folder cannot
     * be created or the document has no pages. exportPdf can post a one-element list holding null.
     */
    public SingleEventLiveData<ArrayList<Uri>> exportUris = new SingleEventLiveData<>();
    /**
     * Carries the map built by PosterDataFactory in prepareAiData, after any upload the file
     * needed.
     */
    public SingleEventLiveData<Map> aiData = new SingleEventLiveData<>();
    /**
     * Gets the localized "input main idea" message when the main idea text is blank, so the poster
     * flow stops.
     */
    public SingleEventLiveData<String> ideaError = new SingleEventLiveData<>();
    /**
     * Goes true when an export starts and false when it finishes or fails. The MapFileLoader
     * callbacks also post true on clearView and showMessage, and false on refresh.
     */
    public SingleEventLiveData<Boolean> loading = new SingleEventLiveData<>();
    /**
     * Gets the summary string of a successful server-side download, which observers use as the
     * exported file's path.
     */
    public SingleEventLiveData<String> exportedPath = new SingleEventLiveData<>();
    // Format ids as listed in buildFormatList(): 61 is image, 62 is PDF.
    public int exportFormat = 62;
    /**
     * Mode 0 picks the document's own image and PDF export, and any other value picks the
     * outline-rendered path. Mode 1 also shortens buildFormatList and changes the exportType sent
     * for Word and Excel.
     */
    public int exportMode;
    /**
     * The cloud file that startExport loads when useLocal is false.
     */
    public CloudMapFileVO mapFile;
    /**
     * Created lazily by getConvertApi; access it through that method rather than reading this
     * field.
     */
    public ConvertApiService convertApi;
    /**
     * Created lazily by getExportListener and reused for every server-side download.
     */
    public Downloader exportListener;
    /**
     * True exports PageManager's current page directly. False loads mapFile first. Local export
     * also shifts the PPT start page index.
     */
    public boolean useLocal;
    /**
     * Only read and written through its getter and setter in this class.
     */
    public int startPage = 1;
    /**
     * A value of 2 makes exportPdf call the document's single-page export; any other value uses
     * the tiled export. Stored under doc_export_pdf_size.
     */
    public int pdfSize;
    /**
     * When this is null, startExport and openExportedFile skip their storage permission checks.
     */
    public EDPermissionChecker permissionChecker = null;
    public int exportRange; // 1 is all, 2 is current page.

    /**
     * Restores the last chosen PDF size and export range from document preferences, with 1 as the
     * default for each. The casts require the stored values to be Integers.
     */
    public ExportViewModel(Application application) {
        super(application);
        pdfSize = (Integer) PrefsUtils.getDocumentValue(AppController.getApplication(),
                "doc_export_pdf_size", 1);
        exportRange = (Integer) PrefsUtils.getDocumentValue(AppController.getApplication(),
                "doc_export_range", 1);
    }

    public SingleEventLiveData<Boolean> getLoading() {
        return loading;
    }

    public CloudMapFileVO getMapFile() {
        return mapFile;
    }

    /**
     * Markdown request asks for page index 0; buildRequestBody adds file_path at the top level
     * afterwards.
     */
    public final Map<String, Object> buildMarkdownParams() {
        HashMap<String, Object> exportParams = new HashMap<>();
        exportParams.put("pageIndex", 0);
        HashMap<String, Object> params = new HashMap<>();
        params.put("export_type", "markdown");
        params.put("export_params", exportParams);
        return params;
    }

    /**
     * When exporting locally, pageIndex is one past the current page editor's page count, so a
     * document with 3 pages sends 4. Otherwise it sends 1. exportType and watermark are both fixed
     * at 1.
     */
    public final Map<String, Object> buildPptParams() {
        HashMap<String, Object> info = new HashMap<>();
        int startPageIndex = isUseLocal() ? 1 + PageManager.getCurrentPage()
                .getEditor().getPageCount() : 1;
        info.put("pageIndex", startPageIndex);
        info.put("exportType", 1);
        info.put("watermark", 1);
        HashMap<String, Object> params = new HashMap<>();
        params.put("export_type", "ppt");
        params.put("export_params", info);
        return params;
    }

    public int getStartPage() {
        return startPage;
    }

    public int getPdfSize() {
        return pdfSize;
    }

    public int getExportRange() {
        return exportRange;
    }

    /**
     * Turns a format code into the JSON body for the convert endpoint. Codes 64 to 69 pick a
     * builder; any other code keeps the empty map, so the body carries only file_path. For
     * example, 67 gives {"export_type":"txt","export_params":{"pageIndex":0},"file_path":<cloud
     * path>}.
     */
    public final RequestBody buildRequestBody(CloudMapFileVO cloudMapFile, int exportType) {
        Map<String, Object> content = new HashMap<>();
        if (65 == exportType) {
            content = buildWordParams();
        } else if (64 == exportType) {
            content = buildExcelParams();
        } else if (66 == exportType) {
            content = buildPptParams();
        } else if (68 == exportType) {
            content = buildMarkdownParams();
        } else if (69 == exportType) {
            content = buildSvgParams();
        } else if (67 == exportType) {
            content = buildTxtParams();
        }
        // file_path goes in after the builder runs, beside export_type. This relies on every
        // builder returning a mutable HashMap.
        content.put("file_path", cloudMapFile.getFileCloudPath());
        // Serialised with GsonUtils and sent as HttpRequester's JSON media type.
        return RequestBody.create(HttpRequester.mediaTypeJson, GsonUtils.toJson(content));
    }

    /**
     * SVG asks for page 0 with watermark set to 1.
     */
    public final Map<String, Object> buildSvgParams() {
        Map<String, Object> exportParams = new HashMap<>();
        exportParams.put("pageIndex", 0);
        exportParams.put("watermark", 1);

        Map<String, Object> params = new HashMap<>();
        params.put("export_type", "svg");
        params.put("export_params", exportParams);
        return params;
    }

    /**
     * Recursively copies a topic subtree into nested maps. Each map has "text", the trimmed
     * concatenated topic text, and "children", with one map per id in getSubShapeIdList order. A
     * maxDepth of 0 or less means no limit. Past the limit the method returns before writing
     * anything, so each topic at depth maxDepth gets one empty map per subtopic. With maxDepth 5,
     * a level-5 topic with two subtopics gets children [{}, {}]. A null topic gives an empty map
     * too.
     */
    public void fillTopicTree(Topic topic, Map<String, Object> params,
                              int maxDepth, int curDepth) {
        if (topic == null || params == null) {
            return;
        }
        if (maxDepth > 0 && curDepth > maxDepth) {
            return;
        }
        // ensureTextHolder is called before reading text, so topics without a text holder still
        // produce a string.
        params.put("text", topic.ensureTextHolder().getTextModel().concatText().trim());
        List<Map<String, Object>> children = new ArrayList<>();
        params.put("children", children);
        for (int i = 0; i < topic.getSubShapeIdList().size(); i++) {
            Map<String, Object> map = new HashMap<>();
            // Children are resolved through the owning document by id, because the topic only
            // stores sub-shape ids.
            Topic t = topic.getDocument().getTopicById(topic.getSubShapeIdList().get(i));
            fillTopicTree(t, map, maxDepth, curDepth + 1);
            // The child map is added even if the recursive call left it empty, so the child count
            // always matches the id list.
            children.add(map);
        }
    }

    /**
     * TXT request asks for page index 0 and nothing else; file_path is added later by
     * buildRequestBody.
     */
    public final Map<String, Object> buildTxtParams() {
        HashMap<String, Object> exportParams = new HashMap<>();
        exportParams.put("pageIndex", 0);
        HashMap<String, Object> params = new HashMap<>();
        params.put("export_type", "txt");
        params.put("export_params", exportParams);
        return params;

    }

    public int getExportFormat() {
        return exportFormat;
    }

    /**
     * Word request turns on all thirteen export flags. exportType is 2 when exportMode is 1 and 0
     * otherwise, and watermark is 1.
     */
    public final Map<String, Object> buildWordParams() {
        HashMap<String, Object> info = new HashMap<>();
        info.put("isExpBkg", true);
        info.put("isExpToggle", true);
        info.put("isExpRelation", true);
        info.put("isExpAttachment", true);
        info.put("isExpHyplink", true);
        info.put("isExpComment", true);
        info.put("isExpNote", true);
        info.put("isExpImage", true);
        info.put("isExpMark", true);
        info.put("isExpTag", true);
        info.put("isExpFloating", true);
        info.put("isExpSummary", true);
        info.put("isExpThumbnail", true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("exportInfo", info);
        params.put("pageIndex", 0);
        params.put("exportType", getExportMode() == 1 ? 2 : 0);
        params.put("watermark", 1);
        HashMap<String, Object> map = new HashMap<>();
        map.put("export_type", "word");
        map.put("export_params", params);
        return map;
    }


    public boolean isUseLocal() {
        return useLocal;
    }

    /**
     * Starts an on-device image or PDF export. Below Android Q it first returns if activity is
     * null, and returns if a permission checker is set and read-storage permission is missing,
     * after showing the tip. Neither early return changes loading. From Q on, no check is made
     * here.
     */
    public void startExport(ViewGroup canvasContainer, FragmentActivity activity) {
        // Check read storage permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (activity == null) {
                return;
            }

            if (permissionChecker != null) {
                if (!EDPermissionChecker.hasReadStoragePermissionGranted(activity)) {
                    permissionChecker.showPermissionTip(activity, "permission_storage");
                    return;
                }
            }
        }
        // Set before branching because both branches finish by posting false.
        loading.setValue(true);
        if (isUseLocal()) {
            AnalyticsReporter.reportExportSuccess("app_export", 61 == exportFormat
                    ? "app_export_Image" : "app_export_PDF");
            // The page and its cloud file are read on the calling thread, so the background task
            // exports the page that was current when the export started.
            final BackgroundController document = PageManager.getCurrentPage();
            final CloudMapFileVO cloudMapFile = document.getCloudFile();
            // exportByFormat runs on a ThreadPools worker and posts its results and loading=false
            // from there.
            ThreadPools.submit(() -> exportByFormat(document, cloudMapFile, canvasContainer));
        } else {
            MapFileLoader mapFileLoader = MapFileLoader.create();
            mapFileLoader.setCloudFile(mapFile);
            // Translates loader UI callbacks into the loading flag. Title and progress are handed
            // to the MapViewKt helpers unchanged.
            mapFileLoader.setUiCallback(new MapView() {
                @Override
                public void clearView() {
                    loading.postValue(true);
                }

                @Override
                public void showMessage(String message) {
                    loading.postValue(true);
                }

                @Override
                public void refresh() {
                    loading.postValue(false);
                }

                @Override
                public void showTitle(String title) {
                    MapViewKt.setPenColor(this, title);
                }

                @Override
                public void showProgress(int percent) {
                    MapViewKt.setPenWidth(this, percent);
                }
            });
            // A loaded cloud map always goes through exportCurrentMap, which ignores exportMode
            // and exportRange.
            mapFileLoader.setCallback(document -> exportCurrentMap(document));
            mapFileLoader.loadAsync();
        }
    }

    /**
     * Exports a loaded cloud map as images (61) or PDF (62) over all pages, with currentOnly
     * always false. pdfSize picks single or tiled PDF. Other formats only report analytics and
     * clear loading.
     */
    private void exportCurrentMap(BackgroundController document) {
        AnalyticsReporter.reportExportSuccess("app_export", 61 == exportFormat
                ? "app_export_Image" : "app_export_PDF");
        final CloudMapFileVO cloudMapFile = document.getCloudFile();
        // Before this branch, the analytics label is "Image" only for 61, so every other format is
        // reported as PDF.
        if (exportFormat == 61) {
            exportImages(document, cloudMapFile, false);
        } else if (exportFormat == 62) {
            exportPdf(document, cloudMapFile, pdfSize == 2, false);
        }
        loading.postValue(false);
    }

    /**
     * Dispatches a local export. 61 with mode 0 uses exportImages, and 61 with another mode uses
     * exportPosterImages. 62 with mode 0 uses exportPdf, and 62 with another mode uses
     * exportPdfDocument. exportRange 2 limits output to the active page. Any other format writes
     * nothing, but loading is still cleared.
     */
    private void exportByFormat(BackgroundController document, CloudMapFileVO cloudMapFile, ViewGroup canvasContainer) {
        if (exportFormat == 61) {
            if (exportMode == 0) {
                exportImages(document, cloudMapFile, exportRange == 2);
            } else {
                exportPosterImages(document, cloudMapFile, exportRange == 2, canvasContainer);
            }
        } else if (exportFormat == 62) {
            if (exportMode == 0) {
                exportPdf(document, cloudMapFile, pdfSize == 2, exportRange == 2);
            } else {
                exportPdfDocument(document, cloudMapFile, exportRange == 2, canvasContainer);
            }
        }
        loading.postValue(false);
    }

    /**
     * Opens an exported file through a timestamped copy, so a file that already exists keeps its
     * name. For example, /dir/Map.emmx is copied to /dir/Map_<millis>.emmx, and that copy is
     * opened through a content Uri. A missing file shows a toast. loading is cleared on both
     * paths, but not after the permission early return.
     */
    public void openExportedFile(Activity activity, String path) {
        if (permissionChecker != null) {
            if (!EDPermissionChecker.hasReadStoragePermissionGranted(activity)) {
                permissionChecker.showPermissionTip((FragmentActivity) activity, "permission_storage");
                return;
            }
        }
        File file = new File(path);
        if (file.exists()) {
            // The split is at the last dot, so the timestamp goes before the extension, even when
            // the name has other dots.
            final int ind = path.lastIndexOf(".");
            final String front = path.substring(0, ind);
            final String end = path.substring(ind);
            final String tmp = front + "_" + System.currentTimeMillis() + end;
            FileUtils.copyFile(path, tmp);
            Uri uri = FileUtils.getUriForFile(activity, new File(tmp));
            FileUtils.openFile(activity, uri);
        } else {
            ToastUtils.show(R.string.tip_file_not_exits);
        }
        loading.postValue(false);
    }

    /**
     * Exports the raw map file. If there is no usable local copy (null file, blank path or missing
     * file), it needs a network connection and downloads the file through TaskManager before
     * opening it. Otherwise it copies the local file to the user directory as "<display
     * name>.emmx" and opens that copy.
     */
    public void exportEmmx(Activity activity, CloudMapFileVO cloudMapFile) {
        if (cloudMapFile == null || TextUtil.isBlank(cloudMapFile.getFileLocalPath())
                || !(new File(cloudMapFile.getFileLocalPath()).exists())) {
            if (!TokenUtils.isNetworkAvailable(AppController.getApplication())) {
                ToastUtils.show(AppController.getLocalizedString(R.string.tip_please_try_again_at_network));
                return;
            }
            // Only the download path sets loading; the local-copy path relies on openExportedFile
            // to clear it.
            loading.setValue(true);
            TaskManager.getInstance().startDownloadTask(cloudMapFile, new EmptyFileSyncListener() {
                @Override
                public void onFinish(TaskManager.TaskKey task) {
                    AnalyticsReporter.reportExportSuccess("app_export",
                            "app_export_EMMX");
                    // Opens the path stored on the task's file after the download, not the path
                    // checked above.
                    openExportedFile(activity, task.mapFile.getFileLocalPath());
                }

                @Override
                public void onFail(TaskManager.TaskKey task, int errCode, String errDesc) {
                    super.onFail(task, errCode, errDesc);
                    ToastUtils.show(AppController.getLocalizedString(R.string.tip_download_fail));
                    loading.postValue(false);
                }
            });
        } else {
            AnalyticsReporter.reportExportSuccess("app_export",
                    "app_export_EMMX");
            String fileName = cloudMapFile.getFileDisplayName() + ".emmx";
            // Destination is root dir plus user dir, then the display name with .emmx added.
            String fullPath = FileUtils.getRootDir() + MapFileUtils.getUserDir()
                    + File.separator + fileName;
            FileUtils.copyFile(cloudMapFile.getFileLocalPath(), fullPath);
            openExportedFile(activity, fullPath);
        }
    }

    public void setExportMode(int mode) {
        exportMode = mode;
    }

    public void setUseLocal(boolean useLocal) {
        this.useLocal = useLocal;
    }

    public void setMapFile(CloudMapFileVO mapFile) {
        this.mapFile = mapFile;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    /**
     * Saves the choice so that the constructor restores it next time.
     */
    public void setPdfSize(int pdfSize) {
        this.pdfSize = pdfSize;
        PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_export_pdf_size", pdfSize);
    }

    public void setPermissionChecker(EDPermissionChecker permissionChecker) {
        this.permissionChecker = permissionChecker;
    }

    /**
     * Saved to doc_export_range and read back in the constructor.
     */
    public void setExportRange(int exportRange) {
        this.exportRange = exportRange;
        PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_export_range", exportRange);
    }

    public void setExportFormat(int exportFormat) {
        this.exportFormat = exportFormat;
    }

    /**
     * Gathers data for the poster flow. A main idea that is blank after trimming sets ideaError
     * and stops. Otherwise, and only when the page has a cloud file, the method builds the
     * main-idea outline and posts poster data. A file with no cloud id is uploaded first.
     */
    public void prepareAiData() {
        loading.setValue(true);
        final BackgroundController document = PageManager.getCurrentPage();
        final Topic mainIdea = document.getEditor().getActiveMap().findMainIdea();
        // The untrimmed text is the one passed to PosterDataFactory; trimming is used only for the
        // blank check below.
        final String mainText = mainIdea.ensureTextHolder().getTextModel().concatText();
        String validateError = null;
        if (mainText.trim().length() == 0) {
            validateError = document.getContext().getString(R.string.tip_input_mainidea);
        }
        if (!TextUtils.isEmpty(validateError)) {
            ideaError.setValue(validateError);
            return;
        }
        final CloudMapFileVO cloudMapFile = document.getCloudFile();
        if (cloudMapFile != null) {
            final Map<String, Object> params = new HashMap<>();
            // Used as the maxDepth of fillTopicTree starting at depth 1, so text is kept for the
            // main idea and four levels below it.
            final int maxNodes = 5;
            fillTopicTree(mainIdea, params, maxNodes, 1);
            if (TextUtil.isBlank(cloudMapFile.fileCloudId)) {
                // Poster data is built in both onFinish and onFail from task.mapFile, so a failed
                // upload still posts aiData.
                TaskManager.getInstance().startUploadTask(cloudMapFile, new EmptyFileSyncListener() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onFinish(TaskManager.TaskKey task) {
                        super.onFinish(task);
                        Map<String, Object> data = PosterDataFactory.buildPosterData(task.mapFile, mainText, params);
                        aiData.postValue(data);
                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void onFail(TaskManager.TaskKey task, int errCode, String errDesc) {
                        super.onFail(task, errCode, errDesc);
                        Map<String, Object> data = PosterDataFactory.buildPosterData(task.mapFile, mainText, params);
                        aiData.postValue(data);
                    }
                });
            } else {
                Map<String, Object> data = PosterDataFactory.buildPosterData(cloudMapFile, mainText, params);
                aiData.setValue(data);
            }
        }
    }

    /**
     * Exports each page as an image into a new folder named after the file. A blank display name
     * falls back to the localized "unnamed" string. If the folder cannot be created, null is
     * posted. The document's exportImages writes the files and returns their Uris, and that list
     * is posted as is.
     */
    public final void exportImages(BackgroundController document, CloudMapFileVO cloudMapFile, boolean currentOnly) {
        Analytics.trackEventNameValue(AppController.getApplication(),
                AnalyticsReporter.EXPORT, AnalyticsReporter.EXPORT_GRAPHICS);
        String fileName = cloudMapFile.getFileDisplayName();
        if (TextUtil.isBlank(fileName)) {
            fileName = AppController.getLocalizedString(R.string.tip_unname);
        }
        String pdfFileDirectory = FileUtils.getImageDirectory(document.getContext());
        File currentFile = new File(pdfFileDirectory + fileName);
        int num = 1;
        // Tries Name, then Name(1), Name(2) and so on. If Map and Map(1) exist, the folder becomes
        // Map(2).
        while (currentFile.exists()) {
            currentFile = new File(pdfFileDirectory + fileName + "(" + num + ")");
            num++;
        }
        // The loop above guarantees the path does not exist yet, so false here means the folder
        // could not be created.
        if (!currentFile.mkdirs()) {
            exportUris.postValue(null);
            return;
        }
        String imageFilePath = currentFile.getPath();
        ArrayList<Uri> uris = document.exportImages(imageFilePath, currentOnly, false);
        if (uris != null) {
            Analytics.trackEventNameValue(AppController.getApplication(),
                    AnalyticsReporter.EXPORT, AnalyticsReporter.EXPORT_SUCCESS);
        }
        exportUris.postValue(uris);
    }

    /**
     * Writes one PDF named after the file plus the localized PDF suffix. Clashing names get (1),
     * (2) and so on before the suffix. isSingle calls the document's single-page export, and
     * otherwise the tiled export.
     */
    public final void exportPdf(BackgroundController document, CloudMapFileVO cloudMapFile, boolean isSingle, boolean currentOnly) {
        Analytics.trackEventNameValue(AppController.getApplication(),
                AnalyticsReporter.EXPORT, AnalyticsReporter.EXPORT_PDF);
        String fileName = cloudMapFile.getFileDisplayName();
        if (TextUtil.isBlank(fileName)) {
            fileName = AppController.getLocalizedString(R.string.tip_unname);
        }
        String pdfFileDirectory = FileUtils.getPdfDirectory(document.getContext());
        File lastestFile = new File(pdfFileDirectory + fileName
                + AppController.getLocalizedString(R.string.pdf));
        int currentNum = 1;
        while (lastestFile.exists()) {
            lastestFile = new File(pdfFileDirectory + fileName
                    + "(" + currentNum + ")" + AppController.getLocalizedString(R.string.pdf));
            currentNum = currentNum + 1;
        }
        String pdfFilePath = lastestFile.getPath();
        Uri uri = null;
        if (isSingle) {
            uri = document.exportPdf(pdfFilePath, currentOnly);
        } else {
            uri = document.exportPdfTiled(pdfFilePath, currentOnly);
        }
        // The posted list always holds exactly one entry, which may be null when the document
        // export fails.
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);
        exportUris.postValue(uris);
        if (uri != null) {
            Analytics.trackEventNameValue(AppController.getApplication(),
                    AnalyticsReporter.EXPORT, AnalyticsReporter.EXPORT_SUCCESS);
        }
    }

    /**
     * Renders each page's topics as an outline and saves one PNG per page. A page without a
     * main-idea topic is skipped. A null page ends the method without posting anything. A null
     * bitmap stops the loop, and the Uris gathered so far are still posted.
     */
    public final void exportPosterImages(BackgroundController document, CloudMapFileVO cloudMapFile,
                                         boolean currentOnly, ViewGroup canvasContainer) {
        DiagramPage activePage = document.getEditor().getActiveMap();
        if (activePage == null) {
            return;
        }
        String pdfFileDirectory = FileUtils.getImageDirectory(document.getContext());
        String fileName = cloudMapFile.getFileDisplayName();
        if (TextUtil.isBlank(fileName)) {
            fileName = AppController.getLocalizedString(R.string.tip_unname);
        }
        File lastestFile = new File(pdfFileDirectory + fileName);
        // Starts at 0 so that fileName gets the same suffix as the folder. If Map exists, the
        // folder and fileName both become Map(1), which keeps filePath and the MediaStore sub-path
        // matched.
        int currentNum = 0;
        while (lastestFile.exists()) {
            currentNum = currentNum + 1;
            lastestFile = new File(pdfFileDirectory + fileName + "(" + currentNum + ")");
        }
        if (currentNum != 0) {
            fileName = fileName + "(" + currentNum + ")";
        }
        if (!lastestFile.mkdirs()) {
            exportUris.postValue(null);
            return;
        }
        String filePath = pdfFileDirectory + fileName;
        ArrayList<Uri> uris = new ArrayList<>();
        // A stored value of 1 means subscribed; it is passed to renderBitmap as withoutWatermark.
        int subscription = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
        boolean isAppSubscribed = subscription == 1;
        for (int i = 0; i < document.getPages().size(); i++) {
            final DiagramPage page = document.getPages().get(i);
            if (page == null) {
                return;
            }

            if (!currentOnly || page == activePage) {
                TopicSelector selector = new TopicSelector();
                Vector<Topic> allTopics = new Vector<>();
                // Only root topics are collected; their subtrees are expanded inside the
                // TopicSelector.
                page.collectRootTopics(allTopics);
                // Find Main idea.
                Topic mainIdea = null;
                for (Topic topic : allTopics) {
                    if (topic.getShapeType() == ElementId.ID4_MainIdea) {
                        mainIdea = topic;
                        break;
                    }
                }
                if (mainIdea == null) {
                    continue;
                }
                // buildChild with a null parent makes the root node. Every other root topic is
                // added under it, and all of them take the main idea's editing state.
                TopicNode rootNode = selector.buildChild(null, mainIdea, false, mainIdea.isEditing());
                for (Topic childTopic : allTopics) {
                    if (childTopic == mainIdea) {
                        continue;
                    }
                    selector.buildChild(rootNode, childTopic, false, mainIdea.isEditing());
                }
                Bitmap bitmap = renderBitmap(selector, canvasContainer, isAppSubscribed);
                if (bitmap == null) {
                    break;
                }
                Uri uri;
                // From Q on, the bitmap goes through MediaStore into a sub-folder named fileName.
                // Below Q it is written as a PNG into the folder made above and turned into a Uri.
                // Both use quality 100.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = FileUtils.saveBitmapToMediaStore(AppController.getApplication(),
                            File.separator + fileName, page.getName(), bitmap, 100);
                } else {
                    String imageFilePath = filePath + "/" + page.getName() + "."
                            + AppController.getLocalizedString(R.string.png);
                    document.saveBitmap(imageFilePath, bitmap, AppController.getLocalizedString(R.string.PNG), 100);
                    uri = FileUtils.getUriForFile(AppController.getApplication(), new File(imageFilePath));
                }
                uris.add(uri);
                // Each page's bitmap is recycled once saved, so only one full outline bitmap is
                // held at a time.
                BitmapUtils.recycle(bitmap);
            }
        }
        exportUris.postValue(uris);
    }

    /**
     * Builds a single PDF with one outline-rendered page per page of the map. Page filtering, the
     * main-idea lookup and the tree build match exportPosterImages. drawPdfPage gets 1 as the page
     * number when only the current page is exported, and otherwise the total page count, the same
     * value for every page.
     */
    public final void exportPdfDocument(BackgroundController document, CloudMapFileVO cloudMapFile,
                                        boolean currentOnly, ViewGroup canvasContainer) {
        DiagramPage activePage = document.getEditor().getActiveMap();
        if (activePage == null) {
            return;
        }
        String pdfFileDirectory = FileUtils.getPdfDirectory(document.getContext());
        String fileName = cloudMapFile.getFileDisplayName();
        if (TextUtil.isBlank(fileName)) {
            fileName = AppController.getLocalizedString(R.string.tip_unname);
        }
        File file = new File(pdfFileDirectory + fileName
                + AppController.getLocalizedString(R.string.pdf));
        // Starts at 0 so fileName gets a suffix only on a clash. If Map.pdf exists, the output is
        // Map(1) plus the PDF suffix.
        int currentNum = 0;

        while (file.exists()) {
            currentNum++;
            file = new File(pdfFileDirectory + fileName
                    + "(" + currentNum + ")" + AppController.getLocalizedString(R.string.pdf));
        }
        if (currentNum != 0) {
            fileName = fileName + "(" + currentNum + ")";
        }
        List<DiagramPage> pages = document.getPages();
        Uri uri = null;
        // A null or empty page list posts null instead of a list.
        if (pages != null && document.getPages().size() != 0) {
            String pdfFileName = fileName + AppController.getLocalizedString(R.string.pdf);
            String pdfFilePath = pdfFileDirectory + pdfFileName;
            int pageCount = document.getPages().size();
            PdfDocument pdfDocument = new PdfDocument();
            int subscription = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
            boolean isAppSubscribed = subscription == 1;
            for (int i = 0; i < pageCount; i++) {
                final DiagramPage page = document.getPages().get(i);
                // The PdfDocument is closed before the early return; nothing is posted on this
                // path.
                if (page == null) {
                    pdfDocument.close();
                    return;
                }
                if (!currentOnly || page == activePage) {
                    TopicSelector selector = new TopicSelector();
                    Vector<Topic> allTopics = new Vector<>();
                    page.collectRootTopics(allTopics);
                    Topic mainIdea = null;
                    for (Topic topic : allTopics) {
                        if (topic.getShapeType() == ElementId.ID4_MainIdea) {
                            mainIdea = topic;
                            break;
                        }
                    }
                    if (mainIdea == null) {
                        continue;
                    }
                    TopicNode rootNode = selector.buildChild(null, mainIdea, false, mainIdea.isEditing());
                    for (Topic childTopic : allTopics) {
                        if (childTopic == mainIdea) {
                            continue;
                        }
                        selector.buildChild(rootNode, childTopic, false, mainIdea.isEditing());
                    }
                    drawPdfPage(pdfDocument, selector, canvasContainer, currentOnly ? 1 : pageCount, isAppSubscribed);
                }
            }

            try {
                // With no page drawn, or when writing fails, no uri is kept and the list posted
                // below is empty, which observers report as a failure.
                if (pdfDocument.getPages().size() > 0) {
                    // From Q on, a Uri is resolved for the path, written through the content
                    // resolver, and then replaced by the result of FileUtils.insertMedia. Below Q
                    // the file is written directly and then converted to a Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri = FileUtils.getUriForFile(AppController.getApplication(), new File(pdfFilePath));
                        try (OutputStream output = AppController.getApplication().getContentResolver().openOutputStream(uri)) {
                            if (output != null) {
                                pdfDocument.writeTo(output);
                                output.flush();
                            }
                        }
                        uri = FileUtils.insertMedia(AppController.getApplication(), pdfFilePath, fileName);
                    } else {
                        try (FileOutputStream output = new FileOutputStream(pdfFilePath)) {
                            pdfDocument.writeTo(output);
                        }
                        uri = FileUtils.getUriForFile(AppController.getApplication(), new File(pdfFilePath));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uri = null;
            } finally {
                // Closing in finally releases the PdfDocument whether the write succeeded, failed
                // or was skipped.
                pdfDocument.close();
            }
            ArrayList<Uri> uris = new ArrayList<>();
            if (uri != null) uris.add(uri);

            exportUris.postValue(uris);
        } else {
            exportUris.postValue(null);
        }
    }

    /**
     * Renders the outline rows into a cache, then stacks them top to bottom on one ARGB_8888
     * bitmap sized by renderToCache. Rows 40, 60 and 40 pixels high are drawn at y = 0, 40 and 100
     * on a bitmap 140 high. Each row bitmap is recycled after drawing. When withoutWatermark is
     * false, a watermark covers the whole bitmap. Zero width or height gives null.
     */
    public final Bitmap renderBitmap(TopicSelector selector, ViewGroup canvasContainer, boolean withoutWatermark) {
        int count = selector.getCount();
        // Capacity is count entries, and keys run from 0 upward, so no row is evicted before it is
        // drawn.
        LruCache<Integer, Bitmap> cache = new LruCache<>(count);
        Point outSize = new Point();
        renderToCache(cache, selector, canvasContainer, outSize);
        // Width never drops below the screen width, so this mainly catches a total height of 0.
        if (outSize.x <= 0 || outSize.y <= 0) {
            for (int i = 0; i < cache.size(); i++) {
                cache.get(i).recycle();
            }
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(outSize.x, outSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int leftTop = 0;
        // Rows are read by index from 0, matching the keys renderToCache used.
        for (int i = 0; i < count; i++) {
            Bitmap bmp = cache.get(i);
            canvas.drawBitmap(bmp, 0, leftTop, paint);
            leftTop += bmp.getHeight();
            bmp.recycle();
        }

        if (!withoutWatermark) {
            DiagramPage.drawWatermark(canvas, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        }
        return bitmap;
    }

    public void exportWithCurrentFormat(CloudMapFileVO cloudMapFile) {
        exportToFormat(cloudMapFile, exportFormat);
    }

    /**
     * Requests a server-side conversion. Without a network connection it shows a toast and
     * returns. Otherwise it sets loading, posts the body built for format with the user id, and on
     * success downloads the returned URL into the user directory under the URL's last path
     * segment. loading stays true after success until onExportResult clears it; a failure shows
     * the server message and clears it.
     */
    public void exportToFormat(CloudMapFileVO cloudMapFile, int format) {
        if (!TokenUtils.isNetworkAvailable(AppController.getApplication())) {
            ToastUtils.show(AppController.getLocalizedString(R.string.tip_please_try_again_at_network));
            return;
        }
        loading.setValue(true);
        RequestBody body = buildRequestBody(cloudMapFile, format);
        getConvertApi().export(UserSession.getInstance().getUserId(), body)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<ConvertFileData>>() {
                    @Override
                    public void onSuccess(BaseResponse<ConvertFileData> data) {
                        String downloadUrl = data.data.getDownUrl();
                        AppLogger.logInfo("exportToFormat", "exportToFormat url=" + downloadUrl);
                        Uri fileUri = Uri.parse(downloadUrl);
                        // The saved file name is the last segment of the download URL path, so the
                        // server decides the name and extension.
                        String fileName = fileUri.getLastPathSegment();

                        String fullPath = FileUtils.getRootDir() + MapFileUtils.getUserDir()
                                + File.separator + fileName;
                        AppLogger.logInfo("exportToFormat", "exportToFormat filePath=" + fullPath);
                        // The shared FileDownloader sends completion to onExportResult.
                        listenerOf(ExportViewModel.this).download(downloadUrl, fullPath);
                        AnalyticsReporter.reportExportSuccess("app_export",
                                labelOf(ExportViewModel.this, format));
                    }

                    @Override
                    public void onFailure(BaseResponse data) {
                        super.onFailure(data);
                        ToastUtils.show(data.getMsg());
                        loading.postValue(false);
                    }
                });
    }

    /**
     * Draws the outline rows onto one new page of pdfDocument, sized to the rendered outline, and
     * adds a watermark when not subscribed. A zero size returns before startPage, so no page is
     * added. This is how exportPdfDocument can end up with no pages.
     */
    public final void drawPdfPage(PdfDocument pdfDocument, TopicSelector selector,
                                  ViewGroup canvasContainer, int pageCount, boolean isAppSubscribed) {
        int count = selector.getCount();
        LruCache<Integer, Bitmap> cache = new LruCache<>(count);
        Point outSize = new Point();
        renderToCache(cache, selector, canvasContainer, outSize);
        if (outSize.x <= 0 || outSize.y <= 0) {
            for (int i = 0; i < cache.size(); i++) {
                cache.get(i).recycle();
            }
            return;
        }

        int pageWidth = outSize.x;
        int pageHeight = outSize.y;
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth,
                pageHeight, pageCount).create();
        // startPage must be matched by finishPage at the end before another page can be started.
        PdfDocument.Page pdfPage = pdfDocument.startPage(pageInfo);
        Canvas canvas = pdfPage.getCanvas();
        Paint paint = new Paint();
        int leftTop = 0;
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = cache.get(i);
            canvas.drawBitmap(bitmap, 0, leftTop, paint);
            leftTop = leftTop + bitmap.getHeight();
            bitmap.recycle();
        }

        if (!isAppSubscribed) {
            DiagramPage.drawWatermark(canvas, new RectF(0, 0,
                    outSize.x, outSize.y));
        }

        pdfDocument.finishPage(pdfPage);
    }

    /**
     * Measures and captures each outline row as a bitmap in two passes. The first pass creates and
     * binds a holder per adapter item under canvasContainer, measures it with no limits, and
     * tracks the widest of the screen width, computeWidth and the measured width. The second pass
     * lays every row out at that shared width, copies its drawing cache into cache, and sums the
     * heights. outSize receives (fullWidth, fullHeight).
     */
    public final void renderToCache(LruCache<Integer, Bitmap> cache, TopicSelector selector,
                                    ViewGroup canvasContainer, Point outSize) {
        int screenWidth = ScreenUtils.getScreenWidth(AppController.getApplication());
        OutlineTopicAdapter adapter = new OutlineTopicAdapter(selector, ScreenScale.getDensity(),
                screenWidth);
        int count = adapter.getItemCount();
        List<OutlineTopicViewHolder> holders = new ArrayList<>();
        int fullWidth = screenWidth;
        int fullHeight = 0;
        // Only OutlineTopicViewHolder instances are kept. Cache keys are positions in the holders
        // list, which match adapter positions when every item yields that holder type.
        for (int i = 0; i < count; i++) {
            int viewType = adapter.getItemViewType(i);
            RecyclerView.ViewHolder holder = adapter.createViewHolder(canvasContainer, viewType);
            if (holder instanceof OutlineTopicViewHolder) {
                OutlineTopicViewHolder ox = (OutlineTopicViewHolder) holder;
                holders.add(ox);
                adapter.onBindViewHolder(ox, i);
                ox.itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Image sizes are refreshed after the first measure so computeWidth can include
                // them.
                ox.refreshImageSizes();
                fullWidth = Math.max(fullWidth, ox.computeWidth());
                fullWidth = Math.max(fullWidth, ox.itemView.getMeasuredWidth());
            }
        }

        for (int i = 0; i < holders.size(); i++) {
            OutlineTopicViewHolder ox = holders.get(i);
            // A second measure at EXACTLY fullWidth gives every row the same width, so the stacked
            // rows line up.
            ox.itemView.measure(View.MeasureSpec.makeMeasureSpec(fullWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            ox.itemView.layout(0, 0, fullWidth, ox.itemView.getMeasuredHeight());
            ox.alignExpandIcon();
            ox.itemView.setDrawingCacheEnabled(true);
            ox.itemView.buildDrawingCache();
            // The drawing cache is copied, so the bitmap survives destroyDrawingCache below.
            Bitmap bmp = Bitmap.createBitmap(ox.itemView.getDrawingCache());
            if (bmp != null) {
                cache.put(i, bmp);
            }
            ox.itemView.setDrawingCacheEnabled(false);
            ox.itemView.destroyDrawingCache();

            fullHeight += ox.itemView.getMeasuredHeight();
        }

        outSize.set(fullWidth, fullHeight);
    }

    /**
     * Creates the Retrofit service on first use and reuses it afterwards.
     */
    public final ConvertApiService getConvertApi() {
        if (convertApi == null) {
            convertApi = ServiceFactory.createService(ConvertApiService.class);
        }
        return convertApi;
    }

    public int getExportMode() {
        return exportMode;
    }

    /**
     * Creates the FileDownloader on first use; its callback is onExportResult.
     */
    public final Downloader getExportListener() {
        if (exportListener == null) {
            exportListener = new FileDownloader(param -> onExportResult(param));
        }
        return exportListener;
    }

    /**
     * Acts only when the result reports isPaused. It then clears loading and either shows success
     * and posts getSummary as the exported path, or shows the download-failed toast. Other
     * callbacks are ignored.
     */
    private void onExportResult(TimeSpanHolder param) {
        if (param.isPaused()) {
            loading.postValue(false);
            if (param.isSuccess()) {
                ToastUtils.show(R.string.tip_export_success);
                exportedPath.postValue(param.getSummary());
            } else {
                ToastUtils.show(R.string.tip_download_fail);
            }
        }
    }

    /**
     * Excel request turns on row mode and task info, and sends exportMode unchanged as exportType.
     */
    public final Map<String, Object> buildExcelParams() {
        HashMap<String, Object> info = new HashMap<>();
        info.put("isExpRowMode", true);
        info.put("isExpTaskInfo", true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("exportInfo", info);
        params.put("pageIndex", 0);
        params.put("exportType", getExportMode());
        HashMap<String, Object> map = new HashMap<>();
        map.put("export_type", "excel");
        map.put("export_params", params);
        return map;
    }

    /**
     * The ids given to setFormatType are the format codes used elsewhere: 61 and 62 by
     * exportFormat, 64 to 69 by buildRequestBody and exportLabel. exportMode 1 drops Excel, PPT,
     * Markdown and SVG.
     */
    public List<ExportFormat> buildFormatList() {
        boolean isCloud = exportMode == 1;
        List<ExportFormat> formats = new ArrayList<>();

        // Poster.
        ExportFormat.Builder builder = ExportFormat.builder();
        builder.setTitle(AppController.getLocalizedString(R.string.tip_export_poster));
        builder.setDescription(AppController.getLocalizedString(R.string.tip_export_poster_desc));
        builder.setIconResId(R.drawable.ic_export_format_poster);
        builder.setBackgroundColor(0xfff1faff);
        // Codes 60 and 63 match no branch in exportByFormat or buildRequestBody; EMMX output goes
        // through exportEmmx.
        builder.setFormatType(60);
        formats.add(builder.build());
        // Image.
        ExportFormat.Builder builder1 = ExportFormat.builder();
        builder1.setTitle(AppController.getLocalizedString(R.string.tip_export_image));
        builder1.setIconResId(R.drawable.ic_export_format_image);
        builder1.setBackgroundColor(0xffeefcff);
        builder1.setFormatType(61);
        formats.add(builder1.build());
        // PDF.
        ExportFormat.Builder builder2 = ExportFormat.builder();
        builder2.setTitle("PDF");
        builder2.setIconResId(R.drawable.ic_export_format_pdf);
        builder2.setBackgroundColor(0xfffff6f3);
        builder2.setFormatType(62);
        formats.add(builder2.build());
        // EMMX.
        ExportFormat.Builder builder3 = ExportFormat.builder();
        builder3.setTitle(AppController.getLocalizedString(R.string.tip_export_emmx));
        builder3.setIconResId(R.drawable.ic_export_format_emmx);
        builder3.setBackgroundColor(0xffeefffb);
        builder3.setFormatType(63);
        formats.add(builder3.build());
        // Removed in mode 1, as are PPT, Markdown and SVG below; Word and TXT stay in both modes.
        if (!isCloud) {
            ExportFormat.Builder builder4 = ExportFormat.builder();
            builder4.setTitle("Excel");
            builder4.setIconResId(R.drawable.ic_export_format_excel);
            builder4.setBackgroundColor(0xfff0fff6);
            builder4.setFormatType(64);
            formats.add(builder4.build());
        }
        ExportFormat.Builder builder5 = ExportFormat.builder();
        builder5.setTitle("Word");
        builder5.setIconResId(R.drawable.ic_export_format_word);
        builder5.setBackgroundColor(0xfff1faff);
        builder5.setFormatType(65);
        formats.add(builder5.build());
        if (!isCloud) {
            ExportFormat.Builder builder6 = ExportFormat.builder();
            builder6.setTitle("PPT");
            builder6.setIconResId(R.drawable.ic_export_format_ppt);
            builder6.setBackgroundColor(0xfff5f6ff);
            builder6.setFormatType(66);
            formats.add(builder6.build());
        }
        ExportFormat.Builder builder7 = ExportFormat.builder();
        builder7.setTitle("TXT");
        builder7.setIconResId(R.drawable.ic_export_format_txt);
        builder7.setBackgroundColor(0xfff4f9ff);
        builder7.setFormatType(67);
        formats.add(builder7.build());
        if (!isCloud) {
            ExportFormat.Builder builder8 = ExportFormat.builder();
            builder8.setTitle("Markdown");
            builder8.setIconResId(R.drawable.ic_export_format_markdown);
            builder8.setBackgroundColor(0xfff8f8f8);
            builder8.setFormatType(68);
            formats.add(builder8.build());

            ExportFormat.Builder builder9 = ExportFormat.builder();
            builder9.setTitle("SVG");
            builder9.setIconResId(R.drawable.ic_export_format_svg);
            builder9.setBackgroundColor(0xfffff7e8);
            builder9.setFormatType(69);
            formats.add(builder9.build());
        }
        return formats;
    }

    public SingleEventLiveData<String> getExportedPath() {
        return exportedPath;
    }

    /**
     * Static bridge so the anonymous observer in exportToFormat can get the analytics label for
     * this instance.
     */
    public static String labelOf(ExportViewModel viewModel, int format) {
        return viewModel.exportLabel(format);
    }

    /**
     * Maps a server-format code to its analytics label. Any code outside 64 to 69 falls back to
     * the Word label.
     */
    public final String exportLabel(int format) {
        String label;
        if (65 == format) {
            label = "app_export_Word";
        } else if (64 == format) {
            label = "app_export_Excel";
        } else if (66 == format) {
            label = "app_export_PPT";
        } else if (68 == format) {
            label = "app_export_Markdown";
        } else if (69 == format) {
            label = "app_export_SVG";
        } else if (67 == format) {
            label = "app_export_TXT";
        } else {
            label = "app_export_Word";
        }
        return label;
    }

    /**
     * Static bridge to the lazily created downloader, used from the observer in exportToFormat.
     */
    public static Downloader listenerOf(ExportViewModel viewModel) {
        return viewModel.getExportListener();
    }
}
