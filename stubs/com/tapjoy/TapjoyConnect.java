// Stand-in for the Tapjoy offer-wall SDK: the connect call is only recorded.
package com.tapjoy;

import java.util.Hashtable;

import android.content.Context;

public class TapjoyConnect {
	/** the app id of the last connect call, null if none */
	public static String connectedAppId = null;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, String> flags) {
		connectedAppId = appId;
	}
}
