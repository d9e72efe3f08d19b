/*
 * Seeds MediaStore with tracks through EditFixtures and checks which ones AlbumLoader.load keeps
 * for a minimum length in seconds, and how it groups and orders them.
 */
package com.torvolin.utils;

import static org.junit.Assert.assertEquals;

import com.torvolin.EditFixtures;
import com.torvolin.model.Music;
import com.torvolin.model.MusicAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlbumLoaderTest {

    /**
     * Flattens albums to "name: title duration, ..." joined by " | ", so no albums gives "".
     */
    static String load(long minSeconds) {
        ArrayList<String> albums = new ArrayList<>();
        for (MusicAlbum album : AlbumLoader.load(RuntimeEnvironment.getApplication(), minSeconds)) {
            ArrayList<String> titles = new ArrayList<>();
            for (Music m : album.getMusics()) {
                titles.add(m.getTitle() + " " + m.getDuration());
            }
            albums.add(album.getName() + ": " + String.join(", ", titles));
        }
        return String.join(" | ", albums);
    }

    @Test
    public void keepsTracksAtLeastTheMinimumLongGroupedByAlbumIdInTitleOrder() throws Exception {
        EditFixtures.mediaStore();
        // Arguments read title, album name, album id and duration in ms, as the expected strings
        // show.
        EditFixtures.track("Tide", "Sea", 3, 30000);
        EditFixtures.track("Anchor", "Sea", 3, 29999);
        EditFixtures.track("Breeze", "Live", 5, 45000);
        EditFixtures.track("Coral", "Sea", 3, 31000);
        EditFixtures.track("Dune", "Sea", 9, 60000);

        // Exactly the minimum stays; one ms short goes. Two albums sharing a name stay apart.
        assertEquals("Live: Breeze 45000 | Sea: Coral 31000, Tide 30000 | Sea: Dune 60000", load(30));
        // At 30 s (30000 ms) Tide stays and Anchor goes; with no minimum Anchor returns and its
        // album, now first by title, leads; 61 s is 61000 ms, above every track, so nothing is
        // left.
        assertEquals("Sea: Anchor 29999, Coral 31000, Tide 30000 | Live: Breeze 45000 | Sea: Dune 60000", load(0));
        assertEquals("", load(61));
    }
}
