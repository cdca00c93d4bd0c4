package com.misalix.entry;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

/**
 * Sounds and music by the ids of an AudioInterface, loaded through the game's AssetManager; they play
 * only while the AudioSwitch allows it. Looping sounds are kept so that they can be stopped together.
 */
public class Audio {
	/** the sound and music files: id i is file i under its prefix */
	public interface AudioInterface {
		String getSoundPrefix();
		String getMusicPrefix();
		int getSoundFileNumber();
		int getMusicFileNumber();
		String getSoundFile(int idx);
		String getMusicFile(int idx);
	}

	/** the user's settings */
	public interface AudioSwitch {
		boolean shouldPlaySound();
		boolean shouldPlayMusic();
		void setSoundOn(boolean on);
		void setMusicOn(boolean on);
	}

	/** one playing instance of a sound */
	public static class SoundData {
		public Sound sound;
		public long id;
	}

	private static Audio instance = null;

	public static void InitAudio(AudioInterface intf, AudioSwitch sw) {
		instance = new Audio(intf, sw);
	}

	/** null before InitAudio and after dispose */
	public static Audio getInstance() {
		return instance;
	}

	private final AudioInterface intf;
	private final AudioSwitch sw;
	private AssetManager am;
	// null until waitFinish: nothing plays before
	private Sound[] sounds;
	private Music[] musics;
	private final Array<SoundData> loopSounds = new Array<SoundData>();
	private int currentMusic = -1;

	private Audio(AudioInterface intf, AudioSwitch sw) {
		this.intf = intf;
		this.sw = sw;
	}

	private String soundName(int i) {
		return intf.getSoundPrefix() + intf.getSoundFile(i);
	}

	private String musicName(int i) {
		return intf.getMusicPrefix() + intf.getMusicFile(i);
	}

	/** queues every sound and music file */
	public void load(AssetManager am) {
		this.am = am;
		// Only queued here; nothing can play until waitFinish has stored the arrays.
		for (int i = 0; i < intf.getSoundFileNumber(); i++) am.load(soundName(i), Sound.class);
		for (int i = 0; i < intf.getMusicFileNumber(); i++) am.load(musicName(i), Music.class);
	}

	/** blocks until everything queued is loaded, then keeps the sounds and music */
	public void waitFinish() {
		// Blocks the calling thread until every asset queued on this AssetManager is loaded, not
		// only these.
		am.finishLoading();
		Sound[] s = new Sound[intf.getSoundFileNumber()];
		for (int i = 0; i < s.length; i++) s[i] = am.get(soundName(i), Sound.class);
		Music[] m = new Music[intf.getMusicFileNumber()];
		for (int i = 0; i < m.length; i++) {
			m[i] = am.get(musicName(i), Music.class);
			// Every music loops, so playMusic and resumeMusic only call play.
			m[i].setLooping(true);
		}
		// The fields are set only once filled, so earlier play calls see null and do nothing.
		sounds = s;
		musics = m;
	}

	public void playSound(int id) {
		playSound(id, false, false);
	}

	/** the playing instance, null when sound is off or not loaded */
	public SoundData playSound(int id, boolean loop) {
		return playSound(id, loop, false);
	}

	/** restart: first stops the instances of this sound still playing */
	public SoundData playSound(int id, boolean loop, boolean restart) {
		// Sound off or not loaded: no SoundData is made, and callers must handle null.
		if (sounds == null || !sw.shouldPlaySound()) return null;
		if (restart) stopSound(id);
		SoundData sd = new SoundData();
		// id must be below getSoundFileNumber.
		sd.sound = sounds[id];
		if (loop) {
			sd.id = sd.sound.loop();
			// Only looping instances are tracked; one-shot ones end by themselves.
			loopSounds.add(sd);
		} else {
			sd.id = sd.sound.play();
		}
		return sd;
	}

	/** stops every instance of the sound */
	public void stopSound(int id) {
		if (sounds == null) return;
		Sound s = sounds[id];
		// stop() without an instance id stops every instance, so all tracked loops of this sound
		// are dropped as well.
		s.stop();
		// Runs backward so removeIndex does not skip the entry after a removed one.
		for (int i = loopSounds.size - 1; i >= 0; i--) {
			if (loopSounds.get(i).sound == s) loopSounds.removeIndex(i);
		}
	}

	public void clearLoopSound() {
		// Stops each tracked loop by its own id, leaving one-shot plays running.
		for (SoundData sd : loopSounds) sd.sound.stop(sd.id);
		loopSounds.clear();
	}

	/** forgets a looping sound the caller has stopped */
	public void freeSoundData(SoundData sd) {
		loopSounds.removeValue(sd, true);
	}

	/** plays the music looping, after stopping the other one */
	public void playMusic(int id) {
		if (musics == null) return;
		// Asking for the current track again does not stop it first.
		if (currentMusic >= 0 && currentMusic != id) musics[currentMusic].stop();
		// Kept even with music off, so turning music on later resumes this track.
		currentMusic = id;
		if (sw.shouldPlayMusic()) musics[id].play();
	}

	public void stopMusic() {
		if (currentMusic >= 0) musics[currentMusic].stop();
		currentMusic = -1;
	}

	public void pauseMusic() {
		// pause keeps the position, so resumeMusic continues from there.
		if (currentMusic >= 0) musics[currentMusic].pause();
	}

	public void resumeMusic() {
		if (currentMusic >= 0 && sw.shouldPlayMusic()) musics[currentMusic].play();
	}

	/** the setting has just been flipped: wasOff is its old value */
	public void onSwitchMusic(boolean wasOff) {
		if (wasOff) resumeMusic();
		else pauseMusic();
	}

	/** the setting has just been flipped: wasOff is its old value; turning sound off silences it */
	public void onSwitchSound(boolean wasOff) {
		// Turning sound on plays nothing; only turning it off stops every sound.
		if (wasOff || sounds == null) return;
		for (Sound s : sounds) s.stop();
		loopSounds.clear();
	}

	public void dispose() {
		stopMusic();
		clearLoopSound();
		if (am != null) {
			// Only loaded files are unloaded, so this works after a load without waitFinish; am is
			// null when load never ran.
			for (int i = 0; i < intf.getSoundFileNumber(); i++) {
				if (am.isLoaded(soundName(i))) am.unload(soundName(i));
			}
			for (int i = 0; i < intf.getMusicFileNumber(); i++) {
				if (am.isLoaded(musicName(i))) am.unload(musicName(i));
			}
		}
		sounds = null;
		musics = null;
		// getInstance returns null from here until InitAudio runs again.
		instance = null;
	}
}
