/*
 * Declares the Retrofit calls for one user's AWS-backed cloud file space, with paths from
 * CloudFileRetrofitNetUrlConstants resolved against the FileApiBaseUrlProvider base. Each path
 * carries {userId}, filled by the first int argument, so awsDeleteFromRecycleBin(42, 7) sends
 * DELETE api/aws/42/recycled/7. Some calls share one path and differ only by HTTP method. Listing
 * uses GET and upload uses PUT on api/aws/{userId}, download info uses GET and folder creation
 * uses POST on .../obj, and the recycle list uses GET while delete to recycle bin uses POST on
 * .../recycled. Calls typed with a raw BaseResponse declare no payload type.
 */
package com.melnoro.ednet.retrofit.service.file;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.AwsCloudFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.AwsCloudFileListData;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileDownloadData;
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
 * Apart from the upload body, arguments travel as query parameters, which Retrofit URL-encodes and
 * omits when a String is null; int and long values such as id and size always appear. awsCopyFile
 * sends an id query value that awsCopyFolder lacks. awsDeleteToRecycleBin sends the object's
 * modified, etag, type, size and storage alongside obj. putCloudFile takes a caller-built
 * RequestBody, so its content and media type are set where it is created. ossGetFolderSize reads
 * the AWS size path api/aws/{userId}/size.
 */
@BaseUrl(value = FileApiBaseUrlProvider.class)
public interface AwsCloudFileApiService {
    /**
     * 获取文件列表
     */
    @GET(CloudFileRetrofitNetUrlConstants.awsCloudFileApi)
    Observable<BaseResponse<AwsCloudFileListData>> getCloudFileList(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamPrefix) String prefix);

    /**
     * 获取文件信息
     **/
    @GET(CloudFileRetrofitNetUrlConstants.awsCloudFileInfoApi)
    Observable<BaseResponse<AwsCloudFileData>> getCloudFileInfo(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiQueryParamObj) String obj);

    /**
     * 上传文件
     */
    @PUT(CloudFileRetrofitNetUrlConstants.awsCloudFileApi)
    Observable<BaseResponse<CloudFileUploadData>> putCloudFile(@Path("userId") int userId, @Body RequestBody body);

    /**
     * 获取文件下载信息
     **/
    @GET(CloudFileRetrofitNetUrlConstants.awsCloudFileDownloadInfoApi)
    Observable<BaseResponse<CloudFileDownloadData>> getCloudFileDownloadInfo(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiQueryParamObj) String obj);

    /**
     * 新建文件夹
     */
    @POST(CloudFileRetrofitNetUrlConstants.awsCreateFolderApi)
    Observable<BaseResponse> awsCreateFolder(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamPrefix) String prefix);

    /**
     * 复制文件
     */
    @POST(CloudFileRetrofitNetUrlConstants.awsCloudFileCopyFileApi)
    Observable<BaseResponse> awsCopyFile(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamId) int id, @Query(CloudFileRetrofitNetUrlConstants.apiParamFrom) String from, @Query(CloudFileRetrofitNetUrlConstants.apiParamTo) String to, @Query(CloudFileRetrofitNetUrlConstants.apiParamPlatform) String platform);

    /**
     * 文件夹复制
     */
    @POST(CloudFileRetrofitNetUrlConstants.awsCloudFileCopyFolderApi)
    Observable<BaseResponse> awsCopyFolder(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamFrom) String from, @Query(CloudFileRetrofitNetUrlConstants.apiParamTo) String to, @Query(CloudFileRetrofitNetUrlConstants.apiParamPlatform) String platform);

    /**
     * 文件移动
     */
    @POST(CloudFileRetrofitNetUrlConstants.awsCloudFileMoveFileApi)
    Observable<BaseResponse> awsMoveFile(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamFrom) String from, @Query(CloudFileRetrofitNetUrlConstants.apiParamTo) String to, @Query(CloudFileRetrofitNetUrlConstants.apiParamPlatform) String platform);

    /**
     * 文件夹移动
     */
    @POST(CloudFileRetrofitNetUrlConstants.awsCloudFileMoveFolderApi)
    Observable<BaseResponse> awsMoveFolder(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamFrom) String from, @Query(CloudFileRetrofitNetUrlConstants.apiParamTo) String to, @Query(CloudFileRetrofitNetUrlConstants.apiParamPlatform) String platform);

    /**
     * 本地与云端数据删除接口
     */
    @POST(CloudFileRetrofitNetUrlConstants.awsDeleteToRecycleBinApi)
    Observable<BaseResponse> awsDeleteToRecycleBin(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiQueryParamObj) String obj, @Query(CloudFileRetrofitNetUrlConstants.apiParamModified) String modified, @Query(CloudFileRetrofitNetUrlConstants.apiParamETag) String etag, @Query(CloudFileRetrofitNetUrlConstants.apiParamType) String type, @Query(CloudFileRetrofitNetUrlConstants.apiParamSize) long size, @Query(CloudFileRetrofitNetUrlConstants.apiParamStorage) String storage, @Query(CloudFileRetrofitNetUrlConstants.apiParamPlatform) String platform);

    /**
     * 回收站内容查询接口
     */
    @GET(CloudFileRetrofitNetUrlConstants.awsRecycleApi)
    Observable<BaseResponse<RecycleBinFileListData>> getRecycleBinFileList(@Path("userId") int userId);

    /**
     * 回收站文件删除接口
     */
    @DELETE(CloudFileRetrofitNetUrlConstants.awsDeleteFromRecycleBinApi)
    Observable<BaseResponse> awsDeleteFromRecycleBin(@Path("userId") int userId, @Path(CloudFileRetrofitNetUrlConstants.apiQueryParamFileId) int fileId);

    /**
     * 最近操作记录接口
     */
    @GET(CloudFileRetrofitNetUrlConstants.awsRecentRecordApi)
    Observable<BaseResponse<List<RecentFileData>>> getRecentRecordList(@Path("userId") int userId);

    /**
     * 获取文件夹下包含的文件与文件夹大小
     * */
    @GET(CloudFileRetrofitNetUrlConstants.awsObtainFolderSizeApi)
    Observable<BaseResponse> ossGetFolderSize(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiParamPrefix) String prefix);
}
