package vast;

import java.util.Comparator;

/**
 * Orders trackers by ascending priority. The subtraction can overflow for priorities near the int
 * limits, for example MIN_VALUE minus 1.
 */
public final class PriorityComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ((Tracker) obj).priority - ((Tracker) obj2).priority;
    }
}
