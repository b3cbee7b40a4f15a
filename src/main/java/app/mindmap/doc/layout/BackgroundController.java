/*
 * Holds the state of one open mind-map document and moves it between an unpacked folder on disk
 * and in-memory pages. parseDocument reads the folder in a fixed order: relationship targets,
 * document properties, themes and resource formats. It then builds the pages from the binary
 * mmpage folder or, failing that, the XML page folder, and resolves each page's colour theme.
 * Saving runs the other way: writeCacheContent writes each part into a "_cache" sibling and
 * renames it into place, then zipMindFile or saveEncrypted packs the folder into the map file,
 * while saveIncremental rewrites pages and rels data without touching document.xml or theme.xml.
 * cacheDir, relationTargets, resourceMap, pendingFiles and relCounter are shared by these paths,
 * and fileOps collects errors that the save methods check at the end. The export methods render
 * the loaded pages to PDF, PNG, SVG and preview thumbnails.
 */
package app.mindmap.doc.layout;

import app.mindmap.layout.XmlElement;

import app.mindmap.layout.DiagramPage;

import app.mindmap.layout.Shape;

import app.mindmap.layout.DocSettings;

import app.mindmap.layout.PageManager;

import app.mindmap.layout.IdeaSheet;
import app.mindmap.layout.Watermark;
import app.mindmap.layout.ConnectorPainter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.Xml;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.R;
import com.melnoro.edbean.edobject.EDDocumentKiwi;
import com.melnoro.edbean.kiwi.KWObject;
import com.melnoro.edbean.view.EDWebView;
import com.melnoro.edbean.view.edview2.EDCanvasView;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.util.OpenSSlUtil;

