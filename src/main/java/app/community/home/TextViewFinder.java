/*
 * Single-method lookup; an implementation such as NullTextViewFinder may return null.
 */
package app.community.home;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 从给定 view 中取出 TextView
 */
public interface TextViewFinder {
    TextView findTextView(@NonNull View view);
}
