/*
 * Wraps one OkHttp WebSocket as a shared RxJava Observable of WebSocketInfo events. On
 * subscription, initWebSocket opens a socket to the stored URL and forwards every text or binary
 * frame to the emitter. A failure becomes a last onNext carrying a marker string, not an onError.
 * The mWebSocket field is shared by the listener, close(), sendClose() and the dispose hook; each
 * new subscription replaces it, and a failure nulls it. Callers obtain an instance with
 * newInstance, subscribe through getObserver, and end with close() or sendClose().
 */
package com.melnoro.ednet.retrofit.service.websocket;

import com.melnoro.ednet.retrofit.model.aigc.WebSocketInfo;

import java.io.EOFException;
import java.net.SocketTimeoutException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class AIGeneratedSocket {
    /**
     * Null until the first subscription and again after onFailure. close and sendClose do nothing
     * while it is null.
     */
    private WebSocket mWebSocket;
    private String mWebSocketUrl;
    public Observable<WebSocketInfo> observable;

    /**
     * Only builds the pipeline. No connection opens until something subscribes.
     */
    private AIGeneratedSocket(OkHttpClient client, String webSocketUrl) {
        mWebSocketUrl = webSocketUrl;
        initObserver(client);
    }

    public static AIGeneratedSocket newInstance(OkHttpClient client, String webSocketUrl) {
        return new AIGeneratedSocket(client, webSocketUrl);
    }

    /**
     * Code 1000 is the normal-closure status. Once the close handshake finishes, onClosed
     * completes the stream.
     */
    public void close() {
        if (mWebSocket == null) {
            return;
        }
        mWebSocket.close(1000, "CLOSE");
    }

    public Observable<WebSocketInfo> getObserver() {
        return observable;
    }

    /**
     * Sends the text "CLOSE" as an ordinary message, not a close frame.
     */
    public void sendClose() {
        sendCloseSocket(mWebSocket);
    }

    private WebSocketInfo createReceiveByteStringMsg(ByteString byteString) {
        return new WebSocketInfo()
                .setConnect(true)
                .setByteStringMsg(byteString);
    }

    /**
     * connect is always true. The isConnect argument is stored as the end flag. For example, the
     * EOF path passes true, giving an empty message with end=true, while normal frames pass false.
     */
    private WebSocketInfo createReceiveStringMsg(String string, boolean isConnect) {
        return new WebSocketInfo()
                .setConnect(true)
                .setStringMsg(string)
                .setEnd(isConnect);
    }

    /**
     * A plain GET request. OkHttp performs the WebSocket upgrade itself.
     */
    private Request createRequest(String url) {
        Request.Builder builder = new Request.Builder();
        builder.get();
        builder.url(url);
        return builder.build();
    }

    /**
     * share() lets all subscribers use one upstream connection and disposes it when the last one
     * leaves, which is when doOnDispose sends "CLOSE". retry() resubscribes on error, which opens
     * a new socket. Both the connect and the delivery run on the io scheduler.
     */
    private void initObserver(OkHttpClient client) {

        // The Action given to doOnDispose reads mWebSocket when it runs, not when the observable was built.
        observable = Observable.create((ObservableOnSubscribe<WebSocketInfo>) emitter -> initWebSocket(client, emitter))
                .retry()
                .doOnDispose(new Action() {
                    @Override
                    public void run() {
                        sendCloseSocket(mWebSocket);
                    }
                }).share()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());


    }

    /**
     * synchronized serializes concurrent subscriptions that assign mWebSocket. The listener
     * callbacks run later on OkHttp threads, outside this lock.
     */
    private synchronized void initWebSocket(OkHttpClient client, ObservableEmitter<WebSocketInfo> infoEvent) {
        mWebSocket = client
                .newWebSocket(createRequest(mWebSocketUrl),
                        new WebSocketListener() {

                            @Override
                            public void onClosed(WebSocket webSocket, int code, String reason) {
                                super.onClosed(webSocket, code, reason);
                                // Completes only while a subscriber is still attached.
                                if (!infoEvent.isDisposed()) {
                                    infoEvent.onComplete();
                                }
                            }

                            @Override
                            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                                super.onFailure(webSocket, t, response);
                                // Nulled so that close, sendClose and the dispose hook skip the
                                // dead socket.
                                mWebSocket = null;
                                Logger.e("ai-text：" + t.getMessage());

                                if (!infoEvent.isDisposed()) {
                                    // A read timeout, for example, yields stringMsg "TIMEOUT" with
                                    // end=false. Only EOFException is reported as an end (empty
                                    // text, end=true).
                                    if (t instanceof EOFException) {
                                        infoEvent.onNext(createReceiveStringMsg("", true));
                                    } else if (t instanceof SocketTimeoutException) {
                                        infoEvent.onNext(createReceiveStringMsg("TIMEOUT", false));

                                    } else if (t instanceof IllegalStateException) {
                                        infoEvent.onNext(createReceiveStringMsg("ILLEGAL", false));

                                    } else {
                                        infoEvent.onNext(createReceiveStringMsg("ERROR", false));

                                    }
                                    // The boolean result is ignored here.
                                    sendCloseSocket(webSocket);
                                }

                            }

                            @Override
                            public void onMessage(WebSocket webSocket, String text) {
                                super.onMessage(webSocket, text);

                                Logger.e("ai-text：" + text);
                                if (!infoEvent.isDisposed()) {
                                    // Each text frame becomes exactly one event with end=false.
                                    infoEvent.onNext(createReceiveStringMsg(text, false));
                                }

                            }

                            @Override
                            public void onOpen(WebSocket webSocket, Response response) {
                                super.onOpen(webSocket, response);
                                Logger.e("ai-text：connect success " + response.message());
                                infoEvent.isDisposed();
                            }

                            @Override
                            public void onMessage(WebSocket webSocket, ByteString bytes) {
                                super.onMessage(webSocket, bytes);

                                Logger.e("ai-text：" + bytes);
                                if (!infoEvent.isDisposed()) {
                                    // A binary frame becomes an event carrying only the ByteString
                                    // and no end flag.
                                    infoEvent.onNext(createReceiveByteStringMsg(bytes));
                                }

                            }

                        });
    }


    /**
     * Returns false for a null socket. Otherwise it returns OkHttp's send result, which is false
     * when the message cannot be queued.
     */
    private boolean sendCloseSocket(WebSocket webSocket) {
        if (webSocket == null) {
            return false;
        }
        return webSocket.send("CLOSE");
    }
}
