/*
 * Runs the whole app screen: it starts on a loading layout while a ChannelListTask runs, then the
 * static showVideoScreen installs the player layout, or showError shows an error layout. On the
 * player screen one MediaPlayer draws into the SurfaceView; startPlayer rebuilds it on each
 * channel switch, surface creation and resume, and it is released on pause and stop. Orientation
 * decides the layout: portrait puts a 16:9 video box above the channel list, while landscape fills
 * the display and shows an OverlayFragment tagged "OVERLAY". videoActive tells every handler
 * whether the player views exist, and the channel index and menu flags persist in the activity's
 * preferences.
 */
package com.landadex.lanetott_2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.mkopa.lanetotttv.R;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, Toolbar.OnMenuItemClickListener,
        SurfaceHolder.Callback, TextureView.SurfaceTextureListener, View.OnKeyListener,
        ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener {
    /**
     * Index into channels of the playing channel; chUp and chDown wrap it within 0..size-1, and
     * onPause saves it as "active_ch".
     */
    int currentChannel;
    ArrayList channels;
    ChannelAdapter channelAdapter;
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    RelativeLayout videoLayout;
    ProgressBar progressBar;
    ListView channelList;
    Toolbar toolbar;
    ViewTreeObserver globalLayoutObserver;
    /**
     * True only while activity_main is the content view; the initial state and showError leave it
     * false, so handlers skip the player views.
     */
    boolean videoActive = false;
    View decorView;
    /**
     * Display density read in showVideoScreen, used to turn dp sizes into pixels.
     */
    float density;
    /**
     * Mirrors the "menu_remote" preference; it is passed to the overlay as the "remote" argument,
     * and when true videoMin leaves the toolbar and system UI alone.
     */
    boolean remoteEnabled;
    private MediaPlayer mediaPlayer;

    private void showSystemUi() {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Codes: 1 is an empty list and also reveals the retry button, 2 is no network, 3 is no wifi;
     * any other code leaves the layout's default text. videoActive is cleared because the player
     * views are gone.
     */
    private void showError(int code) {
        videoActive = false;
        setContentView(R.layout.error_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setupToolbar();
        TextView localTextView = (TextView) findViewById(R.id.err_text);
        switch (code) {
            case 1:
                localTextView.setText(R.string.empty_list);
                findViewById(R.id.button).setVisibility(View.VISIBLE);
                break;
            case 2:
                localTextView.setText(R.string.not_network);
                break;
            case 3:
                localTextView.setText(R.string.not_wifi);
                break;
        }
    }

    /**
     * Stops playback here, then hands the stopped player to a MediaReleaseTask for the rest of its
     * teardown.
     */
    private void stopPlayer(MediaPlayer player) {
        player.stop();
        new MediaReleaseTask(this, player).execute(new Void[0]);
    }

    /**
     * Must run after channels and channelAdapter are set. A saved "active_ch" past the end of a
     * shorter list falls back to 0; for example, a saved 12 with 10 channels plays channel 0. The
     * final onConfigurationChanged call with the current configuration makes the first layout
     * match the orientation.
     */
    static void showVideoScreen(MainActivity activity) {
        activity.videoActive = true;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.decorView = activity.getWindow().getDecorView();
        activity.setContentView(R.layout.activity_main);
        SharedPreferences localSharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        activity.currentChannel = localSharedPreferences.getInt("active_ch", 0);
        if (activity.currentChannel >= activity.channels.size()) {
            activity.currentChannel = 0;
        }
        activity.remoteEnabled = localSharedPreferences.getBoolean("menu_remote", false);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        activity.density = metrics.density;
        activity.toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.toolbar.setTitleTextAppearance(activity, R.style.TitleTextStyleSh);
        activity.toolbar.setTitle(((Channel) activity.channels.get(activity.currentChannel)).title);
        activity.setupToolbar();
        activity.progressBar = (ProgressBar) activity.findViewById(R.id.progress);
        activity.videoLayout = (RelativeLayout) activity.findViewById(R.id.video_layout);
        activity.globalLayoutObserver = activity.videoLayout.getViewTreeObserver();
        activity.globalLayoutObserver.addOnGlobalLayoutListener(activity);
        activity.channelList = (ListView) activity.findViewById(R.id.list);
        activity.channelList.setOnItemClickListener(activity);
        activity.surfaceView = (SurfaceView) activity.findViewById(R.id.surface);
        activity.surfaceHolder = activity.surfaceView.getHolder();
        // Playback begins once this surface exists, through surfaceCreated.
        activity.surfaceHolder.addCallback(activity);
        activity.channelAdapter.setSelectedPosition(activity.currentChannel);
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
    }

    /**
     * Shows the start layout and runs a new ChannelListTask; it is used at launch, by the retry
     * handler, and when wifi-only is turned off on an error screen.
     */
    private void loadChannels() {
        setContentView(R.layout.start_layout);
        new ChannelListTask(this).execute(new Void[0]);
    }

    /**
     * Fits the SurfaceView to the given height at the channel's aspect and centres it: aspect 2
     * gives 16:9 and anything else gives 4:3. A height of 720 gives a width of 960 at 4:3 or 1280
     * at 16:9.
     */
    private void resizeVideo(int height) {
        Channel localChannel = (Channel) channels.get(currentChannel);
        int width;
        switch (localChannel.aspect) {
            default:
                width = (int) (height / 3F * 4F);
                break;
            case 2:
                width = (int) (height / 9F * 16F);
                break;
        }
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(width, height);
        localLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        surfaceView.setLayoutParams(localLayoutParams);
    }

    static void showEmptyListError(MainActivity activity) {
        activity.showError(1);
    }

    /**
     * Inflates the menu and restores the wifi and remote checkmarks from preferences, with wifi
     * checked by default; showError and showVideoScreen call it after finding their layout's new
     * toolbar.
     */
    final void setupToolbar() {
        SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
        toolbar.getMenuInflater().inflate(R.menu.toolbar_menu_aspect, toolbar.getMenu());
        toolbar.getMenu().findItem(R.id.menu_wifi).setChecked(localSharedPreferences.getBoolean("menu_wifi", true));
        toolbar.getMenu().findItem(R.id.menu_remote).setChecked(localSharedPreferences.getBoolean("menu_remote", false));
        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * Detaches the display before stopping and clears the field, so later calls do nothing and
     * onPrepared ignores the old player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
            stopPlayer(mediaPlayer);
            mediaPlayer = null;
        }
    }

    /**
     * Retitles the toolbar and restarts playback for currentChannel; the spinner stays up until
     * onPrepared hides it.
     */
    private void switchChannel() {
        toolbar.setTitle(((Channel) channels.get(currentChannel)).title);
        startPlayer();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides and detaches the channel list and sizes the video box to the configuration's width and
     * height plus the navigation and status bar heights. For example, density 2, a 640x360 dp
     * screen and bars of 96 and 48 px give 1376x768.
     */
    final void enterFullscreen() {
        channelList.setVisibility(View.GONE);
        channelList.setAdapter(null);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        videoLayout.setY(0.0F);
        videoLayout.setX(0.0F);
        Configuration localConfiguration = getResources().getConfiguration();
        int width = (int) (density * localConfiguration.screenWidthDp)
                + getResources().getDimensionPixelSize(getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
        int height = (int) (density * localConfiguration.screenHeightDp)
                + getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(width, height);
        videoLayout.setLayoutParams(localLayoutParams);
        resizeVideo(height);
        showOverlay();
    }

    /**
     * Always builds a new player and drops any current one first. Listeners are attached before
     * prepareAsync, so onPrepared can start playback and hide the spinner once the stream is
     * ready.
     */
    private void startPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
            stopPlayer(mediaPlayer);
            mediaPlayer = null;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this, Uri.parse(((Channel) channels.get(currentChannel)).streamUrl));
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException localIllegalArgumentException) {
            // setup failures are ignored; playback simply does not start
        } catch (IllegalStateException localIllegalStateException) {
        } catch (SecurityException localSecurityException) {
        } catch (IOException localIOException) {
        }
    }

    /**
     * Replaces whatever sits in the overlay container with a new OverlayFragment tagged "OVERLAY"
     * that carries remoteEnabled as "remote"; commitAllowingStateLoss lets it run from
     * configuration and key handlers even after state is saved.
     */
    private void showOverlay() {
        Bundle localBundle = new Bundle();
        localBundle.putBoolean("remote", remoteEnabled);
        OverlayFragment localOverlayFragment = new OverlayFragment();
        localOverlayFragment.setArguments(localBundle);
        getFragmentManager().beginTransaction()
                .replace(R.id.overlay, localOverlayFragment, "OVERLAY")
                .commitAllowingStateLoss();
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem) {
        // The overlay is told the current channel on every menu click, before the item itself is
        // handled.
        OverlayFragment overlay = (OverlayFragment) getFragmentManager()
                .findFragmentByTag("OVERLAY");
        if (overlay != null) {
            overlay.onChannelChanged(currentChannel);
        }

        SharedPreferences.Editor localEditor = getPreferences(Context.MODE_PRIVATE).edit();
        switch (menuitem.getItemId()) {
            case R.id.menu_aspect_change:
                // Aspect changes apply only on the player screen, where videoLayout exists; the
                // new aspect is kept on the Channel object.
                if (!videoActive) break;
                Channel localChannel = (Channel) channels.get(currentChannel);
                localChannel.toggleAspect();
                resizeVideo(videoLayout.getHeight());
                break;

            case R.id.menu_remote:
                // isChecked gives the state before this click, so each branch flips it and stores
                // the new value.
                if (menuitem.isChecked()) {
                    localEditor.putBoolean("menu_remote", false);
                    menuitem.setChecked(false);
                    remoteEnabled = false;
                } else {
                    localEditor.putBoolean("menu_remote", true);
                    menuitem.setChecked(true);
                    remoteEnabled = true;
                    Toast.makeText(this,
                            getResources().getText(R.string.remote_message), Toast.LENGTH_LONG)
                            .show();
                }
                // In landscape on the player screen the overlay is rebuilt so its arguments carry
                // the new remote flag.
                if (videoActive && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (overlay != null) {
                        getFragmentManager().beginTransaction().remove(overlay).commit();
                    }
                    showOverlay();
                }
                localEditor.apply();
                break;

            // Turning wifi-only off on an error screen reloads the channels if any network is
            // active. Turning it on during playback without a connected wifi network stops the
            // player and shows the no-wifi error. Either way the new checked state is saved.
            case R.id.menu_wifi:
                ConnectivityManager localConnectivityManager =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo =
                        localConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo activeInfo = localConnectivityManager.getActiveNetworkInfo();

                if (menuitem.isChecked()) {
                    if (!videoActive && activeInfo != null) {
                        loadChannels();
                    }
                    menuitem.setChecked(false);
                } else {
                    if (videoActive && (wifiInfo == null || !wifiInfo.isConnected())) {
                        releasePlayer();
                        showError(3);
                    }
                    menuitem.setChecked(true);
                }
                localEditor.putBoolean("menu_wifi", menuitem.isChecked());
                localEditor.apply();
                break;
        }
        return true;
    }

    /**
     * Steps back one channel and wraps from 0 to the last index, so 0 with 10 channels becomes 9.
     * It then moves the highlight, restarts playback and notifies the overlay.
     */
    public void chDown(View v) {
        currentChannel--;
        if (currentChannel < 0) {
            currentChannel = channels.size() - 1;
        }
        channelAdapter.setSelectedPosition(currentChannel);
        switchChannel();
        OverlayFragment overlay = (OverlayFragment) getFragmentManager()
                .findFragmentByTag("OVERLAY");
        if (overlay != null) {
            overlay.onChannelChanged(currentChannel);
        }
    }

    /**
     * Wraps to 0 once the index reaches the list size, so 9 with 10 channels becomes 0; the
     * equality test works because the index never passes size-1.
     */
    public void chUp(View v) {
        currentChannel++;
        if (currentChannel == channels.size()) {
            currentChannel = 0;
        }
        channelAdapter.setSelectedPosition(currentChannel);
        switchChannel();
        OverlayFragment overlay = (OverlayFragment) getFragmentManager()
                .findFragmentByTag("OVERLAY");
        if (overlay != null) {
            overlay.onChannelChanged(currentChannel);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Does nothing before the player screen exists. Landscape sizes the box to the full display
     * with the bar heights added, as enterFullscreen does, then hides the list and shows the
     * overlay. Portrait makes a full-width 16:9 box under the toolbar, so 1080 px wide gives 607
     * px high, brings the list back beneath it and removes the overlay.
     */
    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        if (videoActive) {
            if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int width = (int) (density * conf.screenWidthDp)
                        + getResources().getDimensionPixelSize(getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
                int height = (int) (density * conf.screenHeightDp)
                        + getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                videoLayout.setLayoutParams(lp);
                resizeVideo(height);
                channelList.setVisibility(View.GONE);
                channelList.setAdapter(null);
                ((RelativeLayout.LayoutParams)
                        channelList.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.toolbar);
                showOverlay();
                toolbar.setBackgroundColor(Color.TRANSPARENT);
            } else {
                int width = (int) (density * conf.screenWidthDp);
                int height = (int) ((width / 16F) * 9F);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                lp.addRule(RelativeLayout.BELOW, R.id.toolbar);
                videoLayout.setLayoutParams(lp);
                resizeVideo(height);
                channelList.setVisibility(View.VISIBLE);
                channelList.setAdapter(channelAdapter);
                channelList.setSelection(currentChannel);
                showSystemUi();
                ((RelativeLayout.LayoutParams)
                        channelList.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.video_layout);
                videoLayout.setOnClickListener(null);
                toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar));
                // Clears any scale or translation left on the video box, so the portrait box sits
                // at its plain laid-out size.
                videoLayout.setScaleX(1);
                videoLayout.setScaleY(1);
                videoLayout.setTranslationX(0);
                videoLayout.setTranslationY(0);
                Fragment f = getFragmentManager().findFragmentByTag("OVERLAY");
                if (f != null) {
                    getFragmentManager().beginTransaction().remove(f).commit();
                }
                toolbar.setAlpha(1f);
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loading the channel list starts the flow; the tracker call creates and caches the app
     * tracker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadChannels();
        ((AnalyticsApp)getApplication()).getTracker(TrackerType.APP_TRACKER);
    }

    /**
     * A malformed stream (an unknown error with the MEDIA_ERROR_MALFORMED extra) is retried on the
     * same channel, while a dead media server skips to the next channel and shows a toast.
     * Returning false means the player then calls an OnCompletionListener, and none is set here.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN &&
                extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            startPlayer();
        }
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            chUp(null);
            Toast.makeText(this,
                    "\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0432\u043e\u0441\u043f\u0440\u043e\u0438\u0437\u0432\u0435\u0441\u0442\u0438 \u0432\u0438\u0434\u0435\u043e",
                    Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Re-fits the video on every layout pass of videoLayout, so its current height drives the
     * surface size.
     */
    @Override
    public void onGlobalLayout() {
        resizeVideo(videoLayout.getHeight());
    }

    /**
     * Consumes every info event without acting on it.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return true;
    }

    /**
     * A tap on another channel switches to it; a tap on the playing channel in landscape goes
     * fullscreen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (currentChannel != position) {
            currentChannel = position;
            channelAdapter.setSelectedPosition(currentChannel);
            switchChannel();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoLayout.setOnClickListener(null);
            enterFullscreen();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.e("key", String.valueOf(keyCode));
        return false;
    }

    /**
     * On the player screen, ENTER starts tracking so that a long press reaches onKeyLongPress and
     * a short one is handled in onKeyUp. UP and DOWN jump a visible list to its last or first row,
     * or change channel when the list is hidden. LEFT and RIGHT toggle the aspect. Repeated ENTER,
     * LEFT or RIGHT events fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (!videoActive) {

            // The start and error screens have no player views to act on.
            result = super.onKeyDown(keyCode, event);

        } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getRepeatCount() == 0) {

            event.startTracking();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

            if (channelList.getVisibility() == View.VISIBLE) {
                channelList.setSelection(channels.size() - 1);
            } else {
                chUp(null);
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

            if (channelList.getVisibility() == View.VISIBLE) {
                channelList.setSelection(0);
            } else {
                chDown(null);
            }

        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                && event.getRepeatCount() == 0) {

            Channel localChannel = (Channel) channels.get(currentChannel);
            localChannel.toggleAspect();
            resizeVideo(videoLayout.getHeight());
            // The key is reported as unhandled even though the aspect was toggled.
            result = false;

        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * A long ENTER in landscape turns remote mode off, saves that, unchecks the menu item and
     * rebuilds the overlay so that its arguments carry the cleared flag.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_ENTER) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                remoteEnabled = false;
                SharedPreferences.Editor localEditor = getPreferences(Context.MODE_PRIVATE).edit();
                localEditor.putBoolean("menu_remote", false);
                localEditor.apply();
                toolbar.getMenu().findItem(R.id.menu_remote).setChecked(false);
                OverlayFragment overlay = (OverlayFragment) getFragmentManager()
                        .findFragmentByTag("OVERLAY");
                if (overlay != null) {
                    getFragmentManager().beginTransaction().remove(overlay).commit();
                }
                showOverlay();
            }

        } else {
            result = super.onKeyLongPress(keyCode, event);
        }
        return result;
    }

    /**
     * A short ENTER whose down event was tracked shrinks the video to a miniature and focuses the
     * channel list; after a long press the up event is marked canceled, so it is skipped here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;

        if (videoActive && keyCode == KeyEvent.KEYCODE_ENTER
                && event.isTracking() && !event.isCanceled()) {

            videoMin(null);
            channelList.requestFocus();

        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Stops the layout listener so resizeVideo does not run while paused. On the player screen it
     * also releases the player and saves the channel index for the next showVideoScreen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (globalLayoutObserver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                globalLayoutObserver.removeOnGlobalLayoutListener(this);
            } else {
                globalLayoutObserver.removeGlobalOnLayoutListener(this);
            }
        }
        if (videoActive) {
            releasePlayer();
            SharedPreferences.Editor localEditor = getPreferences(Context.MODE_PRIVATE).edit();
            localEditor.putInt("active_ch", currentChannel);
            localEditor.apply();
        }
    }

    /**
     * Only the player currently held may start; a callback from a player replaced by a channel
     * switch is ignored.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            progressBar.setVisibility(View.GONE);
            mediaPlayer.start();
        }
    }

    /**
     * Re-registers the listener removed in onPause and starts a new player, but only on the player
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoActive) {
            globalLayoutObserver.addOnGlobalLayoutListener(this);
            startPlayer();
        }
    }
    /**
     * Activity start and stop are reported only while the app has not opted out of analytics.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        if (!analytics.appOptOut) {
            analytics.reportActivityStart(this);
        }
    }

    /**
     * Also releases the player on any screen; releasePlayer does nothing when there is no player.
     */
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        if (!analytics.appOptOut) {
            analytics.reportActivityStop();
        }
        releasePlayer();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPlayer();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Re-fits to the box's current height; the aspect comes from the Channel, not from the
     * reported video size.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        resizeVideo(videoLayout.getHeight());
    }

    /**
     * View click handler that reloads the channel list.
     */
    public void restartGetData(View v) {
        loadChannels();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Each new surface gets a new player, because startPlayer binds the player to surfaceHolder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPlayer();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Shrinks the video box to 40% of its current size and pins it 20 dp in from the bottom-right
     * of video_holder, so a 1280x720 box becomes 512x288. The list returns, the overlay is
     * removed, and a FullscreenClickListener is attached to the box. With remote mode on, the
     * toolbar's visibility, alpha and the system UI are left as they are.
     */
    public void videoMin(View v) {
        if (!remoteEnabled) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar));
            toolbar.setAlpha(1f);
            showSystemUi();
        }
        channelList.setVisibility(View.VISIBLE);
        channelList.setAdapter(channelAdapter);
        channelList.setSelection(currentChannel);

        Fragment fragment = getFragmentManager().findFragmentByTag("OVERLAY");
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }

        View view = findViewById(R.id.video_holder);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        params.height = (int) (videoLayout.getHeight() * .4);
        params.width = (int) (videoLayout.getWidth() * .4);
        videoLayout.setLayoutParams(params);

        // Position is the holder size minus the box size minus 20 dp; a holder 1280 wide with a
        // 512 box at density 2 gives x = 728.
        videoLayout.setY(view.getHeight() - params.height - 20 * density);
        videoLayout.setX(view.getWidth() - params.width - 20 * density);
        // The new height is passed directly because videoLayout has not yet been laid out at its
        // new size.
        resizeVideo(params.height);
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar));

        videoLayout.setOnClickListener(new FullscreenClickListener(this));
    }
}
