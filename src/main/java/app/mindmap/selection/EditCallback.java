/*
 * Represents one row of a collapsible outline built from mind-map topics. Each row holds its
 * styled text, its note, lists of markers, badges, labels, links, comments and images, and the
 * start offsets of the current search matches. Nodes form a tree through parent and children, and
 * each keeps descendantCount, the number of visible rows beneath it; insertChild, removeChild,
 * reparent and setCollapsed adjust it along the ancestor chain. findNodeByCount,
 * findNodeByLineIndex and findNeighbor turn row offsets into nodes and back, so they depend on
 * those counts being current. A search starts with searchSubtree, which fills each node's matches
 * and a map keyed by lineIndex; the match helpers then move within one node, findNeighbor moves
 * between nodes, and replaceMatches rewrites the text and shifts the stored offsets.
 */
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

public class EditCallback {
    /**
     * Child order is row order in the outline; under the main idea, insertChild and reorderChild
     * place main topics ahead of the floating topics.
     */
    public final List<EditCallback> children = new ArrayList<>();
    /**
     * Visible rows below this node, where each expanded child contributes its own count plus one.
     * setCollapsed with updateCounts drops it to 0 on collapse, and insertChild and removeChild
     * leave it unchanged while the node is collapsed.
     */
    public int descendantCount;
    public boolean collapsed;
    public ElementId nodeType;
    public EditCallback parent;
    public int level;
    public Spannable text;
    public Spannable note;
    /**
     * Row key of this node: searchSubtree files matches under it, and findNodeByLineIndex,
     * containsLineIndex and findNeighbor compare against it.
     */
    public int lineIndex;
    public final List<Mark> markers;
    /**
     * Ascending start offsets of search hits in text. The same list object is stored in the search
     * map, so clearing or editing it here changes the map's entry too.
     */
    public final List<Integer> matches = new ArrayList<>();
    public final List<ImageAttachment> attachments;
    public final List<ClipArtShape> images;
    public final List<Mark> badges;
    public final List<String> labels;
    public final List<String> hyperlinks;
    public final List<String> comments;
    /**
     * Set from whether the text model has links each time the text is built, or directly by
     * setHighlighted.
     */
    public boolean highlighted;

    /**
     * Runs the plain constructor first so nodeType and the lists exist before initText reads
     * nodeType through getLayoutMargin and stores the text.
     */
    public EditCallback(ElementId nodeType, TextModel tableBase) {
        this(nodeType);
        initText(tableBase);
    }

    /**
     * Leaves text and note null and lineIndex and level at 0; text must be set before searching or
     * replacing, since those read it without a null check.
     */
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
     * The first call only records the parent link: the node is not added to newParent's children
     * and no counts change. Later calls go through reparent, which appends the node under
     * newParent and updates counts on both sides.
     */
    public void attachTo(EditCallback newParent) {
        if (this.parent == null) {
            this.parent = newParent;
        } else {
            reparent(newParent);
        }

    }

