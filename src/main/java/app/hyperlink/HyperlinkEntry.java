/*
 * Holds one hyperlink and moves it between XML, the Hyperlink object and in-memory edits. readXml
 * and copyFrom fill the public fields, while writeXml and copyTo emit them and write string fields
 * only when non-empty. relatAddr doubles as a marker: the value "../" means the relative path is
 * still to be computed, and writeXml and copyTo replace it through toRelativePath before emitting.
 * resolveAddress turns any other relative value into an absolute addr against the controller's
 * cache directory. The page helpers split subAddr at its first "?" into a page part and a
 * parameter part.
 */
package app.hyperlink;

import android.text.TextUtils;

import com.melnoro.edbean.R;
import com.melnoro.edbean.kiwi.Hyperlink;

import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.XmlElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 超链接
 */
public class HyperlinkEntry implements Cloneable {
    public String name = "";                 // 名称
    public String description = "";          // 备注
    /**
     * Besides a real relative path, the literal "../" is kept here as a marker that writeXml and
     * copyTo replace with the path computed by toRelativePath.
     */
    public String relatAddr = "";            // 当地址是相对路径时, 此值不为空
    public String addr = "";
    public String subAddr = "";              // 如果addr为空, 或为emmx/eddx/edx文件,
    // 则subAddr结构:  页?参数
    public String extraInfo = "";
    public int idx = 0;                      // 超链接ID
    public boolean defaultLink = false;      // 默认超链接, 默认为false
    public boolean invisible = false;        // 超链接不可见
    /**
     * Values outside 0..5 become 0 through clampType when read from XML or cloned; setType and
     * copyFrom(Hyperlink) store the value as given.
     */
    public int type = 1;


    public HyperlinkEntry() {

    }


    /**
     * 当地址是相对地址时, 此方法用于转为绝对地址
     *
     * @return 绝对地址
     */
    public String resolveAddress(BackgroundController context, boolean check) {
        // addr is returned unchanged when there is no relative path, when relatAddr is the "../"
        // marker, when context is null or when the cache directory is empty.
        String result = addr;
        if (hasRelatAddr() && !relatAddr.equals("../") && context != null) {
            String dir = context.getCacheDir();

            if (!TextUtils.isEmpty(dir)) {
                // The cache directory is cut just before the segment named by the media_str
                // resource, and what precedes it is the base for resolution; with that segment as
                // M, "/a/b/M/tmp" gives "/a/b".
                int off = dir.indexOf(File.separator + context.getContext().getString(R.string.media_str) + File.separator);
                dir = dir.substring(0, off);
                File file = new File(dir);
                String str1 = relatAddr;
                String str2 = file.getAbsolutePath();
                String[] arry1 = str1.split("[/]");
                String[] arry2 = str2.split("[/]");
                List<String> lst1 = new ArrayList<>(Arrays.asList(arry1));
                List<String> lst2 = new ArrayList<>(Arrays.asList(arry2));
                // Each leading ".." drops the last base segment, and scanning stops at the first
                // other segment. For "../c/x.png" on "/a/b", the split gives ["", "a", "b"] and
                // one ".." leaves ["", "a"].
                for (int i = 0; i < lst1.size(); i++) {
                    boolean isPointDouble = lst1.get(i).equals("..") ? true : false;
                    if (isPointDouble) {
                        lst2.remove(lst2.size() - 1);
                    } else {
                        break;
                    }
                }
                // Every "../" occurrence is removed, so "../c/x.png" becomes "c/x.png".
                str1 = str1.replace("../", "");
                StringBuilder str2Result = new StringBuilder();
                // Joining ["", "a"] with "/" yields "/a"; the empty first element restores the
                // leading slash.
                for (int i = 0; i < lst2.size(); i++) {
                    str2Result.append(lst2.get(i));
                    if (i != lst2.size() - 1) {
                        str2Result.append("/");
                    }
                }
                // With check the result is the absolute "/a/c/x.png"; without it relatAddr itself
                // is returned instead of addr.
                if (check) {
                    result = str2Result.append("/").append(str1).toString();
                } else {
                    result = relatAddr;
                }
            }
        }
        return result;
    }


