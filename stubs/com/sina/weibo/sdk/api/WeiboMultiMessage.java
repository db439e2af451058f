/* Stand-in for the Weibo SDK's (an outside share service) message. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public TextObject textObject;
}
