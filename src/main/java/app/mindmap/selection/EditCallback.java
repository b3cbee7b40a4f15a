package app.mindmap.selection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.format.types.ElementId;
import app.hyperlink.AttachmentItem;
import app.hyperlink.CommentItem;
import app.hyperlink.HyperlinkEntry;
import app.marks.Mark;
import app.mindmap.layout.ClipArtShape;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.TodoMark;
import j.h.c.h.svg.TextModel;
import app.sector.geom.ScreenScale;
import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tree node for one mind map topic. It holds the topic's text, its decorations, the start
 * offsets of search matches, and the number of rows shown beneath it.
 */
public class EditCallback {
    public final List<EditCallback> children = new ArrayList<>();
    /**
     * Counts the descendant rows currently shown. Rows under a collapsed node are left out, and
     * setCollapsed brings a collapsed node's own count down to zero.
     */
    public int descendantCount;
    public boolean collapsed;
    public ElementId nodeType;
    public EditCallback parent;
    public int level;
    public Spannable text;
    public Spannable note;
    public int lineIndex;
    public final List<Mark> markers;
    /**
     * Ascending start offsets into text from the latest search. The search map holds this same
     * list object.
     */
    public final List<Integer> matches = new ArrayList<>();
    public final List<ImageAttachment> attachments;
    public final List<ClipArtShape> images;
    public final List<Mark> badges;
    public final List<String> labels;
    public final List<String> hyperlinks;
    public final List<String> comments;
    public boolean highlighted;

    public EditCallback(ElementId nodeType, TextModel tableBase) {
        this(nodeType);
        initText(tableBase);
    }

    public EditCallback(ElementId nodeType) {
        this.nodeType = nodeType;
        this.descendantCount = 0;
        this.collapsed = false;
        this.markers = new ArrayList<>();
        this.attachments = new ArrayList<>();
        this.images = new ArrayList<>();
        this.badges = new ArrayList<>();
        this.labels = new ArrayList<>();
        this.hyperlinks = new ArrayList<>();
        this.comments = new ArrayList<>();

    }

    /**
     * The first call only records the parent and does not add this node to the parent's children.
     * Later calls move the node with reparent.
     */
    public void attachTo(EditCallback editCallback) {
        if (this.parent == null) {
            this.parent = editCallback;
        } else {
            reparent(editCallback);
        }

    }

