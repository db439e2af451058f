/*
 * Callback pair through which UserAction reports results and errors.
 */
package com.dorrivan.gamecenter.sdk.action;

/**
 * Class  UserActionListener.java
 * 通讯回调接口
 */

public interface UserActionListener {
    /**
     * obj may be a DybUserInfo, an SMS string, "show", or null.
     */
    public void onSuccess(Object obj);

    /**
     * obj may be a message string, or null.
     */
    public void onFailed(Object obj);
}
