/*
 * Collects the query names, path placeholder names and relative path templates used by the
 * community and credit services. As interface fields they are implicitly static final compile-time
 * constants, which lets them appear as Retrofit annotation values.
 */
package com.melnoro.ednet.retrofit.service.community;

import com.melnoro.ednet.retrofit.service.RetrofitNetUrlConstants;

public interface CommunityRetrofitNetUrlConstants extends RetrofitNetUrlConstants {
    String apiParamUsed = "used";
    String apiParamLike = "like";
    String apiParamCollect = "collect";
    String apiParamFocusId = "focus_id";
    String apiParamIsFocus = "f";
    String apiParamPayment = "payment";
    String apiParamMember = "member";

    String apiPathParamOffset = "offset";
    String apiPathParamCount = "count";
    String apiPathParamOrder = "order";
    String apiPathParamSort = "sort";
    /**
     * The brackets are part of the query name. A List argument sends one tag[] pair per element,
     * and an empty list sends none.
     */
    String apiPathParamTag = "tag[]";
    String apiPathParamSearch = "search";
    String apiPathParamWorkId = "workId";
    String apiPathParamAlbumId = "albumId";
    String apiParamBlockUser = "block_user";
    String apiParamRemark = "remark";

    String apiParamWorkId = "work_id";
    String apiPathParamClassId = "classId";
    /**
     * Used both as the {type} path placeholder in getLikeCollectWorks and as a query name in
     * copyToSelf.
     */
    String apiPathParamType = "type";
    String apiParamCategory = "category";

    String apiParamUserId = "user_id";
    String apiPathParamPrice = "price";


    String getAlbumWork = "api/album/{albumId}";
    String getLikeWork = "api/user/{userId}/attr";
    String getFocusUser = "api/user/{userId}/focus";
    /**
     * getCopyToSelf, getDeleteWOrkUrl and getOrder hold the same template. copyToSelf reads it
     * with GET, deleteWork with DELETE and getOrder with POST.
     */
    String getCopyToSelf = "api/user/{userId}/work/{workId}";
    String getLikeCollectWork = "api/user/{userId}/attr/{type}";
    String getFocusWork = "api/user/{userId}/focwork";
    String getPersonalWork = "api/user/{userId}/work";
    String getBought = "api/user/{userId}/work/bought";
    String getFreeTimeWork = "api/user/{userId}/freetime";
    String getCommendWork = "api/user/{userId}/wrecommend";
    String getDeleteWOrkUrl = "api/user/{userId}/work/{workId}";
    String getOrder = "api/user/{userId}/work/{workId}";
    String getCreditValue = "api/user/{userId}/coupontemplate";
    String getShieldAuthorUrl = "api/user/{userId}/blackUserWorks";

    String getNormalWork = "api/publish";
    String getTagWork = "api/publish2";
    String getHotRankList = "api/worklist/new";
    String getPayWithCredit = "api/work/placeorderbycoupon";
    String getPublishPath = "api/user/{userId}/publish";
    String getPublishPathAws = "api/user/{userId}/aws/publish";
    String getUpdatePublishPath = "api/user/{userId}/publish/{work_id}";
    String getUpdatePublishPathAws = "api/user/{userId}/aws/publish/{work_id}";

    String getUploadReportPicUrl = "api/sign/work/report";
    String getReportUrl = "api/publish/report/{workId}";
    String getPriceRange = "api/ugc/template/price-range";
    String getWorkInfo = "api/user/0/work/info";


}
