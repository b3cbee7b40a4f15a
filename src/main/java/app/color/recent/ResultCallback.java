package app.color.recent;

/**
 * 泛型回调接口，用于异步操作结果通知。
 *
 * @param <TResult> 回调结果的类型
 */
public interface ResultCallback<TResult> {

    /**
     * 操作成功时调用此方法，并传递结果值。
     *
     * @param result 操作的返回值
     */
    void onSuccess(TResult result);
}
