package app.util;

import android.os.StatFs;

import java.io.File;

import logging.Log;

/**
 * 2% of the disk size, kept between 30 MB and 100 MB; the minimum if the size can't be read
 */
public final class CacheSizeCalculator {

    public static long calculateCacheSize(
        final File cacheFile
    ) {

        long calculatedCacheSize;

        try {
            final StatFs statFs = new StatFs(cacheFile.getAbsolutePath());
            // The cast to long comes before the multiplication so a large disk does not overflow
            // int. Example: 4,000,000 blocks of 4096 bytes is about 16.4 GB, and 2% of that is
            // about 328 MB, which is then capped.
            calculatedCacheSize = (long) statFs.getBlockCount() * statFs.getBlockSize() / 50;
        } catch (IllegalArgumentException e) {
            Log.w("Unable to calculate 2% of available disk space, defaulting to minimum");
            // StatFs throws IllegalArgumentException for a path it cannot read, so the 30 MB
            // minimum is used.
            calculatedCacheSize = 31457280L;
        }

        // Clamps to the range 30 MB to 100 MB (31457280 and 104857600 bytes).
        return Math.max(Math.min(calculatedCacheSize, 104857600L),
            31457280L);
    }
}
