package com.welrevio.mycarmapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.CarServerStub;

/**
 * Starts the app from the launcher activity of its manifest, as its host would, against stubs/:
 * mvn test -Dtest=StartApp -Dtarga=PLATE [-Dstage=N]. It is no test; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private Activity current;

    @Test
    public void run() throws Exception {
        CarServerStub.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        open(pm.getLaunchIntentForPackage(app.getPackageName()));

        ((EditText) current.findViewById(R.id.targa_text)).setText(System.getProperty("targa", ""));
        System.out.println("> tap start_button");
        current.findViewById(R.id.start_button).performClick();
        settle();

        String stage = System.getProperty("stage");
        if (stage != null) {
            System.out.println("> tap stage_" + stage);
            current.findViewById(app.getResources().getIdentifier("stage_" + stage, "id", app.getPackageName())).performClick();
            show();
        }
    }

    private void open(Intent intent) throws Exception {
        current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
    }

    /** Lets 3 s of the app's time pass and any open dialog close, shows the screen, and follows the activity that it starts. */
    private void settle() throws Exception {
        for (int i = 0; i < 30 || i < 300 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (ShadowToast.getLatestToast() != null)
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        show();
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next != null)
            open(next);
    }

    private void show() {
        System.out.println("== " + current.getClass().getSimpleName() + (current.isFinishing() ? " (finished)" : ""));
        show(current.findViewById(android.R.id.content));
    }

    private void show(View view) {
        String name = view.getId() > 0 ? current.getResources().getResourceEntryName(view.getId()) + ": " : "";
        if (view instanceof TextView && ((TextView) view).length() > 0)
            System.out.println("  " + name + ((TextView) view).getText());
        else if (view instanceof ProgressBar && !name.isEmpty())
            System.out.println("  " + name + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable image = (BitmapDrawable) ((ImageView) view).getDrawable();
            int res = shadowOf(image).getCreatedFromResId();
            System.out.println("  " + name + (res > 0 ? current.getResources().getResourceEntryName(res) + " " : "")
                    + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight());
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                show(((ViewGroup) view).getChildAt(i));
    }
}
