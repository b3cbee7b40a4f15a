/*
 * Carries a list of FileItem pieces with the BaseState flags; it has no getter, so callers read
 * the public pieces field.
 */
package app.model.holder;

import app.mindmap.model.FileItem;

import java.util.List;

public class PieceListHolder extends BaseState{
    public List<FileItem> pieces;

    public PieceListHolder(boolean enabled, boolean flagged, List<FileItem> pieces) {
        super(enabled, flagged);
        this.pieces = pieces;
    }
}
