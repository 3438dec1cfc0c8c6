package unnamed;

import android.view.View;

/**
 * Allow for advanced configuration of how and when impressions
 * are tracked; while simultaneously factoring out impression tracking logic from specific ad
 * implementations.
 */
public interface ImpressionTarget {
    /**
     * How much of the view must be visible, and for how long, before onImpression is called.
     */
    int getMinVisiblePercent();
    int getMinVisibleTime();

    boolean isPaused();
    boolean isDisabled();
    boolean isInvalid();
    boolean isDestroyed();

    void onImpression(View view);
}
