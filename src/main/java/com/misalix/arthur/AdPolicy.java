/*
 * Counts interruptions in one shared static instance: each addInterupt raises the count from 1,
 * shouldShowAd turns true after the third, and consumeShowAd resets it.
 */
package com.misalix.arthur;

import com.misalix.entry.MyDoodleGame;

public class AdPolicy {
	int count=1;
	static AdPolicy obj_ = new AdPolicy();


	public AdPolicy getInstance(){
		if(obj_==null) obj_ = new AdPolicy();
		return obj_;
	}
	
	public static boolean shouldShowAd(){
		if(obj_.count>3){
			return true;
		}
		return false;
	}
	
	public static void addInterupt(){
		obj_.count++;
	}
	
	public static void consumeShowAd(){
		obj_.count=1;
	}
	
	public static void showFullOrFeatureview(){
		MyDoodleGame.showFeatureView();
		MyDoodleGame.showFullAd();
	}
}
