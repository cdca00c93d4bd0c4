/*
 * Loads one scene's monster birth table from JSON and serves its rows by level offset or by global
 * level.
 */
package com.misalix.arthur.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;

public class SceneData {
	
	MonsterBirthProfile[][] data;
	int scene;
	
	private SceneData(){}
	
	public static SceneData loadSceneData(int scene)
	{
		SceneData sd = new SceneData();
		return sd.loadData(scene);
	}

	/**
	 * Reads the internal file db/monsterBirth<scene>.json as a two-dimensional array, one row per
	 * level offset in the scene.
	 */
	public SceneData loadData(int scene) {
		this.scene = scene;
		
		data = new Json().fromJson(MonsterBirthProfile[][].class
				, Gdx.files.internal("db/monsterBirth" + scene + ".json"));		
		return this;
	}
	
	public int getSceneNumber()
	{
		return scene;
	}
	
	/**
	 * 
	 * @param offset   [0,9]
	 */
	public MonsterBirthProfile[] getMonsterBirthAtOffset(int offset)
	{
		return data[offset];
	}
	
	/**
	 * 
	 * @param glv   [1,100]
	 */
	public MonsterBirthProfile[] getMonsterBirthAtLevel(int glv)
	{		
		int scene = Helper.globalLevel2Scene(glv);
		
		// A level that belongs to another scene is logged and yields null instead of a row.
		if(scene!=this.scene)
		{
			Gdx.app.log("BUG", "getMonsterBirthAtLevel " + glv + ", for scene" + this.scene);
			return null;
		}
		
		int off = Helper.globalLevel2sceneOffset(glv);
		return data[off];
	}
	
	public static class MonsterBirthProfile
	{
		public String monsterID;
		public int interval;
	}
	
}
