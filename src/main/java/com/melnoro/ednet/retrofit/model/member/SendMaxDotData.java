/*
 * Wraps a single public int, maxAi, which reads 0 until set.
 */
package com.melnoro.ednet.retrofit.model.member;

import java.io.Serializable;

public class SendMaxDotData implements Serializable {

    public int maxAi;

    public int getMaxAi() {
        return maxAi;
    }
}
