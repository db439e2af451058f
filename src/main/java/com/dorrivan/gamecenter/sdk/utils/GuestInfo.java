/*
 * Plain holder for the guest account's name, password and tip flag.
 */
package com.dorrivan.gamecenter.sdk.utils;

class GuestInfo {
	String guestName;
	String guestPwd;
	int tipIndex;
	
	public GuestInfo() {
		guestName = null;
		guestPwd = null;
		tipIndex = 0;
	}
}
