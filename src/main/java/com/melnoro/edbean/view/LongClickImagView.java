/*
 * Image view that, while held after a long press, repeatedly notifies a RepeatListener and then
 * tells it once when the press ends. A long click starts a RepeatRunnable on a new thread. That
 * runnable polls isPressed() and sends message 1 for each repeat and message 0 at the end to
 * RepeatHandler. The handler calls onRepeat or onRepeatRelease on the looper it was built on. A
 * listener must first be set through setRepeatParams or setLongClickRepeatListener; until then
 * messages are dropped and the interval stays 0.
 */
package com.melnoro.edbean.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

public class LongClickImagView extends AppCompatImageView {

    public long repeatInterval;
    public RepeatListener repeatListener;

    public RepeatHandler repeatHandler;

    public LongClickImagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLongClick();
    }

    public final void setupLongClick() {
        // Built in the constructor, so callbacks run on the constructing thread's looper rather
        // than on the polling thread.
        repeatHandler = new RepeatHandler(this);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long click gets its own thread; returning true consumes the long click.
                Thread thread = new Thread(new RepeatRunnable());
                thread.start();
                return true;
            }
        });
    }

    public void setRepeatParams(RepeatListener listener, long repeatInterval){
        this.repeatListener = listener;
        this.repeatInterval = repeatInterval;
    }

    public void setLongClickRepeatListener(RepeatListener repeatListener) {
        // With a 100 ms interval the runnable polls every 20 ms. The first onRepeat comes after
        // four sleeps (about 80 ms), then one every 100 ms.
        setRepeatParams(repeatListener, 100);
    }

    public interface RepeatListener {

        void onRepeat();

        void onRepeatRelease();
    }

    public class RepeatRunnable implements Runnable {

        public int pressCount;

        @Override
        public void run() {
            // Polls five times per interval; every fifth poll triggers one repeat
            while (isPressed()) {
                pressCount++;
                if (pressCount % 5 == 0) {
                    getRepeatHandler(LongClickImagView.this).sendEmptyMessage(1);
                }
                SystemClock.sleep(getRepeatInterval(LongClickImagView.this) / 5);
            }
            // Sent once after the press ends, so every run finishes with a single message 0.
            getRepeatHandler(LongClickImagView.this).sendEmptyMessage(0);
        }
    }

    public static RepeatListener getRepeatListener(LongClickImagView imagView) {
        return imagView.repeatListener;
    }

    public static long getRepeatInterval(LongClickImagView imagView) {
        return imagView.repeatInterval;
    }

    public static RepeatHandler getRepeatHandler(LongClickImagView imagView) {
        return imagView.repeatHandler;
    }

    public static class RepeatHandler extends Handler {
        public WeakReference<LongClickImagView> weakReference;

        public RepeatHandler(LongClickImagView imagView){
            weakReference = new WeakReference<>(imagView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LongClickImagView view = weakReference.get();
            if (view == null || LongClickImagView.getRepeatListener(view) == null){
                return;
            }

            if (msg.what == 1) {
                LongClickImagView.getRepeatListener(view).onRepeat();
            }else {
                LongClickImagView.getRepeatListener(view).onRepeatRelease();
            }
        }
    }
}
