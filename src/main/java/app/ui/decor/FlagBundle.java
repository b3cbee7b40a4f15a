/*
 * Keeps a bit mask of flags plus values keyed by single flags. merge ORs in another bundle's mask
 * and copies its values, replacing entries under equal keys.
 */
package app.ui.decor;

import android.util.SparseArray;

public class FlagBundle {
    public int flags;
    public final SparseArray<Object> values = new SparseArray<>();

    public FlagBundle(int flags) {
        this.flags = flags;
    }

    // 以 flag 为键保存 value
    public FlagBundle(int flag, Object value) {
        this.flags = flag;
        values.put(flag, value);
    }

    public void merge(FlagBundle flagBundle) {
        // 合并标志位
        this.flags |= flagBundle.flags;

        // 合并值
        for (int i = 0; i < flagBundle.values.size(); i++) {
            int key = flagBundle.values.keyAt(i);
            values.put(key, flagBundle.values.get(key));
        }
    }


    public Object get(int flag) {
        return values.get(flag);
    }

    public boolean hasFlag(int flag) {
        // True only when every bit of flag is set; a flag of 0 always matches.
        return (flags & flag) == flag;
    }

}
