package app.formula.editor;

/**
 * One undo step of the formula editor: the LaTeX text and its selection at that time.
 */
public class FormulaHistoryItem {
    public final int selectionStart;
    public final int selectionEnd;
    public final String text;

    public FormulaHistoryItem(int selectionStart, int selectionEnd, String text) {
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        this.text = text;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public String getText() {
        return text;
    }
}
