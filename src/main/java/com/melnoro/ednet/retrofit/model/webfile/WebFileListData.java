package com.melnoro.ednet.retrofit.model.webfile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One folder level of web files: its sub-folders and its files, either list may be null.
 */
public class WebFileListData implements Serializable {
    @SerializedName("folder")
    public List<WebFileData> folder;

    @SerializedName("file")
    public List<WebFileData> file;

    public List<WebFileData> getFolder() {
        return folder;
    }

    public List<WebFileData> getFile() {
        return file;
    }
}
