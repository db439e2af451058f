package com.dorrivan.gamecenter.sdk.listener;

/**
 * User login result monitor
 */
public interface DybSdkUserListener {
	/**
	 * Login success
	 * @param user_id Login user_id
	 * @param tokens Login user tokens
	 * @param isFirstTimeLogin Is the first Login 
	 */
    void onSuccess(long user_id, String tokens,boolean isFirstTimeLogin);

}
