/*
 * Pairs a task type with a has_taken value, both ints, so the taken state is numeric rather than
 * boolean.
 */
package com.melnoro.ednet.retrofit.model.task;

import java.io.Serializable;

public class HasTakenPointData implements Serializable {
    public int has_taken;
    public int task_type;

    public int getHas_taken() {
        return has_taken;
    }

    public int getTask_type() {
        return task_type;
    }
}
