/*
 * Opens the screen and checks the starting speed and pitch labels, the starting picture, and that
 * the activity's SoundPool loaded exactly the listed raw sounds.
 */
package com.example.lisenok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.util.SparseIntArray;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void screenOpensWithLabelsPictureAndSounds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("1.0", ((TextView) activity.findViewById(R.id.textView8)).getText().toString());
        assertEquals("1000 Гц", ((TextView) activity.findViewById(R.id.textView9)).getText().toString());
        ImageView picture = activity.findViewById(R.id.imageView1);
        assertEquals(R.drawable.lisa_pic, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // Reads the activity's private SoundPool field and then the shadow's private map of loaded
        // sounds, whose values are raw resource ids.
        SoundPool sounds = ReflectionHelpers.getField(activity, "sounds");
        SparseIntArray loaded = ReflectionHelpers.getField(shadowOf(sounds), "idToRes");
        int[] raw = {R.raw.pravilno, R.raw.error_answer, R.raw.mo1, R.raw.mo2, R.raw.mo3, R.raw.mo4,
                R.raw.mo5, R.raw.o1, R.raw.o2, R.raw.o3, R.raw.o4, R.raw.o5, R.raw.m1, R.raw.m2,
                R.raw.m3, R.raw.m4, R.raw.m5};
        // An equal size plus each of the 17 distinct ids being present means every listed sound
        // was loaded once and nothing else was.
        assertEquals(raw.length, loaded.size());
        for (int res : raw) {
            assertTrue(loaded.indexOfValue(res) >= 0);
        }
    }
}
