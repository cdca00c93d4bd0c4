/*
 * Loads and caches per-scene data read with libGDX Json from internal files: map events and
 * monster distribution tables, each indexed by level and then by entry. getSceneTables keeps one
 * cached instance and reloads it only when a different scene number is asked for, so an object
 * held from an earlier scene stays as it was. The monster configuration array is loaded lazily on
 * the first getMonsterConfig call and is shared by all scenes.
 */
package com.misalix.arthur;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

public class SceneTables {
	public static class MyMapEvent {
		public short type;
		public short index;
	}
	public static class MonsterTable {
		public int interval;
		public int[] monsters;
	}
	public static class MonsterConfig {
		public int id;
		public String name;
		/**
		 * 怪物基础移动速度（像素/秒)
		 */
		public int speed;
		public short hp;
		public short attackInterval;
		/**
		 * 攻击伤害
		 */
		public short power;
		public boolean cai;
		/**
		 * ai type
		 *      0 flying out and come back
		 *      1 lurk out and come back
		 *      2 follow
		 *      3 attack & run 
		 */
		public short aiType;
	}
	/**
	 * map events
	 * --number of screens
	 *   --number of events per screen
	 */
	private MyMapEvent[][] events;
	/**
	 * array of monster distribution table
	 */
	private MonsterTable[][] monsterTable;
	private int scene;
	
	private static SceneTables tabs = null;
	
	/**
	 * The id is used directly as the array index, so ids must match positions in the JSON array;
	 * an id outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public static MonsterConfig getMonsterConfig(int id) {
		if(monsterTab == null) {
			monsterTab = loadMonsterTable();
		}
		return monsterTab[id];
	}
	public MyMapEvent[] getMapEvent(int lv) {
		return events[lv];
	}
	public MonsterTable[] getMonsterDistributionTable(int lv) {
		return monsterTable[lv];
	}
	
	public int getSceneNumber() {
		return scene;
	}
	public short getEventTypeAt(int index, int level) {
		return events[level][index].type;
	}
	public MonsterTable getMonsterInfoAt(int index, int level) {
		return monsterTable[level][index];
	}
	
	public static SceneTables getSceneTables(int sceneNumber) {
		if(tabs == null || tabs.getSceneNumber() != sceneNumber) {
			tabs = loadSceneData(sceneNumber);
		}
		return tabs;
	}
	
	private static MonsterConfig[] loadMonsterTable() {
		Json j = new Json();
		FileHandle fh = Gdx.files.internal("db/monsterTable");
		return j.fromJson(MonsterConfig[].class, fh);
	}
	private static SceneTables loadSceneData(int sceneNumber) {
		Json j = new Json();
		// File names append the scene number, so scene 3 reads db/events3 and db/monster3.
		String eFile = "db/events" + sceneNumber;
		String mFile = "db/monster" + sceneNumber;
		SceneTables t = new SceneTables();
		t.scene = sceneNumber;
		FileHandle fh;
		fh = Gdx.files.internal(eFile);
		t.events = j.fromJson(MyMapEvent[][].class, fh);
		fh = Gdx.files.internal(mFile);
		t.monsterTable = j.fromJson(MonsterTable[][].class, fh);
		return t;
	}
	private static MonsterConfig[] monsterTab = null;
}
