/*
 * Checks three settings helpers. A VAMPDebugUtils snapshot keeps its values after reset.
 * VAMPVideoConfiguration picks its alert texts by default locale. VAMPLogger writes under the
 * "VAMP" tag with its own name in brackets.
 */
package jp.obnotia.vamp;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void debugUtilsSnapshotKeepsValuesUntilReset() {
        VAMPDebugUtils.setExpirationTimeInMilliseconds(60000);
        VAMPDebugUtils.setMediationTimeoutInMilliseconds(3000);
        // The snapshot taken before reset must still hold both values afterwards, so it is not a
        // live view of the settings.
        final VAMPDebugUtils before = VAMPDebugUtils.snapshot();
        VAMPDebugUtils.reset();
        assertEquals(60000, before.expirationTime.get().ms);
        assertEquals(3000, before.mediationTimeout.get().ms);
        final VAMPDebugUtils after = VAMPDebugUtils.snapshot();
        // After reset both values are empty, not zero.
        assertTrue(after.expirationTime.isEmpty() && after.mediationTimeout.isEmpty());
    }

    @Test
    public void videoConfigurationTextFollowsLocale() {
        final Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            final VAMPVideoConfiguration ja = VAMPVideoConfiguration.getDefaultConfiguration();
            assertEquals("動画を終了しますか？", ja.getPlayerAlertTitleText());
            assertEquals("動画を再開", ja.getPlayerAlertContinueButtonText());
            // Locale.JAPANESE has a language but no country, unlike Locale.JAPAN, and is expected
            // to give the English texts.
            Locale.setDefault(Locale.JAPANESE);
            final VAMPVideoConfiguration en = VAMPVideoConfiguration.getDefaultConfiguration();
            assertEquals("Careful!", en.getPlayerAlertTitleText());
            assertEquals("Keep Watching", en.getPlayerAlertContinueButtonText());
        } finally {
            // Restored in finally, since the default locale is process-wide and would otherwise
            // leak into later tests.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void loggerTagsMessages() {
        new VAMPLogger("Ad").w("loaded");
        final ShadowLog.LogItem item = ShadowLog.getLogsForTag("VAMP").get(0);
        // The logger's name becomes a bracketed prefix of the message, and the WARN level comes
        // from w().
        assertEquals("[Ad] loaded", item.msg);
        assertEquals(android.util.Log.WARN, item.type);
    }
}
