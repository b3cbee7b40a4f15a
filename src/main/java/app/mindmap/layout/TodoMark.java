package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.kiwi.KWObject;
import com.melnoro.eddata2.entity.CloudMapFileVO;

import app.file.FileHelper;
import app.geometry.RecordedPath;
import app.edit.command.StyleCommand;
import app.edit.command.TextRunState;
import app.marks.Mark;
import app.marks.MarkGroup;
import app.edit.selection.TopicDecorator;
import app.format.types.ElementId;
import app.file2.util.MapFileUtils;
import app.util.BitmapUtils;
import app.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TodoMark extends ImageShape implements Cloneable {

    /**
     * Together with markGroup, this is the lookup key used against the image store (findGroup and
     * findMark) and the media store (group and mark name scans).
     */
    public String markName;
    public String markGroup;
    /**
     * Display text cached from a text-set group's mark; it is refreshed by getImagePath and
     * updateMarkTitle rather than kept in sync on assignment.
     */
    public String markTitle;
    /**
     * Besides setStateValue, state is re-derived from markGroup and markName after loading,
     * copying and undo restore, so the names and the state must agree.
     */
    public int state = -1;  // -1 表示不是待办图标，0 表示未完成，1表示已完成

    /**
     * Starts as a 17x17 mark with empty names, so isEmpty is true and findMarkItem returns null
     * until a mark is selected or loaded.
     */
    public TodoMark(Context context) {
        super(context);
        shapeType = ElementId.ID4_Mark;
        width.setValue(17);
        height.setValue(17);
        markName = "";
        markGroup = "";
    }

    /**
     * Writes what the mark means into the target topic's notes, then adds the target's id to the
     * store mark's shape indexes. Any missing target, group or mark returns before anything
     * changes, so no index is added in those cases. The notify event fires only when clearCount is
     * set and an editor exists.
     */
    public void applyMarkTo(Topic target, boolean clearCount, boolean task) {
        if (target == null) return;
        MarkGroup group = document.getDocumentModel().getImageStore().findGroup(markGroup);
        if (group == null) return;

        Mark item = group.findMark(markName);
        if (item == null) return;
        // Priority and progress positions are looked up in image-store groups 0 and 1 by position,
        // not in the mark's own group. Example: a priority mark at index 2 gives priority 3.
        if (item.getThumb().equals("priority")) {
            int index = document.getDocumentModel().getImageStore().getGroups().get(0).indexOfMark(item);
            target.getNotes().priority = index + 1;
        } else if (item.getThumb().equals("progress")) {
            int index = document.getDocumentModel().getImageStore().getGroups().get(1).indexOfMark(item);
            // Progress is stored one-based like priority; with task set, the zero-based index also
            // sets the fraction through TaskItem.eighthsToFraction.
            target.getNotes().progress = index + 1;
            if (task) {
                target.getNotes().percent = TaskItem.eighthsToFraction(index);
            }
        } else {
            if (group.isResource()) {
                final String recd = target.getNotes().resource;
                // The check is a substring test on the whole resource text, so a display value
                // that already occurs anywhere in it is not appended again.
                if (!recd.contains(item.getDisplay())) {
                    // Example: "Design" plus display "Review" gives "Design; Review"; "Design;"
                    // gives "Design; Review"; empty text gives just "Review".
                    if (!recd.isEmpty()) {
                        if (!recd.endsWith(";")) {
                            target.getNotes().resource += "; ";
                        } else {
                            target.getNotes().resource += " ";
                        }
                    }
                    target.getNotes().resource += item.getDisplay();
                }
            }
        }
        item.addShapeIndex(target.getId());

        if (clearCount && document.getDocumentModel().getEditor() != null) {
            document.getDocumentModel().getEditor().notifyDocEvent(6);
        }
    }

    @Override
    public void clearHover(boolean show) {
        if (parent == null) return;
        Topic target = parent.asListener();
        if (target == null) return;
        if (show) {
            applyMarkTo(target, false, false);
        } else {
            clearMark();
        }
    }

    @Override
    public TodoMark copyShape(int option) {
        Shape s = super.copyShape(option);
        if (s == null) return null;
        TodoMark item = s.asTable();
        item.markName = markName;
        item.markGroup = markGroup;
        item.markTitle = markTitle;
        if ("daibanGrpFuncUsed".equals(item.markGroup)) {
            if ("daibanSelectedFuncUsed".equals(item.markName)) {
                item.state = 1;
            } else if ("daibanFuncUsed".equals(item.markName)) {
                item.state = 0;
            }
        } else {
            item.state = -1;
        }
        // Every media-store group whose name matches contributes an index entry, not only the
        // first one found.
        for (int i = 0; i < document.getDocumentModel().getMediaStore().getGroups().size(); i++)
        {
            MarkGroup g = document.getDocumentModel().getMediaStore().getGroups().get(i);
            if (!g.getName().equals(item.markGroup)) {
                continue;
            }
            Mark m = null;
            for (int j = 0; j < g.getMarks().size(); j++) {
                if (g.getMarks().get(j).getName().equals(item.markName)) {
                    m = g.getMarks().get(j);
                    break;
                }
            }
            if (m != null) {
                m.getShapeIndexes().add(item.getIdValue());
            }
        }
        return item;
    }

    @Override
    public TodoMark clone() {
        TodoMark item = super.clone().asTable();
        item.markName = markName;
        item.markGroup = markGroup;
        item.markTitle = markTitle;
        item.setStateValue(state);
        for (int i = 0; i < document.getDocumentModel().getMediaStore().getGroups().size(); i++) {
            MarkGroup g = document.getDocumentModel().getMediaStore().getGroups().get(i);
            if (!g.getName().equals(item.markGroup)) {
                continue;
            }
            Mark m = null;
            for (int j = 0; j < g.getMarks().size(); j++) {
                if (g.getMarks().get(j).getName().equals(item.markName)) {
                    m = g.getMarks().get(j);
                    break;
                }
            }
            if (m != null) {
                m.getShapeIndexes().add(item.getIdValue());
            }
        }
        return item;
    }

    public final void ensureDaibanResources(final MarkGroup grp) {
        String dir = document.getDocumentModel().getCacheDir();
        if (state == 0)
        {
            Mark daibanFunc = grp.createMark("daibanFuncUsed");
            daibanFunc.setPath("daibanGrpFuncUsed/daibanFuncUsed.png");
            daibanFunc.setResourceFile(dir + "daibanGrpFuncUsed/daibanFuncUsed.png");
        }
        if (state == 1){
            Mark daibanFunc = grp.createMark("daibanSelectedFuncUsed");
            daibanFunc.setPath("daibanGrpFuncUsed/daibanSelectedFuncUsed.png");
            daibanFunc.setResourceFile(dir + "daibanGrpFuncUsed/daibanSelectedFuncUsed.png");
        }
    }

    public String getImagePath() {
        boolean assets = false;//是否判断为资源文件
        String path = null; //图标存储路径

        //判断对象是否带待办属性
        if (isTodoEnabled())
        {
            Bitmap bitmap = BitmapUtils.loadAssetBitmap(
                    getContext(),
                    isFinished() ? "marks/todo/finish.png" : "marks/todo/nodone.png");
            resId = "rId" + document.getDocumentModel().addResource(isFinished() ? "finish.png" : "nodone.png");
            String filePath = document.getDocumentModel().resolveRelation(resId);
            BitmapUtils.saveBitmap(bitmap, filePath, 100);
            return filePath;
       }
        //进行MarkGroup组到图标的转化
        for (int i = 0; i < document.getDocumentModel().getMediaStore().getGroups().size(); i++) {
            MarkGroup g = document.getDocumentModel().getMediaStore().getGroups().get(i);
            if (!g.getName().equals(markGroup)) {
                continue;
            }
            Mark m = null;
            for (int j = 0; j < g.getMarks().size(); j++) {
                if (g.getMarks().get(j).getName().equals(markName)) {
                    m = g.getMarks().get(j);
                    break;
                }
            }
            // Text-set groups only refresh markTitle and the scan moves on to the next group with
            // the same name; if only text groups match, the method returns "".
            if (g.isTextSet()) {
                if (m != null) {
                    markTitle = m.getDisplayString();
                }
                continue;
            }
            // A group counts as asset-backed only when its name appears in
            // MarkGroup.PREDEFINED_NAMES.
            for (String preName : MarkGroup.PREDEFINED_NAMES) {
                if (preName.equals(g.getName())) {
                    assets = true;
                    break;
                }
            }
            if (assets) {
                try {
                    if (m != null) {
                        String iconPath = m.getPath();
                        path = "file:///android_asset/" +  (iconPath.indexOf("/") == 0 ? iconPath.substring(1): iconPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (m != null) {
                    if (!TextUtils.isEmpty(m.getResourceFile())) {
                        path = m.getResourceFile();
                    }
                }
            }
            // Returns from the first matching non-text group even when its mark is missing, giving
            // "" rather than trying later groups.
            return !TextUtils.isEmpty(path) ? path : "";
        }
        return "";
    }

    public String getMarkGroup() {
        return markGroup;
    }

    public boolean isFinished() {
        return state > 0;
    }

    /**
     * Runs the same group and mark scan as getImagePath but only refreshes markTitle. Every
     * matching text-set group is visited, so the last one with the mark wins.
     */
    public final void updateMarkTitle() {
        //进行MarkGroup组到图标的转化
        for (int i = 0; i < document.getDocumentModel().getMediaStore().getGroups().size(); i++) {
            MarkGroup g = document.getDocumentModel().getMediaStore().getGroups().get(i);
            if (!g.getName().equals(markGroup)) {
                continue;
            }
            Mark m = null;
            for (int j = 0; j < g.getMarks().size(); j++) {
                if (g.getMarks().get(j).getName().equals(markName)) {
                    m = g.getMarks().get(j);
                    break;
                }
            }
            if (g.isTextSet()) {
                if (m != null) {
                    markTitle = m.getDisplayString();
                }
            }
        }
    }

    /**
     * Uses the image store rather than the media store; an unknown group counts as not fixed,
     * which lets parseChildShape go on to update resource files.
     */
    public boolean isGroupFixed() {
        MarkGroup markGroups = document
                .getDocumentModel()
                .getImageStore()
                .findGroup(markGroup);
        if (markGroups != null)
            return markGroups.isText();
        return false;
    }

    /** A mark keeps no indent, so its selection border has the plain left edge. */
    public boolean hasIndent() {
        return false;
    }

    public boolean isTodoEnabled() {
        // Any state of 0 or more means the checkbox form; -1 means an icon mark.
        return this.state > -1;
    }

    /** True when the mark is an item of the mark library (a todo mark is not). */
    public boolean isRelatedTo() {
        return findMarkItem() != null;
    }

    /** True when the mark names no icon yet. */
    public boolean isEmpty() {
        return TextUtils.isEmpty(markName);
    }

    public String getMarkName() {
        return markName;
    }

    public Mark findMarkItem() {
        if (isTodoEnabled()) return null;
        if (!TextUtils.isEmpty(markGroup) && !TextUtils.isEmpty(markName))
            return document.getDocumentModel().getImageStore().findItem(markGroup, markName);
        return null;
    }

    public String getMarkKey() {
        return markName;
    }

    @Override
    public void assignId() {
        MarkGroup group = document.getDocumentModel().getImageStore().findGroup(markGroup);
        if (group == null) {
            return;
        }
        if (!group.isText() && TextUtils.isEmpty(getResId())) {
            Mark item = group.findMark(markName);
            if (item == null) return;
            updateMarkTitle();
        }
    }

    /**
     * Reverses applyMarkTo for the parent topic: priority and progress go back to 0 in the task
     * notes, and a resource group's text is rebuilt from the topic's remaining marks. The parent's
     * id is then removed from this mark's shape indexes. A missing parent, group or mark returns
     * before any change.
     */
    public void clearMark() {

        if (parent == null) return;
        if (parent.asListener() == null) return;

        // Find item.
        MarkGroup group = document.getDocumentModel().getImageStore().findGroup(markGroup);
        if (group == null) return;
        Mark item = group.findMark(markName);
        if (item == null) return;

        Topic target = parent.asListener();
        if (item.getThumb().equals("priority")) {
            target.getTaskNotes().priority = 0;
        } else if (item.getThumb().equals("progress")) {
            target.getTaskNotes().progress = 0;
        } else {
            if (group.isResource()) {
                StringBuilder recd = new StringBuilder();
                // Rebuilds the resource text from scratch instead of cutting out one entry.
                // Siblings whose asTable gives null, this mark itself, and marks in unknown or
                // non-resource groups are skipped.
                for (int i = 0; i < target.getChildCount(); i++) {
                    Shape shape = target.getChild(i);
                    TodoMark stamp = shape.asTable();
                    if (stamp == null || stamp == this) continue;

                    MarkGroup other = document.getDocumentModel().getImageStore().findGroup(stamp.getMarkGroup());
                    if (other == null) continue;
                    Mark rem = other.findMark(stamp.getMarkName());
                    if (rem == null) continue;
                    if (other.isResource()) {
                        // Entries are joined with ";" and no space, e.g. remaining marks "A" and
                        // "B" give "A;B;" before trimming.
                        recd.append(rem.getDisplay()).append(";");
                    }
                }
                // Remove last ;.
                if (recd.lastIndexOf(";") == recd.length() - 1 && recd.length() > 0) {
                    recd.deleteCharAt(recd.length() - 1);
                }
                target.getTaskNotes().resource = recd.toString();
            }
        }
        item.removeShapeIndex(target.getId());
    }

    public void writeSvgGroup(DomNode parent, boolean useMatrix) {

        DecimalFormat f = TextUtil.getEnglishDecimalFormat("0.#");
        DecimalFormat o = TextUtil.getEnglishDecimalFormat("0.#");

        Matrix totalTransform = new Matrix();
        // Off-page marks use the root matrix shifted so the document bounds from getBoundsFor(64)
        // start at ConnectorPainter.margin. On-page marks use their own matrix when useMatrix is
        // set, otherwise the root matrix.
        if (!isInPage()) {
            getRootMatrix(totalTransform);
            RectF bounds = document != null ? document.getBoundsFor(64) : new RectF();
            totalTransform.postTranslate(-bounds.left + ConnectorPainter.margin, -bounds.top + ConnectorPainter.margin);
        } else if (useMatrix) {
            totalTransform.set(matrix);
        } else {
            getRootMatrix(totalTransform);
        }
        float[] data = new float[9];
        totalTransform.getValues(data);
        String attr;
        // A pure translation gets the short form. Android matrix values map to SVG
        // matrix(a,b,c,d,e,f) as scaleX, skewY, skewX, scaleY, transX, transY. With the "0.#"
        // format, 12.34 prints as "12.3" and 5.0 prints as "5".
        if (data[Matrix.MSCALE_X] == 1 && data[Matrix.MSKEW_X] == 0
                && data[Matrix.MSKEW_Y] == 0 && data[Matrix.MSCALE_Y] == 1) {
            attr = TextUtil.formatEnglish("translate(%s,%s)", f.format(data[Matrix.MTRANS_X]), f.format(data[Matrix.MTRANS_Y]));
        } else {
            attr = TextUtil.formatEnglish("matrix(%s,%s,%s,%s,%s,%s)",
                    f.format(data[Matrix.MSCALE_X]),
                    f.format(data[Matrix.MSKEW_Y]),
                    f.format(data[Matrix.MSKEW_X]),
                    f.format(data[Matrix.MSCALE_Y]),
                    o.format(data[Matrix.MTRANS_X]),
                    o.format(data[Matrix.MTRANS_Y])
            );
        }
        DomNode node = DomNode.newNodeWithTag("g");
        parent.addChild(node);
        if (!TextUtils.isEmpty(attr)) {
            node.setIdAttribute("transform", attr);
        }
        node.setAttribute("id", String.valueOf(SvgIds.groupIdSeq++));
        // The same g node is added both to the given parent and to props.
        props.addChild(node);

        DomNode useElement = DomNode.newNodeWithTag("use");
        node.addChild(useElement);
        useElement.setAttribute("id", String.valueOf(SvgIds.useIdSeq++));
        useElement.setAttribute("x", String.valueOf(0));
        useElement.setAttribute("y", String.valueOf(0));
        useElement.setAttribute("width", String.valueOf(getWidthValue()));
        useElement.setAttribute("height", String.valueOf(getHeightValue()));
        useElement.setAttribute("xlink:href", "#" + (isFinished() ? "todo_finish" : "todo"));

        if (isFinished()) {
            TopicDecorator.buildCheckSymbol(parent, "todo_finish", true);
        } else {
            TopicDecorator.buildCheckSymbol(parent, "todo", false);
        }
    }

    public void changeState(int state) {
        if (!isTodoEnabled() && state < 0) {
            return;
        }

        int oldValue = this.state;
        setStateValue(state);

        if (oldValue == -1 && state == 0 || oldValue == 0 && state == -1) {
            Topic topic = parent.asListener();
            if (topic != null) {
                // Sector layouts are rearranged by LayoutEngine.arrangeShape; every other layout
                // goes through the topic's own refreshLayout.
                if (topic.layoutMode == LayoutMode.OLyt_Sector) {
                    LayoutEngine.arrangeShape(topic);
                } else {
                    topic.refreshLayout();
                }
            }
        }
    }

    public void setStateValue(int state) {
        this.state = state;
        if (state > -1) {
            this.markGroup = "daibanGrpFuncUsed";
            if (state == 0) {
                this.markName = "daibanFuncUsed";
            } else {
                this.markName = "daibanSelectedFuncUsed";
            }
        }
    }

    public void editTodo() {
        StyleCommand command = new StyleCommand(document, "Edit Todo");
        command.flagAllShapes(8196);
        int newVal = this.state > 0 ? 0 : 1;
        changeState(newVal);
        document.getUndoManager().push(command);
    }

    /**
     * Points this mark at a store mark only when both names are non-empty and the mark exists;
     * otherwise it returns null and leaves the fields unchanged. A mark with no path sets flag
     * 256.
     */
    public Mark selectMark(String groupName, String markName) {
        if (TextUtils.isEmpty(markName) || TextUtils.isEmpty(groupName)) {
            return null;
        }
        MarkGroup group = document.getDocumentModel().getImageStore().findGroup(groupName);
        Mark mark = group != null ? group.findMark(markName) : null;
        if (mark == null) return null;
        this.markName = mark.getMarkName();
        this.markGroup = group.getName();
        if (TextUtils.isEmpty(mark.getPath())) {
            addFlags(256, false);
        }
        return mark;
    }

    @Override
    public void readExtra(BackgroundController doc, KWObject data, int option, ElementId id) {
        if (!TextUtils.isEmpty(data.getMarkName())) {
            this.markName = data.getMarkName();
        }
        if (!TextUtils.isEmpty(data.getMarkGroup())) {
            this.markGroup = data.getMarkGroup();
        }
        if (doc.getRelationPaths().containsKey(markGroup)) {
            this.markGroup = doc.getRelationPaths().get(markGroup);
        }
        if ("daibanGrpFuncUsed".equals(markGroup)) {
            if ("daibanSelectedFuncUsed".equals(markName)) {
                this.state = 1;
            } else if ("daibanFuncUsed".equals(markName)) {
                this.state = 0;
            }
        } else {
            this.state = -1;
        }

        MarkGroup group = doc.getImageStore().findGroup(markGroup);
        if (group != null) {
            Mark mark = group.findMark(markName);
            if (isTodoEnabled()) {
                if (mark == null) {
                    ensureDaibanResources(group);
                }
            } else {
                // Only non-text groups with a stored resource index that exists in the
                // relationships are linked. Example: index 5 gives resId "rId5" and the
                // relationship's path becomes filePath.
                if (data._getMarkResIdx() != null && !group.isText()) {
                    int idx = (int) data.getMarkResIdx();
                    if (doc.getResources().getRelationships().indexOfKey(idx) >= 0) {
                        this.resId = "rId" + idx;
                        this.filePath = doc.getResources().getRelationships().get(idx);

                        if (mark != null) {
                            if (TextUtils.isEmpty(mark.getPath())) {
                                String manifestPath = filePath;
                                // With a cloud file the stored path is made relative by removing
                                // the file's directory, e.g. "<dir>media/a.png" becomes
                                // "media/a.png". A mark path that is already set is kept.
                                mark.setPath(doc.getCloudFile() != null
                                        ? manifestPath.replace(MapFileUtils.getFileDir(doc.getCloudFile()), "")
                                        : manifestPath);
                            }
                            mark.setResourceFile(filePath);
                        }
                    }
                }
            }
            setWidth(17);
            setHeight(17);
        } else {
            if (isTodoEnabled()) {
                // The synthetic group is added to the current document's image store so later
                // findGroup calls resolve the daiban names.
                MarkGroup tmg = new MarkGroup(false);
                tmg.setName("daibanGrpFuncUsed");
                tmg.setDisplay("daibanGrpFuncUsed");
                ensureDaibanResources(tmg);
                document.getDocumentModel().getImageStore().getGroups().add(tmg);
            } else {
                // The mark group is not known.
                addFlags(256, false);
            }
        }
        super.readExtra(doc, data, option, id);
    }

    @Override
    public boolean parseChildShape(XmlPullParser parser, String name, int version) {
        for (;;) {
            try {
                if (XmlPullParser.END_TAG == parser.getEventType() && name.equals(parser.getName())) {

                    // At the closing tag, a non-fixed group with a known filePath writes that path
                    // into the matching media-store mark, and the size is reset to 17x17.
                    if (!isGroupFixed()) {
                        if (!TextUtils.isEmpty(filePath)) {
                            if (document.getDocumentModel() != null) {
                                for (int i = 0; i < document.getDocumentModel().getMediaStore().getGroups().size(); i++) {
                                    MarkGroup grp = document.getDocumentModel().getMediaStore().getGroups().get(i);
                                    if (!grp.getName().equals(markGroup)) {
                                        continue;
                                    }

                                    boolean markNameExists = false;
                                    for (int j = 0; j < grp.getMarks().size(); j++) {
                                        if (grp.getMarks().get(j).getName().equals(markName)) {
                                            Mark mark = grp.getMarks().get(j);
                                            // Only a mark that already has a resource file is
                                            // overwritten and stops the scan; otherwise the next
                                            // same-named group is tried.
                                            if (mark != null && !TextUtils.isEmpty(mark.getResourceFile())) {
                                                mark.setResourceFile(filePath);
                                                markNameExists = true;
                                            }
                                            break;
                                        }
                                    }
                                    if (markNameExists) {
                                        break;
                                    }
                                }
                            }
                        }
                        setWidth(17);
                        setHeight(17);
                    }
                    return true;
                }

                boolean next = true;
                if (XmlPullParser.START_TAG == parser.getEventType()) {
                    if (parser.getName() != null) {
                        String tag = parser.getName();
                        switch (tag) {
                            case "MarkData":
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if ("Name".equals(parser.getAttributeName(i))) {
                                        this.markName = parser.getAttributeValue(i);
                                    } else if ("GroupName".equals(parser.getAttributeName(i))) {
                                        this.markGroup = parser.getAttributeValue(i);
                                        // A group name listed in the document's relation paths is
                                        // replaced by the mapped name before state is derived from
                                        // it.
                                        if (document.getDocumentModel() != null && document.getDocumentModel().getRelationPaths().containsKey(this.markGroup)) {
                                            this.markGroup = document.getDocumentModel().getRelationPaths().get(markGroup);
                                        }
                                    } else if ("Res".equals(parser.getAttributeName(i))) {
                                        this.resId = parser.getAttributeValue(i);
                                    }
                                }
                                if ("daibanGrpFuncUsed".equals(markGroup)) {
                                    if ("daibanSelectedFuncUsed".equals(markName)) {
                                        this.state = 1;
                                    } else if ("daibanFuncUsed".equals(markName)) {
                                        this.state = 0;
                                    }
                                } else {
                                    this.state = -1;
                                }
                                BackgroundController doc = document.getDocumentModel();
                                // The resource path is resolved only with a cloud file present:
                                // filePath comes from the relation targets by resId, and the cloud
                                // directory is removed to give the relative path stored on a mark
                                // that has none.
                                if (!TextUtils.isEmpty(resId) && doc != null && doc.getCloudFile() != null) {
                                    this.filePath = doc.getRelationTargets().get(this.resId);
                                    CloudMapFileVO vo = doc.getCloudFile();
                                    String path = MapFileUtils.getFileDir(vo);
                                    String imagePath = filePath.replace(path, "");
                                    Mark mark = findMarkItem();
                                    if (mark != null && TextUtils.isEmpty(mark.getPath())) {
                                        mark.setPath(imagePath);
                                    }
                                }
                                break;
                            default:
                                // When the superclass reports it handled the tag, the parser is
                                // not advanced here.
                                next = !super.parseChildShape(parser, parser.getName(), version);
                                break;
                        }
                    }
                }
                if (next) {
                    parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public void saveState(TextRunState runState) {
        if (runState == null) return;
        super.saveState(runState);
        if ((runState.kind & 0x10000) > 0) {
            runState.spans.add(new SpannableString(markName));
            runState.spans.add(new SpannableString(markGroup));
        }
    }

    @Override
    public void writeXml(XmlElement root, int flags) {
        if (document.getDocumentModel().getImageStore().findGroup(markGroup) != null || TextUtils.isEmpty(getFilePath())) {
            writeBaseXml(root, flags);
        } else {
            super.writeXml(root, flags);
        }

        XmlElement data = XmlElement.createTagged("MarkData");
        root.addChild(data);
        data.setAttrString("Name", markName);
        data.setAttrString("GroupName", markGroup);

        String filePath = getImagePath();
        // Flag 0x20000 omits the Res reference. Flag 0x200000 writes an "image"-prefixed target
        // with no pending file. Otherwise the file is registered as a relation target and a
        // pending file. Example: "/x/y/m.png" gives "../media/imagem.png" in the first case and
        // "../media/m.png" in the second.
        if (!TextUtils.isEmpty(filePath) && (flags & 0x20000) == 0) {
            if (document.getDocumentModel() != null) {
                if ((flags & 0x200000) != 0) {
                    String relId = "rId" + document.getDocumentModel().getRelCounter();
                    data.setAttrString("Res", relId);
                    if (document.getDocumentModel().getRelationships() != null) {
                        XmlElement e = XmlElement.createTagged("Relationship");
                        document.getDocumentModel().getRelationships().addChild(e);
                        e.setAttrString("Id", relId);
                        e.setAttrString("Target", "../media/image" + filePath.substring(filePath.lastIndexOf(File.separator) + 1));
                    }
                } else {
                    File file = new File(filePath);
                    document.getDocumentModel().getRelationTargets().put(resId, filePath);
                    document.getDocumentModel().addPendingFile(file.getName());
                    String relId = "rId" + document.getDocumentModel().getRelCounter();
                    data.setAttrString("Res", relId);
                    if (document.getDocumentModel().getRelationships() != null) {
                        XmlElement e = XmlElement.createTagged("Relationship");
                        document.getDocumentModel().getRelationships().addChild(e);
                        e.setAttrString("Id", relId);
                        e.setAttrString("Target", "../media/" + file.getName());
                    }
                }
                // Advances the relationship counter after either branch so the next Res id
                // differs.
                document.getDocumentModel().nextRelId();
            }
        }
    }

    @Override
    public void toObject(BackgroundController doc, KWObject data, int option) {
        if (doc.getImageStore().findGroup(markGroup) != null || TextUtils.isEmpty(getFilePath())) {
            writeBaseKiwi(doc, data, option);
        } else {
            super.toObject(doc, data, option);
        }
        if (!TextUtils.isEmpty(markName)) {
            data.setMarkName(markName);
        }
        if (!TextUtils.isEmpty(markGroup)) {
            data.setMarkGroup(markGroup);
        }

        String filePath = getImagePath();
        if (TextUtils.isEmpty(filePath)) return;
        String realPath = resolvePath(doc, filePath);
        File file = new File(realPath);
        if (!file.exists()) return;
        if ((option & 0x20000) == 0) {
            // Without 0x200000 the file is also recorded as a relation target and a pending file,
            // matching the writeXml branch.
            if ((option & 0x200000) == 0) {
                doc.getRelationTargets().put(resId, filePath);
                doc.addPendingFile(file.getName());
            }
            int index = doc.addResource(file.getName());
            data.setMarkResIdx(index);
        }
    }

    @Override
    public void onPropsChanged(DomNode overlay, DomNode stoker, int option) {
        if (isTodoEnabled()) {
            writeSvgGroup(overlay, true);
            return;
        }

        DecimalFormat f = TextUtil.getEnglishDecimalFormat("0.#");
        DecimalFormat o = TextUtil.getEnglishDecimalFormat("0.#");

        String filePath = getImagePath();
        boolean asset = false;
        // The asset prefix is stripped because loadAssetBitmap takes a path relative to the assets
        // root.
        if (filePath.startsWith("file:///android_asset/")) {
            filePath = filePath.replace("file:///android_asset/", "");
            asset = true;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        Bitmap bitmap;
        if (asset) {
            bitmap = BitmapUtils.loadAssetBitmap(getContext(), filePath);
        } else {
            bitmap = BitmapUtils.loadBitmap(filePath);
        }
        if (bitmap == null) {
            return;
        }

        DomNode element = DomNode.newNodeWithTag("use");
        overlay.addChild(element);

        Matrix matrix = new Matrix();
        if (!isInPage()) {
            getRootMatrix(matrix);
            RectF bounds = this.document != null ? this.document.getBoundsFor(64) : new RectF();
            matrix.postTranslate(-bounds.left + ConnectorPainter.margin, -bounds.top + ConnectorPainter.margin);
        } else {
            matrix.set(this.matrix);
        }

        float[] data = new float[9];
        matrix.getValues(data);
        String attr;
        if (data[Matrix.MSCALE_X] == 1 && data[Matrix.MSKEW_X] == 0
                && data[Matrix.MSKEW_Y] == 0 && data[Matrix.MSCALE_Y] == 1) {
            attr = TextUtil.formatEnglish("translate(%s,%s)", f.format(data[Matrix.MTRANS_X]), f.format(data[Matrix.MTRANS_Y]));
        } else {
            attr = TextUtil.formatEnglish("matrix(%s,%s,%s,%s,%s,%s)",
                    f.format(data[Matrix.MSCALE_X]),
                    f.format(data[Matrix.MSKEW_Y]),
                    f.format(data[Matrix.MSKEW_X]),
                    f.format(data[Matrix.MSCALE_Y]),
                    o.format(data[Matrix.MTRANS_X]),
                    o.format(data[Matrix.MTRANS_Y])
            );
        }
        if (!TextUtils.isEmpty(attr)) {
            element.setIdAttribute("transform", attr);
        }
        // Large bitmaps are shrunk so the longer side equals the larger of 1000 and the shape
        // size, keeping the aspect ratio. Example: a 2000x1000 bitmap on a 17x17 mark becomes
        // 1000x500.
        int templateDimensionPixels = 1000;
        int max = Math.max(Math.max(templateDimensionPixels, Math.round(getWidthValue())), Math.round(getHeightValue()));

        if (bitmap.getWidth() > max || bitmap.getHeight() > max) {
            int width;
            int height;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                width = max;
                height = bitmap.getHeight() * max / bitmap.getWidth();
            } else {
                width = bitmap.getWidth() * max / bitmap.getHeight();
                height = max;
            }
            bitmap = BitmapUtils.scale(bitmap, width, height);
        }
        String x = String.valueOf(Math.round(getWidthValue()));
        String y = String.valueOf(Math.round(getHeightValue()));

        element.setIdAttribute("x", String.valueOf(0));
        element.setIdAttribute("y", String.valueOf(0));
        element.setIdAttribute("width", x);
        element.setIdAttribute("height", y);
        // The id uses the counter's value before the increment. In the fallback branch the counter
        // always advances; in the other branch it advances only when a new image name is created.
        String imageId = TextUtil.formatEnglish("image%d", ConnectorPainter.imageCounter);
        // The fallback embeds the PNG as base64 inside a symbol that the use element references,
        // stretched to the use element's size.
        if (ConnectorPainter.useRasterFallback) {
            ConnectorPainter.imageCounter++;
            element.setIdAttribute("xlink:href",  '#' + imageId);

            DomNode symbol = DomNode.newNodeWithTag("symbol");
            overlay.addChild(symbol);
            symbol.setIdAttribute("id", imageId);

            DomNode image = DomNode.newNodeWithTag("image");
            symbol.addChild(image);
            final byte[] bytes = BitmapUtils.toPngBytes(bitmap);
            String imageName = Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
            image.setIdAttribute("xlink:href", "data:image/png;base64," + imageName);
            image.setIdAttribute("width", "100%");
            image.setIdAttribute("height", "100%");
            image.setIdAttribute("preserveAspectRatio", "none");

        } else {

            // Images are keyed by bitmap hash code and size, so an image already exported under
            // this key reuses its cached file name instead of taking a new counter value.
            final String imageKey = TextUtil.formatEnglish("image%swidth%sheight%s", String.valueOf(bitmap.hashCode()), bitmap.getWidth(), bitmap.getHeight());
            String imageName;
            if (ConnectorPainter.gradientIdCache.containsKey(imageKey)) {
                imageName = ConnectorPainter.gradientIdCache.get(imageKey);
            } else {
                imageName = TextUtil.formatEnglish("image%s.%s", String.valueOf(ConnectorPainter.imageCounter++), toFileExtension(imageFormat));
                imageName = ConnectorPainter.defaultPrefix + imageName;
                ConnectorPainter.gradientIdCache.put(imageKey, imageName);
            }
            // In this branch the use element is turned into an image element that links to the
            // external file name.
            element.setTagName("image");
            element.setIdAttribute("x", String.valueOf(0));
            element.setIdAttribute("y", String.valueOf(0));
            element.setIdAttribute("width", x);
            element.setIdAttribute("height", y);
            element.setIdAttribute("preserveAspectRatio", "none");
            element.setIdAttribute("xlink:href", imageName);
        }
    }

    @Override
    public void draw(Canvas canvas, int option) {
        if (!canDraw(option)) {
            document.removedIds.append(getId(), parent.getId());
            return;
        }

        Matrix matrix = new Matrix();
        getRootMatrix(matrix);

        if (!document.viewMatrix.isIdentity()) {
            matrix.postConcat(document.getViewMatrix());

        }
        Topic topic = parent != null ? parent.asListener() : null;
        // In sector layouts the icon is rotated with its branch and flipped by 180 degrees so it
        // does not render upside down: -120 becomes 60, 120 becomes -60, and 200 becomes 380.
        // Angles within 1 degree are ignored.
        if (topic != null && topic.getLayout() == LayoutMode.OLyt_Sector) {
            float[] angle = new float[1];
            PointF align = new PointF();
            topic.computeSectorAngle(angle, false, align);
            if (Math.abs(angle[0]) > 1) {
                if (angle[0] >= -180 && angle[0] <= -90 || angle[0] >= 180) {
                    angle[0] += 180;
                } else if (angle[0] < 180 && angle[0] > 90) {
                    angle[0] -= 180;
                }
                // The matrix is rebuilt from its scale and translation only: rotation about the
                // mark's center, then the old scale and translation. Any earlier skew is dropped.
                float[] data = new float[9];
                matrix.getValues(data);
                matrix.reset();
                matrix.postRotate(angle[0], getWidth() / 2, getHeight() / 2);
                matrix.postScale(data[Matrix.MSCALE_X], data[Matrix.MSCALE_Y]);
                matrix.postTranslate(data[Matrix.MTRANS_X], data[Matrix.MTRANS_Y]);
            }
        }

        FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
        if (isFlagged()) {
            // Flagged marks are drawn at alpha 80 out of 255.
            paint.setAlpha(80);
        }

        if (isTodoEnabled()) {
            canvas.save();
            canvas.concat(matrix);

            RecordedPath cirPath = RecordedPath.obtain();
            RecordedPath strokeCirPath = RecordedPath.obtain();
            RecordedPath checkPath = RecordedPath.obtain();
            if (isFinished()) {
                TextUtil.applySvgPathData("M 15,0 C 18.9782,0 22.7936,1.58035 25.6066,4.3934 C 28.4196,7.20644 30,11.0218 30,15 C 30,18.9782 28.4196,22.7936 25.6066,25.6066 C 22.7936,28.4196 18.9782,30 15,30 C 11.0218,30 7.20644,28.4196 4.3934,25.6066 C 1.58035,22.7936 0,18.9782 0,15 C 0,11.0218 1.58035,7.20644 4.3934,4.3934 C 7.20644,1.58035 11.0218,0 15,0 Z", cirPath);
                TextUtil.applySvgPathData("M 5.10051,5.1005 C 7.72601,2.475 11.287,1 15,1 C 18.713,1 22.274,2.475 24.8995,5.1005 C 27.525,7.72601 29,11.287 29,15 C 29,18.713 27.525,22.274 24.8995,24.8995 C 22.274,27.525 18.713,29 15,29 C 11.287,29 7.72601,27.525 5.1005,24.8995 C 2.475,22.274 1,18.713 1,15 C 1,11.287 2.475,7.72601 5.10051,5.1005 Z", strokeCirPath);
                TextUtil.applySvgPathData("M 8.70711,14.1924 C 8.31658,14.5829 8.31658,15.2161 8.70711,15.6066 L 12.9497,19.8492 C 13.3403,20.2397 13.9734,20.2397 14.364,19.8492 L 22.8492,11.3639 C 23.2398,10.9734 23.2398,10.3403 22.8492,9.94973 C 22.4587,9.5592 21.8256,9.5592 21.435,9.94973 L 13.6569,17.7279 L 10.1213,14.1924 C 9.7308,13.8018 9.09763,13.8018 8.70711,14.1924 Z", checkPath);
            } else {
                TextUtil.applySvgPathData("M 15,0 C 18.9782,0 22.7936,1.58035 25.6066,4.3934 C 28.4196,7.20644 30,11.0218 30,15 C 30,18.9782 28.4196,22.7936 25.6066,25.6066 C 22.7936,28.4196 18.9782,30 15,30 C 11.0218,30 7.20644,28.4196 4.3934,25.6066 C 1.58035,22.7936 0,18.9782 0,15 C 0,11.0218 1.58035,7.20644 4.3934,4.3934 C 7.20644,1.58035 11.0218,0 15,0 Z", cirPath);
                TextUtil.applySvgPathData("M 5.10051,5.1005 C 7.72601,2.475 11.287,1 15,1 C 18.713,1 22.274,2.475 24.8995,5.1005 C 27.525,7.72601 29,11.287 29,15 C 29,18.713 27.525,22.274 24.8995,24.8995 C 22.274,27.525 18.713,29 15 29,C 11.287 29,7.72601 27.525,5.1005 24.8995,C 2.475,22.274 1,18.713 1,15 C 1,11.287 2.475,7.72601 5.10051,5.1005 Z", strokeCirPath);
                TextUtil.applySvgPathData("M 8.70711,14.1924 C 8.31658,14.5829 8.31658,15.2161 8.70711,15.6066 L 12.9497,19.8492 C 13.3403,20.2397 13.9734,20.2397 14.364,19.8492 L 22.8492,11.3639 C 23.2398,10.9734 23.2398,10.3403 22.8492,9.94973 C 22.4587,9.5592 21.8256,9.5592 21.435,9.94973 L 13.6569,17.7279 L 10.1213,14.1924 C 9.7308,13.8018 9.09763,13.8018 8.70711,14.1924 Z", checkPath);
            }
            // The paths are laid out in a 30x30 box. Scaling by (width - 2) / 30 and shifting by 1
            // leaves a one-unit inset: width 17 gives scale 0.5, so the circle spans 1 to 16.
            float wscale = (getWidth() - 2)/ 30;
            Matrix svgMatrix = new Matrix();
            svgMatrix.setScale(wscale, wscale);
            svgMatrix.postTranslate(1, 1);
            cirPath.transform(svgMatrix);
            strokeCirPath.transform(svgMatrix);
            checkPath.transform(svgMatrix);

            paint.setStyle(Paint.Style.FILL);
            // Drawn in three passes: filled disc, 2-pixel ring, then a white check. The colours
            // depend on the finished state; the check is white in both states.
            paint.setColor(isFinished() ? Color.parseColor("#00AF54") : Color.parseColor("#e5e5e5"));
            canvas.drawPath(cirPath, paint);

            paint.setColor(isFinished() ? Color.parseColor("#80d7a9") : Color.parseColor("#d9d9d9"));
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(strokeCirPath, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawPath(checkPath, paint);
            cirPath.recycle();
            strokeCirPath.recycle();
            checkPath.recycle();
            canvas.restore();
        } else {
            // Icon marks reload the bitmap on each draw and recycle it afterwards; the paint is
            // recycled on every exit path.
            String filePath = getImagePath();
            boolean asset = false;
            if (filePath.startsWith("file:///android_asset/")) {
                filePath = filePath.replace("file:///android_asset/", "");
                asset = true;
            }
            if (TextUtils.isEmpty(filePath)) {
                paint.recycle();
                return;
            }
            Bitmap bitmap;
            if (asset) {
                bitmap = BitmapUtils.loadAssetBitmap(getContext(), filePath);
            } else {
                bitmap = BitmapUtils.loadBitmap(filePath);
            }
            if (bitmap == null) {
                paint.recycle();
                return;
            }
            // The whole bitmap is stretched into the shape's rounded width and height, ignoring
            // its aspect ratio.
            sourceBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawBounds.set(0, 0, Math.round(getWidth()), Math.round(getHeight()));
            paint.setAntiAlias(true);
            canvas.save();
            canvas.concat(matrix);
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, sourceBounds, drawBounds, paint);
            }
            canvas.restore();
            bitmap.recycle();
        }
        paint.recycle();
    }

    @Override
    public void importImageDefault(String filePath, String extend) {

        File file = new File(filePath);
        BackgroundController md = document.getDocumentModel();
        if (!file.exists() || md == null) return;
        imageFormat = toFormatName(extend);
        String dir = MapFileUtils.getMediaDir(document.getDocumentModel().getCloudFile());
        File target_file = new File(dir);
        if (!target_file.exists()) {
            if (!target_file.mkdirs()) {
                return;
            }
        }
        this.filePath = dir + System.currentTimeMillis() + "." + extend;
        FileHelper.copyFileSilently(filePath, this.filePath);
        file = new File(this.filePath);
        if (!file.exists()) {
            return;
        }
        resId = "rId" + md.addResource(file.getName());
        int[] data = new int[2];
        BitmapUtils.getImageSize(this.filePath, data);
        // Scale is the smaller of the two shape-to-image ratios. If it is 0, the image is fitted
        // into 260x200: 520x200 gives scaleW 0.5 and scaleH 1.0, so 260x100. Otherwise images only
        // shrink: a 17x17 shape and a 34x20 image give 0.5, so 17x10; a scale of 1 or more keeps
        // the natural size.
        float scale = Math.min(getWidth() / data[0], getHeight() / data[1]);
        if (scale == 0) {
            float scaleW = 260.0F / data[0];
            float scaleH = 200.0F / data[1];
            float w, h;
            if (scaleW < scaleH) {
                w = scaleW * data[0];
                h = scaleW * data[1];
            } else {
                w = scaleH * data[0];
                h = scaleH * data[1];
            }
            setWidth(w);
            setHeight(h);
            updateMatrix();
            updateBounds(false);
        } else {
            if (scale < 1) {
                setWidth(data[0] * scale);
                setHeight(data[1]* scale);
            } else {
                setWidth(data[0]);
                setHeight(data[1]);
            }
            updateMatrix();
            updateBounds(false);
        }
    }

    @Override
    public void onFlagsChanged(int flags) {
        if (!canDraw(flags)) {
            document.removedIds.append(getId(), parent.getId());
            return;
        }

        if (isTodoEnabled()) {
            writeSvgGroup(props, false);
            return;
        }
        String filePath = getImagePath();
        if (TextUtils.isEmpty(filePath)) return;
        // The resolved path is stored back into filePath as a side effect of the export.
        this.filePath = filePath;

        Matrix matrix = new Matrix();
        getRootMatrix(matrix);

        Topic topic = parent != null ? parent.asListener() : null;
        if (topic != null && topic.getLayout() == LayoutMode.OLyt_Sector) {
            float[] angle = new float[1];
            PointF align = new PointF();
            topic.computeSectorAngle(angle, false, align);
            if (Math.abs(angle[0]) > 1) {
                if (angle[0] >= -180 && angle[0] <= -90 || angle[0] >= 180) {
                    angle[0] += 180;
                } else if (angle[0] < 180 && angle[0] > 90) {
                    angle[0] -= 180;
                }
                float[] data = new float[9];
                matrix.getValues(data);
                matrix.reset();
                matrix.postRotate(angle[0], getWidth() / 2, getHeight() / 2);
                matrix.postScale(data[Matrix.MSCALE_X], data[Matrix.MSCALE_Y]);
                matrix.postTranslate(data[Matrix.MTRANS_X], data[Matrix.MTRANS_Y]);
            }
        }

        float[] data = new float[9];
        matrix.getValues(data);
        DomNode element = DomNode.newNodeWithTag("image");
        if (isFlagged()) {
            // Flagged marks export at opacity 0.3, the SVG counterpart of the reduced alpha used
            // in draw.
            element.setAttribute("opacity", "0.3");
        }
        element.setAttribute("id", String.valueOf(SvgIds.imageIdSeq++));
        element.setAttribute("x", String.valueOf(0));
        element.setAttribute("y", String.valueOf(0));
        element.setAttribute("width", String.valueOf(getWidth()));
        element.setAttribute("height", String.valueOf(getHeight()));
        element.setAttribute("xlink:href", filePath);
        // Unlike the other exports, the matrix here uses raw float text separated by spaces rather
        // than the "0.#" format with commas.
        element.setAttribute("transform", "matrix(" + data[Matrix.MSCALE_X] + " " + data[Matrix.MSKEW_Y] + " "
                + data[Matrix.MSKEW_X] + " " + data[Matrix.MSCALE_Y] + " "
                + data[Matrix.MTRANS_X] + " " + data[Matrix.MTRANS_Y] + ")");

        props.addChild(element);
    }

    @Override
    public void paintShape(TextRunState state, int[] fa, int[] ta, int[] s) {
        super.paintShape(state, fa, ta, s);

        String parentMarkName;
        String parentMarkGroup;
        if ((state.kind & 0x10000) > 0) {
            parentMarkName = markName;
            parentMarkGroup = markGroup;
            markName = state.spans.get(s[0]++).toString();
            markGroup = state.spans.get(s[0]++).toString();
            if ("daibanGrpFuncUsed".equals(markGroup)) {
                if ("daibanSelectedFuncUsed".equals(markName)) {
                    this.state = 1;
                } else if ("daibanFuncUsed".equals(markName)) {
                    this.state = 0;
                }
            } else {
                this.state = -1;
            }
            // This local parent is the owning topic from asListener and hides the parent field for
            // the rest of the method.
            final Shape parent = getParent() != null ? getParent().asListener() : null;
            if (parent != null && (!markGroup.equals(parentMarkGroup) || !markName.equals(parentMarkName))) {
                MarkGroup group = document.getDocumentModel().getImageStore().findGroup(markGroup);
                if (group != null) {
                    Mark mark = group.findMark(markName);
                    if (mark != null && !TextUtils.isEmpty(mark.getPath())) {
                        // The extension keeps its dot, e.g. "icons/a.png" gives ".png", which
                        // toFormatName turns into imageFormat.
                        int suff = mark.getPath().lastIndexOf(".");
                        String extend = mark.getPath().substring(suff);
                        mark.addShapeIndex(parent.getId());
                        filePath = mark.getPath();
                        imageFormat = toFormatName(extend);
                    }
                }

                // The new group is reused for removal only when its label equals the old group
                // name; otherwise the old group is looked up by name.
                if (group == null || !group.getLabel().equals(parentMarkGroup)) {
                    group = document.getDocumentModel().getImageStore().findGroup(parentMarkGroup);
                }
                if (group != null) {
                    Mark mark = group.findMark(parentMarkName);
                    if (mark != null) {
                        mark.removeShapeIndex(parent.getId());
                    }
                }
            }
        }
    }

    @Override
    public TodoMark asTable() {
        return this;
    }
}
