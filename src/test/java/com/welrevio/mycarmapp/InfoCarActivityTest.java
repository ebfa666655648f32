package com.welrevio.mycarmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;

import stubs.CarServerStub;

@RunWith(RobolectricTestRunner.class)
public class InfoCarActivityTest {

    private InfoCarActivity activity;

    @Before
    public void setUp() throws IOException {
        CarServerStub.start();
    }

    /** Opens the info screen for a plate as MainActivity does, and lets its 500 ms delay pass. */
    private AlertDialog open(String targa) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoCarActivity.class).putExtra("targa", targa);
        activity = Robolectric.buildActivity(InfoCarActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return dialog;
    }

    /** The lookup runs on a thread of its own: idles the main looper until it closes the dialog, within a bound. */
    private static void awaitDismiss(AlertDialog dialog) throws InterruptedException {
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }

    private void lookup(String targa) throws InterruptedException {
        awaitDismiss(open(targa));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int progress(int id) {
        return ((ProgressBar) activity.findViewById(id)).getProgress();
    }

    private int drawableOf(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lookupShowsTheCarOfTheServer() throws InterruptedException {
        lookup("AB123CD");
        assertEquals("Fiat 500 1.2 Lounge", text(R.id.modello_car_text));
        assertEquals("Potenza: 69 CV a 5500 giri/min", text(R.id.potenza_car_text));
        assertEquals("Coppia: 102 Nm a 3000 giri/min", text(R.id.coppia_car_text));
        assertEquals("69 CV", text(R.id.potenza_standard));
        assertEquals("69 CV", text(R.id.potenza_growth));
        Bitmap foto = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.car_foto)).getDrawable()).getBitmap();
        assertEquals(320, foto.getWidth());
        assertEquals(180, foto.getHeight());
    }

    @Test
    public void unknownPlateAndServerDownFillNothing() throws IOException, InterruptedException {
        lookup("ZZ000ZZ");
        assertEquals("", text(R.id.modello_car_text));
        assertNull(((ImageView) activity.findViewById(R.id.car_foto)).getDrawable());
        activity.findViewById(R.id.stage_1).performClick();
        assertEquals("", text(R.id.potenza_growth));

        CarServerStub.stop();
        try {
            lookup("AB123CD");
            assertEquals("", text(R.id.modello_car_text));
            assertEquals("", text(R.id.potenza_standard));
        } finally {
            CarServerStub.start();
        }
    }

    @Test
    public void aServerThatDoesNotAnswerLeavesTheScreenFree() throws IOException, InterruptedException {
        CarServerStub.stop();
        try (ServerSocket silent = new ServerSocket(new URL(Costanti.url_get_info_car).getPort(), 5, InetAddress.getLoopbackAddress())) {
            AlertDialog dialog = open("AB123CD");
            assertTrue(dialog.isShowing());
            silent.close();
            awaitDismiss(dialog);
        } finally {
            CarServerStub.start();
        }
    }

    @Test
    public void stagesGrowThePowerAndMoveTheOnButton() throws InterruptedException {
        lookup("AB123CD");
        activity.findViewById(R.id.stage_2).performClick();
        assertEquals("82 CV", text(R.id.potenza_growth));
        assertEquals(60, progress(R.id.potenza_main));
        assertEquals(50, progress(R.id.coppia_main));
        assertEquals(64, progress(R.id.accelerazione_main));
        assertEquals(60, progress(R.id.consumi_main));
        assertEquals(80, progress(R.id.potenza_car));
        assertEquals(R.drawable.button_off, drawableOf(R.id.stage_1));
        assertEquals(R.drawable.button_on, drawableOf(R.id.stage_2));
        assertEquals(R.drawable.button_off, drawableOf(R.id.stage_3));

        activity.findViewById(R.id.stage_3).performClick();
        assertEquals("89 CV", text(R.id.potenza_growth));
        assertEquals(R.drawable.button_off, drawableOf(R.id.stage_2));
        assertEquals(R.drawable.button_on, drawableOf(R.id.stage_3));
    }

    @Test
    public void backButtonClosesTheScreen() throws InterruptedException {
        lookup("AB123CD");
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cleanersStripWhatTheySay() {
        String raw = "Città\tA\nB\u0007";
        assertEquals("Citt\tA\nB\u0007", Gethttpsdata.removeNonAscii(raw));
        assertEquals("CittàAB", Gethttpsdata.removeNonPrintable(raw));
        assertEquals("CittàAB", Gethttpsdata.removeSomeControlChar(raw));
        assertEquals("CittàAB", Gethttpsdata.removeFullControlChar(raw));
    }
}
