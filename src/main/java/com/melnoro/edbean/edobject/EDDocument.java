/*
 * Holds one mind-map document in memory and moves it between an unpacked content folder and its
 * packed file. load binds a MindFile, reads relationships, document properties, themes and page
 * formats, then builds pages from Kiwi binaries through native code, falling back to per-page XML,
 * and finally attaches a theme to each page. save and saveArchive write Kiwi and XML pages,
 * document.xml, theme.xml, a thumbnail and page_rels.xml into cache folders that are renamed over
 * the live ones, prune unreferenced media, and zip the folder into the file's local path. The
 * relations map, pageFormats and mediaPath together turn media ids into absolute paths, and
 * setMediaPath keeps them pointing at the current media folder. The export methods render pages to
 * PDF, PNG or SVG and return the written locations.
 */
package com.melnoro.edbean.edobject;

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

import com.melnoro.edbean.R.string;
import app.mindmap.core.AppConfig;
import lib.core.app.model.Document;
import lib.core.app.model.DocumentFactory;
import lib.core.app.model.DocCommand;
import lib.core.app.model.DocConstants;
import app.mindmap.layout.IdeaSheet;
import lib.core.app.model.MarkSheet;
import lib.core.app.model.ShapeLink;
import lib.core.app.model.SvgExporter;
import app.mindmap.layout.Watermark;
import app.mindmap.layout.XmlElement;
import lib.core.app.model.editor.EditorModel;
import lib.core.app.model.display.DocFlags;
import lib.core.app.model.display.DpiUtil;
import lib.core.app.model.theme.ThemeEntry;
import lib.core.app.model.theme.ThemeStore;
import lib.core.app.format.PageFormats;
import lib.core.app.edit.DocAider;
import app.util.BitmapUtils;
import app.util.FileUtils;
import lib.core.log.LogUtil;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import lib.core.util.ZipUtils;

import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.kiwi.KWObject;
import com.melnoro.util.OpenSSlUtil;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The static block loads native-kiwi-lib when the class is first initialised, and that library
 * supplies parseFromKiwi and saveToKiwi; if the library cannot be found, initialisation fails with
 * UnsatisfiedLinkError before any instance exists.
 */
public class EDDocument {

    static {
        //加载C++库
        System.loadLibrary("native-kiwi-lib");
    }

    /**
     * Shared AppConfig; the constructor reads the default timeline width and the callout default
     * from it.
     */
    public static AppConfig settings() {
        return AppConfig.get();
    }

    public static EDDocument create(Context context) {
        return new EDDocument(context);
    }

    // 由 Kiwi C++ 核心解析
    public native KWObject parseFromKiwi(String path);
    // 由 Kiwi C++ 核心写入
    public native boolean saveToKiwi(KWObject object, String filePath);

    /**
     * Looks a media id up in two places: the text after removing "rid" is parsed as a numeric key
     * into pageFormats, and if that gives nothing the full id is looked up in relations. For
     * "rid12" the key is 12; if pageFormats has no path for 12, relations.get("rid12") is tried,
     * and an empty string means neither source knew the id. A null or empty id returns "" straight
     * away.
     */
    public String resolveRelation(String id) {
        if (TextUtils.isEmpty(id)) return "";

        int key = TextUtil.parseIntSafe(id.replace("rid", ""));
        String value = pageFormats.getFormats().get(key);
        if (!TextUtils.isEmpty(value)) return value;

        value = relations.get(id);
        if (!TextUtils.isEmpty(value)) return value;

        return "";
    }

    /**
     * Set from the ActiveIndex property on load; writeDocumentXml saves the position of the
     * editor's current page instead, so it is -1 when no page is current.
     */
    public int activeIndex;//上次显示界面页面索引

    /**
     * Page file names without extension, split from the semicolon-separated Pages property. The
     * page parsers move pages into this order; it stays null when the property is missing, and
     * files then keep the order the folder listing gave.
     */
    public String[] pageNames;//页面顺序

    /**
     * DocVersion attribute of document.xml; while it is empty, compareDocVersion compares version
     * instead.
     */
    public String docVersion = "";//文件版本

    /**
     * 版本
     */
    public String version = "9.1.0";

    /**
     * 文档唯一标识
     */
    public String docGuid = "";


    /**
     * 文档属性
     */
    public String platform = "android";//创建文件的平台
    /**
     * Written as ModifyPlatform on save, but readProperties has no case for it, so after a load it
     * still holds this initial value.
     */
    public String modifyPlatform = "android";//最后一次修改文件的平台
    /**
     * Empty until readProperties sets it; writeDocumentXml fills an empty value with the current
     * date-time, so the first save stamps it and later saves keep it.
     */
    public String createdDate = "";//文档创建时间
    /**
     * Filled from the nick_name preference only when empty, so the first saver stays the creator.
     */
    public String creator = "";//最初作者
    /**
     * Replaced with the current date-time on every writeDocumentXml.
     */
    public String modifiedDate = "";//文档上次修改时间
    /**
     * Replaced with the nick_name preference on every writeDocumentXml.
     */
    public String modifier = "";//最后一次作者
    /**
     * Field initialisers run in order, so this takes version's initial 9.1.0 before any load
     * changes version; a CreatedVersion property in the file overrides it.
     */
    public String createdVersion = version;//文档创建时的版本

    /**
     * 输入代理
     */

    public DocAider getEditor() {
        return editor;
    }

    /**
     * Built in the constructor around this document; its current page drives the thumbnail,
     * current-page exports and the saved ActiveIndex.
     */
    public DocAider editor;

    /**
     * 工作日
     */
    public boolean[] getWorkDays() {
        return workDays;
    }

    /**
     * Seven flags, encoded by encodeWorkDays as "1;1;1;1;1;0;0" for these defaults. The array is
     * final, so readGanttOption overwrites entries in place, and a WorkDay value with fewer than
     * seven parts leaves the remaining entries as they were.
     */
    public final boolean[] workDays = new boolean[]{true, true, true, true, true, false, false};

    /**
     * Gantt scale settings, read from and written to the GanttOption element; the constructor
     * starts them at 3 and 0.
     */
    public int majorTick;//主刻度
    public int minorTick;//次刻度

    /**
     * Whole numbers taken from GanttOption; StartDate and FinishDate are parsed directly, while
     * the time and width fields below drop any fractional part first.
     */
    public int startDate;//开始日期
    public int finishDate;//结束日期
    public int startTime;//开始时间 28800 08:00
    public int finishTime;//结束时间 57600 16:00
    public int unitWidth;//时间单位宽度
    /**
     * Saved and loaded with the other Gantt options; readGanttOption keeps only its integer part.
     */
    public int changeMinor;

    // 媒体资源文件路径
    public String mediaPath = "";
    /**
     * Dpi property from document.xml, parsed with parseFloatSafe; every loaded page gets setSize
     * with this value, while writeDocumentXml saves DpiUtil.getDpi() rather than this field.
     */
    public float dpi;//文件中记录的dpi
    /**
     * Numeric media keys mapped to paths; resolveRelation and addMedia use it, and setMediaPath
     * rewrites every path in it when the media folder changes.
     */
    public PageFormats pageFormats;
    /**
     * Held weakly so this document does not keep the Context alive; getContext returns null once
     * the Context has been collected.
     */
    public WeakReference<Context> contextRef;
    /**
     * 页面
     */
    public List<Document> pages;//所有页面
    /**
     * 主题
     */
    public ThemeStore themeStore;

    /**
     * EditorModel built with 1 and attached to this document during construction.
     */
    public EditorModel documentContext;

    public Watermark getWatermark() {
        return watermark;
    }

    /**
     * Created only when document.xml has a Watermark element; writeDocumentXml writes it only when
     * it is non-null.
     */
    public Watermark watermark;
    /**
     * Created only when document.xml has an IdeaSheet element, and written back only when it holds
     * at least one item.
     */
    public IdeaSheet ideaSheet;
    /**
     * 自动布局
     */
    public int autoLayout;

    /**
     * Any nonzero AutoLayout value counts as on; the constructor starts it at 1.
     */
    public boolean isAutoLayout() {
        return autoLayout != 0;
    }

    /**
     * Only the exact value 1 counts, so any other value read from the file is treated as off.
     */
    public boolean isCalloutLayout() {
        return calloutLayout == 1;
    }

