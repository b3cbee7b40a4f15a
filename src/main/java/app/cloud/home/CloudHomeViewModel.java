/*
 * Supplies the published works for the cloud home screen, either by re-emitting a cached hot list
 * or by loading a fresh list into publishList.
 */
package app.cloud.home;

import android.app.Application;

import app.analytics3.AppController;
import app.community.action.NormalWorksRepo;
import app.community.feed.HotRankLoader;
import app.util.DeviceState;

import com.melnoro.edbean.data.EDPublish;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class CloudHomeViewModel extends AndroidViewModel {
    public HotRankLoader recentCache = new HotRankLoader();
    public NormalWorksRepo publishRepository = new NormalWorksRepo();
    public MutableLiveData<List<EDPublish>> publishList = new MutableLiveData<>();

    public CloudHomeViewModel(Application application) {
        super(application);
    }

    public void refresh() {
        List<EDPublish> value = recentCache.hotWorks.getValue();
        // With at least six cached hot works, the same list is set again so current hotWorks
        // observers redraw. Otherwise, isMindMasterGFlag() chooses NormalWorksRepo or
        // HotRankLoader to fill publishList. setValue requires the main thread.
        if (value != null && !value.isEmpty() && value.size() >= 6) {
            recentCache.hotWorks.setValue(value);
        } else if (DeviceState.getInstance().isMindMasterGFlag()) {
            publishRepository.loadNormalWorks(0, 6, "PV", "DESC", null, null, AppController.getApplication().getLanguageCode(), 0, 1, publishList);
        } else {
            recentCache.loadHotRank(publishList);
        }
    }
}
