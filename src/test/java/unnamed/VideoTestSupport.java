/*
 * Helpers for video tests. registerSources tells Robolectric's ShadowMediaPlayer how two URLs
 * behave, idle advances the main looper's clock, and control searches a view tree for a shown
 * TextView by its text. registerSources must run before the player under test sets either URL as
 * its data source.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adclient.android.sdk.util.UserAgentUtil;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Video sources the shadow MediaPlayer can prepare, the shown controls of a view, and time moving on. */
final class VideoTestSupport {

    /**
     * Loopback URLs used as keys matched against the shadow player's registered sources.
     */
    static final String VIDEO = "http://127.0.0.1/video.mp4";
    static final String BROKEN = "http://127.0.0.1/broken.mp4";

    private VideoTestSupport() {
    }

    /** VIDEO lasts durationMs and prepares in 100 ms; BROKEN cannot be opened. */
    static void registerSources(Context context, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(source(context, VIDEO), new ShadowMediaPlayer.MediaInfo(durationMs, 100));
        ShadowMediaPlayer.addException(source(context, BROKEN), new IOException("unreadable"));
    }

    /**
     * Builds the shadow player's lookup key from the context, the parsed URL and a User-Agent
     * header taken from UserAgentUtil.
     */
    private static DataSource source(Context context, String url) {
        return DataSource.toDataSource(context, Uri.parse(url),
                Collections.singletonMap("User-Agent", UserAgentUtil.getUserAgent(context, true)));
    }

    static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward by ms and runs each task due by
        // then, so idle(100) lets VIDEO finish its 100 ms prepare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The shown control with that word, or null. */
    static TextView control(View view, String word) {
        // Matches only views that are shown, so a control that is present but hidden gives null;
        // contentEquals compares the word with the CharSequence text without converting it first.
        if (view instanceof TextView && view.isShown() && word.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Searches depth-first in child order, so the first matching descendant wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = control(group.getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
