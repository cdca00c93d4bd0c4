/*
 * Keeps the player's diamonds, coins, health and a rate counter, loading them from DB when
 * constructed and writing every change back. Health regains one point per ten minutes up to
 * maxHealth. A timer calls update each second and compares time since boot with updateTimeElapse.
 * updateTime holds the matching wall-clock time, so initTime and handleReboot can work out
 * recovery across a reboot or a clock change at startup. Health changes from the timer and from
 * level entry and exit are serialized on the timer object, and dispose cancels that timer.
 */
package com.cytavex.words.common;

import android.os.SystemClock;

import com.misalix.entry.DB;

import java.util.Timer;
import java.util.TimerTask;

public class MyAsset
{
	private int diamond;
	private int coins;
	private int health;
	private int maxHealth;
	private int rateN;

	private long updateTime;
	private long updateTimeElapse;
	/**
	 * Ten minutes in ms; one health point comes back per period.
	 */
	private final long recoverTime = 10 * 60 * 1000;
	private Timer timer;

	public MyAsset()
	{
		init();
	}

	public int getHealth()
	{
		return health;
	}

	void loadHealth()
	{
		health = (int) DB.getHealthNumber();
	}

	public int getMaxHealth()
	{
		return maxHealth;
	}

	void storeHealth()
	{
		DB.setHealthNumber(health);
	}

	void loadMaxHealth()
	{
	}

	public void storeHealth(int newHealth)
	{
		health = newHealth;
		storeHealth();
	}

	public void storeMaxHealth(int max)
	{
		maxHealth = max;
		storeMaxHealth();
	}

	public void storeMaxHealth()
	{
		DB.setMaxHealthNumber(maxHealth);
	}

	void loadDiamond()
	{
		diamond = (int) DB.getDiamondNumber();
		if (diamond == 10)
			if (diamond == 10)
			{
				diamond = (int) DB.getDiamondNumber();
			}
	}

	void loadCoin()
	{
		coins = (int) DB.getCoinNumber();
		if (coins == 30)
			if (coins == 30)
			{
				coins = (int) DB.getCoinNumber();
			}
	}

	void storeDiamond()
	{
		DB.setDiamondNumber(diamond);
	}

	void storeCoin()
	{
		DB.setCoinNumber(coins);
	}

	public int getDiamond()
	{
		return diamond;
	}

	public int getCoin()
	{
		return coins;
	}

	/**
	 * The lock covers only the addition; the DB write runs after it is released.
	 */
	public void addDiamond(int delta)
	{
		synchronized (this)
		{
			diamond += delta;
		}
		storeDiamond();
	}

	public void addCoin(int delta)
	{
		synchronized (this)
		{
			coins += delta;
		}
		storeCoin();
	}

	public void dispose()
	{
		timer.cancel();
	}

	public void storeAll()
	{
		storeDiamond();
		storeCoin();
		storeHealth();
		storeMaxHealth();
		storeUpdateTime(updateTime, updateTimeElapse);
	}

	void loadUpdateTime()
	{
		updateTime = DB
			.getTimeFor("lastUpdateTime", System.currentTimeMillis());
		updateTimeElapse = DB.getTimeFor("lastTimeElapse",
			SystemClock.elapsedRealtime());
	}

	void storeUpdateTime(long sysTime, long elapseTime)
	{
		DB.setTimeFor("lastUpdateTime", sysTime);
		DB.setTimeFor("lastTimeElapse", elapseTime);
	}

	public long getLeftRecoverTime()
	{
		if (health < maxHealth)
		{
			long elapse = SystemClock.elapsedRealtime();
			long want = updateTimeElapse + recoverTime;
			// Whole seconds left, rounded down: 250500 ms remaining gives 250, and a passed
			// deadline gives 0 through Math.max.
			long s = (want - elapse) / 1000;
			return Math.max(s, 0);
		}
		return 0;
	}

