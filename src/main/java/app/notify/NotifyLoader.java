/*
 * Requests one page of notifications for a category, turns each record into a LinkInfo, and posts
 * the result as a NotifyPage on pageLiveData. The request is made and answered on IO threads,
 * which is why postValue is used. lastCategory and reachedEnd carry over between calls and decide
 * whether a request is sent and from which offset.
 */
package app.notify;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.notify.NotifyData;
import com.melnoro.ednet.retrofit.model.notify.NotifyItemData;
import com.melnoro.ednet.retrofit.service.notify.NotifyApiService;

import app.mindmap.model.LinkInfo;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NotifyLoader {
    public NotifyApiService notifyApi;
    /**
     * Sent as the page limit. onSuccess compares the received count with 100 directly, so the
     * end-of-list check matches this value only while it stays 100.
     */
    public int pageSize = 100;
    public int lastCategory;
    /**
     * Set after each successful page and shared by all categories. While it is true, calls with a
     * start above 0 are dropped.
     */
    public boolean reachedEnd;
    public String platform = "android";
    public SingleEventLiveData<NotifyPage> pageLiveData;

    public NotifyLoader() {
        pageLiveData = new SingleEventLiveData<>();
        notifyApi = ServiceFactory.createService(NotifyApiService.class);
    }

    public void loadNotifies(int type, int start) {
        // This runs before the category check. For example, after a short page, switching to a new
        // type with start 20 returns without sending a request.
        if (reachedEnd && start > 0) {
            return;
        }
        // A new category always restarts from offset 0, whatever start was passed.
        if (type != lastCategory || start == 0) {
            start = 0;
        }
        // Recorded when the request is sent, not when it succeeds, so a failed request still
        // changes the category used by the next call.
        lastCategory = type;
        notifyApi.getNotify(type, start, pageSize, platform)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<NotifyData>>() {
                    @Override
                    public void onFailure(BaseResponse data) {
                        super.onFailure(data);
                    }

                    @Override
                    public void onSuccess(BaseResponse<NotifyData> response) {
                        // A response without data posts nothing.
                        if (response.data != null) {
                            NotifyData notifyData = response.data;
                            List<LinkInfo> items = new ArrayList<>();
                            for (int i = 0; i < notifyData.getNotify().size(); i++) {
                                NotifyItemData item = notifyData.getNotify().get(i);
                                LinkInfo info = new LinkInfo();
                                // Each server field goes into the LinkInfo member shown here.
                                // NotifyAdapter reads create_at back through getUrl and the
                                // content through getText.
                                info.setIndex(item.getId());
                                info.onHover(item.getSender_id());
                                info.onScroll(item.getTarget_id());
                                info.onDismiss(item.getAdmin());
                                info.onPreview(item.getAction());
                                info.setTitle(item.getSender_type());
                                info.onLoad(item.getTarget_type());
                                info.onError(item.getType());
                                info.setText(item.getContent());
                                info.setLevel(item.getIs_read());
                                info.onSelect(item.getReceiver_id());
                                info.setUrl(item.getCreate_at());
                                items.add(info);
                            }
                            // A page of 100 gives false and a page of 37 gives true. An empty page
                            // also gives true.
                            reachedEnd = items.size() < 100;
                            // reachedEnd is passed as the hasMore argument, so a page's flag is
                            // true when that page was short.
                            pageLiveData.postValue(new NotifyPage(items, reachedEnd));
                        }
                    }
                });
    }

    public static class NotifyPage {
        public List<LinkInfo> items;
        public boolean hasMore;

        public NotifyPage(List<LinkInfo> items, boolean hasMore) {
            this.items = items;
            this.hasMore = hasMore;
        }
    }

}
