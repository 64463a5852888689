/*
 * Stand-in for an analytics, feedback and update SDK that no registry serves. It sends nothing
 * anywhere: pause and resume are logged, feedback is a plain dialog on this device, and the update
 * check compares the app's versionCode with newestVersionCode, which no server fills in.
 */
package com.mobclick.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;

public final class b {

    /** The newest version this stand-in knows of; none (0) unless a test sets one. */
    public static int newestVersionCode = 0;

    private static d feedbackListener;
    private static a updateListener;

    public static void a(d listener) {
        feedbackListener = listener;
    }

    public static void a(a listener) {
        updateListener = listener;
    }

    /** Records a pause. */
    public static void a(Context context) {
        Log.i("mobclick", "pause " + context.getClass().getName());
    }

    /** Records a resume. */
    public static void b(Context context) {
        Log.i("mobclick", "resume " + context.getClass().getName());
    }

    /** Opens the feedback dialog: 0 when a text was sent, 1 when it was empty. */
    public static void c(Context context) {
        final EditText text = new EditText(context);
        new AlertDialog.Builder(context).setTitle("反馈").setView(text)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (feedbackListener != null) {
                            feedbackListener.a(text.getText().toString().isEmpty() ? 1 : 0);
                        }
                    }
                }).show();
    }

    /** The update check's setting; this stand-in has none. */
    public static void a() {
    }

    /**
     * Checks for an update and reports, after the caller has returned as a network check would,
     * 1 when the app is up to date and 0 when a newer version exists.
     */
    public static void d(Context context) {
        int own;
        try {
            own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            own = 0;
        }
        final int status = newestVersionCode > own ? 0 : 1;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.a(status);
                }
            }
        });
    }
}
