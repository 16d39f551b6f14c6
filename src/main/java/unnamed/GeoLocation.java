/*
 * Holds two doubles with value equality and a nested streaming serializer. The isRoot flag tells
 * serialize and deserialize whether the caller handles the enclosing braces. The same field logic
 * therefore serves a standalone object and fields written inside a parent object.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/** Where a photo or video was taken, in degrees. */
public class GeoLocation {
    public final double latitude;
    public final double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // hashCode, which is built from Double's own hash.
        return o instanceof GeoLocation && Double.compare(((GeoLocation) o).latitude, latitude) == 0
                && Double.compare(((GeoLocation) o).longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Multiplying the first hash by 31 means swapping latitude and longitude usually gives a
        // different hash.
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }

    public static class Serializer extends ModelSerializer<GeoLocation> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(GeoLocation value, JsonGenerator gen, boolean isRoot) throws IOException {
            if (!isRoot) {
                gen.writeStartObject();
            }
            gen.writeNumberField("latitude", value.latitude);
            gen.writeNumberField("longitude", value.longitude);
            if (!isRoot) {
                gen.writeEndObject();
            }
        }

        /** Both fields are required; unknown fields are skipped. */
        @Override
        public GeoLocation deserialize(JsonParser parser, boolean isRoot) throws IOException {
            if (!isRoot) {
                JsonReadHelper.expectStartObject(parser);
            }
            Double latitude = null;
            Double longitude = null;
            // Reads fields until the token is no longer a field name, that is, until the object's
            // end.
            while (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                String field = parser.getCurrentName();
                // Moves onto the value before reading it.
                parser.nextToken();
                if ("latitude".equals(field)) {
                    latitude = parser.getDoubleValue();
                    // Steps past the value, so the loop next sees a field name or the end.
                    parser.nextToken();
                } else if ("longitude".equals(field)) {
                    longitude = parser.getDoubleValue();
                    parser.nextToken();
                } else {
                    JsonReadHelper.skipValue(parser);
                }
            }
            // Order does not matter, but a missing coordinate fails here, even if other fields
            // were present.
            if (latitude == null || longitude == null) {
                throw new JsonParseException(parser, "Required field \"latitude\" or \"longitude\" missing");
            }
            // The closing brace is checked only when this method consumed the opening one.
            if (!isRoot) {
                JsonReadHelper.expectEndObject(parser);
            }
            return new GeoLocation(latitude, longitude);
        }
    }
}
