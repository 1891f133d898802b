/*
 * Drives the tone jobs through the activity's buttons and bars and captures every buffer written
 * to an AudioTrack through a ShadowAudioTrack listener. Tone lengths come from byte counts in
 * played(), pitch from left-channel sign changes in crossings(), and expected dash and dot
 * sequences from pattern(). Every read first waits for the activity's toneExecutor and checks that
 * no write ran on the main thread.
 */
package com.example.lisenok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

/** The jobs that sound tones, through the real buttons and bars, listening to what is written. */
@RunWith(RobolectricTestRunner.class)
public class TonesTest {

    private final List<byte[]> tones = new ArrayList<>();
    private MainActivity activity;
    /**
     * Stays true once any write happens on the main looper's thread.
     */
    private boolean playedOnUiThread;

    @Before
    public void start() {
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            tones.add(data);
            playedOnUiThread |= Looper.getMainLooper().isCurrentThread();
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void dotAndDash() {
        click(R.id.button9);
        click(R.id.button10);
        // At speed 1.0 a dot lasts 100 ms and a dash 300 ms.
        assertEquals(Arrays.asList(100L, 300L), played());
    }

    @Test
    public void speedBarSetsTheToneLengths() {
        drag(R.id.sbWeight, 15);
        assertEquals("1.5", text(R.id.textView8));
        click(R.id.button10);
        assertEquals(Arrays.asList(450L), played());

        // 3 is below the floor: the bar is put back to 5, shown as 0.5, and a dot lasts 100 × 0.5
        // = 50 ms.
        drag(R.id.sbWeight, 3);
        assertEquals("0.5", text(R.id.textView8));
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.sbWeight)).getProgress());
        click(R.id.button9);
        assertEquals(Arrays.asList(50L), played());
    }

    @Test
    public void pitchBarRoundsDownToHundredsWithAFloor() {
        drag(R.id.sbWeight3, 1250);
        assertEquals("1200 Гц", text(R.id.textView9));
        click(R.id.button9);
        waitForTones();
        // 1200 Hz for 0.1 s is 120 cycles with two sign changes each; the tolerance of 2 allows
        // for where the tone starts and stops.
        assertEquals(240, crossings(tones.get(0)), 2); // 1200 Hz for 0.1 s

        // 150 is under the floor; the bar is put to 200, giving 200 × 0.1 × 2 = 40 sign changes.
        drag(R.id.sbWeight3, 150);
        assertEquals("200 Гц", text(R.id.textView9));
        assertEquals(200, ((SeekBar) activity.findViewById(R.id.sbWeight3)).getProgress());
        click(R.id.button9);
        waitForTones();
        assertEquals(40, crossings(tones.get(1)), 2);
    }

    @Test
    public void callSignSetsPickThePrefix() {
        // Each set relabels the fox buttons and picks their patterns; here fox 1 is 3 dashes then
        // 1 dot.
        clickText("ОЕ");
        assertEquals("1 лиса - ОЕ", text(R.id.button11));
        click(R.id.button11);
        assertEquals(pattern(3, 1, 1), played());

        clickText("МЕ");
        assertEquals("3 лиса - МС", text(R.id.button13));
        click(R.id.button13);
        assertEquals(pattern(2, 3, 1), played());

        clickText("МОЕ");
        assertEquals("5 лиса - МО5", text(R.id.button15));
        click(R.id.button15);
        assertEquals(pattern(5, 5, 1), played());
    }

    @Test
    public void repeatReplaysTheChosenFoxEverySecond() {
        int[] others = {R.id.button16, R.id.button9, R.id.button10, R.id.button, R.id.button2,
                R.id.button3, R.id.button8, R.id.button4, R.id.button5, R.id.button6};
        click(R.id.button7);
        assertEquals("Повтор выкл.", text(R.id.button7));
        assertEnabled(false, others);
        click(R.id.button12);
        // Choosing a fox plays nothing at once; each following second of main looper time plays
        // its 5-dash 2-dot pattern once.
        assertEquals(0, played().size());
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(pattern(5, 2, 1), played());
        }

        click(R.id.button7);
        assertEquals("Повтор вкл.", text(R.id.button7));
        assertEnabled(true, others);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, played().size());
    }

    @Test
    public void singingPlaysTheSampleThenThePattern() {
        // Bar at 5 is speed 0.5, which halves every tone and makes the sample play at rate 2.
        drag(R.id.sbWeight, 5);
        click(R.id.button8);
        int[] others = {R.id.button, R.id.button2, R.id.button3, R.id.button9, R.id.button10,
                R.id.button7, R.id.button16, R.id.button4, R.id.button5, R.id.button6};
        assertEnabled(false, others);
        clickText("ОЕ");
        click(R.id.button14);
        SoundPool sounds = ReflectionHelpers.getField(activity, "sounds");
        // The fox's sample goes to SoundPool first, then the 3-dash 4-dot pattern at half length.
        assertEquals(2f, shadowOf(sounds).getResourcePlaybacks(R.raw.o4).get(0).rate, 0f);
        assertEquals(pattern(3, 4, 0.5), played());

        click(R.id.button8);
        assertEnabled(true, others);
    }

    @Test
    public void riddleIsGuessedWithTheFoxButtons() {
        SoundPool sounds = ReflectionHelpers.getField(activity, "sounds");
        int[] foxes = {R.id.button11, R.id.button12, R.id.button13, R.id.button14, R.id.button15};
        int[] controls = {R.id.button7, R.id.button16, R.id.button9, R.id.button10, R.id.button,
                R.id.button2, R.id.button3, R.id.button8, R.id.button4, R.id.button5, R.id.button6};
        click(R.id.button16);
        List<Long> riddle = played();
        // A riddle is five dashes then as many dots as the drawn fox's number, so the fox is the
        // count minus 5; 8 tones means fox 3.
        int fox = riddle.size() - 5;
        assertEquals(pattern(5, fox, 1), riddle);
        assertEquals("Угадай!", text(R.id.textView5));
        assertEquals("1", text(R.id.textView11));

        // foxes[fox % 5] is the next fox, wrapping fox 5 to fox 1, so this guess is always wrong.
        click(foxes[fox % 5]);
        assertEquals("Нет", text(R.id.textView5));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.error_answer));
        assertEquals("1", text(R.id.textView3));
        assertEnabled(false, controls);

        // foxes[fox - 1] is the drawn fox's own button, since button11 is fox 1.
        click(foxes[fox - 1]);
        assertEquals("Да", text(R.id.textView5));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.pravilno));
        assertEquals("1", text(R.id.textView7));
        assertEquals("2", text(R.id.textView3));
        assertEnabled(true, controls);

        shadowOf(sounds).clearPlayed();
        // With no riddle open, a fox button just plays its pattern, changes no count and plays no
        // answer sound.
        click(R.id.button11);
        assertEquals(pattern(5, 1, 1), played());
        assertEquals("2", text(R.id.textView3));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.pravilno));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.error_answer));

        Set<Integer> drawn = new HashSet<>();
        // Draws riddles until all five foxes have come up, at most 100, answering each right so
        // every draw starts from a closed riddle.
        for (int i = 0; i < 100 && drawn.size() < 5; i++) {
            click(R.id.button16);
            fox = played().size() - 5;
            drawn.add(fox);
            click(foxes[fox - 1]);
        }
        assertEquals(Set.of(1, 2, 3, 4, 5), drawn);
    }

    /** Lengths in ms of the tones written since the last call: 44100 stereo 16-bit frames a second. */
    private List<Long> played() {
        waitForTones();
        List<Long> ms = new ArrayList<>();
        for (byte[] tone : tones) {
            // 176.4 bytes per ms is 44100 frames × 2 channels × 2 bytes / 1000; a 100 ms tone is
            // 17640 bytes.
            ms.add(Math.round(tone.length / 176.4));
        }
        tones.clear();
        return ms;
    }

    /** Waits for the tones queued so far, which must not hold up the UI thread. */
    private void waitForTones() {
        try {
            // Waits until an empty task on the activity's executor has run, which covers the tones
            // queued before it if the executor runs tasks in order; any failure becomes an
            // assertion error.
            ReflectionHelpers.<ExecutorService>getField(activity, "toneExecutor").submit(() -> {}).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertFalse(playedOnUiThread);
    }

    private static List<Long> pattern(int dashes, int dots, double k) {
        List<Long> ms = new ArrayList<>();
        for (int i = 0; i < dashes + dots; i++) {
            // Dashes first, then dots, each rounded after scaling; pattern(3, 1, 0.5) gives 150,
            // 150, 150, 50.
            ms.add(Math.round((i < dashes ? 300 : 100) * k));
        }
        return ms;
    }

    /** Sign changes of the left channel. */
    private static int crossings(byte[] tone) {
        ShortBuffer samples = ByteBuffer.wrap(tone).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int n = 0;
        // Samples are interleaved left, right, so even indexes are the left channel; each is
        // compared with the previous left sample, with zero counting as positive.
        for (int i = 2; i < samples.limit(); i += 2) {
            if ((samples.get(i) < 0) != (samples.get(i - 2) < 0)) n++;
        }
        return n;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void clickText(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // findViewsWithText matches substrings regardless of case, so "ОЕ" also finds "МОЕ"
            // and labels such as "1 лиса - ОЕ"; only an exact match is clicked.
            if (((TextView) view).getText().toString().equals(text)) view.performClick();
        }
    }

    /** Moves a bar as a drag that ends there. */
    private void drag(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        // Hands the bar to the activity's end-of-drag handler, as a user's release would.
        activity.onStopTrackingTouch(bar);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertEnabled(boolean enabled, int... ids) {
        for (int id : ids) {
            assertEquals(activity.getResources().getResourceEntryName(id), enabled,
                    activity.findViewById(id).isEnabled());
        }
    }
}
