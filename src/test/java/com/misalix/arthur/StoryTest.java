/*
 * Plays levels and reads their story dialogs and tutorial tips off the stage. line() takes the
 * text of the dialog's first FontActor, and readDialog() polls it every frame, keeping each new
 * line until the dialog disappears and checking that the tile layer is paused before and running
 * again after.
 */
package com.misalix.arthur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;

/** D14 story dialogs, D15 tutorial tips. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest extends LevelTestBase {

    /** The line the dialog shows now, or null. */
    String line() {
        Group dialog = find("Dialog");
        if (dialog != null)
            for (Actor a : dialog.getChildren())
                if (a instanceof FontActor)
                    try {
                        // str is private, so it is read through reflection; a missing field fails
                        // the test as an AssertionError.
                        Field f = FontActor.class.getDeclaredField("str");
                        f.setAccessible(true);
                        return (String) f.get(a);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
        return null;
    }

    /** Collects each new line until the dialog closes; the game stays paused meanwhile. */
    List<String> readDialog() {
        List<String> lines = new ArrayList<String>();
        assertTrue(gs.tileLayer.isPausedSelf());
        until("the dialog closes", 15, () -> {
            String s = line();
            if (s == null)
                return true;
            // Only a change from the last kept line is added, so a line shown over many frames is
            // recorded once.
            if (lines.isEmpty() || !s.equals(lines.get(lines.size() - 1)))
                lines.add(s);
            return false;
        });
        assertFalse(gs.tileLayer.isPausedSelf());
        return lines;
    }

    @Test
    public void levelStartAndBossApproachShowDialogs() {
        play(2);
        frames(2); // the dialog pauses the game on its first act
        assertEquals(Arrays.asList("Taste my blade!"), readDialog());

        // start() switches from the running level straight to level 20.
        start(20);
        frames(2);
        // Level 20 opens with no dialog; its lines appear only as the bear nears.
        assertNull(line());
        until("the bear comes close", 10, () -> line() != null);
        assertEquals(Arrays.asList("Let me pass,\nlittle bear!", "Wuraaaaaa!"), readDialog());
    }

    @Test
    public void tutorialTipsFollowTheCamera() {
        play(1);
        frames(2);
        assertEquals(Arrays.asList("Why I'm here.It must be a dream"), readDialog());
        List<String> tips = new ArrayList<String>();
        List<Float> cameraX = new ArrayList<Float>();
        down(200, 240);
        // Each tut region is recorded once, with the camera x at the frame it first shows on the
        // stage.
        until("four tips", 30, () -> {
            for (Actor a : gs.getStage().getActors()) {
                Object r = a instanceof ScalableAnchorActor ? ((ScalableAnchorActor) a).getTextureRegion() : null;
                if (r instanceof AtlasRegion && ((AtlasRegion) r).name.startsWith("tut")
                        && !tips.contains(((AtlasRegion) r).name)) {
                    tips.add(((AtlasRegion) r).name);
                    cameraX.add(gs.tileLayer.getCamera().position.x);
                }
            }
            return tips.size() == 4;
        });
        up(200, 240);
        assertEquals(Arrays.asList("tut0", "tut1", "tut2", "tut3"), tips);
        // The third and fourth tips must appear only after the camera has scrolled past these x
        // values.
        assertTrue(cameraX.get(2) > 1136 && cameraX.get(3) > 1328);
    }
}
