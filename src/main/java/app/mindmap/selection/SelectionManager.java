/*
 * Keeps a tree of EditCallback nodes built from diagram models, together with the state of a text
 * search over that tree. copyTopicTree builds the tree and keeps selectedCount, a node count that
 * attaching, collapse toggles, moves and removals adjust. search fills topicsByPage with match
 * offsets per line index, in insertion order. currentIndex is a flat position across all those
 * lists, and the search methods convert between it and a line index plus a position in that entry
 * by walking the map and summing list sizes. rootTopic must be set before any search or lookup
 * call.
 */
package app.mindmap.selection;

import android.text.Spannable;

import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.TodoMark;
import app.mindmap.layout.Topic;
import app.hyperlink.AttachmentItem;
import app.hyperlink.CommentItem;
import app.hyperlink.HyperlinkEntry;
import app.format.types.ElementId;
import app.search.settings.v1.IndexTriple;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class SelectionManager {
  /**
   * Root of the tree. attachTopic sets it for a parentless main-idea node, and topicForPage,
   * topicAt, findIndexOf and search need it to be non-null.
   */
  public EditCallback rootTopic;
  // Match offsets per topic, keyed by the topic's line index
  public final Map<Integer, List<Integer>> topicsByPage = new LinkedHashMap<>();
  public String searchText = "";
  /**
   * Total matches found by search. A single-match removeMatches lowers it by one.
   */
  public int matchCount = 0;
  // Position of the current match across all entries, or -1
  public int currentIndex = -1;
  /**
   * attachTopic, toggleTopic, moveTopic and removeTopic adjust this count. topicAt treats it as
   * the exclusive upper bound of valid indices.
   */
  public int selectedCount = 0;

  /**
   * Returns the descendant count moved into or out of selectedCount. Both branches read the count
   * while the topic is expanded: after expanding, or before collapsing.
   */
  public int toggleTopic(EditCallback topic) {
    int toggled = 0;
    if (topic.isCollapsed()) {
      topic.setCollapsed(false, true);
      toggled = topic.getDescendantCount();
      selectedCount += toggled;
    } else {
      toggled = topic.getDescendantCount();
      selectedCount -= toggled;
      topic.setCollapsed(true, true);
    }
    return toggled;
  }

  public EditCallback findNextMatch(EditCallback topic, boolean forward, int startOffset, AtomicInteger outIndex, AtomicInteger outOffset, AtomicInteger outTopicIndex) {

    int targetIndex;
    // Wrap around to the first or last match at either end
    if (forward) {
      // Moving forward past the last match restarts at flat index 0. outIndex gets what
      // topicForPage wrote for that entry, and outOffset gets the match's position within its
      // entry.
      if (currentIndex + 1 >= matchCount) {
        firstTopicFrom(currentIndex, outTopicIndex);
        currentIndex = 0;
        IndexTriple triple = locateEntry(0);
        if (triple.isComplete()) {
          outIndex.set(triple.secondIndex);
          outOffset.set(triple.thirdIndex);
          return topicForPage(triple.firstIndex, null);
        }
        return null;
      }
    } else if (currentIndex >= 0 && currentIndex - 1 < 0) {
      firstTopicFrom(currentIndex, outTopicIndex);
      currentIndex = matchCount - 1;
      IndexTriple triple = locateEntry(currentIndex);
      if (triple.isComplete()) {
        outIndex.set(triple.secondIndex);
        outOffset.set(triple.thirdIndex);
        return topicForPage(triple.firstIndex, null);
      }
      return null;
    }

    // Resets outTopicIndex to -1, then fills it from the entry holding the current match.
    firstTopicFrom(currentIndex, outTopicIndex);

    // With a caret offset, the search runs around it. Otherwise it steps from the current match if
    // that match lies in this topic, or else takes this topic's first or last match, depending on
    // direction.
    if (startOffset >= 0) {
      targetIndex = topic.findNearestMatchStart(startOffset, searchText.length(), forward);
    } else {
      IndexTriple triple = locateEntry(currentIndex);
      if (triple.firstIndex == topic.getLineIndex()) {
        targetIndex = topic.getAdjacentMatchStart(triple.thirdIndex, forward);
      } else {
        targetIndex = topic.getEndMatchStart(forward);
      }
    }

    if (targetIndex >= 0) {
      moveToIndex(topic.getLineIndex(), targetIndex);
      outOffset.set(targetIndex);
      return topic;
    }

    // With no match left in this topic, tries the neighbouring topic in the search direction and
    // takes its first match going forward or its last going backward.
    EditCallback neighbor = topic.findNeighbor(outIndex, forward, topic.getLineIndex(), null);
    if (neighbor != null) {
      int matchPos;
      if (forward) {
        matchPos = neighbor.getMatches().get(0);
      } else {
        matchPos = neighbor.getMatches().get(neighbor.getMatches().size() - 1);
      }

      if (matchPos >= 0) {
        moveToIndex(neighbor.getLineIndex(), matchPos);
        outOffset.set(matchPos);
        return neighbor;
      }
    }

    // Nothing was found anywhere, so the current position is cleared.
    currentIndex = -1;
    return null;
  }

  /**
   * Converts a line index and match offset into a flat index. Example: entries {5:[2,9],
   * 8:[0,4,7]} with moveToIndex(8, 4) give 2 + 1 = 3. An unknown line or offset leaves
   * currentIndex unchanged.
   */
  public void moveToIndex(int pageIndex, int matchPos) {
    int idx = 0;
    for (Map.Entry<Integer, List<Integer>> entry : topicsByPage.entrySet()) {
      int entryPage = entry.getKey();
      int entrySize = entry.getValue().size();
      if (entryPage == pageIndex) {
        int posInPage = entry.getValue().indexOf(matchPos);
        if (posInPage >= 0) {
          currentIndex = idx + posInPage;
        }
        return;
      }
      idx += entrySize;
    }
  }

  /**
   * Works like moveToIndex, but asks the topic which of its matches lies at currentPos. Any miss
   * sets currentIndex to -1.
   */
  public void locateIndex(EditCallback topic, int currentPos) {
    if (topic.getMatches().size() > 0) {
      int idx = 0;
      for (Map.Entry<Integer, List<Integer>> entry : topicsByPage.entrySet()) {
        int pageIndex = entry.getKey();
        int pageCount = entry.getValue().size();

        if (pageIndex == topic.getLineIndex()) {
          int position = topic.findMatchIndexAt(currentPos, searchText.length());
          if (position >= 0) {
            currentIndex = idx + position;
            return;
          }
          break;
        }
        idx += pageCount;
      }
    }
    currentIndex = -1;
  }

  /**
   * A parentless main-idea node becomes the root and resets selectedCount to 1. Any other node
   * adds one unless updateSelectedCount is true, even when parent is null and the node is not
   * inserted anywhere.
   */
  public void attachTopic(EditCallback parent, EditCallback topic, int index, boolean isEditing, boolean updateSelectedCount) {
    if (parent == null && topic.getNodeType() == ElementId.ID4_MainIdea) {
      rootTopic = topic;
      selectedCount = 1;
    } else {
      if (parent != null) {
        parent.insertChild(topic, index, isEditing);
        topic.attachTo(parent);
      }
      if (!updateSelectedCount) {
        selectedCount++;
      }
    }
  }

  /**
   * Builds a EditCallback subtree from the model. Unless the caller says otherwise, each attached topic
   * adds to selectedCount.
   */
  public EditCallback copyTopicTree(EditCallback parent, DiagramShape model, int index, boolean isEditing, boolean updateSelectedCount) {
    // The model id becomes the node's line index, which links search entries back to this node.
    EditCallback topic = new EditCallback(model.getShapeType(), model.getTextHolder().getTextModel());
    topic.setLineIndex(model.getId());
    attachTopic(parent, topic, index, isEditing, updateSelectedCount);

    // Non-topic shapes take the parent's own level, not one below it, and get no markers, links or
    // children.
    if (model.asTopic() == null) {
      if (parent != null) {
        topic.setLevel(parent.getLevel(), false);
      }
      return topic;
    }

    Topic chartTopic = model.asTopic();
    boolean editing = chartTopic.isEditing();
    int topicLevel = 0;
    if (parent != null) {
      topicLevel = parent.getLevel() + 1;
    }
    topic.setLevel(topicLevel, false);
    // The topic's isEditing flag decides whether the copied node starts collapsed.
    topic.setCollapsed(editing, false);

    for (Shape shape : chartTopic.getChildren()) {
      // Table shapes become badges when their group is fixed and markers otherwise. Flag shapes
      // become attachments, and only clip-art images are added.
      if (shape.asTable() != null) {
        TodoMark todo = shape.asTable();
        if (todo.isGroupFixed()) {
          topic.addBadge(todo.findMarkItem());
        } else {
          topic.addMarker(shape.asTable().findMarkItem());
        }
      } else if (shape.asFlags() != null) {
        topic.addAttachment(shape.asFlags());
      } else if (shape.asImage() != null && shape.getShapeType() == ElementId.ID4_ClipArt) {
        topic.addImage(shape.asImage());
      }
    }

    for (HyperlinkEntry label : chartTopic.getSidePanel().getLinks()) {
      topic.addLabel(label.getDescription());
    }

    for (AttachmentItem link : chartTopic.getAttachments().getAttachments()) {
      topic.addHyperlink(link.getName());
    }

    for (int i = 0; i < chartTopic.getComments().getCommentList().size(); i++) {
      topic.addComment(chartTopic.getComments().getCommentList().get(i).getText());
    }

    if (!chartTopic.getNote().isTextEmpty()) {
      Spannable noteText = chartTopic.getNote().toSpannableWithColor(PageManager.getCurrentPage(), 2, ColorUtils.parseColorString("#cccccc"));
      topic.setNote(noteText);
    }

    Vector<Topic> children = new Vector<>();
    chartTopic.collectChildren(children, false, false, false);
    for (Topic child : children) {
      // Children of a collapsed topic are copied with updateSelectedCount forced to true, so they
      // do not add to selectedCount.
      EditCallback copiedChild = copyTopic(topic, child, isEditing, updateSelectedCount || editing);
      // A child's descendant count is added only when this topic is not collapsed and isEditing is
      // false.
      if (!editing && !isEditing) {
        topic.addToDescendantCount(copiedChild.getDescendantCount());
      }
    }

    // A floating topic directly under the main idea also adds its count to the main idea.
    if (topic.getNodeType() == ElementId.ID4_Floating && parent != null && parent.getNodeType() == ElementId.ID4_MainIdea) {
      parent.addToDescendantCount(topic.getDescendantCount());
    }

    return topic;
  }

  public EditCallback copyTopic(EditCallback parent, DiagramShape model, boolean isEditing, boolean updateSelectedCount) {
    return copyTopicTree(parent, model, -1, isEditing, updateSelectedCount);
  }

  /**
   * True when the position that firstTopicFrom reports for the current match lies in the inclusive
   * range startRow to startCol.
   */
  public boolean hasMatchInRange(int startRow, int startCol) {
    if (currentIndex < 0) {
      return false;
    }

    AtomicInteger matchPos = new AtomicInteger();
    EditCallback topic = firstTopicFrom(currentIndex, matchPos);
    if (topic == null) {
      return false;
    }

    return matchPos.get() >= startRow && matchPos.get() <= startCol;
  }

  /**
   * With the same parent, only reorders and returns targetIndex as given. Otherwise reparents,
   * appending when targetIndex is -1. If the new parent is collapsed, removes the moved subtree
   * (descendants plus itself) from selectedCount. Then re-levels the subtree and returns its
   * actual new index.
   */
  public int moveTopic(EditCallback topic, EditCallback newParent, int targetIndex) {
    if (newParent == topic.getParent()) {
      newParent.reorderChild(topic, targetIndex);
      return targetIndex;
    }

    if (targetIndex == -1) {
      topic.reparent(newParent);
    } else {
      topic.reparentAt(newParent, targetIndex);
    }

    if (newParent.isCollapsed()) {
      selectedCount -= topic.getDescendantCount() + 1;
    }

    topic.setLevel(newParent.getLevel() + 1, true);
    return newParent.getChildren().indexOf(topic);
  }

  public void release() {
    if (rootTopic != null) {
      rootTopic.clear();
      rootTopic = null;
    }
    selectedCount = 0;
  }

  /**
   * Clears only the search state; the tree and selectedCount are kept.
   */
  public void reset() {
    if (topicsByPage.size() > 0) {
      topicsByPage.clear();
    }
    searchText = "";
    matchCount = 0;
    currentIndex = -1;
  }

  public void removeTopic(EditCallback topic) {
    // Runs only when more nodes are counted than the subtree holds, so removing the whole counted
    // tree does nothing.
    if (selectedCount != 0 && selectedCount > topic.getDescendantCount() + 1) {
      selectedCount -= topic.getDescendantCount() + 1;

      if (topic.getParent() != null) {
        topic.getParent().removeChild(topic);
      }

      topic.clear();

      if (selectedCount == 0) {
        rootTopic = null;
      }
    }
  }

  /**
   * Looks a node up by flat count index; the valid range is 0 to selectedCount - 1.
   */
  public EditCallback topicAt(int index) {
    if (index < 0 || index >= selectedCount) {
      return null;
    }
    return rootTopic.findNodeByCount(index);
  }

  /**
   * node (with row), topicAt(col) and the current match's topic (with last) compete on their
   * numbers, and the winning number goes into out. If preferSmaller is true, the largest wins.
   * Otherwise negatives become Integer.MAX_VALUE and the smallest wins. Ties go to row, then col.
   * Example with preferSmaller false: row -1, col 3, last 5 returns topicAt(3) and sets out to 3.
   */
  public EditCallback pickClosest(EditCallback node, int row, int col, boolean preferSmaller, AtomicInteger out) {
    if (node == null) {
      row = -1;
    }
    // Clamping keeps col within topicAt's range; with selectedCount 0, col becomes -1.
    col = Math.min(col, selectedCount - 1);

    EditCallback topic = topicAt(col);
    EditCallback topic2 = firstTopicFrom(currentIndex, out);
    int last = out.get();

    if (preferSmaller) {
      if (row >= col && row >= last) {
        out.set(row);
        return node;
      } else if (col >= row && col >= last) {
        out.set(col);
        return topic;
      } else {
        out.set(last);
        return topic2;
      }
    } else {

      if (row < 0) {
        row = Integer.MAX_VALUE;
      }
      if (col < 0) {
        col = Integer.MAX_VALUE;
      }
      if (last < 0) {
        last = Integer.MAX_VALUE;
      }

      if (row <= col && row <= last) {
        out.set(row);
        return node;
      } else if (col <= row && col <= last) {
        out.set(col);
        return topic;
      } else {
        out.set(last);
        return topic2;
      }
    }
  }

  /**
   * Counts the flattened nodes before child number limit, each earlier child counting itself plus
   * its descendants. Example: descendant counts [2, 0, 3] with limit 2 give 3 + 1 = 4.
   */
  public int offsetBefore(EditCallback topic, int limit) {
    int total = 0;
    for (int i = 0; i < limit; i++) {
      EditCallback child = topic.getChildren().get(i);
      total += 1 + child.getDescendantCount();
    }
    return total;
  }

  /**
   * Same sum as offsetBefore, but stops at the first floating child.
   */
  public int offsetBeforeFloating(EditCallback topic, int limit) {
    int total = 0;
    for (int i = 0; i < limit; i++) {
      if (topic.getChildren().get(i).getNodeType() == ElementId.ID4_Floating) {
        break;
      }
      EditCallback child = topic.getChildren().get(i);
      total += 1 + child.getDescendantCount();
    }
    return total;
  }

  /**
   * Returns the current match's position within targetTopic's entry, or -1 when the current match
   * belongs to another entry.
   */
  public int indexInPage(EditCallback targetTopic) {
    if (currentIndex < 0) {
      return -1;
    }

    if (!topicsByPage.containsKey(targetTopic.getLineIndex())) {
      return -1;
    }

    int idx = 0;
    for (Map.Entry<Integer, List<Integer>> entry : topicsByPage.entrySet()) {
      int pageIndex = entry.getKey();
      int pageCount = entry.getValue().size();
      if (idx <= currentIndex && idx + pageCount >= currentIndex + 1) {
        if (targetTopic.getLineIndex() == pageIndex) {
          return currentIndex - idx;
        }
        return -1;
      }
      idx += pageCount;
    }

    return -1;
  }

  /**
   * idx starts at -1 and holds the flat index of the last match in the entries passed, so an entry
   * holds startIndex once idx + size >= startIndex. Example: sizes [2, 3] map indices 0 to 1 to
   * the first entry and 2 to 4 to the second. outPosition is set to -1, then 0, then whatever
   * topicForPage writes.
   */
  public EditCallback firstTopicFrom(int startIndex, AtomicInteger outPosition) {
    int idx = -1;
    if (outPosition != null) {
      outPosition.set(-1);
    }
    if (startIndex < 0) {
      return null;
    }

    for (Map.Entry<Integer, List<Integer>> ent : topicsByPage.entrySet()) {
      int pageIndex = ent.getKey();
      int pageCount = ent.getValue().size();
      if (idx + pageCount >= startIndex) {
        if (outPosition != null) {
          outPosition.set(0);
        }
        EditCallback topic = topicForPage(pageIndex, outPosition);
        if (topic != null) {
          return topic;
        }
      } else {
        idx += pageCount;
      }
    }
    return null;
  }

  /**
   * Uses the same walk as firstTopicFrom. thirdIndex, computed as index - idx - 1, is the position
   * inside the entry. Example: sizes [2, 3] with index 3 give idx 1 and thirdIndex 1. A negative
   * or unmatched index leaves the triple as constructed.
   */
  public IndexTriple locateEntry(int index) {
    IndexTriple triple = new IndexTriple();
    if (index < 0) {
      return triple;
    }

    int idx = -1;
    for (Map.Entry<Integer, List<Integer>> entry : topicsByPage.entrySet()) {
      int pageIndex = entry.getKey();
      int pageCount = entry.getValue().size();
      if (idx + pageCount >= index) {
        AtomicInteger posOut = new AtomicInteger(0);
        EditCallback topic = topicForPage(pageIndex, posOut);

        if (topic != null && posOut.get() >= 0) {
          triple.firstIndex = topic.getLineIndex();
          triple.secondIndex = posOut.get();
          triple.thirdIndex = index - idx - 1;
          break;
        }
      } else {
        idx += pageCount;
      }
    }

    return triple;
  }

  public int getCurrentIndex() {
    return currentIndex;
  }

  /**
   * Takes the first entry, or walks to the last one when returnFirst is false.
   */
  public EditCallback firstOrLastTopic(boolean returnFirst, AtomicInteger outPage) {
    if (topicsByPage.size() == 0) {
      return null;
    }

    Map.Entry<Integer, List<Integer>> entry = null;
    Iterator<Map.Entry<Integer, List<Integer>>> iter = topicsByPage.entrySet().iterator();
    while (iter.hasNext()) {
      entry = iter.next();
      if (returnFirst) {
        break;
      }
    }

    if (entry == null) {
      return null;
    }
    return topicForPage(entry.getKey(), outPage);
  }

  public EditCallback topicForPage(int pageIndex, AtomicInteger outPage) {
    // Searches from the root by line index, passing the root's collapsed state.
    return rootTopic.findNodeByLineIndex(pageIndex, rootTopic.isCollapsed(), outPage);
  }

  /**
   * Converts a flat index into one relative to the topic's place among its siblings. The root,
   * parentless nodes and direct children of the root give 0.
   */
  public int computeOffset(EditCallback topic, int index) {
    if (topic.getParent() == null || topic == rootTopic) {
      return 0;
    }
    if (topic.getParent() == rootTopic) {
      return 0;
    }

    EditCallback parent = topic.getParent();
    List<EditCallback> siblings = parent.getChildren();
    int position = siblings.indexOf(topic);
    // For the last child, subtracts what the parent's count holds beyond this topic's own
    // descendants.
    if (position == siblings.size() - 1) {

      int descendantCount = parent.getDescendantCount() - topic.getDescendantCount();
      return index - descendantCount;
    }

    // For other children, subtracts one for the parent plus each earlier sibling's subtree.
    // Example: one earlier sibling with 2 descendants and index 10 give 10 - 1 - 3 = 6.
    int offset = index - 1;
    for (int i = 0; i < position; i++) {
      EditCallback sibling = siblings.get(i);
      offset -= 1 + sibling.getDescendantCount();
    }
    return offset;
  }

  /**
   * Returns the index that containsLineIndex writes for the line, or -1 when the tree lacks it.
   */
  public int findIndexOf(int pageIndex) {
    AtomicInteger idx = new AtomicInteger(0);
    if (rootTopic.containsLineIndex(pageIndex, idx)) {
      return idx.get();
    }
    return -1;
  }

  public EditCallback getRootTopic() {
    return rootTopic;
  }

  public String getSearchText() {
    return searchText;
  }

  public int getMatchCount() {
    return matchCount;
  }

  /**
   * multiSelect replaces every match in every entry's topic, records each line and clears all
   * search state. Otherwise only the current match is replaced.
   */
  public int removeMatches(boolean multiSelect, String currentText, int style, List<Integer> modifiedPages) {
    if (multiSelect) {
      for (Map.Entry<Integer, List<Integer>> entry : topicsByPage.entrySet()) {
        int pageIndex = entry.getKey();
        EditCallback topic = topicForPage(pageIndex, null);
        if (topic != null) {
          topic.replaceMatches(currentText, -1, style);
          modifiedPages.add(pageIndex);
        }
      }
      reset();
    } else {

      if (currentIndex < 0) {
        return -1;
      }

      // Walks down by entry sizes until idx falls inside an entry; idx is then the match's
      // position within that entry. Example: sizes [2, 3] with currentIndex 3 end at position 1 of
      // the second entry.
      int idx = currentIndex;
      for (Map.Entry<Integer, List<Integer>> entry : topicsByPage.entrySet()) {
        int pageIndex = entry.getKey();
        int pageCount = entry.getValue().size();

        if (idx >= 0 && idx < pageCount) {
          AtomicInteger pos = new AtomicInteger(0);
          EditCallback topic = topicForPage(pageIndex, pos);
          if (topic == null || pos.get() < 0) {
            return -1;
          }

          matchCount--;
          topic.replaceMatches(currentText, idx, style);
          if (topic.getMatches().size() <= 0) {
            // Entries left without matches are dropped. The return below ends the loop, so the
            // iterator is not advanced after the removal.
            topicsByPage.remove(pageIndex);
          }
          modifiedPages.add(pageIndex);

          // If the removed match was the last one, no current match remains.
          if (currentIndex >= matchCount) {
            currentIndex = -1;
          }

          return pos.get();
        }

        idx -= pageCount;
      }
    }

    return -1;
  }

  /**
   * Clears the previous search, lets the root fill topicsByPage and count matches, then sets
   * currentIndex from the start topic and position when one is given.
   */
  public int search(String text, int caseMode, EditCallback startTopic, int startPos) {
    reset();
    searchText = text;
    matchCount = rootTopic.searchSubtree(text, caseMode, topicsByPage);
    if (startTopic != null) {
      locateIndex(startTopic, startPos);
    }
    return matchCount;
  }

  public int getSelectedCount() {
    return selectedCount;
  }
}
