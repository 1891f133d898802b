/*
 * Plays the two lessons through the real buttons, with ShadowMediaPlayer told each file's length,
 * and advances the main looper's clock to check that the position bar, the picture and the other
 * buttons' enabled state follow playback. Time moves only through seconds(), so each check sees a
 * whole number of seconds played.
 */
package com.example.lisenok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The lessons, with ShadowMediaPlayer told their lengths as a device's decoder would. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

    /**
     * Buttons expected off while a lesson plays and on again once it ends or is stopped.
     */
    private static final int[] OFF_WHILE_PLAYING = {R.id.button, R.id.button2, R.id.button3,
            R.id.button11, R.id.button12, R.id.button13, R.id.button14, R.id.button15, R.id.button9,
            R.id.button10, R.id.button7, R.id.button16, R.id.button8};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Position bar whose max is the lesson length in ms and whose progress is the playback
     * position in ms.
     */
    private SeekBar position;

    @Before
    public void start() {
        lasts(R.raw.u1, 380_000);
        lasts(R.raw.u2, 150_000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        position = activity.findViewById(R.id.sbWeight2);
    }

    @Test
    public void lessonOnePicturesFollowTheTime() {
        activity.findViewById(R.id.button).performClick();
        assertEquals(380_000, position.getMax());
        assertEnabled(false);

        seconds(10);
        assertEquals(10_000, position.getProgress(), 50);
        assertEquals(R.drawable.u1_pic1, picture());
        seconds(10);
        assertEquals(R.drawable.u1_pic2, picture());
        seconds(30); // 50 s lies in the gap after u1_pic3
        assertEquals(R.drawable.u1_pic3, picture());
        seconds(40);
        assertEquals(R.drawable.u1_pic4, picture());

        // 10 + 10 + 30 + 40 + 291 = 381 s, one second past the 380 s length, so completion has
        // turned the buttons back on.
        seconds(291);
        assertEnabled(true);
    }

    @Test
    public void lessonTwoHasItsOwnPictures() {
        activity.findViewById(R.id.button2).performClick();
        seconds(21);
        assertEquals(R.drawable.u2_pic1, picture());
        seconds(29);
        assertEquals(R.drawable.u2_pic2, picture());
    }

    @Test
    public void pauseContinueSeekStopAndLeave() {
        activity.findViewById(R.id.button).performClick();
        seconds(10);
        int held = position.getProgress();
        activity.findViewById(R.id.button4).performClick();
        seconds(5);
        assertEquals(held, position.getProgress());
        activity.findViewById(R.id.button5).performClick();
        seconds(5);
        // No tolerance here: while paused the position stays at held, and five more seconds of
        // play add exactly 5000 ms.
        assertEquals(held + 5_000, position.getProgress());

        position.setProgress(200_000);
        // Ends the drag as a user's release would, so the activity seeks to 200000 ms; one second
        // later the position is 201000.
        activity.onStopTrackingTouch(position);
        seconds(1);
        assertEquals(201_000, position.getProgress(), 50);
        assertEquals(R.drawable.u1_pic8, picture());

        activity.findViewById(R.id.button6).performClick();
        assertEquals(R.drawable.lisa_pic, picture());
        assertEnabled(true);

        activity.findViewById(R.id.button2).performClick();
        // Lesson 2 is started and the activity torn down; an idle looper with no task scheduled
        // shows nothing keeps posting position updates afterwards.
        controller.pause().stop().destroy();
        seconds(1);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * The URI must match the one the activity gives MediaPlayer, or ShadowMediaPlayer has no
     * length for it; the 0 is the preparation delay.
     */
    private static void lasts(int raw, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.example.lisenok/" + raw),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    private static void seconds(int n) {
        // Advances the paused main looper's clock, running every task due in that span; the shadow
        // player's position moves with that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    private int picture() {
        return shadowOf(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
    }

    private void assertEnabled(boolean enabled) {
        for (int id : OFF_WHILE_PLAYING) {
            assertEquals(activity.getResources().getResourceEntryName(id), enabled, activity.findViewById(id).isEnabled());
        }
    }
}
