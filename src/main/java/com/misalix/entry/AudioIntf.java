/*
 * Supplies the audio layer with sound and music file names by index, plus the folder prefix for
 * each kind. The short constants are indexes into one of the two arrays: most point into
 * soundFiles, while MENU and BATTLE match positions in musicFiles. For example,
 * getMusicFile(BATTLE) returns "battle.ogg", but the same value 1 passed to getSoundFile returns
 * "bearAttack.ogg".
 */
package com.misalix.entry;

public class AudioIntf implements Audio.AudioInterface{
	/**
	 * Each constant's value must equal the position of its name in the array it indexes;
	 * reordering an array changes which file a constant plays.
	 */
	public static final short BTN = 0;
	public static final short BATTLE = 1;
	public static final short CRITICAL = 2;
	public static final short EQUIP = 3;
	public static final short LOSE = 4;
	public static final short WIN = 5;
	public static final short PAGE = 6;
	public static final short PICK = 7;
	public static final short ATTACK1 = 8;
	public static final short ATTACK2 = 9;
	public static final short GOLD = 10;
	public static final short LEVELUP = 11;
	public static final short UNDER_ATTACK = 12;
	public static final short ANGRY = 13;
	public static final short HIT_BRICK = 14;
	public static final short HIT_UNBRICKABLE = 15;
	public static final short JUMP = 16;
	public static final short DIE1 = 17;
	public static final short DIE2 = 18;
	public static final short NUMBER = 19;
	public static final short WARNING = 20;
	public static final short BEAR_JUMP = 21;
	public static final short FIRE_BALL1 = 22;
	public static final short FIRE_BALL2 = 23;
	public static final short FIRE_FLY = 24;
	public static final short FIRE_PILLAR = 25;
	public static final short ICE = 26;
	public static final short ICE_FLY = 27;
	public static final short ARROW_SHOT = 28;
	/**
	 * BEAR_ATTACK shares 1 with BATTLE and MENU shares 0 with BTN; they differ only in which array
	 * they are used with.
	 */
	public static final short BEAR_ATTACK = 1;
	public static final short MENU = 0;
	
	/**
	 * The trailing comma adds no element: 29 names, indexes 0 to 28, ending at ARROW_SHOT.
	 */
	private String[] soundFiles = new String[] {
			"button.ogg", "bearAttack.ogg", "critical.ogg", "equip.ogg",
			"lose.ogg", "win.ogg", "page.ogg", "pick.ogg",
			"attack1.ogg", "attack2.ogg", "gold.ogg", "levelup.ogg",
			"underAttack.ogg", "angry.ogg", "hitBrick.ogg", "hitUnbreakable.ogg",
			"jump.ogg", "die1.ogg", "die2.ogg", "number.ogg",
			"warning.ogg", "bearjump.ogg", "fireball.ogg", "fireball2.ogg",
			"firebulletfly.ogg", "firepillar.ogg", "ice.ogg", "icebulletfly.ogg", "arrowShot.ogg", 		
	};
	
	private String[] musicFiles = new String[] {
			"menu.ogg", "battle.ogg",			
	};
	
	public String[] getSoundFiles() {
		return soundFiles;
	}

	@Override
	public String getSoundPrefix() {
		// The prefix is returned apart from the names, so the entries in soundFiles hold bare file
		// names only.
		return "sfx/";
	}

	public String[] getMusicFiles() {
		return musicFiles;
	}

	@Override
	public String getMusicPrefix() {
		return "music/";
	}

	@Override
	public int getSoundFileNumber() {
		// The count comes from the array, so adding a name to soundFiles updates it with no other
		// change.
		return soundFiles.length;
	}

	@Override
	public int getMusicFileNumber() {
		return musicFiles.length;
	}

	@Override
	public String getSoundFile(int idx) {
		// An index outside 0 to 28 throws ArrayIndexOutOfBoundsException; there is no bounds
		// check.
		return soundFiles[idx];
	}

	@Override
	public String getMusicFile(int idx) {
		return musicFiles[idx];
	 }
}
