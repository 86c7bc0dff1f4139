/*
 * Checks the rules under the user-facing jobs: how Channel reads its fields, which lists count as
 * valid, how guide text is parsed, how DiskCache keeps images but not text, and how the saved
 * channel is bounded. Tests edit the server's data copy with serve() or by deleting files before
 * launching, so each launch sees the edited answers.
 */
package com.landadex.lanetott_2;

import android.content.Context;

import com.mkopa.lanetotttv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules and error paths that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Rule
    public final TestRule server = AppHost.server();

    private static void serve(String name, String text) throws IOException {
        // Creates or overwrites a file in the served copy, as UTF-8.
        Files.write(new File(AppHost.data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void channelReadsGuideAndAspectFromItsTexts() {
        // An epg value of "false" means no guide; "4:3" gives aspect 1 and "16:9" gives aspect 2,
        // and toggleAspect flips between the two.
        Channel noGuide = new Channel("3", "false", "Music Box", "4:3", "stream", "img/");
        assertFalse(noGuide.hasEpg);
        assertEquals(1, noGuide.aspect);
        Channel wide = new Channel("1", "news", "News 24", "16:9", "stream", "img/");
        assertTrue(wide.hasEpg);
        assertEquals(2, wide.aspect);
        // The guide URL is built from the epg key, here news.
        assertEquals("http://tvapi.example/epg/now/news", wide.getEpgUrl());
        wide.toggleAspect();
        assertEquals(1, wide.aspect);
        wide.toggleAspect();
        assertEquals(2, wide.aspect);
    }

    @Test
    public void listTakesTvOrPlusBaseAndFailsWhenIncompleteOrEmpty() throws IOException {
        MainActivity activity = AppHost.launch();
        // The first channel's stream uses the edge base and the third uses the plus base, while
        // logos use the img base.
        assertEquals("http://edge.tv-provider.example/live/1.m3u8", ((Channel) activity.channels.get(0)).streamUrl);
        assertEquals("http://plus.tv-provider.example/live/3.m3u8", ((Channel) activity.channels.get(2)).streamUrl);
        assertEquals("http://img.tv-provider.example/logo/", ((Channel) activity.channels.get(2)).logoPath);

        // Each list below fails, the first for lacking the plus base and the second for having no
        // channels, and both end on the empty_list error.
        String channel = "{\"_id\": \"1\", \"epg\": \"news\", \"title\": \"News 24\", \"ar\": \"16:9\", \"app\": \"tv\"}";
        String[] lists = {
                "{\"edge\": \"http://e/\", \"img\": \"http://i/\", \"list\": [" + channel + "]}",
                "{\"edge\": \"http://e/\", \"plus\": \"http://p/\", \"img\": \"http://i/\", \"list\": []}"};
        for (String list : lists) {
            serve("list.json", list);
            // Each launch builds a new activity that reads the rewritten list.
            activity = AppHost.launch();
            assertEquals(activity.getString(R.string.empty_list),
                    AppHost.text(activity.getWindow().getDecorView(), R.id.err_text));
        }
    }

    @Test
    public void guideKeepsFieldsItCannotRead() throws Exception {
        // A single guide line gives the current title and its start, parsed in the system time
        // zone; with no following line the end stays 0 and there is no next title.
        serve("news.txt", "2020-01-01 10:00 Archive\n");
        // Without a guide file for Movie Club, that channel reads as having no guide and its row
        // shows no_epg.
        assertTrue(new File(AppHost.data, "movies.txt").delete());
        MainActivity activity = AppHost.launch();
        Channel news = (Channel) activity.channels.get(0);
        assertTrue(news.hasEpg);
        assertEquals("Archive", news.epgNow);
        assertEquals(LocalDateTime.of(2020, 1, 1, 10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                news.epgNowStart);
        assertEquals(0, news.epgNowEnd);
        assertNull(news.epgNext);
        Channel movies = (Channel) activity.channels.get(1);
        assertFalse(movies.hasEpg);
        assertEquals(activity.getString(R.string.no_epg), AppHost.text(activity.channelList.getChildAt(1), R.id.ch_epg_now));

        AppHost.rotate("+land");
        OverlayFragment overlay = (OverlayFragment) activity.getFragmentManager().findFragmentByTag("OVERLAY");
        movies.hasEpg = true;
        movies.epgNow = "Kept";
        // The URL serves an image rather than guide text, so the load must leave hasEpg and epgNow
        // as they were set; get() waits for the task to finish.
        new EpgLoadTask(overlay, "http://img.tv-provider.example/logo/120px/2.png", new WeakReference(movies), 1)
                .execute().get();
        assertTrue(movies.hasEpg);
        assertEquals("Kept", movies.epgNow);
    }

    @Test
    public void diskCacheKeepsBitmapsForADayAndFetchesTextEachTime() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        DiskCache cache = new DiskCache(context);
        String logo = "http://img.tv-provider.example/logo/120px/1.png";
        // The first fetch stores the image in the cache directory under the URL's hashCode.
        assertNotNull(cache.getBitmap(logo));
        assertTrue(new File(AppHost.data, "1.png").delete());
        File cached = new File(context.getCacheDir(), String.valueOf(logo.hashCode()));
        // With the source deleted, a 23-hour-old cached copy is still returned, while at 25 hours
        // it has expired and the result is null.
        assertTrue(cached.setLastModified(System.currentTimeMillis() - 23 * 3600 * 1000L));
        assertNotNull(cache.getBitmap(logo));
        assertTrue(cached.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
        assertNull(cache.getBitmap(logo));

        String list = "http://api.tv-provider.example/list.json";
        // Text is fetched each time: a rewritten list comes back as {}, and a deleted one as null.
        assertTrue(cache.getText(list).contains("News 24"));
        serve("list.json", "{}");
        assertEquals("{}", cache.getText(list));
        assertTrue(new File(AppHost.data, "list.json").delete());
        assertNull(cache.getText(list));
    }

    @Test
    public void savedChannelIsClampedAndChannelStepsWrap() {
        // Saved position 3 lies past the last index 2, so the app starts at 0; chDown from 0 wraps
        // to 2 and chUp from 2 wraps to 0.
        AppHost.prefs().edit().putInt("active_ch", 3).commit();
        MainActivity activity = AppHost.launch();
        assertEquals(0, activity.currentChannel);
        activity.chDown(null);
        assertEquals(2, activity.currentChannel);
        assertEquals("Music Box", activity.toolbar.getTitle());
        activity.chUp(null);
        assertEquals(0, activity.currentChannel);
    }
}
