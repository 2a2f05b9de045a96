/*
 * Launcher activity for the Unity player that stores the launch intent's data string for static
 * lookup, forwards later intents to Firebase message handling, and opens URLs in a browser with
 * extra HTTP headers built from a JSON object. The static field is written in onCreate and read
 * through getIntentDataString, so it keeps its value until the next onCreate.
 */
package jp.cyriria.product.leo.application;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import jp.cyriria.sdkcore.unity.activities.CustomActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomLauncherActivity extends CustomActivity {
    protected void onNewIntent(Intent intent) {
        // Each new intent is copied as extras into a start request for MessageForwardingService
        // with the message receive action.
        Intent msgforward = new Intent(this, MessageForwardingService.class);
        msgforward.setAction("com.google.android.c2dm.intent.RECEIVE");
        msgforward.putExtras(intent);
        startService(msgforward);
    }
    private static String intentDataString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A player left in the inherited field is quit and cleared before the superclass creates
        // the activity.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        
        Intent intent = getIntent();
        // Captured before super.onCreate; with no intent, any value from an earlier launch is
        // cleared.
        if(intent != null) {
            intentDataString = intent.getDataString();
        } else {
            intentDataString = null;
        }
        super.onCreate(savedInstanceState);
    }
    
    public static String getIntentDataString() {
        return intentDataString;
    }
    
    public static boolean openBrowserWithHeaders(String url, String headers) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Bundle extra = new Bundle();
        if(!TextUtils.isEmpty(headers)) {
            try {
                JSONObject headerJson = new JSONObject(headers);
                // Each top-level key becomes a header name, so {"X-Token":"abc"} sends X-Token:
                // abc. Malformed JSON returns false without opening anything.
                for(Iterator<String> jKeys = headerJson.keys(); jKeys.hasNext();) {
                    String key = jKeys.next();
                    extra.putString(key, headerJson.getString(key));
                }
            } catch (JSONException e) {
                return false;
            }
        }
        intent.putExtra(Browser.EXTRA_HEADERS, extra);
        
        // A running Unity activity is needed to start the browser; without one the intent is
        // dropped and false is returned.
        Activity activity = UnityPlayer.currentActivity;
        if(activity != null) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }
}