	void handleModifyTime(long currentTime)
	{
		// Counts whole periods by which the stored wall time lies ahead of now and takes that much
		// health. For example, 25 minutes ahead removes 2 points, never going below 0.
		int count = (int) (Math.max(updateTime - currentTime, 0) / recoverTime);
		health = Math.max(health - count, 0);
	}

	/** 如果 elapseTime 和新的定时冲突，则特殊处理 */
	void initTime()
	{
		long currentElapseTime = SystemClock.elapsedRealtime();
		if (updateTimeElapse >= currentElapseTime)
		{
			// 开机时间倒退，可能是设备重启
			handleReboot();
		} else if (health < maxHealth)
		{
			// Adds one point per full period passed and moves both stamps forward by exactly one
			// period each time, so leftover time counts toward the next point. For example, 25
			// minutes past the stamp gives 2 points with 5 minutes carried over.
			while (health < maxHealth && updateTimeElapse + recoverTime <= currentElapseTime)
			{
				health += 1;
				updateTimeElapse += recoverTime;
				updateTime += recoverTime;
			}
			storeHealth();
			storeUpdateTime(updateTime, updateTimeElapse);
		}
	}

	void handleReboot()
	{
		long currentTime = System.currentTimeMillis();
		// 修改了系统时间
		if (updateTime > currentTime)
		{
			handleModifyTime(currentTime);
			updateTime = currentTime;
			updateTimeElapse = SystemClock.elapsedRealtime();
			storeUpdateTime(updateTime, updateTimeElapse);
		} else if (health < maxHealth)
		{
			while (health < maxHealth && updateTime + recoverTime <= currentTime)
			{
				health += 1;
				updateTime += recoverTime;
			}
			storeHealth();
			// Rebuilds the boot-clock stamp from the wall-clock remainder so update keeps counting
			// the partial period. For example, 4 minutes since updateTime gives updateTimeElapse =
			// now - 240000.
			long sinceUpdate = System.currentTimeMillis() - updateTime;
			long now = SystemClock.elapsedRealtime();
			updateTimeElapse = now - sinceUpdate;
			storeUpdateTime(updateTime, updateTimeElapse);
		}
	}

	void loadRateN()
	{
		rateN = (int) DB.getInt("rateNumber", 0);
	}

	public void storeRate()
	{
		DB.setInt("rateNumber", rateN);
	}

	public int getRateN()
	{
		return rateN;
	}

	public void addRateN(int delta)
	{
		rateN += delta;
		storeRate();
	}

	void loadAll()
	{
		loadDiamond();
		loadCoin();
		loadHealth();
		loadMaxHealth();
		loadUpdateTime();
	}

	void init()
	{
		loadAll();
		initTime();

		// 每秒检查一次体力恢复
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				update();
			}
		}, 500, 1000);
	}

	public void onEnterLevel()
	{
		// Locks on timer, which init creates, so init must have run first.
		synchronized (timer)
		{
			// At full health no recovery period was running, so the countdown starts now;
			// otherwise the current one continues.
			if (health == maxHealth)
			{
				long time = System.currentTimeMillis();
				long elapse = SystemClock.elapsedRealtime();
				storeUpdateTime(time, elapse);
				updateTime = time;
				updateTimeElapse = elapse;
			}
			health = Math.max(health - 1, 0);
			storeHealth();
		}
	}

	public void onExitLevel(boolean success)
	{
		synchronized (timer)
		{
			if (success)
			{
				health += 1;
				storeHealth();
			}
		}
	}

	void update()
	{
		synchronized (timer)
		{
			if (health < maxHealth)
			{
				long currentTime = SystemClock.elapsedRealtime();
				if (updateTimeElapse + recoverTime <= currentTime)
				{
					health += 1;
					storeHealth();
					updateTimeElapse += recoverTime;
					// The boot clock moves by exactly one period to keep any leftover time, while
					// the wall clock is set to now.
					updateTime = System.currentTimeMillis();
					storeUpdateTime(updateTime, updateTimeElapse);
				}
			}
		}
	}
}
