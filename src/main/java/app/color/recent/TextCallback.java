package app.color.recent;

/**
 * 用于返回文本结果的回调接口。
 */
public interface TextCallback {

    /**
     * 文本返回时的回调函数。
     *
     * @param text 文本结果
     */
    void onText(String text);
}
