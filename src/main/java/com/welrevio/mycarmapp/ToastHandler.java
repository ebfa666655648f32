/*
 * Shows toasts from any thread by posting the Toast call to a Handler created in the constructor.
 * That Handler is bound to the Looper of the thread that built the object. Each showToast starts a
 * short-lived thread whose only job is to post the Runnable.
 */
package com.welrevio.mycarmapp;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastHandler{
    private Handler mHandler;
    private Context mContext;

    public ToastHandler(Context mContext) {
        this.mContext = mContext;
        // Handler() binds to the current thread's Looper, so the object must be built on a thread
        // that has one, such as the main thread during field initialisation.
        mHandler = new Handler();
    }

    private void runRunnable(final Runnable runnable) {
        Thread mythread = new Thread() {
            @Override
            public void run() {
                //thread per far partire il runnable
                mHandler.post(runnable);
            }
        };
        mythread.start();
        mythread.interrupt();
    }

    public void showToast(int id, int duration) {
        runRunnable(() -> {
            // The resource id is resolved when the Runnable runs on the handler's thread, not when
            // showToast is called.
            String text = mContext.getResources().getString(id);
            Toast.makeText(mContext, text, duration).show();
        });
    }

    public void showToast(CharSequence text, int duration) {
        runRunnable(() -> Toast.makeText(mContext, text, duration).show());
    }

}
