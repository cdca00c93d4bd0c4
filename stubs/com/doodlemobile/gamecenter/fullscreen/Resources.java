// Stand-in for the Doodle Mobile SDK's fullscreen.Resources: only the server-time callback interface.
package com.doodlemobile.gamecenter.fullscreen;

public class Resources {
	public interface GetServerTimeListener {
		void onServerTimeRecived(long servertime);
	}
}
