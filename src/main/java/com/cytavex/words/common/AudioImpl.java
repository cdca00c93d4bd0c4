/*
 * Lists the game's sound-effect and music file names and their folder prefixes for
 * Audio.AudioInterface, with short constants that serve as indexes into those lists. Each sound
 * constant equals the position of its file in soundFiles, and BACKGROUND_0 is the position of the
 * single music file in musicFiles. A constant can therefore be turned into a file name through
 * getSoundFile or getMusicFile, with the matching prefix put in front of it.
 */
package com.cytavex.words.common;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.misalix.entry.Audio;

public class AudioImpl implements Audio.AudioInterface
{
	/** close.ogg */
	public static final short CLOSE = 0;
	/** ding.ogg */
	public static final short DING = 1;
	/** gain_coins.ogg */
	public static final short GAIN_COIN = 2;
	/** gain_diamonds.ogg */
	public static final short GAIN_DIAMOND = 3;
	/** gain_health.ogg */
	public static final short GAIN_HEALTH = 4;
	/** gain_star.ogg */
	public static final short GAIN_STAR = 5;
	/** hint_box.ogg */
	public static final short HINT_BOX = 6;
	/** level_fail.ogg */
	public static final short LEVEL_FAIL = 7;
	/** level_success.ogg */
	public static final short LEVEL_SUCCESS = 8;
	/** lottery_rotation.ogg */
	public static final short LOTTERY_ROTATION = 9;
	/** lottery_success.ogg */
	public static final short LOTTERY_OVER = 10;
	/** hint_expose_letter.ogg */
	public static final short HINT_EXPOSE = 11;
	/** ruzzle_add_wordTime.ogg */
	public static final short RUZZLE_ADD_WORDTIME = 12;
	/** ruzzle_bomb.ogg */
	public static final short RUZZLE_BOMB = 13;
	/** ruzzle_correct.ogg */
	public static final short RUZZLE_CORRECT = 14;
	/** ruzzle_error.ogg */
	public static final short RUZZLE_WRONG = 15;
	/** ruzzle_gem.ogg */
	public static final short RUZZLE_GEM = 16;
	/** ruzzle_shuffle_all.ogg */
	public static final short RUZZLE_SHUFFLE = 17;
	/** ruzzle_stone_break.ogg */
	public static final short RUZZLE_STONE_BREAK = 18;
	/** ruzzle_wood_break.ogg */
	public static final short RUZZLE_WOOD_BREAK = 19;
	/** ruzzle_ws_enlight.ogg */
	public static final short RUZZLE_ENLIGHT = 20;

	/** hint_remove_letter.ogg */
	public static final short HINT_REMOVE_LETTER = 21;
	/** hint_remove_square.ogg */
	public static final short HINT_REMOVE_SQUARE = 22;
	/** play.ogg */
	public static final short PLAY = 23;
	/** ruzzle_on_select.ogg */
	public static final short ON_SELECT = 24;

	/**
	 * Indexes musicFiles, not soundFiles, so sharing the value 0 with CLOSE causes no clash.
	 */
	public static final short BACKGROUND_0 = 0;

	private Sound[] sound;
	private Music[] music;
	/**
	 * The order of entries is the id scheme: position i holds the file for the sound constant
	 * whose value is i, so LEVEL_SUCCESS = 8 gives level_success.ogg. Reordering entries changes
	 * which file every later constant maps to, and a new sound must be appended here at the same
	 * index as its new constant.
	 */
	private String[] soundFiles =
	{ "close.ogg", // 0
			"ding.ogg", // 1
			"gain_coins.ogg", // 2
			"gain_diamonds.ogg", // 3
			"gain_health.ogg", // 4
			"gain_star.ogg", // 5
			"hint_box.ogg", // 6
			"level_fail.ogg", // 7
			"level_success.ogg", // 8
			"lottery_rotation.ogg", // 9
			"lottery_success.ogg", // 10
			"hint_expose_letter.ogg", // 11
			"ruzzle_add_wordTime.ogg", // 12
			"ruzzle_bomb.ogg", // 13
			"ruzzle_correct.ogg", // 14
			"ruzzle_error.ogg", // 15
			"ruzzle_gem.ogg", // 16
			"ruzzle_shuffle_all.ogg", // 17
			"ruzzle_stone_break.ogg", // 18
			"ruzzle_wood_break.ogg", // 19
			"ruzzle_ws_enlight.ogg", // 20
			"hint_remove_letter.ogg", // 21
			"hint_remove_square.ogg", // 22
			"play.ogg", // 23
			"ruzzle_on_select.ogg", // 24
	};

	/**
	 * Holds one entry, so getMusicFileNumber returns 1 and only index 0 (BACKGROUND_0) is valid.
	 */
	private String[] musicFiles =
	{ "background.ogg", };

	public Sound[] getSound()
	{
		return sound;
	}

	public Music[] getMusic()
	{
		return music;
	}

	public String[] getSoundFiles()
	{
		return soundFiles;
	}

	/**
	 * Ends with a slash, so joining it with a file name gives a path such as sfx/ding.ogg.
	 */
	@Override
	public String getSoundPrefix()
	{
		return "sfx/";
	}

	public String[] getMusicFiles()
	{
		return musicFiles;
	}

	@Override
	public String getMusicPrefix()
	{
		return "music/";
	}

	/**
	 * Valid indexes for getSoundFile run from 0 to this count minus one, which is 0 to 24 here.
	 */
	@Override
	public int getSoundFileNumber()
	{
		return soundFiles.length;
	}

	@Override
	public int getMusicFileNumber()
	{
		return musicFiles.length;
	}

	/**
	 * Plain array lookup: an index outside 0 to 24 throws ArrayIndexOutOfBoundsException instead
	 * of returning null.
	 */
	@Override
	public String getSoundFile(int idx)
	{
		return soundFiles[idx];
	}

	@Override
	public String getMusicFile(int idx)
	{
		return musicFiles[idx];
	}

}
