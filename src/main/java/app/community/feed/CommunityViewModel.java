/*
 * Holds the community feed's request objects and LiveData for a screen. The hot rank, normal,
 * focus, recommend, personal, album and tag loaders all deliver their lists into the one
 * publishesLiveData, so observers see whichever list was posted last and cannot tell the sources
 * apart. Academy banners are fetched here directly with RxJava and delivered to academyLiveData.
 * setFavorite, setFollow and removePublish hand work to their objects and return nothing through
 * this class.
 */
package app.community.feed;

import app.analytics3.AppController;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.ednet.retrofit.model.BaseListResponse;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.academy.AcademyData;
import com.melnoro.ednet.retrofit.service.academy.AcademyApiService;

import account.password.ui.UserSession;
import app.account2.ServerApiClient;
import app.account2.WorkView;
import app.account2.work.WorkRepository;
import app.community.action.FocusWorksRepo;
import app.community.action.LikeCollectRepo;
import app.community.action.NormalWorksRepo;
import app.community.action.WorkCollector;
import app.community.action.WorkInfoRepo;
import app.community.action.WorkLiker;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.net.client.paging.PagedData;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class CommunityViewModel extends AndroidViewModel {

    public final WorkRepository repository = new WorkRepository();

    /**
     * This wraps the same repository instance held above, and removePublish goes through it.
     */
    public final WorkView repositoryWrapper = new ServerApiClient(repository);
    public HotRankLoader userRequest;

    public LikeCollectRepo actionRequest;
    public NormalWorksRepo publishListRequest;
    public FocusWorksRepo pageRequest;

    public WorkLiker favoriteRequest;
    public WorkCollector followRequest;
    public RecommendWorkLoader detailRequest;
    public PersonalWorkLoader publishRequest;
    public AlbumWorkLoader rateRequest;
    public TagWorkLoader shareRequest;

    /**
     * The shared output of refreshUser, loadWorks, reloadWorks, searchPublishes, loadDetail,
     * publishItem, ratePublish and loadComments.
     */
    public MutableLiveData<List<EDPublish>> publishesLiveData;
    public SingleEventLiveData<List<AcademyData>> academyLiveData;
    public WorkInfoRepo layoutState;

    public CommunityViewModel(@NonNull Application application) {
        super(application);
        userRequest = new HotRankLoader();
        publishesLiveData = new MutableLiveData<>();
        academyLiveData = new SingleEventLiveData<>();

        actionRequest = new LikeCollectRepo();
        publishListRequest = new NormalWorksRepo();
        pageRequest = new FocusWorksRepo();
        layoutState = new WorkInfoRepo();

        favoriteRequest = new WorkLiker();
        followRequest = new WorkCollector();
        detailRequest = new RecommendWorkLoader();
        publishRequest = new PersonalWorkLoader();
        rateRequest = new AlbumWorkLoader();
        shareRequest = new TagWorkLoader();
    }

    public SingleEventLiveData<List<AcademyData>> getAcademyData() {
        return academyLiveData;
    }

    public WorkRepository getRepository() {
        return repository;
    }

    /**
     * Each call requests a new service instance from ServiceFactory.
     */
    public final AcademyApiService getAcademyApiService() {
        return ServiceFactory.createService(AcademyApiService.class);
    }

    public void loadBanners() {
        // Both subscribe and observe run on the io scheduler, so the callbacks run off the main
        // thread and deliver with postValue.
        getAcademyApiService().getAcademyBannerList("mind", "mobile", 3)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseListResponse<AcademyData>>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        // Failure posts an empty list, so banner observers receive a value whether
                        // or not the call succeeds.
                        academyLiveData.postValue(new ArrayList<>());
                    }

                    @Override
                    public void onSuccess(BaseListResponse<AcademyData> response) {
                        academyLiveData.postValue(response.data);
                    }
                });

    }

    //收藏  点赞
    public void collectPublish() {
        // Collect and like share one loader, told apart by the type string and scoped to the
        // signed-in user and the app language.
        actionRequest.loadLikeCollectWorks(UserSession.getInstance().getUserId(), "collect", AppController.getApplication().getLanguageCode());
    }

    public void likePublish() {
        actionRequest.loadLikeCollectWorks(UserSession.getInstance().getUserId(), "like", AppController.getApplication().getLanguageCode());
    }

    public void setLayoutState(int state) {
        layoutState.loadWorkInfo(state);
    }

    public void refreshUser() {
        // Loads the hot rank; getUserState exposes the same loader's pager.
        userRequest.loadHotRank(publishesLiveData);
    }

    public PagedData getUserState() {
        return userRequest.pager;
    }

    //获取列表
    public void loadWorks(int userId, int pageSize, String category, String tags, String sortType, List<String> tagCategory, String code, int type, int page) {
        publishListRequest.loadNormalWorks(userId, pageSize, category, tags, sortType, tagCategory, code, type, page, publishesLiveData);
    }

    /**
     * Makes the same call, with the same arguments, as loadWorks.
     */
    public void reloadWorks(int userId, int pageSize, String category, String tags, String sortType, List<String> tagCategory, String code, int type, int page) {
        publishListRequest.loadNormalWorks(userId, pageSize, category, tags, sortType, tagCategory, code, type, page, publishesLiveData);
    }

    public void searchPublishes(int userId, int pageId, String query, String sort, int pageSize) {
        // The signed-in user's id goes first and the userId argument second.
        pageRequest.loadFocusWorks(UserSession.getInstance().getUserId(), userId, pageId, query, sort, pageSize, publishesLiveData);
    }

    public void loadDetail(int working) {
        detailRequest.loadRecommendWork(UserSession.getInstance().getUserId(), working, publishesLiveData);
    }

    public void publishItem(int id, int type, int state, String title, String tags, String description) {
        publishRequest.loadPersonalWork(id, type, state, title, tags, description, publishesLiveData);
    }

    public void ratePublish(int ratingId, int id, int rating, String category, String comment) {
        rateRequest.loadAlbumWork(ratingId, id, rating, category, comment, publishesLiveData);
    }

    /**
     * Both this and setFollow pass the signed-in user's id; this one goes to likeWork, and
     * setFollow goes to collectWork.
     */
    public void setFavorite(int working, int workId) {
        favoriteRequest.likeWork(UserSession.getInstance().getUserId(), working, workId);
    }

    public void setFollow(int working, int workId) {
        followRequest.collectWork(UserSession.getInstance().getUserId(), working, workId);
    }

    public void loadComments(int authorId, int workId, String query, String sort, String order, int page, int size) {
        shareRequest.loadTagWork(authorId, workId, query, sort, order, page, size, publishesLiveData);
    }

    public void removePublish(int id) {
        // showWorkGroup takes a list, so the single id is wrapped in one.
        List<Integer> removeIds = new ArrayList<>();
        removeIds.add(id);
        repositoryWrapper.showWorkGroup(removeIds);
    }
}
