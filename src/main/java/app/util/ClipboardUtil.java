/*
 * Static helpers that put plain text on the system clipboard and read the first clip item back as
 * text, each looking up ClipboardManager through the given Context.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    /**
     * 复制文本到剪贴板（使用默认 label "text"）
     */
    public static void copyText(Context context, String text) {
        copyTextWithLabel(context, "text", text);
    }

    /**
     * 复制文本到剪贴板（可指定任意 label）
     */
    public static void copyTextWithLabel(Context context, String label, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service the copy silently does nothing.
        if (cm == null) return;
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * 读取剪贴板首条文本
     */
    public static String readClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Every failure path returns an empty string rather than null, so callers can use the
        // result directly.
        if (cm == null) return "";
        // Exceptions thrown while reading the clip are swallowed and also end in "".
        try {
            ClipData clipData = cm.getPrimaryClip();
            // Only the first item of a multi-item clip is read; items without text give "".
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null && item.getText() != null) {
                    return item.getText().toString();
                }
            }
        } catch (Exception ignored) {
        }

        return "";
    }

}
