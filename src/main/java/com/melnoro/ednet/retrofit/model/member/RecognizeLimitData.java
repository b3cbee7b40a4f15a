/*
 * Carries five integer limits as public fields with getters and no setters; any limit missing from
 * the input reads as 0.
 */
package com.melnoro.ednet.retrofit.model.member;

import java.io.Serializable;

public class RecognizeLimitData implements Serializable {

    public int ocr_recog_limit;
    public int stylus_recog_limit;
    public int calendar_remind_limit;
    public int pdf_recog_limit;
    public int todo_set_limit;

    public int getCalendar_remind_limit() {
        return calendar_remind_limit;
    }

    public int getOcr_recog_limit() {
        return ocr_recog_limit;
    }

    public int getPdf_recog_limit() {
        return pdf_recog_limit;
    }

    public int getStylus_recog_limit() {
        return stylus_recog_limit;
    }

    public int getTodo_set_limit() {
        return todo_set_limit;
    }
}
