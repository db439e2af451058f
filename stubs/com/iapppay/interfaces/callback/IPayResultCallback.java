/* Stand-in for the iApppay SDK's (an outside billing service) pay result callback. */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
