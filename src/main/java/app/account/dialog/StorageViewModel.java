/*
 * Builds a storage summary from saved preferences and the session, and publishes it through one
 * LiveData. Subscribers with an spid get object counts. Everyone else gets byte usage scaled to
 * fit an int. setValue is used, so refreshStorageInfo has to be called on the main thread.
 */
package app.account.dialog;

import android.app.Application;

import com.melnoro.mindmasterg.R;

import androidx.lifecycle.MutableLiveData;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.util.PrefsUtils;
import app.util.TextUtil;

public class StorageViewModel {

    /**
     * Each refresh publishes a new StorageInfo instance. Observers get the latest one.
     */
    public MutableLiveData<StorageInfo> storageInfo = new MutableLiveData<>();

    public void refreshStorageInfo() {
        final Application application = AppController.getApplication();
        int subscription = (int) PrefsUtils.getDefaultValue(application, "subscription", 0);
        int spid = UserSession.getInstance().getUserSpid();
        // The object-count branch applies only when the subscription value is not 1 and the
        // session has a non-zero spid.
        if (subscription != 1 && spid != 0) {
            int normalCloudObjUsed = (int) PrefsUtils.getDefaultValue(application, "user_obj_used", 0);
            int normalMaxCloudObj = (int) PrefsUtils.getDefaultValue(application, "user_recycle_limit", 0);
            // The limit is raised to the usage so usedCount never exceeds limitCount. Example:
            // used 12 and limit 10 give 12 of 12.
            if (normalCloudObjUsed > normalMaxCloudObj) {
                normalMaxCloudObj = normalCloudObjUsed;
            }

            final StorageInfo item = new StorageInfo();
            item.label = AppController.getLocalizedString(R.string.space_date_size, String.valueOf(normalCloudObjUsed), String.valueOf(normalMaxCloudObj));
            item.limitCount = normalMaxCloudObj;
            item.usedCount = normalCloudObjUsed;
            storageInfo.setValue(item);
        } else {
            long usedStorage = (long) PrefsUtils.getDefaultValue(application, "used_stroge", 0L);
            long maxStorage = (long) PrefsUtils.getDefaultValue(application, "max_storage", 0L);
            // With no stored maximum, a placeholder of 0 of 10 is published with a null label.
            if (maxStorage == 0.0) {
                final StorageInfo item = new StorageInfo();
                item.usedCount = 0;
                item.limitCount = 10;
                storageInfo.setValue(item);
                return;
            }
            if (usedStorage > maxStorage) {
                usedStorage = maxStorage;
            }
            final StorageInfo item = new StorageInfo();
            item.label = AppController.getLocalizedString(R.string.space_date_size, TextUtil.formatFileSizeShort(usedStorage), TextUtil.formatFileSizeShort(maxStorage));
            // 超出 int 范围时按比例缩放
            if (maxStorage > Integer.MAX_VALUE) {
                // Example: max 4294967296 and used 1073741824 give 0.25, so the limit becomes
                // 2147483647 and the usage about 536870912.
                float proportion = usedStorage * 1.0f / maxStorage;
                maxStorage = Integer.MAX_VALUE;
                usedStorage = (long) (proportion * Integer.MAX_VALUE);
            }
            item.limitCount = (int) maxStorage;
            item.usedCount = (int) usedStorage;

            storageInfo.setValue(item);
        }
    }

    /**
     * label is the formatted text, and the counts share one unit: objects or bytes.
     */
    public class StorageInfo {
        public String label;
        public int usedCount;
        public int limitCount;
    }
}
