/*
 * Shows a countdown in whole seconds using a CountDownTimer that ticks every second, and holds at
 * most one timer at a time. start cancels any running timer, sets the first label, calls onStart
 * and then begins the count; a tap stops the count and calls onCancel.
 */
package com.melnoro.custom_view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that counts seconds down ("60s", "59s" ...). The interface hears the start, the end of
 * the time, and a tap that cancels.
 */
public class CountdownText extends AppCompatTextView {

    public interface TimeEndInterface {
        void onTimeEnd();

        void onStart();

        void onCancel();
    }

    public CountDownTimer timer;
    public TimeEndInterface timeEndInterface;

    public CountdownText(Context context) {
        this(context, null);
    }

    public CountdownText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
                if (timeEndInterface != null) {
                    timeEndInterface.onCancel();
                }
            }
        });
    }

    public void setTimeEndInterface(TimeEndInterface timeEndInterface) {
        this.timeEndInterface = timeEndInterface;
    }

    public void start(int seconds) {
        stop();
        setText(seconds + "s");
        if (timeEndInterface != null) {
            timeEndInterface.onStart();
        }
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59,400 ms left reads 60s rather than 59s, and 0s appears only in
                // onFinish.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setText("0s");
                // Cleared before onTimeEnd, so that a start called from inside the callback keeps
                // the new timer it sets.
                timer = null;
                if (timeEndInterface != null) {
                    timeEndInterface.onTimeEnd();
                }
            }
        }.start();
    }

    /** Stops the count; no callback is told. */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
