/*
 * Tests the podcast tab against a real PlayerService built by Robolectric and bound in place of
 * the system binding. The tests tap list rows or the next and previous buttons. After each tap
 * they wait until the service's private player has the expected source in the STARTED state.
 * Before each test, PodcastView's static service accessor is cleared so no binding carries over
 * between tests, and both episode URLs get media info so the shadow players can prepare them.
 */
package com.prisalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.prisalor.layout.R;
import com.prisalor.layout.views.PodcastView;
import com.prisalor.layout.views.WebActivity;
import com.prisalor.player.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** The podcast tab: an mp3 episode plays in the player service, next/previous wrap, other episodes open the web page. */
public class PodcastTest extends AppTestCase {
    /**
     * Row 0 of the list is the mp3 and row 1 is the m4v, as the row taps below show.
     */
    private static final String MP3 = "http://www.appbuilder.example/podcast/episode1.mp3";
    private static final String VIDEO = "http://www.appbuilder.example/podcast/episode2.m4v";

    private PlayerService service;

    @Before
    public void bindPlayer() {
        // The service is created directly. Its binder is registered with the shadow application,
        // so the screen's bindService connects to this same instance.
        service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class), service.onBind(null));
        ReflectionHelpers.setStaticField(PodcastView.class, "playerServiceAccessor", null);
        // Each episode is given a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP3), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void episodesPlayAndNextPreviousWrapAround() throws Exception {
        Activity podcast = openTab(startApp(), "Podcast");
        ListView list = ListScreensTest.list(podcast);
        View playButton = podcast.findViewById(R.id.player_player_button);
        // Drawables are compared by constant state because each getDrawable call gives a new
        // object.
        assertSame(background(R.drawable.player_play_button), playButton.getBackground().getConstantState());

        list.performItemClick(null, 0, 0);
        MediaPlayer first = playing(MP3);
        waitFor(showsPause(playButton));

        podcast.findViewById(R.id.player_next_button).performClick();
        playing(VIDEO);
        // Moving to the next episode ends the first player instead of reusing it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Next from the last episode wraps to the first, and previous from the first wraps to the
        // last.
        podcast.findViewById(R.id.player_next_button).performClick();
        playing(MP3);
        podcast.findViewById(R.id.player_previous_button).performClick();
        playing(VIDEO);

        // Tapping the m4v row opens it in WebActivity with its URL rather than playing it in the
        // list.
        list.performItemClick(null, 1, 1);
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(VIDEO, web.getStringExtra("URL"));
    }

    @Test
    public void nextPlaysTheEpisodeAfterTheTappedOne() throws Exception {
        Activity podcast = openTab(startApp(), "Podcast");
        ListView list = ListScreensTest.list(podcast);
        // Previous with nothing playing yet starts the last episode. Next after the row tap then
        // follows the tapped row, not the earlier position.
        podcast.findViewById(R.id.player_previous_button).performClick();
        playing(VIDEO);
        list.performItemClick(null, 0, 0);
        playing(MP3);
        podcast.findViewById(R.id.player_next_button).performClick();
        playing(VIDEO);
    }

    /** Waits until the service's player has started the URL, and returns that player. */
    private MediaPlayer playing(final String url) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The private player field is read by reflection and is null before anything
                // plays.
                MediaPlayer player = ReflectionHelpers.getField(service, "player");
                // All four conditions must hold at once, because state, source and player start do
                // not change together.
                return service.getState() == PlayerService.STATE_PLAYING && player != null
                        && shadowOf(player).getDataSource().equals(DataSource.toDataSource(url))
                        && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
            }
        });
        return ReflectionHelpers.getField(service, "player");
    }

    private static Callable<Boolean> showsPause(final View button) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The wait succeeds once the button shows the pause drawable, matched by its
                // constant state.
                return button.getBackground().getConstantState() == background(R.drawable.player_pause_button);
            }
        };
    }

    private static android.graphics.drawable.Drawable.ConstantState background(int id) {
        return RuntimeEnvironment.getApplication().getResources().getDrawable(id).getConstantState();
    }
}
