/*
 * Stand-in for an outside start-up SDK that no registry serves: it starts nothing and only logs
 * each call.
 */
package cn.yc;

import android.app.Activity;
import android.util.Log;

public final class Startup {

    public static void prepare(Activity activity) {
        Log.i("Startup", "prepare");
    }

    public static void attach(Activity activity) {
        Log.i("Startup", "attach");
    }

    public static void start(Activity activity) {
        Log.i("Startup", "start");
    }
}
