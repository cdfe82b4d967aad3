// Stand-in for the Weibo share SDK (not served): a web page card in a post.
package com.sina.weibo.sdk.api;

public class WebpageObject {

    public String identify;
    public String title;
    public String description;
    /** Cover image bytes. */
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
