// Stand-in for the SponsorPay (Fyber) offer-wall SDK: the start call is only recorded.
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay {
	/** the app id of the last start call, null if none */
	public static String startedAppId = null;

	public static void start(String appId, String userId, String securityToken, Activity activity) {
		startedAppId = appId;
	}
}
