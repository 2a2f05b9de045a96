/*
 * Shows one content object full screen, either as a 3D model or in a live AR camera view, and the
 * mode switch chooses between them. onCreate reads the configuration and content from saved state
 * or the launching intent. It stacks the 3D view, the AR view and a transparent overlay of buttons
 * in one FrameLayout. If setup fails, it posts an UNKNOWN ArEvent when anyone subscribes and then
 * finishes. onResume builds the AR session when none is active and resumes the view for the
 * current mode; the started and sessionInitFailed flags gate these steps and are kept in the saved
 * state. The close and back paths post CLOSE and call releaseSession, and the photo button clears
 * the save folder, flashes the screen and hands capture to ScreenshotAnimationListener.
 */
package jp.obnotia.vamp.ar;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import model.ArConfiguration;
import model.ArEvent;
import app.key.EventBus;
import widget.ActionButton;
import widget.ArView;
import widget.CloseButton;
import widget.Model3DView;
import widget.ModeSwitchView;
import widget.PhotoButton;
import logging.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import jp.obnotia.vamp.player.ExternalAppLauncher;

public class ARActivity extends Activity implements View.OnClickListener {

	public static final int NO_FLAGS = 0;
	/**
	 * Static, so it holds for every instance of this activity in the process. startArSession
	 * passes its negation to requestArCoreInstall: true until ARCore first returns
	 * INSTALL_REQUESTED, and false after that.
	 */
	private static boolean installRequested = false;  // AR Core利用のチェックに使用

	private ArConfiguration configuration;
	private ArAdContent content;
	/**
	 * True from the onResume that resumes the view for the current mode until the next onPause or
	 * releaseSession, so each view is resumed or paused once per cycle.
	 */
	private boolean started = false;   // セッションのスタート状況
	/**
	 * Once set, startArSession returns at once. Because the flag is saved and restored, this lasts
	 * across recreation of the activity.
	 */
	private boolean sessionInitFailed = false;  // セッションの初期化に失敗したか

	// 3DView と ArSceneView(SurfaceView) が1つのFrameLayout配下に配置される
	FrameLayout rootLayout;
	/**
	 * Its getMode() value, "AR" or "3D", decides which view is resumed, paused and captured for a
	 * screenshot.
	 */
	ModeSwitchView modeSwitch;
	private PhotoButton photoButton;

	// ARView and 3DView
	Model3DView model3DView;
	ArView arView;

	private FrameLayout topContainer;

	private FrameLayout bottomContainer;

	// Screenshot
	ScreenshotSaver2 screenshotSaver;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// requestWindowFeature must be called before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Converts dp to px; with a density of 3.0, the 5 dp padding in updateContainerPadding
		// becomes 15 px.
		float scale = getResources().getDisplayMetrics().density; // 画面密度

