/*
 * Holds the start and end topics of a link and leaves building its drawn path to subclasses, which
 * receive the connector and the document scale.
 */
package j.h.c.h.layout;

import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.Topic;
import app.geometry.PathData;

public abstract class Connector {
    public Topic startTopic;
    public Topic endTopic;

    public Topic getStartTopic() {
        return this.startTopic;
    }
    /**
     * The first argument becomes the start topic and the second the end topic.
     */
    public void setTopics(Topic Topic, Topic Topic2) {
        this.startTopic = Topic;
        this.endTopic = Topic2;
    }
    public Topic getEndTopic() {
        return this.endTopic;
    }

    public abstract PathData calcPath(MindMapConnector connector, int docScale);
}
