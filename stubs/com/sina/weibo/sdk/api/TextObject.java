// Stand-in for the Weibo share SDK (not served): the text of a post.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
