/*
 * Relative path and query-parameter name for the academy banner list request.
 */
package com.melnoro.ednet.retrofit.service.academy;

public interface AcademyNetConstants {

    String bannerList = "viewer/banner/list";

    String apiParamClass = "class";
}
