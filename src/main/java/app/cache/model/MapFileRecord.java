/*
 * Holds one user record for migration as public fields with getters; MapFileMigrator.toCacheEntry
 * turns it into a FileInfo, pairing these getters with setters whose names differ.
 */
package app.cache.model;

public class MapFileRecord {
    public int fileType;
    public String fileName2;
    public String filePath2;
    public String thumbPath2;
    /**
     * fileName becomes the FileInfo etag and filePath its title.
     */
    public String fileName;
    public String filePath;
    /**
     * status becomes the FileInfo delete flag.
     */
    public int status;
    /**
     * location becomes the FileInfo create time in toCacheEntry, and modifiedTime below becomes
     * its update time.
     */
    public long location;
    public long modifiedTime;
    /**
     * fileFlag feeds the FileInfo modify flag.
     */
    public int fileFlag;
    public String title;
    public String location2;
    public String owner;
    public String coverPath;
    public String previewPath;
    public String source;
    /**
     * syncState is copied into the FileInfo level.
     */
    public int syncState;
    public String recordKey;
    public String extension;
    public String alias;
    public String thumbPath;
    public String folderName;

    public String getThumbPath2() {
        return thumbPath2;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public int getFileFlag() {
        return fileFlag;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }


    public String getRecordKey() {
        return recordKey;
    }


    public long getLocation() {
        return location;
    }

    public String getFileName2() {
        return fileName2;
    }

    public String getFilePath2() {
        return filePath2;
    }

    public String getLocation2() {
        return location2;
    }


    public int getSyncState() {
        return syncState;
    }

    public String getOwner() {
        return owner;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }


    public String getExtension() {
        return extension;
    }

    public int getFileType() {
        return fileType;
    }

    public String getAlias() {
        return alias;
    }
}
