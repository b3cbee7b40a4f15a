/*
 * Generic response envelope: Gson reads status, msg and data from JSON, and callers test the
 * outcome through isSuccess and isInvalidToken. httpCode stays at 200 until setHttpCode changes
 * it.
 */
package com.melnoro.ednet.retrofit.model;

import java.io.Serializable;
import java.util.Objects;

public class BaseResponse<T> implements Serializable {
    public String status;
    public Object msg;
    public T data;
    public int httpCode = 200;

    /**
     * Starts at -1 and has no setter here, so it becomes 0 only when reflection-based decoding
     * such as Gson's fills it.
     */
    private int code = -1;

    /**
     * Raw-typed factory. data stays null and httpCode keeps its default of 200.
     */
    public static BaseResponse getResponse(String status, String msg){
        BaseResponse mResponse = new BaseResponse();
        mResponse.setStatus(status);
        mResponse.setMsg(msg);
        return mResponse;
    }

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getHttpCode() {
        return httpCode;
    }

    /**
     * Any one of three tests is enough: status "success", msg equal to "success", or code 0. For
     * example, status "fail" with msg "success" still counts as success.
     */
    public boolean isSuccess() {
        return Objects.equals("success", status) || Objects.equals(msg, "success") || code == 0;
    }

    public boolean isInvalidToken() {
        return Objects.equals("invalidToken", status);
    }

    public String getMsg() {
        // msg is an Object, so a non-string value is rendered through its toString, and null
        // yields an empty string.
        return null != msg ? msg.toString() : "";
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
