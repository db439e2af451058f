/*
 * Callback receiving the three configuration strings fetched by ConfInfoTask; all three are null
 * when the server reports no configuration.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

interface ConfInfoListener {
    public void onConfInfoBack(String bbs, String imgUrl, String adLink);
}
