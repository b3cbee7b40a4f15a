/*
 * Groups folder entries and file entries as two separate lists of AwsCloudFileData.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import java.io.Serializable;
import java.util.List;

public class AwsCloudFileListData implements Serializable {
    public List<AwsCloudFileData> folders;
    public List<AwsCloudFileData> files;
}
