package app.core.view.bubble;

import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.Topic;

/**
 * Clicks of the topic bubble menu (BubbleMenuManager), handled by the editor fragment: edit the
 * selected topic, the AI writing tools on a topic, theme, add and format menus.
 */
public interface BubbleListener {
    void onEdit();

    void onExpand(Topic topic);

    void onPolish(Topic topic);

    void onContinue(Topic topic);

    void onTextToImage(DiagramShape shape);

    void onApplyTheme(boolean resetStyle, boolean resetLayout);

    void onGenerate(Topic topic);

    void onAdd();

    void onChat();

    void onFormat();

    void onAiDraw(DiagramShape shape);
}
