package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

public class ByteKeyedNameTest {

    private static byte[] digest(Key key) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(sha);
        return sha.digest();
    }

    @Test
    public void equalFieldsGiveEqualKeysHashesAndDigests() throws Exception {
        ByteKeyedName key = new ByteKeyedName("image/*", 1_700_000_000_123L, 2);
        assertEquals(new ByteKeyedName("image/*", 1_700_000_000_123L, 2), key);
        assertEquals(new ByteKeyedName("image/*", 1_700_000_000_123L, 2).hashCode(), key.hashCode());
        assertNotEquals(new ByteKeyedName("image/*", 1_700_000_000_123L, 3), key);
        assertNotEquals(new ByteKeyedName("image/*", 1_700_000_000_124L, 2), key);
        assertEquals(new ByteKeyedName("", 5, 0), new ByteKeyedName(null, 5, 0));

        MessageDigest expected = MessageDigest.getInstance("SHA-256");
        expected.update(ByteBuffer.allocate(12).putLong(1_700_000_000_123L).putInt(2).array());
        expected.update("image/*".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(expected.digest(), digest(key));
        assertArrayEquals(digest(new ByteKeyedName(null, 5, 0)), digest(new ByteKeyedName("", 5, 0)));
    }
}
