// Stand-in for the Taobao login SDK (not served): result of MemberSDK.init.
package com.ali.auth.third.core.callback;

public interface InitResultCallback {

    void onSuccess();

    void onFailure(int code, String message);
}
