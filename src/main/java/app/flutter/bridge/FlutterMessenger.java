/*
 * Wraps a string-coded BasicMessageChannel on an engine's Dart executor for native-to-Flutter
 * events. Each event is a JSON object holding name and args, moved to the Android main thread
 * through RxJava before it is sent. Replies and incoming messages from Dart are only logged.
 * dispose removes the handler, after which Dart messages on this channel are no longer handled
 * here.
 */
package app.flutter.bridge;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StringCodec;

import app.util.AppLogger;
import app.view.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class FlutterMessenger implements BasicMessageChannel.MessageHandler{
    public final BasicMessageChannel<String> channel;

    public FlutterMessenger(DartExecutor dartExecutor, String channel) {
        this.channel = new BasicMessageChannel<>(dartExecutor.getBinaryMessenger(), channel, StringCodec.INSTANCE);
        // Registering this object as the handler is what routes Dart-to-native messages on the
        // channel to onMessage.
        this.channel.setMessageHandler(this);
    }

    public static FlutterMessenger create(FlutterEngine flutterEngine, String channel) {
        return new FlutterMessenger(flutterEngine.getDartExecutor(), channel);
    }

    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply reply) {
        AppLogger.logInfo("flutter_debug", "flutter发送消息给原生，message="+message);
    }

    public final void logReply(String str) {
        AppLogger.logInfo("flutter_debug", "flutter发送回复给原生，reply="+str);
    }

    public void dispose() {
        if (channel != null) {
            channel.setMessageHandler(null);
        }
    }

    public void sendMessage(String messageName) {
        // Example: sendMessage("refreshVip") sends a JSON object whose name is refreshVip and
        // whose args is an empty object.
        sendMessageWithArgs(messageName, new java.util.HashMap<>());
    }


    public void sendMessageWithArgs(String messageName, HashMap<String, Object> map) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", messageName);
        params.put("args", map);

        // Moving to the main thread lets callers send from any thread, since platform channel
        // sends run on the platform thread. The send is posted, so it runs later even when the
        // caller is already on the main thread.
        Observable.just(params)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object value) {
                        // Gson turns the nested maps into the JSON string that StringCodec
                        // carries; the callback logs whatever string Dart answers.
                        channel.send(GsonUtils.toJson(value), reply -> {
                            logReply(reply);
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logInfo("flutter_debug", "sendmessage onError");
                    }

                    @Override
                    public void onComplete() {
                        AppLogger.logInfo("flutter_debug", "sendmessage onComplete");
                    }
                });
    }
}