    // Replaces the text colour that clashes with the current theme by a readable one.
    public Spannable applyThemeTextColor(TextModel tableBase, SpannableString spannableString) {
        this.highlighted = tableBase.getAttributes().hasLinks();
        String format = tableBase.getDefaultStyle().getCharFormat().getColor();
        double[] dArr = new double[3];
        int i = 0;
        // dArr[0] is the brightness that gets tested. Below 90 counts as too dark for dark mode,
        // and above 220 as too light for light mode.
        ColorUtils.hexToYiq(format, dArr);
        boolean isDark = ThemeColors.isDarkModeActive();
        double d = dArr[0];
        if (isDark ? d < 90.0d : d > 220.0d) {
            i = 1;
        }
        if (i != 0) {
            int parseColorString = ColorUtils.parseColorString(format);
            int parseColorString2 = ColorUtils.parseColorString(ThemeColors.isDarkModeActive() ? "#eef0f2" : "#313131");
            int i2 = 0;
            // Walks the text segment by segment between foreground colour changes.
            while (i2 < spannableString.length()) {
                int nextSpanTransition = spannableString.nextSpanTransition(i2, spannableString.length(), ForegroundColorSpan.class);
                ForegroundColorSpan[] foregroundColorSpanArr = spannableString.getSpans(i2, nextSpanTransition, ForegroundColorSpan.class);
                for (ForegroundColorSpan foregroundColorSpan : foregroundColorSpanArr) {
                    // Only spans whose colour equals the style's font colour exactly are replaced.
                    // Other colours are kept.
                    if (foregroundColorSpan.getForegroundColor() == parseColorString) {
                        spannableString.removeSpan(foregroundColorSpan);
                        spannableString.setSpan(new ForegroundColorSpan(parseColorString2), i2, nextSpanTransition, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                i2 = nextSpanTransition;
            }
        }
        setText(spannableString);
        return spannableString;
    }

    public void initText(TextModel tableBase) {
        applyThemeTextColor(tableBase, new SpannableString(
                tableBase.toSpannableSized(PageManager.getCurrentPage(), getLayoutMargin(), true)));
    }

    public int getLayoutMargin() {
        return (this.nodeType == ElementId.ID4_MainTopic || this.nodeType == ElementId.ID4_Floating) ? 4 : 5;
    }


    /**
     * atomicInteger counts the visible rows passed before the target. z is true below a collapsed
     * ancestor, and a target found there sets the counter to -1.
     */
    public EditCallback findNodeByLineIndex(int i, boolean z, AtomicInteger atomicInteger) {
        if (this.lineIndex == i) {
            if (z && atomicInteger != null) {
                atomicInteger.set(-1);
            }
            return this;
        }
        if (atomicInteger != null && !z) {
            atomicInteger.incrementAndGet();
        }
        for (int i2 = 0; i2 < this.children.size(); i2++) {
            EditCallback findNodeByLineIndex = this.children.get(i2).findNodeByLineIndex(i, z || isCollapsed(), atomicInteger);
            if (findNodeByLineIndex != null) {
                return findNodeByLineIndex;
            }
        }
        return null;
    }

    public List<String> getLabels() {
        return this.labels;
    }

    public List<Mark> getBadges() {
        return this.badges;
    }

    public List<Mark> getMarkers() {
        return this.markers;
    }

    public void addImage(ClipArtShape clipArtShape) {
        if (clipArtShape == null) {
            return;
        }
        // Zero-size bounds are skipped because they would give renderToBitmap an empty bitmap,
        // which Bitmap.createBitmap rejects.
        if (((int) Math.ceil(clipArtShape.getBounds().width())) <= 0 || ((int) Math.ceil(clipArtShape.getBounds().height())) <= 0) {
            return;
        }
        this.images.add(clipArtShape);
    }

    public List<ImageAttachment> getAttachments() {
        return this.attachments;
    }

    public void addAttachment(ImageShape imageShape) {
        if (imageShape == null) {
            return;
        }
        this.attachments.add(new ImageAttachment(imageShape.getId(), imageShape.getFilePath()));
    }

    public void removeAttachment(ImageAttachment imageAttachment) {
        if (imageAttachment == null) {
            return;
        }
        this.attachments.remove(imageAttachment);
    }

    public void addLabel(String str) {
        if (str == null) {
            return;
        }
        this.labels.add(str);
    }

    public ElementId getNodeType() {
        return this.nodeType;
    }

    public void setNodeType(ElementId nodeType) {
        this.nodeType = nodeType;
    }

    public Spannable getNote() {
        return this.note;
    }

    public void setNote(Spannable spannable) {
        this.note = spannable;
    }

    public EditCallback getParent() {
        return this.parent;
    }

    /**
     * Every node passed is counted, including nodes under collapsed ones. atomicInteger must not
     * be null.
     */
    public boolean containsLineIndex(int i, AtomicInteger atomicInteger) {
        if (this.lineIndex == i) {
            return true;
        }
        atomicInteger.incrementAndGet();
        for (int i2 = 0; i2 < this.children.size(); i2++) {
            if (this.children.get(i2).containsLineIndex(i, atomicInteger)) {
                return true;
            }
        }
        return false;
    }

    /**
     * i is a text position and i2 the match length. Forward, the result is the first match ending
     * at or after i, or -1 once i reaches the last match's start. Backward, the result is the last
     * match starting at or before i, or -1 at the first match unless i is still inside it.
     * Example: with matches [3, 10] and length 2, forward from 4 gives 3 and forward from 11 gives
     * -1.
     */
    public int findNearestMatchStart(int i, int i2, boolean z) {
        if (this.matches.size() <= 0) {
            return -1;
        }
        if (z) {
            for (int i3 = 0; i3 < this.matches.size(); i3++) {
                int intValue = this.matches.get(i3).intValue();
                if (i <= intValue + i2) {
                    return (i3 != this.matches.size() + -1 || i < intValue) ? intValue : -1;
                }
            }
            return -1;
        }
        for (int size = this.matches.size() - 1; size >= 0; size--) {
            int intValue2 = this.matches.get(size).intValue();
            if (i >= intValue2) {
                return (size != 0 || i < intValue2 + i2) ? intValue2 : -1;
            }
        }
        return -1;
    }

    /**
     * currentIndex is an index into matches, not a text position. Stepping past either end gives
     * -1.
     */
    public int getAdjacentMatchStart(int currentIndex, boolean searchForward) {
        if (matches.size() <= 0) {
            return -1;
        }
        int newIndex = currentIndex + (searchForward ? 1 : -1);
        if (newIndex >= 0 && newIndex < matches.size()) {
            return matches.get(newIndex);
        }
        return -1;
    }


    /**
     * true gives the first match and false the last.
     */
    public int getEndMatchStart(boolean endMatchStart) {
        if (matches.size() <= 0) {
            return -1;
        }

        return endMatchStart
                ? matches.get(0)
                : matches.get(matches.size() - 1);
    }


    public List<Integer> getMatches() {
        return this.matches;
    }

    public int getLineIndex() {
        return this.lineIndex;
    }

    public void noOp(boolean propagate) {
        
    }

    public boolean hasHyperlinks() {
        return this.hyperlinks.size() > 0;
    }

    public boolean hasComments() {
        return this.comments.size() > 0;
    }

    public boolean isTextEditable(TextModel tableBase) {
        return tableBase.getDefaultStyle().hasFlag(1024);
    }

    public boolean hasLabels() {
        return this.labels.size() > 0;
    }

    public boolean hasAttachmentsOrImages() {
        return this.attachments.size() > 0 || this.images.size() > 0;
    }

    public boolean hasMarkers() {
        return this.markers.size() > 0;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public boolean isCollapsed() {
        return this.collapsed;
    }

    public void reparent(EditCallback editCallback) {
        // Removal comes first, so the old ancestors lose this subtree's rows before the new parent
        // chain gains them. Index -1 asks for the end.
        this.parent.removeChild(this);
        this.parent = editCallback;
        editCallback.insertChild(this, -1, true);
    }

    public void reparentAt(EditCallback editCallback, int i) {
        this.parent.removeChild(this);
        this.parent = editCallback;
        editCallback.insertChild(this, i, true);
    }

    public void addHyperlink(String str) {
        if (str == null) {
            return;
        }
        this.hyperlinks.add(str);
    }

    /**
     * i2 is the match length. An index outside matches replaces every match.
     */
    public void replaceMatches(String str, int i, int i2) {
        SpannableStringBuilder builder = new SpannableStringBuilder(this.text);
        if (i < 0 || i >= this.matches.size()) {
            int i3 = 0;
            for (int i4 = 0; i4 < this.matches.size(); i4++) {
                // Each earlier replacement shifts later offsets by str.length() - i2. For example,
                // with matches [2, 8], length 3 and str "ab", the second replacement is made at 7.
                int intValue = this.matches.get(i4).intValue() + i3;
                builder.replace(intValue, intValue + i2, str);
                i3 += str.length() - i2;
            }
            this.matches.clear();
        } else {
            int intValue2 = this.matches.remove(i).intValue();
            builder.replace(intValue2, intValue2 + i2, str);
            // Later offsets shift by the same amount so they still point into the new text. This
            // relies on the offsets being ascending.
            while (i < this.matches.size()) {
                this.matches.set(i, this.matches.get(i).intValue() + str.length() + (-i2));
                i++;
            }
        }
        setText(builder);
    }

    // Under the main idea, new children are inserted before the trailing floating topics.
    public void insertChild(EditCallback editCallback, int i, boolean z) {
        int i2;
        if (i < 0 || i >= this.children.size()) {
            i2 = this.children.size() - 1;
        } else {
            i2 = i;
        }
        if (this.nodeType == ElementId.ID4_MainIdea && this.children.size() > 0 && this.children.get(i2).getNodeType() == ElementId.ID4_Floating) {
            int i3 = i2 - 1;
            while (true) {
                if (i3 < 0) {
                    break;
                } else if (this.children.get(i3).getNodeType() != ElementId.ID4_Floating) {
                    if (i == -1 || i > i3) {
                        i = i3 + 1;
                        i2 = i;
                    }
                    break;
                } else {
                    i3--;
                }
            }
        }
        // From here only i decides the position. A floating child is always appended at the end,
        // whatever index was asked for.
        i2 = i;
        if (i2 == -1 || editCallback.getNodeType() == ElementId.ID4_Floating) {
            this.children.add(editCallback);
        } else {
            this.children.add(i2, editCallback);
        }
        // Rows are added only while this node is expanded. The ancestor walk stops at the first
        // collapsed ancestor, because that one counts none of its hidden rows.
        if (!this.collapsed) {
            this.descendantCount += editCallback.descendantCount + 1;
            if (z) {
                EditCallback editCallback2 = this.parent;
                while (editCallback2 != null && !editCallback2.collapsed) {
                    editCallback2.descendantCount += editCallback.descendantCount + 1;
                    editCallback2 = editCallback2.getParent();
                }
            }
        }
    }

    /**
     * Bit 2 of i selects a case-sensitive search and bit 1 a whole-text search. Children of a
     * collapsed node are not searched.
     */
    public int searchSubtree(String str, int i, Map<Integer, List<Integer>> map) {
        clearMatches();
        int findMatchesInText = findMatchesInText(str, (i & 2) != 0, (i & 1) != 0, map) + 0;
        if (!this.collapsed) {
            for (int i2 = 0; i2 < this.children.size(); i2++) {
                findMatchesInText += this.children.get(i2).searchSubtree(str, i, map);
            }
        } else {
            for (int i2 = 0; i2 < this.children.size(); i2++) {
                this.children.get(i2).clearSubtreeMatches();
            }
        }
        return findMatchesInText;
    }

    private void clearSubtreeMatches() {
        clearMatches();
        for (EditCallback child : this.children) {
            child.clearSubtreeMatches();
        }
    }

    public void addToDescendantCount(int i) {
        this.descendantCount += i;
    }

    public int findMatchesInText(String str, boolean z, boolean z2, Map<Integer, List<Integer>> map) {
        int i = 0;
        if (z2) {
            // Whole-text matches are recorded in the map but not counted.
            if (z) {
                if (this.text.toString().equals(str)) {
                    this.matches.add(0);
                    map.put(Integer.valueOf(this.lineIndex), this.matches);
                }
            } else if (this.text.toString().equalsIgnoreCase(str)) {
                this.matches.add(0);
                map.put(Integer.valueOf(this.lineIndex), this.matches);
            }
            return 0;
        }
        // Pattern.quote makes the search text literal, and a case-insensitive search lower-cases
        // both sides. Matches do not overlap: "aa" in "aaa" gives only 0.
        Matcher matcher = Pattern.compile(String.format("(%s)", Pattern.quote(z ? str : str.toLowerCase()))).matcher(z ? this.text.toString() : this.text.toString().toLowerCase());
        while (matcher.find()) {
            this.matches.add(Integer.valueOf(matcher.start()));
            i++;
        }
        if (i > 0) {
            // The map stores this node's own list, so later changes to matches show in the map
            // too.
            map.put(Integer.valueOf(this.lineIndex), this.matches);
        }
        return i;
    }

    public void addComment(String str) {
        if (str == null) {
            return;
        }
        this.comments.add(str);
    }

    public void setHyperlinks(List<AttachmentItem> list) {
        this.hyperlinks.clear();
        for (AttachmentItem attachmentItem : list) {
            this.hyperlinks.add(attachmentItem.getName());
        }
    }

    public void addMarker(Mark mark) {
        if (mark == null) {
            return;
        }
        this.markers.add(mark);
    }

    public void setHighlighted(boolean z) {
        this.highlighted = z;
    }

    /**
     * The end is inclusive. A match at 3 with length 2 covers positions 3 to 5.
     */
    public boolean isWithinMatch(int i, int i2) {
        if (this.matches.isEmpty()) {
            return false;
        }
        for (int i3 = 0; i3 < this.matches.size(); i3++) {
            if (i >= this.matches.get(i3).intValue() && i <= this.matches.get(i3).intValue() + i2) {
                return true;
            }
        }
        return false;
    }

    public void setLabels(List<HyperlinkEntry> list) {
        this.labels.clear();
        for (HyperlinkEntry hyperlinkEntry : list) {
            this.labels.add(hyperlinkEntry.getDescription());
        }
    }

    /**
     * Detaches the whole subtree. Ancestors' descendantCount is not adjusted here.
     */
    public void clear() {
        this.parent = null;
        for (EditCallback editCallback : this.children) {
            editCallback.clear();
        }
        this.children.clear();
        this.descendantCount = 0;
    }

    /**
     * Each level below gets i + 1.
     */
    public void setLevel(int i, boolean recurse) {
        this.level = i;
        if (recurse) {
            for (int i2 = 0; i2 < this.children.size(); i2++) {
                this.children.get(i2).setLevel(i + 1, true);
            }
        }
    }

    public void clearMatches() {
        if (this.matches.size() > 0) {
            this.matches.clear();
        }
    }

    public void setComments(List<CommentItem> list) {
        this.comments.clear();
        for (CommentItem commentItem : list) {
            this.comments.add(commentItem.getText());
        }
    }

    public void removeChild(EditCallback editCallback) {
        this.children.remove(editCallback);
        // Mirrors insertChild. The removed subtree's rows leave this node and each expanded
        // ancestor up to the first collapsed one.
        if (!this.collapsed) {
            this.descendantCount -= editCallback.descendantCount + 1;
            EditCallback editCallback2 = this.parent;
            while (editCallback2 != null && !editCallback2.collapsed) {
                editCallback2.descendantCount -= editCallback.descendantCount + 1;
                editCallback2 = editCallback2.getParent();
            }
        }
    }

    /**
     * i is a visible-row offset from this node, where 0 is the node itself. If the first child has
     * descendantCount 2, it covers rows 1 to 3. Then i = 4 becomes 1 for the next child, and i = 3
     * descends into the first child with 2. The result is null past the end of the subtree.
     */
    public EditCallback findNodeByCount(int i) {
        if (i == 0) {
            return this;
        }
        for (EditCallback editCallback : this.children) {
            if (i == 1) {
                return editCallback;
            }
            if (editCallback.collapsed) {
                i--;
            } else if (editCallback.getDescendantCount() + 1 < i) {
                i -= editCallback.getDescendantCount() + 1;
            } else {
                return editCallback.findNodeByCount(i - 1);
            }
        }
        return null;
    }

    public void setText(Spannable spannable) {
        this.text = spannable;
    }

    /**
     * Group-fixed marks become badges and all others become markers. Null marks are dropped by the
     * add methods.
     */
    public void loadMarkersAndBadges(DiagramShape diagramShape) {
        markers.clear();
        badges.clear();
        for (Shape next : diagramShape.getChildren()) {
            if (next.asTable() != null) {
                TodoMark asTable = next.asTable();
                if (asTable.isGroupFixed()) {
                    addBadge(asTable.findMarkItem());
                } else {
                    addMarker(next.asTable().findMarkItem());
                }
            }
        }
    }

    public void addBadge(Mark mark) {
        if (mark == null) {
            return;
        }
        this.badges.add(mark);
    }

    public void setLineIndex(int i) {
        this.lineIndex = i;
    }

    public void setCollapsed(boolean z, boolean z2) {
        this.collapsed = z;
        if (z2) {
            int i = 0;
            // Ancestors subtract this node's count before the count is cleared. When expanding,
            // the count is rebuilt from the children before it is added to the ancestors. With z2
            // false, only the flag changes.
            if (z) {
                EditCallback editCallback = this.parent;
                while (editCallback != null) {
                    editCallback.descendantCount -= this.descendantCount;
                    editCallback = editCallback.getParent();
                }
                while (i < this.children.size()) {
                    this.descendantCount -= this.children.get(i).descendantCount + 1;
                    i++;
                }
                return;
            }
            while (i < this.children.size()) {
                this.descendantCount += this.children.get(i).descendantCount + 1;
                i++;
            }
            EditCallback editCallback2 = this.parent;
            while (editCallback2 != null) {
                editCallback2.descendantCount += this.descendantCount;
                editCallback2 = editCallback2.getParent();
            }
        }
    }

    public Bitmap renderToBitmap(ClipArtShape clipArtShape) {
        // Bounds are scaled by screen density and rounded up to whole pixels.
        Bitmap createBitmap = Bitmap.createBitmap((int) Math.ceil(clipArtShape.getBounds().width() * ScreenScale.getDensity()), (int) Math.ceil(clipArtShape.getBounds().height() * ScreenScale.getDensity()), Bitmap.Config.ARGB_4444);
        clipArtShape.drawOverlay(new Canvas(createBitmap));
        return createBitmap;
    }

    public List<String> getHyperlinks() {
        return this.hyperlinks;
    }

    public void reorderChild(EditCallback editCallback, int i) {
        // Moving a main topic onto a floating slot under the main idea moves the index back over
        // the run of floating children. Example: [T0, T1, F2, F3] with i = 3 gives 1. The index is
        // worked out before the removal.
        if (this.nodeType == ElementId.ID4_MainIdea && editCallback.getNodeType() == ElementId.ID4_MainTopic && this.children.get(i).getNodeType() == ElementId.ID4_Floating) {
            int i2 = i;
            for (int i3 = i2; i3 >= 0 && this.children.get(i3).getNodeType() == ElementId.ID4_Floating; i3--) {
                i2--;
            }
            i = i2;
        }
        this.children.remove(editCallback);
        this.children.add(i, editCallback);
    }

    // Walks the tree forwards or backwards to the next node with search matches,
    // keeping the line offset in atomicInteger up to date.
    public EditCallback findNeighbor(AtomicInteger atomicInteger, boolean z, int i, EditCallback editCallback) {
        // z2 marks the starting node. Its own matches are skipped so the search always moves off
        // it. atomicInteger stays on the row of the node being visited.
        boolean z2 = this.lineIndex == i;
        if (z) {
            // In forward order a node comes before its children, so its own matches are checked
            // first.
            if (this.matches.size() > 0 && !z2 && editCallback == null) {
                return this;
            }
            // editCallback is the child the search climbed up from. That child and its earlier
            // siblings are passed over by row count, and only later siblings are searched.
            if (editCallback != null) {
                int indexOf = this.children.indexOf(editCallback);
                int i2 = 0;
                while (i2 < this.children.size()) {
                    if (i2 > indexOf) {
                        atomicInteger.incrementAndGet();
                        EditCallback findNeighbor = this.children.get(i2).findNeighbor(atomicInteger, true, i, null);
                        if (findNeighbor != null) {
                            return findNeighbor;
                        }
                        i2++;
                    } else {
                        atomicInteger.addAndGet(this.children.get(i2).descendantCount + 1);
                        i2++;
                    }
                }
            } else if (!this.collapsed) {
                for (int i3 = 0; i3 < this.children.size(); i3++) {
                    atomicInteger.incrementAndGet();
                    EditCallback findNeighbor2 = this.children.get(i3).findNeighbor(atomicInteger, true, i, null);
                    if (findNeighbor2 != null) {
                        return findNeighbor2;
                    }
                }
            }
            if (!z2) {
                if (editCallback == null || this.parent == null) {
                    return null;
                }
                // Before climbing, the offset is taken back by the rows of this node and its
                // earlier siblings. The parent adds the same rows again while skipping them, so
                // the net change is zero.
                int i4 = 0;
                while (i4 <= this.parent.getChildren().indexOf(this)) {
                    atomicInteger.addAndGet(-(this.parent.getChildren().get(i4).descendantCount + 1));
                    i4++;
                }
                return this.parent.findNeighbor(atomicInteger, true, i, this);
            }
            if (this.parent == null) {
                return null;
            }
            int i5 = 0;
            while (i5 <= this.parent.getChildren().indexOf(this)) {
                atomicInteger.addAndGet(-(this.parent.getChildren().get(i5).descendantCount + 1));
                i5++;
            }
            return this.parent.findNeighbor(atomicInteger, true, i, this);
        } else if (z2) {
            // Going backwards, the start node's children come after it, so the search goes
            // straight to the parent.
            if (this.parent == null) {
                return null;
            }
            return this.parent.findNeighbor(atomicInteger, false, i, this);
        } else {
            if (editCallback != null) {
                // Each earlier sibling's subtree directly precedes the current one, so subtracting
                // descendantCount + 1 lands on that sibling's row.
                for (int indexOf2 = this.children.indexOf(editCallback) - 1; indexOf2 >= 0; indexOf2--) {
                    atomicInteger.addAndGet(-(this.children.get(indexOf2).descendantCount + 1));
                    EditCallback findNeighbor3 = this.children.get(indexOf2).findNeighbor(atomicInteger, false, i, null);
                    if (findNeighbor3 != null) {
                        return findNeighbor3;
                    }
                }
            } else if (!this.collapsed) {
                // The offset first moves to the last row of this subtree. Subtracting a child's
                // descendantCount lands on that child's row, and after a failed child the offset
                // steps up one row. It ends on this node's row.
                atomicInteger.addAndGet(this.descendantCount);
                int size = this.children.size() - 1;
                while (size >= 0) {
                    atomicInteger.addAndGet(-this.children.get(size).descendantCount);
                    EditCallback findNeighbor4 = this.children.get(size).findNeighbor(atomicInteger, false, i, null);
                    if (findNeighbor4 != null) {
                        return findNeighbor4;
                    }
                    atomicInteger.decrementAndGet();
                    size--;
                }
            }
            if (this.matches.size() <= 0) {
                if (editCallback == null) {
                    return null;
                }
                // After all earlier siblings, the offset steps up one row onto this node before
                // this node is checked or the search climbs.
                atomicInteger.decrementAndGet();
                if (this.parent == null) {
                    return null;
                }
                return this.parent.findNeighbor(atomicInteger, false, i, this);
            } else if (editCallback == null) {
                return this;
            } else {
                atomicInteger.decrementAndGet();
                return this;
            }
        }
    }

    public List<EditCallback> getChildren() {
        return this.children;
    }

    public int getDescendantCount() {
        return this.descendantCount;
    }

    /**
     * Rows of the trailing children after the last main topic are left out. Example: with count 10
     * and children [MainTopic with 3, Floating with 1], the result is 10 - 2 = 8.
     */
    public int getTrailingDescendantCount() {
        int i2 = this.descendantCount;
        int i3 = i2;
        for (int size = this.children.size() - 1; size >= 0; size--) {
            EditCallback editCallback = this.children.get(size);
            if (editCallback.getNodeType() == ElementId.ID4_MainTopic) {
                return i3;
            }
            i3 -= editCallback.getDescendantCount() + 1;
        }
        return i3;
    }

    public int getLevel() {
        return this.level;
    }

    public List<ClipArtShape> getImages() {
        return this.images;
    }

    public List<String> getComments() {
        return this.comments;
    }

    public Spannable getText() {
        return this.text;
    }

    /**
     * Same inclusive range as isWithinMatch. The result is the index in matches.
     */
    public int findMatchIndexAt(int i, int i2) {
        if (this.matches.size() == 0) {
            return -1;
        }
        for (int i3 = 0; i3 < this.matches.size(); i3++) {
            if (i >= this.matches.get(i3).intValue() && i <= this.matches.get(i3).intValue() + i2) {
                return i3;
            }
        }
        return -1;
    }

    public int getAttachmentAndImageCount() {
        return this.attachments.size() + this.images.size();
    }
}
