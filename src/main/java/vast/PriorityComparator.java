/*
 * Sorts trackers by ascending priority, so lower priority numbers come first.
 */
package vast;

import java.util.Comparator;

public final class PriorityComparator implements Comparator<Tracker> {
    @Override
    public final int compare(Tracker tracker, Tracker other) {
        return tracker.priority - other.priority;
    }
}
