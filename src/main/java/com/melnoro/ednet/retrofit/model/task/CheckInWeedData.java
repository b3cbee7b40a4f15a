/*
 * Maps a JSON array of ints onto the week field.
 */
package com.melnoro.ednet.retrofit.model.task;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckInWeedData implements Serializable {

    /**
     * The JSON key data fills this array; it stays null when the key is absent.
     */
    @SerializedName("data")
    public int[] week;

    public int[] getWeek() {
        return week;
    }
}
