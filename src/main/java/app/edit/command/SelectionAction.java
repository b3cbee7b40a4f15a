/*
 * Builds a StyleCommand that records a flag value for shapes and topics on the first topic's page,
 * with actionTag choosing which set of flags is used. Nothing is recorded when topicArr is empty
 * or the first topic has no page.
 */
package app.edit.command;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.Topic;

import java.util.Vector;

public class SelectionAction extends StyleCommand {
    public SelectionAction(Vector<Topic> topicArr, Vector<DiagramShape> shapeArr,
                           int actionTag, String name) {
        super(null, name);
        if (topicArr.size() == 0) {
            return;
        }
        DiagramPage page = topicArr.firstElement().getDocument();
        if (page == null) {
            ;
        } else {
            setDoc(page);
            reloadState();
            // Tag 0x10 walks every child of the page. Any other tag records only the passed shapes
            // and topics.
            if (actionTag == 0x10) {
                //遍历当前页面page，并收集信息到SelectionAction当中
                for (int i = 0; i < page.getChildCount(); ++i) {
                    DiagramShape groupShape = page.getChild(i).asDiagramShape();
                    if (groupShape != null) {
                        if (groupShape.isPictureLike()) {
                            addFlagEntry(groupShape, 2);
                        } else {
                            // Each step adds bits to the one before: 10 (0xA), then 522 (0x20A)
                            // for a passed shape, then 8714 (0x220A) if that shape has a topic. A
                            // passed shape whose topic is in topicArr ends at 0x10220A, and a
                            // text, line or group shape also gains 4.
                            int flags = 10;
                            if (shapeArr.contains(groupShape)) {
                                flags = 522;
                                if (groupShape.asListener() != null) {
                                    flags = 8714;
                                }
                            }
                            if (topicArr.contains(groupShape.asListener())) {
                                flags |= 0x100000;
                            }
                            if (groupShape.asText() != null || groupShape.asLine() != null || groupShape.asGroup() != null) {
                                flags = flags | 4;
                            }
                            addFlagEntry(groupShape, flags);
                        }
                    }
                }
            } else {
                for (int m = 0; m < shapeArr.size(); ++m) {
                    // Shapes whose topic is in topicArr are skipped here. The loop below records
                    // that topic with 0x101788, which contains every bit of 0x1780.
                    if (!topicArr.contains(shapeArr.get(m).asListener())) {
                        addFlagEntry(shapeArr.get(m), 0x1780);
                    }
                }
                for (int n = 0; n < topicArr.size(); ++n) {
                    addFlagEntry(topicArr.get(n), 0x101788);
                }
            }
        }
    }
}
