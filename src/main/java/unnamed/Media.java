package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.util.Arrays;
import java.util.Date;

/**
 * Base media type. Every field may be null, and PhotoMedia and VideoMedia are chosen by tag when
 * serializing.
 */
public class Media {
    public final MediaDimensions dimensions;
    public final GeoLocation location;
    public final Date timeTaken;



    public Media() {
        this(null, null, null);

    }

    public Media(
            MediaDimensions dimensions,
            GeoLocation location,
            Date timeTaken) {
        this.dimensions = dimensions;
        this.location = location;
        // The stored date is the normalized one, so equals, hashCode and JSON all see that value
        // rather than the Date passed in.
        this.timeTaken = DateUtil.normalizeDate(timeTaken);
    }


    /**
     * Returns the JSON string representation of this object.
     * @return  the JSON string.
     */
    public String toJson() {
        return MediaSerializer.INSTANCE.serialize(this, true);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null) {
            return false;
        } else if (o.getClass().equals(this.getClass())) {
            Media other = (Media) o;
            return (
                ((this.dimensions == other.dimensions) ||
                ((this.dimensions != null) && this.dimensions.equals(other.dimensions))) &&
                ((this.location == other.location) ||
                ((this.location != null) && this.location.equals(other.location))) &&
                ((this.timeTaken == other.timeTaken) ||
                ((this.timeTaken != null) && this.timeTaken.equals(other.timeTaken)))
 );
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals. Null fields contribute 0.
        return Arrays.hashCode(new Object[]{dimensions, location, timeTaken});
    }

    @Override
    public String toString() {
        return MediaSerializer.INSTANCE.serialize(this, false);
    }

    /**
     * Serializer for handling {@link Media} objects.
     */
    public static class MediaSerializer extends ModelSerializer<Media> {
        /**
         * Shared instance of this serializer.
         */
        public static final MediaSerializer INSTANCE = new MediaSerializer();

        /**
         * Serializes a {@link Media} into the json string form or into a JSON object.
         *
         * @param  value    the {@link Media} value to be serialized.
         * @param  gen      json generator.
         * @param  isRoot   flag that indicates whether this serializer is the one to start with.
         * @throws  IOException  if a parsing issue occurs.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void serialize(
                Media value,
                JsonGenerator gen,
                boolean isRoot) {
            try {
                // Subtype checks must run before the base fields are written. Otherwise a
                // PhotoMedia or VideoMedia would lose its own fields.
                if (value instanceof PhotoMedia) {
                    PhotoMedia.Serializer.INSTANCE.serialize(
                            (PhotoMedia) value,
                            gen,
                            isRoot);
                    return;
                }
                if (value instanceof VideoMedia) {
                    VideoMedia.Serializer.INSTANCE.serialize(
                            (VideoMedia) value,
                            gen,
                            isRoot);
                    return;
                }
                // As root, the caller has already opened the enclosing object and will close it,
                // so braces are written only when not root.
                if (!isRoot) {
                    gen.writeStartObject();
                }
                // Null fields are omitted rather than written as null. Deserializing leaves absent
                // fields null, so round trips keep them null.
                if (value.dimensions != null) {
                    gen.writeFieldName("dimensions");
                    Serializers.nullableStruct(MediaDimensions.Serializer.INSTANCE)
                        .serialize(value.dimensions, gen);

                }
                if (value.location != null) {
                    gen.writeFieldName("location");
                    Serializers.nullableStruct(GeoLocation.Serializer.INSTANCE)
                        .serialize(value.location, gen);

                }
                if (value.timeTaken != null) {
                    gen.writeFieldName("time_taken");
                    Serializers.nullable(Serializers.timestamp())
                        .serialize(value.timeTaken, gen);

                }
                if (!isRoot) {
                    gen.writeEndObject();
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }

        }

        /**
         * Deserializes a json string/json object into a {@link Media}.
         *
         * @param  parser    JSON parser.
         * @param  isRoot    flag that indicates whether this serializer is the one to start with.
         * @return  Returns the Media    object parsed.
         * @throws  IOException  if a parsing issue occurs.
         * @throws  JsonParseException  if content of the input does not matches the expected format.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Media deserialize(
                JsonParser parser,
                boolean isRoot) {
            try {
                String tag = null;
                // As root, no tag is read. The parser must already sit on the first field name, or
                // the base object is built with no fields.
                if (isRoot) {
                }
                else {
                    // Read the subtype tag; an empty tag means the base class
                    JsonReadHelper.expectStartObject(parser);
                    tag = TagReader.readTag(parser);

                    // An empty tag is treated as the base class.
                    if ("".equals(tag)) {
                        tag = null;
                    }
                }

                Media result = null;
                if (tag == null) {
                    MediaDimensions dimensions = null;
                    GeoLocation location = null;
                    Date timeTaken = null;
                    //iterate over the json object
                    while ((parser.getCurrentToken() == JsonToken.FIELD_NAME)) {
                        String nextField = parser.getCurrentName();
                        // Moves from the field name to its value.
                        parser.nextToken();

                        if ("dimensions".equals(nextField)) {
                            dimensions = (MediaDimensions) Serializers.nullableStruct(
                                    MediaDimensions.Serializer.INSTANCE).deserialize(parser);
                            // If a field repeats, the last value wins.
                            continue;
                        }

                        if ("location".equals(nextField)) {
                            location = (GeoLocation) Serializers.nullableStruct(
                                    GeoLocation.Serializer.INSTANCE).deserialize(parser);
                            continue;
                        }

                        if ("time_taken".equals(nextField)) {
                            timeTaken = (Date) Serializers.nullable(Serializers.timestamp())
                                .deserialize(parser);
                            continue;
                        }

                        // Skip fields that Media does not know
                        JsonReadHelper.skipValue(parser);
                    }

                    // No tag: build the base object
                    result = new Media(dimensions, location, timeTaken);
                }
                else if ("".equals(tag)) {
                    // parse to read subtype instance
                    result =
                            MediaSerializer.INSTANCE.deserialize(
                                    parser,
                                    true);
                }
                else if ("photo".equals(tag)) {
                    // The opening brace and tag are already consumed, so the subtype parses as
                    // root. The closing brace is checked below.
                    result =
                            PhotoMedia.Serializer.INSTANCE.deserialize(
                                    parser,
                                    true);
                }
                else if ("video".equals(tag)) {
                    result =
                            VideoMedia.Serializer.INSTANCE.deserialize(
                                    parser,
                                    true);
                }
                else {
                    // Tag does not match any of the subtype
                    throw new JsonParseException(
                            parser,
                            "No subtype found that matches tag: \"" +
                                    tag + "\"");
                }

                // Only a non-root call consumes END_OBJECT. As root, the caller does this.
                if (!isRoot) {
                    JsonReadHelper.expectEndObject(parser);
                }

                // Every parse serializes the result again just to log it.
                DeserializationLog.log(result, result.toJson());
                return result;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
