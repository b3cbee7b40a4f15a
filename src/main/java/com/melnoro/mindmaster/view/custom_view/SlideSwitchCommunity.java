/*
 * Maps the base switch's open and close callbacks to page names by registering an adapter as the
 * base listener: turning the switch on reports the second page, and turning it off reports the
 * first.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch between the two pages of a published map (first: off, second: on).
 */
public class SlideSwitchCommunity extends SlideSwitch {

    public interface SlideListener {
        void onSlideToFirst();

        void onSlideToSecond();
    }

    public SlideSwitchCommunity(Context context) {
        super(context);
    }

    public SlideSwitchCommunity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A non-null listener is expected, because the adapter calls it on every change.
     */
    public void setSlideListener(final SlideListener listener) {
        setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                listener.onSlideToSecond();
            }

            @Override
            public void close() {
                listener.onSlideToFirst();
            }
        });
    }
}
