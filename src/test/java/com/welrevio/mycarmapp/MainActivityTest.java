package com.welrevio.mycarmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void search(String plate) {
        ((EditText) activity.findViewById(R.id.targa_text)).setText(plate);
        activity.findViewById(R.id.start_button).performClick();
    }

    /** ToastHandler posts from a thread of its own: idles the main looper until the toast is there, within a bound. */
    private static String awaitToast() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shortPlateShowsTheToastAndOpensNothing() throws InterruptedException {
        search("AB123C");
        assertEquals("Inserire una targa valida", awaitToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fullPlateOpensInfoCarActivityWithThePlate() {
        search("AB123CD");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoCarActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("AB123CD", started.getStringExtra("targa"));
    }

    @Test
    public void toastHandlerShowsAStringResource() throws InterruptedException {
        new ToastHandler(activity).showToast(R.string.app_name, Costanti.SHOW_PERIOD);
        assertEquals(activity.getString(R.string.app_name), awaitToast());
    }
}
