package com.misalix.arthur.data;

public class BuffData {


	/**
	 * HP, COIN, EXP, GOAL and KILL act once; POWER and SPEED last for a number of seconds given by
	 * persistence.
	 */
	public enum BuffType {
		HP,			//直接补血
		COIN,		//直接赠送金币
		EXP,		//直接赠送经验
		GOAL,		//直接加分
		POWER,		//攻击临时加成 (乘效),秒
		SPEED,		//攻击速度加成 (乘效),秒
		CRITICAL_CHANCE,    //暴击率 (100)n 或 n%
		CRITICAL_EFFECT,    //暴击效果 (100)n 或 原来的n倍
		SHIELD,			//护盾
		KILL,			//杀死场景上的怪物
	}

	/**@purpose buff的生效方式：z直接赠送，buff存在一段时间*/
	public BuffType type;
/**
 * @purpose buff的生效持续时间或次数(time)
*/
     public int persistence;
/**
 * @purpose buff的生效值1(正常时间)
 */
     public int value;
    /**
     * @purpose buff的生效值2(最大时间)
     */
     public int value2;
/**
 * @purpose BUff的资源，text换化为label
*/
     public String texName;

}
