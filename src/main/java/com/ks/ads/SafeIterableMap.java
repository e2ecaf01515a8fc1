package com.ks.ads;

import android.support.annotation.NonNull;

import java.util.Map;

// 按插入顺序链接的 Map：每个 Node 指向前后相邻的 Node
public class SafeIterableMap<K, V> {
    private Node<K, V> mStart;
    private Node<K, V> mEnd;

    protected Node<K, V> find(K k) {
        Node<K, V> node = this.mStart;
        while (node != null && !node.key.equals(k)) {
            node = node.next;
        }
        return node;
    }

    protected Node<K, V> put(@NonNull K k, @NonNull V v) {
        Node<K, V> node = new Node<>(k, v);
        if (this.mEnd == null) {
            this.mStart = node;
        } else {
            this.mEnd.next = node;
            node.previous = this.mEnd;
        }
        this.mEnd = node;
        return node;
    }

    public V putIfAbsent(@NonNull K k, @NonNull V v) {
        Node<K, V> node = this.find(k);
        if (node != null) {
            return node.value;
        }
        this.put(k, v);
        return null;
    }

    public V remove(@NonNull K k) {
        Node<K, V> node = this.find(k);
        if (node == null) {
            return null;
        }
        if (node.previous == null) {
            this.mStart = node.next;
        } else {
            node.previous.next = node.next;
        }
        if (node.next == null) {
            this.mEnd = node.previous;
        } else {
            node.next.previous = node.previous;
        }
        node.next = null;
        node.previous = null;
        return node.value;
    }

    static class Node<K, V> implements Map.Entry<K, V> {
        final K key;
        final V value;
        Node<K, V> next;
        Node<K, V> previous;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return this.key;
        }

        @Override
        public V getValue() {
            return this.value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }
    }
}
