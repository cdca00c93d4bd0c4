package com.misalix.arthur.data;

/**
 * 子弹数据
 */
public class BulletData {
	/**
	 * 子弹一次的数量
	 */
	public short N;
	/**
	 * 子弹的射速
	 */
	public short Speed;
	/**
	 * 子弹的攻击间隔 (毫秒)
	 */
	public int Interval;
	/**
	 *子弹的图片 资源
	 */
	public String ResourceName;

}