    // Replaces the text colour that clashes with the current theme by a readable one.
    public Spannable applyThemeTextColor(TextModel tableBase, SpannableString spannableString) {
        // highlighted is overwritten here each time the text is rebuilt.
        this.highlighted = tableBase.getAttributes().hasLinks();
        String format = tableBase.getDefaultStyle().getCharFormat().getColor();
        double[] yiq = new double[3];
        int clashes = 0;
        // yiq[0] is the brightness that gets tested. Below 90 counts as too dark for dark mode,
        // and above 220 as too light for light mode.
        ColorUtils.hexToYiq(format, yiq);
        boolean isDark = ThemeColors.isDarkModeActive();
        double brightness = yiq[0];
        // Only one threshold applies at a time, so with dark mode off a brightness of 60 keeps its
        // colour.
        if (isDark ? brightness < 90.0d : brightness > 220.0d) {
            clashes = 1;
        }
        if (clashes != 0) {
            int styleColor = ColorUtils.parseColorString(format);
            int readableColor = ColorUtils.parseColorString(ThemeColors.isDarkModeActive() ? "#eef0f2" : "#313131");
            int start = 0;
            // Steps from one foreground-colour boundary to the next, so each segment is checked
            // against the spans covering it. Only spans whose colour equals the style's default
            // colour exactly are swapped; other colours stay as they are.
            while (start < spannableString.length()) {
                int nextSpanTransition = spannableString.nextSpanTransition(start, spannableString.length(), ForegroundColorSpan.class);
                ForegroundColorSpan[] foregroundColorSpanArr = spannableString.getSpans(start, nextSpanTransition, ForegroundColorSpan.class);
                for (ForegroundColorSpan foregroundColorSpan : foregroundColorSpanArr) {
                    if (foregroundColorSpan.getForegroundColor() == styleColor) {
                        spannableString.removeSpan(foregroundColorSpan);
                        spannableString.setSpan(new ForegroundColorSpan(readableColor), start, nextSpanTransition, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                start = nextSpanTransition;
            }
        }
        // The same string that was passed in is stored and returned, with its spans changed in
        // place.
        setText(spannableString);
        return spannableString;
    }

    public void initText(TextModel tableBase) {
        // The current page and getLayoutMargin's value go to toSpannableSized; the result is
        // copied into a SpannableString so that its spans can be edited.
        applyThemeTextColor(tableBase, new SpannableString(
                tableBase.toSpannableSized(PageManager.getCurrentPage(), getLayoutMargin(), true)));
    }

    public int getLayoutMargin() {
        // Main and floating topics get 4, every other node type 5.
        return (this.nodeType == ElementId.ID4_MainTopic || this.nodeType == ElementId.ID4_Floating) ? 4 : 5;
    }


    /**
     * atomicInteger counts the visible rows passed before the target. hidden is true below a collapsed
     * ancestor, and a target found there sets the counter to -1.
     */
    public EditCallback findNodeByLineIndex(int targetLineIndex, boolean hidden, AtomicInteger atomicInteger) {
        // Walks the subtree in preorder, and the first node with the lineIndex wins.
        if (this.lineIndex == targetLineIndex) {
            if (hidden && atomicInteger != null) {
                atomicInteger.set(-1);
            }
            return this;
        }
        // The node itself is counted before its children, so a target that is the first child of
        // the starting node leaves the counter at 1.
        if (atomicInteger != null && !hidden) {
            atomicInteger.incrementAndGet();
        }
        for (int i = 0; i < this.children.size(); i++) {
            // Hiddenness is passed down, so every node below any collapsed ancestor is left out of
            // the count.
            EditCallback found = this.children.get(i).findNodeByLineIndex(targetLineIndex, hidden || isCollapsed(), atomicInteger);
            if (found != null) {
                return found;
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

    /**
     * Images whose bounds round up to zero or less in either dimension are dropped; a width of 0.3
     * rounds up to 1 and is kept.
     */
    public void addImage(ClipArtShape clipArtShape) {
        if (clipArtShape == null) {
            return;
        }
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
        // Only the shape's id and file path are kept.
        this.attachments.add(new ImageAttachment(imageShape.getId(), imageShape.getFilePath()));
    }

    public void removeAttachment(ImageAttachment imageAttachment) {
        if (imageAttachment == null) {
            return;
        }
        // Removal uses the list's equality test and takes out at most the first equal entry.
        this.attachments.remove(imageAttachment);
    }

    public void addLabel(String label) {
        if (label == null) {
            return;
        }
        this.labels.add(label);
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
     * Works like findNodeByLineIndex but ignores collapsing: every node passed in preorder before
     * the target adds one, including this node. atomicInteger must not be null, and it keeps its
     * count when the result is false.
     */
    public boolean containsLineIndex(int targetLineIndex, AtomicInteger atomicInteger) {
        if (this.lineIndex == targetLineIndex) {
            return true;
        }
        atomicInteger.incrementAndGet();
        for (int i = 0; i < this.children.size(); i++) {
            if (this.children.get(i).containsLineIndex(targetLineIndex, atomicInteger)) {
                return true;
            }
        }
        return false;
    }

    /**
     * pos is a text position and length the match length. Forward, the result is the first match ending
     * at or after pos, or -1 once pos reaches the last match's start. Backward, the result is the last
     * match starting at or before pos, or -1 at the first match unless pos is still inside it.
     * Example: with matches [3, 10] and length 2, forward from 4 gives 3 and forward from 11 gives
     * -1.
     */
    public int findNearestMatchStart(int pos, int length, boolean forward) {
        if (this.matches.size() <= 0) {
            return -1;
        }
        if (forward) {
            for (int i = 0; i < this.matches.size(); i++) {
                int start = this.matches.get(i).intValue();
                if (pos <= start + length) {
                    return (i != this.matches.size() + -1 || pos < start) ? start : -1;
                }
            }
            return -1;
        }
        // Backward example: with matches [3, 10] and length 2, backward from 11 gives 10, from 4
        // gives 3, and from 6 gives -1 because pos has left the first match.
        for (int i = this.matches.size() - 1; i >= 0; i--) {
            int start = this.matches.get(i).intValue();
            if (pos >= start) {
                return (i != 0 || pos < start + length) ? start : -1;
            }
        }
        return -1;
    }

    /**
     * currentIndex is an index into matches, not a text position; with matches [3, 10], index 0
     * forward gives 10 and index 1 forward gives -1.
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
     * true gives the first match's start and false the last.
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

    /**
     * Reads only the model's default style and tests flag value 1024; no field of this node is
     * used.
     */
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

    /**
     * The parent must be non-null. Removal runs while the old link is still set, so the old
     * ancestors lose the rows; insertChild with index -1 then places the node under newParent by
     * its floating-topic rules and adds the rows up the new ancestors.
     */
    public void reparent(EditCallback newParent) {
        this.parent.removeChild(this);
        this.parent = newParent;
        newParent.insertChild(this, -1, true);
    }

    /**
     * Works like reparent with a requested position; insertChild may still move a main topic in
     * front of trailing floating topics or append a floating child.
     */
    public void reparentAt(EditCallback newParent, int index) {
        this.parent.removeChild(this);
        this.parent = newParent;
        newParent.insertChild(this, index, true);
    }

    public void addHyperlink(String hyperlink) {
        if (hyperlink == null) {
            return;
        }
        this.hyperlinks.add(hyperlink);
    }

    /**
     * length is the match length. An index outside matches replaces every match.
     */
    public void replaceMatches(String newText, int matchIndex, int length) {
        // The builder copies the current text, so the stored text changes only through the setText
        // at the end.
        SpannableStringBuilder builder = new SpannableStringBuilder(this.text);
        // The running shift relies on matches being ascending and non-overlapping, as
        // findMatchesInText records them.
        if (matchIndex < 0 || matchIndex >= this.matches.size()) {
            int shift = 0;
            for (int i = 0; i < this.matches.size(); i++) {
                // Each earlier replacement shifts later offsets by newText.length() - length. For example,
                // with matches [2, 8], length 3 and newText "ab", the second replacement is made at 7.
                int start = this.matches.get(i).intValue() + shift;
                builder.replace(start, start + length, newText);
                shift += newText.length() - length;
            }
            this.matches.clear();
        } else {
            // Example: matches [2, 8], length 3, index 0 and newText "ab" replace offsets 2 to 5
            // and leave matches as [7].
            int start = this.matches.remove(matchIndex).intValue();
            builder.replace(start, start + length, newText);
            while (matchIndex < this.matches.size()) {
                this.matches.set(matchIndex, this.matches.get(matchIndex).intValue() + newText.length() + (-length));
                matchIndex++;
            }
        }
        setText(builder);
    }

    // Under the main idea, new children are inserted before the trailing floating topics.
    public void insertChild(EditCallback child, int index, boolean updateAncestors) {
        int position;
        // An out-of-range index points position at the last child for the floating check below;
        // with no children it is -1 and the check is skipped.
        if (index < 0 || index >= this.children.size()) {
            position = this.children.size() - 1;
        } else {
            position = index;
        }
        // Example: under the main idea, with children [T0, T1, F2, F3] and index -1, position 3 is
        // floating, the walk stops at T1, and the child goes in at 2.
        if (this.nodeType == ElementId.ID4_MainIdea && this.children.size() > 0 && this.children.get(position).getNodeType() == ElementId.ID4_Floating) {
            int prev = position - 1;
            while (true) {
                if (prev < 0) {
                    break;
                } else if (this.children.get(prev).getNodeType() != ElementId.ID4_Floating) {
                    // An index already at or before the last non-floating child is left as asked.
                    if (index == -1 || index > prev) {
                        index = prev + 1;
                        position = index;
                    }
                    break;
                } else {
                    prev--;
                }
            }
        }
        // From here only index decides the position. A floating child is always appended at the end,
        // whatever index was asked for.
        position = index;
        if (position == -1 || child.getNodeType() == ElementId.ID4_Floating) {
            this.children.add(child);
        } else {
            this.children.add(position, child);
        }
        // While this node is collapsed the child adds no visible rows. Otherwise the child's rows,
        // its own count plus one, are added here and, with updateAncestors, up to the first
        // collapsed ancestor.
        if (!this.collapsed) {
            this.descendantCount += child.descendantCount + 1;
            if (updateAncestors) {
                EditCallback ancestor = this.parent;
                while (ancestor != null && !ancestor.collapsed) {
                    ancestor.descendantCount += child.descendantCount + 1;
                    ancestor = ancestor.getParent();
                }
            }
        }
    }

    /**
     * Bit 2 of flags selects a case-sensitive search and bit 1 a whole-text search. Children of a
     * collapsed node are not searched.
     */
    public int searchSubtree(String query, int flags, Map<Integer, List<Integer>> map) {
        // Old matches are cleared first; because the map may hold this same list from an earlier
        // search, that entry empties too.
        clearMatches();
        int count = findMatchesInText(query, (flags & 2) != 0, (flags & 1) != 0, map) + 0;
        if (!this.collapsed) {
            for (int i = 0; i < this.children.size(); i++) {
                count += this.children.get(i).searchSubtree(query, flags, map);
            }
        } else {
            // Matches are wiped through the whole hidden subtree, so no stale offsets remain under
            // a collapsed node.
            for (int i = 0; i < this.children.size(); i++) {
                this.children.get(i).clearSubtreeMatches();
            }
        }
        return count;
    }

    private void clearSubtreeMatches() {
        clearMatches();
        for (EditCallback child : this.children) {
            child.clearSubtreeMatches();
        }
    }

    public void addToDescendantCount(int delta) {
        this.descendantCount += delta;
    }

    /**
     * Appends to matches without clearing them first; searchSubtree clears them before calling.
     */
    public int findMatchesInText(String query, boolean caseSensitive, boolean wholeText, Map<Integer, List<Integer>> map) {
        int count = 0;
        if (wholeText) {
            // Whole-text matches are recorded in the map but not counted.
            if (caseSensitive) {
                if (this.text.toString().equals(query)) {
                    this.matches.add(0);
                    map.put(Integer.valueOf(this.lineIndex), this.matches);
                }
            } else if (this.text.toString().equalsIgnoreCase(query)) {
                this.matches.add(0);
                map.put(Integer.valueOf(this.lineIndex), this.matches);
            }
            return 0;
        }
        // The query is quoted, so regex characters in it match literally. For a case-insensitive
        // search both query and text are lowercased, and the offsets come from the lowercased
        // text: query "ab" in "xAbab" gives offsets 1 and 3.
        Matcher matcher = Pattern.compile(String.format("(%s)", Pattern.quote(caseSensitive ? query : query.toLowerCase()))).matcher(caseSensitive ? this.text.toString() : this.text.toString().toLowerCase());
        while (matcher.find()) {
            this.matches.add(Integer.valueOf(matcher.start()));
            count++;
        }
        if (count > 0) {
            // Nodes with no hit get no map entry.
            map.put(Integer.valueOf(this.lineIndex), this.matches);
        }
        return count;
    }

    public void addComment(String comment) {
        if (comment == null) {
            return;
        }
        this.comments.add(comment);
    }

    /**
     * Replaces the list with the name of each item, in list order.
     */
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

    public void setHighlighted(boolean highlight) {
        this.highlighted = highlight;
    }

    /**
     * The end is inclusive: a match at 3 with length 2 covers positions 3, 4 and 5.
     */
    public boolean isWithinMatch(int pos, int length) {
        if (this.matches.isEmpty()) {
            return false;
        }
        for (int i = 0; i < this.matches.size(); i++) {
            if (pos >= this.matches.get(i).intValue() && pos <= this.matches.get(i).intValue() + length) {
                return true;
            }
        }
        return false;
    }

    /**
     * Labels are rebuilt from each entry's description, in list order.
     */
    public void setLabels(List<HyperlinkEntry> list) {
        this.labels.clear();
        for (HyperlinkEntry hyperlinkEntry : list) {
            this.labels.add(hyperlinkEntry.getDescription());
        }
    }

    /**
     * Unlinks the whole subtree from the top down and zeroes this node's count. This node stays in
     * its old parent's children list, and the parent's counts are not touched.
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
     * Each level below gets newLevel + 1.
     */
    public void setLevel(int newLevel, boolean recurse) {
        this.level = newLevel;
        if (recurse) {
            for (int i = 0; i < this.children.size(); i++) {
                this.children.get(i).setLevel(newLevel + 1, true);
            }
        }
    }

    /**
     * Clears in place rather than replacing the list, so a map that holds it sees the empty list.
     */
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

    /**
     * Mirrors insertChild with updateAncestors always on: unless this node is collapsed, the
     * child's rows, its count plus one, are subtracted here and up to the first collapsed
     * ancestor.
     */
    public void removeChild(EditCallback child) {
        this.children.remove(child);
        if (!this.collapsed) {
            this.descendantCount -= child.descendantCount + 1;
            EditCallback ancestor = this.parent;
            while (ancestor != null && !ancestor.collapsed) {
                ancestor.descendantCount -= child.descendantCount + 1;
                ancestor = ancestor.getParent();
            }
        }
    }

    /**
     * row is a visible-row offset from this node, where 0 is the node itself. If the first child has
     * descendantCount 2, it covers rows 1 to 3. Then row = 4 becomes 1 for the next child, and row = 3
     * descends into the first child with 2. The result is null past the end of the subtree.
     */
    public EditCallback findNodeByCount(int row) {
        if (row == 0) {
            return this;
        }
        for (EditCallback child : this.children) {
            if (row == 1) {
                return child;
            }
            // A collapsed child takes a single row, since its subtree is hidden.
            if (child.collapsed) {
                row--;
            } else if (child.getDescendantCount() + 1 < row) {
                row -= child.getDescendantCount() + 1;
            } else {
                return child.findNodeByCount(row - 1);
            }
        }
        return null;
    }

    public void setText(Spannable spannable) {
        this.text = spannable;
    }

    /**
     * Both lists are rebuilt from the diagram's child shapes that have a table view. Group-fixed
     * marks become badges and the rest become markers, and null mark items are dropped by addBadge
     * and addMarker.
     */
    public void loadMarkersAndBadges(DiagramShape diagramShape) {
        markers.clear();
        badges.clear();
        for (Shape child : diagramShape.getChildren()) {
            if (child.asTable() != null) {
                TodoMark todoMark = child.asTable();
                if (todoMark.isGroupFixed()) {
                    addBadge(todoMark.findMarkItem());
                } else {
                    addMarker(child.asTable().findMarkItem());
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

    public void setLineIndex(int newLineIndex) {
        this.lineIndex = newLineIndex;
    }

    /**
     * Example: a node with two children that each have one visible descendant has a count of 4.
     * Collapsing takes 4 from every ancestor and brings the node to 4 - 2 - 2 = 0; expanding
     * rebuilds 4 and gives it back. Counts stay consistent only if each call with updateCounts
     * true really flips the state.
     */
    public void setCollapsed(boolean collapse, boolean updateCounts) {
        this.collapsed = collapse;
        if (updateCounts) {
            int i = 0;
            // Ancestors subtract this node's count before the count is cleared. When expanding,
            // the count is rebuilt from the children before it is added to the ancestors. With updateCounts
            // false, only the flag changes.
            if (collapse) {
                EditCallback ancestor = this.parent;
                while (ancestor != null) {
                    ancestor.descendantCount -= this.descendantCount;
                    ancestor = ancestor.getParent();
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
            EditCallback ancestor = this.parent;
            while (ancestor != null) {
                ancestor.descendantCount += this.descendantCount;
                ancestor = ancestor.getParent();
            }
        }
    }

    public Bitmap renderToBitmap(ClipArtShape clipArtShape) {
        // The size is the shape's bounds times the screen density, rounded up in each dimension;
        // bounds of 10.2 by 5 at density 2 give 21 by 10 pixels.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(clipArtShape.getBounds().width() * ScreenScale.getDensity()), (int) Math.ceil(clipArtShape.getBounds().height() * ScreenScale.getDensity()), Bitmap.Config.ARGB_4444);
        clipArtShape.drawOverlay(new Canvas(bitmap));
        return bitmap;
    }

    public List<String> getHyperlinks() {
        return this.hyperlinks;
    }

    public void reorderChild(EditCallback child, int index) {
        // Moving a main topic onto a floating slot under the main idea moves the index back over
        // the run of floating children. Example: [T0, T1, F2, F3] with index = 3 gives 1. The index is
        // worked out before the removal.
        if (this.nodeType == ElementId.ID4_MainIdea && child.getNodeType() == ElementId.ID4_MainTopic && this.children.get(index).getNodeType() == ElementId.ID4_Floating) {
            int newIndex = index;
            for (int i = newIndex; i >= 0 && this.children.get(i).getNodeType() == ElementId.ID4_Floating; i--) {
                newIndex--;
            }
            index = newIndex;
        }
        // The child is removed before the insert, so index refers to the list without it.
        this.children.remove(child);
        this.children.add(index, child);
    }

    // Walks the tree forwards or backwards to the next node with search matches,
    // keeping the line offset in atomicInteger up to date.
    public EditCallback findNeighbor(AtomicInteger atomicInteger, boolean forward, int startLineIndex, EditCallback fromChild) {
        // atStart marks the starting node. Its own matches are skipped so the search always moves off
        // it. atomicInteger stays on the row of the node being visited.
        boolean atStart = this.lineIndex == startLineIndex;
        // Forward order is preorder: a node's own matches come before its children's.
        if (forward) {
            if (this.matches.size() > 0 && !atStart && fromChild == null) {
                return this;
            }
            // fromChild is the child the search climbed up from. That child and its earlier
            // siblings are passed over by row count, and only later siblings are searched.
            if (fromChild != null) {
                int fromIndex = this.children.indexOf(fromChild);
                int i = 0;
                while (i < this.children.size()) {
                    if (i > fromIndex) {
                        atomicInteger.incrementAndGet();
                        EditCallback found = this.children.get(i).findNeighbor(atomicInteger, true, startLineIndex, null);
                        if (found != null) {
                            return found;
                        }
                        i++;
                    } else {
                        // Adding descendantCount + 1 for each passed sibling moves the counter
                        // from this node's row to the last row of fromChild's subtree, so the next
                        // increment lands on the following sibling's row.
                        atomicInteger.addAndGet(this.children.get(i).descendantCount + 1);
                        i++;
                    }
                }
            } else if (!this.collapsed) {
                // A child whose subtree has no match leaves the counter on that subtree's last
                // visible row, so each increment here reaches the next child's row. A collapsed
                // child is not descended into and is its own last row.
                for (int i = 0; i < this.children.size(); i++) {
                    atomicInteger.incrementAndGet();
                    EditCallback found = this.children.get(i).findNeighbor(atomicInteger, true, startLineIndex, null);
                    if (found != null) {
                        return found;
                    }
                }
            }
            // A node reached by descent with no match returns null so that its caller can try the
            // next sibling; only a climbing or starting node moves on to its parent.
            if (!atStart) {
                if (fromChild == null || this.parent == null) {
                    return null;
                }
                int i = 0;
                // The counter is on the last row of this subtree here; taking descendantCount + 1
                // off for each sibling up to and including this node brings it back to the
                // parent's row. Example: with the parent at row 10 and children with counts 1 and
                // 0, climbing from the second child at row 13 gives 13 - 2 - 1 = 10.
                while (i <= this.parent.getChildren().indexOf(this)) {
                    atomicInteger.addAndGet(-(this.parent.getChildren().get(i).descendantCount + 1));
                    i++;
                }
                return this.parent.findNeighbor(atomicInteger, true, startLineIndex, this);
            }
            if (this.parent == null) {
                return null;
            }
            int i = 0;
            while (i <= this.parent.getChildren().indexOf(this)) {
                atomicInteger.addAndGet(-(this.parent.getChildren().get(i).descendantCount + 1));
                i++;
            }
            return this.parent.findNeighbor(atomicInteger, true, startLineIndex, this);
        } else if (atStart) {
            if (this.parent == null) {
                return null;
            }
            return this.parent.findNeighbor(atomicInteger, false, startLineIndex, this);
        } else {
            if (fromChild != null) {
                // Earlier siblings are tried last-first; subtracting a sibling's descendantCount +
                // 1 moves the counter from the row of the sibling after it onto that sibling's
                // row.
                for (int i = this.children.indexOf(fromChild) - 1; i >= 0; i--) {
                    atomicInteger.addAndGet(-(this.children.get(i).descendantCount + 1));
                    EditCallback found = this.children.get(i).findNeighbor(atomicInteger, false, startLineIndex, null);
                    if (found != null) {
                        return found;
                    }
                }
            } else if (!this.collapsed) {
                // Descending backward, the counter jumps to the last row of this subtree, and
                // subtracting each child's count reaches that child's row. After a child without a
                // match, the decrement steps onto the last row of the child before it, so the loop
                // ends on this node's row.
                atomicInteger.addAndGet(this.descendantCount);
                int i = this.children.size() - 1;
                while (i >= 0) {
                    atomicInteger.addAndGet(-this.children.get(i).descendantCount);
                    EditCallback found = this.children.get(i).findNeighbor(atomicInteger, false, startLineIndex, null);
                    if (found != null) {
                        return found;
                    }
                    atomicInteger.decrementAndGet();
                    i--;
                }
            }
            // Children are tried before this node, so backward order is preorder reversed. When
            // climbing, the decrement moves the counter from the first child's row onto this
            // node's row before this node is returned or the search climbs again.
            if (this.matches.size() <= 0) {
                if (fromChild == null) {
                    return null;
                }
                atomicInteger.decrementAndGet();
                if (this.parent == null) {
                    return null;
                }
                return this.parent.findNeighbor(atomicInteger, false, startLineIndex, this);
            } else if (fromChild == null) {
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

    public int getTrailingDescendantCount() {
        // Subtracts the rows of the children after the last main topic, walking from the end.
        // Example: a count of 5 with children T0 (count 1), T1 (count 0) and F2 (count 1) gives 5
        // - 2 = 3, the rows of T0's and T1's subtrees. With no main topic child, every child's
        // rows are subtracted.
        int total = this.descendantCount;
        int count = total;
        for (int i = this.children.size() - 1; i >= 0; i--) {
            EditCallback child = this.children.get(i);
            if (child.getNodeType() == ElementId.ID4_MainTopic) {
                return count;
            }
            count -= child.getDescendantCount() + 1;
        }
        return count;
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
     * Uses the same inclusive test as isWithinMatch but returns the index; with matches [3, 10]
     * and length 2, position 5 gives 0 and 7 gives -1.
     */
    public int findMatchIndexAt(int pos, int length) {
        if (this.matches.size() == 0) {
            return -1;
        }
        for (int i = 0; i < this.matches.size(); i++) {
            if (pos >= this.matches.get(i).intValue() && pos <= this.matches.get(i).intValue() + length) {
                return i;
            }
        }
        return -1;
    }

    public int getAttachmentAndImageCount() {
        return this.attachments.size() + this.images.size();
    }
}
