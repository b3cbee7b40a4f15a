/*
 * Receives the taps of the bubble action strip as one callback per action, each taking no
 * arguments, so an implementer must define every action, even ones it handles with an empty body.
 */
package app.core.base.view.bubble;

/**
 * Click callbacks of the bubble action strip (BubbleGroup): one per item.
 */
public interface BubbleClickListener {
    void onEditClick();

    void onToggleClick();

    void onDrilledClick();

    void onAttachmentClick();

    void onHyperlinkClick();

    void onCommentClick();

    void onNoteClick();

    void onFormulaClick();

    void onDeleteClick();

    void onDeleteCurrentClick();

    void onCopyClick();

    void onPasteClick();

    void onCopyPasteClick();

    void onViewDetailClick();

    void onDownloadClick();

    void onApplyStyleClick();

    void onApplyTodoClick();

    void onApplyCalendarClick();

    void onScaleStateClick();
}
