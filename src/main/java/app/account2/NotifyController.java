/*
 * Fetches one page of notices through NotifyApiService on an IO thread and delivers each outcome
 * on the main thread through RowCallback.onRowsChanged, so the callback may touch views. There are
 * three outcomes. A transport failure sets only the holder's second flag. A reply without data or
 * without a notice list clears both flags and gives a null list. Otherwise the first flag is set
 * and the rows arrive in server order.
 */
package app.account2;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.notify.NotifyData;
import com.melnoro.ednet.retrofit.model.notify.NotifyItemData;
import com.melnoro.ednet.retrofit.service.notify.NotifyApiService;

import app.account2.style.RowCallback;
import app.mindmap.model.LinkInfo;
import app.model.holder.RowListHolder;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a page of the user's notices and hands the rows to the callback on the main thread. Each
 * row keeps the read flag in level and the creation time in url, as NotifyLoader does.
 */
public class NotifyController extends FileActionListener {
    /**
     * Each reply, failures included, goes through this callback with no null check, so it must be
     * set.
     */
    public final RowCallback callback;
    public final NotifyApiService notifyApi;

    public NotifyController(RowCallback callback) {
        this.callback = callback;
        // Built once per controller and reused by every onUpdate.
        this.notifyApi = ServiceFactory.createService(NotifyApiService.class);
    }

    @Override
    public void onUpdate(int userId, String token, int offset, int size) {
        notifyApi.getNotify(userId, offset, size, "android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<BaseResponse<NotifyData>>() {
                    @Override
                    public void onFailure(BaseResponse data) {
                        // The base observer's own failure handling runs before the callback hears
                        // of it.
                        super.onFailure(data);
                        callback.onRowsChanged(new RowListHolder(false, true, null));
                    }

                    @Override
                    public void onSuccess(BaseResponse<NotifyData> response) {
                        // Kept apart from onFailure so a caller can tell an empty or partial reply
                        // from a network error.
                        if (response.data == null || response.data.getNotify() == null) {
                            callback.onRowsChanged(new RowListHolder(false, false, null));
                            return;
                        }
                        List<LinkInfo> rows = new ArrayList<>();
                        for (NotifyItemData item : response.data.getNotify()) {
                            LinkInfo info = new LinkInfo();
                            // The notice id becomes the row index and the sender type its title.
                            info.setIndex(item.getId());
                            info.setTitle(item.getSender_type());
                            info.setText(item.getContent());
                            info.setLevel(item.getIs_read());
                            info.setUrl(item.getCreate_at());
                            rows.add(info);
                        }
                        // An empty notice list still counts as success and delivers an empty,
                        // non-null list.
                        callback.onRowsChanged(new RowListHolder(true, false, rows));
                    }
                });
    }

    // The notice list has no batch delete.
    @Override
    public void onBatchDelete(int level, List<Integer> ids) {
    }
}
