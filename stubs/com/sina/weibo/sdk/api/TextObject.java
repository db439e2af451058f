/* Stand-in for the Weibo SDK's (an outside share service) text object. */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
