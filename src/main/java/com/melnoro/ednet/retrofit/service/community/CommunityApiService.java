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

import l.b.a.b.h_2;

import t.b0.b;
import t.b0.f;
import t.b0.o_2;
import t.b0.s_2;
import t.b0.t_2;

/**
 * All methods resolve against the file API base provider. Several calls share one template, so
 * only the extra named values tell them apart. getFocusUser and focusUser both use the focus
 * template. copyToSelf and deleteWork both use user/{userId}/work/{workId}.
 * getUpdateAwsPublishPath must keep the name "work_id", because its template spells the
 * placeholder {work_id} and not {workId}. getFocusWorks sends isVip under the name "price", the
 * same name that price and vip use elsewhere.
 */
@BaseUrl(FileApiBaseUrlProvider.class)
public interface CommunityApiService {


    /**
     * The attr template is shared by getLikeWork, getCollectWork, addUseCount and shieldWork. What
     * the request means is given only by which extra value is sent: "like", "collect", "used" or
     * "block". Changing one of those names changes the action, not just a label.
     */
    @o_2(CommunityRetrofitNetUrlConstants.getLikeWork)
    h_2<BaseResponse> getLikeWork(@s_2("userId") int uid,
                                  @t_2("id") int work_id,
                                  @t_2(CommunityRetrofitNetUrlConstants.apiParamLike) int like);

    /**
     * Same template as getLikeWork; only the "collect" value replaces "like".
     */
    @o_2(CommunityRetrofitNetUrlConstants.getLikeWork)
    h_2<BaseResponse> getCollectWork(@s_2("userId") int uid,
                                     @t_2("id") int work_id,
                                     @t_2(CommunityRetrofitNetUrlConstants.apiParamCollect) int collect);

    /**
     * Here used comes before work_id, unlike the like and collect calls. Both are int, so a caller
     * that swaps them still compiles.
     */
    @o_2(CommunityRetrofitNetUrlConstants.getLikeWork)
    h_2<BaseResponse> addUseCount(@s_2("userId") int uid,
                                  @t_2(CommunityRetrofitNetUrlConstants.apiParamUsed) int used,
                                  @t_2("id") int work_id);

    /**
     * 获取作者的关注信息
     */
    @f(CommunityRetrofitNetUrlConstants.getFocusUser)
    h_2<BaseResponse<FollowInfoData>> getFocusUser(@s_2("userId") int uid);

    /**
     * @param focus_id 作者的id
     */
    @o_2(CommunityRetrofitNetUrlConstants.getFocusUser)
    h_2<BaseResponse> focusUser(@s_2("userId") int uid,
                                @t_2(CommunityRetrofitNetUrlConstants.apiParamFocusId) int focus_id,
                                @t_2(CommunityRetrofitNetUrlConstants.apiParamIsFocus) int isFocus);

    /**
     * 获取作品列表信息
     */
    @f(CommunityRetrofitNetUrlConstants.getNormalWork)
    h_2<BaseResponse<List<WorkInfoData>>> getNormalWorks(@t_2(CommunityRetrofitNetUrlConstants.apiPathParamOffset) int offset,
                                                         @t_2(CommunityRetrofitNetUrlConstants.apiPathParamCount) int count,
                                                         @t_2(CommunityRetrofitNetUrlConstants.apiPathParamTag) List<String> tag,
                                                         @t_2(CommunityRetrofitNetUrlConstants.apiPathParamOrder) String order,
                                                         @t_2(CommunityRetrofitNetUrlConstants.apiPathParamSort) String sort,
                                                         @t_2(CommunityRetrofitNetUrlConstants.apiPathParamSearch) String search,
                                                         @t_2("lang") String lang,
                                                         @t_2(CommunityRetrofitNetUrlConstants.apiPathParamClassId) int classId,
                                                         @t_2(CommunityRetrofitNetUrlConstants.apiPathParamPrice) int price);

