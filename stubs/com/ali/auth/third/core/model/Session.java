// Stand-in for the Taobao login SDK (not served): a signed-in Taobao session. The app reads none of
// its fields; a run makes one with new Session() and hands it to LoginService.setSession.
package com.ali.auth.third.core.model;

public class Session {
}
