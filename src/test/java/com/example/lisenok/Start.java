/*
 * Builds the activity through its full start-up and prints one line per leaf view of the content
 * tree, giving class, id entry name and shown text or bar position, with "(off)" added for
 * disabled views.
 */
package com.example.lisenok;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does (create, start, resume, visible), with Robolectric standing in
 * for the device, and prints each view of the screen. Not a test: run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Groups print nothing themselves; only their leaves are printed, depth first in child
        // order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
            return;
        }
        // Views without an id show "-", since NO_ID has no resource entry name to look up.
        String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        // TextView is tested first, so buttons print their text; a SeekBar prints its progress and
        // max, such as "5 of 10".
        String shows = view instanceof TextView ? "\"" + ((TextView) view).getText() + "\""
                : view instanceof SeekBar ? ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax()
                : "";
        System.out.println(view.getClass().getSimpleName() + " " + id + " " + shows
                + (view.isEnabled() ? "" : " (off)"));
    }
}
