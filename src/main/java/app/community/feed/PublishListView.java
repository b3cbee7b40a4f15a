/*
 * Operations a feed screen uses on its publish list: getting the adapter, replacing or appending
 * publishes, updating one, refreshing, loading and footer state, the search keyword, the collect
 * count and academy entries.
 */
package app.community.feed;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.ednet.retrofit.model.academy.AcademyData;

import java.util.List;

public interface PublishListView {

    RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter();

    void appendPublishes(List<EDPublish> publishes);

    void setPublishes(List<EDPublish> publishes);

    void updatePublish(EDPublish item, int position);

    void refresh();

    boolean isLoading();

    void setLoadState(int state);

    void setKeyword(String keyword);

    void setCollectCount(int varyCount);

    void setAcademyData(List<AcademyData> academies);

}
