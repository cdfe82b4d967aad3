// Stand-in for the Taobao login SDK (not served): result of LoginService.logout.
package com.ali.auth.third.login.callback;

public interface LogoutCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
