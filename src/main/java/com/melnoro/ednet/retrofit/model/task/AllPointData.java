/*
 * Carries a single point total, read through getPoint.
 */
package com.melnoro.ednet.retrofit.model.task;

import java.io.Serializable;

public class AllPointData implements Serializable {
    public int point;

    public int getPoint() {
        return point;
    }
}
