/*
 * Loads a page of community works by category, featured flag, tags, sort, keywords and edition,
 * and routes the list to one of four LiveData fields. The keyword field takes every search with
 * non-empty keywords; otherwise the sort value picks the time, page-view or like field. Success
 * converts the response, posts it and then starts cover loading into the caller's holder. Failure
 * posts an empty list to the same field.
 */
package app.community.action;

import android.text.TextUtils;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.WorkInfoData;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import androidx.lifecycle.MutableLiveData;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NormalWorksRepo {

    /**
     * There is one field per sort order, so lists sorted by time, page views and likes can be
     * observed separately.
     */
    public SingleEventLiveData<List<EDPublish>> timeResults, pvResults, likeResults;

    /**
     * Keyword searches use a plain MutableLiveData, unlike the three sort fields.
     */
    public MutableLiveData<List<EDPublish>> keywordResults;

    public CommunityApiService apiService;

    public NormalWorksRepo() {

        timeResults = new SingleEventLiveData<>();
        pvResults = new SingleEventLiveData<>();
        likeResults = new SingleEventLiveData<>();

        keywordResults = new MutableLiveData<>();

        apiService = ServiceFactory.createService(CommunityApiService.class);
    }

    public void loadNormalWorks(
            int categoryId,
            int featured,
            String sort,
            String sortDescAsc,
            String keywords,
            List<String> filterTags,
            String edEdition,
            int pageNo,
            int pageSize,
            MutableLiveData<List<EDPublish>> orderTaggedResultHolder) {

        // 请求数据
        apiService
                .getNormalWorks(
                        categoryId,
                        featured,
                        filterTags,
                        sort,
                        sortDescAsc,
                        keywords,
                        edEdition,
                        pageNo,
                        pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<WorkInfoData>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<WorkInfoData>> ret) {

                        List<EDPublish> publishList = WorkCoverLoader.toPublishList(ret.data);

                        // Keywords take precedence over sort, so keywords "map" with sort "PV" go
                        // to keywordResults, not pvResults. A sort other than TIME, PV or LIKE
                        // with no keywords posts to no field, yet covers are still loaded below.
                        if (!TextUtils.isEmpty(keywords)) {
                            keywordResults.postValue(publishList);
                        } else {
                            if ("TIME".equals(sort)) {
                                timeResults.postValue(publishList);
                            } else if ("PV".equals(sort)) {
                                pvResults.postValue(publishList);
                            } else if ("LIKE".equals(sort)) {
                                likeResults.postValue(publishList);
                            }
                        }

                        // Cover loading starts after the list is posted, using the same objects
                        // and the caller's holder.
                        WorkCoverLoader.loadCovers(publishList, orderTaggedResultHolder);
                    }

                    @Override
                    public void onFailure(BaseResponse ret) {
                        super.onFailure(ret);

                        // Failures are routed by the same rule as success, so the observer waiting
                        // on that field gets an empty list; an unmatched sort posts nothing.
                        if (!TextUtils.isEmpty(keywords)) {
                            keywordResults.postValue(new ArrayList<>());
                        } else {
                            if ("TIME".equals(sort)) {
                                timeResults.postValue(new ArrayList<>());
                            } else if ("PV".equals(sort)) {
                                pvResults.postValue(new ArrayList<>());
                            } else if ("LIKE".equals(sort)) {
                                likeResults.postValue(new ArrayList<>());
                            }
                        }
                    }
                });
    }



}
