/*
 * End-to-end Robolectric tests that launch MainActivity through AppHost against a fresh copy of
 * the sample data and act as a user would: menu items, key events, clicks and rotations. The
 * sample list holds three channels, News 24, Movie Club and Music Box, and only the first two have
 * guides; assertions on titles, stream URLs and row positions rest on that data. Each test gets a
 * new server through the rule, reads the player by reflection and the overlay through the fragment
 * manager, and moves the clock with AppHost's idle, later and awaitScreen helpers.
 */
package com.landadex.lanetott_2;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mkopa.lanetotttv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each job of the app, driven as a user does, with the TV API stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Stream URLs of the first two channels in the sample list; tests compare them with the
     * player's data source.
     */
    static final String NEWS_STREAM = "http://edge.tv-provider.example/live/1.m3u8";
    static final String MOVIES_STREAM = "http://edge.tv-provider.example/live/2.m3u8";

    /**
     * JUnit requires the rule field to be public; it gives every test its own server and data
     * copy.
     */
    @Rule
    public final TestRule server = AppHost.server();

    private static View overlay(MainActivity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("OVERLAY");
        // Null when no fragment carries the OVERLAY tag, or when it has no view.
        return fragment == null ? null : fragment.getView();
    }

    private static DataSource playing(MainActivity activity) {
        return shadowOf(AppHost.player(activity)).getDataSource();
    }

    @Test
    public void startPlaysTheSavedChannel() {
        // Seeding active_ch with 1 before launch selects the second channel, Movie Club, instead
        // of the first.
        AppHost.prefs().edit().putInt("active_ch", 1).commit();
        MainActivity activity = AppHost.launch();
        assertEquals("Movie Club", activity.toolbar.getTitle());
        assertEquals(3, activity.channelList.getAdapter().getCount());
        assertEquals(DataSource.toDataSource(MOVIES_STREAM), playing(activity));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(AppHost.player(activity)).getState());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void unreachableListShowsErrorAndRetryLoadsAgain() {
        // Renaming list.json away leaves the server unable to serve the list, and the app shows
        // the empty_list error.
        File list = new File(AppHost.data, "list.json");
        File away = new File(AppHost.data, "list.away");
        assertTrue(list.renameTo(away));
        MainActivity activity = AppHost.launch();
        assertEquals(activity.getString(R.string.empty_list), AppHost.text(activity.getWindow().getDecorView(), R.id.err_text));
        View retry = activity.findViewById(R.id.button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Keys, menu items, a rotation and remote mode all run on the error screen; none of them
        // may replace it, since the same retry view has to be found afterwards.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The up event carries FLAG_TRACKING so it reads as the end of a tracked press, as a real
        // ENTER release would.
        activity.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER,
                0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_aspect_change, 0);
        AppHost.rotate("+land");
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_remote, 0);
        AppHost.idle(20);
        assertSame(retry, activity.findViewById(R.id.button));

        // With the list restored, a click on retry must load it and start the first channel.
        assertTrue(away.renameTo(list));
        retry.performClick();
        AppHost.awaitScreen(activity);
        assertTrue(activity.videoActive);
        assertEquals("News 24", activity.toolbar.getTitle());
    }

    @Test
    public void rowsShowTitleLogoGuideAndSelection() {
        MainActivity activity = AppHost.launch();
        // Child indices match list positions here because the list starts at the top and shows all
        // three rows.
        View news = activity.channelList.getChildAt(0);
        Channel newsChannel = (Channel) activity.channels.get(0);
        assertEquals("News 24", AppHost.text(news, R.id.ch_title));
        assertNotNull(newsChannel.epgNow);
        assertEquals(newsChannel.epgNow, AppHost.text(news, R.id.ch_epg_now));
        assertEquals(newsChannel.epgNext, AppHost.text(news, R.id.ch_epg_next));
        // Start times are printed as hours and minutes, two digits each.
        assertTrue(AppHost.text(news, R.id.ch_epg_start_now).matches("\\d\\d:\\d\\d"));
        assertTrue(AppHost.text(news, R.id.ch_epg_start_next).matches("\\d\\d:\\d\\d"));
        assertNotNull(((ImageView) news.findViewById(R.id.ch_ico)).getDrawable());
        // The row of the playing channel gets the list_selected color as its background.
        assertEquals(activity.getColor(R.color.list_selected), ((ColorDrawable) news.getBackground()).getColor());

        View music = activity.channelList.getChildAt(2);
        // Music Box has no guide, so its row shows no_epg, an empty start time and a transparent
        // background.
        assertEquals(activity.getString(R.string.no_epg), AppHost.text(music, R.id.ch_epg_now));
        assertEquals("", AppHost.text(music, R.id.ch_epg_start_now));
        assertEquals(0, ((ColorDrawable) music.getBackground()).getColor());
    }

    @Test
    public void pickingRowsSwitchesChannelOrGoesFullscreen() {
        MainActivity activity = AppHost.launch();
        MediaPlayer first = AppHost.player(activity);
        // Clicking another channel's row swaps in a new player on that stream and shows the
        // progress bar until the next idle.
        activity.channelList.performItemClick(null, 1, 0);
        assertEquals("Movie Club", activity.toolbar.getTitle());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertNotSame(first, AppHost.player(activity));
        assertEquals(DataSource.toDataSource(MOVIES_STREAM), playing(activity));
        AppHost.idle(20);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        AppHost.rotate("+land");
        // videoMin(null) brings back the list in landscape; clicking position 1, the channel
        // already playing, then goes fullscreen.
        activity.videoMin(null);
        AppHost.idle(20);
        activity.channelList.performItemClick(null, 1, 0);
        AppHost.idle(20);
        assertEquals(View.GONE, activity.channelList.getVisibility());
        assertNotNull(overlay(activity));
    }

    @Test
    public void landscapeShowsFullscreenVideoWithOverlay() {
        MainActivity activity = AppHost.launch();
        AppHost.rotate("+land");
        assertEquals(View.GONE, activity.channelList.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.videoLayout.getLayoutParams();
        View screen = activity.findViewById(R.id.video_holder);
        // In fullscreen the video layout is larger than its holder in both width and height.
        assertTrue(params.width > screen.getWidth() && params.height > screen.getHeight());
        View overlay = overlay(activity);
        // The overlay's guide line has the form start time, dash, title.
        assertTrue(AppHost.text(overlay, R.id.ch_epg_now).matches("\\d\\d:\\d\\d - .+"));
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.change_ch_buttons).getVisibility());

        // Six seconds without input hide the guide, the channel buttons and the toolbar.
        AppHost.later(6000);
        assertEquals(View.GONE, overlay.findViewById(R.id.epg).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.change_ch_buttons).getVisibility());
        assertEquals(View.GONE, activity.toolbar.getVisibility());

        ((Channel) activity.channels.get(0)).epgNowEnd = 0;
        overlay.performClick();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.epg).getVisibility());
        assertEquals(activity.getString(R.string.get_epg), AppHost.text(overlay, R.id.ch_epg_now));
        AppHost.awaitScreen(activity);
        assertTrue(AppHost.text(overlay, R.id.ch_epg_now).matches("\\d\\d:\\d\\d - .+"));

        overlay.performClick();
        AppHost.later(1000);
        assertEquals(View.GONE, overlay.findViewById(R.id.epg).getVisibility());

        // From here background tasks are only collected, so the guide load started by the next tap
        // cannot finish before the rotation back to portrait.
        final List<Runnable> waiting = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                waiting.add(task);
            }
        });
        ((Channel) activity.channels.get(0)).epgNowEnd = 0;
        overlay.performClick();
        AppHost.rotate("+port");
        // Running the queued tasks after the overlay is gone must not throw; the test asserts
        // nothing beyond that.
        for (Runnable task : waiting) {
            task.run();
        }
    }

    @Test
    public void channelButtonsAndDpadChangeChannelOrListSelection() {
        MainActivity activity = AppHost.launch();
        // In portrait the D-pad only moves the list selection: UP from position 0 wraps to 2, DOWN
        // from 2 wraps to 0, and the playing channel stays News 24.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        AppHost.idle(20);
        assertEquals(2, activity.channelList.getSelectedItemPosition());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        AppHost.idle(20);
        assertEquals(0, activity.channelList.getSelectedItemPosition());
        assertEquals("News 24", activity.toolbar.getTitle());

        AppHost.rotate("+land");
        View overlay = overlay(activity);
        ((ViewGroup) overlay.findViewById(R.id.change_ch_buttons)).getChildAt(0).performClick();
        assertEquals("Movie Club", activity.toolbar.getTitle());
        assertTrue(AppHost.text(overlay, R.id.ch_epg_now).endsWith(((Channel) activity.channels.get(1)).epgNow));
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("News 24", activity.toolbar.getTitle());
        assertTrue(AppHost.text(overlay, R.id.ch_epg_now).endsWith(((Channel) activity.channels.get(0)).epgNow));
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("Movie Club", activity.toolbar.getTitle());
    }

    @Test
    @Config(qualifiers = "w960dp-h1280dp-port-mdpi")
    public void aspectMenuAndDpadSwitchBetweenWideAndNarrow() {
        MainActivity activity = AppHost.launch();
        // At 960 dp wide and mdpi the portrait video area is 960 pixels wide and 540 high, which
        // is 960 × 9 / 16, and the 16:9 surface fills that width.
        assertEquals(540, activity.videoLayout.getHeight());
        assertEquals(960, activity.surfaceView.getLayoutParams().width);
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_aspect_change, 0);
        // The aspect menu switches to 4:3, and 720 is 540 × 4 / 3.
        assertEquals(720, activity.surfaceView.getLayoutParams().width);
        // DPAD_LEFT toggles the aspect back to 16:9 and 960 pixels.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(960, activity.surfaceView.getLayoutParams().width);
    }

    @Test
    public void remoteModeShowsTitleAndClockUntilEnterIsHeld() {
        MainActivity activity = AppHost.launch();
        AppHost.rotate("+land");
        // Remote mode is saved as menu_remote, announced by a toast, and shows the title and a
        // clock instead of channel buttons in an immersive fullscreen window.
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_remote, 0);
        AppHost.idle(20);
        assertTrue(AppHost.prefs().getBoolean("menu_remote", false));
        assertEquals(activity.getString(R.string.remote_message), ShadowToast.getTextOfLatestToast());
        View overlay = overlay(activity);
        assertEquals("News 24", AppHost.text(overlay, R.id.ch_title));
        assertTrue(AppHost.text(overlay, R.id.current_time).matches("\\d\\d:\\d\\d"));
        assertNull(overlay.findViewById(R.id.change_ch_buttons));
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN, flags
                & (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN));

        // Holding ENTER leaves remote mode: the preference and the menu check are cleared and the
        // channel buttons come back.
        activity.onKeyLongPress(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.idle(20);
        assertFalse(AppHost.prefs().getBoolean("menu_remote", true));
        assertFalse(activity.toolbar.getMenu().findItem(R.id.menu_remote).isChecked());
        assertNotNull(overlay(activity).findViewById(R.id.change_ch_buttons));

        // Two toggles in a row end with remote mode off again, so the buttons remain.
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_remote, 0);
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_remote, 0);
        AppHost.idle(20);
        assertNotNull(overlay(activity).findViewById(R.id.change_ch_buttons));
    }

    @Test
    public void wifiOnlyStopsPlaybackWithoutWifiAndTurningItOffReloads() {
        MainActivity activity = AppHost.launch();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi is reported as disconnected while a connected mobile network is active.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        Menu menu = activity.toolbar.getMenu();
        // Wifi-only starts checked; turning it off without wifi keeps playback going.
        assertTrue(menu.findItem(R.id.menu_wifi).isChecked());
        menu.performIdentifierAction(R.id.menu_wifi, 0);
        assertFalse(AppHost.prefs().getBoolean("menu_wifi", true));
        assertTrue(activity.videoActive);

        // Turning it back on without wifi releases the player and shows the not_wifi error.
        menu.performIdentifierAction(R.id.menu_wifi, 0);
        assertNull(AppHost.player(activity));
        assertEquals(activity.getString(R.string.not_wifi), AppHost.text(activity.getWindow().getDecorView(), R.id.err_text));
        assertTrue(AppHost.prefs().getBoolean("menu_wifi", false));

    }

    @Test
    public void wifiOnlyTurnedOffOnAnErrorScreenLoadsTheListAgain() {
        File list = new File(AppHost.data, "list.json");
        File away = new File(AppHost.data, "list.away");
        // The launch ends on the error screen and the list is restored only afterwards, so turning
        // wifi-only off there has to load it again.
        assertTrue(list.renameTo(away));
        MainActivity activity = AppHost.launch();
        assertTrue(away.renameTo(list));
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_wifi, 0);
        AppHost.awaitScreen(activity);
        assertTrue(activity.videoActive);
        assertFalse(AppHost.prefs().getBoolean("menu_wifi", true));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no wifi info at all, turning wifi-only on leads to the not_wifi error.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_wifi, 0);
        assertEquals(activity.getString(R.string.not_wifi), AppHost.text(activity.getWindow().getDecorView(), R.id.err_text));
    }

    @Test
    public void enterShrinksVideoToCornerAndTapGoesBackToFullscreen() {
        MainActivity activity = AppHost.launch();
        AppHost.rotate("+land");
        int width = activity.videoLayout.getWidth();
        int height = activity.videoLayout.getHeight();
        View holder = activity.findViewById(R.id.video_holder);
        // ENTER down and a tracked up in fullscreen shrink the video to 40 percent, so a 1000 by
        // 600 layout becomes 400 by 240.
        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER,
                0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.videoLayout.getLayoutParams();
        assertEquals((int) (width * .4), params.width);
        assertEquals((int) (height * .4), params.height);
        // The small video sits 20 dp, converted to pixels with density, from the holder's right
        // and bottom edges.
        assertEquals(holder.getWidth() - params.width - 20 * activity.density, activity.videoLayout.getX(), 0.01);
        assertEquals(holder.getHeight() - params.height - 20 * activity.density, activity.videoLayout.getY(), 0.01);
        assertEquals(View.VISIBLE, activity.channelList.getVisibility());

        // A tap on the small video returns to fullscreen, hiding the list and showing the overlay
        // again.
        activity.videoLayout.performClick();
        AppHost.idle(20);
        assertEquals(View.GONE, activity.channelList.getVisibility());
        assertNotNull(overlay(activity));
    }

    @Test
    public void pauseSavesChannelAndReleasesPlayerUntilResume() {
        MainActivity activity = AppHost.launch();
        // chUp moves from channel 0 to 1, so pause has to save 1 and release the player.
        activity.chUp(null);
        AppHost.controller.pause();
        assertEquals(1, AppHost.prefs().getInt("active_ch", -1));
        assertNull(AppHost.player(activity));

        // resume plays the saved channel's stream, and pause followed by stop leaves no player.
        AppHost.controller.resume();
        assertEquals(DataSource.toDataSource(MOVIES_STREAM), playing(activity));
        AppHost.controller.pause().stop();
        assertNull(AppHost.player(activity));
    }

    @Test
    public void playerErrorsRestartOrMoveToTheNextChannel() {
        MainActivity activity = AppHost.launch();
        MediaPlayer player = AppHost.player(activity);
        // An unknown error restarts the same channel with a new player.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        assertNotSame(player, AppHost.player(activity));
        assertEquals(DataSource.toDataSource(NEWS_STREAM), playing(activity));

        // A server-died error moves on to the next channel and shows a toast, compared here with a
        // fixed escaped string.
        shadowOf(AppHost.player(activity)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals("Movie Club", activity.toolbar.getTitle());
        assertEquals(DataSource.toDataSource(MOVIES_STREAM), playing(activity));
        assertEquals("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0432\u043e\u0441\u043f\u0440\u043e\u0438\u0437\u0432\u0435\u0441\u0442\u0438 \u0432\u0438\u0434\u0435\u043e",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appKeepsOneTrackerPerType() {
        MainActivity activity = AppHost.launch();
        AnalyticsApp app = (AnalyticsApp) activity.getApplication();
        // After launch only the app tracker exists, and getTracker returns that same instance
        // rather than a new one.
        assertEquals(1, app.trackers.size());
        assertSame(app.trackers.get(TrackerType.APP_TRACKER), app.getTracker(TrackerType.APP_TRACKER));
    }
}
