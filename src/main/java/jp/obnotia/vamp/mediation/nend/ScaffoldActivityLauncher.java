/*
 * Runnable posted by NendAdapter.show that clears the destroyed flag and starts ScaffoldActivity
 * from the caller's activity.
 */
package jp.obnotia.vamp.mediation.nend;

import android.app.Activity;
import android.content.Intent;

class ScaffoldActivityLauncher implements Runnable {

    public final Activity activity;

    @Override
    public void run() {
        // Cleared before starting; otherwise the new ScaffoldActivity would see the flag from the
        // last destroy and finish at once in onCreate.
        FullScreenContentStateManager.INSTANCE.destroyed = false;
        final Intent intent = new Intent(activity, ScaffoldActivity.class).setAction(Intent.ACTION_VIEW);
        activity.startActivity(intent);
    }

    public ScaffoldActivityLauncher(Activity activity) {
        super();
        this.activity = activity;
    }

}
