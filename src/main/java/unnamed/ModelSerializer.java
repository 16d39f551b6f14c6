package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Serializer of a JSON object. As root, the caller writes and reads the object's braces (and any
 * tag), so only the fields are handled.
 */
public abstract class ModelSerializer<T> extends JsonSerializer<T> {

    public abstract void serialize(T value, JsonGenerator gen, boolean isRoot) throws IOException;

    public abstract T deserialize(JsonParser parser, boolean isRoot) throws IOException;

    @Override
    public void serialize(T value, JsonGenerator gen) throws IOException {
        serialize(value, gen, false);
    }

    @Override
    public T deserialize(JsonParser parser) throws IOException {
        return deserialize(parser, false);
    }

    /** The value as a JSON object, indented over several lines when pretty. */
    public String serialize(T value, boolean pretty) {
        StringWriter writer = new StringWriter();
        try {
            JsonGenerator gen = AbstractApiClient.JSON_FACTORY.createGenerator(writer);
            if (pretty) {
                gen.useDefaultPrettyPrinter();
            }
            serialize(value, gen);
            gen.flush();
        } catch (IOException e) {
            throw ErrorUtil.assertionFailure("Impossible", e);
        }
        return writer.toString();
    }
}
