/*
 * Holds one long size value.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import java.io.Serializable;

public class OpeFileData implements Serializable {
    public long size;
}
