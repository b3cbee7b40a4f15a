/*
 * Abstract base for cloud-file actions. reportTime, onDelete, onShare, onLoadFiles and onRestore
 * must be implemented. onLoadRecent, onMove, onRename and onSort default to doing nothing, so a
 * subclass overrides only those it uses.
 */
package app.account2;

import com.melnoro.eddata2.entity.CloudMapFileVO;

public abstract class CloudFileListener {
    public abstract void reportTime(int id, long time);

    public abstract void onDelete(int i, String fileId, String cloudId, String cloudPath, String folder, long size, String str);

    public abstract void onShare(int id, String fileId, String target, int type, CloudMapFileVO cloudMapFileVO);

    public abstract void onLoadFiles(int id, String name);

    public void onLoadRecent(int userId, String name) {
    }

    public void onMove(int id, String src, String target, int type) {
    }

    public abstract void onRestore(int id, int fileId);

    public void onRename(int id, String folder) {
    }


    public void onSort(int id, int[] sorts, int field) {

    }
}
