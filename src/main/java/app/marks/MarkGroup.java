/*
 * Holds a named group of marks and converts it to and from XML. The three readers (readMarks,
 * readMarkGroup, update) take a pull parser positioned on a MarkGroup start tag. Each may first
 * copy group attributes from that tag, then walks events up to the matching MarkGroup end tag,
 * creating a Mark for each unseen Name or merging semicolon-separated shape ids into an existing
 * one. writeGroup and writeGroupWithResources add the group as a child of a given root element,
 * leaving out unused marks of predefined groups. Name lookups (hasMark, findMark, uniqueName)
 * compare Mark.getName, and the marks vector, observers and dirty flag are shared by the readers,
 * copy and the add/create methods.
 */
package app.marks;

import android.content.Context;
import android.text.TextUtils;

import app.mindmap.layout.XmlElement;
import app.mindmap.doc.layout.BackgroundController;
import app.util.TextUtil;
import app.util.ScreenUtils;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fields are public and the readers assign them directly, so the setters are not the only way
 * group state changes.
 */
public class MarkGroup {
    /**
     * Group key: written as the Name attribute, compared with PREDEFINED_NAMES, and stamped as
     * thumb on each mark the readers create or addMark receives.
     */
    public String name;
    public String display;
    /**
     * Kept in insertion order, which is also the order writeGroup emits marks in.
     */
    public final Vector<Mark> marks = new Vector<>();
    /**
     * Stays true until a Mutex attribute is read; any value other than "1" then makes it false.
     */
    public boolean mutex = true;
    public boolean text;
    public boolean predefine;
    public boolean resource = false;

    /**
     * Groups whose name is in this list never get resource files attached on read, and on write
     * they drop marks that have no shape indexes.
     */
    public final static String[] PREDEFINED_NAMES = {"priority", "progress", "face", "portrait", "arrow", "flag", "star", "symbol"};

    /**
     * addObserver ignores duplicates; copy puts the same controller references into the new
     * group's list.
     */
    public final Vector<BackgroundController> observers = new Vector<>();
    /**
     * Set true by addObserver and carried over by copy; otherwise only setDirty changes it.
     */
    public boolean dirty;

    /**
     * A fresh group gets a generated id as both name and display, so it is distinct until a reader
     * or setName replaces the name.
     */
    public MarkGroup(boolean text) {
        name = String.valueOf(ScreenUtils.nextId());
        display = name;
        this.text = text;

        predefine = false;
        dirty = false;
    }

