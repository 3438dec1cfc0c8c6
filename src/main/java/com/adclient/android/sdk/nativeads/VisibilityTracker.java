package com.adclient.android.sdk.nativeads;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Checks on the main thread whether its views are visible by their minimum percent, after an add
 * and whenever their view tree is about to draw, at most about every 100 ms, and hands the
 * visible and invisible views to its listener.
 */
public class VisibilityTracker {

    private static final long CHECK_DELAY_MS = 100;

    private final Map<View, Integer> minPercents = new WeakHashMap<View, Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Rect visibleRect = new Rect();
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            scheduleCheck();
            return true;
        }
    };
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkPending = false;
            List<View> visible = new ArrayList<View>();
            List<View> invisible = new ArrayList<View>();
            for (Map.Entry<View, Integer> entry : minPercents.entrySet()) {
                (isVisible(entry.getKey(), entry.getValue()) ? visible : invisible).add(entry.getKey());
            }
            if (listener != null) {
                listener.onVisibilityChanged(visible, invisible);
            }
        }
    };

    private VisibilityListener listener;
    private ViewTreeObserver treeObserver;
    private boolean checkPending;

    public VisibilityTracker(Context context) {
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.listener = listener;
    }

    public void addView(View view, int minPercent) {
        ViewTreeObserver observer = view.getRootView().getViewTreeObserver();
        if (observer != treeObserver && observer.isAlive()) {
            removeTreeListener();
            treeObserver = observer;
            treeObserver.addOnPreDrawListener(preDrawListener);
        }
        minPercents.put(view, minPercent);
        scheduleCheck();
    }

    public void removeView(View view) {
        minPercents.remove(view);
    }

    public void clear() {
        minPercents.clear();
        handler.removeCallbacks(check);
        checkPending = false;
    }

    /**
     * Removes the tree listener and drops everything; the tracker is not used again.
     */
    public void destroy() {
        clear();
        removeTreeListener();
        listener = null;
    }

    private void removeTreeListener() {
        if (treeObserver != null && treeObserver.isAlive()) {
            treeObserver.removeOnPreDrawListener(preDrawListener);
        }
        treeObserver = null;
    }

    private void scheduleCheck() {
        if (!checkPending) {
            checkPending = true;
            handler.postDelayed(check, CHECK_DELAY_MS);
        }
    }

    /**
     * Shown, with a parent, and its on-screen rectangle covers at least minPercent of its area.
     */
    private boolean isVisible(View view, int minPercent) {
        if (!view.isShown() || view.getParent() == null
                || !view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        long visibleArea = (long) visibleRect.width() * visibleRect.height();
        return area > 0 && visibleArea * 100 >= minPercent * area;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews);
    }

    public static class VisibilityChecker {

        public VisibilityChecker() {
        }

        /**
         * Whether at least minTimeMillis have passed since the uptime given.
         */
        public boolean isVisibleLongEnough(long since, int minTimeMillis) {
            return SystemClock.uptimeMillis() - since >= minTimeMillis;
        }
    }
}