    /**
     * 时间线宽度
     */
    public int getTimelineWidth() {
        return timelineWidth;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    /**
     * Compares this.version with the argument part by part after splitting on dots and padding the
     * shorter list with "0"; the first differing part decides and equal lists return
     * isContainEqual. With version 9.1.0, "9.1" pads to 9,1,0 and gives isContainEqual, while
     * "9.0.5" differs at the second part and gives true. Parts are compared as integers, so "9.10"
     * is newer than "9.9", and a part that is not a number throws NumberFormatException.
     */
    public boolean isVersionNewer(String version, boolean isContainEqual) {
        String[] v1 = this.version.split("[.]");
        String[] v2 = version.split("[.]");
        List<String> one = new ArrayList<>(Arrays.asList(v1));
        List<String> two = new ArrayList<>(Arrays.asList(v2));

        // Padding makes missing trailing parts count as zero, so "9" and "9.0.0" compare as equal.
        if (one.size() > two.size()) {
            int size = one.size() - two.size();
            for (int i = 0; i < size; i++) {
                two.add("0");
            }
        } else if (one.size() < two.size()) {
            int size = two.size() - one.size();
            for (int i = 0; i < size; i++) {
                one.add("0");
            }
        }

        for (int i = 0; i < one.size(); i++) {

            if (Integer.parseInt(one.get(i)) != Integer.parseInt(two.get(i))) {
                return Integer.parseInt(one.get(i)) > Integer.parseInt(two.get(i));
            }

        }

        return isContainEqual;
    }

    /**
     * True only for strictly newer: this.docVersion above docVersion, or, when either is empty,
     * version above the second argument.
     */
    public boolean isDocVersionNewerThan(String docVersion, String version) {
        return compareDocVersion(docVersion, version, false);
    }

    /**
     * Same part-by-part comparison as isVersionNewer, but on this.docVersion. Each caller passes a
     * threshold for both fields because an empty docVersion on either side switches to comparing
     * this.version against the version argument; load passes "9.0" and "9.0.0" with equality
     * accepted.
     */
    public boolean compareDocVersion(String docVersion, String version, boolean isContainEqual) {
        if (TextUtils.isEmpty(this.docVersion) || TextUtils.isEmpty(docVersion))
            return isVersionNewer(version, isContainEqual);

        String[] v1 = this.docVersion.split("[.]");
        String[] v2 = docVersion.split("[.]");
        List<String> one = new ArrayList<>(Arrays.asList(v1));
        List<String> two = new ArrayList<>(Arrays.asList(v2));
        if (one.size() > two.size()) {
            int size = one.size() - two.size();
            for (int i = 0; i < size; i++) {
                two.add("0");
            }
        } else if (one.size() < two.size()) {
            int size = two.size() - one.size();
            for (int i = 0; i < size; i++) {
                one.add("0");
            }
        }

        for (int i = 0; i < one.size(); i++) {

            if (Integer.parseInt(one.get(i)) != Integer.parseInt(two.get(i))) {
                return Integer.parseInt(one.get(i)) > Integer.parseInt(two.get(i));
            }

        }

        return isContainEqual;

    }

    /**
     * Negation of the strict check, so equal versions count as not newer.
     */
    public boolean isDocVersionNotNewer(String docVersion, String version) {
        return !isDocVersionNewerThan(docVersion, version);
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * 是否已修改
     */
    public volatile boolean modified;

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Set together with modified by setModified, but cleared on its own when save, saveArchive or
     * writeCacheFiles begins, so after a save modified can still be true while dirty is false.
     */
    public volatile boolean dirty;

    /**
     * Builds the helpers first, then Gantt, timeline and id defaults; workDays is reassigned to
     * the same values its initialiser already gave. relations, pageTargets and mediaFiles are
     * created last, so they are still null while ThemeStore, EditorModel, MarkSheet and DocAider
     * are being set up.
     */
    public EDDocument(Context context) {
        this.contextRef = new WeakReference<>(context);
        themeStore = new ThemeStore(context);
        documentContext = new EditorModel(1);
        pageFormats = new PageFormats();
        documentContext.attach(this);
        pages = new ArrayList<>();
        autoLayout = 1;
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

        createdDate = "";
        modifiedDate = "";
        creator = "";
        modifier = "";

        markSheet = new MarkSheet();
        markSheet.init(context);
        // Ids start at 1 and page ids at 100; save and saveArchive reset idCounter to 1 before
        // writing, while pageIdSeed only ever grows.
        idCounter = 1;
        // Both values come from AppConfig here and are replaced by TimelineWidth and CalloutLayout
        // when a loaded document.xml contains them.
        timelineWidth = settings().getDefaultTimeline();
        calloutLayout = settings().isCalloutDefault() ? 1 : 0;
        editor = new DocAider(this);
        pageIdSeed = 100;

        mindFile = new MindFile();
        relations = new HashMap<>();
        pageTargets = new HashMap<>();
        mediaFiles = new ArrayList<>();//页面引用媒体资源
    }

    /**
     * This initialiser runs before the constructor body, which then replaces 1000 with AppConfig's
     * default timeline width.
     */
    public int timelineWidth = 1000;//时间线宽度

    public int calloutLayout;

    /**
     * Loads in a fixed order. Relationships come first because readRelationships resolves targets
     * against the content path of mindFile, which bindMindFile has just set. Document properties
     * come next because pageNames and docVersion steer page parsing, then themes and page formats,
     * then pages, then theme binding. Returns false when no page format parses or a parse or I/O
     * exception escapes; pages is appended to rather than cleared.
     */
    public boolean load(MindFile file, boolean isSecondOpen) {
        bindMindFile(file);
        pageTargets.clear();
        try {

            //初始化关系

            if (isSecondOpen)
                file.encryptFiles(getContext());
            // When isSecondOpen is true the file's encryptFiles runs before the content path is
            // taken.
            String contentPath = file.getContentPath(getContext());

            //读取页面和文件关系
            String relsFilePath = contentPath + File.separator + "rels" + File.separator + getContext().getString(string.pagerelsFile);
            // The rels file name comes from the pagerelsFile resource; when it is absent relations
            // keeps whatever it already held, since load does not clear it.
            File relsFiles = new File(relsFilePath);
            if (relsFiles.exists()) {
                FileInputStream fis = new FileInputStream(relsFiles);
                XmlPullParser pullParser = Xml.newPullParser();
                pullParser.setInput(fis, getContext().getString(string.utf_8));
                readRelationships(pullParser);
                fis.close();
            }

            //读取文档属性
            String filePath = contentPath + File.separator + getContext().getString(string.documentFile);
            File documentXmlFile = new File(filePath);
            if (documentXmlFile.exists()) {
                FileInputStream fis = new FileInputStream(documentXmlFile);
                XmlPullParser pullParser = Xml.newPullParser();
                pullParser.setInput(fis, getContext().getString(string.utf_8));
                readDocument(pullParser, contentPath);
                fis.close();
            }

            String themeFilePath = contentPath + File.separator + getContext().getString(string.themeFile);
            File themeFile = new File(themeFilePath);
            if (themeFile.exists()) {
                FileInputStream fis = new FileInputStream(themeFile);
                XmlPullParser pullParser = Xml.newPullParser();
                pullParser.setInput(fis, getContext().getString(string.utf_8));
                themeStore.readThemes(pullParser);
                fis.close();
            }

            // bRet is the page-format result; when it is false the Kiwi folder is not tried at all
            // and only the XML folder is read.
            boolean bRet = pageFormats.load(this, contentPath, contentPath + "/rels/page_formats.xml");

            //读取mmpage
            List<Document> tmpPages = new ArrayList<>();
            boolean parseOk = false;
            File filePage = new File(contentPath + File.separator + "mmpage" + File.separator);
            File xmlPage = new File(contentPath + File.separator + "page" + File.separator);
            // Kiwi binaries in mmpage are used only when page formats loaded and the document is
            // at least 9.0 by docVersion, or at least 9.0.0 by version when docVersion is empty. A
            // failed Kiwi parse clears kiwiSource and falls through to the XML folder.
            if (bRet && compareDocVersion("9.0", "9.0.0", true) && filePage.exists() && filePage.isDirectory()) {
                parseOk = parseKiwiPages(filePage, tmpPages);
                if (!parseOk && !TextUtils.isEmpty(kiwiSource)) {
                    kiwiSource = "";
                }
            }
            if (!parseOk) {
                LogUtil.log("------ kiwi parse fail");
                if (xmlPage.exists() && xmlPage.isDirectory()) {
                    parseOk = parseXmlPages(xmlPage, tmpPages);
                }
            }
            // Reached when neither folder produced a page set; pages is untouched because the
            // parsers only filled tmpPages.
            if (!parseOk) {
                LogUtil.log("------ xml parse fail");

                return false;
            }
            // Both save paths write mmpage and page, so a document whose Kiwi data fails to parse
            // can still be rebuilt here from its XML pages.
            pages.addAll(tmpPages);

            //处理主题
            SparseIntArray needTheme = new SparseIntArray();
            // Pages whose theme id is missing from themeStore are collected, but only ids 1 to 33
            // are queued for loading; pages with other missing ids are left without a theme
            // object. needTheme works as a set, so several pages sharing id 7 load it once.
            List<Integer> needs = new ArrayList<>();
            for (int i = 0; i < pages.size(); i++) {
                int id = pages.get(i).getThemeRef().getId();
                ThemeEntry theme = themeStore.getTheme(id);
                if (theme != null) {
                    pages.get(i).getThemeRef().setTheme(theme);
                } else {
                    if (id >= 1 && id <= 33) {
                        needTheme.put(id, 1);
                        needs.add(i);
                    }
                }
            }
            // loadThemes runs once for the whole batch, then each queued page is looked up again,
            // and a theme that is still missing falls back to id 40.
            if (needTheme.size() > 0) {
                themeStore.loadThemes(needTheme);
            }
            for (int i = 0; i < needs.size(); i++) {
                int id = pages.get(needs.get(i)).getThemeRef().getId();
                ThemeEntry theme = themeStore.getTheme(id);
                if (theme == null) {
                    theme = themeStore.getTheme(40);
                }
                pages.get(needs.get(i)).getThemeRef().setTheme(theme);
            }

            return true;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Cleared when Kiwi parsing fails; nothing else in this class assigns it.
     */
    public String kiwiSource = "";
    //kiwi解析
    public final boolean parseKiwiPages(File pageFolder, List<Document> tmpPages) {

        // Reads every file in the folder through native parseFromKiwi and loads it into a new
        // page. It is all-or-nothing: the first file that yields null or fails loadFrom clears
        // both lists and returns false. Each loaded page is sized with the file's dpi and the
        // screen size, relaid out, and moved left and up by half a screen, so a 1080x2340 screen
        // moves it by -540 and -1170.
        int width = ScreenUtils.getScreenWidth(getContext());
        int height = ScreenUtils.getScreenHeight(getContext());

        File[] files = pageFolder.listFiles();
        List<String> fileNames = new ArrayList<>();
        // An unreadable or empty folder skips everything and returns true with no pages added,
        // which load then treats as success.
        if (files != null && files.length > 0) {

            for (File file : files) {

                if (file == null || !file.exists()) {
                    continue;
                }
                // The name is recorded before parsing so fileNames stays index-aligned with
                // tmpPages for the reordering below.
                fileNames.add(file.getName());
                Document temp = DocumentFactory.create(getContext(), this, null);
                KWObject kwObject = parseFromKiwi(file.getAbsolutePath());
                boolean readRet = kwObject != null &&
                        temp.loadFrom(this, kwObject, ShapeLink.LoadFlag.SF_None);
                if (readRet) {
                    temp.setSize(dpi, width, height);
                    temp.relayout().reset();
                    temp.moveBy(DpiUtil.getDpi(), -width * 0.5f, -height * 0.5f);
                    tmpPages.add(temp);
                } else {
                    // Clearing both lists here means a partial Kiwi set never reaches load, which
                    // then tries the XML folder with an empty tmpPages.
                    tmpPages.clear();
                    fileNames.clear();
                    return false;
                }
            }

            if (tmpPages.size() == 0)
                return false;

            //设置页面顺序
            String[] names = pageNames;
            // For each name in pageNames the matching page is appended to the end and removed from
            // its old slot, and its file name is removed too; unmatched pages stay at the front,
            // still aligned with fileNames. Files page1.bin and page.bin with names page;page1
            // start as [P1,P0]; moving P0 gives [P1,P0], then moving P1 gives [P0,P1]. Names that
            // match no file are ignored.
            if (names != null) {
                for (String name : names) {
                    for (int i = 0; i < fileNames.size(); i++) {
                        // The name is cut at its last dot, so "page1.bin" compares as "page1".
                        int index = fileNames.get(i).lastIndexOf(".");
                        String fName = fileNames.get(i).substring(0, index);
                        if (fName.equals(name)) {
                            tmpPages.add(tmpPages.get(i));
                            tmpPages.remove(i);
                            fileNames.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        return true;
    }

    //xml解析
    public final boolean parseXmlPages(File pageFolder, List<Document> tmpPages) throws FileNotFoundException, XmlPullParserException {
        // Same sizing, layout and ordering steps as parseKiwiPages, but each file is read as XML
        // and the method is lenient: a file that fails readFrom is skipped and its name not
        // recorded, keeping names aligned with parsed pages. It returns false only when no file
        // parses; FileNotFoundException and XmlPullParserException from opening a file propagate
        // to the catch in load.
        int width = ScreenUtils.getScreenWidth(getContext());
        int height = ScreenUtils.getScreenHeight(getContext());

        File[] files = pageFolder.listFiles();
        List<String> fileNames = new ArrayList<>();
        if (files != null && files.length > 0) {

            for (File file : files) {

                if (file == null || !file.exists()) {
                    continue;
                }

                FileInputStream fis = new FileInputStream(file);
                XmlPullParser pullParser = Xml.newPullParser();
                pullParser.setInput(fis, getContext().getString(string.utf_8));
                Document temp = DocumentFactory.create(getContext(), this, null);
                boolean readRet = temp.readFrom(pullParser, ShapeLink.LoadFlag.SF_None);
                // The stream is closed once readFrom returns, and an error while closing is only
                // printed.
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (readRet) {
                    // Only files that parsed add their name, which is what keeps fileNames and
                    // tmpPages index-aligned.
                    fileNames.add(file.getName());
                    temp.setSize(dpi, width, height);
                    temp.relayout().reset();
                    temp.moveBy(DpiUtil.getDpi(), -width * 0.5f, -height * 0.5f);
                    tmpPages.add(temp);
                }
            }

            if (tmpPages.size() == 0)
                return false;

            //设置页面顺序
            String[] names = pageNames;
            if (names != null) {
                for (String name : names) {
                    for (int i = 0; i < fileNames.size(); i++) {
                        int index = fileNames.get(i).lastIndexOf(".");
                        String fName = fileNames.get(i).substring(0, index);
                        if (fName.equals(name)) {
                            tmpPages.add(tmpPages.get(i));
                            tmpPages.remove(i);
                            fileNames.remove(i);
                            break;
                        }
                    }
                }
            }

        }
        return true;
    }


    /**
     * Returns the same MarkSheet as getMarkSheet.
     */
    public MarkSheet getResources() {
        return markSheet;
    }

    /**
     * Read from the MarkSheet element together with the content path, and written back only when
     * it has items.
     */
    public MarkSheet markSheet;//资源

    public List<Document> getPages() {
        return pages;
    }

    /**
     * Consumes parser events from the current position up to the closing Properties tag. Each
     * known child element sets one field from its V attribute and unknown elements are passed
     * over. readDocument calls this while positioned on the Properties start tag and resumes with
     * next() from the end tag left here.
     */
    public final void readProperties(XmlPullParser xmlPullParser) {
        try {
            while (true) {
                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && "Properties".equals(xmlPullParser.getName())) {
                    break;
                } else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName() != null) {
                        switch (xmlPullParser.getName()) {
                            case "AutoLayout":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        // AutoLayout, CalloutLayout and the Gantt integers use
                                        // Integer.parseInt, so a non-integer value throws
                                        // NumberFormatException, which is not among the caught
                                        // types; Dpi and ActiveIndex go through the safe parsers
                                        // instead.
                                        autoLayout = Integer.parseInt(xmlPullParser.getAttributeValue(i));//自动布局
                                    }
                                }
                                break;
                            case "TimelineWidth":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        String value = xmlPullParser.getAttributeValue(i);
                                        // Only the integer part is kept, because Integer.parseInt
                                        // rejects decimals: "1000.75" becomes 1000.
                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }
                                        timelineWidth = Integer.parseInt(value);//时间线宽度
                                    }
                                }
                                break;
                            case "CalloutLayout":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        calloutLayout = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                                    }
                                }
                                break;
                            case "Dpi":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        dpi = TextUtil.parseFloatSafe(xmlPullParser.getAttributeValue(i));
                                    }
                                }
                                break;
                            case "Platform":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        platform = xmlPullParser.getAttributeValue(i);//第一次创建文件的平台
                                    }
                                }
                                break;
                            case "CreatedDate":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        createdDate = xmlPullParser.getAttributeValue(i);//第一次创建文件的时间
                                    }
                                }
                                break;
                            case "Creator":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        creator = xmlPullParser.getAttributeValue(i);//最先创作者名字
                                    }
                                }
                                break;
                            case "ModifiedDate":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        modifiedDate = xmlPullParser.getAttributeValue(i);//最后一次修改时间
                                    }
                                }
                                break;
                            case "Modifier":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        modifier = xmlPullParser.getAttributeValue(i);//最后一次修改人
                                    }
                                }
                                break;
                            case "Pages":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        String pagesName = xmlPullParser.getAttributeValue(i);
                                        // Split on semicolons, so "page;page1;page2" yields three
                                        // names in saved order, the same form writeDocumentXml
                                        // produces.
                                        pageNames = pagesName.split("[;]");
                                    }
                                }
                                break;
                            case "ActiveIndex":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        activeIndex = TextUtil.parseIntSafe(xmlPullParser.getAttributeValue(i)); //最后一次保存时的活动页
                                    }
                                }
                                break;
                            case "CreatedVersion":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        createdVersion = xmlPullParser.getAttributeValue(i);
                                    }
                                }
                                break;
                        }
                    }
                }
                xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks the document until the closing Document tag and hands each known section to its
     * reader; readProperties and readGanttOption stop on their own end tag, and the next() at the
     * bottom moves past it. Version, DocVersion and DocGuid come from the root's attributes, so a
     * load replaces version, which the version checks then compare against.
     */
    public final void readDocument(XmlPullParser xmlPullParser, String docPath) {
        try {
            while (true) {
                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && "Document".equals(xmlPullParser.getName())) {

                    break;
                } else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName() != null) {
                        switch (xmlPullParser.getName()) {
                            case "Document":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("Version".equals(xmlPullParser.getAttributeName(i))) {
                                        version = xmlPullParser.getAttributeValue(i);//文档版本
                                    }
                                    if ("DocVersion".equals(xmlPullParser.getAttributeName(i))) {
                                        docVersion = xmlPullParser.getAttributeValue(i); //文档版本
                                    }
                                    if ("DocGuid".equals(xmlPullParser.getAttributeName(i))) {
                                        docGuid = xmlPullParser.getAttributeValue(i);
                                    }
                                }
                                break;
                            case "Properties":
                                readProperties(xmlPullParser);
                                break;
                            case "GanttOption":
                                readGanttOption(xmlPullParser);
                                break;
                            case "MarkSheet":
                                markSheet.read(xmlPullParser, docPath, this);
                                break;
                            case "Watermark":
                                // A Watermark or IdeaSheet element replaces any existing object
                                // with a new one read from it.
                                watermark = new Watermark(this);
                                watermark.readFrom(xmlPullParser);
                                break;
                            case "IdeaSheet":
                                ideaSheet = new IdeaSheet();
                                ideaSheet.readFrom(xmlPullParser);
                                break;
                        }
                    }


                }
                xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same loop shape as readProperties, ending on the closing GanttOption tag.
     */
    public final void readGanttOption(XmlPullParser xmlPullParser) {
        try {
            while (true) {
                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && "GanttOption".equals(xmlPullParser.getName())) {
                    break;
                } else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName() != null) {
                        switch (xmlPullParser.getName()) {
                            case "WorkDay":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        String workDay = xmlPullParser.getAttributeValue(i);
                                        // Parts are assigned by position and any part other than
                                        // "1" counts as false, so "1;1;1;1;1;0;0" sets the first
                                        // five days true and the last two false.
                                        String[] weeks = workDay.split(";");
                                        for (int j = 0; j < weeks.length; j++) {
                                            workDays[j] = weeks[j].equals("1");
                                        }
                                    }
                                }
                                break;
                            case "MajorTick":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        majorTick = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                                    }
                                }
                                break;
                            case "MinorTick":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        minorTick = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                                    }
                                }
                                break;
                            case "StartDate":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        startDate = Integer.parseInt(xmlPullParser.getAttributeValue(i));//开始日期
                                    }
                                }
                                break;
                            case "FinishDate":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        finishDate = Integer.parseInt(xmlPullParser.getAttributeValue(i)); //结束日期
                                    }
                                }
                                break;
                            case "StartTime":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        // StartTime, FinishTime, UnitWidth and ChangeMinor accept
                                        // decimals by dropping the fraction, so "28800.0" becomes
                                        // 28800.
                                        String value = xmlPullParser.getAttributeValue(i);
                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }
                                        startTime = Integer.parseInt(value);//开始时间
                                    }
                                }
                                break;
                            case "FinishTime":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        String value = xmlPullParser.getAttributeValue(i);
                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }
                                        finishTime = Integer.parseInt(value); //结束时间
                                    }
                                }
                                break;
                            case "UnitWidth":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        String value = xmlPullParser.getAttributeValue(i);
                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }
                                        unitWidth = Integer.parseInt(value);
                                    }
                                }
                                break;
                            case "ChangeMinor":
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                        String value = xmlPullParser.getAttributeValue(i);
                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }
                                        changeMinor = Integer.parseInt(value);
                                    }
                                }
                                break;
                        }
                    }
                }
                xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Collects Relationship entries into relations as id to absolute media path; the element and
     * attribute names come from string resources. The loop ends at the closing Relationships tag
     * or at end of document, so a file without that end tag still stops.
     */
    public final void readRelationships(XmlPullParser xmlPullParser) {
        try {
            while (true) {
                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && getContext().getString(string.Relationships_str).equals(xmlPullParser.getName())) {
                    break;
                } else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName() != null) {
                        switch (xmlPullParser.getName()) {
                            case "Relationship":
                                String id = "";
                                String targets = "";
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if (getContext().getString(string.Id_str).equals(xmlPullParser.getAttributeName(i))) {
                                        id = xmlPullParser.getAttributeValue(i);
                                    }
                                    if (getContext().getString(string.Target_str).equals(xmlPullParser.getAttributeName(i))) {
                                        targets = xmlPullParser.getAttributeValue(i);
                                    }
                                }
                                // Entries missing either Id or Target are skipped. The target is
                                // cut from its first separator onward and appended to the content
                                // path, so "../media/a.png" becomes the content path plus
                                // "/media/a.png".
                                if (!(TextUtils.isEmpty(id) || TextUtils.isEmpty(targets))) {
                                    String media = targets.substring(targets.indexOf(File.separator));
                                    String contentPath = mindFile.getContentPath(getContext());
                                    String mediaFilePath = contentPath + media;
                                    // The joined path is kept only when its canonical form lies
                                    // inside the content folder, so a target whose .. parts lead
                                    // out of it gets no entry.
                                    if (isInsideFolder(contentPath, mediaFilePath)) {
                                        relations.put(id, mediaFilePath);
                                    }
                                }
                                break;
                        }
                    }

                } else if (xmlPullParser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves both paths canonically, which follows .. and symbolic links, then accepts the base
     * itself or anything below it. Adding the separator before startsWith stops /data/content2
     * from matching a base of /data/content. An IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Applies String.replaceAll to every non-empty path, so regex is a regular expression and
     * replacement may use $ group references. Putting a new value under a key that is already
     * present does not change the key set, so doing it while iterating the keys does not break the
     * iterator.
     */
    public void replaceRelationPaths(String regex, String replacement) {
        Iterator<String> iterator = relations.keySet().iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            String path = relations.get(id);
            if (TextUtils.isEmpty(path)) continue;

            path = path.replaceAll(regex, replacement);
            relations.put(id, path);
        }
    }

    /**
     * Relation id to absolute media path, keyed like "rid12" by addMedia and "rId5" by
     * allocateRelId; setMediaPath and replaceRelationPaths rewrite the values in place.
     */
    public final Map<String, String> relations;//所有的媒体文件 Id-path

    /**
     * Cleared at the start of every load and handed out by getPageTargets; nothing else in this
     * class fills it.
     */
    public final Map<String, String> pageTargets;//所有页面文件

    /**
     * Advanced by nextId and by addMedia; save and saveArchive reset it to 1 before writing.
     */
    public int idCounter;//id

    /**
     * Starts at 100 and only increases, through incrementPageId and findUnusedPageId.
     */
    public int pageIdSeed;//页面id

    /**
     * Final, so binding another file copies its state into this instance through copyFrom instead
     * of replacing the reference; holders of this object see the newly bound file.
     */
    public final MindFile mindFile;

    /**
     * File names, not paths, of media to keep; save and saveArchive delete any file in the media
     * folder whose name is not in this list.
     */
    public List<String> mediaFiles;//页面引用媒体资源
    /**
     * Root element of page_rels.xml, recreated empty at the start of save and saveArchive;
     * writeRelations writes it as it stands, so it must have been created first.
     */
    public XmlElement relationships;//关系

    //获取编号
    public int nextId() {
        // Returns the current value and then increments it: with idCounter at 1 the call returns 1
        // and leaves 2.
        return idCounter++;
    }


    /**
     * Writes the in-memory document into the file's content folder and packs it into the file's
     * local path. With needCheckUnUsedMedia, media not named in mediaFiles are deleted from the
     * content folder itself. Returns false for a null file, a media folder that cannot be made, a
     * failed page writer, a file that is not writable, or packing that never produces the final
     * copy; an IOException is printed and also gives false.
     */
    public boolean save(MindFile file, boolean needCheckUnUsedMedia) {
        if (file == null) {
            return false;
        }
        try {
            boolean bRet = false;
            // mediaFiles, idCounter and relationships are reset before any page is written, so
            // after the writes they describe only this save.
            if (mediaFiles == null) {
                mediaFiles = new ArrayList<>();
            } else {
                mediaFiles.clear();
            }
            idCounter = 1;
            this.relationships = XmlElement.create(getContext().getString(string.Relationships_str));
            dirty = false;

            String contentPath = file.getContentPath(getContext());

            // setMediaPath moves every known media path under this file's media folder before
            // pages are written.
            setMediaPath(contentPath + "/media/");
            File files = new File(mediaPath);
            if (!files.exists()) {
                if (!files.mkdirs()) {
                    return false;
                }
            }

            // Short-circuit: when the Kiwi writer fails the XML pages are not written either and
            // the save stops.
            if (!writeKiwiPages(contentPath) || !writeXmlPages(contentPath)) {
                return false;
            }
            writeDocumentXml(contentPath);
            writeThemes(contentPath);
            writeThumbnail(contentPath);
            writeRelations(contentPath);
            // Prunes by file name only, comparing each file in the media folder against the names
            // collected in mediaFiles during this save.
            if (needCheckUnUsedMedia && mediaFiles != null) {
                File file1 = new File(mediaPath);
                if (file1.exists()) {
                    File[] files1 = file1.listFiles();
                    if (files1 != null) {
                        for (File file2 : files1) {
                            if (file2 == null) {
                                continue;
                            }
                            if (!mediaFiles.contains(file2.getName())) {
                                FileUtils.deleteFile(file2);
                            }
                        }
                    }
                }
                mediaFiles.clear();
            }


            if (!file.isWritable(getContext())) {
                return false;
            }
            // Encrypted files go through saveEncrypted. Otherwise the folder is zipped to a
            // sibling named with the zip resource suffix, renamed to the emmx suffix, and copied
            // over the local file after the old copy is deleted; bRet stays false when the zip is
            // missing or empty or the rename fails.
            if (file.hasEncryptedContent(getContext())) {
                bRet = saveEncrypted(file);
            } else {
                ZipUtils.zip(contentPath, contentPath + getContext().getString(string.zip));
                File file1 = new File(contentPath + getContext().getString(string.zip));
                long length = FileUtils.getFileSize(file1);
                if (file1.exists() && length > 0) {
                    File destFile = new File(contentPath + getContext().getString(string.emmx));
                    if (file1.renameTo(destFile)) {
                        FileUtils.deleteFile(file1);
                        FileUtils.deleteFile(file.getLocalPath());
                        bRet = FileUtils.copyFile(contentPath + getContext().getString(string.emmx), file.getLocalPath());
                        FileUtils.deleteFile(contentPath + getContext().getString(string.emmx));
                    }
                }
            }


            return bRet;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Same writing steps as save, but pruning and packing work on a timestamped copy in the cache
     * folder, so unreferenced media remain in the content folder. Packing is skipped when the
     * argument is not writable, returning false. The encrypted branch is chosen by
     * hasEncryptedContent on the bound mindFile field, while saveEncrypted and the copy target use
     * the argument.
     */
    public boolean saveArchive(MindFile mindFile) {
        if (mindFile == null) {
            return false;
        }
        try {
            boolean bRet = false;
            if (mediaFiles == null) {
                mediaFiles = new ArrayList<>();
            } else {
                mediaFiles.clear();
            }
            idCounter = 1;
            this.relationships = XmlElement.create(getContext().getString(string.Relationships_str));
            dirty = false;
            String initFilePath = mindFile.getContentPath(getContext());
            setMediaPath(initFilePath + "/media/");
            File files = new File(mediaPath);
            if (!files.exists()) {
                if (!files.mkdirs()) {
                    return false;
                }
            }

            if (!writeKiwiPages(initFilePath) || !writeXmlPages(initFilePath)) {
                return false;
            }
            writeDocumentXml(initFilePath);
            writeThemes(initFilePath);
            writeThumbnail(initFilePath);
            writeRelations(initFilePath);

            //更新文件
            String path = FileUtils.getCacheDir(getContext()) + System.currentTimeMillis();
            FileUtils.deleteFile(new File(path));
            new File(path).mkdirs();


            FileUtils.copyDir(initFilePath, path);


            String value = path + "/media/";
            //删除未引用的媒体文件

            if (mediaFiles != null) {
                // Pruning happens in the copy, so only the packed archive loses unreferenced
                // media.
                File file = new File(value);
                if (file.exists()) {
                    File[] files1 = file.listFiles();
                    if (files1 != null) {
                        for (File file1 : files1) {
                            if (file1 == null) {
                                continue;
                            }
                            if (!mediaFiles.contains(file1.getName())) {
                                FileUtils.deleteFile(file1);
                            }
                        }
                    }
                }
                mediaFiles.clear();
            }


            if (!mindFile.isWritable(getContext())) {
                return bRet;
            }
            if (this.mindFile.hasEncryptedContent(getContext())) {
                bRet = saveEncrypted(mindFile);
            } else {
                // The copy folder is deleted right after zipping; the zip is then renamed to the
                // emmx suffix and copied to the argument's local path, whose old copy is deleted
                // first.
                ZipUtils.zip(path, path + getContext().getString(string.zip));
                FileUtils.deleteFile(path);
                File file1 = new File(path + getContext().getString(string.zip));

                long length = FileUtils.getFileSize(file1);
                if (file1.exists() && length > 0) {
                    File destFile = new File(path + getContext().getString(string.emmx));
                    bRet = file1.renameTo(destFile);
                    if (bRet) {
                        FileUtils.deleteFile(file1);
                        FileUtils.deleteFile(mindFile.getLocalPath());
                        bRet = FileUtils.copyFile(path + getContext().getString(string.emmx), mindFile.getLocalPath());
                        FileUtils.deleteFile(path + getContext().getString(string.emmx));
                    }
                }
            }


            return bRet;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    public void incrementPageId() {
        pageIdSeed++;
    }

    /**
     * 写入文档属性
     */
    public void writeDocumentXml(String tempPath) {
        try {
            // Creation date and creator are filled only when empty, while modifier and modified
            // date are replaced on every write; both names come from the nick_name preference,
            // with "" as the default.
            if (TextUtils.isEmpty(createdDate)) {
                createdDate = TextUtil.getCurrentDateTime();
            }
            if (TextUtils.isEmpty(creator)) {
                creator = (String) PrefsUtils.getDefaultValue(getContext(), "nick_name", "");
            }
            modifier = (String) PrefsUtils.getDefaultValue(getContext(), "nick_name", "");
            modifiedDate = TextUtil.getCurrentDateTime();

            File filePath = new File(tempPath);
            boolean bRet = true;
            if (!filePath.exists())
                bRet = filePath.mkdirs();
            if (!bRet) {
                return;
            }

            // Writes document_cache.xml first and only then deletes document.xml and renames the
            // cache, so an exception while building or writing the XML leaves the previous
            // document.xml in place.
            File tempFile = new File(filePath.getAbsolutePath() + "/document_cache.xml");
            bRet = true;
            if (!tempFile.exists()) {
                bRet = tempFile.createNewFile();
            }
            if (!bRet) {
                return;
            }

            XmlElement document = XmlElement.create("Document");
            document.setAttrString("DocGuid", docGuid);
            // Version and DocVersion are written as the constants 9.1.0 and 9.0, not from the
            // fields, so every saved document carries these values.
            document.setAttrString("Version", "9.1.0");
            document.setAttrString("DocVersion", "9.0");

            XmlElement properties = XmlElement.create("Properties");
            document.addChild(properties);

            XmlElement autoLayoutNode = XmlElement.create("AutoLayout");
            properties.addChild(autoLayoutNode);
            autoLayoutNode.setAttrString("V", String.valueOf(autoLayout));

            XmlElement timelineWidthNode = XmlElement.create("TimelineWidth");
            properties.addChild(timelineWidthNode);
            timelineWidthNode.setAttrString("V", String.valueOf(timelineWidth));

            XmlElement calloutLayoutNode = XmlElement.create("CalloutLayout");
            properties.addChild(calloutLayoutNode);
            calloutLayoutNode.setAttrString("V", String.valueOf(calloutLayout));

            XmlElement dpiNode = XmlElement.create("Dpi");
            properties.addChild(dpiNode);
            // Saves the current DpiUtil value, not the dpi field read at load.
            dpiNode.setAttrString("V", String.valueOf(DpiUtil.getDpi()));

            XmlElement platformNode = XmlElement.create("Platform");
            properties.addChild(platformNode);
            platformNode.setAttrString("V", platform);


            XmlElement createdDateNode = XmlElement.create("CreatedDate");
            properties.addChild(createdDateNode);
            createdDateNode.setAttrString("V", createdDate);

            XmlElement creatorNode = XmlElement.create("Creator");
            properties.addChild(creatorNode);
            creatorNode.setAttrString("V", creator);

            XmlElement modifiedDateNode = XmlElement.create("ModifiedDate");
            properties.addChild(modifiedDateNode);
            modifiedDateNode.setAttrString("V", modifiedDate);

            XmlElement modifierNode = XmlElement.create("Modifier");
            properties.addChild(modifierNode);
            modifierNode.setAttrString("V", modifier);

            // Screen width and height are written here, but readProperties has no case for them.
            XmlElement screenWidth = XmlElement.create("ScreenWidth");
            properties.addChild(screenWidth);
            screenWidth.setAttrString("V", String.valueOf(ScreenUtils.getScreenWidth(getContext())));

            XmlElement screenHeight = XmlElement.create("ScreenHeight");
            properties.addChild(screenHeight);
            screenHeight.setAttrString("V", String.valueOf(ScreenUtils.getScreenHeight(getContext())));

            XmlElement modifyPlatformNode = XmlElement.create("ModifyPlatform");
            properties.addChild(modifyPlatformNode);
            modifyPlatformNode.setAttrString("V", modifyPlatform);

            // Names follow the order writeKiwiPages and writeXmlPages use: three pages give
            // "page;page1;page2", and with no pages the value is still "page".
            StringBuilder sb = new StringBuilder("page");
            for (int i = 1; i < pages.size(); i++) {
                sb.append(";").append("page").append(i);
            }
            XmlElement pagesNode = XmlElement.create("Pages");
            properties.addChild(pagesNode);
            pagesNode.setAttrString("V", sb.toString());

            XmlElement activeIndexNode = XmlElement.create("ActiveIndex");
            properties.addChild(activeIndexNode);
            // indexOf gives -1 when the current page is null or not in the list.
            activeIndexNode.setAttrString("V", String.valueOf(getPages().indexOf(editor.getCurrent())));

            XmlElement createdVersionNode = XmlElement.create("CreatedVersion");
            properties.addChild(createdVersionNode);
            createdVersionNode.setAttrString("V", createdVersion);


            //甘特图
            XmlElement ganttOptionNode = XmlElement.create("GanttOption");
            document.addChild(ganttOptionNode);

            XmlElement workDayNode = XmlElement.create("WorkDay");
            ganttOptionNode.addChild(workDayNode);
            workDayNode.setAttrString("V", encodeWorkDays());

            XmlElement majorTickNode = XmlElement.create("MajorTick");
            ganttOptionNode.addChild(majorTickNode);
            majorTickNode.setAttrString("V", String.valueOf(majorTick));

            XmlElement minorTickNode = XmlElement.create("MinorTick");
            ganttOptionNode.addChild(minorTickNode);
            minorTickNode.setAttrString("V", String.valueOf(minorTick));

            XmlElement startDateNode = XmlElement.create("StartDate");
            ganttOptionNode.addChild(startDateNode);
            startDateNode.setAttrString("V", String.valueOf(startDate));

            XmlElement finishDateNode = XmlElement.create("FinishDate");
            ganttOptionNode.addChild(finishDateNode);
            finishDateNode.setAttrString("V", String.valueOf(finishDate));


            XmlElement startTimeNode = XmlElement.create("StartTime");
            ganttOptionNode.addChild(startTimeNode);
            startTimeNode.setAttrString("V", String.valueOf(startTime));


            XmlElement finishTimeNode = XmlElement.create("FinishTime");
            ganttOptionNode.addChild(finishTimeNode);
            finishTimeNode.setAttrString("V", String.valueOf(finishTime));


            XmlElement unitWidthNode = XmlElement.create("UnitWidth");
            ganttOptionNode.addChild(unitWidthNode);
            unitWidthNode.setAttrString("V", String.valueOf(unitWidth));

            XmlElement changeMinorNode = XmlElement.create("ChangeMinor");
            ganttOptionNode.addChild(changeMinorNode);
            changeMinorNode.setAttrString("V", String.valueOf(changeMinor));

            if (watermark != null) {
                watermark.writeTo(document);
            }

            // MarkSheet and IdeaSheet are written only when they hold items, so an empty one
            // leaves no element in the file.
            if (markSheet != null && markSheet.getItems().size() > 0) {
                markSheet.write(document, mediaPath);
            }

            if (ideaSheet != null && ideaSheet.size() > 0) {
                ideaSheet.writeTo(document);
            }

            document.writeToFile(tempFile);

            File file = new File(filePath.getAbsolutePath() + "/document.xml");
            FileUtils.deleteFile(file);
            tempFile.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the seven flags as 1 or 0 with semicolons and drops the trailing one, so the defaults
     * give "1;1;1;1;1;0;0". workDays is final with seven entries, so lastIndexOf always finds a
     * semicolon to delete.
     */
    public final String encodeWorkDays() {
        StringBuilder value = new StringBuilder();
        for (boolean workDay : workDays) {
            value.append(workDay ? "1;" : "0;");
        }
        int index = value.lastIndexOf(";");
        value.deleteCharAt(index);
        return value.toString();
    }

    //添加媒体资源映射
    public void addMediaFile(String mediaFile) {
        // Adds a name only once; mediaFiles must be non-null, which the constructor, save and
        // saveArchive ensure.
        if (!mediaFiles.contains(mediaFile))
            mediaFiles.add(mediaFile);
    }

    /**
     * Copies the content folder into a timestamped folder under the app data directory, runs the
     * password-based AES transforms of OpenSSlUtil over the page files, the media files and the
     * thumbnail in that copy, then zips the copy and copies it over the file's local path. Returns
     * true when the zip exists and is non-empty, after the rename and copy.
     */
    public boolean saveEncrypted(MindFile file) throws IOException {
        String password;
        // The password is padded with "x" until it has at least 16 characters, so "abc" becomes
        // "abc" followed by thirteen "x"; a password already 16 or longer is used unchanged.
        for (password = file.getPassword(getContext()); password.length() < 16; password = password + "x") ;
        String tempFilePath = FileUtils.getAppDataDir(getContext());
        String path = tempFilePath + System.currentTimeMillis();

        FileUtils.copyDir(file.getContentPath(getContext()), path);

        String ppath = path + File.separator + "page";
        File pageDir = new File(ppath);
        File[] pages = pageDir.listFiles();
        if (pages != null) {
            for (int i = 0; i < pages.length; i++) {
                // A page file is replaced only when the transform returns non-empty data;
                // otherwise the copy keeps its original bytes.
                byte[] pageData = OpenSSlUtil.decryptAes(password, FileUtils.readBytes(pages[i]));
                if (pageData != null && pageData.length > 0) {
                    FileUtils.deleteFile(pages[i]);
                    FileUtils.writeBytes(pages[i], pageData);
                }

            }
        }

        String path1 = path + File.separator + "media";
        File mediaDir = new File(path1);
        File[] mediaFiles = mediaDir.listFiles();
        if (mediaFiles != null) {
            for (int i = 0; i < mediaFiles.length; i++) {
                // Files of 800 bytes or less are replaced by the array the transform returns;
                // larger files pass only bytes 0 to 800 to decryptAesRange, and the same array is
                // then written back.
                byte[] data = FileUtils.readBytes(mediaFiles[i]);
                //超过800字节时只处理前800字节
                if (data.length > 800) {
                    OpenSSlUtil.decryptAesRange(password, data, 0, 800);
                } else {
                    data = OpenSSlUtil.decryptAes(password, data);
                }
                if (data != null) {
                    FileUtils.writeBytes(mediaFiles[i], data);
                }

            }
        }


        String thumbnailPath = path + File.separator + getContext().getString(string.thumbnail_png);
        File thumbnailFile = new File(thumbnailPath);
        if (!thumbnailFile.exists()) {
            thumbnailPath = path + File.separator + getContext().getString(string.thumbnail_png);
            thumbnailFile = new File(thumbnailPath);
        }

        if (thumbnailFile.exists()) {
            byte[] data = FileUtils.readBytes(thumbnailFile);
            if (data.length > 800) {
                OpenSSlUtil.decryptAesRange(password, data, 0, 800);
            } else {
                data = OpenSSlUtil.decryptAes(password, data);
            }
            if (data != null) {
                FileUtils.writeBytes(thumbnailFile, data);
            }

        }


        // The zip is built beside the copy folder, named with the zip resource suffix, then
        // renamed to the emmx suffix before copying.
        ZipUtils.zip(path, path + getContext().getString(string.zip));
        File file1 = new File(path + getContext().getString(string.zip));

        long length = FileUtils.getFileSize(file1);
        if (file1.exists() && length > 0) {
            File destFile = new File(path + getContext().getString(string.emmx));
            file1.renameTo(destFile);
            FileUtils.copyFile(path + getContext().getString(string.emmx), file.getLocalPath());
            return true;
        }

        return false;
    }

    /**
     * Returns the DocCommand held by the editor.
     */
    public DocCommand getEditorModel() {
        return editor.getCommand();
    }

    /**
     * Renders the editor's current page to a PNG in the content folder; nothing is written when
     * there is no current page or rendering returns no bitmap. Bounds that round to zero or below
     * are replaced by 10 so the size arithmetic below never divides by zero.
     */
    public void writeThumbnail(String contentPath) {
        if (getEditor().getCurrent() == null) {
            return;
        }
        RectF bounds = getEditor().getCurrent().getBounds(DocConstants.OutType.eOut_NoteTip.getNum());
        int width = Math.round(bounds.width());
        int height = Math.round(bounds.height());
        if (width <= 0) width = 10;
        if (height <= 0) height = 10;
        //按比例计算缩略图尺寸
        int thumbHeight;
        int thumbWidth;
        // A narrow page of 200x500 gives 300x750, and a short one of 1200x250 gives 1440x300.
        // Otherwise the width is 300 and the height scaled: 3000x600 gives height 60, which is
        // raised to 100, with width 3000 * 100 / 600 = 500 keeping the aspect ratio.
        if (width < 300) {
            thumbHeight = height * 300 / width;
            thumbWidth = 300;
        } else if (height < 300) {
            thumbWidth = width * 300 / height;
            thumbHeight = 300;
        } else {
            thumbHeight = height * 300 / width;
            if (thumbHeight < 100) {
                thumbWidth = width * 100 / height;
                thumbHeight = 100;
            } else {
                thumbWidth = 300;
            }
        }
        Bitmap bitmap = getEditor().getCurrent().renderBitmap(-1, thumbWidth, thumbHeight,
                DocConstants.DrawFlag.DF_ToBitmap.getNum(), 40, false);
        if (bitmap == null) {
            return;
        }
        String thumbnailPath = "";
        // On success any thumbnail.jpeg is removed so only the PNG remains. The finally block
        // always frees the bitmap and deletes a zero-length PNG that a failed write left behind,
        // even when saving threw.
        try {
            thumbnailPath = contentPath + "/" + getContext().getString(string.thumbnail_png);
            saveBitmap(thumbnailPath, bitmap, "PNG", 100);
            FileUtils.deleteFile(contentPath + "/thumbnail.jpeg");
        } finally {
            BitmapUtils.recycle(bitmap);
            File file = new File(thumbnailPath);
            if (file.exists() && FileUtils.getFileSize(file) <= 0) {
                FileUtils.deleteFile(file);
            }
        }
    }

    /**
     * Writes only the page folders into the file's content folder, leaving document.xml, themes,
     * thumbnail and relationships alone, and without resetting mediaFiles, idCounter or
     * relationships. XML pages are written only when the Kiwi write succeeded, and
     * page_formats.xml under rels is then removed through pageFormats whatever the result.
     */
    public boolean writeCacheFiles(MindFile file) {
        boolean bRet = false;
        if (file == null) {
            return false;
        }

        dirty = false;
        String contentPath = file.getContentPath(getContext());
        setMediaPath(contentPath + "/media/");
        File files = new File(mediaPath);
        if (!files.exists()) {
            if (!files.mkdirs()) {
                return false;
            }
        }
        bRet = writeKiwiPages(contentPath);
        if (bRet) {
            bRet = writeXmlPages(contentPath);
        }
        pageFormats.delete(contentPath + "/rels/page_formats.xml");
        return bRet;
    }

    /**
     * May return null once the Context behind the weak reference has been collected.
     */
    public Context getContext() {
        return contextRef.get();
    }

    /**
     * Serialises each page into a KWObject and writes it with native saveToKiwi into mmpage_cache,
     * then deletes mmpage and renames the cache folder into its place. The result reflects
     * creating the folder and the final rename: a page whose file cannot be created is skipped,
     * and one that saveToKiwi rejects is only logged.
     */
    public boolean writeKiwiPages(String tempPath) {
        boolean bRet = true;
        try {

            String filePath = tempPath + File.separator + "mmpage_cache" + File.separator;
            File fileDir = new File(filePath);
            if (!fileDir.exists()) {
                bRet = fileDir.mkdirs();
            }
            if (!bRet) {
                return false;
            }

            File target = null;
            for (int i = 0; i < pages.size(); i++) {
                // Names follow list order, page.bin, page1.bin, page2.bin, which is the order
                // writeDocumentXml lists in Pages.
                String temp = "page" + (i == 0 ? "" : i) + ".bin";
                target = new File(filePath + temp);
                if (!target.exists()) {
                    bRet = target.createNewFile();
                    if (!bRet) {
                        continue;
                    }
                }
                KWObject kwObject = new KWObject();
                pages.get(i).saveTo(this, kwObject, ShapeLink.LoadFlag.SF_None);
                bRet = saveToKiwi(kwObject, target.getAbsolutePath());
                {
                    if (bRet) {
                        LogUtil.log("------ save kiwi success");
                    } else {
                        LogUtil.log("------ save kiwi fail");
                    }
                }
            }


            String suffixName = "mmpage";
            String path = tempPath + File.separator + suffixName;
            File pageFlie = new File(path);
            // The old mmpage folder is deleted first because File.renameTo does not replace an
            // existing non-empty directory.
            FileUtils.deleteFile(pageFlie);
            File assetsFile = new File(filePath);
            bRet = assetsFile.renameTo(pageFlie);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (!bRet) {
            return false;
        }
        return true;
    }


    /**
     * Exports pages into one PDF where every page has the same size, the largest raw width and
     * height among exported pages, and each page's content plus a 180-unit margin is scaled to fit
     * and centred. Returns the Uri of the written file, or null when there are no pages; a write
     * failure is printed and the Uri found so far is returned.
     */
    public Uri exportPdfFit(String pdfPath, boolean isCurrent) {
        if (pages == null || pages.size() <= 0) {
            return null;
        }
        // flag starts as DF_ToBitmap, and DF_IgnoreZoom is added before drawing; the local dpi
        // scales the bounds origin unless flag carries DF_IgnoreDpi.
        int flag = DocConstants.DrawFlag.DF_ToBitmap.getNum();

        List<Integer> needExportIndex = new ArrayList<>();
        // With isCurrent only the editor's current page is exported, so with no current page no
        // PDF page is added.
        if (isCurrent) {
            for (int i = 0; i < pages.size(); i++) {
                if (getEditor().getCurrent() == pages.get(i)) {
                    needExportIndex.add(i);
                }
            }

        } else {
            for (int i = 0; i < pages.size(); i++) {
                needExportIndex.add(i);
            }
        }

        // boundsLists has one entry per page, left empty for pages not exported, so it can be
        // indexed by page position.
        List<RectF> boundsLists = new ArrayList<>();
        float dpi = ((flag & DocConstants.DrawFlag.DF_IgnoreDpi.getNum()) == 0) ? DpiUtil.getDpi() : 1.0f;
        int maxPdfWidth = 0;
        int maxPdfHeight = 0;
        for (int i = 0; i < pages.size(); i++) {
            RectF rectF = new RectF();
            boundsLists.add(rectF);
            if (needExportIndex.contains(i)) {
                RectF bounds = pages.get(i).getBounds(DocConstants.OutType.eOut_All.getNum());
                rectF.set(bounds);
                float width = rectF.width();
                // The shared page size uses raw bounds without the margin; the margin is absorbed
                // by the scaling below.
                maxPdfWidth = (int) Math.max(width, maxPdfWidth);
                maxPdfHeight = (int) Math.max(rectF.height(), maxPdfHeight);
            }
        }


        PdfDocument mPdfDocument = new PdfDocument();
        float nextHeight = 0;
        for (int i = 0; i < pages.size(); i++) {
            if (!needExportIndex.contains(i)) continue;

            RectF bounds = boundsLists.get(i);
            //设置保存页的大小
            int pdfWidth = (int) (bounds.width() + 180);
            int pdfHeight = (int) (bounds.height() + 180);
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(maxPdfWidth, maxPdfHeight, needExportIndex.size()).create();
            PdfDocument.Page page = mPdfDocument.startPage(pageInfo);

            Canvas mCanvas = page.getCanvas();
            nextHeight += maxPdfHeight;
            float offsetLeft = 0;
            float offsetTop = 0;
            // Fitting example: a shared size of 1000x800 and bounds 600x400 give content 780x580,
            // ratios 1.282 and 1.379, so the scale is 1.282. Scaled content is 743.6 high, and the
            // 56.4 spare height is split, giving offsetTop 28.2 / 1.282 = 22 in unscaled units.
            float ratioWidth = maxPdfWidth * 1.0f / pdfWidth;
            float ratioHeight = maxPdfHeight * 1.0f / pdfHeight;
            float ratio = Math.min(ratioWidth, ratioHeight);
            mCanvas.save();
            mCanvas.scale(ratio, ratio);

            // Centres on the axis with spare room: when width limits the scale the content shifts
            // down, otherwise right; dividing by ratio converts the offset into the unscaled units
            // the canvas now uses.
            if (ratioWidth < ratioHeight) {
                offsetTop = 1.0f / ratio * ((maxPdfHeight - pdfHeight * ratio) * 0.5f);
                mCanvas.translate(0, offsetTop);
            } else {
                offsetLeft = 1.0f / ratio * ((maxPdfWidth - pdfWidth * ratio) * 0.5f);
                mCanvas.translate(offsetLeft, 0);
            }

            int left = Math.round(bounds.left * dpi);
            int top = Math.round(bounds.top * dpi);

            // Moves the bounds' top-left corner to 90,90 so the border is even; drawTo receives
            // the same origin, with the centring offset included.
            mCanvas.translate(-left + 90/*offsetX*/, -top + 90/*offsetY*/);
            flag |= DocConstants.DrawFlag.DF_IgnoreZoom.getNum();
            // The subscription preference is read for each page, and drawTo receives whether it is
            // 0.
            int subscription = (int) PrefsUtils.getDefaultValue(getContext(), "subscription", 0);
            RectF drawRectF = new RectF(0, 0, pdfWidth, pdfHeight);
            pages.get(i).drawTo(mCanvas, flag, subscription == 0, left - 90 - offsetLeft, top - 90 - offsetTop, drawRectF);

            mCanvas.restore();
            mCanvas.translate(0, -nextHeight);
            mPdfDocument.finishPage(page);
        }
        Uri uri = null;
        try {
            // From API 29 the PDF is written through the ContentResolver to the Uri from FileUtils
            // and then registered with insertMedia, whose Uri is returned; older versions write
            // the path directly. The finally block closes the PdfDocument on every path.
            if (Build.VERSION.SDK_INT >= 29) {
                String pdfTitle = pdfPath.substring(pdfPath.lastIndexOf(File.separator) + 1, pdfPath.lastIndexOf("."));
                File pdf = new File(pdfPath);
                uri = FileUtils.getUriForFile(getContext(), pdf);
                OutputStream is = getContext().getContentResolver().openOutputStream(uri);
                if (is != null) {
                    mPdfDocument.writeTo(is);
                    is.flush();
                    is.close();
                }
                uri = FileUtils.insertMedia(getContext(), pdfPath, pdfTitle);
            } else {
                FileOutputStream is = new FileOutputStream(pdfPath);
                //写入Pdf文件
                mPdfDocument.writeTo(is);
                is.close();
                uri = FileUtils.getUriForFile(getContext(), new File(pdfPath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭Pdf对象
            mPdfDocument.close();
        }


        return uri;
    }

    /**
     * Same cache-then-rename pattern as writeKiwiPages, writing page.xml, page1.xml and so on into
     * page_cache, then replacing the page folder. A page whose file cannot be created is skipped,
     * and the result reflects the final rename.
     */
    public boolean writeXmlPages(String contentPath) {
        boolean bRet = false;
        try {

            String filePath = contentPath + "/page_cache/";
            File fileDir = new File(filePath);
            bRet = true;
            if (!fileDir.exists())
                bRet = fileDir.mkdirs();
            if (!bRet) {
                return false;
            }

            File target = null;
            for (int i = 0; i < pages.size(); i++) {
                String temp = "page" + (i == 0 ? "" : i) + ".xml";
                target = new File(filePath + temp);
                bRet = true;
                if (!target.exists())
                    bRet = target.createNewFile();
                if (!bRet)
                    continue;
                XmlElement document = XmlElement.create("Page");
                pages.get(i).writeTo(document, ShapeLink.LoadFlag.SF_None);
                document.writeToFile(target);
            }

            String suffixName = "page";

            String path = contentPath + "/" + suffixName;
            File pageFlie = new File(path);
            FileUtils.deleteFile(pageFlie);
            File assetsFile = new File(filePath);
            bRet = assetsFile.renameTo(pageFlie);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (!bRet) {
            return false;
        }
        return true;
    }

    /**
     * Like exportPdfFit but without scaling: each PDF page is as tall as its own bounds plus 180
     * and as wide as the widest exported page plus 180. For widths 1000 and 600 every page is 1180
     * wide, and the 600-wide page is shifted (1180 - 780) / 2 = 200 to the right.
     */
    public Uri exportPdf(String pdfPath, boolean isCurrent) {
        if (pages == null || pages.size() <= 0) {
            return null;
        }
        int flag = DocConstants.DrawFlag.DF_ToBitmap.getNum();

        List<Integer> needExportIndex = new ArrayList<>();
        if (isCurrent) {
            for (int i = 0; i < pages.size(); i++) {
                if (getEditor().getCurrent() == pages.get(i)) {
                    needExportIndex.add(i);
                }
            }

        } else {
            for (int i = 0; i < pages.size(); i++) {
                needExportIndex.add(i);
            }
        }

        List<RectF> boundsLists = new ArrayList<>();
        float dpi = ((flag & DocConstants.DrawFlag.DF_IgnoreDpi.getNum()) == 0) ? DpiUtil.getDpi() : 1.0f;
        int maxPdfWidth = 0;
        for (int i = 0; i < pages.size(); i++) {
            RectF rectF = new RectF();
            boundsLists.add(rectF);
            if (needExportIndex.contains(i)) {
                RectF bounds = pages.get(i).getBounds(DocConstants.OutType.eOut_All.getNum());
                rectF.set(bounds);
                // Unlike exportPdfFit, the shared width already includes the 180 margin.
                maxPdfWidth = Math.max((int) (rectF.width() + 180), maxPdfWidth);
            }
        }


        PdfDocument mPdfDocument = new PdfDocument();
        float nextHeight = 0;
        for (int i = 0; i < pages.size(); i++) {
            if (!needExportIndex.contains(i)) continue;

            RectF bounds = boundsLists.get(i);
            //设置保存页的大小
            int pdfWidth = (int) (bounds.width() + 180);
            int pdfHeight = (int) (bounds.height() + 180);
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(maxPdfWidth, pdfHeight, needExportIndex.size()).create();
            PdfDocument.Page page = mPdfDocument.startPage(pageInfo);

            Canvas mCanvas = page.getCanvas();
            nextHeight += pdfHeight;
            mCanvas.save();
            // Only horizontal centring is needed, since the page height matches this page's own
            // content.
            mCanvas.translate((maxPdfWidth - pdfWidth) * 0.5f, 0);


            int left = Math.round(bounds.left * dpi);
            int top = Math.round(bounds.top * dpi);

            mCanvas.translate(-left + 90/*offsetX*/, -top + 90/*offsetY*/);
            flag |= DocConstants.DrawFlag.DF_IgnoreZoom.getNum();
            int subscription = (int) PrefsUtils.getDefaultValue(getContext(), "subscription", 0);
            RectF drawRectF = new RectF(0, 0, pdfWidth, pdfHeight);
            pages.get(i).drawTo(mCanvas, flag, subscription == 0, left - 90, top - 90, drawRectF);

            mCanvas.restore();
            mCanvas.translate(0, -nextHeight);
            mPdfDocument.finishPage(page);
        }
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                String pdfTitle = pdfPath.substring(pdfPath.lastIndexOf(File.separator) + 1, pdfPath.lastIndexOf("."));
                File pdf = new File(pdfPath);
                uri = FileUtils.getUriForFile(getContext(), pdf);
                OutputStream is = getContext().getContentResolver().openOutputStream(uri);
                if (is != null) {
                    mPdfDocument.writeTo(is);
                    is.flush();
                    is.close();
                }
                uri = FileUtils.insertMedia(getContext(), pdfPath, pdfTitle);
            } else {
                FileOutputStream is = new FileOutputStream(pdfPath);
                //写入Pdf文件
                mPdfDocument.writeTo(is);
                is.close();
                uri = FileUtils.getUriForFile(getContext(), new File(pdfPath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭Pdf对象
            mPdfDocument.close();
        }
        return uri;
    }

    /**
     * Registers a file in the current media folder: pageFormats allocates an id for its full path,
     * the name is kept for media pruning, and the path is stored under "rid" plus the id, which
     * resolveRelation can find. Unlike addMediaFile it adds the name even when it is already
     * listed, and idCounter advances by one.
     */
    public int addMedia(String mediaFile) {
        int mediaId = pageFormats.allocate(mediaPath + mediaFile);
        mediaFiles.add(mediaFile);
        relations.put("rid" + mediaId, mediaPath + mediaFile);
        nextId();
        return mediaId;
    }

    //绝对路径
    public ArrayList<Uri> exportImages(String path, boolean isCurrentPageImage, boolean isEdge) {
        // Renders every page, or only the current one, to PNG and returns the Uris in page order.
        // It returns null when there is no current page even when exporting all pages, and a page
        // whose bitmap is null is skipped, so the list can be shorter than pages.
        if (getEditor().getCurrent() == null) {
            return null;
        }
        int subscription = (int) PrefsUtils.getDefaultValue(getContext(), "subscription", 0);
        Uri uri = null;
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            for (int i = 0; i < pages.size(); i++) {
                if (!isCurrentPageImage || getEditor().getCurrent() == pages.get(i)) {
                    RectF bounds = pages.get(i).getBounds(DocConstants.OutType.eOut_NoteTip.getNum());
                    int bitmapWidth = Math.round(bounds.width());
                    int bitmapHeight = Math.round(bounds.height());
                    // Only a size of exactly 0 is replaced by 10.
                    if (bitmapWidth == 0) bitmapWidth = 10;
                    if (bitmapHeight == 0) bitmapHeight = 10;
                    // The smaller the page, the larger the factor: both sides under 2000 give 4x,
                    // so 1500x900 becomes 6000x3600; under 5000 give 3x; under 8000 2x; under
                    // 10000 1.5x. The compound *= truncates back to int, so 9001 times 1.5 becomes
                    // 13501.
                    if (bitmapWidth < 2000 && bitmapHeight < 2000) {
                        bitmapWidth *= 4;
                        bitmapHeight *= 4;
                    } else if (bitmapWidth < 5000 && bitmapHeight < 5000) {
                        bitmapWidth *= 3;
                        bitmapHeight *= 3;
                    } else if (bitmapWidth < 8000 && bitmapHeight < 8000) {
                        bitmapWidth *= 2;
                        bitmapHeight *= 2;
                    } else if (bitmapWidth < 10000 && bitmapHeight < 10000) {
                        bitmapHeight *= 1.5;
                        bitmapWidth *= 1.5;
                    } else if (bitmapWidth >= 14000 || bitmapHeight >= 14000) {
                        if (pages.size() > 1) {
                            if (bitmapWidth > 14000) {
                                int i1 = bitmapHeight * 14000 / bitmapWidth;
                                bitmapHeight = i1;
                                bitmapWidth = 14000;
                            } else {
                                bitmapWidth = bitmapWidth * 16000 / bitmapHeight;
                                bitmapHeight = 16000;
                            }
                        } else {
                            if (bitmapWidth > 16000) {
                                bitmapHeight = bitmapHeight * 16000 / bitmapWidth;
                                bitmapWidth = 16000;
                            } else {
                                bitmapWidth = bitmapWidth * 16000 / bitmapHeight;
                                bitmapHeight = 16000;
                            }
                        }
                    } else {
                        if (pages.size() > 1) {
                            bitmapHeight *= 1.2;
                            bitmapWidth *= 1.2;
                        } else {
                            bitmapHeight *= 1.1;
                            bitmapWidth *= 1.1;
                        }
                    }
                    Bitmap mBitmap = pages.get(i).exportBitmap(-1, bitmapWidth,
                            bitmapHeight, DocConstants.DrawFlag.DF_ToBitmap.getNum(),
                            100, isEdge, subscription == 0);
                    if (mBitmap == null)
                        continue;
                    // From API 29 each bitmap goes to MediaStore, titled with the last segment of
                    // path including its separator, and the path folder is deleted after the loop;
                    // older versions write the page name plus the png resource suffix into path.
                    if (Build.VERSION.SDK_INT >= 29) {
                        String title = path.substring(path.lastIndexOf(File.separator));
                        uri = FileUtils.saveBitmapToMediaStore(getContext(), title, pages.get(i).getName(), mBitmap, 100);
                    } else {
                        String imagePath = path + "/" + pages.get(i).getName() + getContext().getString(string.png);
                        saveBitmap(imagePath, mBitmap, "PNG", 100);
                        uri = FileUtils.getUriForFile(getContext(), new File(imagePath));
                    }
                    uris.add(uri);
                    BitmapUtils.recycle(mBitmap);
                }

            }
            if (Build.VERSION.SDK_INT >= 29) {
                new File(path).delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(e.getMessage());
        }

        return uris;
    }

    //分配未占用的关系id
    public int allocateRelId(String relation, int baseId) {

        // Finds the first free "rId" key from baseId upward, stores relation under it and returns
        // the number: with rId5 and rId6 taken and baseId 5, it stores rId7 and returns 7.
        String key = "rId" + baseId;
        while (relations.containsKey(key)) {
            baseId++;
            key = "rId" + baseId;
        }
        relations.put(key, relation);
        return baseId;
    }

    /**
     * Copies the new file's state into mindFile, then sets the editor's current page to the page
     * it already has.
     */
    public void refresh(MindFile file) {
        bindMindFile(file);
        editor.setCurrent(editor.getCurrent());
    }


    public final boolean writeRelations(String contentPath) throws IOException {

        // Writes relationships into rels_cache/page_rels.xml, removes page_formats.xml from the
        // cache through pageFormats, then deletes rels and renames the cache into its place; the
        // result is that rename's. relationships must already exist, which save and saveArchive
        // ensure.
        String filePath = contentPath + "/rels_cache/";
        File fileDir = new File(filePath);
        boolean bRet = true;
        if (!fileDir.exists())
            bRet = fileDir.mkdirs();
        if (!bRet) {
            return false;
        }

        File target = new File(filePath + "page_rels.xml");
        bRet = true;
        if (!target.exists())
            bRet = target.createNewFile();
        if (!bRet)
            return false;

        relationships.writeToFile(target);
        pageFormats.delete(contentPath + "/rels_cache/page_formats.xml");
        File pageFlie = new File(contentPath + "/rels");
        FileUtils.deleteFile(pageFlie);
        File assetsFile = new File(filePath);

        return assetsFile.renameTo(pageFlie);

    }

    public EditorModel getDocumentContext() {
        return documentContext;
    }

    /**
     * Writes each distinct theme id once, in page order, through the page's theme reference into a
     * Themes element, saved as theme_cache.xml and then renamed over theme.xml. Two pages using
     * theme 5 produce a single entry. Any exception is printed and the old theme.xml stays if the
     * rename step is not reached.
     */
    public void writeThemes(String themePath) {
        try {
            boolean bRet = false;
            File filePath = new File(themePath);
            bRet = true;
            if (!filePath.exists())
                bRet = filePath.mkdirs();
            if (!bRet) {
                return;
            }

            File tempFile = new File(themePath + "/theme_cache.xml");
            bRet = true;
            if (!tempFile.exists())
                bRet = tempFile.createNewFile();
            if (!bRet) {
                return;
            }

            FileOutputStream stream = new FileOutputStream(tempFile);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(stream, "utf-8");
            serializer.startDocument("utf-8", null);
            XmlElement themes = XmlElement.create("Themes");
            List<Integer> usedIds = new ArrayList<>();

            // usedIds is what limits each theme to one entry regardless of how many pages share
            // it.
            for (int i = 0; i < pages.size(); i++) {
                if (!usedIds.contains(pages.get(i).getThemeRef().getId())) {
                    usedIds.add(pages.get(i).getThemeRef().getId());

                    pages.get(i).getThemeRef().writeTheme(themeStore, themes);

                }
            }

            serializer.endDocument();
            serializer.flush();
            stream.close();

            themes.writeToFile(tempFile);

            File file = new File(filePath.getAbsolutePath() + "/theme.xml");

            FileUtils.deleteFile(file);
            tempFile.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    /**
     * Creates the file when needed and compresses as JPEG for "JPEG" or "JPG" and as PNG for
     * "PNG", ignoring case; any other suffix leaves an empty file. quality goes to
     * Bitmap.compress, which ignores it for PNG.
     */
    public void saveBitmap(String path, Bitmap bm, String fileSuffix, int quality) {

        try {
            File dirfile = new File(path);
            boolean bRet = true;
            if (!dirfile.exists()) {
                bRet = dirfile.createNewFile();
            }
            if (!bRet) {
                return;
            }
            FileOutputStream mFileOutputStream = new FileOutputStream(dirfile.getPath());
            if ("JPEG".equalsIgnoreCase(fileSuffix) || "JPG".equalsIgnoreCase(fileSuffix)) {
                bm.compress(Bitmap.CompressFormat.JPEG, quality, mFileOutputStream);
            } else if (fileSuffix.equalsIgnoreCase("PNG")) {
                bm.compress(Bitmap.CompressFormat.PNG, quality, mFileOutputStream);
            }
            mFileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public int getPageIdSeed() {
        return pageIdSeed;
    }

    /**
     * Turns every SvgExporter display flag on; they are static, so they stay on for later
     * SvgExporter use. Each page is written to fileName_.svg, fileName1_.svg and so on, then
     * renamed to fileName.svg, fileName1.svg. filePath is joined without a separator, so it must
     * end with one. Returns the final paths, or null when any page throws.
     */
    public List<String> exportSvgPages(String filePath, String fileName) {
        try {
            SvgExporter.showText = 1;
            SvgExporter.showImage = 1;
            SvgExporter.showShape = 1;
            SvgExporter.showLine = 1;
            SvgExporter.showTable = 1;
            SvgExporter.showGroup = 1;
            SvgExporter.showNote = 1;
            SvgExporter.showLink = 1;
            SvgExporter.showMark = 1;
            SvgExporter.showHidden = 1;

            List<String> svgFiles = new ArrayList<>();
            for (int i = 0; i < pages.size(); i++) {
                String file = filePath + fileName + (i == 0 ? "" : i) + "_" + ".svg";
                String svg = filePath + fileName + (i == 0 ? "" : i) + ".svg";

                //delete if exist
                FileUtils.deleteFile(new File(file));
                FileUtils.deleteFile(new File(svg));

                File fileTemp = new File(filePath);
                if (!fileTemp.exists()) {
                    fileTemp.mkdirs();
                }

                //文件不存在处理
                File outPutFile = new File(file);
                File svgFile = new File(svg);
                if (!outPutFile.exists()) {
                    outPutFile.createNewFile();
                }
                if (!svgFile.exists()) {
                    svgFile.createNewFile();
                }

                FileOutputStream stream = new FileOutputStream(outPutFile);

                SvgExporter exporter = new SvgExporter();
                exporter.export(pages.get(i), stream, 256);
                stream.close();

                // The temporary file is deleted after the rename, which has no effect when the
                // rename already moved it.
                FileUtils.renameFile(file, svg);
                FileUtils.deleteFile(outPutFile);
                svgFiles.add(svg);

            }

            return svgFiles;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 版本设置
     *
     * @param docVersion
     */
    public void setDocVersion(String docVersion) {
        this.docVersion = docVersion;
    }

    public String getDocVersion() {
        return docVersion;
    }

    /**
     * When the folder changes, every pageFormats path and every relation path keeps its file name
     * and moves under the new folder: "/old/media/a.png" with "/c/media/" becomes
     * "/c/media/a.png". Names are appended directly, so path must end with a slash. An empty or
     * null path skips the rewrite but still becomes mediaPath.
     */
    public void setMediaPath(String path) {
        if (!TextUtils.isEmpty(path)) {


            if (!path.equals(mediaPath)) {

                //更换路径
                for (int i = 0; i < pageFormats.getFormats().size(); i++) {
                    String name = pageFormats.getFormats().valueAt(i);
                    int key = pageFormats.getFormats().keyAt(i);
                    String mediaName = name.substring(name.lastIndexOf('/') + 1);
                    String newPath = path + mediaName;
                    pageFormats.getFormats().put(key, newPath);
                }
                // Map.Entry.setValue changes a value during iteration without altering the map's
                // structure, so the loop can update in place.
                for (Map.Entry<String, String> entry : relations.entrySet()) {
                    String name = entry.getValue();
                    int index = name.lastIndexOf('/');
                    String mediaName = name.substring(index + 1);
                    entry.setValue(path + mediaName);
                }

            }

        }
        mediaPath = path;


    }

    public PageFormats getPageFormats() {
        return pageFormats;
    }

    /**
     * 绑定新mindFile
     */
    public void bindMindFile(MindFile mindFile) {

        this.mindFile.copyFrom(mindFile);
    }

    public MarkSheet getMarkSheet() {
        return markSheet;
    }

    public ThemeStore getImageResources() {

        return themeStore;
    }

    /**
     * Sets modified and dirty together. The modified event is sent only when modified changes,
     * while refreshView runs on every call with true, even when it was already true; with a null
     * editor only the flags change.
     */
    public void setModified(boolean enableModify) {
        boolean isLast = modified == enableModify;
        modified = enableModify;
        dirty = enableModify;
        if (editor != null) {
            if (!isLast) {
                editor.notifyEvent(DocConstants.EventType.eET_Doc_Modified, DocFlags.modifiedFlag, DocFlags.modifiedFlag);

            }
            if (enableModify) {
                editor.refreshView();
            }
        }
    }


    public List<String> getMediaFiles() {
        return mediaFiles;
    }

    /**
     * True when docVersion is strictly above 9.0, or, with no docVersion recorded, when version is
     * strictly above 9.2.0.
     */
    public boolean isNeedUpgrade() {
        return this.isDocVersionNewerThan("9.0", "9.2.0");
    }

    public MindFile getMindFile() {
        return mindFile;
    }

    /**
     * Takes values from pageIdSeed until one matches no page link, leaving the seed one past the
     * returned id: seed 100 with 100 already in use returns 101 and leaves 102.
     */
    public int findUnusedPageId() {
        //获取有效的ID
        int id;
        do {
            id = pageIdSeed++;
        } while (findPageById(id) != null);
        return id;
    }

    /**
     * Asks each page for the id and returns the first match in page order, or null when no page
     * has it.
     */
    public ShapeLink findPageById(int id) {
        for (int i = 0; i < pages.size(); i++) {
            ShapeLink temp = pages.get(i).getPage(id);
            if (temp != null)
                return temp;
        }

        return null;
    }

    public int getIdCounter() {
        return idCounter;
    }

    /**
     * Returns the live map itself, so callers' changes affect resolveRelation and setMediaPath.
     */
    public Map<String, String> getRelations() {
        return relations;
    }

    public XmlElement getRelationships() {
        return relationships;
    }

    public Map<String, String> getPageTargets() {
        return pageTargets;
    }
}
