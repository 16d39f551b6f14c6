/*
 * Tests CollectionToArrayKtKt.toArray against collections whose size disagrees with their
 * iterator, so the result must follow what iteration yields rather than the reported size.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class CollectionToArrayTest {

    /** Reports `size` elements but its iterator yields `elements`, as a collection changed while it is read. */
    private static AbstractCollection<Object> changing(final int size, final Object... elements) {
        return new AbstractCollection<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return Arrays.asList(elements).iterator();
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    @Test
    public void toArrayKeepsWhatTheIteratorYields() {
        // Fewer elements than the reported size trims the array, more grows it, and none at all
        // returns the shared EMPTY array.
        assertArrayEquals(new Object[]{"a", "b"}, CollectionToArrayKtKt.toArray(changing(3, "a", "b")));
        assertArrayEquals(new Object[]{"a", "b", "c", "d", "e"}, CollectionToArrayKtKt.toArray(changing(2, "a", "b", "c", "d", "e")));
        assertArrayEquals(new Object[]{"a", "b", "c", "d"}, CollectionToArrayKtKt.toArray(changing(2, "a", "b", "c", "d")));
        assertSame(CollectionToArrayKtKt.EMPTY, CollectionToArrayKtKt.toArray(changing(2)));
    }

    @Test
    public void toArrayIntoAnArrayMarksTheEndOrGrowsItsType() {
        String[] room = {"x", "x", "x", "x"};
        // With room to spare, the given array is filled in place, a null marks the end after the
        // last element, and later slots keep their old contents.
        assertSame(room, CollectionToArrayKtKt.toArray(changing(3, "a", "b"), room));
        assertArrayEquals(new String[]{"a", "b", null, "x"}, room);

        // A too-small array makes a new one of the same runtime type, String[], grown to fit all
        // three elements.
        Object[] grown = CollectionToArrayKtKt.toArray(changing(1, "a", "b", "c"), new String[1]);
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new String[]{"a", "b", "c"}, grown);

        String[] one = {"x"};
        // Even with nothing yielded, the first slot of the given array is set to null.
        CollectionToArrayKtKt.toArray(changing(1), one);
        assertNull(one[0]);
    }
}
