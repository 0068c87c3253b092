/*
 * Bounds an ArrayList to a maximum size by removing the element at index 0 before adding when the
 * list is full; a maximum of zero or less leaves it unbounded. The overridden insert methods all
 * append through add(E), so any index argument is ignored.
 */
package com.android.notes.utils.collect;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 固定大小数组
 *
 */
public class FixedArrayList<E> extends ArrayList<E> {
    private final int mMaxSize;

    @Override
    public boolean add(E object) {
        // With a maximum of 3, adding d to [a, b, c] gives [b, c, d].
        if(mMaxSize > 0 && this.size() == mMaxSize) {
            this.remove(0);
        }
        return super.add(object);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        final Object[] array = collection.toArray();
        int numNew = array.length;
        for(int i = 0; i < numNew; i++) {
            this.add((E) array[i]);
        }
        return numNew != 0;
    }

    @Override
    public void add(int index, E object) {
        this.add(object);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        return addAll(collection);
    }

    public FixedArrayList(int maxSize) {
        // Math.max keeps a negative maximum from reaching ArrayList, which throws on a negative
        // initial capacity.
        super(Math.max(maxSize, 0));
        mMaxSize = maxSize;
    }
}
