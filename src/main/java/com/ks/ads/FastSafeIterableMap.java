/*
 * Indexes each key's node from the inherited linked structure in a HashMap, so find, contains and
 * ceil are answered from the index. putIfAbsent and remove change both the inherited structure and
 * the index, so the two hold the same keys.
 */
package com.ks.ads;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FastSafeIterableMap<K, V> extends SafeIterableMap<K, V> {
    /**
     * Holds the node that the inherited put returned for each key; it must gain and lose keys
     * together with the inherited structure.
     */
    private HashMap<K, SafeIterableMap.Node<K, V>> mHashMap = new HashMap<>();

    // 是否包含 K
    public boolean contains(K k) {
        return this.mHashMap.containsKey(k);
    }

    @Override
    protected SafeIterableMap.Node<K, V> find(K k) {
        return this.mHashMap.get(k);
    }

    @Override
    public V putIfAbsent(@NonNull K k, @NonNull V v) {
        // An existing key keeps its old value; nothing is overwritten.
        SafeIterableMap.Node<K, V> node = this.find(k);
        if (node != null) {
            return node.value;
        } else {
            // The inherited put returns the new node, which is indexed here so later lookups find
            // it.
            this.mHashMap.put(k, this.put(k, v));
            return null;
        }
    }

    @Override
    public V remove(@NonNull K k) {
        V removed = super.remove(k);
        this.mHashMap.remove(k);
        return removed;
    }

    public Map.Entry<K, V> ceil(K k) {
        // Returns the node linked before k's node, or null when k is absent.
        return this.contains(k) ? this.mHashMap.get(k).previous : null;
    }
}
