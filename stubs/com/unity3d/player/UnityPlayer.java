/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer: a plain view that records the activity it
 * is created for in currentActivity; quit() lets go of that activity. No engine runs.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    private final Activity activity;

    public UnityPlayer(final Activity activity) {
        super(activity);
        this.activity = activity;
        currentActivity = activity;
    }

    public void quit() {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
