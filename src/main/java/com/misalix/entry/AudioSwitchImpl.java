/*
 * Connects the audio switch to the game settings' sfxOff and musicOff flags, inverting them, so
 * "play" and "on" are true exactly when the matching off flag is false.
 */
package com.misalix.entry;

public class AudioSwitchImpl implements Audio.AudioSwitch{

	@Override
	public boolean shouldPlaySound() {		
		return !MyDoodleGame.get().getSettings().sfxOff;
	}

	@Override
	public boolean shouldPlayMusic() {
		return !MyDoodleGame.get().getSettings().musicOff;
	}
	
	@Override
	public void setSoundOn(boolean on) {
		MyDoodleGame.get().getSettings().sfxOff = !on;
	}
	
	@Override
	public void setMusicOn(boolean on) {
		MyDoodleGame.get().getSettings().musicOff = !on;
	}

}
