/*
 * Copies the pixels of a SurfaceView into a PNG file in one directory. Each saveScreenshot call
 * creates the directory if needed and deletes the files already in it. It then uses PixelCopy to
 * copy the view into an ARGB_8888 bitmap on a new HandlerThread. The copy callback writes the file
 * and posts a ScreenshotSavedTask to the main looper for the listener. On failure it logs the
 * error and shows a Toast. The listener is cast to ViewerCallback in every branch.
 */
package jp.obnotia.vamp.ar;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.widget.Toast;

import logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ScreenshotSaver2 {

    private String directory;
    /**
     * Read inside the copy callback when it runs, so a listener set after saveScreenshot starts is
     * still used.
     */
    private ScreenshotListener listener;

    /**
     * コンストラクタ
     *
     * @param directory スクリーンショットを保存するディレクトリを指定します。
     * このディレクトリに過去に作られたスクリーンショットが合った場合には、すべて削除されます。
     */
    public ScreenshotSaver2(String directory) {
        this.directory = directory;
    }

    public final void saveScreenshot(SurfaceView view) {
        File dst = new File(this.directory);
        if (!dst.exists()) {
            if (!dst.mkdirs()) {
                Log.error("Failed to make directory to save screenshot.");
                return;
            }
        }

        // Runs on every call, not in the constructor, and removes only the entries directly under
        // the directory.
        File[] dstFiles = dst.listFiles();
        for (File f : dstFiles) {
            f.delete();
            Log.debug();
        }

        // Sized from the view at call time; Bitmap.createBitmap rejects a zero width or height
        // with IllegalArgumentException.
        final Bitmap snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        // A new thread is started for each screenshot and quit at the end of its callback, so
        // PixelCopy delivers its result off the main thread.
        HandlerThread handlerThread = new HandlerThread("vamp_ar_screenshot");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());

        PixelCopy.request(view, snapshot, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    FileOutputStream outStream = null;
                    ByteArrayOutputStream byteArrayOutputStream = null;
                    try {
                        // The name is screenshot_ followed by the current milliseconds and .png,
                        // so two saves in the same millisecond would write to the same path.
                        String path = directory + File.separator + "screenshot_" + System.currentTimeMillis() + ".png";
                        outStream = new FileOutputStream(path);
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        // The PNG is compressed into memory first and then written to the file.
                        // PNG is lossless, so the quality argument of 100 has no effect.
                        snapshot.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        byteArrayOutputStream.writeTo(outStream);
                        outStream.flush();

                        if (listener != null) {
                            File file = new File(path);
                            // リスナの実体は ViewerCallback で、通知はメインスレッドで行います。
                            ViewerCallback callback = (ViewerCallback) listener;
                            // The listener is notified on the main thread, not on the handler
                            // thread where this callback runs.
                            new Handler(Looper.getMainLooper()).post(new ScreenshotSavedTask(callback, file));
                        }
                    } catch (Exception e) {
                        Log.error(e.getMessage());
                        if (listener != null) {
                            Toast.makeText(((ViewerCallback) listener).animationListener.activity.getApplicationContext(),
                                    "Failed to save screenshot", Toast.LENGTH_LONG).show();
                        }
                    } finally {
                        // The two streams are closed separately, so a failure closing one still
                        // lets the other close.
                        if (outStream != null) {
                            try {
                                outStream.close();
                            } catch (IOException e) {
                                Log.error(e.getMessage());
                            }
                        }
                        if (byteArrayOutputStream != null) {
                            try {
                                byteArrayOutputStream.close();
                            } catch (IOException e) {
                                Log.error(e.getMessage());
                            }
                        }
                    }
                } else {
                    // copyResult is the PixelCopy status code and is logged as a number.
                    Log.error("Failed to save screenshot. " + copyResult);
                    if (listener != null) {
                        Toast.makeText(((ViewerCallback) listener).animationListener.activity.getApplicationContext(),
                                "Failed to save screenshot", Toast.LENGTH_LONG).show();
                    }
                }
                // Runs after both the success branch and the failure branch. quitSafely lets
                // messages already queued finish before the looper stops.
                handlerThread.quitSafely();
            }
        }, handler);
    }

    public final void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    public interface ScreenshotListener {
        void onSaved(File file);
    }

}