		// The restore branch reads the same keys that onSaveInstanceState writes.
		if (savedInstanceState != null) {  // リカバー時
			configuration = (ArConfiguration) savedInstanceState.getSerializable("jp.obnotia.vamp.ar.ARConfigurationKey");
			content = (ArAdContent) savedInstanceState.getSerializable("jp.obnotia.vamp.ar.ARObjectKey");
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				configuration = (ArConfiguration) intent.getSerializableExtra("jp.obnotia.vamp.ar.ARConfigurationKey");
				content = (ArAdContent) intent.getSerializableExtra("jp.obnotia.vamp.ar.ARObjectKey");
			}
		}

		rootLayout = new FrameLayout(this);
		// With splitting off, touches from a second finger are not sent to a different child, so
		// two buttons cannot be pressed at the same time.
		rootLayout.setMotionEventSplittingEnabled(false);
		rootLayout.setBackgroundColor(Color.WHITE);
		setContentView(rootLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		try {   // 3D Model Viewの初期化
			// If this constructor fails, the UNKNOWN event is posted, everything is released and
			// the activity returns before any other view exists.
			model3DView = new Model3DView(this, content);
		} catch (Exception e) {
			Log.error(e.getMessage());
			if (EventBus.getInstance().hasSubscriber(ArEvent.class)) {
				EventBus.getInstance().post(ArEvent.of(new ArResult(ArResult.ResultCode.UNKNOWN, "ARConfiguration is null.")));
			}
			releaseSession();
			finish();
			return;
		}
		// The order of addView sets the stacking: 3D view at the bottom, AR view above it, and the
		// button overlay added last on top.
		rootLayout.addView(model3DView, matchParams);  // SurfaceViewを追加

		arView = new ArView(this, content);
		// Both views exist now, so switchMode("3D") can run. It pauses the AR view and gives the
		// content to the 3D view, which makes 3D the starting mode.
		rootLayout.addView(arView, matchParams); // SurfaceViewを追加

		// AR or 3D の内部UIを配置
		switchMode("3D");

		// A vertical column holds the top bar, a spacer and the bottom bar, so the buttons sit at
		// the top and bottom edges above both surfaces.
		LinearLayout containerLayout = new LinearLayout(this);
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		rootLayout.addView(containerLayout, params);

		// 上部コンテナ...クローズボタン, モード切替ボタン
		topContainer = new FrameLayout(this);
		topContainer.setBackgroundColor(Color.TRANSPARENT);
		containerLayout.addView(topContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 戻るボタンを配置
		CloseButton closeButton = new CloseButton(this, scale);
		closeButton.setTag("close_button");
		// The string tag is the key that onClick switches on.
		closeButton.setOnClickListener(this);
		closeButton.setVisibility(View.VISIBLE);
		((FrameLayout.LayoutParams) closeButton.getLayoutParams()).gravity = (Gravity.START | Gravity.TOP);
		topContainer.addView(closeButton);
		// モード切替ボタンを配置
		modeSwitch = new ModeSwitchView(this, scale);
		modeSwitch.setModeChangeListener(new ModeSwitchView.ModeChangeListener() {
			@Override
			public void onModeChanged(String mode) {
				switchMode(mode);
			}
		});
		// Stays hidden until startArSession or onRequestPermissionsResult finds the camera
		// permission granted.
		modeSwitch.setVisibility(View.INVISIBLE);
		((FrameLayout.LayoutParams) modeSwitch.getLayoutParams()).gravity = (Gravity.END | Gravity.TOP);
		topContainer.addView(modeSwitch);

		// 中間スペース
		FrameLayout midSpace = new FrameLayout(this);
		// Height 0 with weight 1 makes the spacer take all height left over by the two
		// wrap-content bars.
		LinearLayout.LayoutParams midParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		midParams.weight = 1;
		containerLayout.addView(midSpace, midParams);

		// 下部コンテナ
		// アクションボタン,撮影ボタンを配置
		bottomContainer = new FrameLayout(this);
		bottomContainer.setBackgroundColor(Color.TRANSPARENT);
		containerLayout.addView(bottomContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// アクションボタンを配置(下部に配置)
		ActionButton actionButton = new ActionButton(this, content.getDetailLabel());
		// Posts OPEN_LINK, then opens the link URL if it is non-empty. A launch failure is only
		// logged, and the activity stays open.
		actionButton.setActionClickListener(new ActionButton.ActionClickListener() {
			@Override
			public void onActionClick() {
				// EVENT: 詳細閲覧
				if (EventBus.getInstance().hasSubscriber(ArEvent.class)) {
					EventBus.getInstance().post(new ArEvent(ArResult.ResultCode.OPEN_LINK.getInt()));
				}
				// 各ボタンからの遷移先
				if (!TextUtils.isEmpty(content.getLinkUrl())) {
					try {
						ExternalAppLauncher.launch(ARActivity.this, content.getLinkUrl());
					} catch (ExternalAppLauncher.NotLaunchException e) {
						Log.error(e.toString());
					}
				}
			}
		});
		((FrameLayout.LayoutParams) actionButton.getLayoutParams()).gravity = (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		bottomContainer.addView(actionButton);

		// ScreenShotボタンを配置(下部に配置)
		photoButton = new PhotoButton(this, scale);
		photoButton.setTag("photo_button");
		photoButton.setOnClickListener(this);
		// Shown only after the storage permission checks pass.
		photoButton.setVisibility(View.INVISIBLE);
		((FrameLayout.LayoutParams)photoButton.getLayoutParams()).gravity = Gravity.BOTTOM;
		bottomContainer.addView(photoButton);

		// 初期化失敗時
		if (configuration == null) {
			// This check runs after all views are built, so releaseSession frees them before
			// finish.
			Log.debug();
			Log.info("initialization failed.");
			if (EventBus.getInstance().hasSubscriber(ArEvent.class)) {
				EventBus.getInstance().post(ArEvent.of(new ArResult(ArResult.ResultCode.UNKNOWN, "ARConfiguration is null.")));
			}
			releaseSession();
			finish();
			return;
		}

		int orientation = getResources().getConfiguration().orientation;
		// Applies the bar padding for the orientation at creation time; later changes come through
		// onConfigurationChanged.
		updateContainerPadding(orientation);
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Every resume tries to build the AR session until the AR view reports one active. After a
		// failure, sessionInitFailed makes startArSession a no-op.
		if (arView != null) {
			try {
				if (!arView.isSessionActive()) {
					startArSession();
				}
			} catch (Exception e) {
				Log.error(e.getMessage());
				e.printStackTrace();
			}
		}

		// Only the view for the current mode is resumed; the other one stays paused.
		if (!started) {
			started = true;
			if (modeSwitch.getMode().equals("AR")) {
				if (arView != null) {
					try {
						arView.resume();
					} catch (Exception e) {
						Log.error(e.getMessage());
						// A failed AR resume also blocks later session setup.
						sessionInitFailed = true;
					}
				}
			} else if (modeSwitch.getMode().equals("3D")) {
				if (model3DView != null) {
					try {
						model3DView.resume();
					} catch (Exception e) {
						Log.error(e.getMessage());
					}
				}
			}
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Mirrors onResume: pauses only the view for the current mode, and only if onResume
		// started it.
		if (started) {
			started = false;
			try {
				if (modeSwitch.getMode().equals("3D")) {
					if (model3DView != null) {
						model3DView.pause();
					}
				}

				if (modeSwitch.getMode().equals("AR")) {
					if (arView != null) {
						arView.pause();
					}
				}
			} catch (Exception e) {
				Log.error(e.getMessage());
			}
		}
	}

	@Override
	public final void onDestroy() {
		// releaseSession clears started and nulls both views. A second call, after close or back
		// has already released, therefore does nothing.
		releaseSession();
		super.onDestroy();
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes only the bar padding; the views are not rebuilt.
		updateContainerPadding(newConfig.orientation);
	}

	@Override
	protected final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys must match those written in onSaveInstanceState.
		configuration = (ArConfiguration) savedInstanceState.getSerializable("jp.obnotia.vamp.ar.ARConfigurationKey");
		content = (ArAdContent) savedInstanceState.getSerializable("jp.obnotia.vamp.ar.ARObjectKey");
		started = savedInstanceState.getBoolean("jp.obnotia.vamp.ar.IsStartedKey");
		sessionInitFailed = savedInstanceState.getBoolean("jp.obnotia.vamp.ar.SessionInitializationFailedKey");
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("jp.obnotia.vamp.ar.ARConfigurationKey", configuration);
		outState.putSerializable("jp.obnotia.vamp.ar.ARObjectKey", content);
		outState.putBoolean("jp.obnotia.vamp.ar.IsStartedKey", started);
		outState.putBoolean("jp.obnotia.vamp.ar.SessionInitializationFailedKey", sessionInitFailed);
	}

	@Override
	public final void onBackPressed() {
		// EVENT: 戻るボタン
		if (EventBus.getInstance().hasSubscriber(ArEvent.class)) {
			// Same CLOSE event as the close button, posted only when ArEvent has a subscriber.
			EventBus.getInstance().post(new ArEvent(ArResult.ResultCode.CLOSE.getInt()));
		}
		releaseSession();
		finish();
	}

	@Override
	public final void onClick(View view) {

		if (view == null) { return; }
		Object obj = view.getTag();
		// Only views tagged with a String key are handled, which here means the close and photo
		// buttons.
		if (!(obj instanceof String)) { return; }

		final String key = (String)obj;
		Log.debug();

		switch (key) {

			// 戻るボタン
			case "close_button": {
				// EVENT: 戻るボタン
				if (EventBus.getInstance().hasSubscriber(ArEvent.class)) {
					EventBus.getInstance().post(new ArEvent(ArResult.ResultCode.CLOSE.getInt()));
				}
				// 閉じる
				releaseSession();
				finish();
				break;
			}

			// ScreenShotボタン
			case "photo_button": {

				// Screenshots go to a "vamp_ar" folder at the root of external storage.
				String saveTo = Environment.getExternalStorageDirectory() + File.separator + "vamp_ar";
				File dir = new File(saveTo);
				if (!dir.exists()) {
					boolean created = dir.mkdirs();
					if (!created) {
						Log.error("Failed to make directory to save screenshot.");
						Toast.makeText(this, "Failed to make directory.", Toast.LENGTH_LONG).show();
						break;
					}
				}

				// 過去の撮影分のファイルを削除
				File[] files = dir.listFiles();
				// Every earlier file is deleted, so the folder keeps only the next capture. The
				// results of delete are ignored.
				for (File file : files) {
					//noinspection ResultOfMethodCallIgnored
					file.delete();
					Log.debug();
				}

				// PhotoButtonのタップ時に画面をFlashさせるためのView
				View flash = new View(this);
				// A full-screen black overlay fades from alpha 0.9 to 0 over 100 ms. setFillAfter
				// keeps it at 0 until the listener removes it.
				flash.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				flash.setBackgroundColor(Color.BLACK);
				rootLayout.addView(flash);

				Animation anim = new AlphaAnimation(0.9f,0);
				anim.setDuration(100);
				anim.setFillAfter(true);
				// The capture starts only when the fade ends, in
				// ScreenshotAnimationListener.onAnimationEnd, which also removes this overlay.
				anim.setAnimationListener(new ScreenshotAnimationListener(this, flash, saveTo));

				flash.startAnimation(anim);
				break;
			}

			default:
				// NOP
				break;
		}
	}

	/**
	 * Called through ScreenshotSaver after a save. It shows the saved image over the whole screen,
	 * then shrinks it into the photo button; if the file is gone, it only logs.
	 */
	static void showScreenshotThumbnail(ARActivity activity, File file, ScreenshotSaveListener callback) {
		if (!file.exists()) {
			Log.error("file not exists.");
		} else {
			ImageView thumbnail = new ImageView(activity);
			// Decodes the file at full size into the thumbnail.
			thumbnail.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			GradientDrawable gd = new GradientDrawable();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				thumbnail.setBackground(gd);
			} else {
				thumbnail.setBackgroundDrawable(gd);
			}
			ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			activity.rootLayout.addView(thumbnail, params);

			// Pivot values are in pixels, so 0.5 places the pivot at the view's top-left corner,
			// and scaling shrinks toward that corner.
			thumbnail.setPivotX(0.5f);
			thumbnail.setPivotY(0.5f);

			// 撮影ボタンの位置へ縮小しながら移動させる
			int[] buttonLoc = {0, 0};
			int[] loc = {0, 0};
			activity.photoButton.getLocationInWindow(buttonLoc);
			// The translation is the button's window position minus the thumbnail's. For example,
			// a button at (40, 1700) and a thumbnail at (0, 0) give a move of 40 right and 1700
			// down, while scale goes to 0 over 500 ms.
			thumbnail.getLocationInWindow(loc);

			AnimatorSet set = new AnimatorSet();
			set.setDuration(500);

			ObjectAnimator tX = ObjectAnimator.ofFloat(thumbnail, View.TRANSLATION_X, buttonLoc[0] - loc[0]);
			ObjectAnimator tY = ObjectAnimator.ofFloat(thumbnail, View.TRANSLATION_Y, buttonLoc[1] - loc[1]);
			ObjectAnimator sX = ObjectAnimator.ofFloat(thumbnail, View.SCALE_X, 0.0F);
			ObjectAnimator sY = ObjectAnimator.ofFloat(thumbnail, View.SCALE_Y, 0.0F);

			set.play(tX).with(tY).with(sX).with(sY);
			// What happens after the animation ends is left to ThumbnailAnimatorListener.
			set.addListener(new ThumbnailAnimatorListener(activity, thumbnail, callback));
			set.start();
		}
	}

	/**
	 * An empty marker type; ScreenshotSaver passes an anonymous instance of it as the callback.
	 */
	interface ScreenshotSaveListener {}

	/* 処理系メソッド */

	private void startArSession() {

		Log.debug();

		// Setup runs in order: ARCore install check, permission checks, then session creation. Any
		// step can stop it.
		if (sessionInitFailed) { return; }

		try {
			// ARCore準備チェック
			switch (ArCoreHelper.requestArCoreInstall(this, !installRequested)) {
				case INSTALL_REQUESTED:
					installRequested = true;
					Log.debug();
					return;

				case INSTALLED:
					Log.debug();
					break;

				default:
					break;
			}

			// Permission処理
			// required permission: android.permission.CAMERA
			// optional permission: android.permission.WRITE_EXTERNAL_STORAGE, android.permission.READ_EXTERNAL_STORAGE
			// Camera...モード切替ボタン, Storage...撮影ボタン
			boolean cameraGranted = false;
			// Collects every missing permission. When the camera is missing, the whole list is
			// requested, storage entries included.
			ArrayList<String> requestedPermissions = new ArrayList<>();  // require permissions
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestedPermissions.add(Manifest.permission.CAMERA);
				// cameraGranted stays false, so permissions are requested and setup stops, even
				// after a denial.
				modeSwitch.setVisibility(View.INVISIBLE);
			} else {
				modeSwitch.setVisibility(View.VISIBLE);
				cameraGranted = true;
			}
			String extStorage = Environment.getExternalStorageState();
			// Storage is checked only when external storage is mounted; otherwise the photo button
			// stays hidden.
			boolean isMounted  = Environment.MEDIA_MOUNTED.equals(extStorage);
			// Storage is optional: a missing one that may not show a rationale is requested, but
			// never holds the session back.
			boolean shouldRequestStorage = false;

			if (isMounted) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					Log.debug();
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						shouldRequestStorage = true;
					}
					photoButton.setVisibility(View.INVISIBLE);
				} else {
					photoButton.setVisibility(View.VISIBLE);
				}
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
					Log.debug();
					photoButton.setVisibility(View.INVISIBLE);
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
						shouldRequestStorage = true;
					}
				}
			} else {
				photoButton.setVisibility(View.INVISIBLE);
			}
			// If the camera is granted but WRITE was never asked, only the storage entries are in
			// the list and they are requested; the session is still built below.
			if (!cameraGranted || shouldRequestStorage) {
				String[] permissions = new String[requestedPermissions.size()];
				// Request code 1002 is matched in onRequestPermissionsResult. The session is not
				// built there; without camera the next onResume retries.
				ActivityCompat.requestPermissions(
					this, requestedPermissions.toArray(permissions), 1002);
			}
			if (!cameraGranted) {
				return;
			}

			// Session初期化
			Class<?> sessionClazz = Class.forName("com.google.ar.core.Session");
			Class<?> configClazz = Class.forName("com.google.ar.core.Config");
			Class<?> configUpdateModeClazz = Class.forName("com.google.ar.core.Config$UpdateMode");

			// Session作成
			final Object session = sessionClazz.getConstructor(Context.class).newInstance(this);
			// Configure the session.
			final Object config = configClazz.getConstructor(sessionClazz).newInstance(session);
			// Set to update screen with camera image
			Method setUpdateModeMethod = configClazz.getMethod("setUpdateMode", configUpdateModeClazz);
			// Finds the update mode by name. If no constant matches, the config keeps its default
			// mode.
			for (final Object enumValue : configUpdateModeClazz.getEnumConstants()) {
				if (enumValue.toString().toUpperCase(Locale.ROOT).equals("LATEST_CAMERA_IMAGE")) {
					setUpdateModeMethod.invoke(config, enumValue);
				}
			}
			// Config適用
			sessionClazz.
				getMethod("configure", configClazz).invoke(session, config);
			// Sceneview
			arView.setSession(session);
			// The session is attached even in 3D mode, then the AR view is paused until
			// switchMode("AR") resumes it.
			if (modeSwitch.getMode().equals("3D")) {
				arView.pause();
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			sessionInitFailed = true;
		}
	}

	/**
	 * Pauses whichever view is running, then destroys and nulls both views; each step logs its own
	 * exception. Nulling makes later lifecycle calls skip these views.
	 */
	private void releaseSession() {

		if (started) {
			started = false;
			try {
				if (modeSwitch.getMode().equals("3D")) {
					if (model3DView != null) {
						model3DView.pause();
					}
				}

				if (modeSwitch.getMode().equals("AR")) {
					if (arView != null) {
						arView.pause();
					}
				}
			} catch (Exception e) {
				Log.error(e.getMessage());
			}
		}

		if (arView != null) {
			try {
				arView.destroy();
			} catch (Exception e) {
				Log.error(e.getMessage());
			}
			arView = null;
		}

		if (model3DView != null) {
			try {
				model3DView.release();
			} catch (Exception e) {
				Log.error(e.getMessage());
			}
			model3DView = null;
		}
	}

	private void updateContainerPadding(int orientation) {

		// Returns early when the bars do not exist, for example when onCreate returned before
		// creating them.
		if (topContainer == null || bottomContainer == null) { return; }

		float scale = getResources().getDisplayMetrics().density;
		// With a density of 2.0, portrait pads the top bar 10,10,10,0 px, while landscape uses
		// 10,36,10,0, and the bottom bar mirrors these values.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {

			topContainer.setPadding((int)(5 * scale), (int)(5 * scale), (int)(5 * scale), 0);
			bottomContainer.setPadding((int)(5 * scale), 0, (int)(5 * scale), (int)(5 * scale));

		} else {

			topContainer.setPadding((int)(5 * scale), (int)(18 * scale), (int)(5 * scale), 0);
			bottomContainer.setPadding((int)(5 * scale), 0, (int)(5 * scale), (int)(18 * scale));

		}
	}

	// AR or 3D の表示/非表示を行う
	private void switchMode(String mode) {
		// Called from onCreate and from the mode switch listener. Exceptions, such as views
		// already set to null by releaseSession, are logged and do not propagate.
		try {
			if (mode.equals("AR")) {
				Log.debug();
				// AR mode hides the 3D model, gives the content to the AR view and resumes its
				// session.
				model3DView.hideModel();
				arView.setContent(content);
				arView.resume();
			} else if (mode.equals("3D")) {
				Log.debug();
				// 3D mode pauses the AR view and removes its content before the 3D view gets the
				// content.
				arView.pause();
				arView.clearContent();
				model3DView.setContent(content);
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only button visibility is updated here. The photo button is shown only when storage is
		// mounted and both WRITE and READ are granted.
		if (requestCode == 1002) {

			// Camera
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				Log.error("Camera permission is required to use ArCore.");
				modeSwitch.setVisibility(View.INVISIBLE);
			} else {
				Log.debug();
				modeSwitch.setVisibility(View.VISIBLE);
			}

			// Storage
			String extStorage = Environment.getExternalStorageState();
			boolean isMounted = Environment.MEDIA_MOUNTED.equals(extStorage);
			if (!isMounted) {
				photoButton.setVisibility(View.INVISIBLE);
			} else {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					photoButton.setVisibility(View.INVISIBLE);
				} else {
					photoButton.setVisibility(View.VISIBLE);
				}
				Log.debug();
			}
		}
	}
}
