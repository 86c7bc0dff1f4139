/*
 * Sets up the world around MainActivity for Robolectric tests: a TvApiServer serving a temporary
 * copy of the sample data, reached through the JVM's HTTP proxy properties, a fake media player
 * that reports a 60-second stream for every source, and a paused main-looper clock. The server()
 * rule starts a fresh server before each test and stops it after, so launch() has to run inside
 * that rule. launch() holds background tasks until the first frame, then awaitScreen() moves the
 * clock until the screen settles. The static fields are shared by every helper: the rule resets
 * server and data, and launch() resets controller.
 */
package com.landadex.lanetott_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mkopa.lanetotttv.R;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import tvapi.TvApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the tests and the start: the TV API stand-in behind the JVM's proxy
 * setting, the device's media player and surface, and the clock.
 */
final class AppHost {
    /**
     * Relative to the working directory, so tests must run from the module root; top-level entries
     * are copied one by one, and a subdirectory would arrive as an empty directory.
     */
    static final File SAMPLE_DATA = new File("stubs/server/tvapi/data");
    static TvApiServer server;
    /**
     * The temporary copy the server reads; tests rename, rewrite or delete files here to change
     * what the app receives.
     */
    static File data;
    /**
     * Controller of the activity from the latest launch(); rotate() and the pause tests drive it.
     */
    static ActivityController<MainActivity> controller;

    /**
     * Serves a copy of the sample data, which a test may change.
     */
    private static void startServer() throws IOException {
        // A new temp directory per test keeps one test's edits from reaching the next.
        data = Files.createTempDirectory("tvapi").toFile();
        for (File file : SAMPLE_DATA.listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        server = new TvApiServer(data);
        // These system properties are process-wide and stay set after stopServer(); the next
        // startServer() overwrites them with the new port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
    }

    private static void stopServer() {
        server.stop();
    }

    /**
     * Serves each test from its own copy of the sample data.
     */
    static TestRule server() {
        return new ExternalResource() {
            @Override
            protected void before() throws IOException {
                startServer();
            }

            @Override
            protected void after() {
                stopServer();
            }
        };
    }

    static MainActivity launch() {
        // Each layout pass of the player screen resizes the surface and asks for another, so
        // frames run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        // MediaInfo(60000, 0) gives every data source a duration of 60000 ms and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // On a device the window is laid out before the channel list comes in, so background
        // tasks wait for the first frame.
        final CountDownLatch firstFrame = new CountDownLatch(1);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                // Each task goes to the real thread pool and blocks there on the latch; if that
                // thread is interrupted while waiting, the task is dropped without running.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            firstFrame.await();
                        } catch (InterruptedException e) {
                            return;
                        }
                        task.run();
                    }
                });
            }
        });
        // setup() takes the activity through create, start, resume and visible before any
        // background task can run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Advancing by one frame delay lets the paused choreographer run the first frame, so
        // layout happens before the list can arrive.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        // Releases every waiting task at once; tasks submitted later pass the latch without
        // waiting.
        firstFrame.countDown();
        awaitScreen(controller.get());
        return controller.get();
    }

    /**
     * Turns the device, for example with "+land"; the activity handles the change itself.
     */
    static void rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange();
        // Gives the new layout and any work it starts 50 ms of real time and clock.
        idle(50);
    }

    /**
     * Opens the preference file named after MainActivity's class; the tests read and seed keys
     * such as active_ch, menu_remote and menu_wifi there.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
    }

    static MediaPlayer player(MainActivity activity) {
        // Reads the private mediaPlayer field by reflection; the tests treat null as a released
        // player.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Moves the clock on until the list is in, each guide line and logo on the screen is filled,
     * and the player, once its surface is created, is prepared.
     */
    static void awaitScreen(MainActivity activity) {
        // Guide lines show this text while their entry loads, so finding it anywhere visible means
        // the screen has not settled.
        String loading = activity.getString(R.string.get_epg);
        // 500 steps of at least 20 ms of real time and clock give the screen roughly ten seconds
        // before the assertion fails.
        for (int step = 0; step < 500; step++) {
            idle(20);
            View screen = activity.getWindow().getDecorView();
            // An error screen counts as settled, since no video or list follows it.
            if (activity.findViewById(R.id.err_text) != null) {
                return;
            }
            // The fake surface never reports creation by itself, so while video is active and no
            // player exists, each registered callback is told the surface was created, and later
            // steps wait for the player.
            if (activity.videoActive && player(activity) == null) {
                SurfaceHolder holder = activity.surfaceView.getHolder();
                for (SurfaceHolder.Callback callback : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
            } else if (activity.videoActive && activity.progressBar.getVisibility() == View.GONE
                    && !loading(screen, loading)) {
                return;
            }
        }
        throw new AssertionError("the screen did not settle");
    }

    private static boolean loading(View view, String loading) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(loading);
        }
        if (view instanceof ImageView) {
            // Only channel logos count; other images may stay empty without holding up the wait.
            return view.getId() == R.id.ch_ico && ((ImageView) view).getDrawable() == null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (loading(group.getChildAt(i), loading)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves the clock on in steps of a few frames.
     */
    static void later(long millis) {
        // Rounds up to whole 100 ms steps: later(6000) runs 60 steps, while later(150) runs two
        // and moves the clock 200 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Lets background threads work for the given real time while the clock moves on as much.
     */
    static void idle(long millis) {
        try {
            // Sleeping first gives background threads real time to finish and post their results,
            // which the clock advance then delivers on the main looper.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
