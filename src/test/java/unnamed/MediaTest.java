/*
 * Checks that Media and its photo and video subtypes go through MediaSerializer's JSON and come
 * back equal, and how the reader handles input it doesn't know. Subtypes carry a ".tag" key,
 * written first, which picks the class when reading.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.JsonParseException;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private static final Media.MediaSerializer SERIALIZER = Media.MediaSerializer.INSTANCE;

    @Test
    public void mediaAndItsSubtypesSurviveAJsonRoundTrip() throws Exception {
        Media media = new Media(new MediaDimensions(480, 640), new GeoLocation(48.85, 2.35), new Date(1_600_000_000_789L));
        // The time taken keeps whole seconds only: 1_600_000_000_789 ms comes back as
        // 1_600_000_000_000.
        assertEquals(1_600_000_000_000L, media.timeTaken.getTime());
        assertEquals(media, SERIALIZER.deserialize(media.toJson()));

        Media photo = new PhotoMedia(null, new GeoLocation(1, 2), null);
        String json = SERIALIZER.serialize(photo, false);
        assertTrue(json, json.startsWith("{\".tag\":\"photo\","));
        assertEquals(photo, SERIALIZER.deserialize(json));
        Media video = new VideoMedia(new MediaDimensions(720, 1280), null, new Date(0));
        // toString gives JSON that the serializer reads back.
        assertEquals(video, SERIALIZER.deserialize(video.toString()));
    }

    @Test
    public void unknownFieldsAreSkippedAndUnknownTagsRefused() throws Exception {
        // The unknown "other" value is skipped along with its nested array. The test expects width
        // 2 and height 1 to equal MediaDimensions(1, 2), so the constructor takes height first.
        Media read = SERIALIZER.deserialize("{\"other\":{\"a\":[1,2]},\"dimensions\":{\"width\":2,\"height\":1}}");
        assertEquals(new Media(new MediaDimensions(1, 2), null, null), read);
        // A ".tag" naming no known subtype is refused rather than read as a plain Media.
        assertThrows(JsonParseException.class, () -> SERIALIZER.deserialize("{\".tag\":\"audio\"}"));
    }
}
