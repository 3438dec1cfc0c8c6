// Stand-in for the support library's ViewCompat, which lives in the AAR support-compat that Maven puts
// on no class path. Only the member ImpressionTracker calls.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
