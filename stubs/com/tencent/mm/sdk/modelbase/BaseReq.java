/* Stand-in for the WeChat SDK's (an outside sign-in and share service) request base. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
