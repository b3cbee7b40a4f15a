/*
 * Declares the Retrofit calls for one user's OSS-backed cloud file space, mirroring
 * AwsCloudFileApiService on api/oss paths, with {userId} filled by the first int argument. Listing
 * and object info bind to CloudFileListData and CloudFileData instead of the AWS types. Upload,
 * download info, recycle bin and recent record payloads share the AWS classes. One path can serve
 * two calls told apart by verb: api/oss/{userId} is listed with GET and uploaded to with PUT, and
 * api/oss/{userId}/obj is read with GET and given a new folder with POST.
 */
package com.melnoro.ednet.retrofit.service.file;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileDownloadData;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileListData;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileUploadData;
import com.melnoro.ednet.retrofit.model.cloudfile.RecentFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.RecycleBinFileListData;
import com.melnoro.ednet.retrofit.service.FileApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Unlike the AWS copy, ossCopyFile sends no id, only from, to and platform. Recycle bin deletion
 * goes through a soft_del segment, so ossDeleteFromRecycleBin(42, 7) sends DELETE
 * api/oss/42/recycled/soft_del/7. String query values are URL-encoded and dropped when null, while
 * userId, fileId and the long size always appear. ossDeleteToRecycleBin posts to the path that
 * getRecycleBinFileList reads with GET.
 */
@BaseUrl(value = FileApiBaseUrlProvider.class)
public interface OssCloudFileApiService {
    /**
     * 获取Oss文件列表
     */
    @GET(CloudFileRetrofitNetUrlConstants.ossCloudFileApi)
    Observable<BaseResponse<CloudFileListData>> getCloudFileList(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamPrefix) String prefix);

    /**
     * 获取Oss文件信息
     **/
    @GET(CloudFileRetrofitNetUrlConstants.ossCloudFileInfoApi)
    Observable<BaseResponse<CloudFileData>> getCloudFileInfo(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiQueryParamObj) String obj);

    /**
     * 获取Oss上传文件
     */
    @PUT(CloudFileRetrofitNetUrlConstants.ossCloudFileApi)
    Observable<BaseResponse<CloudFileUploadData>> putCloudFile(@Path("userId") int userId, @Body RequestBody body);

    /**
     * 获取Oss文件下载信息
     **/
    @GET(CloudFileRetrofitNetUrlConstants.ossCloudFileDownloadInfoApi)
    Observable<BaseResponse<CloudFileDownloadData>> getCloudFileDownloadInfo(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiQueryParamObj) String obj);

    /**
     * 新建Oss文件夹
     */
    @POST(CloudFileRetrofitNetUrlConstants.ossCreateFolderApi)
    Observable<BaseResponse> ossCreateFolder(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamPrefix) String prefix);

    /**
     * Oss复制文件
     */
    @POST(CloudFileRetrofitNetUrlConstants.ossCloudFileCopyFileApi)
    Observable<BaseResponse> ossCopyFile(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamFrom) String from, @Query(CloudFileRetrofitNetUrlConstants.apiParamTo) String to, @Query(CloudFileRetrofitNetUrlConstants.apiParamPlatform) String platform);

    /**
     * Oss文件夹复制
     */
    @POST(CloudFileRetrofitNetUrlConstants.ossCloudFileCopyFolderApi)
    Observable<BaseResponse> ossCopyFolder(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamFrom) String from, @Query(CloudFileRetrofitNetUrlConstants.apiParamTo) String to, @Query(CloudFileRetrofitNetUrlConstants.apiParamPlatform) String platform);

    /***
     * Oss文件移动
     */
    @POST(CloudFileRetrofitNetUrlConstants.ossCloudFileMoveFileApi)
    Observable<BaseResponse> ossMoveFile(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamFrom) String from, @Query(CloudFileRetrofitNetUrlConstants.apiParamTo) String to, @Query(CloudFileRetrofitNetUrlConstants.apiParamPlatform) String platform);

    /**
     * Oss文件夹移动
     * */
    @POST(CloudFileRetrofitNetUrlConstants.ossCloudFileMoveFolderApi)
    Observable<BaseResponse> ossMoveFolder(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamFrom) String from, @Query(CloudFileRetrofitNetUrlConstants.apiParamTo) String to, @Query(CloudFileRetrofitNetUrlConstants.apiParamPlatform) String platform);

    /**
     * Oss本地与云端数据删除接口
     * */
    @POST(CloudFileRetrofitNetUrlConstants.ossDeleteToRecycleBinApi)
    Observable<BaseResponse> ossDeleteToRecycleBin(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiQueryParamObj) String obj, @Query(CloudFileRetrofitNetUrlConstants.apiParamModified) String modified, @Query(CloudFileRetrofitNetUrlConstants.apiParamETag) String etag, @Query(CloudFileRetrofitNetUrlConstants.apiParamType) String type, @Query(CloudFileRetrofitNetUrlConstants.apiParamSize) long size, @Query(CloudFileRetrofitNetUrlConstants.apiParamStorage) String storage, @Query(CloudFileRetrofitNetUrlConstants.apiParamPlatform) String platform);

    /**
     * Oss回收站内容查询接口
     * */
    @GET(CloudFileRetrofitNetUrlConstants.ossRecycleApi)
    Observable<BaseResponse<RecycleBinFileListData>> getRecycleBinFileList(@Path("userId") int userId);

    /**
     * Oss回收站文件删除接口
     * */
    @DELETE(CloudFileRetrofitNetUrlConstants.ossDeleteFromRecycleBinApi)
    Observable<BaseResponse> ossDeleteFromRecycleBin(@Path("userId") int userId, @Path(CloudFileRetrofitNetUrlConstants.apiQueryParamFileId) int fileId);

    /**
     * Oss最近操作记录接口
     * */
    @GET(CloudFileRetrofitNetUrlConstants.ossRecentRecordApi)
    Observable<BaseResponse<List<RecentFileData>>> getRecentRecordList(@Path("userId") int userId);

    /**
     * 获取Oss文件夹下包含的文件与文件夹大小
     * */
    @GET(CloudFileRetrofitNetUrlConstants.ossObtainFolderSizeApi)
    Observable<BaseResponse> ossGetFolderSize(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamPrefix) String prefix);
}
