package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch of the editor's page menu and the share dialog; it has its own listener type.
 */
public class SlideSwitchPro extends SlideSwitch {

    public interface SlideListener extends SlideSwitch.SlideListener {
    }

    public SlideSwitchPro(Context context) {
        super(context);
    }

    public SlideSwitchPro(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
