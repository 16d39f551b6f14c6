package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/** Writes values of T as JSON and reads them back. */
public abstract class JsonSerializer<T> {

    public abstract void serialize(T value, JsonGenerator gen) throws IOException;

    /** Reads the value at the parser's current token and moves past it. */
    public abstract T deserialize(JsonParser parser) throws IOException;

    public T deserialize(String json) throws IOException {
        JsonParser parser = AbstractApiClient.JSON_FACTORY.createParser(json);
        parser.nextToken();
        return deserialize(parser);
    }
}
