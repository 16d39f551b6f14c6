package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * Serializer of a Media subtype: a ".tag" field names the subtype, the other fields are those of
 * Media and go through Media's serializer as root. As root, the caller has read the tag already.
 */
abstract class TaggedMediaSerializer<T extends Media> extends ModelSerializer<T> {
    private final String tag;

    TaggedMediaSerializer(String tag) {
        this.tag = tag;
    }

    abstract T create(Media fields);

    @Override
    public void serialize(T value, JsonGenerator gen, boolean isRoot) throws IOException {
        if (!isRoot) {
            gen.writeStartObject();
        }
        gen.writeStringField(".tag", tag);
        Media.MediaSerializer.INSTANCE.serialize(new Media(value.dimensions, value.location, value.timeTaken), gen, true);
        if (!isRoot) {
            gen.writeEndObject();
        }
    }

    @Override
    public T deserialize(JsonParser parser, boolean isRoot) throws IOException {
        if (!isRoot) {
            JsonReadHelper.expectStartObject(parser);
            String found = TagReader.readTag(parser);
            if (found != null && !found.equals(tag)) {
                throw new JsonParseException(parser, "Expected tag \"" + tag + "\", got \"" + found + "\"");
            }
        }
        T result = create(Media.MediaSerializer.INSTANCE.deserialize(parser, true));
        if (!isRoot) {
            JsonReadHelper.expectEndObject(parser);
        }
        return result;
    }
}
