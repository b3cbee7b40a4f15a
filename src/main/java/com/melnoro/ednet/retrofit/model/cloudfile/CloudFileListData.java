/*
 * Groups folder entries and file entries as two separate lists of CloudFileData.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import java.io.Serializable;
import java.util.List;

public class CloudFileListData implements Serializable {
    public List<CloudFileData> folders;
    public List<CloudFileData> files;
}