    /**
     * 个人中心
     */
    @f(CommunityRetrofitNetUrlConstants.getPersonalWork)
    h_2<BaseResponse<List<WorkInfoData>>> getPersonalWork(@s_2("userId") int uid,
                                                          @t_2(CommunityRetrofitNetUrlConstants.apiPathParamOffset) int offset,
                                                          @t_2(CommunityRetrofitNetUrlConstants.apiPathParamCount) int count,
                                                          @t_2(CommunityRetrofitNetUrlConstants.apiPathParamOrder) String order,
                                                          @t_2(CommunityRetrofitNetUrlConstants.apiPathParamSort) String sort,
                                                          @t_2("lang") String lang);

    /**
     * 获取热门排行列表
     */
    @f(CommunityRetrofitNetUrlConstants.getHotRankList)
    h_2<BaseListResponseV2<WorkInfoData>> getHotRankList(@t_2("page") int page, @t_2("page_size") int pageSize);

    /**
     * uid is given the name of the {userId} placeholder and type the name of {type}. The String
     * userId is a separate value that carries the same name "userId".
     */
    @f(CommunityRetrofitNetUrlConstants.getLikeCollectWork)
    h_2<BaseResponse<List<WorkInfoData>>> getLikeCollectWorks(@s_2("userId") int uid,
                                                              @s_2(CommunityRetrofitNetUrlConstants.apiPathParamType) String type,
                                                              @t_2("userId") String userId);

    /**
     * 获取关注作者的作品列表
     */
    @f(CommunityRetrofitNetUrlConstants.getFocusWork)
    h_2<BaseResponse<List<WorkInfoData>>> getFocusWorks(@s_2("userId") int user,
                                                        @t_2(CommunityRetrofitNetUrlConstants.apiPathParamOffset) int offset,
                                                        @t_2(CommunityRetrofitNetUrlConstants.apiPathParamCount) int count,
                                                        @t_2(CommunityRetrofitNetUrlConstants.apiPathParamOrder) String order,
                                                        @t_2(CommunityRetrofitNetUrlConstants.apiPathParamSort) String sort,
                                                        @t_2(CommunityRetrofitNetUrlConstants.apiPathParamPrice) int isVip);


    /**
     * 获取标签作品列表
     */
    @f(CommunityRetrofitNetUrlConstants.getTagWork)
    h_2<BaseResponse<List<WorkInfoData>>> getTagWork(@t_2(CommunityRetrofitNetUrlConstants.apiPathParamOffset) int offset,
                                                     @t_2(CommunityRetrofitNetUrlConstants.apiPathParamCount) int count,
                                                     @t_2(CommunityRetrofitNetUrlConstants.apiPathParamOrder) String order,
                                                     @t_2(CommunityRetrofitNetUrlConstants.apiPathParamSort) String sort,
                                                     @t_2("lang") String lang,
                                                     @t_2(CommunityRetrofitNetUrlConstants.apiPathParamClassId) int classId,
                                                     @t_2(CommunityRetrofitNetUrlConstants.apiPathParamPrice) int price);

    /**
     *  获取作品信息
     */
    @f("api/user/{userId}/notification")
    h_2<BaseResponse<WorkInfoData>> getWorkInfo(@t_2(CommunityRetrofitNetUrlConstants.apiParamWorkId) int work_id);

    /**
     *获取当前作品的分享链接
     */
    @f(CommunityRetrofitNetUrlConstants.getPublishPathAws)
    h_2<BaseResponse<PublishPathInfoData>> getAwsPublishPath(@s_2("userId") int uid);

    /**
     * 更新作品
     */
    @f(CommunityRetrofitNetUrlConstants.getUpdatePublishPathAws)
    h_2<BaseResponse<PublishPathInfoData>> getUpdateAwsPublishPath(@s_2("userId") int uid,
                                                                   @s_2("work_id") int work_id);

