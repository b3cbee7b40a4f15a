/*
 * Loads the goods offered in the points center for a user and publishes them on liveData as
 * Section objects. Each GoodsDetailData entry is copied field by field into a new Section, in
 * server order, and the list is wrapped in a PointCenterResult. The work runs on the RxJava io
 * scheduler and results are posted. A failure posts an empty list rather than null, so observers
 * can iterate the goods without a null check.
 */
package app.task.points;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.task.GoodsDetailData;
import com.melnoro.ednet.retrofit.service.task.TaskApiService;

import app.livedata.SingleEventLiveData;
import app.mindmap.model.Section;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PointCenterLoader {

    public SingleEventLiveData<PointCenterResult> liveData = new SingleEventLiveData<>();
    public TaskApiService taskApi;

    public PointCenterLoader() {
        taskApi = ServiceFactory.createService(TaskApiService.class);
    }

    public void loadPointCenter(int userId) {
        // A userId of 0 returns before any request and posts nothing.
        if (userId == 0) return;

        taskApi.pointCenter(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<GoodsDetailData>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<GoodsDetailData>> t) {
                        List<GoodsDetailData> list = t.data;
                        List<Section> newList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            Section s = new Section();
                            GoodsDetailData d = list.get(i);
                            // Consumers rely on this field mapping: id goes to sortIndex,
                            // can_exchange to enabled, cold_second through onSizeChanged, extra to
                            // label, need_point to count, img_url through onTitleEdited and name
                            // to hint.
                            s.setSortIndex(d.getId());
                            s.setEnabled(d.isCan_exchange());
                            s.onSizeChanged(d.getCold_second());
                            s.setLabel(d.getExtra());
                            s.setCount(d.getNeed_point());
                            s.onTitleEdited(d.getImg_url());
                            s.setHint(d.getName());
                            newList.add(s);
                        }
                        PointCenterResult result = new PointCenterResult("success".equals(t.status), newList);
                        liveData.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse t) {
                        super.onFailure(t);
                        liveData.postValue(new PointCenterResult(false, new ArrayList<>()));
                    }
                });
    }


    /**
     * Holds only the goods list. The constructor accepts success but does not keep it, so
     * observers judge the outcome from the list itself, which is empty after a failure.
     */
    public static class PointCenterResult {
        public List<Section> goods;

        public PointCenterResult(boolean success, List<Section> goods) {
            this.goods = goods;
        }

        public List<Section> getGoods() {
            return goods;
        }

    }

}
