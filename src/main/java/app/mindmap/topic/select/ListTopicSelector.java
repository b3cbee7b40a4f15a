/*
 * Holds several independent topic trees parsed from JSON instead of a single root. count is the
 * total number of nodes across all the trees. getTopicAt resolves a flat index by walking the
 * trees in insertion order.
 */
package app.mindmap.topic.select;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ListTopicSelector extends TopicSelector {
    public List<TopicNode> topics;

    public ListTopicSelector() {
        super();
        this.topics = new ArrayList<>();
    }

    @Override
    public void clear() {
        for (TopicNode topic : this.topics) {
            // Each tree is detached before the list is emptied and count returns to zero.
            topic.detachAll();
        }

        this.topics.clear();
        this.count = 0;
    }

    public void addFromJson(JSONObject json) {
        TopicNode topic = TopicNode.parseNode(json, 0);
        this.topics.add(topic);
        // The +1 counts the parsed top node itself, on top of its subtree size.
        this.count += topic.getSubtreeSize() + 1;
    }

    /**
     * Each tree covers subtreeSize+1 indices. Example: trees covering 3 and 5 indices with index
     * 4. The first tree is skipped, leaving index 1, and the second tree returns its node 1. An
     * index past all trees yields null.
     */
    @Override
    public TopicNode getTopicAt(int index) {
        for (TopicNode topic : this.topics) {
            if (index >= topic.getSubtreeSize() + 1) {
                index -= topic.getSubtreeSize() + 1;
                continue;
            }

            return topic.getNodeAt(index);
        }

        return null;
    }
}
