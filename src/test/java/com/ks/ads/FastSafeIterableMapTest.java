package com.ks.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * ceil(k) gives the entry put just before k, or null for the first key and for an absent key;
 * these tests rely on that order.
 */
public class FastSafeIterableMapTest {
    private FastSafeIterableMap<String, Integer> map;

    @Before
    public void putThreeKeys() {
        map = new FastSafeIterableMap<>();
        assertNull(map.putIfAbsent("a", 1));
        assertNull(map.putIfAbsent("b", 2));
        assertNull(map.putIfAbsent("c", 3));
    }

    @Test
    public void keepsFirstValueAndLinksEachKeyAfterThePreviousOne() {
        // A second putIfAbsent returns the held 2 and keeps it, so ceil("c") still shows 2.
        assertEquals(Integer.valueOf(2), map.putIfAbsent("b", 20));
        assertTrue(map.contains("b"));
        assertEquals("b", map.ceil("c").getKey());
        assertEquals(Integer.valueOf(2), map.ceil("c").getValue());
        assertNull(map.ceil("a"));

        assertEquals(Integer.valueOf(2), map.remove("b"));
        assertFalse(map.contains("b"));
        assertEquals("a", map.ceil("c").getKey());
    }

    @Test
    public void absentKeyIsNotFoundAndRemovingItChangesNothing() {
        assertFalse(map.contains("x"));
        assertNull(map.ceil("x"));
        assertNull(map.remove("x"));
        assertTrue(map.contains("a"));
        assertEquals("b", map.ceil("c").getKey());
        assertEquals("a", map.ceil("b").getKey());
    }

    @Test
    public void removingFirstOrLastEntryKeepsNeighboursLinked() {
        assertEquals(Integer.valueOf(1), map.remove("a"));
        assertNull(map.ceil("b"));

        assertEquals(Integer.valueOf(3), map.remove("c"));
        // "d" is linked after "b", the only key left once "a" and "c" are gone.
        assertNull(map.putIfAbsent("d", 4));
        assertEquals("b", map.ceil("d").getKey());
    }
}
