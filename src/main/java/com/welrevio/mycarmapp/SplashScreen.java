/*
 * Shows a splash layout for 2 seconds, then checks the INTERNET permission and opens MainActivity,
 * finishing itself. A CountDownTimer started in onCreate drives the wait, and its onFinish calls
 * checkAndRequestPermissions. On API 23 and up, if the permission is missing, that method requests
 * it and returns false, leaving navigation to onRequestPermissionsResult. onDestroy cancels the
 * timer so it cannot fire after the activity is gone.
 */
package com.welrevio.mycarmapp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashScreen extends AppCompatActivity {
    /**
     * Both values are in milliseconds: the timer runs 2000 ms in total and ticks every 200 ms, but
     * onTick does nothing.
     */
    private static int SPLASH_TIME_OUT = 2000;
    private static int SPLASH_TIME_OUT_INTERVAL = 200;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private static final int ENABLE_REQUEST_LOCATION = 3;
    /**
     * Assigned in Start_Procedure from onCreate, so it is set by the time onDestroy runs.
     */
    private CountDownTimer CDT;

    private ToastHandler mToastHandler = new ToastHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        Start_Procedure();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending onFinish, so leaving the splash early does not launch MainActivity
        // afterwards.
        CDT.cancel();

    }

    private void Start_Procedure(){

        CDT = new CountDownTimer(SPLASH_TIME_OUT, SPLASH_TIME_OUT_INTERVAL) {

            @Override
            public void onFinish() {
                // A false result means a permission request is in progress, and the callback below
                // starts MainActivity instead.
                if(checkAndRequestPermissions())
                    Init_Activity();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }

        }.start();
    }

    private void Init_Activity(){
        Intent intent = new Intent(SplashScreen.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        this.finish();

    }

    // Check Permission Method
    private boolean checkAndRequestPermissions() {
        // Below API 23, permissions are granted at install time, so the method falls through and
        // returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int Internet = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (Internet != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.INTERNET);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                // Returning false stops onFinish from navigating while the system dialog is
                // showing.
                return false;
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            Map<String, Integer> perms = new HashMap<>();
            // Pre-setting INTERNET to granted means that if the result arrays leave it out, it
            // counts as granted.
            perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
            // Empty results, as when the request is interrupted, leave the splash on screen with
            // no navigation.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Unboxes the stored Integer and compares it with PERMISSION_GRANTED (0).
                if (perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission", "Bluetooth Admin, location services and Internet permission granted");
                    Init_Activity();
                } else {
                    // A denial is only logged. No new request is made, so the splash stays open.
                    Log.d("Permission", "Some permissions are not granted ask again ");
                }
            }
        }
    }

    /**
     * Display a dialog with OK and Cancel buttons
     * @param message message to display describing this context
     * @param okListener OK button listener
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // Both buttons share okListener, which must tell them apart by its "which" argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        new AlertDialog.Builder(SplashScreen.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("CANCEL", okListener)
                .create()
                .show();
    }



}
