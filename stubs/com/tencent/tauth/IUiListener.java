// Stand-in for the QQ SDK (not served here): no QQ sign-in is started, so no result comes back.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
