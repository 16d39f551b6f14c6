/*
 * Wraps a JSON serializer so it accepts JSON null, and provides a serializer for dates as UTC
 * timestamp strings to the second. Both follow JsonSerializer's rule that reading starts at the
 * value's token and leaves the parser on the token after it.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Serializers of common JSON values. */
public final class Serializers {

    /** A null value is written and read as JSON null; other values go through serializer. */
    public static <T> JsonSerializer<T> nullable(final JsonSerializer<T> serializer) {
        return new JsonSerializer<T>() {
            @Override
            public void serialize(T value, JsonGenerator gen) throws IOException {
                if (value == null) {
                    gen.writeNull();
                } else {
                    serializer.serialize(value, gen);
                }
            }

            @Override
            public T deserialize(JsonParser parser) throws IOException {
                // The null token is stepped over here, so the wrapped serializer only sees
                // non-null values.
                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                    parser.nextToken();
                    return null;
                }
                return serializer.deserialize(parser);
            }
        };
    }

    public static <T> JsonSerializer<T> nullableStruct(ModelSerializer<T> serializer) {
        // The struct serializer's plain methods write and read its braces, so either null or a
        // whole object fits one value slot.
        return nullable(serializer);
    }

    /** A date as a UTC "yyyy-MM-ddTHH:mm:ssZ" string, to the second. */
    public static JsonSerializer<Date> timestamp() {
        return new JsonSerializer<Date>() {
            @Override
            public void serialize(Date value, JsonGenerator gen) throws IOException {
                // Milliseconds are dropped: a date at 12:00:05.900 UTC is written ending in
                // "T12:00:05Z".
                gen.writeString(format().format(value));
            }

            @Override
            public Date deserialize(JsonParser parser) throws IOException {
                String text = parser.getText();
                try {
                    Date date = format().parse(text);
                    // The parser moves on only once the text has parsed, so a failure leaves it on
                    // the bad value.
                    parser.nextToken();
                    return date;
                } catch (ParseException e) {
                    throw new JsonParseException(parser, "Bad timestamp: \"" + text + "\"");
                }
            }

            private DateFormat format() {
                // A new format on each call means no SimpleDateFormat, which keeps state while
                // parsing, is shared between threads.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format;
            }
        };
    }
}