    /**
     * 模板未免费时间
     */
    @f(CommunityRetrofitNetUrlConstants.getFreeTimeWork)
    h_2<BaseResponse<FreeTimeWork>> getFreeTimeWork(@s_2("userId") int uid);

    /**
     * 复制到个人
     */
    @f(CommunityRetrofitNetUrlConstants.getCopyToSelf)
    h_2<BaseResponse<CopyToSelfData>> copyToSelf(@s_2("userId") int uid,
                                                 @s_2(CommunityRetrofitNetUrlConstants.apiPathParamWorkId) int workId,
                                                 @t_2(CommunityRetrofitNetUrlConstants.apiParamMember) int member,
                                                 @t_2(CommunityRetrofitNetUrlConstants.apiPathParamType) String type,
                                                 @t_2("lang") String lang);

    /**
     * 删除作品
     */
    @b(CommunityRetrofitNetUrlConstants.getDeleteWOrkUrl)
    h_2<BaseResponse> deleteWork(@s_2("userId") int uid,
                                 @t_2(CommunityRetrofitNetUrlConstants.apiPathParamWorkId) int workId);

    /**
     * @param block 作者id
     */
    @o_2(CommunityRetrofitNetUrlConstants.getShieldAuthorUrl)
    h_2<BaseResponse> shieldAuthor(@s_2("userId") int uid,
                                   @t_2(CommunityRetrofitNetUrlConstants.apiParamBlockUser) int block,
                                   @t_2(CommunityRetrofitNetUrlConstants.apiParamRemark) String remark);

    /**
     * @param work_id 作品id
     */
    @o_2(CommunityRetrofitNetUrlConstants.getLikeWork)
    h_2<BaseResponse> shieldWork(@s_2("userId") int uid,
                                 @t_2("lang") String lang,
                                 @t_2("id") int work_id,
                                 @t_2("block") int type);


    /**
     * bought   已购作品
     */
    @f(CommunityRetrofitNetUrlConstants.getBought)
    h_2<BaseResponse<List<WorkInfoData>>> queryBought(@s_2("userId") int uid,
                                                      @t_2(CommunityRetrofitNetUrlConstants.apiPathParamOffset) int offset,
                                                      @t_2(CommunityRetrofitNetUrlConstants.apiPathParamCount) int count);

    /**
     * 作品推荐在个人中心
     */
    @f(CommunityRetrofitNetUrlConstants.getCommendWork)
    h_2<BaseResponse<List<WorkInfoData>>> getCommendWork(@s_2("userId") int uid,
                                                         @t_2(CommunityRetrofitNetUrlConstants.apiPathParamPrice) int vip);

    /**
     * 获取上传举报编辑图片的manifest 和 bin
     */
    @f(CommunityRetrofitNetUrlConstants.getUploadReportPicUrl)
    h_2<BaseResponse<ReportPicDada>> getUploadReportPic();

    /**
     * albumId is named after the {albumId} placeholder in the album template. offset, count, order
     * and sort page and sort the list in the same way as the other work lists.
     */
    @f(CommunityRetrofitNetUrlConstants.getAlbumWork)
    h_2<BaseResponse<List<WorkInfoData>>> getAlbumWork(@s_2(CommunityRetrofitNetUrlConstants.apiPathParamAlbumId) int albumId, @t_2(CommunityRetrofitNetUrlConstants.apiPathParamOffset) int offset,
                                                       @t_2(CommunityRetrofitNetUrlConstants.apiPathParamCount) int count,
                                                       @t_2(CommunityRetrofitNetUrlConstants.apiPathParamOrder) String order,
                                                       @t_2(CommunityRetrofitNetUrlConstants.apiPathParamSort) String sort);

    /**
     * Takes no arguments; the price-range template has no user or work segment.
     */
    @f(CommunityRetrofitNetUrlConstants.getPriceRange)
    h_2<BaseResponse<PriceRangeData>> getPriceRange();
}
