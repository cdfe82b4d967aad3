// Stand-in for the QQ connect SDK (not served): outcome of a QQ share.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
