/*
 * Checks four helpers. TaskTimer is a one-shot delayed task that can be cancelled. CallbackChain
 * feeds each step the previous step's result and stops at the first error. QueryBuilder names
 * positional values after their index. CacheSizeCalculator sizes a cache from shadowed StatFs
 * block counts.
 */
package app.util;

import static org.junit.Assert.*;

import app.timer.TaskTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private static TimerTask counting(final AtomicInteger runs) {
        return new TimerTask() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
    }

    @Test
    public void taskTimerRunsOnceAfterDelayUnlessCancelled() throws Exception {
        final TaskTimer timer = new TaskTimer();
        final AtomicInteger runs = new AtomicInteger();
        timer.schedule(counting(runs), 100);
        assertTrue(timer.isRunning());
        assertEquals(0, runs.get());
        // Waits up to 250 x 20 ms = 5 s for the first run, then sleeps 100 ms more so a second run
        // would show up as 2.
        for (int i = 0; i < 250 && runs.get() == 0; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        assertEquals(1, runs.get());

        final AtomicInteger cancelled = new AtomicInteger();
        timer.schedule(counting(cancelled), 100);
        // Cancelled right after scheduling, so the 300 ms sleep below, three times the delay, must
        // still see no run.
        timer.cancel();
        assertFalse(timer.isRunning());
        Thread.sleep(300);
        assertEquals(0, cancelled.get());
    }

    @Test
    public void callbackChainPassesResultsOnAndStopsAtFirstError() {
        final List<Object> seen = new ArrayList<>();
        final Object[] end = new Object[2];
        new CallbackChain()
            .addStep((p, c) -> { seen.add(p); c.onResult(1, null); })
            .addStep((p, c) -> { seen.add(p); c.onResult((Integer) p + 1, null); })
            .start((r, e) -> { end[0] = r; end[1] = e; });
        // The first step gets null because nothing ran before it. The second gets 1 and passes on
        // 2, which reaches the final callback with a null error.
        assertEquals(Arrays.asList(null, 1), seen);
        assertArrayEquals(new Object[] {2, null}, end);

        seen.clear();
        new CallbackChain()
            .addStep((p, c) -> c.onResult("partial", "boom"))
            .addStep((p, c) -> seen.add("never"))
            .start((r, e) -> { end[0] = r; end[1] = e; });
        // A non-null error ends the chain at once, so the second step never runs. The final
        // callback gets null as result, not "partial".
        assertTrue(seen.isEmpty());
        assertArrayEquals(new Object[] {null, "boom"}, end);
    }

    @Test
    public void queryBuilderNumbersValuesByPosition() {
        assertEquals("", new QueryBuilder().build());
        // Names follow position: "id" takes position 1, so the two values become param2 and
        // param3. The order of pairs is not checked, hence the set comparison.
        final String query = new QueryBuilder().addParam("id", "7").addValue("a").addValue("b").build();
        assertEquals(new HashSet<>(Arrays.asList("id=7", "param2=a", "param3=b")),
            new HashSet<>(Arrays.asList(query.split("&"))));
    }

    @Test
    public void cacheSizeIsTwoPercentClampedTo30To100Mb() {
        final int block = ShadowStatFs.BLOCK_SIZE;
        final File disk = new File("/disk");
        ShadowStatFs.registerStats(disk, 2_000_000_000 / block, 0, 0);
        // About 2 GB of free blocks: two percent, after rounding down to whole blocks, is about 40
        // MB, inside the limits, so it is returned as is.
        assertEquals(2_000_000_000L / block * block / 50, CacheSizeCalculator.calculateCacheSize(disk));
        ShadowStatFs.registerStats(disk, 100, 0, 0);
        // 100 blocks give far less than the floor, so 30 MB = 30 x 1048576 = 31457280 is expected.
        assertEquals(31457280L, CacheSizeCalculator.calculateCacheSize(disk));
        ShadowStatFs.registerStats(disk, Integer.MAX_VALUE, 0, 0);
        // The largest int block count is far above the ceiling, so 100 MB = 104857600 is expected.
        assertEquals(104857600L, CacheSizeCalculator.calculateCacheSize(disk));
    }
}
