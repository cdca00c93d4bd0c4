// Stand-in for the Doodle Mobile game-center SDK's Platform (ads, analytics, server time): nothing goes
// to a network; the ad handler records what is shown or closed, the server time is this machine's clock.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform {
	private static final String TAG = "Platform";
	private static Handler handler = null;
	private static Resources.GetServerTimeListener serverTimeListener = null;
	private static boolean fullScreenShowing = false;
	private static boolean fullScreenSmallShowing = false;
	/** recorded state that nothing in the SDK's API reads: the feature view (5/6) and "more games" pages (2) */
	public static boolean featureViewShowing = false;
	public static int moreGamesShown = 0;

	public static void setFull_Admob_ID(String id) {
	}

	public static void setGoogleAnalyticsID(String id) {
	}

	/** a new activity starts with no ad showing */
	public static void onCreate(Activity activity, boolean b) {
		handler = null;
		fullScreenShowing = false;
		fullScreenSmallShowing = false;
		featureViewShowing = false;
		moreGamesShown = 0;
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener) {
		serverTimeListener = listener;
	}

	/** answers at once with this machine's clock, in UTC seconds */
	public static void getServerTime() {
		if (serverTimeListener != null) serverTimeListener.onServerTimeRecived(System.currentTimeMillis() / 1000);
	}

	public static void onDestroy() {
	}

	public static void onStart() {
	}

	public static void onStop() {
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	/** 2 more games, 5/6 show/close the feature view, 9 show the full-screen ad, 17 (obj Boolean) show or
	 *  hide the small (exit) one, 16 close both full-screen ads */
	public static Handler getHandler(Activity activity) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2: moreGamesShown++; break;
					case 5: featureViewShowing = true; break;
					case 6: featureViewShowing = false; break;
					case 9: fullScreenShowing = true; break;
					case 16: fullScreenShowing = false; fullScreenSmallShowing = false; break;
					case 17: fullScreenSmallShowing = Boolean.TRUE.equals(msg.obj); break;
					default: break;
					}
					Log.i(TAG, "ad message " + msg.what + ": full " + fullScreenShowing + ", small "
							+ fullScreenSmallShowing + ", feature view " + featureViewShowing);
				}
			};
		}
		return handler;
	}

	public static boolean isFullScreenShowing() {
		return fullScreenShowing;
	}

	public static boolean isFullScreenSmallShowing() {
		return fullScreenSmallShowing;
	}

	public static boolean isFullScreenSmallIsReady() {
		return true;
	}
}
