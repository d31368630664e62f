package ir.selratra.mediaplayer;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // Browses the site and the radio, and plays through PlaybackService.
    @Test public void screenBrowsesAndPlays() throws Exception {
        Launch.portal();
        // The service's private ExoPlayer, which the controller ends up calling, lets the test see
        // what plays.
        ExoPlayer player = (ExoPlayer) Launch.field(Launch.service(), "player");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launch.settle(activity);
        // The portal pages by 3, so the first load shows 3 items.
        assertEquals("3 مورد\nMorning News\nDesert Song\nCity Report\n", Launch.screen(activity));
        activity.findViewById(R.id.more).performClick();
        Launch.settle(activity);
        GridView items = activity.findViewById(R.id.items);
        // Position 3 is the fourth item, Night Concert, whose subtitle becomes the message.
        items.performItemClick(null, 3, 3);
        Launch.settle(activity);
        assertTrue(Launch.screen(activity).startsWith("6 مورد\nMorning News\nDesert Song\nCity Report\nNight Concert\nWeather Today\nFolk Tunes\nاین ویدیو"));
        // Position 2 is City Report, whose page carries a preview source, so it plays the
        // ?preview=1 file.
        items.performItemClick(null, 2, 2);
        Launch.settle(activity);
        MediaItem playing = player.getCurrentMediaItem();
        assertEquals("City Report (پیش‌نمایش) " + SiteRepository.BASE + "/media/video-3.mp4?preview=1 true",
                playing.mediaMetadata.title + " " + playing.localConfiguration.uri + " " + player.getPlayWhenReady());
        ((EditText) activity.findViewById(R.id.search)).setText("o");
        ((Spinner) activity.findViewById(R.id.type)).setSelection(2);
        Launch.settle(activity);
        assertEquals("2 مورد\nDesert Song\nWeather Today\n", Launch.screen(activity));
        ((LinearLayout) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        Launch.settle(activity);
        // No settle is needed: an unavailable item's message is set synchronously.
        items.performItemClick(null, 1, 1);
        assertEquals("2 مورد\nRadio One\nRadio Two\nفعلاً برنامه‌ای پخش نمی‌شود", Launch.screen(activity));
    }

    // The screen falls back to the legacy page when the native one fails.
    @Test public void legacyVideosReadTheCards() throws Exception {
        // Sets the base URL before SiteRepository reads it.
        Launch.portal();
        // Page 2 of the titles holding "o", matched by q alone; with 3 items and no more after it.
        SiteRepository.Page page = SiteRepository.legacyVideos("o", 2);
        LibraryItem item = page.items.get(1);
        assertEquals("3 false Weather Today Tehran One " + SiteRepository.BASE + "/video/5 " + SiteRepository.BASE + "/art/video-5.png",
                page.items.size() + " " + page.more + " " + item.title + " " + item.subtitle + " " + item.uri + " " + item.artwork);
    }
}
