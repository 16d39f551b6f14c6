package unnamed;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/** Checks and steps over the tokens of a JSON object. */
public final class JsonReadHelper {

    public static void expectStartObject(JsonParser parser) throws IOException {
        expect(parser, JsonToken.START_OBJECT);
    }

    public static void expectEndObject(JsonParser parser) throws IOException {
        expect(parser, JsonToken.END_OBJECT);
    }

    /** Steps over the current value with all it holds. */
    public static void skipValue(JsonParser parser) throws IOException {
        parser.skipChildren();
        parser.nextToken();
    }

    private static void expect(JsonParser parser, JsonToken token) throws IOException {
        if (parser.getCurrentToken() != token) {
            throw new JsonParseException(parser, "Expected " + token + ", got " + parser.getCurrentToken());
        }
        parser.nextToken();
    }
}
