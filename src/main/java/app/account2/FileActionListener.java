/*
 * Abstract callbacks for updating one item by id and path, and for deleting a batch of ids.
 */
package app.account2;

import java.util.List;

public abstract class FileActionListener  {

    public abstract void onUpdate(int id, String path, int command, int index);
    public abstract void onBatchDelete(int level, List<Integer> ids);
}
