/*
 * VideoMedia holds only Media's fields; its Serializer hands the "video" tag to
 * TaggedMediaSerializer, which reads and writes those fields.
 */
package unnamed;

import java.util.Date;

/** Media of a video, tagged "video" in JSON. */
public class VideoMedia extends Media {

    public VideoMedia(MediaDimensions dimensions, GeoLocation location, Date timeTaken) {
        super(dimensions, location, timeTaken);
    }

    public static class Serializer extends TaggedMediaSerializer<VideoMedia> {
        public static final Serializer INSTANCE = new Serializer();

        Serializer() {
            super("video");
        }

        @Override
        VideoMedia create(Media fields) {
            // Copies the fields parsed as plain Media into a new VideoMedia, so deserialize
            // returns the subtype.
            return new VideoMedia(fields.dimensions, fields.location, fields.timeTaken);
        }
    }
}
