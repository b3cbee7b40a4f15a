/*
 * ImageRef holds one image reference for a document: a relationship id of the form "rId" plus a
 * number, and a file path. parseFromXml fills it from an element's Res or ResPath attribute, while
 * restoreFromId and setSourcePath fill it from the document's resource table or from a file, and
 * copy duplicates it. writeToXml and applyDataIndex choose their work by style bits: 0x20000 makes
 * a cache-directory copy, 0x200000 writes cloud relationships, and otherwise the file is queued as
 * a pending media file of the document. resolvePath may replace path with the document's cache
 * path as a side effect.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melnoro.edbean.kiwi.KWObject;

import app.file.FileHelper;
import app.file2.util.MapFileUtils;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// 文件读取: 图片类
public class ImageRef {
    public String resId;
    public String path;
    //缓存原始标签名
    public final String tagName;

    public ImageRef(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Works only on imageIdRef, not on this. With bit 4 the new ref shares the same path and id.
     * Otherwise the file is duplicated only when both path and id are non-empty; if not, the
     * result carries just the tag name.
     */
    public ImageRef copy(BackgroundController doc, ImageRef imageIdRef, int style) {
        ImageRef ref = new ImageRef(imageIdRef.tagName);
        if ((style & 4) != 0) {
            ref.path = imageIdRef.path;
            ref.resId = imageIdRef.resId;
        } else if (!TextUtils.isEmpty(imageIdRef.path) && !TextUtils.isEmpty(imageIdRef.resId))
            copyMediaFile(doc, imageIdRef, ref);
        return ref;
    }

    /**
     * Any failure (null doc, empty or missing source, copy not produced) returns early and leaves
     * destRef empty. The copy goes into the source's own directory under a millisecond name that
     * always ends in ".png", whatever the source extension: "/m/a.jpg" becomes "/m/<millis>.png".
     */
    private void copyMediaFile(BackgroundController doc, ImageRef srcRef, ImageRef destRef) {
        if (doc == null) return;
        String src = doc.resolveRelation(srcRef.resId);
        if (TextUtils.isEmpty(src)) return;
        if (!new File(src).exists()) return;
        int startIndex = src.lastIndexOf(File.separator);//区分文件名和路径
        //生成新的文件路径
        String dest = src.substring(0, startIndex) + File.separatorChar + System.currentTimeMillis() + ".png";
        //复制图片
        FileHelper.copyFileSilently(src, dest);
        // The existence check on the destination is the only way this code learns whether the copy
        // succeeded.
        File file = new File(dest);
        if (!file.exists()) return;
        int resIndex = doc.addResource(file.getName());//取得资源索引
        destRef.resId = "rId" + resIndex;
        destRef.path = dest;
    }

    public String getPath() {
        return path;
    }

    /**
     * doc must be non-null. The field is overwritten only when the cache path differs, so later
     * callers of getPath see the cached location.
     */
    public String resolvePath(BackgroundController doc) {
        String cachePath = doc.toCachePath(this.path);
        if (!cachePath.equals(this.path))
            this.path = cachePath;
        return cachePath;
    }

    /**
     * 标签名是否为 HDPencilData
     */
    public boolean isHDPencilData() {
        return "HDPencilData".equals(tagName);
    }

    //根据id去资源集合中获取当前id的图片地址
    public void restoreFromId(BackgroundController doc, int vId) {
        // Only ids already present in the relationship table are taken; for an unknown id both
        // fields stay as they were.
        SparseArray<String> resources = doc.getResources().getRelationships();
        if (resources.indexOfKey(vId) >= 0) {
            resId = "rId" + vId;
            path = resources.get(vId);
        }
    }

    //将xml文件的图片生成对象
    public void parseFromXml(BackgroundController doc, XmlPullParser reader, Context ctx) {
        try {
            //读取直到结束标签
            while (!(reader.getEventType() == XmlPullParser.END_TAG && tagName.equals(reader.getName()))) {
                if (XmlPullParser.START_TAG == reader.getEventType() && reader.getName() != null)
                    if (tagName.equals(reader.getName())) {
                        for (int i = 0; i < reader.getAttributeCount(); i++) {
                            //属性中有 Res ，则获取路径
                            if ("Res".equals(reader.getAttributeName(i))) {
                                resId = reader.getAttributeValue(i);
                                if (doc != null)
                                    path = doc.getRelationTargets().get(resId);
                            }
                            //属性中有 ResPath，则该图片复制到文档的媒体目录
                            else if ("ResPath".equals(reader.getAttributeName(i))) {
                                String resPath = reader.getAttributeValue(i);
                                // A ResPath outside the cache directory is ignored, and any path
                                // already set is kept.
                                if (!isInCacheDir(resPath)) continue;
                                path = resPath;
                                if (doc != null) {
                                    String mediaDir = MapFileUtils.getMediaDir(doc.getCloudFile());
                                    //防止名字重复
                                    int suffix = path.lastIndexOf(".");
                                    String suffixName = path.substring(suffix);
                                    // The millisecond name with the original extension keeps
                                    // copies made in the same document from overwriting each other
                                    // in the media directory.
                                    String destPath = mediaDir + System.currentTimeMillis() + suffixName;
                                    FileHelper.copyFileSilently(path, destPath);
                                    path = destPath;
                                    int id = doc.addRelation(path, 1);
                                    resId = "rId" + id;
                                }
                            }
                        }
                    }
                reader.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    //ResPath 指向缓存目录中的副本
    private static boolean isInCacheDir(String p) {
        if (p == null) return false;
        try {
            String base = new File(FileUtils.getCacheDirPath()).getCanonicalPath();
            String target = new File(p).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each branch appends one element named tagName to tagParent. The cache branch writes a
     * ResPath that parseFromXml will later accept, because the copy lies inside the cache
     * directory.
     */
    public void writeToXml(BackgroundController doc, Context ctx, XmlElement tagParent, int style) {
        //转存为缓存图片
        if ((style & 0x20000) != 0) {
            int startIndex = path.lastIndexOf(".");//取得后缀名
            String fileType = path.substring(startIndex + 1);
            String path2 = System.currentTimeMillis() + "." + fileType;
            //在缓存文件中生成副本
            String dest = FileUtils.getCacheDirPath() + path2;
            FileHelper.copyFileSilently(path, dest);
            XmlElement imgTag = XmlElement.createTagged(tagName);
            tagParent.addChild(imgTag);
            imgTag.setAttrString("ResPath", dest);
        } else {
            // 保存为云端图片
            if ((style & 0x200000) != 0) {
                // The written id comes from the document counter, not from resId. The Relationship
                // entry is added only when the old resId still has a target, and that entry points
                // to "../media/" plus the file name.
                String curRes = "rId" + doc.getRelCounter();
                XmlElement imgTag = XmlElement.createTagged(tagName);
                tagParent.addChild(imgTag);
                imgTag.setAttrString("Res", curRes);

                if (doc.getRelationTargets().get(resId) != null) {
                    XmlElement rel = XmlElement.createTagged("Relationship");
                    doc.getRelationships().addChild(rel);
                    rel.setAttrString("Id", curRes);
                    int start = path.lastIndexOf(File.separator);
                    String tgt = "../media/" + path.substring(start + 1);
                    rel.setAttrString("Target", tgt);
                }
            }
            // 保存为HD文件
            else {
                File file = new File(path);
                // The path is stored under the old resId, while the element uses the new counter
                // id.
                doc.getRelationTargets().put(this.resId, path);
                doc.addPendingFile(file.getName());

                String curRes = "rId" + doc.getRelCounter();
                XmlElement imgTag = XmlElement.createTagged(tagName);
                tagParent.addChild(imgTag);
                imgTag.setAttrString("Res", curRes);
                if (doc.getRelationships() != null) {
                    XmlElement rel = XmlElement.createTagged("Relationship");
                    doc.getRelationships().addChild(rel);
                    rel.setAttrString("Id", curRes);
                    String tgt = "../media/" + file.getName();
                    rel.setAttrString("Target", tgt);
                }
            }
            // The counter advances only in the two non-cache branches, so consecutive images
            // written there get distinct ids.
            doc.nextRelId();
        }
    }

    /**
     * Nothing happens when path is empty, when the resolved file is missing, or in cache mode.
     * Otherwise the file name is added as a resource, and the index goes into the HD slot for
     * HDPencilData tags and into the iOS slot for all other tags.
     */
    public void applyDataIndex(BackgroundController mindDoc, KWObject ios, int style) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(resolvePath(mindDoc));
        if (!file.exists()) return;
        //缓存时不处理
        if ((style & 0x20000) == 0) {
            //HD文件
            if ((style & 0x200000) == 0) {
                mindDoc.getRelationTargets().put(resId, path);
                mindDoc.addPendingFile(file.getName());
            }
            int idx = mindDoc.addResource(file.getName());
            if (isHDPencilData())
                ios.setHDDataIdx(idx);
            else
                ios.setIOSDataIdx(idx);
        }
    }

    /**
     * A missing file leaves both fields unchanged; otherwise the id is built from the new resource
     * index.
     */
    public void setSourcePath(BackgroundController mindDoc, String path) {
        File file = new File(path);
        if (!file.exists())
            return;
        int idx = mindDoc.addResource(file.getName());
        this.resId = "rId" + idx;
        this.path = path;
    }
}
