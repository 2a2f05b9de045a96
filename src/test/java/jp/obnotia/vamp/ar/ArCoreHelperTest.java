/*
 * Checks ArCoreHelper against Robolectric's shadow package manager and activity manager. Support
 * depends on the reported OpenGL ES version, while install requests and availability depend on
 * whether the device has a camera and the ARCore package. One activity is shared by all steps of a
 * test, so device settings made earlier in a test stay in effect for its later steps.
 */
package jp.obnotia.vamp.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArCoreHelperTest {

    /**
     * Built fresh for each test, because JUnit creates a new instance of the class for every test
     * method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A device with a camera, and with ARCore installed when asked. */
    static void device(Context context, boolean camera, boolean arCoreInstalled) {
        // The camera feature is set on each call, but the package is only ever added, so a later
        // call with false does not remove it.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
        if (arCoreInstalled) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.google.ar.core";
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void supportedOnlyWithOpenGlEs3() {
        ConfigurationInfo info = new ConfigurationInfo();
        // Android packs the major version into the upper 16 bits, so 0x20000 is ES 2.0 and 0x30000
        // is ES 3.0. The test changes the same info object after registering it and expects the
        // second call to see the new value.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        assertFalse(ArCoreHelper.isArCoreSupported(activity));
        info.reqGlEsVersion = 0x30000;
        assertTrue(ArCoreHelper.isArCoreSupported(activity));
    }

    @Test
    public void installAndAvailabilityFollowTheDevice() throws Exception {
        List<Boolean> available = new ArrayList<>();
        device(activity, true, false);
        // Camera present but no ARCore: with true as the second argument, an install is requested
        // and a VIEW intent is started.
        assertEquals(ArCoreHelper.InstallStatus.INSTALL_REQUESTED, ArCoreHelper.requestArCoreInstall(activity, true));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // The callback receives true here, which becomes the first entry of available.
        ArCoreHelper.checkArCoreAvailability(available::add, activity);

        device(activity, true, true);
        assertEquals(ArCoreHelper.InstallStatus.INSTALLED, ArCoreHelper.requestArCoreInstall(activity, false));

        // Without a camera, availability becomes false, and an install request ends with an
        // InvocationTargetException escaping requestArCoreInstall.
        device(activity, false, true);
        ArCoreHelper.checkArCoreAvailability(available::add, activity);
        assertEquals(List.of(true, false), available);
        assertThrows(InvocationTargetException.class, () -> ArCoreHelper.requestArCoreInstall(activity, true));
    }
}
