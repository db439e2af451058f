/* Stand-in for the Weibo SDK's (an outside sign-in service) error. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
