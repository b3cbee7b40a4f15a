/*
 * Holds one AI socket frame: a connection flag, a text or binary payload, an end flag, and an id
 * with point and size numbers. A frame is built by chaining setConnect, setByteStringMsg,
 * setStringMsg and setEnd, while id, point and size have plain void setters that cannot be
 * chained. As an ICacheTarget it can be kept in a pool such as BaseCachePool, whose obtain calls
 * reset on a reused frame so values from the last use do not carry over.
 */
package com.melnoro.ednet.retrofit.model.aigc;

import java.io.Serializable;

import okio.ByteString;

/**
 * One frame received on the AI socket. The setters that build a frame return this object so they
 * can be chained.
 */
public class WebSocketInfo implements Serializable, ICacheTarget<WebSocketInfo> {
    private boolean connect;
    /**
     * Transient, so Java serialization leaves the binary payload out and a deserialized frame has
     * it null.
     */
    private transient ByteString byteStringMsg;
    private String stringMsg;
    private boolean end;
    private String id;
    private int point;
    private int size;

    public boolean isConnect() {
        return connect;
    }

    public WebSocketInfo setConnect(boolean connect) {
        this.connect = connect;
        return this;
    }

    public ByteString getByteStringMsg() {
        return byteStringMsg;
    }

    public WebSocketInfo setByteStringMsg(ByteString byteStringMsg) {
        this.byteStringMsg = byteStringMsg;
        return this;
    }

    public String getStringMsg() {
        return stringMsg;
    }

    public WebSocketInfo setStringMsg(String stringMsg) {
        this.stringMsg = stringMsg;
        return this;
    }

    public boolean isEnd() {
        return end;
    }

    public WebSocketInfo setEnd(boolean end) {
        this.end = end;
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Clears every field, so a pooled frame is reused empty.
     */
    @Override
    public WebSocketInfo reset() {
        connect = false;
        byteStringMsg = null;
        stringMsg = null;
        end = false;
        id = null;
        point = 0;
        size = 0;
        return this;
    }
}
