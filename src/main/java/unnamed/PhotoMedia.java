/*
 * Photo media whose serializer writes and checks the tag "photo" and builds the photo from the
 * shared Media fields it reads.
 */
package unnamed;

import java.util.Date;

/** Media of a photo, tagged "photo" in JSON. */
public class PhotoMedia extends Media {

    public PhotoMedia(MediaDimensions dimensions, GeoLocation location, Date timeTaken) {
        super(dimensions, location, timeTaken);
    }

    public static class Serializer extends TaggedMediaSerializer<PhotoMedia> {
        public static final Serializer INSTANCE = new Serializer();

        Serializer() {
            super("photo");
        }

        /**
         * Copies the fields read as plain Media into a new PhotoMedia.
         */
        @Override
        PhotoMedia create(Media fields) {
            return new PhotoMedia(fields.dimensions, fields.location, fields.timeTaken);
        }
    }
}