    /**
     * Returns "resource" when the group was named "resource" and therefore renamed, otherwise
     * null; parent is the folder prefix used to resolve each mark's Path into a resource file.
     */
    public String readMarks(XmlPullParser parser, String parent, int scaleFactor, boolean forTest) {
        String thumb = null;
        // Test mode reads no group attributes and creates no marks; it only adds numeric shape ids
        // to marks that already exist under the same Name.
        if (forTest) {
            try {
                int event = parser.getEventType();
                // Runs from the current event (normally the MarkGroup start tag) until the end tag
                // named MarkGroup, so nested Mark tags are handled inside this loop.
                while (event != XmlPullParser.END_TAG || !"MarkGroup".equals(parser.getName())) {
                    if (XmlPullParser.START_TAG == event && parser.getName() != null) {
                        switch (parser.getName()) {
                            case "Mark":
                                String name = null;
                                String shape = null;
                                for (int iAttributeIndex = 0; iAttributeIndex < parser.getAttributeCount(); iAttributeIndex++) {
                                    if ("Name".equals(parser.getAttributeName(iAttributeIndex))) {
                                        name = parser.getAttributeValue(iAttributeIndex);
                                    } else if ("Shapes".equals(parser.getAttributeName(iAttributeIndex))) {
                                        shape = parser.getAttributeValue(iAttributeIndex);
                                    }
                                }
                                // When no Name attribute is present, name stays null and findMark
                                // finds nothing, so the tag is skipped.
                                Mark mark = findMark(name);
                                if (mark != null && !TextUtils.isEmpty(shape)) {
                                    String[] shapeIds = shape.split("[;]");
                                    for (String shapeId : shapeIds) {
                                        // Unlike the other paths, ids that TextUtil.isNumeric
                                        // rejects are skipped here rather than stored as 0, and an
                                        // id already present is not added twice.
                                        if (TextUtil.isNumeric(shapeId) && !mark.getShapeIndexes().contains(toShapeId(shapeId))) {
                                            mark.getShapeIndexes().add(toShapeId(shapeId));
                                        }
                                    }
                                }
                                break;
                        }
                    }
                    event = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        } else {
            // Attributes are taken from the tag the parser is on; a flag is true only for the
            // exact value "1".
            for (int iAttributeIndex = 0; iAttributeIndex < parser.getAttributeCount(); iAttributeIndex++) {
                if ("Name".equals(parser.getAttributeName(iAttributeIndex))) {
                    name = parser.getAttributeValue(iAttributeIndex);
                } else if ("Display".equals(parser.getAttributeName(iAttributeIndex))) {
                    display = parser.getAttributeValue(iAttributeIndex);
                } else if ("Mutex".equals(parser.getAttributeName(iAttributeIndex))) {
                    mutex = parser.getAttributeValue(iAttributeIndex).equals("1") ? true : false;
                } else if ("Text".equals(parser.getAttributeName(iAttributeIndex))) {
                    text = parser.getAttributeValue(iAttributeIndex).equals("1") ? true : false;
                } else if ("Predefine".equals(parser.getAttributeName(iAttributeIndex))) {
                    predefine = parser.getAttributeValue(iAttributeIndex).equals("1") ? true : false;
                } else if ("Resource".equals(parser.getAttributeName(iAttributeIndex))) {
                    resource = parser.getAttributeValue(iAttributeIndex).equals("1") ? true : false;
                }
            }

            // A group named "resource" is given a new UUID name, and the old name is handed back
            // to the caller through thumb.
            if ("resource".equals(name)) {
                thumb = name;
                name = TextUtil.generateUuid();
            }

            try {
                int event = parser.getEventType();
                // The start event is the MarkGroup tag itself, which matches no case, so the first
                // Mark is seen after the first next().
                while (event != XmlPullParser.END_TAG || !"MarkGroup".equals(parser.getName())) {
                    if (XmlPullParser.START_TAG == event && parser.getName() != null) {
                        switch (parser.getName()) {
                            case "Mark":
                                // Missing attributes default to empty strings, so a Mark without
                                // Name is looked up and stored under "".
                                String name = "";
                                String shape = "";
                                String path = "";
                                String displayName = "";
                                for (int iAttributeIndex = 0; iAttributeIndex < parser.getAttributeCount(); iAttributeIndex++) {
                                    if ("Name".equals(parser.getAttributeName(iAttributeIndex))) {
                                        name = parser.getAttributeValue(iAttributeIndex);
                                    } else if ("Shapes".equals(parser.getAttributeName(iAttributeIndex))) {
                                        shape = parser.getAttributeValue(iAttributeIndex);
                                    } else if ("Display".equals(parser.getAttributeName(iAttributeIndex))) {
                                        displayName = parser.getAttributeValue(iAttributeIndex);
                                    } else if ("Path".equals(parser.getAttributeName(iAttributeIndex))) {
                                        path = parser.getAttributeValue(iAttributeIndex);
                                    }
                                }

                                // Merge step: split on ';', convert each id with toShapeId, and
                                // append only ids not yet in the list, e.g. existing [1,2] plus
                                // "2;5" gives [1,2,5].
                                Mark markExists = findMark(name); // 已经存在的标记不进行添加
                                if (markExists != null) {
                                    if (TextUtils.isEmpty(shape)) {
                                        break;
                                    }
                                    String[] strs = shape.split("[;]");

                                    for (String str : strs) {
                                        if (!markExists.getShapeIndexes().contains(toShapeId(str))) {
                                            markExists.getShapeIndexes().add(toShapeId(str));
                                        }
                                    }
                                } else {
                                    Mark markNew = new Mark();
                                    // Uses this.name after the possible UUID rename above, so
                                    // marks of a renamed "resource" group carry the new name.
                                    markNew.setThumb(this.name);
                                    markNew.setName(name);
                                    markNew.setDisplay(displayName);

                                    // Resource files are attached only to non-text groups.
                                    if (!isTextSet()) {
                                        boolean isPredefined = false;
                                        for (String n : PREDEFINED_NAMES) {
                                            if (n.equals(this.name)) {
                                                isPredefined = true;
                                                break;
                                            }
                                        }
                                        // The Path must resolve inside the parent folder;
                                        // otherwise the mark keeps its Path but gets no resource
                                        // file.
                                        if (!isPredefined && !TextUtils.isEmpty(path) && isInsideFolder(parent, path)) {
                                            // Plain concatenation, so parent is expected to end
                                            // with a separator, e.g. "/maps/" + "a.png" gives
                                            // "/maps/a.png".
                                            final String current = parent + path;
                                            markNew.setResourceFile(current);
                                        }
                                    }

                                    // Path is recorded even when no resource file was attached,
                                    // including for text and predefined groups.
                                    if (!TextUtils.isEmpty(path)) {
                                        markNew.setPath(path);
                                    }

                                    if (!TextUtils.isEmpty(shape)) {
                                        String[] strs = shape.split("[;]");
                                        for (String str : strs) {
                                            // No duplicate check for a new mark: "3;3" stores 3
                                            // twice, and an id TextUtil.isNumeric rejects is
                                            // stored as 0.
                                            markNew.getShapeIndexes().add(toShapeId(str));
                                        }
                                    }

                                    // Appended after all of its attributes and shapes are set.
                                    marks.add(markNew);
                                }
                                break;
                        }
                    }
                    event = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                // A parse or read failure is only logged; marks added before the failure stay in
                // the group.
                e.printStackTrace();
            }
        }
        return thumb;
    }

    /**
     * Like readMarks, but group attributes are always read and a mark's image comes from an
     * external ResPath that is copied into oldParent under a new file name.
     */
    public void readMarkGroup(XmlPullParser parser, String oldParent) {
        for (int iAttributeIndex = 0; iAttributeIndex < parser.getAttributeCount(); iAttributeIndex++) {

            if ("Name".equals(parser.getAttributeName(iAttributeIndex))) {
                name = parser.getAttributeValue(iAttributeIndex);
            } else if ("Display".equals(parser.getAttributeName(iAttributeIndex))) {
                display = parser.getAttributeValue(iAttributeIndex);
            } else if ("Mutex".equals(parser.getAttributeName(iAttributeIndex))) {
                mutex = parser.getAttributeValue(iAttributeIndex).equals("1") ? true : false;
            } else if ("Text".equals(parser.getAttributeName(iAttributeIndex))) {
                text = parser.getAttributeValue(iAttributeIndex).equals("1") ? true : false;
            } else if ("Predefine".equals(parser.getAttributeName(iAttributeIndex))) {
                predefine = parser.getAttributeValue(iAttributeIndex).equals("1") ? true : false;
            } else if ("Resource".equals(parser.getAttributeName(iAttributeIndex))) {
                resource = parser.getAttributeValue(iAttributeIndex).equals("1") ? true : false;
            }
        }
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_TAG || !"MarkGroup".equals(parser.getName())) {
                if (XmlPullParser.START_TAG == event && parser.getName() != null) {
                    switch (parser.getName()) {
                        case "Mark":
                            // Name defaults to null here, so a Mark without Name creates a mark
                            // whose name is null.
                            String name = null;
                            String displayName = "";
                            String shape = null;
                            String resPath = "";
                            String path = "";
                            for (int iAttributeIndex = 0; iAttributeIndex < parser.getAttributeCount(); iAttributeIndex++) {
                                if ("Name".equals(parser.getAttributeName(iAttributeIndex))) {
                                    name = parser.getAttributeValue(iAttributeIndex);
                                } else if ("Shapes".equals(parser.getAttributeName(iAttributeIndex))) {
                                    shape = parser.getAttributeValue(iAttributeIndex);
                                } else if ("Display".equals(parser.getAttributeName(iAttributeIndex))) {
                                    displayName = parser.getAttributeValue(iAttributeIndex);
                                } else if ("ResPath".equals(parser.getAttributeName(iAttributeIndex))) {
                                    resPath = parser.getAttributeValue(iAttributeIndex);
                                } else if ("Path".equals(parser.getAttributeName(iAttributeIndex))) {
                                    path = parser.getAttributeValue(iAttributeIndex);
                                }
                            }

                            // New names create a mark and leave the case; known names fall through
                            // to the shape merge below.
                            Mark mark = findMark(name);
                            if (mark == null) {
                                Mark markNew = new Mark();
                                markNew.setThumb(this.name);
                                markNew.setName(name);
                                markNew.setDisplay(displayName);
                                if (!isTextSet()) {
                                    boolean isPredefined = false;

                                    for (String n : PREDEFINED_NAMES) {
                                        if (n.equals(this.name)) {
                                            isPredefined = true;
                                            break;
                                        }
                                    }
                                    // Copying happens only for non-text, non-predefined groups
                                    // that have a ResPath.
                                    if (!isPredefined && !TextUtils.isEmpty(resPath)) {

                                        // Needs a dot after the first character so an extension
                                        // can be kept; a ResPath like "icon" or ".png" is not
                                        // copied.
                                        if (resPath.lastIndexOf(".") > 0) {
                                            // The new name is the current time in milliseconds
                                            // plus the original extension, e.g. 123 and "/a/b.png"
                                            // give "123.png".
                                            final String pathCurrent = System.currentTimeMillis()
                                                    + resPath.substring(resPath.lastIndexOf("."));
                                            String current = oldParent + pathCurrent;
                                            // The copy is made before the mark records pathCurrent
                                            // and the copied file as its path and resource file.
                                            FileUtils.copyFile(resPath, current);
                                            markNew.setPath(pathCurrent);
                                            markNew.setResourceFile(current);
                                        }
                                    }
                                }

                                // Marks of the asset sheet name their icon by Path, as readMarks reads it.
                                if (!TextUtils.isEmpty(path)) {
                                    // This runs after the ResPath branch, so a non-empty Path
                                    // replaces the generated file name set there, while the
                                    // resource file stays on the copy.
                                    markNew.setPath(path);
                                }
                                if (!TextUtils.isEmpty(shape)) {
                                    String[] strs = shape.split("[;]");
                                    for (String str : strs) {
                                        markNew.getShapeIndexes().add(toShapeId(str));
                                    }
                                }
                                marks.add(markNew);
                                break;
                            }
                            // Existing mark: with no Shapes there is nothing to merge.
                            if (TextUtils.isEmpty(shape)) {
                                break;
                            }
                            String[] strs = shape.split("[;]");

                            // Same merge as in readMarks, appending only ids that are not already
                            // present.
                            for (String str : strs) {
                                if (!mark.getShapeIndexes().contains(toShapeId(str))) {
                                    mark.getShapeIndexes().add(toShapeId(str));
                                }
                            }
                            break;
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Errors are logged and the method returns normally with whatever was read.
            e.printStackTrace();
        }
    }

    /**
     * Reports whether parent + path, after canonicalization, lies under the directory that parent
     * denotes; null parent means an empty prefix, relative to the working directory.
     */
    private static boolean isInsideFolder(String parent, String path) {
        String prefix = parent == null ? "" : parent;
        try {
            // Appending "x" and taking the parent yields the folder a child would land in, e.g.
            // "/maps/" gives "/maps/x", whose parent is "/maps"; a parent without a trailing
            // separator, like "/maps", gives "/".
            File base = new File(prefix + "x").getCanonicalFile().getParentFile();
            // No parent folder means there is nothing to be inside.
            if (base == null) {
                return false;
            }
            String basePath = base.getPath();
            // The trailing separator stops "/maps2/a" from matching base "/maps".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // Canonical form resolves ".." and links, e.g. "/maps/" + "../etc/a" becomes "/etc/a",
            // which fails the prefix test.
            String target = new File(prefix + path).getCanonicalFile().getPath();
            return target.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Converts one shape token to an int and never throws: tokens TextUtil.isNumeric rejects give
     * 0.
     */
    public final int toShapeId(String str) {
        if (!TextUtil.isNumeric(str)) {
            return 0;
        }
        // Ten or more characters could exceed int range (2147483647 has ten digits), so they map
        // to 0; "999999999" is the largest value that passes.
        if (str.length() >= 10) {
            return 0;
        }
        return Integer.parseInt(str);
    }

    /**
     * Adds a MarkGroup element under elementMarkRoot, written only when at least one mark is
     * emitted.
     */
    public void writeGroup(XmlElement elementMarkRoot) {
        // An empty group produces no element at all.
        if (marks.size() <= 0) {
            return;
        }

        boolean hasPredefine = false;
        // Decides whether shape-less marks are left out below.
        for (int i = 0; i < PREDEFINED_NAMES.length; i++) {
            if (PREDEFINED_NAMES[i].equals(name)) {
                hasPredefine = true;
                break;
            }

        }

        XmlElement elementMarkGroup = XmlElement.createTagged(
                "MarkGroup");
        // Depth is one more than the root element's.
        elementMarkGroup.depth = elementMarkRoot.depth + 1;
        elementMarkGroup.setAttrString("Name", name);
        elementMarkGroup.setAttrString("Display", getDisplay());
        elementMarkGroup.setAttrString("Mutex", isMutexSet() ? "1" : "0");
        elementMarkGroup.setAttrString("Predefine", isPredefineSet() ? "1" : "0");
        elementMarkGroup.setAttrString("Text", isText() ? "1" : "0");
        elementMarkGroup.setAttrString("Resource", isResourceSet() ? "1" : "0");

        int tagCount = 0;
        int tagNum = getMarks().size();
        for (int j = 0; j < tagNum; j++) {
            // For a predefined group, a mark with no shape indexes is skipped; other groups write
            // every mark.
            if (hasPredefine && marks.get(j).getShapeIndexes().size() <= 0) {
                continue;
            }
            getMarks().get(j).writeXml(elementMarkGroup);
            tagCount++;
        }
        // A predefined group whose marks are all unused is not attached to the root.
        if (tagCount > 0) {
            elementMarkRoot.addChild(elementMarkGroup);
        }
    }

    /**
     * Compares name, display, text and mutex only; the marks and the predefine and resource flags
     * are ignored.
     */
    public boolean isSameAs(MarkGroup markGroup) {
        return this.name.equals(markGroup.name)
                && this.display.equals(markGroup.display)
                && this.isText() == markGroup.isText()
                && this.isMutex() == markGroup.isMutex();
    }

    /**
     * Same output rules as writeGroup, but each mark is written through writeXmlWithResource.
     */
    public void writeGroupWithResources(XmlElement elementMarkRoot, Context context) {
        if (marks.size() <= 0) {
            return;
        }

        boolean hasPredefine = false;
        for (int i = 0; i < PREDEFINED_NAMES.length; i++) {
            if (PREDEFINED_NAMES[i].equals(name)) {
                hasPredefine = true;
                break;
            }

        }

        XmlElement elementMarkGroup = XmlElement.createTagged(
                "MarkGroup");
        elementMarkGroup.depth = elementMarkRoot.depth + 1;
        elementMarkGroup.setAttrString("Name", name);
        elementMarkGroup.setAttrString("Display", getDisplay());
        elementMarkGroup.setAttrString("Mutex", isMutexSet() ? "1" : "0");
        elementMarkGroup.setAttrString("Predefine", isPredefineSet() ? "1" : "0");
        elementMarkGroup.setAttrString("Text", isText() ? "1" : "0");
        elementMarkGroup.setAttrString("Resource", isResourceSet() ? "1" : "0");

        int tagCount = 0;
        int tagNum = getMarks().size();
        for (int j = 0; j < tagNum; j++) {
            if (hasPredefine && marks.get(j).getShapeIndexes().size() <= 0) {
                continue;
            }
            // Only marks that pass the predefined filter are counted in tagCount.
            getMarks().get(j).writeXmlWithResource(elementMarkGroup);
            tagCount++;
        }
        if (tagCount > 0) {
            elementMarkRoot.addChild(elementMarkGroup);
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setMutex(boolean mutex) {
        this.mutex = mutex;
    }

    public void setResource(boolean resource) {
        this.resource = resource;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * Null is ignored; the mark is re-stamped with this group's name before being appended, with
     * no check for an existing mark of the same name.
     */
    public void addMark(Mark mark) {
        if (mark == null) {
            return;
        }
        mark.setThumb(name);
        marks.add(mark);
    }

    /**
     * Marks the group dirty even when the observer was already registered.
     */
    public void addObserver(BackgroundController document) {
        if (!observers.contains(document)) {
            observers.add(document);
        }
        dirty = true;
    }

    /**
     * Builds a new group with the same attributes, observers and flag values, and adds a new Mark
     * built from each existing mark.
     */
    public MarkGroup copy() {
        MarkGroup mg = new MarkGroup(isText());
        // The name must be set before marks are added, because addMark stamps each mark's thumb
        // with the current name.
        mg.setName(name);
        mg.setDisplay(display);
        mg.setMutex(mutex);
        mg.text = text;
        mg.predefine = predefine;
        mg.setResource(resource);
        mg.setDirty(dirty);
        // The observer list is new, but it holds the same controller objects as this group's list.
        mg.observers.addAll(observers);
        for (int i = 0; i < marks.size(); i++) {
            mg.addMark(new Mark(marks.get(i)));
        }
        return mg;
    }

    public int getMarkCount() {
        return marks.size();
    }

    /**
     * The given text, after uniqueName, becomes both the mark's name and its display, so repeated
     * calls with "Tag" yield Tag, Tag1, Tag2.
     */
    public Mark createMark(String display) {
        Mark mark = new Mark();
        display = uniqueName(display);
        mark.setDisplay(display);
        mark.setName(display);
        addMark(mark);
        return mark;
    }

    /**
     * Performs the same steps as createMark.
     */
    public Mark createMarkDuplicate(String display) {
        Mark mark = new Mark();
        display = uniqueName(display);
        mark.setDisplay(display);
        mark.setName(display);
        addMark(mark);
        return mark;
    }

    // name + 数字，直到不与已有标记重名
    public String uniqueName(String name) {
        // Trimmed first, so " Tag " competes as "Tag"; with Tag and Tag1 already present the loop
        // tries Tag, Tag1, Tag2 and returns Tag2.
        String rawname = name.trim();
        String nameUnique = rawname;
        int num = 1;
        while (hasMark(nameUnique)) {
            nameUnique = rawname + String.valueOf(num);
            num++;
        }
        return nameUnique;
    }


    public String getName() {
        return name;
    }

    public List<Mark> getMarks() {
        return marks;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * Matches by identity, not equals, so an equal but distinct Mark gives -1.
     */
    public int indexOfMark(Mark mark) {
        if (mark == null) {
            return -1;
        }
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i) == mark) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Despite the parameter name, this compares against each mark's name, not its display text.
     */
    public boolean hasMark(String display) {
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i).getName().equals(display)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isMutex() {
        return mutex;
    }

    public boolean isPredefine() {
        return predefine;
    }

    public boolean isResource() {
        return resource;
    }

    /**
     * Only a text group can match; it needs the same mark count and every mark's getMarkName found
     * by name in the other group.
     */
    public boolean matchesGroup(MarkGroup markGroup) {
        if (!isText() || getMarkCount() != markGroup.getMarkCount()) {
            return false;
        }

        for (int i = 0; i < marks.size(); i++) {
            String name = marks.get(i).getMarkName();
            if (markGroup.findMark(name) == null) {
                return false;
            }
        }
        return true;
    }

    public boolean isText() {
        return text;
    }


    public boolean isMutexSet() {
        return mutex;
    }

    public boolean isPredefineSet() {
        return predefine;
    }

    public boolean isResourceSet() {
        return resource;
    }

    public boolean isTextSet() {
        return text;
    }

    /**
     * Out-of-range indexes return null instead of throwing.
     */
    public Mark getMark(int index) {
        if (index >= 0 && index < marks.size()) {
            return marks.get(index);
        }
        return null;
    }

    /**
     * Returns the first mark whose name equals the argument, or null when none does.
     */
    public Mark findMark(String display) {
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i).getName().equals(display)) {
                return marks.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the group name rather than the display text.
     */
    public String getLabel() {
        return name;
    }

    /**
     * Refreshes the group from a MarkGroup tag: attributes are copied only when the tag's Name
     * differs from the current name, and only marks with unseen names are added.
     */
    public void update(XmlPullParser parser) {

        String nameXml = "";
        for (int iAttributeIndex = 0; iAttributeIndex < parser.getAttributeCount(); iAttributeIndex++) {

            if ("Name".equals(parser.getAttributeName(iAttributeIndex))) {
                nameXml = parser.getAttributeValue(iAttributeIndex);
            }
        }

        // A missing Name leaves nameXml empty, which differs from any non-empty current name and
        // so triggers the attribute copy.
        if (!nameXml.equals(name)) {
            for (int iAttributeIndex = 0; iAttributeIndex < parser.getAttributeCount(); iAttributeIndex++) {
                if ("Name".equals(parser.getAttributeName(iAttributeIndex))) {
                    name = parser.getAttributeValue(iAttributeIndex);
                } else if ("Display".equals(parser.getAttributeName(iAttributeIndex))) {
                    display = parser.getAttributeValue(iAttributeIndex);
                } else if ("Mutex".equals(parser.getAttributeName(iAttributeIndex))) {
                    mutex = parser.getAttributeValue(iAttributeIndex).equals("1") ? true : false;
                } else if ("Text".equals(parser.getAttributeName(iAttributeIndex))) {
                    text = parser.getAttributeValue(iAttributeIndex).equals("1") ? true : false;
                } else if ("Predefine".equals(parser.getAttributeName(iAttributeIndex))) {
                    predefine = parser.getAttributeValue(iAttributeIndex).equals("1") ? true : false;
                } else if ("Resource".equals(parser.getAttributeName(iAttributeIndex))) {
                    resource = parser.getAttributeValue(iAttributeIndex).equals("1") ? true : false;
                }
            }
        }
        try {
            int event = parser.getEventType();
            // Same event walk as the readers, ending at the MarkGroup end tag.
            while (event != XmlPullParser.END_TAG || !"MarkGroup".equals(parser.getName())) {
                if (XmlPullParser.START_TAG == event && parser.getName() != null) {
                    switch (parser.getName()) {
                        case "Mark":
                            String name = null;
                            String path = "";
                            String shape = null;
                            String displayName = "";
                            for (int iAttributeIndex = 0; iAttributeIndex < parser.getAttributeCount(); iAttributeIndex++) {
                                if ("Name".equals(parser.getAttributeName(iAttributeIndex))) {
                                    name = parser.getAttributeValue(iAttributeIndex);
                                } else if ("Shapes".equals(parser.getAttributeName(iAttributeIndex))) {
                                    shape = parser.getAttributeValue(iAttributeIndex);
                                } else if ("Display".equals(parser.getAttributeName(iAttributeIndex))) {
                                    displayName = parser.getAttributeValue(iAttributeIndex);
                                } else if ("Path".equals(parser.getAttributeName(iAttributeIndex))) {
                                    path = parser.getAttributeValue(iAttributeIndex);
                                }
                            }
                            // Existing marks are left untouched, so their shape lists are not
                            // merged here as they are in readMarkGroup.
                            if (!hasMark(name)) {
                                Mark mark = new Mark();
                                mark.setThumb(this.name);
                                mark.setName(name);
                                mark.setDisplay(displayName);
                                // Path is set even when empty, unlike the readers, which skip an
                                // empty Path.
                                mark.setPath(path);
                                if (!TextUtils.isEmpty(shape)) {
                                    String[] strs = shape.split("[;]");
                                    for (String str : strs) {
                                        mark.getShapeIndexes().add(toShapeId(str));
                                    }
                                }
                                marks.add(mark);
                            }
                            break;
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A failure is logged; marks added so far are kept.
            e.printStackTrace();
        }
    }
}