import app.livedata.LiveDataBus;
import app.file2.util.MapFileUtils;
import app.editor.control.EditorController;
import doc.editor.page.PageView;
import app.file.FileHelper;
import app.edit.command.ActionManager;
import app.sector.geom.ScreenScale;
import app.marks.MarkSheetManager;
import app.diagram.theme.Theme;
import app.diagram.theme.ThemeManager;
import app.office.style.StyleTable;
import app.common.ToastUtils;
import app.util.AppLogger;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class BackgroundController {
    /**
     * Page file names without extension, in saved order, split from the Properties/Pages value
     * (e.g. "page;page1;page2"); null until such a tag is read, in which case page order follows
     * the directory listing.
     */
    public String[] pageNames;
    /**
     * Read from the Document tag's DocGuid attribute and written back unchanged by
     * writeDocumentXml.
     */
    public String docGuid = "";
    /**
     * The Document tag's Version attribute; isVersionAbove compares against this, while
     * writeDocumentXml writes the literal "10.0" whatever its value.
     */
    public String version = "10.0";
    /**
     * Changed together with errorPending by setErrorMode; volatile so a value written on one
     * thread is seen by isErrorVisible on another.
     */
    public volatile boolean errorVisible;


    public String getDocVersion() {
        return docVersion;
    }

    /**
     * The Document tag's DocVersion attribute, empty until parsed or set; while empty,
     * isDocVersionAboveFallback compares version instead.
     */
    public String docVersion = "";
    /**
     * Held weakly, so getContext can return null once the context is gone; most methods here call
     * getContext() without a null check and expect to run while it is alive.
     */
    public final WeakReference<Context> contextRef;

    /**
     * 主文档 id：递增 id，一般从100开始
     */
    public int idCounter;

    /**
     * 页面关系资源表：存储rel文件夹内page_formats.xml中值和 文档中rId和资源的对应关系
     */
    public final StyleTable resourceMap = new StyleTable();
    /**
     * 缓存地址
     */
    public String cacheDir = "";
    /**
     * Read from Properties/Dpi and passed to relayoutTopics for every loaded page;
     * writeDocumentXml stores the current ScreenScale density, not this field.
     */
    public float dpi;
    /**
     * Default until Properties/Platform is read and written back as is, while ModifyPlatform is
     * always written as "android".
     */
    public String platform = "android";
    /**
     * writeDocumentXml fills createdDate and creator only while they are empty, but replaces
     * modifiedDate and modifier with the current time and stored nick name on every save.
     */
    public String createdDate = "";
    public String creator = "";
    public String modifiedDate = "";
    public String modifier = "";
    public String createdVersion = "10.0";

    /**
     * Any nonzero value counts as auto layout in isAutoLayout; the constructor starts it at 1.
     */
    public int autoLayout;
    /**
     * Only the value 1 means callout layout in isCalloutLayout; any other number reads as standard
     * layout.
     */
    public int calloutLayout;
    //控制条宽度
    public int timelineWidth = 1000;

    /**
     * Read from Properties/ActiveIndex; on save the index written is that of editor.getActiveMap()
     * in pages, or -1 when the active map is not in the list.
     */
    public int activeIndex;

    /**
     * Set along with errorVisible by setErrorMode, and reset to false at the start of
     * writeCacheContent and saveIncremental.
     */
    public volatile boolean errorPending;

    /**
     * 生成kiwi过程中异常信息
     */
    public String kiwiError = "";


    /**
     * 主题和样式管理
     */
    public final ThemeManager themeStore;
    /**
     * 标记区管理
     */
    public MarkSheetManager imageStore;


    //region 甘特图定义

    /**
     * 工作日
     */
    public final boolean[] workDays = new boolean[7];
    /**
     * Gantt scale settings read from GanttOption by parseGanttOption and written back by
     * writeDocumentXml; the constructor sets majorTick to 3 and minorTick to 0.
     */
    public int majorTick;
    public int minorTick;
    /**
     * Stay 0 unless GanttOption holds StartDate or FinishDate tags.
     */
    public int startDate;
    public int finishDate;
    //endregion

    public int startTime;
    /**
     * Stored as whole numbers; parseGanttOption cuts any decimal part from the text, so "300.5"
     * becomes 300.
     */
    public int finishTime;
    /**
     * Parsed like the times, with any decimal part dropped; defaults to 100.
     */
    public int unitWidth;
    /**
     * Stored as 1 or 0 when the file says TRUE or FALSE, else as the integer part of the value;
     * always written back as a number.
     */
    public int changeMinor;
    /**
     * Null until a Watermark tag is parsed; writeDocumentXml adds a watermark element only when it
     * is non-null.
     */
    public Watermark watermark;
    /**
     * Null until an IdeaSheet tag is parsed; saved only when non-null and getCount() is above
     * zero.
     */
    public IdeaSheet ideaSheet;

    /**
     * relationship  关系文件
     */
    public XmlElement relationships;

    /**
     * Id计数器
     */
    public int relCounter;

    /**
     * 存储rel文件夹下page_rels文件中关系配置
     */
    public final Map<String, String> relationTargets;

    /**
     * Cleared at the start of every parseDocument; nothing in this class adds entries, so it holds
     * only what other code puts in through getRelationPaths.
     */
    public final Map<String, String> relationPaths;

    /**
     * 页签
     */
    public final List<DiagramPage> pages = new ArrayList<>();

    /**
     * Returns the live list, so callers that add or remove pages change what the save and export
     * methods iterate.
     */
    public List<DiagramPage> getPages() {
        return pages;
    }

    /**
     * 判断文档 Version 是否高于给定版本
     *
     * @return 比较结果，相同时返回 flower
     */
    public boolean isVersionAbove(String docVersion, boolean flower) {
        // Compares this.version, not a passed document version, against the argument, both split
        // on dots.
        String[] strVersion = version.split("[.]");
        String[] tmpVersion = docVersion.split("[.]");
        List<String> listOne = new ArrayList<>(Arrays.asList(strVersion));
        List<String> listTwo = new ArrayList<>(Arrays.asList(tmpVersion));
        // The shorter list gets "0" parts appended, so "12" against "9.2" is compared as 12.0
        // against 9.2.
        if (listOne.size() > listTwo.size()) {
            for (int i = 0; i < (listOne.size() - listTwo.size()); i++) {
                listTwo.add("0");
            }
        } else if (listOne.size() < listTwo.size()) {
            for (int i = 0; i < (listTwo.size() - listOne.size()); i++) {
                listOne.add("0");
            }
        }

        // Parts are compared as integers, left to right, and the first unequal pair decides:
        // version "10.0" against "9.2.0" gives 10 > 9, true, although "10" sorts before "9" as
        // text.
        for (int i = 0; i < listOne.size(); i++) {
            if (TextUtil.parseIntSafe(listOne.get(i)) == TextUtil.parseIntSafe(listTwo.get(i))) {
                continue;
            } else {
                return TextUtil.parseIntSafe(listOne.get(i)) > TextUtil.parseIntSafe(listTwo.get(i));
            }
        }
        // Every part equal, e.g. "10.0" against "10", returns the caller's choice.
        return flower;
    }

    /**
     * Equal versions count as not above.
     */
    public boolean isDocVersionAbove(String docVersion, String compareVersion) {
        return isDocVersionAboveFallback(docVersion, compareVersion, false);
    }

    public boolean isDocVersionAboveFallback(String docVersion, String compareVersion, boolean flower) {
        // With either this.docVersion or the argument empty, this.version is compared with
        // compareVersion instead; compareVersion plays no part otherwise.
        if (TextUtils.isEmpty(this.docVersion) || TextUtils.isEmpty(docVersion)) {
            return isVersionAbove(compareVersion, flower);
        }

        // Same part-by-part integer comparison as isVersionAbove, but between this.docVersion and
        // the docVersion argument.
        String[] strVersion = this.docVersion.split("[.]");
        String[] tmpVersion = docVersion.split("[.]");
        List<String> listOne = new ArrayList<>(Arrays.asList(strVersion));
        List<String> listTwo = new ArrayList<>(Arrays.asList(tmpVersion));
        if (listOne.size() > listTwo.size()) {
            for (int i = 0; i < (listOne.size() - listTwo.size()); i++) {
                listTwo.add("0");
            }
        } else if (listOne.size() < listTwo.size()) {
            for (int i = 0; i < (listTwo.size() - listOne.size()); i++) {
                listOne.add("0");
            }
        }

        for (int i = 0; i < listOne.size(); i++) {
            if (TextUtil.parseIntSafe(listOne.get(i)) == TextUtil.parseIntSafe(listTwo.get(i))) {
                continue;
            } else {
                return TextUtil.parseIntSafe(listOne.get(i)) > TextUtil.parseIntSafe(listTwo.get(i));
            }
        }
        return flower;
    }

    /**
     * Equal versions return true, since isDocVersionAbove reports them as not above.
     */
    public boolean isDocVersionNotAbove(String docVersion, String compareVersion) {
        return !isDocVersionAbove(docVersion, compareVersion);
    }

    public boolean isErrorVisible() {
        return errorVisible;
    }

    public boolean isErrorPending() {
        return errorPending;
    }

    /**
     * Static, so one choice of view class is shared by every document; createView reads it.
     */
    public static int viewType;
    /**
     * Built with this document and the value 1; it and the editor below live as long as this
     * object.
     */
    public final ActionManager callback = new ActionManager(this, 1);
    /**
     * One controller serves every editor-related getter: getEditor, getController, getDocAider and
     * getEditState all return this same instance.
     */
    public final EditorController editor = new EditorController(this);
    public EditorController getEditor() {
        return editor;
    }

    public EditorController getController() {
        return editor;
    }

    public EditorController getDocAider() {
        return editor;
    }

    /** The document's changed state under its other name: setErrorMode's flag, set by an edit and cleared by a save. */
    public boolean isModified() {
        return isErrorVisible();
    }

    /**
     * Goes through setErrorMode, so a change also sends the editor notification and updates the
     * stored preferences.
     */
    public void setModified(boolean modified) {
        setErrorMode(modified);
    }

    public EditorController getEditState() {
        return editor;
    }

    public ActionManager getCallback() {
        return callback;
    }
    /**
     * Live list; entries added by callers last only until the next save step that clears it.
     */
    public List<String> getPendingFiles() {
        return pendingFiles;
    }

    /**
     * Media file names still in use; save with needClean and saveWithCopy delete media files whose
     * names are absent. writeCacheContent clears it first, so only names added after that clear
     * protect a file from the cleanup that follows.
     */
    public final List<String> pendingFiles = new ArrayList<>();

    /**
     * The theme and mark-sheet managers use the context, the timeline width and callout flag come
     * from the DocSettings singleton, and cloudFile starts as an empty built object so
     * getCloudFile and setErrorMode have something to read before any file is opened.
     */
    public BackgroundController(Context context) {
        contextRef = new WeakReference<>(context);
        //region 甘特图定义
        themeStore = new ThemeManager(context);
        autoLayout = 1;
        // Indexes 0 to 4 are work days and 5 and 6 are not, which formatWorkDays writes as
        // "1;1;1;1;1;0;0".
        workDays[0] = true;
        workDays[1] = true;
        workDays[2] = true;
        workDays[3] = true;
        workDays[4] = true;
        workDays[5] = false;
        workDays[6] = false;
        majorTick = 3;
        minorTick = 0;
        startDate = 0;
        finishDate = 0;
        startTime = 28800;
        finishTime = 57600;
        unitWidth = 100;
        changeMinor = 0;
        //endregion
        createdDate = "";
        modifiedDate = "";
        creator = "";
        modifier = "";
        // Mark sheet groups from the app's assets load before any document is parsed, so
        // parseGroups later runs on an already-loaded manager.
        imageStore = new MarkSheetManager();
        imageStore.loadFromAssets(context);
        // Relationship ids start at 1 and page ids at 100 (idCounter below).
        relCounter = 1;
        DocSettings settings = DocSettings.getInstance();
        timelineWidth = settings.getTimelineWidth();
        // Stored as 1 or 0 so isCalloutLayout, which tests for 1, matches the setting.
        calloutLayout = settings.isCalloutLayout() ? 1 : 0;
        idCounter = 100;
        // Non-null from the start so getCloudFile and setErrorMode can read it before
        // openCloudFile.
        cloudFile = CloudMapFileVO.builder().build();
        relationTargets = new HashMap<>();
        relationPaths = new HashMap<>();
    }

    public static DocSettings globalSettings() {
        return DocSettings.getInstance();
    }

    public static BackgroundController create(Context context) {
        return new BackgroundController(context);
    }

    /**
     * Uses the static viewType, so all views created this way share one choice.
     */
    public static PageView createView(Context context) {
        return createViewOfType(context, viewType);
    }

    /**
     * The version argument selects the view: 1 gives an EDWebView, any other value an
     * EDCanvasView.
     */
    public static PageView createViewOfType(Context context, int version) {
        if (version == 1) {
            return new EDWebView(context);
        } else {
            return new EDCanvasView(context);
        }
    }

    /**
     * 获取模板id与路径映射关系
     *
     * @return Map<String, String> target  模板id与路径映射关系
     */
    public Map<String, String> getRelationTargets() {
        return this.relationTargets;
    }

    /**
     * 获取模板关系文件
     *
     * @return XmlElement
     */
    public XmlElement getRelationships() {
        return this.relationships;
    }

    /**
     * 通过资源id获取资源绝对路径
     *
     * @param id 资源ID
     * @return String
     */
    public String resolveRelation(String id) {
        // Null or empty ids resolve to "".
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        // Strips "rId" and reads the number, so "rId7" looks up key 7 in the format table first;
        // only when that gives nothing is the full "rId7" string looked up in relationTargets, and
        // "" comes back if neither knows it.
        int rId = TextUtil.parseIntSafe(id.replace("rId", ""));
        String absolutePath = resourceMap.getRelationships().get(rId);
        if (!TextUtils.isEmpty(absolutePath)) {
            return absolutePath;
        }

        absolutePath = relationTargets.get(id);
        if (!TextUtils.isEmpty(absolutePath)) {
            return absolutePath;
        }
        return "";
    }

    /**
     * 获取附件（图片）路径
     *
     * @param path 外部传入路径
     * @return cacheMediaPath
     */
    public String toCachePath(String path) {
        // Null or empty input gives "".
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Splits at the last '/': for path "/x/media/a.png" and cacheDir "/c/media/", the
        // directory part "/x/media/" differs, so the result is "/c/media/a.png"; a path already
        // inside cacheDir is returned unchanged.
        int index = path.lastIndexOf('/');
        // The pre-increment makes the directory part keep its trailing '/' and the name part start
        // after it; a path with no '/' gives index 0, an empty directory part, and cacheDir plus
        // the whole path.
        String newPath = path.substring(0, ++index);
        if (newPath.equals(this.getCacheDir())) {
            return path;
        }
        return this.getCacheDir() + path.substring(index);
    }


    public Map<String, String> getRelationPaths() {
        return relationPaths;
    }

    public ThemeManager getThemeStore() {
        return themeStore;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    //region 甘特图定义
    public final String formatWorkDays() {
        // One digit per day, 1 for a work day, joined by ';'.
        StringBuilder workDay = new StringBuilder();
        for (boolean day : workDays) {
            workDay.append(day ? "1;" : "0;");
        }
        // Drops the trailing separator, so seven days give 13 characters such as "1;1;1;1;1;0;0".
        workDay.deleteCharAt(workDay.lastIndexOf(";"));
        return workDay.toString();
    }

    public boolean[] getWorkDays() {
        return workDays;
    }

    public boolean isAutoLayout() {
        return autoLayout != 0;
    }

    /**
     * 是否侧边布局
     *
     * @return true——侧边布局，false——标准布局
     */
    public boolean isCalloutLayout() {
        return calloutLayout == 1;
    }


    /**
     * @param fileVO 文件树实例
     * @return succeed 是否打开成功
     */
    public boolean openCloudFile(CloudMapFileVO fileVO, boolean forceOpen) {
        // forceOpen decides whether the packed file is unpacked into the cache again; page mode 0
        // is used.
        return parseDocument(fileVO, forceOpen, 0);
    }

    /**
     * Returns false when the XML or IO steps throw or when no pages could be built; on success the
     * parsed pages are appended to pages and their themes resolved.
     */
    public boolean parseDocument(CloudMapFileVO fileVO, boolean shouldUnzip, int pageMode) {
        // Must come first: parseRelationships, called below, finds its folder through cloudFile;
        // setCloudFile stores a clone of the argument.
        setCloudFile(fileVO);
        // Only relationPaths is reset here; relationTargets and pages keep earlier content and are
        // added to by what this document holds.
        relationPaths.clear();
        try {
            // Without unzipping, whatever is already in the file's cache folder is read.
            if (shouldUnzip) {
                MapFileUtils.prepareCache(fileVO);
            }
            String filePath = MapFileUtils.getFileDir(fileVO);
            // Relationship targets from the rels folder go into relationTargets first; the file
            // name comes from a string resource.
            File pageRel = new File(filePath + File.separator + "rels" + File.separator + getContext().getString(R.string.pagerelsFile));
            if (pageRel.exists()) {
                try (FileInputStream pageRelStream = new FileInputStream(pageRel)) {
                    XmlPullParser xmlPullParser = Xml.newPullParser();
                    xmlPullParser.setInput(pageRelStream, getContext().getString(R.string.utf_8));
                    this.parseRelationships(xmlPullParser);
                }
            }

            // The document file sets version, docVersion, pageNames and the other properties;
            // pageNames has to be known before the page folders are read, since both page parsers
            // reorder by it.
            File docRes = new File(filePath + File.separator + getContext().getString(R.string.documentFile));
            if (docRes.exists()) {
                try (FileInputStream docResStream = new FileInputStream(docRes)) {
                    XmlPullParser xmlPullParser = Xml.newPullParser();
                    xmlPullParser.setInput(docResStream, getContext().getString(R.string.utf_8));
                    parseDocumentNode(xmlPullParser, filePath);
                }
            }

            // Themes go into themeStore here so the theme lookup at the end can find each page's
            // theme id.
            File pageRes = new File(filePath + File.separator + getContext().getString(R.string.themeFile));
            if (pageRes.exists()) {
                try (FileInputStream pageResStream = new FileInputStream(pageRes)) {
                    XmlPullParser xmlPullParser = Xml.newPullParser();
                    xmlPullParser.setInput(pageResStream, getContext().getString(R.string.utf_8));
                    themeStore.parseThemes(xmlPullParser);
                }
            }

            // Loads the resource format table; its success is one of the conditions for trying the
            // binary mmpage folder.
            String resFile = filePath + "/rels/page_formats.xml";
            boolean parseReleations = resourceMap.loadXml(this, filePath, resFile);


            // Pages are built into a local list and added to this.pages only once a parser reports
            // success.
            List<DiagramPage> pages = new ArrayList<>();

            /*
             * Kiwi配置解析
             */
            File dirMmpage = new File(filePath + File.separator + "mmpage" + File.separator);
            File dirPage = new File(filePath + File.separator + "page" + File.separator);
            boolean parseMmpageSucceed = false;
            boolean parseSucceed = false;

            // These two checks only decide which status string is posted: mmpage passes when it
            // lists at least one entry and every entry exists, and the page folder is checked only
            // when mmpage did not pass. An empty or missing folder leaves its flag false.
            File[] kFiles = dirMmpage.listFiles();
            File[] xFiles = dirPage.listFiles();
            if (kFiles != null) {
                for (int i = 0; i < kFiles.length; i++) {
                    if (kFiles[i] != null && kFiles[i].exists()) {
                        parseMmpageSucceed = true;
                    } else {
                        parseMmpageSucceed = false;
                        break;
                    }
                }
            }
            if (!parseMmpageSucceed && xFiles != null) {
                for (int i = 0; i < xFiles.length; i++) {
                    if (xFiles[i] != null && xFiles[i].exists()) {
                        parseSucceed = true;
                    } else {
                        parseSucceed = false;
                        break;
                    }
                }
            }

            // Posts kiwi success, XML success or failure from the folder checks alone, before any
            // page is parsed.
            LiveDataBus.getInstance().getChannel("bus_key_doc_file_exit_result").setValue(parseMmpageSucceed ? "bus_key_doc_result_kiwi_success" : parseSucceed ? "bus_key_doc_result_xml_success" : "bus_key_doc_result_xml_fail");

            boolean parsed = false;
            boolean hasKiwiFile = false;
            // The binary pages are tried only when page_formats loaded and mmpage is an existing
            // directory; the version check compares the literals "12.0" and "9.0.0", which gives
            // true.
            if (parseReleations
                    && isVersionAtLeast("12.0", "9.0.0", true)
                    && dirMmpage.exists() && dirMmpage.isDirectory()) {
                AppLogger.logInfo("DOKIT", "------ kiwi parse start");
                long startTime2 = System.nanoTime();
                // Elapsed time is logged in milliseconds by dividing nanoseconds by one million.
                parsed = parseKiwiPages(dirMmpage, pages, pageMode);
                long endTime2 = System.nanoTime();
                AppLogger.logInfo("DOKIT", String.format("------ kiwi parse end, 耗时： %.1fms", (endTime2 - startTime2) / (1000.0 * 1000.0)));
                //kiwi文件解析失败且有错误信息时上报
                if (!parsed && !TextUtils.isEmpty(kiwiError)) {
                    LiveDataBus.getInstance().getChannel("bus_key_doc_kiwi_error").setValue("parseKiwi-" + kiwiError);
                    kiwiError = "";
                }
                hasKiwiFile = parsed;
            }

            boolean hasXmlFile = false;
            // The XML folder is read only when the binary parse was skipped or returned false. An
            // mmpage folder that lists no files makes parseKiwiPages return true with no pages, so
            // then the XML folder is not tried.
            if (!parsed && dirPage.exists() && dirPage.isDirectory()) {
                //解析xml格式文件
                hasXmlFile = parseXmlPages(dirPage, pages, pageMode);
                parsed = hasXmlFile;
            }

            // Unlike the earlier post, this one reports which parser actually produced pages.
            LiveDataBus.getInstance().getChannel("bus_key_doc_parse_result").setValue(hasKiwiFile ? "bus_key_doc_result_kiwi_success" : hasXmlFile ? "bus_key_doc_result_xml_success" : "bus_key_doc_result_xml_fail");

            if (!parsed) {
                return false;
            }


            // Appends rather than replaces, so pages already in the list stay ahead of the new
            // ones.
            this.pages.addAll(pages);

            // First pass: pages whose theme id is in themeStore copy that theme now; missing ids
            // from 1 to 33 are collected, keyed once each in the sparse array, with the page
            // positions kept for a second pass. Other unknown ids keep the page's current theme.
            SparseIntArray sparseIntArray = new SparseIntArray();
            ArrayList<Integer> installThemes = new ArrayList<>();

            for (int i = 0; i < this.pages.size(); i++) {
                DiagramPage page = this.pages.get(i);
                int themeId = page.getColorTheme().getThemeIdValue();
                Theme mc = themeStore.getThemeById(themeId);
                if (mc != null) {
                    page.getColorTheme().copyFrom(mc);
                } else if (themeId >= 1 && themeId <= 33) {
                    sparseIntArray.put(themeId, 1);
                    installThemes.add(i);
                }
            }

            // loadOldThemes is called once with all collected ids instead of once per page.
            if (sparseIntArray.size() > 0) {
                themeStore.loadOldThemes(sparseIntArray);
            }

            // Second pass over the collected pages: a theme still not found after loading falls
            // back to theme id 73, and if that is missing too the page keeps its theme.
            for (int i = 0; i < installThemes.size(); i++) {
                int index = installThemes.get(i);
                Theme mc = themeStore.getThemeById(this.pages.get(index).getColorTheme().getThemeIdValue());
                if (mc == null) {
                    mc = themeStore.getThemeById(73);
                }

                if (mc != null) {
                    this.pages.get(index).getColorTheme().copyFrom(mc);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Parse and read errors end the open with false; properties and relation targets
            // already read stay set, and this.pages is unchanged because the add happens later.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds one page per file in the mmpage folder, in the order listFiles returns them, which
     * Java does not guarantee; pageNames then fixes the order. Any page that fails to build clears
     * the output list and returns false, so the result is all or nothing. A missing or empty
     * folder returns true with the list untouched.
     */
    public final boolean parseKiwiPages(File dirMmpage, List<DiagramPage> pages, int pageMode) {
        int screenW = ScreenUtils.getScreenWidth(getContext());
        int screenH = ScreenUtils.getScreenHeight(getContext());

        File[] filKiwi = dirMmpage.listFiles();
        List<String> pageFileName = new ArrayList<>();
        if (filKiwi != null && filKiwi.length > 0) {
            for (File file : filKiwi) {
                if (file != null && file.exists()) {
                    pageFileName.add(file.getName());
                    // Each page is registered with the editor through openPage before its content
                    // is loaded from the binary object.
                    DiagramPage page = PageManager.createPage(this, null);
                    editor.openPage(page, 0);
                    KWObject kiwiPage = EDDocumentKiwi.parseFromKiwi(file.getAbsolutePath());
                    long startTime = System.nanoTime();
                    // A null parse result and a failed fromObject are treated the same.
                    boolean parseEnd = kiwiPage != null && page.fromObject(this, kiwiPage, 0);
                    if (!parseEnd) {
                        //解析的生成page页面失败
                        pages.clear();
                        pageFileName.clear();
                        return false;
                    }
                    long endTime = System.nanoTime();
                    AppLogger.logInfo("DOKIT", String.format("------ page.build end, 耗时： %.1fms", (endTime - startTime) / (1000.0 * 1000.0)));

                    // Layout is recalculated with the document dpi and current screen size,
                    // element ids are then assigned, and the view is offset by half the screen in
                    // each direction.
                    page.relayoutTopics(dpi, screenW, screenH, pageMode);
                    long endTime2 = System.nanoTime();
                    AppLogger.logInfo("DOKIT", String.format("------ page.reCalcTextAndExtendPage end, 耗时： %.1fms", (endTime2 - endTime) / (1000.0 * 1000.0)));

                    page.getSvgRenderer().assignId();

                    page.setViewTransform(ScreenScale.getDensity(), -screenW * 0.5f, -screenH * 0.5f);
                    pages.add(page);
                }
            }
            if (pages.isEmpty()) {
                return false;
            }

            // Each name in pageNames moves its page to the end, so named pages end up in pageNames
            // order after any unnamed ones. With files [page1, page, page2] and names
            // "page;page1;page2": "page" gives [page1, page2, page], "page1" gives [page2, page,
            // page1], "page2" gives [page, page1, page2].
            if (pageNames != null) {
                for (String pageName : pageNames) {
                    for (int jj = 0; jj < pageFileName.size(); jj++) {
                        int index = pageFileName.get(jj).lastIndexOf(".");
                        if (pageFileName.get(jj).substring(0, index).equals(pageName)) {
                            // Adding before removing keeps index jj on the same page, and removing
                            // the file name too keeps pageFileName aligned with the front of
                            // pages, where moved pages no longer sit.
                            pages.add(pages.get(jj));
                            pages.remove(jj);
                            pageFileName.remove(jj);
                            break;
                        }
                    }
                }
            }


        }
        return true;
    }

    /**
     * Unlike the binary path, a page whose XML does not parse is skipped and the rest are kept;
     * false comes only when none parsed, and a missing or empty folder returns true. A file that
     * cannot be opened throws FileNotFoundException to parseDocument.
     */
    public final boolean parseXmlPages(File dirPage, List<DiagramPage> pages, int pageMode) throws FileNotFoundException, XmlPullParserException {
        int screenW = ScreenUtils.getScreenWidth(getContext());
        int screenH = ScreenUtils.getScreenHeight(getContext());

        File[] filXml = dirPage.listFiles();
        List<String> pageFileName = new ArrayList<>();
        if (filXml != null && filXml.length > 0) {
            for (File xmlFile : filXml) {
                if (xmlFile != null && xmlFile.exists()) {
                    // The stream is closed in the finally block whether or not parsing succeeds.
                    FileInputStream pageStream = new FileInputStream(xmlFile);
                    DiagramPage page;
                    boolean parseEnd;
                    try {
                        XmlPullParser xmlPullParser = Xml.newPullParser();
                        xmlPullParser.setInput(pageStream, getContext().getString(R.string.utf_8));
                        page = PageManager.createPage(this, null);
                        parseEnd = page.parseXml(xmlPullParser, 0);
                    } finally {
                        closeQuietly(pageStream);
                    }
                    // File names are recorded only for parsed pages, so pageFileName stays
                    // index-aligned with pages for the reordering below.
                    if (parseEnd) {
                        pageFileName.add(xmlFile.getName());
                        page.relayoutTopics(dpi, screenW, screenH, pageMode);
                        page.getSvgRenderer().assignId();

                        page.setViewTransform(ScreenScale.getDensity(), -screenW * 0.5f, -screenH * 0.5f);
                        pages.add(page);
                    }
                }
            }
            if (pages.size() == 0) {
                return false;
            }

            // Same reordering by pageNames as in parseKiwiPages.
            if (pageNames != null) {
                for (String pageName : pageNames) {
                    for (int jj = 0; jj < pageFileName.size(); jj++) {
                        int index = pageFileName.get(jj).lastIndexOf(".");
                        if (pageFileName.get(jj).substring(0, index).equals(pageName)) {
                            pages.add(pages.get(jj));
                            pages.remove(jj);
                            pageFileName.remove(jj);
                            break;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Close errors are printed and not passed on.
     */
    private static void closeQuietly(FileInputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取标记区对象总管理器
     *
     * @return 标记区管理器
     */
    public MarkSheetManager getImageStore() {
        return imageStore;
    }

    /**
     * 解析Document配置节点
     *
     * @param reader 专用于解析.mindmap文件的文档配置解析器
     */
    public final void parseProperties(XmlPullParser reader) {
        // Expects the reader on the Properties start tag and stops on its end tag, leaving the
        // reader there for parseDocumentNode's next(). Each known child takes its value from the
        // "V" attribute; unknown children and other attributes are skipped. Errors are printed and
        // end the loop early, keeping values read so far.
        try {
            while (!(reader.getEventType() == XmlPullParser.END_TAG && "Properties".equals(reader.getName()))) {
                if (reader.getEventType() == XmlPullParser.START_TAG && reader.getName() != null) {
                    switch (reader.getName()) {
                        case "AutoLayout":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    this.autoLayout = TextUtil.parseIntSafe(reader.getAttributeValue(j));
                                }
                            }
                            break;
                        case "CalloutLayout":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    this.calloutLayout = TextUtil.parseIntSafe(reader.getAttributeValue(j));
                                }
                            }
                            break;
                        case "Dpi":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    this.dpi = TextUtil.parseFloatSafe(reader.getAttributeValue(j));
                                }
                            }
                            break;
                        case "TimelineWidth":

                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    String v = reader.getAttributeValue(j);
                                    // The value is cut at the first '.', so "1200.75" is stored as
                                    // 1200.
                                    int index = v.indexOf(".");
                                    if (index >= 0) {
                                        v = v.substring(0, index);
                                    }
                                    this.timelineWidth = TextUtil.parseIntSafe(v);
                                }
                            }
                            break;

                        case "Platform":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    this.platform = reader.getAttributeValue(j);
                                }
                            }
                            break;
                        case "CreatedDate":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    this.createdDate = reader.getAttributeValue(j);
                                }
                            }
                            break;
                        case "Creator":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    this.creator = reader.getAttributeValue(j);
                                }
                            }
                            break;
                        case "ModifiedDate":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    this.modifiedDate = reader.getAttributeValue(j);
                                }
                            }
                            break;
                        case "Modifier":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    this.modifier = reader.getAttributeValue(j);
                                }
                            }
                            break;
                        case "Pages":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    String pageStr = reader.getAttributeValue(j);
                                    // Split on ';', so "page;page1" gives two names; an empty
                                    // value gives one empty name.
                                    this.pageNames = pageStr.split("[;]");
                                }
                            }
                            break;
                        case "ActiveIndex":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    this.activeIndex = TextUtil.parseIntSafe(reader.getAttributeValue(j));
                                }
                            }
                            break;
                        case "CreatedVersion":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    this.createdVersion = reader.getAttributeValue(j);
                                }
                            }
                            break;
                    }
                }
                // Advances on every event, including children's end tags and text.
                reader.next();
            }
        } catch (XmlPullParserException | IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 递增主文档 id
     */
    public void bumpIdCounter() {
        this.idCounter++;
    }

    /**
     * 获取主文档id
     *
     * @return int 主文档id
     */
    public int getIdCounter() {
        return idCounter;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    /**
     * 解析Document根节点
     *
     * @param reader   文档解析器
     * @param filePath 解析的文件地址
     */
    public final void parseDocumentNode(XmlPullParser reader, String filePath) {
        // Walks to the Document end tag, taking version fields from the Document start tag and
        // handing each known section to its own parser; parseProperties and parseGanttOption leave
        // the reader on their end tags before next() moves on. Read errors are printed and not
        // returned, so parseDocument carries on with whatever was read.
        try {
            while (!(reader.getEventType() == XmlPullParser.END_TAG && "Document".equals(reader.getName()))) {
                if (reader.getEventType() == XmlPullParser.START_TAG && reader.getName() != null) {
                    switch (reader.getName()) {
                        case "Document":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("Version".equals(reader.getAttributeName(j))) {
                                    this.version = reader.getAttributeValue(j);
                                }
                                if ("DocVersion".equals(reader.getAttributeName(j))) {
                                    this.docVersion = reader.getAttributeValue(j);
                                }
                                if ("DocGuid".equals(reader.getAttributeName(j))) {
                                    this.docGuid = reader.getAttributeValue(j);
                                }
                            }
                            break;
                        case "Properties":
                            parseProperties(reader);
                            break;
                        case "GanttOption":
                            parseGanttOption(reader);
                            break;
                        case "MarkSheet":
                            // The mark sheet parser receives the folder path and this document.
                            imageStore.parseGroups(reader, filePath, this);
                            break;
                        case "Watermark":
                            // A Watermark or IdeaSheet section replaces any object from an earlier
                            // section.
                            this.watermark = new Watermark(this);
                            this.watermark.readAttributes(reader);
                            break;
                        case "IdeaSheet":
                            ideaSheet = new IdeaSheet();
                            ideaSheet.readXml(reader);
                            break;
                    }
                }
                reader.next();
            }
        } catch (XmlPullParserException | IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 记录仍被引用的媒体文件名
     *
     * @param name 文件名
     */
    public void addPendingFile(String name) {
        // Ignores duplicates, so a name is stored once.
        if (!pendingFiles.contains(name)) {
            pendingFiles.add(name);
        }
    }

    /**
     * 甘特节点解析
     *
     * @param reader 专用于解析.mindmap文件的文档配置解析器
     */
    public final void parseGanttOption(XmlPullParser reader) {
        // Same loop pattern as parseProperties, ending on the GanttOption end tag.
        try {
            while (!(reader.getEventType() == XmlPullParser.END_TAG && "GanttOption".equals(reader.getName()))) {
                if (reader.getEventType() == XmlPullParser.START_TAG && reader.getName() != null) {
                    switch (reader.getName()) {
                        case "WorkDay":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    // "1;1;1;1;1;0;0" sets all seven days; a shorter list sets
                                    // only the leading days and leaves the rest as they were, and
                                    // only "1" counts as a work day.
                                    String[] wd = reader.getAttributeValue(j).split(";");
                                    for (int jj = 0; jj < wd.length; jj++) {
                                        workDays[jj] = wd[jj].equals("1");
                                    }
                                }
                            }
                            break;
                        case "MajorTick":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    majorTick = TextUtil.parseIntSafe(reader.getAttributeValue(j));
                                }
                            }
                            break;
                        case "MinorTick":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    minorTick = TextUtil.parseIntSafe(reader.getAttributeValue(j));
                                }
                            }
                            break;
                        case "StartDate":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    startDate = TextUtil.parseIntSafe(reader.getAttributeValue(j));
                                }
                            }
                            break;
                        case "FinishDate":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    finishDate = TextUtil.parseIntSafe(reader.getAttributeValue(j));
                                }
                            }
                            break;
                        case "StartTime":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    String v = reader.getAttributeValue(j);
                                    int index = v.indexOf(".");
                                    if (index >= 0) {
                                        v = v.substring(0, index);
                                    }
                                    startTime = TextUtil.parseIntSafe(v);
                                }
                            }
                            break;
                        case "FinishTime":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    String v = reader.getAttributeValue(j);
                                    int index = v.indexOf(".");
                                    if (index >= 0) {
                                        v = v.substring(0, index);
                                    }
                                    finishTime = TextUtil.parseIntSafe(v);
                                }
                            }
                            break;
                        case "UnitWidth":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    String v = reader.getAttributeValue(j);
                                    int index = v.indexOf(".");
                                    if (index >= 0) {
                                        v = v.substring(0, index);
                                    }
                                    unitWidth = TextUtil.parseIntSafe(v);
                                }
                            }
                            break;
                        case "ChangeMinor":
                            for (int j = 0; j < reader.getAttributeCount(); j++) {
                                if ("V".equals(reader.getAttributeName(j))) {
                                    String v = reader.getAttributeValue(j);
                                    // TRUE or FALSE in any case map to 1 and 0; other text is read
                                    // as a number after dropping any decimal part, so "2.0" gives
                                    // 2.
                                    if ("TRUE".equalsIgnoreCase(v) || "FALSE".equalsIgnoreCase(v)) {
                                        changeMinor = "TRUE".equalsIgnoreCase(v) ? 1 : 0;
                                    } else {
                                        int index = v.indexOf(".");
                                        if (index >= 0) {
                                            v = v.substring(0, index);
                                        }
                                        changeMinor = TextUtil.parseIntSafe(v);
                                    }

                                }
                            }
                            break;
                    }
                }
                reader.next();
            }
        } catch (XmlPullParserException | IOException ex) {
            ex.printStackTrace();
        }
    }
    //endregion


    /**
     * 返回当前资源关系id并递增
     *
     * @return 递增前的id
     */
    public int nextRelId() {
        // Returns the current value and then increments: with relCounter 1 it returns 1 and leaves
        // 2.
        return this.relCounter++;
    }

    /**
     * 从给定id起找到未被占用的关系id，并登记目标路径
     *
     * @param target   目标路径
     * @param wantedId 起始id
     * @return 实际使用的id
     */
    public int addRelation(String target, int wantedId) {
        // Tries "rId" plus wantedId and moves up until a free key is found: with rId3 and rId4
        // taken, wantedId 3 registers rId5 and returns 5.
        String rel_key = "rId" + wantedId;
        while (this.relationTargets.containsKey(rel_key)) {
            wantedId++;
            rel_key = "rId" + wantedId;
        }
        this.relationTargets.put(rel_key, target);
        return wantedId;
    }

    /**
     * 登记缓存目录中的媒体文件
     *
     * @param name 媒体文件名
     * @return 资源关系id
     */
    public int addResource(String name) {
        // The id comes from the format table; the same path is then recorded in relationTargets
        // under "rId" plus that id, overwriting any entry, and the name is marked as in use so
        // save cleanup keeps the file. relCounter is advanced too but does not decide the returned
        // id.
        int relationId = resourceMap.addRelationship(cacheDir + name);
        if (!pendingFiles.contains(name)) {
            pendingFiles.add(name);
        }
        relationTargets.put("rId" + relationId, cacheDir + name);
        nextRelId();
        return relationId;
    }

    /**
     * Hands out idCounter values until one is not used by any shape on any page: with idCounter
     * 100 and shapes 100 and 101 present it returns 102 and leaves the counter at 103.
     */
    public int nextPageId() {
        int id = idCounter++;
        while (findPageById(id) != null) {
            id = idCounter++;
        }
        return id;
    }

    /**
     * 获取模板配置文件
     *
     * @param contactReader 模板配置解析类
     */
    public final void parseRelationships(XmlPullParser contactReader) {
        // Stored paths are built from the cloudFile folder, so setCloudFile must have run. The
        // loop stops at the Relationships end tag, whose name comes from a string resource, or at
        // the end of the input.
        String filePath = MapFileUtils.getFileDir(cloudFile);
        try {
            while (!(contactReader.getEventType() == XmlPullParser.END_TAG && getContext().getString(R.string.Relationships_str).equals(contactReader.getName()))) {
                if (contactReader.getEventType() == XmlPullParser.START_TAG && contactReader.getName() != null) {
                    switch (contactReader.getName()) {
                        case "Relationship":
                            String id = "";
                            String target = "";
                            for (int j = 0; j < contactReader.getAttributeCount(); j++) {
                                if (getContext().getString(R.string.Id_str).equals(contactReader.getAttributeName(j))) {
                                    id = contactReader.getAttributeValue(j);
                                }
                                if (getContext().getString(R.string.Target_str).equals(contactReader.getAttributeName(j))) {
                                    target = contactReader.getAttributeValue(j);
                                }
                            }
                            // Entries lacking an id or a target are skipped.
                            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(target)) {
                                // Keeps the target from its first separator on and prefixes the
                                // document folder, so a target "../media/a.png" with "/" as
                                // separator becomes the folder plus "/media/a.png".
                                int index = target.indexOf(File.separator);
                                target = target.substring(index);
                                relationTargets.put(id, filePath + target);
                            }
                            break;
                    }
                } else if (contactReader.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                contactReader.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Synchronized with the other save methods on this object, so two saves of one document do not
     * interleave. Writes the cache folder, optionally prunes unused media, and packs the folder
     * into the map file; the result is false when any step recorded an error in fileOps.
     */
    public synchronized boolean save(MapFile mindFile, boolean needClean) throws IOException {
        AppLogger.logInfo("CopyFile", "save start");
        // Clears the log so hasError at the end reflects only this save.
        fileOps.clearLog();
        // Also points cacheDir at this file's media folder, which the cleanup below relies on.
        String contentDir = writeCacheContent(mindFile);

        if (TextUtils.isEmpty(contentDir)) {
            ToastUtils.show(R.string.tip_save_file_failed);
            return false;
        }


        // Deletes every file in the media folder whose name is not in pendingFiles, then empties
        // the list; without needClean the list is kept.
        if (needClean) {
            File tmpMedias = new File(cacheDir);
            if (tmpMedias.exists()) {
                File[] cacheMedias = tmpMedias.listFiles();
                if (cacheMedias != null) {
                    for (File media : cacheMedias) {
                        if (media != null && !pendingFiles.contains(media.getName())) {
                            FileUtils.deleteFile(media);
                        }
                    }
                }
            }
            pendingFiles.clear();
        }

        AppLogger.logInfo("CopyFile", "save start zipMindFile");

        // zipMindFile gets no copy folder, so the cache folder itself is packed.
        return zipMindFile(mindFile, contentDir, "") && !fileOps.hasError();
    }

    /**
     * 判断文档版本大于或者等于某个版本号
     *
     * @param v1         实际版本号
     * @param v2         对比版本号
     * @param defaultVal 版本相同时的返回值
     * @return 返回判断的版本比较结果
     */
    public boolean isVersionAtLeast(String v1, String v2, boolean defaultVal) {
        // Returns true when v1 is higher, false when lower, and defaultVal when all parts match,
        // using the same dotted integer comparison as isVersionAbove: ("12.0", "9.0.0", true)
        // gives true because 12 > 9.
        String[] strVersion = v1.split("[.]");
        String[] tmpVersion = v2.split("[.]");
        List<String> listOne = new ArrayList<>(Arrays.asList(strVersion));
        List<String> listTwo = new ArrayList<>(Arrays.asList(tmpVersion));
        if (listOne.size() > listTwo.size()) {
            for (int i = 0; i < (listOne.size() - listTwo.size()); i++) {
                listTwo.add("0");
            }
        } else if (listOne.size() < listTwo.size()) {
            for (int i = 0; i < (listTwo.size() - listOne.size()); i++) {
                listOne.add("0");
            }
        }

        for (int i = 0; i < listOne.size(); i++) {
            if (TextUtil.parseIntSafe(listOne.get(i)) == TextUtil.parseIntSafe(listTwo.get(i))) {
                continue;
            } else {
                return TextUtil.parseIntSafe(listOne.get(i)) > TextUtil.parseIntSafe(listTwo.get(i));
            }
        }

        return defaultVal;
    }

    /**
     * 先把缓存内容复制到临时目录，清理未引用的媒体后再压缩保存
     *
     * @param mindFile 文件
     * @return 是否成功
     */
    public synchronized boolean saveWithCopy(MapFile mindFile) throws IOException {
        // Unlike save, pruning runs on a timestamped copy of the cache folder, so the cache keeps
        // every media file; only the copy is packed, and zipMindFile deletes it afterwards.
        AppLogger.logInfo("CopyFile", "save2 start");
        fileOps.clearLog();
        String contentDir = writeCacheContent(mindFile);

        if (TextUtils.isEmpty(contentDir)) {
            ToastUtils.show(R.string.tip_save_file_failed);
            return false;
        }

        String copyDir = FileUtils.getSaveTempRoot() + System.currentTimeMillis();
        File copyFolder = new File(copyDir);
        fileOps.validateDirectoryAndReport(copyFolder);
        fileOps.makeDirsAndReport(copyFolder);
        // The whole content folder is copied before any media is removed.
        fileOps.copyFileAndReport(contentDir, copyDir);

        File copyMedias = new File(copyDir + "/media/");
        if (copyMedias.exists()) {
            File[] medias = copyMedias.listFiles();
            if (medias != null) {
                for (File media : medias) {
                    if (media != null && !pendingFiles.contains(media.getName())) {
                        FileUtils.deleteFile(media);
                    }
                }
            }
        }
        // Cleared whether or not the copy held a media folder.
        pendingFiles.clear();

        AppLogger.logInfo("CopyFile", "save2 start zipMindFile");

        return zipMindFile(mindFile, contentDir, copyDir) && !fileOps.hasError();
    }

    /**
     * Null once the context has been released.
     */
    public Context getContext() {
        return contextRef.get();
    }

    /**
     * 写入document.xml文件的内容
     *
     * @param destDir 临时文件夹位置
     * @return 写入结果
     * @throws IOException 写入错误
     */
    public final boolean writeDocumentXml(String destDir) throws IOException {
        //先存取Document.xml
        if (TextUtils.isEmpty(createdDate)) {
            // Created date and creator are set only when the document lacks them; the modifier and
            // modified date change on every save.
            createdDate = TextUtil.getCurrentDateTime();
        }
        if (TextUtils.isEmpty(creator)) {
            creator = (String) PrefsUtils.getDefaultValue(getContext(), "nick_name", "");
        }
        modifier = (String) PrefsUtils.getDefaultValue(getContext(), "nick_name", "");
        modifiedDate = TextUtil.getCurrentDateTime();

        File directory = new File(destDir);

        // Returns false if the folder cannot be made; failing to create the cache file below also
        // gives false.
        if (!fileOps.makeDirsAndReport(directory)) {
            return false;
        }

        String stmp = "/document_cache.xml";
        File filecache = new File(directory.getAbsolutePath() + stmp);
        // The element tree goes to document_cache.xml first and is renamed onto document.xml only
        // after it has been written.
        if (fileOps.createFileAndReport(filecache)) {
            XmlElement documentEle = XmlElement.createTagged(
                    "Document");//首先创建节点
            documentEle.setAttrString("DocGuid",
                    docGuid);
            // Version and DocVersion are fixed literals, whatever values were read when the
            // document was opened.
            documentEle.setAttrString("Version", "10.0");
            documentEle.setAttrString("DocVersion", "12.0");
            //Properties节点
            XmlElement propertiesEle = XmlElement.createTagged("Properties");
            documentEle.addChild(propertiesEle);
            XmlElement autoLayoutEle = XmlElement.createTagged("AutoLayout");
            propertiesEle.addChild(autoLayoutEle);
            autoLayoutEle.setAttrString("V", String.valueOf(autoLayout));
            XmlElement timelineEle = XmlElement.createTagged("TimelineWidth");
            propertiesEle.addChild(timelineEle);
            timelineEle.setAttrString("V", String.valueOf(timelineWidth));

            XmlElement calloutEle = XmlElement.createTagged("CalloutLayout");
            propertiesEle.addChild(calloutEle);
            calloutEle.setAttrString("V", String.valueOf(calloutLayout));

            XmlElement dpiEle = XmlElement.createTagged("Dpi");
            propertiesEle.addChild(dpiEle);
            // Stores the current screen density rather than the dpi field read on open.
            dpiEle.setAttrString("V", String.valueOf(ScreenScale.getDensity()));

            XmlElement platformEle = XmlElement.createTagged("Platform");
            propertiesEle.addChild(platformEle);
            platformEle.setAttrString("V", platform);

            XmlElement createdDateEle = XmlElement.createTagged("CreatedDate");
            propertiesEle.addChild(createdDateEle);
            createdDateEle.setAttrString("V", createdDate);

            XmlElement creatorEle = XmlElement.createTagged("Creator");
            propertiesEle.addChild(creatorEle);
            creatorEle.setAttrString("V", creator);

            XmlElement modifiedDateEle = XmlElement.createTagged("ModifiedDate");
            propertiesEle.addChild(modifiedDateEle);
            modifiedDateEle.setAttrString("V", modifiedDate);

            XmlElement modifierEle = XmlElement.createTagged("Modifier");
            propertiesEle.addChild(modifierEle);
            modifierEle.setAttrString("V", modifier);

            XmlElement screenWidthEle = XmlElement.createTagged("ScreenWidth");
            propertiesEle.addChild(screenWidthEle);
            screenWidthEle.setAttrString("V",
                    String.valueOf(ScreenUtils.getScreenWidth(getContext())));

            XmlElement screenHeightEle = XmlElement.createTagged("ScreenHeight");
            propertiesEle.addChild(screenHeightEle);
            screenHeightEle.setAttrString("V",
                    String.valueOf(ScreenUtils.getScreenHeight(getContext())));

            XmlElement ModifyPlatformEle = XmlElement.createTagged("ModifyPlatform");
            propertiesEle.addChild(ModifyPlatformEle);
            ModifyPlatformEle.setAttrString("V", "android");

            StringBuilder allPageName;
            // Names follow the page file names the save writes, "page", "page1", "page2" for three
            // pages, so the next open orders the pages as the list stands now.
            allPageName = new StringBuilder("page");

            for (int i = 1; i < pages.size(); i++) {
                allPageName.append(";").append("page").append(i);
            }

            XmlElement pagesEle = XmlElement.createTagged("Pages");
            propertiesEle.addChild(pagesEle);
            pagesEle.setAttrString("V", allPageName.toString());

            XmlElement activeEle = XmlElement.createTagged("ActiveIndex");
            propertiesEle.addChild(activeEle);
            // -1 when the active map is not among the pages.
            activeEle.setAttrString("V",
                    String.valueOf(getPages().indexOf(editor.getActiveMap())));


            //创建版本
            XmlElement createdVersionEle = XmlElement.createTagged("CreatedVersion");
            propertiesEle.addChild(createdVersionEle);
            createdVersionEle.setAttrString("V", createdVersion);

            //region GanttOption节点
            XmlElement ganttEle = XmlElement.createTagged("GanttOption");
            documentEle.addChild(ganttEle);
            //WorkDay节点
            XmlElement workDayEle = XmlElement.createTagged("WorkDay");
            ganttEle.addChild(workDayEle);
            workDayEle.setAttrString("V", formatWorkDays());
            XmlElement majorTickEle = XmlElement.createTagged("MajorTick");
            ganttEle.addChild(majorTickEle);
            majorTickEle.setAttrString("V", String.valueOf(majorTick));
            XmlElement minorTickEle = XmlElement.createTagged("MinorTick");
            ganttEle.addChild(minorTickEle);
            minorTickEle.setAttrString("V", String.valueOf(minorTick));
            XmlElement startDateEle = XmlElement.createTagged("StartDate");
            ganttEle.addChild(startDateEle);
            startDateEle.setAttrString("V", String.valueOf(startDate));
            XmlElement fishishDateEle = XmlElement.createTagged("FinishDate");
            ganttEle.addChild(fishishDateEle);
            fishishDateEle.setAttrString("V", String.valueOf(finishDate));
            XmlElement startTimeEle = XmlElement.createTagged("StartTime");
            ganttEle.addChild(startTimeEle);
            startTimeEle.setAttrString("V", String.valueOf(startTime));
            XmlElement finishTimeEle = XmlElement.createTagged("FinishTime");
            ganttEle.addChild(finishTimeEle);
            finishTimeEle.setAttrString("V", String.valueOf(finishTime));
            XmlElement unitWidthEle = XmlElement.createTagged("UnitWidth");
            ganttEle.addChild(unitWidthEle);
            unitWidthEle.setAttrString("V", String.valueOf(unitWidth));
            XmlElement changeMinorEle = XmlElement.createTagged("ChangeMinor");
            ganttEle.addChild(changeMinorEle);
            changeMinorEle.setAttrString("V", String.valueOf(changeMinor));

            //endregion

            if (watermark != null) {
                // Watermark, mark sheets and idea sheet are appended only when present; mark
                // sheets also receive cacheDir.
                watermark.writeTo(documentEle);
            }

            if (imageStore != null && imageStore.getGroups().size() > 0) {
                imageStore.saveToXml(this, documentEle, cacheDir);
            }

            if (ideaSheet != null && ideaSheet.getCount() > 0) {
                ideaSheet.writeXml(documentEle);
            }


            // Written to the cache file, then renamed onto document.xml.
            documentEle.writeToFile(filecache);
            File docFile = new File(directory.getAbsolutePath() + "/document.xml");
            fileOps.validateDirectoryAndReport(docFile);
            fileOps.renameFileAndReport(filecache, docFile);
            return true;
        }
        return false;
    }


    /**
     * 将.mind文档的所有Page页签导出为pdf文件
     *
     * @param pdfPath 创建的pdf的路径
     */
    public Uri exportPdf(String pdfPath, boolean currentPage) {
        // Returns null for a document with no pages; otherwise the Uri of the written PDF, or
        // whatever was set before a write error, which may be null.
        Uri savePdfUri = null;
        if (pages.size() <= 0) {
            return null;
        }
        // With currentPage only the page equal to the editor's active map is chosen; otherwise all
        // pages.
        List<Integer> pageIds = new ArrayList<>();
        if (currentPage) {
            for (int i = 0; i < pages.size(); i++) {
                if (editor.getActiveMap() == pages.get(i)) {
                    pageIds.add(i);
                }
            }
        } else {
            for (int i = 0; i < pages.size(); i++) {
                pageIds.add(i);
            }
        }
        int maxWidth = 0;
        int maxHeight = 0;
        List<RectF> rectPages = new ArrayList<>();
        // rectPages keeps one entry per page so it can be indexed like pages, but only chosen
        // pages get real bounds; the largest chosen width and height become every PDF page's size.
        for (int ii = 0; ii < pages.size(); ii++) {
            RectF rg = new RectF();
            rectPages.add(rg);
            if (pageIds.contains(ii)) {
                rg.set(pages.get(ii).getBoundsFor(15));
                maxWidth = (int) Math.max(rg.width(), maxWidth);
                maxHeight = (int) Math.max(rg.height(), maxHeight);
            }
        }
        PdfDocument pdfDoc = new PdfDocument();
        float height = 0;
        for (int i = 0; i < pages.size(); i++) {
            if (pageIds.contains(i)) {
                // Each page's render cache is released before and after it is drawn.
                pages.get(i).releaseRenderCache(true);
                RectF rectArea = rectPages.get(i);
                // The drawn area is the bounds plus 90 on each side, 180 in all.
                int ww = (int) (rectArea.width() + 180);
                int hh = (int) (rectArea.height() + 180);
                PdfDocument.PageInfo pageInfo2 = new PdfDocument.PageInfo.Builder(maxWidth, maxHeight, pageIds.size()).create();
                PdfDocument.Page page = pdfDoc.startPage(pageInfo2);
                Canvas canvas = page.getCanvas();

                height += maxHeight;
                // Scales the area to fit the page and centres it along the axis with room to
                // spare. Example: page 1000 by 800 and area 680 by 480 give scale min(1.47, 1.67)
                // = 1.47; width is the tighter side, so the area moves down by (800 - 480 × 1.47)
                // / 2 ≈ 47 page units, which is 32 units before scaling.
                float scale2 = Math.min(maxWidth * 1.0f / ww, maxHeight * 1.0f / hh);
                canvas.save();
                canvas.scale(scale2, scale2);
                if (maxWidth * 1.0f / ww < maxHeight * 1.0f / hh) {
                    canvas.translate(0, (maxHeight - hh * scale2) * 0.5f * (1 / scale2));
                } else {
                    canvas.translate((maxWidth - ww * scale2) * 0.5f * (1 / scale2), 0);
                }

                // Moves the bounds' top-left, less the 90 margin, to the origin.
                int l = Math.round(rectArea.left * 1.0f);
                int t = Math.round(rectArea.top * 1.0f);
                canvas.translate(-l + 90.0F, -t + 90.0F);

                // drawPage gets true for its flag when the stored "subscription" preference is 0.
                int vip = (int) PrefsUtils.getDefaultValue(getContext(), "subscription", 0);
                RectF clipRect = new RectF(0, 0, ww, hh);
                pages.get(i).drawPage(canvas, 80, vip == 0, l - 90.0F, t - 90.0F, clipRect);

                canvas.restore();

                canvas.translate(0, -height);
                pdfDoc.finishPage(page);
                pages.get(i).releaseRenderCache(true);
            }
        }
        try {
            // From Android 10 the PDF is written through the content resolver to the Uri for the
            // path, and the Uri returned is the one from insertMedia; older versions write the
            // file directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The name without folder and extension: "/a/b/map.pdf" gives "map".
                String pdfName = pdfPath.substring(pdfPath.lastIndexOf(File.separator) + 1, pdfPath.lastIndexOf("."));
                savePdfUri = FileUtils.getContentUri(getContext(), new File(pdfPath));
                try (OutputStream stream = getContext().getContentResolver().openOutputStream(savePdfUri)) {
                    if (stream != null) {
                        pdfDoc.writeTo(stream);
                        stream.flush();
                    }
                }
                savePdfUri = FileUtils.insertMedia(getContext(), pdfPath, pdfName);
            } else {
                FileOutputStream fos = new FileOutputStream(pdfPath);
                pdfDoc.writeTo(fos);
                fos.close();
                savePdfUri = FileUtils.getContentUri(getContext(), new File(pdfPath));
            }

        } catch (Exception ex) {
            // Write errors are printed only; the PdfDocument is closed in every case.
            ex.printStackTrace();
        } finally {
            pdfDoc.close();
        }

        return savePdfUri;
    }

    /**
     * 对云空间文件进行加密
     *
     * @return 是否成功
     */
    public final boolean saveEncrypted(MapFile aFile) throws IOException {
        //获取当前目录的文件密码
        StringBuilder password = new StringBuilder(MapFileUtils.getPassword(aFile));
        // Pads the password with 'x' to at least 16 characters: "abc" becomes "abc" followed by 13
        // 'x'. Longer passwords are kept whole.
        while (password.length() < 16) {
            password.append("x");
        }

        //拷贝到一个临时目录
        String desPath = FileUtils.getEncryptTempRoot() + System.currentTimeMillis();
        // Works on a timestamped copy of the cache folder, so the cache itself is not encrypted.
        String fileCloudPath = MapFileUtils.getFileDir(aFile);
        fileOps.copyFileAndReport(fileCloudPath, desPath);

        String srcFile = fileCloudPath + "/encryptedPassword/encryptedPassword";
        //加密密码文件夹
        File encryptedPwd = new File(desPath + "/encryptedPassword");
        // The copied password folder is emptied and refilled with the cache's password file.
        if (encryptedPwd.exists() && encryptedPwd.isDirectory()) {
            FileUtils.clearDirectory(encryptedPwd);
            FileUtils.copyFile(srcFile, encryptedPwd.getPath());
        }

        //page文件夹
        File pageFile = new File(desPath + File.separator + "page");
        // Page and mmpage files are replaced with their whole encrypted content, but only when
        // encryption returns a non-empty result.
        File[] pageFiles = pageFile.listFiles();
        if (pageFiles != null) {
            for (File file : pageFiles) {
                byte[] mindContent = FileUtils.readBytes(file);
                byte[] encryptContent = OpenSSlUtil.encryptAes(password.toString(), mindContent);
                if (encryptContent != null && encryptContent.length > 0) {
                    fileOps.validateDirectoryAndReport(file);
                    FileUtils.writeBytes(file, encryptContent);
                }
            }
        }

        //mmpage文件夹
        File mmpageFile = new File(desPath + File.separator + "mmpage");
        File[] mmpageFiles = mmpageFile.listFiles();
        if (mmpageFiles != null) {
            for (File file : mmpageFiles) {
                byte[] mindContent = FileUtils.readBytes(file);
                byte[] encryptContent = OpenSSlUtil.encryptAes(password.toString(), mindContent);
                if (encryptContent != null && encryptContent.length > 0) {
                    fileOps.validateDirectoryAndReport(file);
                    FileUtils.writeBytes(file, encryptContent);
                }
            }
        }

        //加密媒体文件
        File mediaFile = new File(desPath + File.separator + "media");
        File[] mediaFiles = mediaFile.listFiles();
        if (mediaFiles != null) {
            for (File file : mediaFiles) {
                byte[] mediaContent = FileUtils.readBytes(file);
                // Media files over 800 bytes go to encryptAesRange for the range 0 to 800 and that
                // same array is written back; files of 800 bytes or less are replaced by the
                // encryptAes result.
                if (mediaContent.length > 800) {
                    OpenSSlUtil.encryptAesRange(password.toString(), mediaContent, 0, 800);
                } else {
                    mediaContent = OpenSSlUtil.encryptAes(password.toString(), mediaContent);
                }
                if (mediaContent != null) {
                    FileUtils.writeBytes(file, mediaContent);
                }
            }
        }

        String zipDirPath = desPath + getContext().getString(R.string.zip);
        // Only a verified zip continues: it is renamed to the encrypted file name and copied over
        // the map file's local path.
        boolean validUntouched = fileOps.zipAndVerify(desPath, zipDirPath);

        if (validUntouched) {
            File zipFile = new File(zipDirPath);
            //新的加密文件
            String mindName = desPath + getContext().getString(R.string.emmx);
            File newEncryptFile = new File(mindName);
            fileOps.renameFileAndReport(zipFile, newEncryptFile);
            fileOps.copyFileAndReport(mindName, aFile.getFileLocalPath());
            return true;
        }
        // False only when the zip check fails.
        return false;
    }

    /**
     * 将.mind文档的所有Page页签导出为pdf文件 但tiled模式导出时，会以所有页签的最大宽度为基准，所有页签都变成一样宽度。页签高度按页签自身高度，高度不做统一。
     *
     * @param pdfPath 创建的pdf的路径
     */
    public Uri exportPdfTiled(String pdfPath, boolean currentPage) {
        // Unlike exportPdf there is no scaling: every PDF page has the widest chosen area's width,
        // bounds plus 180, and its own area's height.
        Uri savePdfUri = null;
        if (pages.size() <= 0) {
            return null;
        }
        List<Integer> pageIds = new ArrayList<>();
        if (currentPage) {
            for (int i = 0; i < pages.size(); i++) {
                if (editor.getActiveMap() == pages.get(i)) {
                    pageIds.add(i);
                }
            }
        } else {
            for (int i = 0; i < pages.size(); i++) {
                pageIds.add(i);
            }
        }
        int maxWidth = 0;
        List<RectF> rectPages = new ArrayList<>();
        for (int ii = 0; ii < pages.size(); ii++) {
            RectF rg = new RectF();
            rectPages.add(rg);
            if (pageIds.contains(ii)) {
                rg.set(pages.get(ii).getBoundsFor(15));
                // Width includes the 180 margin here, so with areas 500 and 800 wide every page is
                // 980 wide.
                maxWidth = Math.max((int) (rg.width() + 180), maxWidth);
            }
        }
        PdfDocument pdfDoc = new PdfDocument();
        float height = 0;
        for (int i = 0; i < pages.size(); i++) {
            if (pageIds.contains(i)) {
                pages.get(i).releaseRenderCache(true);
                RectF rectArea = rectPages.get(i);
                int ww = (int) (rectArea.width() + 180);
                int hh = (int) (rectArea.height() + 180);
                PdfDocument.PageInfo pageInfo2 = new PdfDocument.PageInfo.Builder(maxWidth, hh, pageIds.size()).create();
                PdfDocument.Page page = pdfDoc.startPage(pageInfo2);
                Canvas canvas = page.getCanvas();
                height += hh;
                canvas.save();
                // Centres each area horizontally: the 500-wide page, 680 with margins, moves right
                // by (980 - 680) / 2 = 150.
                canvas.translate((maxWidth - ww) * 0.5f, 0);
                int l = Math.round(rectArea.left * 1.0f);
                int t = Math.round(rectArea.top * 1.0f);
                canvas.translate(-l + 90.0F, -t + 90.0F);

                int vip = (int) PrefsUtils.getDefaultValue(getContext(), "subscription", 0);
                RectF clipRect = new RectF(0, 0, ww, hh);
                pages.get(i).drawPage(canvas, 80, vip == 0, l - 90.0F, t - 90.0F, clipRect);

                canvas.restore();

                canvas.translate(0, -height);
                pdfDoc.finishPage(page);
                pages.get(i).releaseRenderCache(true);
            }
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String pdfName = pdfPath.substring(pdfPath.lastIndexOf(File.separator) + 1, pdfPath.lastIndexOf("."));
                savePdfUri = FileUtils.getContentUri(getContext(), new File(pdfPath));
                OutputStream stream = getContext().getContentResolver().openOutputStream(savePdfUri);
                if (stream != null) {
                    pdfDoc.writeTo(stream);
                    stream.flush();
                    stream.close();
                }
                savePdfUri = FileUtils.insertMedia(getContext(), pdfPath, pdfName);
            } else {
                FileOutputStream fos = new FileOutputStream(pdfPath);
                pdfDoc.writeTo(fos);
                fos.close();
                savePdfUri = FileUtils.getContentUri(getContext(), new File(pdfPath));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            pdfDoc.close();
        }
        // Same write and Uri rules as exportPdf.
        return savePdfUri;
    }

    /**
     * 将文档内容写入缓存目录
     *
     * @param mindFile 文件
     * @return 缓存目录，失败时为空串
     * @throws IOException 写入错误
     */
    public final synchronized String writeCacheContent(MapFile mindFile) throws IOException {
        // Writes every part of the document into the file's cache folder and returns that folder,
        // or "" when a required part fails. Failures of the page XML and theme parts are posted on
        // the exception channel but do not stop the save.
        AppLogger.logInfo("CopyFile", "saveMindFileContent start");
        if (mindFile == null) {
            fileOps.appendLog("mindFile is null");
            return "";
        }
        // Starts fresh relationship state for this save: pendingFiles empty, relCounter at 1 and a
        // new empty relationships root that writeRelsCache writes later.
        pendingFiles.clear();
        relCounter = 1;
        this.relationships = XmlElement.createTagged(
                getContext().getString(R.string.Relationships_str));
        errorPending = false;
        String filePath = MapFileUtils.getFileDir(mindFile);
        File cacheFile = new File(filePath);
        // A missing cache folder is recorded as an error and the steps still run, so save and
        // saveWithCopy end with false through fileOps.hasError.
        if (!cacheFile.exists()) {
            fileOps.addError("cache folder is not exist");
        }
        // Set before pages are written so media paths recorded while writing point at this file's
        // media folder; setCacheDir also moves stored paths to that folder.
        setCacheDir(filePath + "/media/");
        File dirMedia = new File(cacheDir);
        if (!fileOps.makeDirsAndReport(dirMedia)) {
            LiveDataBus.getInstance().getChannel("bus_key_exception").setValue(new Exception("创建缓存目录失败"));
            return "";
        }
        // The binary pages are required: their failure ends the save with "".
        if (!writeMmpageCache(filePath)) {
            LiveDataBus.getInstance().getChannel("bus_key_exception").setValue(new Exception("脑图内容kiwi保存失败"));
            return "";
        }
        // XML page failure is reported but tolerated.
        if (!writePageCache(filePath)) {
            LiveDataBus.getInstance().getChannel("bus_key_exception").setValue(new Exception("脑图内容xml保存失败"));
        }
        // document.xml is required, as are the rels files below; theme failure is only reported.
        if (!writeDocumentXml(filePath)) {
            LiveDataBus.getInstance().getChannel("bus_key_exception").setValue(new Exception("文档配置保存失败"));
            return "";
        }
        if (!writeThemeXml(filePath)) {
            LiveDataBus.getInstance().getChannel("bus_key_exception").setValue(new Exception("文档自定义样式保存失败"));
        }

        if (!writeRelsCache(filePath)) {
            LiveDataBus.getInstance().getChannel("bus_key_exception").setValue(new Exception("文档Format保存失败"));
            return "";
        }
        AppLogger.logInfo("CopyFile", "saveMindFileContent end");

        return filePath;
    }


    /**
     * 将内部的位图导出到指定目录
     *
     * @param savePicPath 保存图片路径
     */
    public ArrayList<Uri> exportImages(String savePicPath, boolean currentPage, boolean has_background) {
        // Returns null when the editor has no active map; otherwise the Uris saved so far, even
        // when an error stops the loop.
        Uri saveUri;
        if (editor.getActiveMap() == null) {
            return null;
        }
        int vip = (int) PrefsUtils.getDefaultValue(getContext(), "subscription", 0);
        ArrayList<Uri> pngUris = new ArrayList<>();

        try {
            for (int page = 0; page < pages.size(); page++) {
                if (!currentPage || editor.getActiveMap() == pages.get(page)) {
                    // A side measured as 0 becomes 10, and the size is then enlarged by a factor
                    // that shrinks as the page grows.
                    RectF pagerect = pages.get(page).getBoundsFor(64);
                    int w1 = Math.round(pagerect.width());
                    int h1 = Math.round(pagerect.height());
                    if (w1 == 0) {
                        w1 = 10;
                    }
                    if (h1 == 0) {
                        h1 = 10;
                    }
                    // Both sides under 2000 are multiplied by 4, under 5000 by 3, under 8000 by 2,
                    // under 10000 by 1.5, and under 14000 by 1.2, or 1.1 for a single-page
                    // document; e.g. 1200 by 800 becomes 4800 by 3200.
                    if (w1 < 2000 && h1 < 2000) {
                        w1 += w1 * 3;
                        h1 += h1 * 3;
                    } else if (w1 < 5000 && h1 < 5000) {
                        w1 += w1 * 2;
                        h1 += h1 * 2;
                    } else if (w1 < 8000 && h1 < 8000) {
                        w1 += w1;
                        h1 += h1;
                    } else if (w1 < 10000 && h1 < 10000) {
                        // Compound assignment truncates to int: 9001 × 1.5 gives 13501.
                        w1 *= 1.5;
                        h1 *= 1.5;
                    } else if (w1 < 14000 && h1 < 14000) {
                        w1 *= pages.size() > 1 ? 1.2 : 1.1;
                        h1 *= pages.size() > 1 ? 1.2 : 1.1;
                    } else if (pages.size() > 1) {
                        if (w1 > 14000) {
                            h1 = h1 * 14000 / w1;
                            w1 = 14000;
                        } else {
                            w1 = w1 * 16000 / h1;
                            h1 = 16000;
                        }
                    } else {
                        if (w1 > 16000) {
                            h1 = h1 * 16000 / w1;
                            w1 = 16000;
                        } else {
                            w1 = w1 * 16000 / h1;
                            h1 = 16000;
                        }
                    }
                    // The render gets true for its last flag when the stored "subscription"
                    // preference is 0.
                    Bitmap bm = pages.get(page).renderBitmapFull(-1, w1, h1, 65616, 100, has_background, vip == 0);
                    if (bm != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // From Android 10 the image goes to the media store, named with the
                            // last part of savePicPath including its leading separator; older
                            // versions write a PNG named after the page into savePicPath.
                            String pngName = savePicPath.substring(savePicPath.lastIndexOf(File.separator));
                            saveUri = FileUtils.saveBitmapToMediaStore(getContext(), pngName, pages.get(page).getName(), bm, 100);
                        } else {
                            String pngFile = savePicPath + "/" + pages.get(page).getName() + getContext().getString(R.string.png);
                            saveBitmap(pngFile, bm, "PNG", 100);
                            saveUri = FileUtils.getContentUri(getContext(), new File(pngFile));
                        }
                        pngUris.add(saveUri);
                        BitmapUtils.recycle(bm);
                    }
                }
            }

            // On Android 10 and later the savePicPath entry is deleted afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File file = new File(savePicPath);
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLogger.logWarn(ex.getMessage());
        }

        return pngUris;
    }

    /**
     * 增量保存到缓存目录
     *
     * @param mindFile 文件
     * @return 是否成功
     * @throws IOException 写入错误
     */
    public synchronized boolean saveIncremental(MapFile mindFile) throws IOException {
        // Writes pages and relationship data only, not document.xml or theme.xml, and keeps
        // pendingFiles and relCounter as they are; returns true only when the page writes and the
        // rels step all succeed.
        fileOps.clearLog();
        if (mindFile == null) {
            fileOps.appendLog("mindFile is null");
            return false;
        }
        errorPending = false;
        String filePath = MapFileUtils.getFileDir(mindFile);
        File tempfile = new File(filePath);
        boolean tmpExist = tempfile.exists();
        if (!tmpExist) {
            fileOps.addError("cache folder is not exist");
        }
        setCacheDir(filePath + "/media/");
        File mediaDir = new File(cacheDir);
        if (!fileOps.makeDirsAndReport(mediaDir)) {
            return false;
        }
        String relFilePath = filePath + File.separator + "rels";
        File relFile = new File(relFilePath);
        boolean relFileExist = relFile.exists();
        if (!relFileExist) {
            fileOps.addError("rels folder is not exist");
        }

        // When the cache or rels folder was missing, a new relationships root is made if the
        // current one has no tag, so writeRelsCache below has a root to write.
        if (!tmpExist || !relFileExist) {
            if (relationships.tag == null) {
                this.relationships = XmlElement.createTagged(
                        getContext().getString(R.string.Relationships_str));
            }
        }

        //有一个没有保存成功定义为保存不成功
        boolean result = writeMmpageCache(filePath) && writePageCache(filePath);
        boolean saved = false;
        // result already holds both page writes, and page XML was attempted only when the binary
        // write returned true; saved stays false when the rels folder cannot be made.
        if (fileOps.makeDirsAndReport(relFile)) {
            // With both folders present, only page_formats.xml is rewritten, through a temp file
            // renamed over it when it exists or directly when it does not, and page_rels.xml is
            // left as is; otherwise the full rels write runs.
            if (tmpExist && relFileExist) {
                File file = new File(relFilePath + File.separator + "page_formats.xml");
                if (file.exists()) {

                    File cacheFormatFile = new File(relFilePath + File.separator + "temp_page_formats.xml");
                    fileOps.validateDirectoryAndReport(cacheFormatFile);
                    if (fileOps.createFileAndReport(cacheFormatFile)) {
                        resourceMap.save(cacheFormatFile);
                        fileOps.validateDirectoryAndReport(file);
                        result = result && fileOps.renameFileAndReport(cacheFormatFile, file);
                    } else {
                        fileOps.addError("temp format file create fail");
                    }
                } else {
                    // Failing to create a missing page_formats.xml returns false at once.
                    if (fileOps.createFileAndReport(file)) {
                        resourceMap.save(file);
                    } else {
                        return false;
                    }
                }
                saved = result;
            } else {
                saved = result && writeRelsCache(filePath);
            }
        }
        return saved;
    }

    /**
     * Replaces the cloud file with a clone and has the editor reset the active map's main idea.
     */
    public void bindCloudFile(CloudMapFileVO cloudFile) {
        setCloudFile(cloudFile);
        editor.resetMainIdea(this.editor.getActiveMap(), true);
    }

    /**
     * 写入mmpage文件
     *
     * @param path 缓存路径(打开文件时的临时路径)
     * @return 是否成功
     * @throws IOException 写入错误
     */
    public final synchronized boolean writeMmpageCache(String path) throws IOException {
        // Writes page.bin, page1.bin, page2.bin and so on into mmpage_cache, then renames that
        // folder to mmpage. The first failing page returns false before the rename, so the
        // existing mmpage folder stays as it was.
        String cachePath = path + File.separator + "mmpage_cache" + File.separator;

        File directory = new File(cachePath);
        if (!fileOps.makeDirsAndReport(directory)) {
            return false;
        }

        for (int page = 0; page < pages.size(); page++) {
            // The first page has no number, matching the names writeDocumentXml lists in Pages.
            String pageIndex = (page == 0 ? "" : page) + "";
            String name = "page" + pageIndex + ".bin";
            File filerely = new File(cachePath + name);
            if (!fileOps.createFileAndReport(filerely)) {
                return false;
            }
            KWObject kwObject = new KWObject();
            pages.get(page).toObject(this, kwObject, 0);
            boolean saveKiwi = EDDocumentKiwi.saveToKiwi(kwObject, filerely.getAbsolutePath());
            if (saveKiwi) {
                AppLogger.logDebug("------ save kiwi success");
            } else {
                AppLogger.logDebug("------ save kiwi fail");
                // The kiwi error is logged, posted when non-empty, and cleared.
                fileOps.appendLog("save kiwi fail: " + kiwiError);
                if (!TextUtils.isEmpty(kiwiError)) {
                    LiveDataBus.getInstance().getChannel("bus_key_doc_kiwi_error").setValue("saveKiwi-" + kiwiError);
                }
                kiwiError = "";
                return false;
            }
        }
        File docFile = new File(path + File.separator + "mmpage");
        fileOps.validateDirectoryAndReport(docFile);
        fileOps.renameFileAndReport(directory, docFile);
        return true;
    }

    /**
     * 写入page文件
     *
     * @param path 文件路径
     */
    public final synchronized boolean writePageCache(String path) throws IOException {
        // Same cache-then-rename scheme as writeMmpageCache, with page.xml, page1.xml and so on; a
        // page whose file cannot be created is skipped and the method still returns true.
        String cachePath = path + "/page_cache/";
        File directory = new File(cachePath);
        if (!fileOps.makeDirsAndReport(directory)) {
            return false;
        }
        for (int page = 0; page < pages.size(); page++) {
            String pageIndex = (page == 0 ? "" : page) + "";
            String name = "page" + pageIndex + ".xml";
            File filerely = new File(cachePath + name);
            if (fileOps.createFileAndReport(filerely)) {
                XmlElement relyE = XmlElement.createTagged("Page");
                pages.get(page).writeXml(relyE, 0);
                relyE.writeToFile(filerely);
            }
        }
        File docFile = new File(path + "/page");
        fileOps.validateDirectoryAndReport(docFile);
        fileOps.renameFileAndReport(directory, docFile);

        return true;
    }


    /**
     * 获取资源文件夹路径
     *
     * @return 路径
     */
    public String getCacheDir() {
        return cacheDir;
    }


    public int getRelCounter() {
        return relCounter;
    }


    public int getTimelineWidth() {
        return timelineWidth;
    }

    /**
     * 根据id定位
     *
     * @param id 节点 id
     * @return Node
     */
    public Shape findPageById(int id) {
        // Searches pages in list order and returns the first shape with that id from any page, or
        // null.
        for (int page = 0; page < pages.size(); page++) {
            Shape shape = pages.get(page).getNodeById(id);
            if (shape != null) {
                return shape;
            }
        }
        return null;
    }


    /**
     * @return 判断文档版本是否大于9.2.0
     */
    public boolean isDocVersionAbove92() {
        // Passes "12.0" as the document version, so with docVersion set it compares docVersion
        // against "12.0", and only with docVersion empty compares version against "9.2.0".
        return isDocVersionAbove("12.0", "9.2.0");
    }

    /**
     * 压缩缓存目录并写回文件；传入复制目录时压缩复制目录，加密文件另行处理
     *
     * @param mindFile   文件
     * @param contentDir 缓存目录
     * @param copyDir    复制目录，可为空
     * @return 是否成功
     * @throws IOException 写入错误
     */
    public final synchronized boolean zipMindFile(MapFile mindFile, String contentDir, String copyDir) throws IOException {
        // Packs the content folder, or copyDir when one is given, into a zip beside it and copies
        // the zip over the map file's local path. Returns false when the file has no unpacked
        // cache or the zip check fails.
        AppLogger.logInfo("CopyFile", "zipMindFile start");
        boolean useCopy = !TextUtils.isEmpty(copyDir);
        if (useCopy) {
            contentDir = copyDir;
        }
        if (MapFileUtils.isUnzipped(mindFile)) {
            // Encrypted files go through saveEncrypted, which works from the file's own cache
            // folder rather than contentDir.
            if (MapFileUtils.isEncrypted(mindFile)) {
                return saveEncrypted(mindFile);
            }
            String zipPath = contentDir + getContext().getString(R.string.zip);
            boolean zipped = fileOps.zipAndVerify(contentDir, zipPath);
            // The copy folder is deleted right after zipping, whether or not the zip passed.
            if (useCopy) {
                fileOps.deleteAndReport(contentDir);
            }
            if (zipped) {
                File zipFile = new File(zipPath);
                fileOps.renameFileAndReport(zipFile, zipFile);
                // The old map file is deleted before the zip is copied over it, and the zip is
                // removed afterwards.
                fileOps.deleteAndReport(mindFile.getFileLocalPath());
                fileOps.copyFileAndReport(zipPath, mindFile.getFileLocalPath());
                fileOps.deleteAndReport(zipPath);
                AppLogger.logInfo("CopyFile", "zipMindFile success");
                return true;
            }
        } else {
            AppLogger.logInfo("CopyFile", "zipMindFile fail : mindFile cache is not exist");
            fileOps.appendLog("mindFile cache is not exist");
        }
        return false;
    }

    /**
     * 保存编组信息到rels下page_formats.xml
     *
     * @param path 路径
     * @return true 成功
     * @throws IOException 异常
     */
    public final boolean writeRelsCache(String path) throws IOException {
        // Writes page_rels.xml from relationships and page_formats.xml from the format table into
        // rels_cache, then renames it to rels. Returns false when the folder or page_formats.xml
        // cannot be created; a page_rels.xml that cannot be created is skipped.
        String cachePath = path + "/rels_cache/";
        File directory = new File(cachePath);
        if (!fileOps.makeDirsAndReport(directory)) {
            return false;
        }
        File docRe = new File(cachePath + "page_rels.xml");
        if (fileOps.createFileAndReport(docRe)) {
            relationships.writeToFile(docRe);
        }

        File rePo = new File(cachePath + "page_formats.xml");
        if (fileOps.createFileAndReport(rePo)) {
            resourceMap.save(rePo);
            File docFile = new File(path + "/rels");
            fileOps.validateDirectoryAndReport(docFile);
            fileOps.renameFileAndReport(directory, docFile);

            return true;
        }
        return false;
    }

    /**
     * 写入theme.xml文件的内容
     *
     * @param filePath 缓存地址
     * @return 是否写入成功
     * @throws IOException errror
     */
    public final boolean writeThemeXml(String filePath) throws IOException {
        // Writes one theme entry per distinct theme id across the pages into theme_cache.xml, then
        // renames it to theme.xml.
        File destDir = new File(filePath);
        if (!fileOps.makeDirsAndReport(destDir)) {
            return false;
        }

        String stmp = "/theme_cache.xml";
        File filecache = new File(filePath + stmp);
        if (fileOps.createFileAndReport(filecache)) {
            FileOutputStream os = new FileOutputStream(filecache);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(os, "utf-8");
            serializer.startDocument("utf-8", null);
            XmlElement tEle = XmlElement.createTagged("Themes");
            // Ids already written are kept here so each theme appears once, taken from the first
            // page that uses it.
            List<Integer> lstThemeId = new ArrayList<>();
            for (int i = 0; i < pages.size(); i++) {
                if (!lstThemeId.contains(pages.get(i).getColorTheme().getThemeIdValue())) {
                    lstThemeId.add(pages.get(i).getColorTheme().getThemeIdValue());
                    pages.get(i).getColorTheme().writeToXml(themeStore, tEle);
                }
            }
            tEle.writeToFile(filecache);

            serializer.endDocument();
            serializer.flush();
            os.close();

            File docFile = new File(destDir.getAbsolutePath() + "/theme.xml");
            fileOps.validateDirectoryAndReport(docFile);
            fileOps.renameFileAndReport(filecache, docFile);

            return true;
        }
        return false;
    }

    /**
     * @param filePath bitmap路径
     * @param bm       bitmap
     * @param picName  图片格式
     * @param quality  品质
     */
    public void saveBitmap(String filePath, Bitmap bm, String picName, int quality) {
        // Writes JPEG for "JPEG" or "JPG" and PNG for "PNG", in any case; returns silently when
        // the file cannot be created and prints any error.
        try {
            File f = new File(filePath);
            if (!FileHelper.canCreateFile(f)) {
                return;
            }
            FileOutputStream out = new FileOutputStream(f.getPath());
            if ("JPEG".equalsIgnoreCase(picName) || "JPG".equalsIgnoreCase(picName)) {
                bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } else if ("PNG".equalsIgnoreCase(picName)) {
                bm.compress(Bitmap.CompressFormat.PNG, quality, out);
            }
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 将.mind显示区域导出为svg图片
     *
     * @param svgPath 创建的svg的路径
     */
    public List<String> exportSvg(String svgPath, String svgName) {
        // Returns null when the folder cannot be made or an error occurs, else the written paths;
        // svgPath is joined to the name with no separator added, so it must end with one.
        if (!FileHelper.canMakeDirs(new File(svgPath))) {
            return null;
        }
        try {
            // The shared static id counters are reset so each export numbers its ids from 1.
            ConnectorPainter.linearGradientCounter = 1;
            ConnectorPainter.radialGradientCounter = 1;
            ConnectorPainter.patternCounter = 1;
            ConnectorPainter.clipPathCounter = 1;
            ConnectorPainter.filterCounter = 1;
            ConnectorPainter.imageCounter = 1;
            ConnectorPainter.pathIdCounter = 1;
            List<String> lstSVGPath = new ArrayList<>();
            for (int i = 0; i < pages.size(); i++) {
                // Files are named svgName, svgName1, svgName2 and so on; a page whose files cannot
                // be created is skipped, so the list can be shorter than pages.
                String pageIndex = (i == 0 ? "" : i) + "";
                String oldSvgPath = svgPath + svgName + pageIndex + "_.svg";
                String newSvgPath = svgPath + svgName + pageIndex + ".svg";
                FileUtils.deleteFile(new File(oldSvgPath));
                FileUtils.deleteFile(new File(newSvgPath));
                File file = new File(oldSvgPath);
                File file1 = new File(newSvgPath);
                if (!(FileHelper.canCreateFile(file) && FileHelper.canCreateFile(file1))) {
                    continue;
                }

                // Each page is written to a "_" file first and renamed to the final name only
                // after its stream closes.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    new ConnectorPainter().writeSvg(pages.get(i), fos, 0x0100);
                }
                FileUtils.renameFile(oldSvgPath,newSvgPath);
                FileUtils.deleteFile(file);
                // 添加到新成员集合
                lstSVGPath.add(newSvgPath);
            }
            return lstSVGPath;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public FileHelper getFileOps() {
        return fileOps;
    }

    /**
     * Shared by all save steps: they report failures here, and the save methods clear it at the
     * start and check hasError at the end.
     */
    public final FileHelper fileOps = new FileHelper();

    public void setDocVersion(String ver) {
        this.docVersion = ver;
    }

    public StyleTable getResources() {
        return resourceMap;
    }

    /**
     * Keeps a clone, so later changes to the caller's object are not seen here.
     */
    public void setCloudFile(CloudMapFileVO fileVO) {
        this.cloudFile = fileVO.clone();
    }

    public CloudMapFileVO getCloudFile() {
        return cloudFile;
    }

    public CloudMapFileVO getFile() {
        return cloudFile;
    }

    /**
     * 设置缓存地址
     */
    public void setCacheDir(String value) {
        // When the folder changes, every path in the format table and in relationTargets moves to
        // it, keeping the file name: "/old/media/a.png" with value "/new/media/" becomes
        // "/new/media/a.png". An empty value is stored without rewriting.
        if (!TextUtils.isEmpty(value) && !value.equals(cacheDir)) {
            for (int i = 0; i < resourceMap.getRelationships().size(); i++) {
                String uri = resourceMap.getRelationships().valueAt(i);
                int relationId = resourceMap.getRelationships().keyAt(i);
                uri = value + uri.substring(uri.lastIndexOf('/') + 1);
                resourceMap.getRelationships().put(relationId, uri);
            }

            for (Map.Entry<String, String> entry : relationTargets.entrySet()) {
                String uri = entry.getValue();
                entry.setValue(value + uri.substring(uri.lastIndexOf('/') + 1));
            }
        }
        // Assigned in every case, including empty values.
        cacheDir = value;
    }

    public MarkSheetManager getMediaStore() {
        return imageStore;
    }

    public CloudMapFileVO cloudFile;

    /**
     * Sets both flags; only on a change does it notify the editor with event 8 and store in
     * preferences the file id, or 0 when cleared, and the cloud type. The sidebar refresh runs on
     * every true call.
     */
    public void setErrorMode(boolean visible) {
        boolean prev = errorVisible;
        errorVisible = visible;
        errorPending = visible;
        if (prev != visible) {
            editor.notifyDocEvent(8);
            PrefsUtils.putDefaultValue(getContext(), "show_error_file_next_id", visible ? cloudFile.getFileId() : 0);
            PrefsUtils.putDefaultValue(getContext(), "show_error_file_cloud_type", cloudFile.getCloudType());
        }
        if (visible) {
            editor.refreshSidebar();
        }
    }

    /**
     * Works on the document returned by PageManager.getCurrentPage(), which need not be this one,
     * writing into its cache folder a thumbnail per page, the SVGs, and config.json holding one
     * object per page with thumb, title and svg names. Returns the written paths, empty when there
     * is no current document or the folder cannot be made.
     */
    public List<String> exportPreview() {
        List<String> exportFile = new ArrayList<>();
        BackgroundController bg = PageManager.getCurrentPage();
        if (bg == null || bg.getCloudFile() == null) {
            return exportFile;
        }
        String savePicPath = MapFileUtils.getFileDir(bg.getCloudFile()) + File.separator;
        File tempDir = new File(savePicPath);
        if (!(tempDir.exists())) {
            if (!tempDir.mkdirs()) {
                return exportFile;
            }
        }
        JSONObject object;
        JSONArray array = new JSONArray();
        for (int ii = 0; ii < bg.getPages().size(); ii++) {
            object = new JSONObject();
            array.add(object);
            DiagramPage page = bg.getPages().get(ii);

            // The first thumbnail is "thumb.png" and later ones use the page number plus one, so
            // the second page gives "thumb2.png".
            String name = "thumb" + (ii == 0 ? "" : ii + 1) + ".png";
            object.put("thumb", name);
            object.put("title", page.getName());

            // Thumbnails are 300 wide with height in proportion: content 600 by 400 gives 300 by
            // 200; a zero side counts as 300.
            int secondImageWidth = Math.round(page.getContentWidth());
            int secondImageHeight = Math.round(page.getContentHeight());
            if (secondImageWidth == 0) {
                secondImageWidth = 300;
            }
            if (secondImageHeight == 0) {
                secondImageHeight = 300;
            }
            Bitmap bm = page.renderBitmap(-1, 300, 300 * secondImageHeight / secondImageWidth, 65616, 40, false);
            if (bm != null) {
                String pngFile = savePicPath + name;
                bg.saveBitmap(pngFile, bm, getContext().getString(R.string.PNG), 100);
                exportFile.add(pngFile);
                BitmapUtils.recycle(bm);
            }
        }
        List<String> svgFiles = bg.exportSvg(savePicPath, getContext().getString(R.string.main_str));
        if (svgFiles != null) {
            exportFile.addAll(svgFiles);
            // SVG names are matched to JSON objects by position in the list.
            for (int ii = 0; ii < svgFiles.size(); ii++) {
                String name = svgFiles.get(ii);
                int index = name.lastIndexOf(File.separator);
                name = name.substring(index + 1);
                object = array.getJSONObject(ii);
                object.put("svg", name);
            }
        }

        String configJson = savePicPath + "config.json";
        File f = new File(configJson);
        try {
            FileUtils.writeBytes(f, array.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The config path is returned even when writing it failed.
        exportFile.add(configJson);
        return exportFile;
    }

    /**
     * True when the file was written by a newer version than this app: its DocVersion is above
     * 12.0, the version this app writes.
     */
    public boolean isHighVersionDoc() {
        return !TextUtils.isEmpty(docVersion) && isVersionAtLeast(docVersion, "12.0", false);
    }

    /** The document's clipboard helper: copies shapes out and pastes them into its pages. */
    public final app.mindmap.layout.ClipboardHelper clipboardHelper = new app.mindmap.layout.ClipboardHelper();

    public app.mindmap.layout.ClipboardHelper getClipboardHelper() {
        return clipboardHelper;
    }
}
