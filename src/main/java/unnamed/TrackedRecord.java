package unnamed;

import android.os.SystemClock;

/**
 * A tracked target with the uptime in ms at which its view was first seen visible.
 */
class TrackedRecord<T> {

    final T target;
    final long visibleSince;

    TrackedRecord(T target) {
        this.target = target;
        this.visibleSince = SystemClock.uptimeMillis();
    }
}
