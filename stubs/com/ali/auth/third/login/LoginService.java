// Stand-in for the Taobao login SDK (not served): there is no Taobao sign-in page here, so auth
// succeeds only with a session a run set through setSession; otherwise it reports 10004 (cancelled).
package com.ali.auth.third.login;

import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;

public class LoginService {

    private volatile Session session;

    /** Stand-in setter: the session a sign-in would have given (null signs out). */
    public void setSession(Session session) {
        this.session = session;
    }

    public boolean checkSessionValid() {
        return session != null;
    }

    public Session getSession() {
        return session;
    }

    public void auth(LoginCallback callback) {
        Session current = session;
        if (current != null) {
            callback.onSuccess(current);
        } else {
            callback.onFailure(10004, "no Taobao sign-in available");
        }
    }

    public void logout(LogoutCallback callback) {
        session = null;
        callback.onSuccess();
    }
}
