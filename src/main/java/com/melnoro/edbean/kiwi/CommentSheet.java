/*
 * Groups comments with the position of their icon. The coordinates are nullable Floats read as -1
 * when unset, and the array is returned as stored.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class CommentSheet extends Placeholder {

    public CommentSheet() {
    }

    public final float getIconPosX() {
        Float f = this.iconPosX;
        return f != null ? f : -1f;
    }

    public final float getIconPosY() {
        Float f = this.iconPosY;
        return f != null ? f : -1f;
    }

    /**
     * Returns the stored array itself, or null if setComments was never called.
     */
    public final Comment[] getComments() {
        return this.comments;
    }

    /**
     * Null when X is unset, unlike getIconPosX, which gives -1f.
     */
    public final Float _getIconPosX() {
        return this.iconPosX;
    }

    public final Float _getIconPosY() {
        return this.iconPosY;
    }

    public final void setIconPosX(float value) {
        this.iconPosX = value;
    }

    public final void setIconPosY(float value) {
        this.iconPosY = value;
    }

    public final void setComments(Comment[] value) {
        this.comments = value;
    }

    public Float iconPosX;
    public Float iconPosY;
    public Comment[] comments;
}
