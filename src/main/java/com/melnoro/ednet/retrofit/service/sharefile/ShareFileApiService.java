/*
 * Declares the Retrofit calls for sharing files, against the file API base URL. updateShareFileMsg
 * creates a source-file share, and getShareFileMsg reads one back by uuid and password with no
 * user id. Page shares run in two stages. First-stage calls need only the user id, while
 * second-stage calls also carry a shareId in the path and so act on a share that already exists.
 * Each stage has a plain and a global signature call, and the list and delete calls reuse the
 * share paths with GET and DELETE.
 */
package com.melnoro.ednet.retrofit.service.sharefile;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.sharefile.GlobalShareMsgData;
import com.melnoro.ednet.retrofit.model.sharefile.GlobalShareSignData;
import com.melnoro.ednet.retrofit.model.sharefile.ShareFileData;
import com.melnoro.ednet.retrofit.model.sharefile.ShareMsgData;
import com.melnoro.ednet.retrofit.model.sharefile.ShareSignData;
import com.melnoro.ednet.retrofit.model.sharefile.ShareSrcFileData;
import com.melnoro.ednet.retrofit.service.FileApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

@BaseUrl(value = FileApiBaseUrlProvider.class)
public interface ShareFileApiService {

    @POST(ShareFileRetrofitNetUrlConstants.updateFileMsgUrl)
    Observable<BaseResponse<ShareMsgData>> updateShareFileMsg(@Path("userId")int userId,
                                                                @Query(ShareFileRetrofitNetUrlConstants.apiParamAvatar)String author_url,
                                                                @Query(ShareFileRetrofitNetUrlConstants.apiParamTitle)String title,
                                                                @Query(ShareFileRetrofitNetUrlConstants.apiParamUrl)String url,
                                                                @Query(ShareFileRetrofitNetUrlConstants.apiParamExp)String exp,
                                                                @Query(ShareFileRetrofitNetUrlConstants.apiParamAuthor)String author,
                                                                @Query(ShareFileRetrofitNetUrlConstants.apiParamDownload)int download,
                                                                @Query(ShareFileRetrofitNetUrlConstants.apiParamShareActivity)int share_activity,
                                                                @Query(ShareFileRetrofitNetUrlConstants.apiParamFileId)String file_id,
                                                                @Query(ShareFileRetrofitNetUrlConstants.apiParamSrcFile)String src_file,
                                                                @Query(ShareFileRetrofitNetUrlConstants.apiParamSrcFolder)String src_folder,
                                                                @Query(ShareFileRetrofitNetUrlConstants.apiParamPassword)String password
    );

    /**
     * Finds the share by the uuid in the path rather than by user, so only uuid and password are
     * needed. A null password is left out of the query.
     */
    @GET(ShareFileRetrofitNetUrlConstants.getShareSrcMsgUrl)
    Observable<BaseResponse<ShareSrcFileData>> getShareFileMsg(@Path(ShareFileRetrofitNetUrlConstants.apiParamUuid)String uuid, @Query(ShareFileRetrofitNetUrlConstants.apiParamPassword)String password);

    /**
     * Creates the first-stage share with a POST on the same path that getShareList reads with GET.
     * Here exp is a long and goes out as decimal text, so 120 becomes exp=120, while
     * updateShareFileMsg passes exp as a String.
     */
    @POST(ShareFileRetrofitNetUrlConstants.firstSvgMsgUrl)
    Observable<BaseResponse<GlobalShareMsgData>> updateFirstSvgMsg(@Path("userId")int userId,
                                                               @Query(ShareFileRetrofitNetUrlConstants.apiParamTitle)String title,
                                                               @Query(ShareFileRetrofitNetUrlConstants.apiParamAuthor)String author,
                                                               @Query(ShareFileRetrofitNetUrlConstants.apiParamUrl)String url,
                                                               @Query(ShareFileRetrofitNetUrlConstants.apiParamObj)String obj,
                                                               @Query(ShareFileRetrofitNetUrlConstants.apiParamExp)long exp,
                                                               @Query(ShareFileRetrofitNetUrlConstants.apiParamDownload)int download,
                                                               @Query(ShareFileRetrofitNetUrlConstants.apiParamPageNum)int page_num,
                                                               @Query(ShareFileRetrofitNetUrlConstants.apiParamCloud)String cloud);

    //二阶段修改接口
    @PUT(ShareFileRetrofitNetUrlConstants.secondSvgMsgUrl)
    Observable<BaseResponse<GlobalShareMsgData> >updateSecondSvgMsg(@Path("userId")int userId,
                                                                      @Path(ShareFileRetrofitNetUrlConstants.apiPathParamShareId)int shareId,
                                                                      @Query(ShareFileRetrofitNetUrlConstants.apiParamTitle)String title,
                                                                      @Query(ShareFileRetrofitNetUrlConstants.apiParamExp)long exp,
                                                                      @Query(ShareFileRetrofitNetUrlConstants.apiParamDownload)int download,
                                                                      @Query(ShareFileRetrofitNetUrlConstants.apiParamPageNum)int page_num,
                                                                      @Query(ShareFileRetrofitNetUrlConstants.apiParamCloud)String cloud);
    //获取路径授权接口
    //一阶段sharefile 获取图片签名
    @GET(ShareFileRetrofitNetUrlConstants.firstSvgSignUrl)
    Observable<BaseResponse<ShareSignData>> getFirstSvgSign(@Path("userId")int userId);
    //二阶段sharefile 获取图片签名
    @GET(ShareFileRetrofitNetUrlConstants.secondSvgSignUrl)
    Observable<BaseResponse<ShareSignData>> getSecondSvgSign(@Path("userId")int userId,
                                                                     @Path(ShareFileRetrofitNetUrlConstants.apiPathParamShareId)int shareId);
    //一阶段sharefile 获取图片签名带国际海外标志位
    @GET(ShareFileRetrofitNetUrlConstants.globalFirstSvgSignUrl)
    Observable<BaseResponse<GlobalShareSignData>> getFirstSvgSignGlobal(@Path("userId")int userId);
    //二阶段sharefile 获取图片签名带国际海外标识位
    @GET(ShareFileRetrofitNetUrlConstants.globalSecondSvgSignUrl)
    Observable<BaseResponse<GlobalShareSignData>> getSecondSvgSignGlobal(@Path("userId")int userId,
                                                                     @Path(ShareFileRetrofitNetUrlConstants.apiPathParamShareId)int shareId);
    //获取分享列表
    @GET(ShareFileRetrofitNetUrlConstants.shareListUrl)
    Observable<BaseResponse<List<ShareFileData>>> getShareList(@Path("userId")int userId);
    /**
     * Uses the same api/user/{userId}/share/{shareId} template as the second-stage PUT, so the two
     * calls differ only by HTTP method. The raw BaseResponse gives no typed payload.
     */
    @DELETE(ShareFileRetrofitNetUrlConstants.deleteShare)
    Observable<BaseResponse> deleteShare(@Path("userId")int userId, @Path(ShareFileRetrofitNetUrlConstants.apiPathParamShareId)int shareId);
}
