/*
 * Holds a list of items decoded from words_result, each carrying one words string.
 */
package com.melnoro.ednet.retrofit.model.aigc;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RecognizeOcrData implements Serializable {

    @SerializedName("words_result")
    public List<OcrItem> words_result;

    /**
     * This is a non-static inner class, so normal construction needs an enclosing RecognizeOcrData
     * instance.
     */
    public class OcrItem implements Serializable {
        @SerializedName("words")
        public String words;
    }
}
