/*
 * Declares the community calls for works, authors and albums as Retrofit methods. Each returns an
 * Observable of a response wrapper and resolves against the base URL tied to
 * FileApiBaseUrlProvider. Paths and parameter names come from CommunityRetrofitNetUrlConstants, so
 * renaming one constant changes the request of every method that uses it. Several methods share
 * one path template and differ only in their HTTP method or in which query name they send, so that
 * name is the only thing that tells those requests apart. Per-user calls put the int uid into the
 * {userId} segment. List calls page with offset and count, except getHotRankList, which sends page
 * and page_size and returns a BaseListResponseV2.
 */
package com.melnoro.ednet.retrofit.service.community;

import com.melnoro.ednet.retrofit.model.BaseListResponseV2;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.CopyToSelfData;
import com.melnoro.ednet.retrofit.model.community.FollowInfoData;
import com.melnoro.ednet.retrofit.model.community.FreeTimeWork;
import com.melnoro.ednet.retrofit.model.community.PriceRangeData;
import com.melnoro.ednet.retrofit.model.community.PublishPathInfoData;
import com.melnoro.ednet.retrofit.model.community.ReportPicDada;
import com.melnoro.ednet.retrofit.model.community.WorkInfoData;
import com.melnoro.ednet.retrofit.service.FileApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

@BaseUrl(FileApiBaseUrlProvider.class)
public interface CommunityApiService {


    /**
     * getLikeWork, getCollectWork, addUseCount and shieldWork all POST to api/user/{userId}/attr
     * and name the work through the id query. Each adds a different flag name: like, collect, used
     * or block. Example: getLikeWork(5, 42, 1) posts api/user/5/attr?id=42&like=1. Query pairs
     * follow parameter order.
     */
    @POST(CommunityRetrofitNetUrlConstants.getLikeWork)
    Observable<BaseResponse> getLikeWork(@Path("userId") int uid,
                                  @Query("id") int work_id,
                                  @Query(CommunityRetrofitNetUrlConstants.apiParamLike) int like);

    /**
     * Same path and id query as getLikeWork; only the flag name changes. getCollectWork(5, 42, 1)
     * posts api/user/5/attr?id=42&collect=1.
     */
    @POST(CommunityRetrofitNetUrlConstants.getLikeWork)
    Observable<BaseResponse> getCollectWork(@Path("userId") int uid,
                                     @Query("id") int work_id,
                                     @Query(CommunityRetrofitNetUrlConstants.apiParamCollect) int collect);

    /**
     * The used flag comes before the work id here, the reverse of the sibling calls. Both are int,
     * so a call written in the siblings' order still compiles. For example, addUseCount(5, 1, 42)
     * posts api/user/5/attr?used=1&id=42.
     */
    @POST(CommunityRetrofitNetUrlConstants.getLikeWork)
    Observable<BaseResponse> addUseCount(@Path("userId") int uid,
                                  @Query(CommunityRetrofitNetUrlConstants.apiParamUsed) int used,
                                  @Query("id") int work_id);

    /**
     * 获取作者的关注信息
     */
    @GET(CommunityRetrofitNetUrlConstants.getFocusUser)
    Observable<BaseResponse<FollowInfoData>> getFocusUser(@Path("userId") int uid);

    /**
     * @param focus_id 作者的id
     */
    @POST(CommunityRetrofitNetUrlConstants.getFocusUser)
    Observable<BaseResponse> focusUser(@Path("userId") int uid,
                                @Query(CommunityRetrofitNetUrlConstants.apiParamFocusId) int focus_id,
                                @Query(CommunityRetrofitNetUrlConstants.apiParamIsFocus) int isFocus);

    /**
     * 获取作品列表信息
     */
    @GET(CommunityRetrofitNetUrlConstants.getNormalWork)
    Observable<BaseResponse<List<WorkInfoData>>> getNormalWorks(@Query(CommunityRetrofitNetUrlConstants.apiPathParamOffset) int offset,
                                                         @Query(CommunityRetrofitNetUrlConstants.apiPathParamCount) int count,
                                                         @Query(CommunityRetrofitNetUrlConstants.apiPathParamTag) List<String> tag,
                                                         @Query(CommunityRetrofitNetUrlConstants.apiPathParamOrder) String order,
                                                         @Query(CommunityRetrofitNetUrlConstants.apiPathParamSort) String sort,
                                                         @Query(CommunityRetrofitNetUrlConstants.apiPathParamSearch) String search,
                                                         @Query("lang") String lang,
                                                         @Query(CommunityRetrofitNetUrlConstants.apiPathParamClassId) int classId,
                                                         @Query(CommunityRetrofitNetUrlConstants.apiPathParamPrice) int price);

