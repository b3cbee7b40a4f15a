/*
 * Text view that can take its typeface from a font file in the app's assets, named by the ttf
 * attribute. Without the attribute the normal typeface stays. Any exception while reading the
 * attribute or loading the file is swallowed, and the view keeps its default font.
 */
package com.melnoro.edbase.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melnoro.mindmasterg.R;

public class FontTextView extends AppCompatTextView {
    public String fontPath;

    public FontTextView(Context context, AttributeSet styleable) {
        this(context, styleable, 0);
    }

    public FontTextView(Context context, AttributeSet styleable, int defStyleAttr) {
        super(context, styleable, defStyleAttr);
        try {
            //获取FontTextView属性
            TypedArray array = context.obtainStyledAttributes(styleable,
                    R.styleable.FontTextView, defStyleAttr, 0);
            //获取ttf资源路径，fontPath就是ttf文件存放路径
            fontPath = array.getString(R.styleable.FontTextView_ttf);
            // Null when the ttf attribute is absent, and then no asset lookup is made.
            if (fontPath != null) {
                //获取asset目录下的ttf文件
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                if (typeface != null) {
                    setTypeface(typeface);
                }
            }
            array.recycle();
        } catch (Exception e) {
        }
    }
}
