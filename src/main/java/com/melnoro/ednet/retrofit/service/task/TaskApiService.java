/*
 * Declares the user's point and task-center HTTP calls as a Retrofit interface. Each method builds
 * a request by filling {userId} from its @Path argument and appending its @Query arguments. It
 * returns an RxJava Observable that emits the server's BaseResponse once it is subscribed. The
 * paths are relative, so the host comes from the base URL tied to the interface through @BaseUrl.
 * Calls whose reply carries no typed payload use a raw BaseResponse.
 */
package com.melnoro.ednet.retrofit.service.task;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.task.AllPointData;
import com.melnoro.ednet.retrofit.model.task.FinishWorkDetailData;
import com.melnoro.ednet.retrofit.model.task.GetPointData;
import com.melnoro.ednet.retrofit.model.task.GoodsDetailData;
import com.melnoro.ednet.retrofit.model.task.HasTakenPointData;
import com.melnoro.ednet.retrofit.model.task.PointDetailData;
import com.melnoro.ednet.retrofit.model.task.PointDetailListData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

@BaseUrl(UserApiBaseUrlProvider.class)
public interface TaskApiService {
    /**
     * This has the same path as getPoint further down; only the HTTP method, GET here and POST
     * there, tells the two calls apart.
     */
    @GET("api/user/{userId}/point")
    Observable<BaseResponse<AllPointData>> allPoint(@Path("userId") int userId);


    /**
     * offset and count page the list, and as primitive ints both are always sent. pointDetailsV2
     * takes the same paging but reads a different path into a PointDetailListData wrapper instead
     * of a bare list.
     */
    @GET("api/user/{userId}/point/detail")
    Observable<BaseResponse<List<PointDetailData>>> pointDetails(@Path("userId") int userId, @Query("offset") int offset, @Query("count") int count);

    @GET("api/user/{userId}/point/newDetail")
    Observable<BaseResponse<PointDetailListData>> pointDetailsV2(@Path("userId") int userId, @Query("offset") int offset, @Query("count") int count);

    @GET("api/user/{userId}/jobcenter/point")
    Observable<BaseResponse> exchangeTaskPoint(@Path("userId") int userId, @Query("task_type") int taskType);

    @GET("api/user/{userId}/point/invitecnt")
    Observable<BaseResponse<Integer>> inviteUserCount(@Path("userId") int userId);

    @POST("api/user/{userId}/clockin")
    Observable<BaseResponse> checkIn(@Path("userId") int userId);

    @GET("api/user/{userId}/clockin/list")
    Observable<BaseResponse<List<Integer>>> checkInWeed(@Path("userId") int userId);

    @GET("api/user/{userId}/jobcenter/list")
    Observable<BaseResponse<FinishWorkDetailData>> taskList(@Path("userId") int userId);


    @POST("api/user/{userId}/point")
    Observable<BaseResponse<GetPointData>> getPoint(@Path("userId") int userId, @Query("type") String type);

    @GET("api/user/{userId}/pointcenter")
    Observable<BaseResponse<List<GoodsDetailData>>> pointCenter(@Path("userId") int userId);

    @POST("api/user/{userId}/pointcenter/exchange")
    Observable<BaseResponse> exchangeCommodity(@Path("userId") int userId, @Query("goods_id") int goodsId);


    @GET("api/user/{userId}/jobcenter/point/hastaken")
    Observable<BaseResponse<List<HasTakenPointData>>> hasTakenPoint(@Path("userId") int userId);

    /**
     * encrypt is passed through unchanged apart from Retrofit's URL encoding of query values.
     */
    @POST("api/user/{userId}/jobcenter/finish")
    Observable<BaseResponse> finishTask(@Path("userId") int userId, @Query("encrypt") String encrypt);
}
