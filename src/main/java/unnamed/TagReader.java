package unnamed;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/** Reads the ".tag" field that names an object's subtype. */
public final class TagReader {

    /** The tag when the object's next field is ".tag", and steps past it; else null. */
    public static String readTag(JsonParser parser) throws IOException {
        if (parser.getCurrentToken() != JsonToken.FIELD_NAME || !".tag".equals(parser.getCurrentName())) {
            return null;
        }
        if (parser.nextToken() != JsonToken.VALUE_STRING) {
            throw new JsonParseException(parser, "\".tag\" must be a string");
        }
        String tag = parser.getText();
        parser.nextToken();
        return tag;
    }
}
