package ir.selratra.mediaplayer;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteRepositoryTest {
    @Before public void startPortal() throws Exception { Launch.portal(); }

    private static String titles(List<LibraryItem> items) {
        StringBuilder titles = new StringBuilder();
        for (LibraryItem item : items) titles.append(item.title).append(';');
        return titles.toString();
    }

    @Test public void videosFilterAndPage() throws Exception {
        SiteRepository.Page first = SiteRepository.videos("", 1, "", "", "video");
        assertEquals("Morning News;City Report;Night Concert;", titles(first.items));
        assertTrue(first.more);
        LibraryItem item = first.items.get(0);
        assertEquals("Tehran One " + SiteRepository.BASE + "/video/1 video", item.subtitle + " " + item.uri + " " + item.mediaType);
        assertEquals("2 Music 2 Caspian", String.join(" ", first.categories.get(1)) + " " + String.join(" ", first.channels.get(1)));
        SiteRepository.Page second = SiteRepository.videos("", 2, "", "", "video");
        assertEquals("Folk Tunes;", titles(second.items));
        assertFalse(second.more);
    }

    @Test public void legacyVideosReadTheCards() throws Exception {
        SiteRepository.Page page = SiteRepository.legacyVideos("o", 2);
        assertEquals("Night Concert;Weather Today;Folk Tunes;", titles(page.items));
        assertFalse(page.more);
        LibraryItem item = page.items.get(1);
        assertEquals("Tehran One " + SiteRepository.BASE + "/video/5 " + SiteRepository.BASE + "/art/video-5.png",
                item.subtitle + " " + item.uri + " " + item.artwork);
    }

    // PlaybackServiceTest resolves the live station.
    @Test public void radioChannelsMarkTheClosedStation() throws Exception {
        List<LibraryItem> stations = SiteRepository.channels("radio");
        assertEquals("Radio One;Radio Two;", titles(stations));
        assertFalse(stations.get(1).available);
        assertEquals("فعلاً برنامه‌ای پخش نمی‌شود", stations.get(1).subtitle);
        assertThrows(IOException.class, () -> SiteRepository.resolve(stations.get(1), "test"));
    }

    @Test public void resolveSiteItems() throws Exception {
        List<LibraryItem> items = SiteRepository.videos("", 1).items;
        assertEquals(SiteRepository.BASE + "/media/video-2.mp3",
                SiteRepository.resolve(items.get(1), "test").item.localConfiguration.uri.toString());
        assertEquals("City Report (پیش‌نمایش)", SiteRepository.resolve(items.get(2), "test").item.mediaMetadata.title);
        LibraryItem hidden = SiteRepository.videos("night", 1).items.get(0);
        assertThrows(IOException.class, () -> SiteRepository.resolve(hidden, "test"));
    }
}
