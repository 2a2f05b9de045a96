/*
 * Drives ARActivity under Robolectric with a small model content and a faked AR-capable device. A
 * subscriber on the shared EventBus collects every ArEvent result the activity posts. The cases
 * cover switching between the 3D view and the AR session, the camera permission flow, the detail
 * link with close and back, a missing configuration, and the photo button saving one screenshot
 * with a brief thumbnail.
 */
package jp.obnotia.vamp.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.key.EventBus;
import model.ArConfiguration;
import model.ArEvent;

@RunWith(RobolectricTestRunner.class)
public class ARActivityTest {

    /**
     * Collects the results of every ArEvent posted while the test runs, in order.
     */
    private final List<ArResult> events = new ArrayList<>();
    private final Object subscriber = new Object() {
        public void onEvent(ArEvent event) {
            events.add(event.getResult());
        }
    };

    /**
     * The bus is a process-wide singleton, so the subscriber is added per test and removed in
     * unregister; otherwise events from one test would reach later tests' lists.
     */
    @Before
    public void register() {
        EventBus.getInstance().register(subscriber);
    }

    @After
    public void unregister() {
        EventBus.getInstance().unregister(subscriber);
    }

    private static Intent intent(boolean withConfiguration) throws Exception {
        // The content travels under the object key; the configuration key is left out only for the
        // missing-configuration test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARActivity.class)
                .putExtra("jp.obnotia.vamp.ar.ARObjectKey", ArAdContentTest.content("model.glb", new byte[]{1, 2, 3}));
        return withConfiguration ? intent.putExtra("jp.obnotia.vamp.ar.ARConfigurationKey", new ArConfiguration()) : intent;
    }

    private static ActivityController<ARActivity> launch(String... granted) throws Exception {
        ArCoreHelperTest.device(RuntimeEnvironment.getApplication(), true, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        ActivityController<ARActivity> controller = Robolectric.buildActivity(ARActivity.class, intent(true)).setup();
        // Idling lets posted work, such as the model's load callbacks, run before the test
        // inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static ARActivity start(String... granted) throws Exception {
        return launch(granted).get();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Waits up to 5 s of wall time, advancing the looper clock by 50 ms on each pass so
        // delayed posts such as the thumbnail's removal come due.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void withCameraSwitchesBetween3dAndArSession() throws Exception {
        // storage is optional: requested, but the session starts without it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ARActivity activity = start(Manifest.permission.CAMERA);
        assertTrue(activity.arView.isSessionActive());
        // Only the camera was granted, so the activity asks for storage, and the session is
        // already active without it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull(activity.model3DView.getRenderable());
        assertEquals(View.VISIBLE, activity.modeSwitch.getVisibility());
        // In 3D mode the AR surface stays hidden while the 3D view holds the model.
        assertEquals(View.INVISIBLE, activity.arView.getSurfaceView().getVisibility());

        // Child 1 of the switch selects AR. The 3D model is released on the switch, and child 0
        // brings it back while hiding the AR surface.
        activity.modeSwitch.getChildAt(1).performClick();
        assertEquals("AR", activity.modeSwitch.getMode());
        assertEquals(View.VISIBLE, activity.arView.getSurfaceView().getVisibility());
        assertNotNull(activity.arView.getRenderable());
        assertNull(activity.model3DView.getRenderable());

        activity.modeSwitch.getChildAt(0).performClick();
        assertEquals(View.INVISIBLE, activity.arView.getSurfaceView().getVisibility());
        assertNotNull(activity.model3DView.getRenderable());
    }

    @Test
    public void withoutCameraRequestsPermissionsAndShowsSwitchOnGrant() throws Exception {
        // camera was denied once before, so a rationale may be shown
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<ARActivity> controller = launch();
        ARActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1002, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(View.INVISIBLE, activity.modeSwitch.getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 0 is PERMISSION_GRANTED, so the switch appears. The session starts only after the pause
        // and resume below.
        activity.onRequestPermissionsResult(1002, request.requestedPermissions, new int[]{0});
        assertEquals(View.VISIBLE, activity.modeSwitch.getVisibility());
        controller.pause().resume();
        assertTrue(activity.arView.isSessionActive());
    }

    @Test
    public void detailOpensLinkAndCloseOrBackFinish() throws Exception {
        ARActivity activity = start(Manifest.permission.CAMERA);
        ArrayList<View> found = new ArrayList<>();
        // Finds the detail button by its label text rather than by tag.
        activity.rootLayout.findViewsWithText(found, "商品の詳細をみる", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals(Uri.parse(ArAdContentTest.LINK), shadowOf(activity).getNextStartedActivity().getData());
        activity.rootLayout.findViewWithTag("close_button").performClick();
        assertTrue(activity.isFinishing());

        ARActivity other = start(Manifest.permission.CAMERA);
        other.onBackPressed();
        assertTrue(other.isFinishing());
        // One OPEN_LINK from the detail button, then one CLOSE each from the close button and from
        // back, in that order.
        assertEquals(List.of(ArResult.ResultCode.OPEN_LINK, ArResult.ResultCode.CLOSE, ArResult.ResultCode.CLOSE),
                events.stream().map(ArResult::getCode).toList());
    }

    @Test
    public void missingConfigurationPostsUnknownAndFinishes() throws Exception {
        // Only create() runs: the activity must finish and post UNKNOWN with this message before
        // reaching later lifecycle steps.
        ARActivity activity = Robolectric.buildActivity(ARActivity.class, intent(false)).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(ArResult.ResultCode.UNKNOWN, events.get(0).getCode());
        assertEquals("ARConfiguration is null.", events.get(0).getMessage());
    }

    @Test
    public void photoButtonSavesOneScreenshotAndShowsThumbnail() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "vamp_ar");
        // A stale file sits in the folder first. Exactly one file is expected afterwards, so
        // saving clears the old one.
        assertTrue(dir.mkdirs() && new File(dir, "old.png").createNewFile());
        ARActivity activity = start(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        View photo = activity.rootLayout.findViewWithTag("photo_button");
        assertEquals(View.VISIBLE, photo.getVisibility());

        List<String> thumbnail = new ArrayList<>();
        activity.rootLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) thumbnail.add("shown");
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (child instanceof ImageView) thumbnail.add("removed");
            }
        });
        photo.performClick();
        // The thumbnail ImageView is expected to be added and then removed again, seen through the
        // hierarchy listener.
        idleUntil(() -> thumbnail.size() == 2);
        assertEquals(List.of("shown", "removed"), thumbnail);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // Saved under a numeric name, and with content: an empty file would fail the length check.
        assertTrue(saved[0].getName().matches("screenshot_\\d+\\.png") && saved[0].length() > 0);
    }

    @Test
    public void unsavedScreenshotShowsFailureToast() throws Exception {
        ARActivity activity = start(Manifest.permission.CAMERA);
        ViewerCallback callback = new ViewerCallback(new ScreenshotAnimationListener(activity, new View(activity), "unused"));
        // The file was never written, so the saved task must report failure through a toast
        // instead of a thumbnail.
        new ScreenshotSavedTask(callback, new File(activity.getCacheDir(), "none.png")).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Failed to save screenshot", ShadowToast.getTextOfLatestToast());
    }
}
