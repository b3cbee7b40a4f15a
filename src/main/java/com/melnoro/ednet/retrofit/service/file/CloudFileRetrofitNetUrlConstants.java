/*
 * Relative endpoint templates and parameter names for the AWS, OSS, web, convert and work version
 * services; DeviceApiService also uses apiParamPlatform. Templates have no leading slash, so they
 * resolve under whichever base URL a service's provider returns. Each {name} placeholder must
 * match a @Path argument of the method using it.
 */
package com.melnoro.ednet.retrofit.service.file;

public interface CloudFileRetrofitNetUrlConstants {
    // AWS空间文件查询接口
    String awsCloudFileApi = "api/aws/{userId}";
    String awsCloudFileInfoApi = "api/aws/{userId}/obj/info";
    /**
     * Same string as awsCreateFolderApi; the service uses GET here and POST there, which tells the
     * two calls apart.
     */
    String awsCloudFileDownloadInfoApi = "api/aws/{userId}/obj";
    /**
     * Copy and move each have an obj form used for files and a dir form used for folders.
     */
    String awsCloudFileCopyFileApi =  "api/aws/{userId}/obj/copy";
    String awsCloudFileCopyFolderApi =  "api/aws/{userId}/dir/copy";
    String awsCloudFileMoveFileApi =  "api/aws/{userId}/obj/move";
    String awsCloudFileMoveFolderApi =  "api/aws/{userId}/dir/move";
    String awsCreateFolderApi = "api/aws/{userId}/obj";
    // 本地数据与云端回收站删除接口
    String awsDeleteToRecycleBinApi = "api/aws/{userId}/recycled";
    // 获取回收站列表接口
    String awsRecycleApi = "api/aws/{userId}/recycled";
    // 回收站列表文件删除接口
    String awsDeleteFromRecycleBinApi = "api/aws/{userId}/recycled/{fileId}";
    //工作版本回退接口
    String workVersionRevertApi = "api/user/{userId}/objver/back";
    // 最近操作记录接口
    String awsRecentRecordApi = "api/aws/{userId}/obj/openrecord";
    // 获取文件夹下包含的文件与文件夹大小接口
    String awsObtainFolderSizeApi = "api/aws/{userId}/size";


    // OSS空间文件查询接口
    String ossCloudFileApi = "api/oss/{userId}";
    String ossCloudFileDownloadInfoApi = "api/oss/{userId}/obj";
    String ossCloudFileInfoApi = "api/oss/{userId}/obj/info";
    String ossCloudFileCopyFileApi =  "api/oss/{userId}/obj/copy";
    String ossCloudFileCopyFolderApi =  "api/oss/{userId}/dir/copy";
    String ossCloudFileMoveFileApi =  "api/oss/{userId}/obj/move";
    String ossCloudFileMoveFolderApi =  "api/oss/{userId}/dir/move";
    /**
     * Same string as ossCloudFileDownloadInfoApi; POST here versus GET there.
     */
    String ossCreateFolderApi = "api/oss/{userId}/obj";
    // 本地数据与云端回收站删除接口
    String ossDeleteToRecycleBinApi = "api/oss/{userId}/recycled";
    // 获取回收站列表接口
    String ossRecycleApi = "api/oss/{userId}/recycled";
    // 回收站列表文件删除接口
    String ossDeleteFromRecycleBinApi = "api/oss/{userId}/recycled/soft_del/{fileId}";
    // 最近操作记录接口
    String ossRecentRecordApi = "api/oss/{userId}/obj/openrecord";
    // 获取文件夹下包含的文件与文件夹大小接口
    String ossObtainFolderSizeApi = "api/oss/{userId}/size";


    // Cloud空间文件查询接口
    String cloudWebFileApi = "api/mm_web/list";
    // Cloud删除到回收站接口
    String cloudWebFileDeleteToRecycleApi = "api/mm_web/recycle/batch_create";
    // Cloud文件搜索接口
    String cloudWebFileSearchApi = "api/mm_web/search/resource";
    // 解析思维导图
    String mubuImportApi = "api/convert/{userId}/mubu";
    // 导出思维导图Api接口
    String exportApi = "api/convert/{userId}/emmxtoexport";

    /**
     * Query keys start here; apiParamPrefix carries the prefix for listing, folder creation and
     * size calls.
     */
    String apiParamPrefix = "prefix";
    String apiParamFrom = "from";
    String apiParamTo = "to";
    /**
     * Sent by awsCopyFile; the OSS copy does not send it.
     */
    String apiParamId = "id";
    String apiParamModified = "modified";
    String apiParamETag = "etag";
    /**
     * Bound to a long argument in the delete-to-recycle calls, so this key always appears there.
     */
    String apiParamSize = "size";
    String apiParamStorage = "storage";
    String apiParamType = "type";
    /**
     * Also used by DeviceApiService.addDevice.
     */
    String apiParamPlatform = "platform";
    /**
     * Same value as apiQueryParamId below.
     */
    String apiParamFolderId = "folder_id";
    /**
     * These two hold values rather than keys, named for the platform parameter.
     */
    String PLATFORM_MOBILE = "android";
    String PLATFORM_HD = "pad";

    /**
     * Form field names rather than query keys; ConvertApiService sends them in a url-encoded body.
     */
    String apiParamShareId ="shareId";
    String apiParamPwd = "pwd";

    /**
     * Carries the search text for WebFileApiService.searchFile.
     */
    String apiParamSearchFile = "q";

    /**
     * Query keys of deleteToRecycleByQuery, which hits the same endpoint as the body-based
     * deleteToRecycle.
     */
    String apiParamDeleteFile = "delete_file";
    String apiParamDeleteFolder = "delete_folder";

    String apiQueryParamId = "folder_id";
    String apiQueryParamObj = "obj";
    /**
     * Carries the version number for WorkVersionApiService.revertWorkVersion.
     */
    String apiQueryParamVersionId = "version_id";
    // 回收站文件的路径参数
    String apiQueryParamFileId = "fileId";
}
