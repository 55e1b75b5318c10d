package ru.n3trvmqq.cities.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;
import com.valnelor.cities.ChooseCityActivity;
import com.valnelor.cities.network.Preferences;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: state checks, links and the YouTube player.
 */
public class MiscellaneousUtil {

    /**
     * The id of a YouTube video in its watch, youtu.be, embed or /v/ link.
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtu\\.be/|youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/))([A-Za-z0-9_-]{11})");

    /**
     * The id is the last segment of an entity link's path, e.g. "42" for https://host/news/42.
     */
    public static String extractEntityId(Uri uri) {
        return uri.getLastPathSegment();
    }

    public static double getScreenWidth(Context context) {
        // In pixels, not density-independent units.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Null when the link is not a YouTube video link.
     */
    public static String getVideoIdentifier(String url) {
        Matcher matcher = YOUTUBE_ID.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Reads the flag the player view itself keeps private, the one that makes a second
     * initialisation throw.
     */
    public static boolean isPlayerInitialized(YouTubePlayerView playerView) throws NoSuchFieldException, IllegalAccessException {
        // Both names are private fields of the library. If a library update renames either one,
        // this throws NoSuchFieldException, and the caller has to handle that.
        Field legacyViewField = YouTubePlayerView.class.getDeclaredField("legacyTubePlayerView");
        legacyViewField.setAccessible(true);
        Object legacyView = legacyViewField.get(playerView);
        Field readyField = legacyView.getClass().getDeclaredField("isYouTubePlayerReady");
        readyField.setAccessible(true);
        return readyField.getBoolean(legacyView);
    }

    /**
     * Initialises the player (its layout must turn enableAutomaticInitialization off) with the
     * library's own controls and cues the video; its full-screen button moves the player into the
     * fullscreen frame and back. Returns the same view.
     */
    public static YouTubePlayerView createPlayerView(final YouTubePlayerView playerView, final FrameLayout fullscreenView,
                                                     final String videoId, final Lifecycle lifecycle, Activity activity) {
        // The view observes the lifecycle, so the player follows the screen's pause and destroy.
        lifecycle.addObserver(playerView);
        // controls(0) hides YouTube's own web controls; the library controller set in onReady
        // replaces them.
        IFramePlayerOptions options = new IFramePlayerOptions.Builder().controls(0).build();
        // true lets the player handle network changes, so it can initialise once connectivity
        // returns.
        playerView.initialize(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                DefaultPlayerUiController controller = new DefaultPlayerUiController(playerView, youTubePlayer);
                playerView.setCustomPlayerUi(controller.getRootView());
                // Plays when the lifecycle is resumed and only cues otherwise; either way it
                // starts at 0 seconds.
                YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, lifecycle, videoId, 0f);
            }
        }, true, options);

        // The parent and position are taken now, so the view must already be attached; a detached
        // view throws here.
        final ViewGroup parent = (ViewGroup) playerView.getParent();
        final int index = parent.indexOfChild(playerView);
        playerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                parent.removeView(playerView);
                fullscreenView.addView(playerView);
                fullscreenView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                fullscreenView.removeView(playerView);
                fullscreenView.setVisibility(View.GONE);
                // Put back at its old index so the layout order is the same as before full screen.
                parent.addView(playerView, index);
            }
        });
        return playerView;
    }

    public static boolean isAccountAuthenticated() {
        // False when nothing has been stored yet.
        return Preferences.TOKEN_VALIDATION.get(false);
    }

    public static boolean isCitySelected() {
        // This is the same empty-index test that ResourceFactory uses before adding the city to
        // the address.
        return !Preferences.CITY_INDEX_FOR_URL.get("").isEmpty();
    }

    /**
     * What the splash screen would have done for a screen opened straight from a link or a tag:
     * without a chosen city the city choice opens over it and closes again once a city is
     * picked.
     */
    public static void preparePreStartup(Activity activity) {
        if (!isCitySelected()) {
            Intent intent = new Intent(activity, ChooseCityActivity.class);
            // The key must match the one ChooseCityActivity reads, or the city choice stays open
            // after a pick.
            intent.putExtra("ShouldBeenTerminated", true);
            activity.startActivity(intent);
        }
    }
}