    // 复制
    @Override public HyperlinkEntry clone() {
        // Strings are immutable, so sharing them gives an independent copy. The type goes through
        // clampType, so a clone differs from its source when type lies outside 0..5.
        HyperlinkEntry that = new HyperlinkEntry();
        that.idx = this.idx;
        that.type = clampType(this.type);
        that.defaultLink = this.defaultLink;
        that.invisible = this.invisible;
        that.name = this.name;
        that.description = this.description;
        that.relatAddr = this.relatAddr;
        that.addr = this.addr;
        that.subAddr = this.subAddr;
        that.extraInfo = this.extraInfo;
        return that;
    }


    /**
     * 获取地址
     */
    public String getAddr() {
        return addr;
    }


    /**
     * 获取备注
     */
    public String getDescription() {
        return description;
    }


    /**
     * 获取subAddr中"?"之前的页面部分
     * emmx/eddx/edx文件使用
     */
    public String getPageName() {
        String pageName = "";
        // The page split applies only when type is 1, addr is empty, or type is 2 and addr ends in
        // .emmx, .eddx or .edx; otherwise "" is returned. For example, subAddr "P2?z=1" gives
        // "P2", and a subAddr without "?" gives "".
        if (type == 1 || TextUtils.isEmpty(addr) ||
                (type == 2 && (addr.endsWith(".emmx") || addr.endsWith(".eddx") || addr.endsWith(".edx")))) {
            int off = -1;
            off = subAddr.indexOf("?");
            if (off > -1) {
                pageName = subAddr.substring(0, off);
            }
        }
        return pageName;
    }


    /**
     * 获取子地址
     */
    public String getSubAddr() {
        return subAddr;
    }


    /**
     * 获取超链接类型
     */
    public int getType() {
        return type;
    }

    /**
     * 判断subAddr指向的页面是否为指定页面
     * emmx/eddx/edx文件使用
     */
    public boolean matchesPage(DiagramPage m) {
        boolean result = false;
        // Same applicability test as getPageName. The part before "?" matches when it equals the
        // page's name or its id as decimal text, so "7" matches a page with id 7; without "?"
        // there is no match.
        if (type == 1 || TextUtils.isEmpty(addr) ||
                (type == 2 && (addr.endsWith(".emmx") || addr.endsWith(".eddx") || addr.endsWith(".edx")))) {
            int off = -1;
            if ((off = subAddr.indexOf("?")) > -1) {
                String targetPage = subAddr.substring(0, off);
                result = targetPage.equals(m.getName()) || targetPage.equals(String.valueOf(m.getId()));
            }
        }
        return result;
    }


    /**
     * 是否有相对路径
     */
    public boolean hasRelatAddr() {
        return !TextUtils.isEmpty(relatAddr);
    }


    /**
     * 获取subAddr中"?"之后的参数
     * emmx/eddx/edx文件使用
     */
    public String getQueryString() {
        String queryString = "";
        if (type == 1 || TextUtils.isEmpty(addr) ||
                (type == 2 && (addr.endsWith(".emmx") || addr.endsWith(".eddx") || addr.endsWith(".edx")))) {
            int off = -1;
            if ((off = subAddr.indexOf("?")) > -1) {
                // Everything after the first "?" is returned, so "P2?z=1" yields "z=1" and "P2?"
                // yields "".
                queryString = subAddr.substring(off + 1);
            }
        }
        return queryString;
    }


