// Stand-in for the JPush client SDK (not served): a custom (pass-through) message.
package cn.jpush.android.api;

/**
 * Only extra, unlike the JPush SDK's CustomMessage, which also carries message and title.
 */
public class CustomMessage {

    /** The message's extras, a JSON string. */
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{extra=" + extra + "}";
    }
}
