/*
 * Supplies map templates parsed from an XML gallery asset, a fixed list of layout choices, and the
 * creation of new map records. Loading into the shared TEMPLATE_CACHE starts on a pool thread when
 * the class is initialized. getTemplate fills the cache itself if it is still empty, and both
 * paths add only under the list's lock and only while it is empty, so a non-empty parse is added
 * at most once. createCloudFileWithCopy picks a free name under the parent folder, optionally
 * copies a source file to a cache path, saves the record in one of two stores chosen by tempid,
 * and writes a matching download record.
 */
package app.convert.dialog;

import android.content.Context;
import android.util.Xml;

import com.melnoro.edbean.data.Template;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.cloud.file.CloudFileConverter;
import app.download.DownloadRecord;
import app.executor.ThreadPools;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.mindmap.model.LabelEntry;
import app.util.FileUtils;
import app.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TemplateManager {
    
    /**
     * Lazy-holder singleton: INSTANCE is built on first access to this nested class, and that is
     * when the constructor reads its localized labels.
     */
    public static class SingletonHolder {
        public static final TemplateManager INSTANCE = new TemplateManager();

        public static TemplateManager getInstance() {
            return INSTANCE;
        }
    }
    
    /**
     * Synchronized list shared by the background loader and getTemplate; code that iterates the
     * list returned by getTemplates has to synchronize on it, as Collections.synchronizedList
     * requires.
     */
    public static final List<Template> TEMPLATE_CACHE;
    /**
     * One list instance that getLayoutItems clears and refills on every call.
     */
    public final List<LabelEntry> layoutItems;
    
    static {
        TEMPLATE_CACHE = Collections.synchronizedList(new ArrayList<Template>());
        // Runs during class initialization, so AppController.getApplication() must be available by
        // then; a null context yields an empty list, and the cache stays empty until getTemplate
        // parses again.
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                List loaded = loadTemplates(AppController.getApplication());
                // The empty check under the lock stops this load from adding a second copy when
                // getTemplate has already filled the cache.
                synchronized (TEMPLATE_CACHE) {
                    if (TEMPLATE_CACHE.isEmpty()) {
                        TEMPLATE_CACHE.addAll(loaded);
                    }
                }
            }
        });
    }
    
    private TemplateManager() {
        // Same nine entries, in the same order, that getLayoutItems rebuilds.
        layoutItems = new ArrayList<>();
        layoutItems.clear();
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_right_map_svg, AppController.getLocalizedString(R.string.right_map)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_radial_map_svg, AppController.getLocalizedString(R.string.radial_map)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_tree_map_svg, AppController.getLocalizedString(R.string.tree_map)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_org_map_svg, AppController.getLocalizedString(R.string.org_map)));
        
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_right_fishbone_svg,AppController.getLocalizedString(R.string.right_fishbone)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_line_horizontal_svg, AppController.getLocalizedString(R.string.line_horizontal)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_line_turn_svg, AppController.getLocalizedString(R.string.line_turn)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_line_vertical_svg, AppController.getLocalizedString(R.string.line_vertical)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_layout_outline_svg, AppController.getLocalizedString(R.string.tip_outline)));
        
    }

    public static TemplateManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 加载模板列表
     *
     * @param context 上下文
     * @return 模板列表
     */
    public static List loadTemplates(Context context) {
        // Delegates straight to the parser; nothing is cached here.
        return parseGalleryTemplates(context);
    }

    /**
     * 获取模板列表
     *
     * @return 模板列表
     */
    public static List getTemplates() {
        // Returns the live cache, which may still be empty while the background load is running.
        return TEMPLATE_CACHE;
    }
    
    /**
     * 解析模板画廊
     *
     * @param context 上下文
     * @return 模板画廊
     */
    public static List<Template> parseGalleryTemplates(Context context) {
        // A null context gives an empty list rather than an exception.
        if (context == null) {
            return new ArrayList<>();
        }
        List<Template> templateList = new ArrayList<>();
        InputStream inputStream = null;
        try {
            // Both the asset path and the charset name come from string resources.
            inputStream = context.getAssets().open(AppController.getLocalizedString(R.string.galleryinfo_path));
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, AppController.getLocalizedString(R.string.utf_8));
            while (true) {
                // Parsing stops at the closing Gallery tag.
                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && "Gallery".equals(xmlPullParser.getName())) {
                    break;
                }
                int eventType = xmlPullParser.getEventType();
                // Only Template start tags produce entries, in document order, so a template's
                // index here is its position in the gallery file and is what getTemplate looks up.
                if (XmlPullParser.START_TAG == eventType) {
                    if ("Template".equals(xmlPullParser.getName())) {
                        int attributeCount = xmlPullParser.getAttributeCount();
                        Template template2 = new Template();
                        // Attributes are matched by name in any order; unknown ones are ignored,
                        // and a missing one leaves the Template's default.
                        for (int i = 0; i < attributeCount; i++) {
                            if ("NameU".equals(xmlPullParser.getAttributeName(i))) {
                                template2.nameU = xmlPullParser.getAttributeValue(i);
                            } else if ("Name".equals(xmlPullParser.getAttributeName(i))) {
                                template2.name = xmlPullParser.getAttributeValue(i);
                            } else if ("Layout".equals(xmlPullParser.getAttributeName(i))) {
                                String value = xmlPullParser.getAttributeValue(i);
                                template2.layout = TextUtil.parseIntSafe(value);
                            } else if ("Theme".equals(xmlPullParser.getAttributeName(i))) {
                                String value2 = xmlPullParser.getAttributeValue(i);
                                template2.theme = TextUtil.parseIntSafe(value2);
                            } else if (AppController.getLocalizedString(R.string.DarkTheme_Str).equals(xmlPullParser.getAttributeName(i))) {
                                String value3 = xmlPullParser.getAttributeValue(i);
                                template2.darkTheme = TextUtil.parseIntSafe(value3);
                            } else if ("Icon".equals(xmlPullParser.getAttributeName(i))) {
                                template2.icon = xmlPullParser.getAttributeValue(i);
                                // An icon starting with a dot is rebased onto the library images
                                // prefix by dropping the dot, so ./a.png becomes that prefix
                                // followed by /a.png; other values are kept as given.
                                if (template2.icon != null && template2.icon.indexOf(".") == 0) {
                                    template2.icon = AppController.getLocalizedString(R.string.library_images) + template2.icon.substring(1);
                                }
                            } else if ("Description".equals(xmlPullParser.getAttributeName(i))) {
                                template2.description = xmlPullParser.getAttributeValue(i);
                            } else if ("Outline".equals(xmlPullParser.getAttributeName(i))) {
                                // The Outline attribute only needs to be present to mark the
                                // template; its value is not read.
                                template2.setOutline(1);
                            }
                        }
                        templateList.add(template2);
                    }
                }
                xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether parsing reached the Gallery end tag or stopped on an
            // error.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return templateList;
    }

    public CloudMapFileVO createCloudFile(int parentId, int libid) {
        // Passes null as the copy source; libid here becomes tempid in createCloudFileWithCopy,
        // where it picks the store.
        return createCloudFileNamed(parentId, null, libid);
    }

    /**
     * shareId is passed on as the id of the parent folder.
     */
    public CloudMapFileVO createCloudFileNamed(int shareId, String mapName, int libid) {
        // mapName goes in as the copy source; the file is created untitled and the caller
        // (MapImporter.createEmmxMapFile) names it afterwards.
        return createCloudFileWithCopy(shareId, "", mapName, libid);
    }

    /**
     * Creates a map record under the folder whose id is libid and returns it as read back from the
     * store, or null when FileUtils.getRootDir() is blank. tempid 2 selects getCloudMapDao and
     * getDropboxStore, and any other value selects getMapFileDao and getFileStore; tempid is also
     * saved as the file status.
     */
    public CloudMapFileVO createCloudFileWithCopy(int libid, String mapname, String mapPath, int tempid) {
        MapFile parentFile;
        if (tempid == 2) {
            parentFile = DatabaseManager.getCloudMapDao().findFileById(libid);
        } else {
            parentFile = DatabaseManager.getMapFileDao().findFileById(libid);
        }
        // A missing parent gives parent id 0 and the root-level paths below.
        int iParentId = parentFile == null ? 0 : parentFile.getFileId();
        List<MapFile> childList = null;
        if (tempid == 2) {
            childList = DatabaseManager.getCloudMapDao().queryFiles(UserSession.getInstance().getUserId(), iParentId);
        } else {
            childList = DatabaseManager.getMapFileDao().queryFiles(UserSession.getInstance().getUserId(), iParentId);
        }
        List<String> fileNames = new ArrayList<>();
        if (childList != null) {
            for (MapFile file : childList) {
                // Only names of rows that isFolder() reports under the same parent count as taken.
                // New maps are stored with fileType 0 (CloudMapFileVO's default), for which
                // MapFile.isFolder() is true, so existing map names are among them.
                if (file.isFolder()) {
                    fileNames.add(file.getFileDisplayName());
                }
            }
        }
        
        // A blank name falls back to the localized untitled name before the free-name search.
        if (TextUtil.isBlank(mapname)) {
            mapname = AppController.getLocalizedString(R.string.tip_unname);
        }
        int n = 1;
        String mapName = mapname;
        // Appends (1), (2), ... until the name is free: with A and A(1) taken, A becomes A(2).
        // Each try builds from the base name, so suffixes don't stack.
        while (fileNames.contains(mapName)) {
            mapName = mapname + "(" + n++ + ")";
        }
        String fileRootPath = FileUtils.getRootDir();
        String filePathName;
        if (parentFile != null) {
            // For tempid 2 a separator joins the parent's cloud path and the name; otherwise the
            // name is appended to the parent's path directly.
            if (tempid == 2) {
                filePathName = parentFile.getFileCloudPath() + File.separator + mapName + MapFileUtils.EMMX_SUFFIX;
            } else {
                filePathName =  parentFile.getFileCloudPath() + mapName + MapFileUtils.EMMX_SUFFIX;
            }
        } else if (tempid == 2) {
            filePathName = File.separator + mapName + MapFileUtils.EMMX_SUFFIX;
        } else {
            // Without a parent, a non-2 file goes under the user name's Personal folder.
            filePathName = AppController.getApplication().getUsername() + "/Personal/" + mapName + MapFileUtils.EMMX_SUFFIX;
        }
        // Nothing is copied or saved unless the root dir and the name are both non-blank;
        // otherwise null is returned.
        if (!TextUtil.isBlank(fileRootPath) && !TextUtil.isBlank(mapName)) {
            
            // The local file goes to a cache path chosen by tempid, and the source is copied there
            // only when mapPath is non-blank.
            String newFilePath = CloudFileConverter.getCloudCachePath(tempid);
            if (!TextUtil.isBlank(mapPath)) {
                FileUtils.copyFile(mapPath, newFilePath);
            }
            CloudMapFileVO.Builder cloudMapFileBuilder = CloudMapFileVO.builder();
            cloudMapFileBuilder.withParentId(iParentId);
            cloudMapFileBuilder.withUserId(UserSession.getInstance().getUserId());
            cloudMapFileBuilder.withFileDisplayName(mapName);
            cloudMapFileBuilder.withFileLocalPath(newFilePath);
            cloudMapFileBuilder.withFileCloudPath(filePathName);
            cloudMapFileBuilder.withModifyTime(System.currentTimeMillis());
            cloudMapFileBuilder.withFileStatus(tempid);
            CloudMapFileVO cloudMapFile = cloudMapFileBuilder.build();
            CloudMapFileVO localRecentMapVO;
            // The record is read back by its cloud path instead of using cloudMapFile, so the
            // returned VO holds the stored row's fields, including the fileId that the download
            // record below uses.
            if (tempid == 2) {
                DatabaseManager.getCloudMapDao().save(cloudMapFile);
                MapFile newFile = DatabaseManager.getCloudMapDao().findByPath(filePathName);
                localRecentMapVO = CloudFileConverter.toCloudFileVO(newFile);
            } else {
                DatabaseManager.getMapFileDao().save(cloudMapFile);
                MapFile newFile = DatabaseManager.getMapFileDao().findByPath(filePathName);
                localRecentMapVO = CloudFileConverter.toCloudFileVO(newFile);
            }
            
            DownloadRecord.Builder downloadRecordBuilder = DownloadRecord.newBuilder();
            downloadRecordBuilder.setFileId(localRecentMapVO.fileId);
            downloadRecordBuilder.setDownloadState(0);
            downloadRecordBuilder.setFileLocalPath(newFilePath);
            downloadRecordBuilder.setModifyFlag(1);
            DownloadRecord downloadRecord = downloadRecordBuilder.build();
            // The download record goes to the store that matches the DAO used for the map record.
            if (tempid == 2) {
                DatabaseManager.getDropboxStore().updateFile(downloadRecord);
            } else {
                DatabaseManager.getFileStore().updateFile(downloadRecord);
            }
            return localRecentMapVO;
        }
        return null;
    }

    public Template getTemplate(int templateId) {
        Template template;
        // Ids that are negative or past the end fall back to the first template: with 12 cached,
        // both 15 and -1 give index 0.
        if (TEMPLATE_CACHE.size() > 0) {
            if (templateId < 0 || templateId >= TEMPLATE_CACHE.size()) {
                template = TEMPLATE_CACHE.get(0);
            } else {
                template = TEMPLATE_CACHE.get(templateId);
            }
        } else {
            // The cache is still empty, either because the background load hasn't finished or
            // because it found nothing, so this thread parses under the lock; the empty check
            // stops a finished background load from being added twice.
            synchronized (TEMPLATE_CACHE) {
                if (TEMPLATE_CACHE.isEmpty()) {
                    TEMPLATE_CACHE.addAll(parseGalleryTemplates(AppController.getApplication()));
                }
            }
            // Null is returned only when this parse also produced no templates.
            template = TEMPLATE_CACHE.isEmpty() ? null
                    : TEMPLATE_CACHE.get(templateId < 0 || templateId >= TEMPLATE_CACHE.size() ? 0 : templateId);
        }
        return template;
    }

    /**
     * Rebuilds the entries on every call so the labels follow the current localized strings; the
     * returned list is the shared field, so a list held from an earlier call is cleared and
     * refilled as well.
     */
    public List getLayoutItems() {
        layoutItems.clear();
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_right_map_svg, AppController.getLocalizedString(R.string.right_map)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_radial_map_svg, AppController.getLocalizedString(R.string.radial_map)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_tree_map_svg, AppController.getLocalizedString(R.string.tree_map)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_org_map_svg, AppController.getLocalizedString(R.string.org_map)));

        layoutItems.add(new LabelEntry(R.drawable.vector_layout_right_fishbone_svg, AppController.getLocalizedString(R.string.right_fishbone)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_line_horizontal_svg, AppController.getLocalizedString(R.string.line_horizontal)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_line_turn_svg, AppController.getLocalizedString(R.string.line_turn)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_line_vertical_svg, AppController.getLocalizedString(R.string.line_vertical)));
        layoutItems.add(new LabelEntry(R.drawable.vector_layout_layout_outline_svg, AppController.getLocalizedString(R.string.tip_outline)));
        return layoutItems;
    }

    // Intentionally does nothing.
    public void onTemplateChanged(String value) {}
}
