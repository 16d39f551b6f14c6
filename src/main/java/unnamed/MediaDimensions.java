/*
 * Holds a photo or video's height and width and turns them into a JSON object with "height" and
 * "width" number fields and back again. Equality and hashing use both numbers. The serializer
 * writes or reads the braces only when the object is not root, so a tagged parent such as a Media
 * subtype can put these fields into its own object.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/** Height and width of a photo or video, in pixels. */
public class MediaDimensions {
    public final long height;
    public final long width;

    public MediaDimensions(long height, long width) {
        this.height = height;
        this.width = width;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaDimensions && ((MediaDimensions) o).height == height && ((MediaDimensions) o).width == width;
    }

    @Override
    public int hashCode() {
        // Each small value hashes to itself, so height 3 and width 4 give 3 * 31 + 4 = 97.
        return Long.valueOf(height).hashCode() * 31 + Long.valueOf(width).hashCode();
    }

    public static class Serializer extends ModelSerializer<MediaDimensions> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(MediaDimensions value, JsonGenerator gen, boolean isRoot) throws IOException {
            if (!isRoot) {
                gen.writeStartObject();
            }
            gen.writeNumberField("height", value.height);
            gen.writeNumberField("width", value.width);
            if (!isRoot) {
                gen.writeEndObject();
            }
        }

        /** Both fields are required; unknown fields are skipped. */
        @Override
        public MediaDimensions deserialize(JsonParser parser, boolean isRoot) throws IOException {
            if (!isRoot) {
                JsonReadHelper.expectStartObject(parser);
            }
            Long height = null;
            Long width = null;
            // Stops at the first token that is not a field name; at the end of the object this
            // leaves END_OBJECT for the closing check or, as root, for the caller.
            while (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                String field = parser.getCurrentName();
                // Moves onto the value, so each branch below reads it and then steps to the next
                // field; a repeated field keeps its last value.
                parser.nextToken();
                if ("height".equals(field)) {
                    height = parser.getLongValue();
                    parser.nextToken();
                } else if ("width".equals(field)) {
                    width = parser.getLongValue();
                    parser.nextToken();
                } else {
                    JsonReadHelper.skipValue(parser);
                }
            }
            if (height == null || width == null) {
                throw new JsonParseException(parser, "Required field \"height\" or \"width\" missing");
            }
            if (!isRoot) {
                JsonReadHelper.expectEndObject(parser);
            }
            return new MediaDimensions(height, width);
        }
    }
}
