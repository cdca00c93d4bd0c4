/*
 * Plain data holders for four kinds of gear: weapon, ring, amulet and armour. Their public fields
 * are filled elsewhere and are never checked. All four implement Ops, where getTag returns level
 * and getUnlockTag returns unlockLevel, so code can read a piece's level, unlock level, atlas name
 * and display name through one interface without knowing its type. The stat fields differ by kind,
 * and Weapon's attackSpeed is a short while Armor's is an int.
 */
package com.misalix.arthur.data;

/**
 * 武器的数据定义类
 */
public class Equipment {
	/** 武器、装备的标签（等级，中文名) */
	public  interface Ops {	short getTag(); short getUnlockTag(); String getResourceName();String getDisplayName(); }

	public static class Weapon implements Ops{
		/** 武器的等级 */
		public short level;
		/** 武器的解锁等级 */
		public short unlockLevel;
		/** 武器攻击速度提升 */
		public short attackSpeed;
		/** 武器暴击率提升 */
		public short criticalChance;
		/** 武器攻击力提升 */
		public int attackPower;
        /**
         * An int field is 0 unless set, so the initialiser only makes that default explicit.
         */
        public int hp = 0;

		/** 武器的ATLAS 资源 */
		public String resourceName;
		/** 武器的中文名 */
		public String displayName;
		/**
		 * Prices are shorts, so neither can exceed 32767.
		 */
		public short coinPrice;
		public short gemPrice;
		/**
		 * The tag is the level itself, so two pieces of the same level have equal tags.
		 */
		public short getTag(){ return level;};
		public short getUnlockTag(){ return unlockLevel;};
		public String getResourceName(){ return resourceName;};//提供给ATLAS 使用的名字
		public String getDisplayName(){ return displayName;};
	}

	/**
	 * 戒指提升hp
	 */
	public static class Ring implements Ops {

		public short level;
		public short unlockLevel;
		public int healthPoint;
		public int attackPower;
		/** 戒指的ATLAS 资源 */
		public String resourceName;
		/** 戒指的中文名 */
		public String displayName;

		public short coinPrice;
		public short gemPrice;
		public short getTag() {
			return level;
		}

		public short getUnlockTag() {
			return unlockLevel;
		}

		@Override
		public String getResourceName() {
			return resourceName;
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}
	}

	/**
	 * 项链提升暴击，增加攻击力
	 */
	public static class Amulet implements Ops {

		public short level;
		public short unlockLevel;
		public short criticalChance;
		public int attackPower;
		/** 项链的ATLAS 资源 */
		public String resourceName;
		/** 项链的中文名 */
		public String displayName;

		public short coinPrice;
		public short gemPrice;
		public short getTag() {
			return level;
		}

		public short getUnlockTag() {
			return unlockLevel;
		}

		@Override
		public String getResourceName() {
			return resourceName;
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}
	}

	/**
	 * 护甲提升血量和攻速
	 */
	public static class Armor implements Ops {

		public short level;
		public short unlockLevel;
		public int healthPoint;
		/** 攻击速度提升 */
		public int attackSpeed;
		/** 护甲的ATLAS 资源 */
		public String resourceName;
		/** 护甲的中文名 */
		public String displayName;

		public short coinPrice;
		public short gemPrice;

		public short getTag() {
			return level;
		}

		public short getUnlockTag() {
			return unlockLevel;
		}

		@Override
		public String getResourceName() {
			return resourceName;
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}
	}
}
