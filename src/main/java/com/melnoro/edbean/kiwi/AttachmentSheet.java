/*
 * Groups attachments with the position of their icon. Each coordinate is a nullable Float. The
 * plain getters return -1 when a coordinate is unset, and the underscore getters return it raw.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class AttachmentSheet extends Placeholder {

    public AttachmentSheet() {
    }

    /**
     * -1 comes back both when X was never set and when -1 was stored; use _getIconPosX to tell
     * them apart.
     */
    public final float getIconPosX() {
        Float f = this.iconPosX;
        return f != null ? f : -1f;
    }

    public final float getIconPosY() {
        Float f = this.iconPosY;
        return f != null ? f : -1f;
    }

    /**
     * Returns the stored array itself, or null if setAttachs was never called.
     */
    public final Attachment[] getAttachs() {
        return this.attachs;
    }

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

    public final void setAttachs(Attachment[] value) {
        this.attachs = value;
    }

    public Float iconPosX;
    public Float iconPosY;
    public Attachment[] attachs;
}
