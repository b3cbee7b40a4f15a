/*
 * Declares the callbacks an operation reports through: progress, success, failure, retry, cancel,
 * a final result with trade number and amount, and status changes.
 */
package app.member.order;

public interface ActionCallback {
      void onProgress(int payId, int productId);

      void onSuccess(int payId, String message);

      void onFailure(int payId, String message);

      void onRetry(int payId, String message);

      void onCancel();

      void onResult(int outTradeNo, int totalAmount, String message);

      void onStateChanged(int status);

}
