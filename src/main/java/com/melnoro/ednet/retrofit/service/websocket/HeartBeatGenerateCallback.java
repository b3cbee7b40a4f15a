/*
 * Supplies the text of a heartbeat message for a given sequence index.
 */
package com.melnoro.ednet.retrofit.service.websocket;

public interface HeartBeatGenerateCallback {
    String onGenerateHeartBeatMsg(long currentIndex);
}
