/*
 * Turns view visibility into impression callbacks. startTracking records the view and its target
 * in trackedViews and registers the view with the VisibilityTracker at the target's minimum
 * percent. The visibility listener puts visible views into visibleRecords wrapped in a
 * TrackedRecord, drops invisible ones, then schedules a poll. Each poll runs on the handler. It
 * fires onImpression for views that are still attached, unpaused and visible for the target's
 * minimum time, then stops tracking them. Both maps are weak-keyed by View in the public
 * constructor.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.adclient.android.sdk.nativeads.VisibilityTracker;
import com.adclient.android.sdk.util.AdClientLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tracks impressions on a series of views.
 *
 * Visibility changes are reported by a {@link VisibilityTracker}; views that became visible
 * are polled every 250 ms until their {@link ImpressionTarget} records an impression
 * or is destroyed.
 */
public class ImpressionTracker {
    /**
     * Every watched view and its target. A view absent here is untracked when it is reported
     * visible.
     */
    @NonNull
    private final Map<View, ImpressionTarget> trackedViews;
    /**
     * The views currently reported visible, each with the TrackedRecord the poll reads.
     */
    @NonNull
    private final Map<View, TrackedRecord<ImpressionTarget>> visibleRecords;
    @NonNull
    private final VisibilityTracker.VisibilityChecker visibilityChecker;
    @NonNull
    private final VisibilityTracker visibilityTracker;
    @NonNull
    private final Handler handler;
    @NonNull
    private final PollingRunnable pollingRunnable;
    /**
     * Nulled by destroy; the VisibilityTracker is given it in the constructor.
     */
    @Nullable
    private VisibilityTracker.VisibilityListener visibilityListener;

    /**
     * Polls the views that were visible as of the last visibility change and records an
     * impression for those that have been visible long enough.
     */
    class PollingRunnable implements Runnable {

        /**
         * Views are collected here and untracked after the loop, because stopTracking removes
         * entries from visibleRecords and doing so while iterating its entry set would break the
         * iteration. The list is reused and emptied after each run.
         */
        @NonNull
        private final ArrayList<View> removedViews = new ArrayList<View>();

        @Override
        public void run() {

            for (Map.Entry<View, TrackedRecord<ImpressionTarget>> entry : visibleRecords.entrySet()) {
                View view = entry.getKey();
                TrackedRecord<ImpressionTarget> trackedRecord = entry.getValue();
                AdClientLog.d("AdClientSDK", "ImpressionTracker.PollingRunnable  destroyed: " + trackedRecord.target.isDestroyed()
                        + ", paused:" + trackedRecord.target.isPaused() + ", attached: " + ViewCompat.isAttachedToWindow(view)
                        + ", hasParent: " + (view.getParent() != null));

                // A destroyed target is removed without an impression.
                if (!trackedRecord.target.isDestroyed()) {
                    // Views that are paused, detached, parentless or not yet visible long enough
                    // stay for the next poll.
                    if (trackedRecord.target.isPaused() || !ViewCompat.isAttachedToWindow(view) || view.getParent() == null
                            || !visibilityChecker.isVisibleLongEnough(trackedRecord.visibleSince, trackedRecord.target.getMinVisibleTime())) {
                        continue;
                    }
                    // After the callback the view is untracked, so one registration yields at most
                    // one impression.
                    trackedRecord.target.onImpression(view);
                }

                removedViews.add(view);
            }

            for (View view : removedViews) {
                stopTracking(view);
            }
            removedViews.clear();

            // Polling stops once no visible record is left. The next visibility change restarts
            // it.
            if (!visibleRecords.isEmpty()) {
                schedulePoll();
            }
        }
    }

    /**
     * Uses a main-looper handler, so polls and impression callbacks run on the main thread.
     */
    public ImpressionTracker(@NonNull final Context context) {
        this(new WeakHashMap<View, ImpressionTarget>(),
                new WeakHashMap<View, TrackedRecord<ImpressionTarget>>(),
                new VisibilityTracker.VisibilityChecker(),
                new VisibilityTracker(context),
                new Handler(Looper.getMainLooper()));
    }

    /**
     * Takes all collaborators as arguments; the public constructor supplies the defaults.
     */
    ImpressionTracker(@NonNull final Map<View, ImpressionTarget> trackedViews,
                      @NonNull final Map<View, TrackedRecord<ImpressionTarget>> visibleRecords,
                      @NonNull final VisibilityTracker.VisibilityChecker visibilityChecker,
                      @NonNull final VisibilityTracker visibilityTracker,
                      @NonNull final Handler handler) {
        this.trackedViews = trackedViews;
        this.visibleRecords = visibleRecords;
        this.visibilityChecker = visibilityChecker;
        this.visibilityTracker = visibilityTracker;
        this.visibilityListener = new VisibilityTracker.VisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull List<View> visibleViews, @NonNull List<View> invisibleViews) {

                for (View visibleView : visibleViews) {
                    ImpressionTarget target = trackedViews.get(visibleView);

                    if (target == null) {
                        stopTracking(visibleView);
                        continue;
                    }

                    TrackedRecord<ImpressionTarget> trackedRecord = visibleRecords.get(visibleView);
                    // An existing record for the same target is kept, so repeated visible reports
                    // do not replace the record the poll times against. A different target gets a
                    // fresh record.
                    if (trackedRecord == null || !target.equals(trackedRecord.target)) {
                        visibleRecords.put(visibleView, new TrackedRecord<ImpressionTarget>(target));
                    }
                }


                for (View invisibleView : invisibleViews) {
                    removeVisibleView(invisibleView);
                }

                // Scheduled on every change. A poll with nothing visible does nothing and does not
                // reschedule.
                schedulePoll();
            }
        };

        this.visibilityTracker.setVisibilityListener(this.visibilityListener);
        this.handler = handler;
        this.pollingRunnable = new PollingRunnable();
    }

    /**
     * Start tracking impressions for the provided View.
     */
    public void startTracking(@NonNull final View view,
                              @NonNull final ImpressionTarget target) {
        // Re-adding the same target instance is a no-op and leaves any visible record intact.
        final ImpressionTarget currentTarget = trackedViews.get(view);

        if (currentTarget == target) {
            return;
        }

        // stop tracking the old target if it exists
        stopTracking(view);


        // The old registration is already gone here, so a disabled or invalid target leaves the
        // view untracked.
        if (target.isDisabled() || target.isInvalid()) {
            return;
        }

        trackedViews.put(view, target);
        visibilityTracker.addView(view, target.getMinVisiblePercent());
    }

    /**
     * Stop tracking impressions for the provided View.
     */
    public void stopTracking(View view) {
        trackedViews.remove(view);
        removeVisibleView(view);
        visibilityTracker.removeView(view);
    }

    /**
     * Tear down the Impression Tracker and return the data structures to an empty state.
     */
    public void clear() {
        trackedViews.clear();
        visibleRecords.clear();
        visibilityTracker.clear();
        handler.removeMessages(0);
    }

    /**
     * Destroy this ImpressionTracker to make it no longer valid.
     */
    public void destroy() {
        clear();
        visibilityTracker.destroy();
        visibilityListener = null;
    }

    private void schedulePoll() {
        if (handler.hasMessages(0)) {
            return;
        }

        handler.postDelayed(pollingRunnable, 250);
    }

    private void removeVisibleView(@NonNull final View view) {
        visibleRecords.remove(view);
    }
}
