package jp.cyriria.sdkcore.unity.activities;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The base of the product's Unity activities: the Unity player activity, which creates the player in
 * onCreate and shows it as its content.
 */
public class CustomActivity extends UnityPlayerActivity {
}
