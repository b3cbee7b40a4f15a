/*
 * Holds the query names and URL templates used by ShareFileApiService. The values reach the
 * server, not the field names, so apiParamAvatar sends the key author_url.
 */
package com.melnoro.ednet.retrofit.service.sharefile;

public interface ShareFileRetrofitNetUrlConstants {
    String apiParamAvatar = "author_url";
    String apiParamTitle = "title";
    String apiParamUrl = "url";
    String apiParamExp = "exp";
    String apiParamAuthor = "author";
    String apiParamDownload = "download";
    String apiParamShareActivity = "share_activity";
    String apiParamFileId = "file_id";
    String apiParamSrcFile = "src_file";
    String apiParamSrcFolder = "src_folder";
    String apiParamPassword = "password";
    String apiParamUuid = "uuid";
    String apiParamObj = "obj";
    String apiParamPageNum = "page_num";
    String apiParamCloud = "cloud";
    String apiPathParamShareId="shareId";

    String updateFileMsgUrl = "api/user/{userId}/srcshare";
    /**
     * This is the only template here without {userId}, and it is filled from the uuid path
     * argument.
     */
    String getShareSrcMsgUrl = "api/user/srcshare/{uuid}";
    String firstSvgMsgUrl="api/user/{userId}/share";
    //二阶段接口URL
    String secondSvgMsgUrl="api/user/{userId}/share/{shareId}";
    String firstSvgSignUrl="api/user/{userId}/public";
    String  secondSvgSignUrl="api/user/{userId}/share/{shareId}/auth";
    String globalFirstSvgSignUrl="api/user/{userId}/aws/public";
    String  globalSecondSvgSignUrl="api/user/{userId}/share/{shareId}/aws/auth";
    String shareListUrl="api/user/{userId}/share";
    String deleteShare="api/user/{userId}/share/{shareId}";
}