    /**
     * Expects the parser on the HyperLink start tag. Its ID, Name and Type attributes are read
     * first, then child elements are consumed until the end tag of the same name, where the parser
     * is left. A parser or I/O error prints its trace and keeps the fields read so far.
     * Non-numeric ID or Type text makes Integer.parseInt throw NumberFormatException, which is not
     * caught here.
     */
    public void readXml(XmlPullParser parser, BackgroundController controller) {
        try {
            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                switch (parser.getAttributeName(i)) {
                    case "ID":
                        idx = Integer.parseInt(parser.getAttributeValue(i));
                        break;
                    case "Name":
                        name = parser.getAttributeValue(i);
                        break;
                    case "Type":
                        type = clampType(Integer.parseInt(parser.getAttributeValue(i)));
                        break;
                }
            }

            // The name is captured before advancing so that the loop stops at the end tag carrying
            // this name.
            String tagHyperLink = parser.getName();
            while (parser.getEventType() != XmlPullParser.END_TAG || !tagHyperLink.equals(parser.getName())) {
                if (XmlPullParser.START_TAG == parser.getEventType() && parser.getName() != null) {
                    switch (parser.getName()) {
                        case "Address":
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    addr = parser.getAttributeValue(i);
                                }
                            }
                            // Resolution uses relatAddr as read so far, so it only takes effect
                            // when RelatAddress comes before Address, the order writeXml emits.
                            // The "../" marker is left unresolved.
                            if (hasRelatAddr() && !"../".equals(relatAddr)) {
                                addr = resolveAddress(controller, true); // 将相对路径解析为  绝对路径
                            }
                            break;
                        case "RelatAddress":
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    relatAddr = parser.getAttributeValue(i);
                                }
                            }
                            break;
                        case "SubAddress":
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    subAddr = parser.getAttributeValue(i);
                                }
                            }
                            break;
                        case "Description":
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    description = parser.getAttributeValue(i);
                                }
                            }
                            break;
                        case "ExtraInfo":
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    extraInfo = parser.getAttributeValue(i);
                                }
                            }
                            break;
                        case "Invisible":
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    // Only the exact value "1" counts as true; any other value
                                    // gives false.
                                    invisible = parser.getAttributeValue(i).equals("1");
                                }
                            }
                            break;
                        case "Default":
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    defaultLink = parser.getAttributeValue(i).equals("1");
                                }
                            }
                            break;
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e1) {
            e1.printStackTrace();
        }
    }


    public void copyFrom(Hyperlink hyperlink) {
        // Only non-empty or present values overwrite this entry, so earlier values survive absent
        // ones. type is stored without clampType, and invisible and defaultLink are not touched.
        if (!TextUtils.isEmpty(hyperlink.getName())) {
            this.name = hyperlink.getName();
        }
        if (hyperlink._getIdx() != null) {
            this.idx = (int) hyperlink.getIdx();
        }
        if (hyperlink._getType() != null) {
            this.type = hyperlink.getType();
        }
        if (!TextUtils.isEmpty(hyperlink.getAddr())) {
            this.addr = hyperlink.getAddr();
        }
        if (!TextUtils.isEmpty(hyperlink.getSubAddr())) {
            this.subAddr = hyperlink.getSubAddr();
        }
        if (!TextUtils.isEmpty(hyperlink.getRelatAddr())) {
            this.relatAddr = hyperlink.getRelatAddr();
        }
        if (!TextUtils.isEmpty(hyperlink.getDescription())) {
            this.description = hyperlink.getDescription();
        }
        if (!TextUtils.isEmpty(hyperlink.getExtraInfo())) {
            this.extraInfo = hyperlink.getExtraInfo();
        }
    }


    public void writeXml(XmlElement hyperlinkNode, BackgroundController controller) {
        XmlElement node;
        // The "../" marker is replaced in relatAddr itself, so later calls see the computed path.
        if ("../".equals(relatAddr)) {
            relatAddr = this.toRelativePath(controller);
        }

        if (!TextUtils.isEmpty(name)) {
            hyperlinkNode.setAttrString("Name", name);
        }

        // ID and Type are always written. String fields become children with a V attribute only
        // when non-empty, and Invisible and Default only when true, written as "1" to match
        // readXml.
        hyperlinkNode.setAttrString("ID", String.valueOf(idx));
        hyperlinkNode.setAttrString("Type", String.valueOf(type));
        if (!TextUtils.isEmpty(relatAddr)) {
            node = XmlElement.createTagged("RelatAddress");
            node.setAttrString("V", relatAddr);
            hyperlinkNode.addChild(node);
        }
        if (!TextUtils.isEmpty(addr)) {
            node = XmlElement.createTagged("Address");
            node.setAttrString("V", addr);
            //Address的顺序一定要在RelatAddress之后 不然我们自己软件自己不能自动识别超链接。
            hyperlinkNode.addChild(node);
        }

        if (!TextUtils.isEmpty(subAddr)) {
            node = XmlElement.createTagged("SubAddress");
            node.setAttrString("V", subAddr);
            hyperlinkNode.addChild(node);
        }
        if (!TextUtils.isEmpty(description)) {
            node = XmlElement.createTagged("Description");
            node.setAttrString("V", description);
            hyperlinkNode.addChild(node);
        }
        if (!TextUtils.isEmpty(extraInfo)) {
            node = XmlElement.createTagged("ExtraInfo");
            node.setAttrString("V", extraInfo);
            hyperlinkNode.addChild(node);
        }

        if (invisible) {
            node = XmlElement.createTagged("Invisible");
            node.setAttrString("V", "1");
            hyperlinkNode.addChild(node);
        }

        if (defaultLink) {
            node = XmlElement.createTagged("Default");
            node.setAttrString("V", "1");
            hyperlinkNode.addChild(node);
        }
    }


    /**
     * 将超链接条目复制到输出
     */
    public void copyTo(Hyperlink hyperlink, BackgroundController controller) {
        // As in writeXml, the "../" marker is overwritten on this entry before copying.
        if (relatAddr.equals("../")) {
            relatAddr = toRelativePath(controller);
        }

        if (!TextUtils.isEmpty(name)) {
            hyperlink.setName(name);
        }

        hyperlink.setIdx(idx);
        // setType is called only when type differs from 1, so a type-1 entry leaves the output's
        // type as it was; invisible and defaultLink are not transferred.
        if (type != 1)
            hyperlink.setType(type);


        if (!TextUtils.isEmpty(relatAddr)) {
            hyperlink.setRelatAddr(relatAddr);
        }

        if (!TextUtils.isEmpty(addr)) {
            hyperlink.setAddr(addr);
        }

        if (!TextUtils.isEmpty(subAddr)) {
            hyperlink.setSubAddr(subAddr);
        }

        if (!TextUtils.isEmpty(description)) {
            hyperlink.setDescription(description);
        }

        if (!TextUtils.isEmpty(extraInfo)) {
            hyperlink.setExtraInfo(extraInfo);
        }
    }


    /**
     * 根据缓存目录计算地址的相对路径
     */
    public final String toRelativePath(BackgroundController backCanvas) {
        // The marker "../" itself is returned when the controller is null or when no leading
        // segment is shared with the base directory.
        String relativePath = "../";
        if (backCanvas == null) {
            return relativePath;
        }

        // Example: addr "/a/c/x.png" against cache dir "/a/b/M/tmp", whose base is "/a/b". The
        // common prefix is "/a/". The mismatch at index 2 gives depth 3-2 = 1, so the result is
        // "../c/x.png".
        List<String> relatArr = new ArrayList<>();
        // 计算相对路径
        if (addr.contains("/")) {
            relatArr.addAll(Arrays.asList(addr.split("[/]")));
        } else if (addr.contains("\\")) {
            relatArr.addAll(Arrays.asList(addr.split("\\\\")));
        }
        String cacheDir = backCanvas.getCacheDir();
        int off = cacheDir.indexOf(File.separator + backCanvas.getContext().getString(R.string.media_str) + File.separator);
        // Unlike resolveAddress, a missing media segment keeps the whole cache directory as the
        // base.
        if (off > -1) {
            cacheDir = cacheDir.substring(0, off);
        }
        String[] cacheDirPath = cacheDir.split("[/]");
        String dir = "";
        int depth = 0;
        int i = 0;
        // Each common leading segment is added to dir. At the first mismatch, depth counts the
        // base segments from the mismatch position on.
        for (; relatArr.size() > i && cacheDirPath.length > i; i++) {
            if (relatArr.get(i).equals(cacheDirPath[i])) {
                dir += relatArr.get(i) + "/";
            } else {
                // If every compared segment matches, depth stays 0 and no "../" is prepended.
                if (i < cacheDirPath.length) {
                    depth = cacheDirPath.length - i;
                }
                break;
            }
        }
        if (!dir.isEmpty()) {
            relativePath = "";
            while (depth > 0) {
                relativePath += "../";
                depth--;
            }
            relativePath += addr.replace(dir, "");
        }
        return relativePath;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setIdx(int idx) {
        this.idx = idx;
    }


    public void setType(int type) {
        this.type = type;
    }


    public void setRelatAddr(String relatAddr) {
        this.relatAddr = relatAddr;
    }


    public void setAddr(String addr) {
        this.addr = addr;
    }


    public void setSubAddr(String subAddr) {
        this.subAddr = subAddr;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * Values 0 to 5 pass through, and anything else, such as 7 or -1, becomes 0.
     */
    public static int clampType(int rawType) {
        if (rawType < 0 || rawType > 5) {
            return 0;
        }
        return rawType;
    }


}
