package app.cloud.home;

import android.app.Application;

import app.analytics3.AppController;
import app.community.action.NormalWorksRepo;
import app.community.feed.HotRankLoader;
import app.util.DeviceState;

import com.melnoro.edbean.data.EDPublish;

import i.r.c;
import i.r.u;

import java.util.List;

/**
 * Supplies the home publish row through recentCache.hotWorks or publishList.
 */
public class CloudHomeViewModel extends c {
    public HotRankLoader recentCache = new HotRankLoader();
    public NormalWorksRepo publishRepository = new NormalWorksRepo();
    public u<List<EDPublish>> publishList = new u<>();

    public CloudHomeViewModel(Application application) {
        super(application);
    }

    public void refresh() {
        // If hotWorks already holds at least six items, it is re-sent without a request. Otherwise
        // six works sorted by PV descending, or the hot rank, are loaded into publishList,
        // depending on DeviceState.b().e().
        List<EDPublish> value = recentCache.hotWorks.f();
        if (value != null && !value.isEmpty() && value.size() >= 6) {
            recentCache.hotWorks.n(value);
        } else if (DeviceState.b().e()) {
            publishRepository.loadNormalWorks(0, 6, "PV", "DESC", null, null, AppController.getOrCreateInstance().getLanguageCode(), 0, 1, publishList);
        } else {
            recentCache.loadHotRank(publishList);
        }
    }
}
