/*
 * Implements WebSocketWorker by forwarding every call, arguments unchanged, to one
 * WebSocketWorkerImpl. The public constructor copies the builder's settings, fills in defaults,
 * and only then calls setup() to create that delegate. All channel handling, including tags,
 * heartbeats and reconnection, happens in the delegate.
 */
package com.melnoro.ednet.retrofit.service.websocket;

import android.content.Context;

import com.melnoro.ednet.retrofit.model.aigc.WebSocketInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.OkHttpClient;

import okio.ByteString;

/**
 * 用Rxjava创建一个WebSocket通道。
 * 可以同时控制多个通道，以tag作为标记。
 */
public class RxWebSocket implements WebSocketWorker {

    /**
     * Falls back to a new OkHttpClient when the builder supplies none.
     */
    private OkHttpClient mClient;

    private X509TrustManager mTrustManager;
    private SSLSocketFactory mSslSocketFactory;
    private Context mContext;
    /**
     * A builder value of 0 becomes 1, and a null unit becomes SECONDS. So an unset builder yields
     * a one-second reconnect interval.
     */
    private long mReconnectInterval;
    private TimeUnit mReconnectIntervalTimeUnit;
    private boolean isRetry;

    private RxWebSocket() {

    }

    /**
     * Must run after every field is assigned, because it passes their current values. Calling it
     * earlier would give the worker nulls and zeros.
     */
    private void setup() {
        mWorkerImpl = new WebSocketWorkerImpl
                (
                        mContext,

                        mClient,

                        mSslSocketFactory,
                        mTrustManager,
                        mReconnectInterval,
                        mReconnectIntervalTimeUnit,
                        isRetry
                );
    }

    /**
     * Every interface method below forwards to this delegate.
     */
    private WebSocketWorker mWorkerImpl;

    @Override
    public Observable<Boolean> asyncSend(String tag, String msg) {
        return mWorkerImpl.asyncSend(tag, msg);
    }

    @Override
    public Observable<Boolean> asyncSend(String tag, ByteString msg) {
        return mWorkerImpl.asyncSend(tag, msg);
    }

    @Override
    public Observable<Boolean> close(String tag) {
        return mWorkerImpl.close(tag);
    }

    @Override
    public Observable<List<Boolean>> closeAll() {
        return mWorkerImpl.closeAll();
    }

    @Override
    public void closeAllNow() {
        mWorkerImpl.closeAllNow();
    }

    @Override
    public boolean closeNow(String tag) {
        return mWorkerImpl.closeNow(tag);
    }

    @Override
    public Observable<WebSocketInfo> get(String tag) {
        return mWorkerImpl.get(tag);
    }

    @Override
    public Observable<WebSocketInfo> get(String tag, boolean isConnect) {
        return mWorkerImpl.get(tag, isConnect);
    }

    /**
     * The interval, unit and both flags pass through unchanged. Their meaning lives in the
     * delegate.
     */
    @Override
    public Observable<WebSocketInfo> get(String tag, long interval, TimeUnit unit, boolean isConnect, boolean isSharedObserve) {
        return mWorkerImpl.get(tag, interval, unit, isConnect, isSharedObserve);
    }

    /**
     * The callback is handed over as given, so the delegate decides when it runs and which index
     * it receives.
     */
    @Override
    public Observable<Boolean> heartBeat(String tag, int interval, TimeUnit unit, HeartBeatGenerateCallback heartBeatGenerateCallback) {
        return mWorkerImpl.heartBeat(tag, interval, unit, heartBeatGenerateCallback);
    }

    @Override
    public Observable<Boolean> send(String tag, String msg) {
        return mWorkerImpl.send(tag, msg);
    }

    @Override
    public Observable<Boolean> send(String tag, ByteString msg) {
        return mWorkerImpl.send(tag, msg);
    }


    /**
     * The defaults are applied here before setup(), so the delegate never sees an interval of zero
     * or a null unit.
     */
    public RxWebSocket(RxWebSocketBuilder builder) {
        mContext = builder.mContext;
        mClient = builder.mClient == null ? new OkHttpClient() : builder.mClient;
        mSslSocketFactory = builder.mSslSocketFactory;
        mTrustManager = builder.mTrustManager;
        mReconnectInterval = builder.mReconnectInterval == 0 ? 1 : builder.mReconnectInterval;
        mReconnectIntervalTimeUnit = builder.mReconnectIntervalTimeUnit == null ? TimeUnit.SECONDS : builder.mReconnectIntervalTimeUnit;
        isRetry = builder.isRetry;
        setup();
    }
}
