/*
 * Starts ScaffoldActivity from the caller's activity when posted to the main looper. It first
 * clears the shared destroyed flag so the new instance is not finished immediately.
 */
package jp.obnotia.vamp.mediation.lineads;

import android.app.Activity;
import android.content.Intent;

class ScaffoldActivityLauncher implements Runnable {
    public final Activity activity;

    @Override
    public void run() {
        FullScreenContentStateManager.INSTANCE.destroyed = false;
        Intent intent = new Intent(activity, ScaffoldActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        activity.startActivity(intent);
    }

    public ScaffoldActivityLauncher(Activity activity) {
        this.activity = activity;
    }
}
