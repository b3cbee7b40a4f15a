package app.mindmap.textedit;

import android.graphics.RectF;

import app.mindmap.layout.DiagramShape;
import app.shared.livedata.ArcHelper;

/**
 * Edits the text of one shape of the page in place: the page view holds one and hands it the shape
 * to edit, the format commands and the zoom and scroll of the page.
 */
public interface EDShapeEditController {
    boolean isEditorActive();

    void setDefaultColor(int newColor);

    void reapplyFormatting();

    void onViewportChanged(float x, float y);

    void toggleBold();

    void toggleItalic();

    void toggleUnderline();

    void toggleStrikethrough();

    void setTextColor(int color);

    void setBackgroundColor(int color);

    void insertText(CharSequence text);

    /** The caret's x and the bottom of its line in the edit view; null while a range is selected. */
    ArcHelper getCursorInfo();

    /** Bounds of the edited shape in page units; null when no shape is edited. */
    RectF getShapeBounds();

    void editShape(DiagramShape shape);

    boolean isFinished();

    void setEnterPressed(boolean enterPressed);

    void applyZoom(float scaleFactor);

    void finishEditing(boolean shouldSave);

    void clearEditor();

    void setSameText(boolean sameText);

    void clearEditorFocus();
}
