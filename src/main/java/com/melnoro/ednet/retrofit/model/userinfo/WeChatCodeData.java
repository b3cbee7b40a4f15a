/*
 * Holds a timestamp, nonce string and signature, all public strings left null until assigned.
 */
package com.melnoro.ednet.retrofit.model.userinfo;

import java.io.Serializable;

/**
 * 微信签名数据
 */
public class WeChatCodeData implements Serializable {

    public String timestamp;

    public String noncestr;

    public String signature;

}