    /**
     * 个人中心
     */
    @GET(CommunityRetrofitNetUrlConstants.getPersonalWork)
    Observable<BaseResponse<List<WorkInfoData>>> getPersonalWork(@Path("userId") int uid,
                                                          @Query(CommunityRetrofitNetUrlConstants.apiPathParamOffset) int offset,
                                                          @Query(CommunityRetrofitNetUrlConstants.apiPathParamCount) int count,
                                                          @Query(CommunityRetrofitNetUrlConstants.apiPathParamOrder) String order,
                                                          @Query(CommunityRetrofitNetUrlConstants.apiPathParamSort) String sort,
                                                          @Query("lang") String lang);

    /**
     * 获取热门排行列表
     */
    @GET(CommunityRetrofitNetUrlConstants.getHotRankList)
    Observable<BaseListResponseV2<WorkInfoData>> getHotRankList(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * Two values called userId go to different places. The int uid fills the {userId} path
     * segment, and the String userId becomes a userId query parameter. type fills the {type}
     * segment after attr. Example: getLikeCollectWorks(5, "x", "9") requests
     * api/user/5/attr/x?userId=9. If the String is null, the query is dropped and only the path
     * user remains.
     */
    @GET(CommunityRetrofitNetUrlConstants.getLikeCollectWork)
    Observable<BaseResponse<List<WorkInfoData>>> getLikeCollectWorks(@Path("userId") int uid,
                                                              @Path(CommunityRetrofitNetUrlConstants.apiPathParamType) String type,
                                                              @Query("userId") String userId);

    /**
     * 获取关注作者的作品列表
     */
    @GET(CommunityRetrofitNetUrlConstants.getFocusWork)
    Observable<BaseResponse<List<WorkInfoData>>> getFocusWorks(@Path("userId") int user,
                                                        @Query(CommunityRetrofitNetUrlConstants.apiPathParamOffset) int offset,
                                                        @Query(CommunityRetrofitNetUrlConstants.apiPathParamCount) int count,
                                                        @Query(CommunityRetrofitNetUrlConstants.apiPathParamOrder) String order,
                                                        @Query(CommunityRetrofitNetUrlConstants.apiPathParamSort) String sort,
                                                        @Query(CommunityRetrofitNetUrlConstants.apiPathParamPrice) int isVip);


    /**
     * 获取标签作品列表
     */
    @GET(CommunityRetrofitNetUrlConstants.getTagWork)
    Observable<BaseResponse<List<WorkInfoData>>> getTagWork(@Query(CommunityRetrofitNetUrlConstants.apiPathParamOffset) int offset,
                                                     @Query(CommunityRetrofitNetUrlConstants.apiPathParamCount) int count,
                                                     @Query(CommunityRetrofitNetUrlConstants.apiPathParamOrder) String order,
                                                     @Query(CommunityRetrofitNetUrlConstants.apiPathParamSort) String sort,
                                                     @Query("lang") String lang,
                                                     @Query(CommunityRetrofitNetUrlConstants.apiPathParamClassId) int classId,
                                                     @Query(CommunityRetrofitNetUrlConstants.apiPathParamPrice) int price);

    /**
     *  获取作品信息
     */
    @GET(CommunityRetrofitNetUrlConstants.getWorkInfo)
    Observable<BaseResponse<WorkInfoData>> getWorkInfo(@Query(CommunityRetrofitNetUrlConstants.apiParamWorkId) int work_id);

    /**
     *获取当前作品的分享链接
     */
    @GET(CommunityRetrofitNetUrlConstants.getPublishPathAws)
    Observable<BaseResponse<PublishPathInfoData>> getAwsPublishPath(@Path("userId") int uid);

    /**
     * 更新作品
     */
    @GET(CommunityRetrofitNetUrlConstants.getUpdatePublishPathAws)
    Observable<BaseResponse<PublishPathInfoData>> getUpdateAwsPublishPath(@Path("userId") int uid,
                                                                   @Path("work_id") int work_id);

    /**
     * 模板未免费时间
     */
    @GET(CommunityRetrofitNetUrlConstants.getFreeTimeWork)
    Observable<BaseResponse<FreeTimeWork>> getFreeTimeWork(@Path("userId") int uid);

    /**
     * 复制到个人
     */
    @GET(CommunityRetrofitNetUrlConstants.getCopyToSelf)
    Observable<BaseResponse<CopyToSelfData>> copyToSelf(@Path("userId") int uid,
                                                 @Path(CommunityRetrofitNetUrlConstants.apiPathParamWorkId) int workId,
                                                 @Query(CommunityRetrofitNetUrlConstants.apiParamMember) int member,
                                                 @Query(CommunityRetrofitNetUrlConstants.apiPathParamType) String type,
                                                 @Query("lang") String lang);

    /**
     * 删除作品
     */
    @DELETE(CommunityRetrofitNetUrlConstants.getDeleteWOrkUrl)
    Observable<BaseResponse> deleteWork(@Path("userId") int uid,
                                 @Path(CommunityRetrofitNetUrlConstants.apiPathParamWorkId) int workId);

    /**
     * @param block 作者id
     */
    @POST(CommunityRetrofitNetUrlConstants.getShieldAuthorUrl)
    Observable<BaseResponse> shieldAuthor(@Path("userId") int uid,
                                   @Query(CommunityRetrofitNetUrlConstants.apiParamBlockUser) int block,
                                   @Query(CommunityRetrofitNetUrlConstants.apiParamRemark) String remark);

    /**
     * @param work_id 作品id
     */
    @POST(CommunityRetrofitNetUrlConstants.getLikeWork)
    Observable<BaseResponse> shieldWork(@Path("userId") int uid,
                                 @Query("lang") String lang,
                                 @Query("id") int work_id,
                                 @Query("block") int type);


    /**
     * bought   已购作品
     */
    @GET(CommunityRetrofitNetUrlConstants.getBought)
    Observable<BaseResponse<List<WorkInfoData>>> queryBought(@Path("userId") int uid,
                                                      @Query(CommunityRetrofitNetUrlConstants.apiPathParamOffset) int offset,
                                                      @Query(CommunityRetrofitNetUrlConstants.apiPathParamCount) int count);

    /**
     * 作品推荐在个人中心
     */
    @GET(CommunityRetrofitNetUrlConstants.getCommendWork)
    Observable<BaseResponse<List<WorkInfoData>>> getCommendWork(@Path("userId") int uid,
                                                         @Query(CommunityRetrofitNetUrlConstants.apiPathParamPrice) int vip);

    /**
     * 获取上传举报编辑图片的manifest 和 bin
     */
    @GET(CommunityRetrofitNetUrlConstants.getUploadReportPicUrl)
    Observable<BaseResponse<ReportPicDada>> getUploadReportPic();

    /**
     * Album works are addressed by the {albumId} path segment rather than by a user. They page
     * with offset and count, and order and sort are sent only when non-null. Example:
     * getAlbumWork(3, 20, 10, null, null) requests api/album/3?offset=20&count=10.
     */
    @GET(CommunityRetrofitNetUrlConstants.getAlbumWork)
    Observable<BaseResponse<List<WorkInfoData>>> getAlbumWork(@Path(CommunityRetrofitNetUrlConstants.apiPathParamAlbumId) int albumId, @Query(CommunityRetrofitNetUrlConstants.apiPathParamOffset) int offset,
                                                       @Query(CommunityRetrofitNetUrlConstants.apiPathParamCount) int count,
                                                       @Query(CommunityRetrofitNetUrlConstants.apiPathParamOrder) String order,
                                                       @Query(CommunityRetrofitNetUrlConstants.apiPathParamSort) String sort);

    /**
     * Takes no arguments, so each call sends the same GET to api/ugc/template/price-range and
     * returns PriceRangeData inside the usual BaseResponse.
     */
    @GET(CommunityRetrofitNetUrlConstants.getPriceRange)
    Observable<BaseResponse<PriceRangeData>> getPriceRange();
}
