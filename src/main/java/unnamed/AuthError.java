/*
 * Two constants with a nested serializer that maps each one to a one-field JSON object and back.
 * serialize writes the lower-cased constant name under ".tag". deserialize requires an object,
 * reads the tag, skips the other fields and maps the tag to a constant.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Locale;

/** Why the server refused the access token; any reason but an expired token reads as OTHER. */
public enum AuthError {
    EXPIRED_ACCESS_TOKEN, OTHER;

    /** Written and read as {".tag": "expired_access_token"}; other fields are skipped. */
    public static final class ErrorSerializer extends JsonSerializer<AuthError> {
        public static final ErrorSerializer INSTANCE = new ErrorSerializer();

        @Override
        public void serialize(AuthError value, JsonGenerator gen) throws IOException {
            gen.writeStartObject();
            // Locale.ROOT keeps the lower-casing the same on every device locale;
            // EXPIRED_ACCESS_TOKEN becomes "expired_access_token".
            gen.writeStringField(".tag", value.name().toLowerCase(Locale.ROOT));
            gen.writeEndObject();
        }

        @Override
        public AuthError deserialize(JsonParser parser) throws IOException {
            JsonReadHelper.expectStartObject(parser);
            String tag = TagReader.readTag(parser);
            if (tag == null) {
                // A missing tag is a parse error, not OTHER.
                throw new JsonParseException(parser, "Required field \".tag\" missing");
            }
            while (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                // Steps from the field name onto its value, which skipValue then passes over.
                parser.nextToken();
                JsonReadHelper.skipValue(parser);
            }
            JsonReadHelper.expectEndObject(parser);
            // The match ignores case. Every other tag, including "other", reads as OTHER.
            return EXPIRED_ACCESS_TOKEN.name().equalsIgnoreCase(tag) ? EXPIRED_ACCESS_TOKEN : OTHER;
        }
    }
}
