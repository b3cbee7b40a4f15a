/*
 * Top-level holder of four daily task counters named by upper-case fields, with no getters.
 */
package com.melnoro.ednet.retrofit.model.task;

import java.io.Serializable;

public class EveryDayData implements Serializable {
    public int CLOCKIN;
    public int WRITE;
    public int VIEW5;
    public int SHARE1;
}
