/*
 * Keeps the list of mark groups and fills it from mark-sheet XML, either from the bundled asset or
 * from a document's pull parser. Each MarkGroup element is merged into an existing group or
 * appended as a new one. The parse loops run until the closing MarkSheet tag and hand each group
 * element to MarkGroup to read its marks, registering the BackgroundController as an observer on
 * document loads. Saving writes every group under a new MarkSheet element, then copies each mark's
 * image into the resource folder and records it as pending on the controller. A parse error is
 * printed and ends the loop, and groups read before it stay in the list.
 */
package app.marks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.melnoro.edbean.R;

import app.mindmap.layout.XmlElement;
import app.mindmap.doc.layout.BackgroundController;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MarkSheetManager {
    /**
     * Shared by every lookup and loader; findGroup returns the first group with a given name, so
     * loaders merge into the earliest one instead of adding a second.
     */
    public final List<MarkGroup> groups = new ArrayList<>();

    // 将所有节点上的marks删除
    public void clearItems() {
        for (int i = 0; i < groups.size(); ++i) {
            MarkGroup markGroup = groups.get(i);
            if (markGroup == null) {
                continue;
            }
            for (int j = 0; j < markGroup.getMarkCount(); ++j) {
                Mark markItem = markGroup.getMark(j);
                if (markItem != null) {
                    // Only each mark's shape-index list is emptied; groups and marks stay in the
                    // list, so a later load can still find them by name.
                    markItem.getShapeIndexes().clear();
                }
            }
        }
    }

    public List<MarkGroup> getGroups() {
        return groups;
    }

    /**
     * Linear, case-sensitive search on exact name; a null or empty name returns null at once, and
     * a group whose name is null never matches.
     */
    public MarkGroup findGroup(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        for (int i = 0; i < groups.size(); ++i) {
            if (name.equals(groups.get(i).getName())) {
                return groups.get(i);
            }
        }

        return null;
    }

    /**
     * Reads the asset named by the marksheet_path string resource, using the charset named by the
     * utf_8 resource, and stops at the end tag whose name equals the MarkSheet string resource.
     */
    public void loadFromAssets(Context context) {
        try (InputStream inputStream = context.getAssets().open(context.getString(R.string.marksheet_path))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, context.getString(R.string.utf_8));
            while (parser.getEventType() != XmlPullParser.END_TAG
                    || !context.getString(R.string.MarkSheet).equals(parser.getName())) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {
                    String name = parser.getName();
                    if ("MarkGroup".equals(name)) {
                        // Without a Name attribute groupName stays empty, and findGroup("")
                        // returns null, so such an element always becomes a new non-predefined
                        // group.
                        String groupName = "";
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            if ("Name".equals(parser.getAttributeName(i))) {
                                groupName = parser.getAttributeValue(i);
                            }
                        }
                        MarkGroup markGroup;

                        markGroup = findGroup(groupName);
                        if (markGroup == null) {
                            markGroup = new MarkGroup(false);
                            markGroup.readMarkGroup(parser, "");
                            groups.add(markGroup);
                        } else {
                            markGroup.readMarkGroup(parser, "");
                        }

                    }
                }
                parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    // 按分组名与mark名查找mark
    public Mark findItem(String groupName, String markName) {
        MarkGroup markGroup = findGroup(groupName);
        if (markGroup == null || TextUtils.isEmpty(markName)) {
            return null;
        }
        // Returns the first mark whose name equals markName exactly; null comes back when the
        // group is missing, the name is empty or nothing matches.
        for (int i = 0; i < markGroup.getMarkCount(); ++i) {
            Mark mark1 = markGroup.getMark(i);
            if (mark1 != null && markName.equals(mark1.getMarkName())) {
                return mark1;
            }
        }

        return null;
    }

    // 解析所有的MarkGroups
    // 每个group下的mark尽可能的合并起来
    public void parseGroups(XmlPullParser parser, String resourceFile, BackgroundController controller) {
        try {
            // i is the index passed to readMarks; it starts at 1 and advances only after adding a
            // new group that is neither predefined nor text. For example ordinary A, predefined B
            // and ordinary C are read with 1, 2 and 2.
            int i;
            i = 1;
            while (parser.getEventType() != XmlPullParser.END_TAG || !"MarkSheet".equals(parser.getName())) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {
                    String name = parser.getName();
                    if ("MarkGroup".equals(name)) {
                        MarkGroup markGroup;
                        MarkGroup markGroup1 = null;
                        String groupName = "";
                        String predefine = "";
                        String resourceName = "";
                        for (int j = 0; j < parser.getAttributeCount(); ++j) {
                            if ("Name".equals(parser.getAttributeName(j))) {
                                groupName = parser.getAttributeValue(j);
                            } else if ("Resource".equals(parser.getAttributeName(j))) {
                                resourceName = parser.getAttributeValue(j);
                            } else if ("Text".equals(parser.getAttributeName(j))) {
                                predefine = parser.getAttributeValue(j);
                            }
                        }
                        // Resource groups are read first and then matched against existing groups
                        // by content, not by name; the name readMarks returns replaces the Name
                        // attribute.
                        if (!TextUtils.isEmpty(resourceName) && resourceName.equals("1")) {
                            markGroup = new MarkGroup("1".equals(predefine) ? true : false);
                            groupName = markGroup.readMarks(parser, resourceFile, i, false);
                            MarkGroup group = markGroup1 = findMatchingGroup(markGroup);
                            // On a match the new group is not added. If the match is labelled
                            // "resource", the new group's label maps to "resource" only when
                            // readMarks returned no name; otherwise the returned name, or failing
                            // that the new label, maps to the match's label.
                            if (markGroup1 != null) {
                                if ("resource".equals(markGroup1.getLabel())) {
                                    if(TextUtils.isEmpty(groupName)) {
                                        controller.getRelationPaths().put(markGroup.getLabel(), "resource");
                                    }
                                } else if (!TextUtils.isEmpty(groupName)) {
                                    controller.getRelationPaths().put(groupName, group.getLabel());
                                } else {
                                    controller.getRelationPaths().put(markGroup.getLabel(), group.getLabel());
                                }
                                // The controller observes a matched group only when it is dirty.
                                if (group.isDirty()) {
                                    group.addObserver(controller);
                                }
                            } else {
                                // With no match the new group is kept and observed, and a
                                // non-empty returned name maps to its own label.
                                if (!TextUtils.isEmpty(groupName)) {
                                    controller.getRelationPaths().put(groupName, markGroup.getLabel());
                                }
                                markGroup.addObserver(controller);
                                groups.add(markGroup);
                            }
                        } else {
                            // Other groups merge by Name: an unknown name creates a group,
                            // predefined when Text is "1", while a known one is read again only if
                            // dirty; a known clean group is not re-read.
                            markGroup = findGroup(groupName);
                            if (markGroup == null) {
                                boolean isPredefine = !TextUtils.isEmpty(predefine) && "1".equals(predefine);
                                markGroup = new MarkGroup(isPredefine);
                                markGroup.readMarks(parser, resourceFile, i, false);
                                markGroup.addObserver(controller);
                                if (!markGroup.isPredefine() && !markGroup.isText()) {
                                    ++i;
                                }
                                groups.add(markGroup);
                            } else if (markGroup.isDirty()) {
                                markGroup.addObserver(controller);
                                markGroup.readMarks(parser, resourceFile, i, false);
                            }
                        }
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public void parseGroupsPlain(XmlPullParser parser, String resourceFile, BackgroundController controller) {
        try {
            // Unlike parseGroups, there is no resource matching and no running index, and a known
            // group is re-read whether dirty or not. A missing Name leaves groupName null, so
            // findGroup returns null and a new group is made.
            while (parser.getEventType() != XmlPullParser.END_TAG || !"MarkSheet".equals(parser.getName())) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {
                    String name = parser.getName();
                    switch (name) {
                        case "MarkGroup": {
                            MarkGroup markGroup;
                            String groupName = null;
                            String resourceName = "";
                            for (int j = 0; j < parser.getAttributeCount(); ++j) {
                                if ("Name".equals(parser.getAttributeName(j))) {
                                    groupName = parser.getAttributeValue(j);
                                } else if ("Resource".equals(parser.getAttributeName(j))) {
                                    resourceName = parser.getAttributeValue(j);
                                }
                            }
                            markGroup = findGroup(groupName);
                            if (markGroup == null) {
                                markGroup = new MarkGroup(false);
                                markGroup.readMarkGroup(parser, resourceFile);
                                markGroup.addObserver(controller);
                                groups.add(markGroup);
                            } else {
                                markGroup.addObserver(controller);
                                markGroup.readMarkGroup(parser, resourceFile);
                            }
                        }
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public final MarkGroup findMatchingGroup(MarkGroup markGroup) {
        // Only a text group can be matched; any other returns null at once. Otherwise the first
        // group in list order whose matchesGroup accepts the candidate is returned.
        if (!markGroup.isText()) {
            return null;
        }
        for (int j = 0; j < groups.size(); ++j) {
            MarkGroup group = groups.get(j);
            if (group.matchesGroup(markGroup)) {
                return groups.get(j);
            }
        }
        return null;
    }

    public void saveToXml(BackgroundController controller, XmlElement parent, String resourceFile) {
        // The MarkSheet element is attached to parent before the groups write into it, in list
        // order, and image files are copied after the XML is built.
        XmlElement node = XmlElement.createTagged("MarkSheet");
        parent.addChild(node);

        int groupCount = groups.size();
        for (int i = 0; i < groupCount; ++i) {
            groups.get(i).writeGroup(node);
        }

        copyImages(controller, resourceFile);
    }

    public final void copyImages(BackgroundController controller, String resourceFile) {
        int groupCount = groups.size();
        for (int i = 0; i < groupCount; ++i) {
            int markCount = groups.get(i).getMarks().size();
            for (int j = 0; j < markCount; ++j) {
                Mark mark = groups.get(i).getMarks().get(j);
                String src = mark.getResourceFile();
                File file = new File(src);
                // Only marks whose file exists are kept, and only those not already at their target
                // path are copied. The pending entry is the base name, not the full path.
                if (file.exists()) {
                    // resourceFile is joined by plain concatenation, so it must end with a
                    // separator. Example: with "/doc/res/" and a mark at "/tmp/a.png", the file
                    // goes to "/doc/res/a.png" and "a.png" is registered; a mark already at
                    // "/doc/res/a.png" is only registered.
                    String tmpFile = resourceFile + file.getName();
                    if (!src.equals(tmpFile)) {
                        FileUtils.copyFile(src, tmpFile);
                    }
                    controller.addPendingFile(file.getName());
                }
            }
        }
    }

    public void exportToXml(Context context, XmlElement parent) {
        // Builds the same MarkSheet element as saveToXml, but each group writes through
        // writeGroupWithResources with a Context, and no files are copied or registered as
        // pending.
        XmlElement node = XmlElement.createTagged("MarkSheet");
        parent.addChild(node);

        int groupCount = groups.size();
        for (int i = 0; i < groupCount; ++i) {
            groups.get(i).writeGroupWithResources(node, context);
        }
    }
}
