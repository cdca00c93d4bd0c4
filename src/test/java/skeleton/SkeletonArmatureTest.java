package skeleton;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Plain JUnit: Gdx.files.internal reads the test resources, no GL is needed without a skin.
 * skeleton/small.xml: body moves x -20 -> -10 in walk (4 ticks in, 20 a loop), head follows it and
 * moves 10 down;
 * attack plays once in 10 ticks with no transition (to = 0), body -20 -> 0 then held.
 */
public class SkeletonArmatureTest {
	private Files oldFiles;
	private SkeletonArmature armature;

	@Before
	public void setUp() {
		oldFiles = Gdx.files;
		// Gdx.files is static and the skeleton loader reads through it; it is replaced for each
		// test and put back after.
		Gdx.files = new Files() {
			public FileHandle internal(String path) {
				// Paths resolve against the test classpath, so a missing resource fails here.
				return new FileHandle(new File(getClass().getResource("/" + path).getFile()));
			}
			public FileHandle getFileHandle(String path, FileType type) { return internal(path); }
			public FileHandle classpath(String path) { return internal(path); }
			// Only internal and classpath reads are needed.
			public FileHandle external(String path) { return null; }
			public FileHandle absolute(String path) { return null; }
			public FileHandle local(String path) { return null; }
			public String getExternalStoragePath() { return null; }
			public boolean isExternalStorageAvailable() { return false; }
			public String getLocalStoragePath() { return null; }
			public boolean isLocalStorageAvailable() { return false; }
		};
		// Built again before each test, so each test starts from a fresh armature.
		armature = Factory.getInstance().getSkeleton("skeleton/small.xml").buildArmature("small");
	}

	@After
	public void tearDown() {
		Gdx.files = oldFiles;
	}

	private void ticks(int n) {
		for (int i = 0; i < n; i++) {
			armature.update();
		}
	}

	private float x(String bone) {
		// tx is the bone's x after its parents are applied.
		return armature.getBone(bone).getGlobalTransformMatrix().tx;
	}

	@Test
	public void walkPutsBodyBetweenKeyframesByTime() {
		armature.animation.gotoAndPlay("walk", -1, -1, true, -2);
		ticks(4 + 5);   // a quarter of the loop: half way through the first keyframe
		// 5 of the 10 ticks of the first keyframe: -20 + 0.5 * 10 = -15.
		assertEquals(-15f, x("body"), 1e-3f);
		assertEquals(-60f, armature.getBone("body").getGlobalTransformMatrix().ty, 1e-3f);
		// head follows body, so its x matches.
		assertEquals(-15f, x("head"), 1e-3f);
		assertEquals(-105f, armature.getBone("head").getGlobalTransformMatrix().ty, 1e-3f);
		ticks(10);      // second keyframe blends back to the first
		// 5 ticks into the second keyframe, from -10 back toward -20: -10 - 5 = -15.
		assertEquals(-15f, x("body"), 1e-3f);
		assertEquals(-105f, armature.getBone("head").getGlobalTransformMatrix().ty, 1e-3f);
	}

	@Test
	public void playOnceCompletesOnceAndStops() {
		final int[] done = new int[1];
		final int[] at80 = new int[1];
		armature.animation.setOnComplete("attack", new Runnable() {
			public void run() {
				done[0]++;
			}
		});
		armature.animation.setOnPercentage("attack", 0.8f, new Runnable() {
			public void run() {
				at80[0]++;
			}
		});
		armature.animation.gotoAndPlay("attack", -1, -1, false, -2);
		ticks(1 + 4);   // zero-length transition, then 4 of 10 ticks: 80% of the first keyframe
		// -20 + 0.8 * 20 = -4.
		assertEquals(-4f, x("body"), 1e-3f);
		ticks(4);
		// 8 of 10 ticks is 80%, so the percentage callback has run once, and completion has not
		// come yet.
		assertEquals(1, at80[0]);
		assertEquals(0, done[0]);
		ticks(2);
		// Completion comes once all 10 ticks are played.
		assertEquals(1, done[0]);
		// Played once, the animation holds its last pose: no more callbacks, and body stays at 0.
		ticks(50);
		assertEquals(1, done[0]);
		assertEquals(1, at80[0]);
		assertEquals(0f, x("body"), 1e-3f);
		assertEquals(-70f, armature.getBone("body").getGlobalTransformMatrix().ty, 1e-3f);
	}

	@Test
	public void loopGoesOn() {
		final int[] done = new int[1];
		armature.animation.setOnComplete("walk", new Runnable() {
			public void run() {
				done[0]++;
			}
		});
		armature.animation.gotoAndPlay("walk", -1, -1, true, -2);
		ticks(4 + 20 * 5 + 2);   // fifth loop done, 2 ticks into the next
		// A looping animation never reports completion.
		assertEquals(0, done[0]);
		// 2 ticks into a new loop, from -20 toward -10 over 10 ticks: -20 + 2 = -18.
		assertEquals(-18f, x("body"), 1e-3f);
	}
}
