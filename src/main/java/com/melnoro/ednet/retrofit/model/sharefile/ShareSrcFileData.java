/*
 * Describes the source side of a share: the stored object, its status and folder, the file id and
 * share type, the signature and exp, the download flag and creation and update times, each exposed
 * through a getter.
 */
package com.melnoro.ednet.retrofit.model.sharefile;

import java.io.Serializable;

public class ShareSrcFileData implements Serializable {

    public String obj;

    public String status;

    public String folder;

    public int file_id;

    public int share_type;

    public String sign;

    /**
     * exp is a String here, while ShareFileData and ShareSignData hold it as an int, so values
     * cannot move between them without conversion.
     */
    public String exp;

    public int allow_download;

    /**
     * Timestamps stay as raw strings; nothing here parses them.
     */
    public String created_at;

    public String updated_at;

    public String getObj() {
        return obj;
    }

    public String getStatus() {
        return status;
    }

    public String getFolder() {
        return folder;
    }

    public int getFile_id() {
        return file_id;
    }

    public int getShare_type() {
        return share_type;
    }

    public String getSign() {
        return sign;
    }

    public String getExp() {
        return exp;
    }

    public int getAllow_download() {
        return allow_download;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
