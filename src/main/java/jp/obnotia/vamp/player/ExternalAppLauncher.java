/*
 * Static helper that reports two failures as NotLaunchException: an empty url, and no installed
 * activity for the intent. The LandingPage overload only passes on its url.
 */
package jp.obnotia.vamp.player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens an url in whichever app handles it (browser, store, ...) with an ACTION_VIEW intent.
 */
public final class ExternalAppLauncher {

  /**
   * Private, so the class is used only through its static methods.
   */
  private ExternalAppLauncher() {
  }

  public static void launch(final Context context, final String url) throws NotLaunchException {
    if (TextUtils.isEmpty(url)) {
      throw new NotLaunchException("url is empty.");
    }
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // startActivity throws ActivityNotFoundException when no app takes the intent; that is turned
    // into the checked exception, with the url in its message.
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      throw new NotLaunchException("no app can open " + url);
    }
  }

  public static void launch(final Context context, final LandingPage landingPage)
      throws NotLaunchException {
    launch(context, landingPage.url);
  }

  public static final class NotLaunchException extends Exception {

    NotLaunchException(final String message) {
      super(message);
    }
  }
}
