/*
 * Runs ARActivity under Robolectric on a faked device that has a camera, a package named for
 * ARCore, mounted external storage and granted camera and storage permissions. It writes a small
 * model file, puts its file Uri into a VAST document and starts the activity with that ad and a
 * default ArConfiguration. It then clicks the second child of the ModeSwitchView, the photo button
 * and the close button, printing the mode, any files in the screenshot folder and whether the
 * activity is finishing. A Listener on the shared EventBus prints every ArEvent posted in between.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import app.key.EventBus;
import jp.obnotia.vamp.ar.ARActivity;
import jp.obnotia.vamp.ar.ArAdContent;
import model.ArConfiguration;
import model.ArEvent;
import vast.VastDocument;
import vast.VastParser;
import widget.ModeSwitchView;

/** Shows a small model in ARActivity, switches to AR, takes a screenshot and closes. */
@RunWith(RobolectricTestRunner.class)
public class ArViewerExample {

  /**
   * EventBus.register finds this public one-argument onEvent method, so the listener receives
   * posted events whose class is exactly ArEvent.
   */
  public static final class Listener {
    public void onEvent(ArEvent event) {
      System.out.println("ArEvent: " + event.getResult().getCode() + " " + event.getResult().getMessage());
    }
  }

  @Test
  public void viewModel() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The device: a camera, ARCore installed, storage mounted, permissions granted.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    PackageInfo arCore = new PackageInfo();
    arCore.packageName = "com.google.ar.core";
    shadowOf(app.getPackageManager()).installPackage(arCore);
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

    // The eight bytes go to the app cache dir, and the file's Uri becomes the MediaFile text of
    // the VAST document below.
    File model = new File(app.getCacheDir(), "chair.glb");
    Files.write(model.toPath(), new byte[] {'g', 'l', 'T', 'F', 2, 0, 0, 0});
    VastDocument vast = new VastParser().parse(new VastDocument(
        "<VAST version=\"3.0\"><Ad><InLine><AdSystem>Local</AdSystem><Creatives><Creative><Linear>"
        + "<Duration>00:00:00</Duration><VideoClicks><ClickThrough>https://example.com/chair</ClickThrough></VideoClicks>"
        + "<MediaFiles><MediaFile type=\"model/gltf-binary\">" + Uri.fromFile(model) + "</MediaFile></MediaFiles>"
        + "</Linear></Creative></Creatives></InLine></Ad></VAST>"));

    Listener listener = new Listener();
    // The listener is registered before the activity is built, so events posted during setup reach
    // it as well.
    EventBus.getInstance().register(listener);
    Intent intent = new Intent(app, ARActivity.class)
        .putExtra("jp.obnotia.vamp.ar.ARConfigurationKey", new ArConfiguration())
        .putExtra("jp.obnotia.vamp.ar.ARObjectKey", new ArAdContent(vast));
    // setup() takes the activity through create, start and resume, so its views exist before the
    // tree is searched.
    ActivityController<ARActivity> controller = Robolectric.buildActivity(ARActivity.class, intent).setup();
    View root = controller.get().getWindow().getDecorView();
    // Runs the tasks that setup posted to the main looper before any view is clicked.
    shadowOf(Looper.getMainLooper()).idle();

    ModeSwitchView modeSwitch = find(root, ModeSwitchView.class);
    // Index 1 is the second child of the mode switch.
    modeSwitch.getChildAt(1).performClick();
    System.out.println("mode: " + modeSwitch.getMode());

    root.findViewWithTag("photo_button").performClick();
    File dir = new File(Environment.getExternalStorageDirectory(), "vamp_ar");
    // The PNG is written on a thread of its own; the thumbnail then shows on the main thread.
    for (int i = 0; i < 100 && !saved(dir); i++) {
      // Each of up to 100 rounds sleeps 20 ms of real time, then advances the main looper by 100
      // ms, so the wait lasts about 2 s of wall time at most.
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    // After the file appears, this gives 300 ms of real time and one second of looper time to the
    // work posted after the write.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    for (File saved : dir.listFiles()) {
      System.out.println("screenshot: " + saved + " (" + saved.length() + " bytes)");
    }

    root.findViewWithTag("close_button").performClick();
    System.out.println("finishing: " + controller.get().isFinishing());
    // The bus is a process-wide singleton, so the listener stays subscribed after the test unless
    // it is removed here.
    EventBus.getInstance().unregister(listener);
  }

  /**
   * True only when the folder holds exactly one non-empty file; a missing folder makes listFiles
   * return null, which gives false, and so do two files.
   */
  private static boolean saved(File dir) {
    File[] files = dir.listFiles();
    return files != null && files.length == 1 && files[0].length() > 0;
  }

  /**
   * Searches depth-first, checking the view itself before its children, and returns the first
   * match or null when no view in the subtree has that type.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
