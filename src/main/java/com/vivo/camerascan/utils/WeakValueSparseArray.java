/*
 * Maps int keys to values held through weak references, so mapped values can still be garbage
 * collected. Each reference remembers its key and registers with a shared queue. put and get first
 * drain that queue and remove the entries whose values were collected.
 */
package com.vivo.camerascan.utils;

import android.util.SparseArray;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * SparseArray supporting weak reference.
 */
public class WeakValueSparseArray<E> {

    private final SparseArray<IndexedWeakReference<E>> referenceMap = new SparseArray<>();
    private final ReferenceQueue<E> referenceQueue = new ReferenceQueue<>();

    public WeakValueSparseArray() {

    }

    public void put(int key, E value) {
        removeClearedReferences();
        // append is fast for rising keys, and an existing key's entry is replaced.
        referenceMap.append(key, new IndexedWeakReference<>(value, referenceQueue, key));
    }

    public E get(int key) {
        removeClearedReferences();

        IndexedWeakReference<E> ref = referenceMap.get(key);

        if (ref != null) {
            // Can still return null when the value was collected but its reference is not yet
            // queued.
            return ref.get();
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private void removeClearedReferences() {
        IndexedWeakReference<E> ref;
        while ((ref = (IndexedWeakReference<E>) referenceQueue.poll()) != null) {
            // Compares identity so a stale reference does not remove a newer entry put under the
            // same key.
            if (referenceMap.get(ref.key) == ref) {
                referenceMap.remove(ref.key);
            }
        }
    }

    private static class IndexedWeakReference<E> extends WeakReference<E> {

        final int key;

        IndexedWeakReference(E referent, ReferenceQueue<? super E> q, int key) {
            super(referent, q);
            this.key = key;
        }
    }
}
