package com.android.notes.handwritten.domain.dispatcher;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * A list of at most maxSize elements: adding to a full list first drops the oldest element and
 * hands it to the removal callback.
 */
public class FixedLengthList<E> extends ArrayList<E> {
    private int maxSize = Integer.MAX_VALUE;
    private Consumer<E> onRemoved;

    public void init(int maxSize, Consumer<E> onRemoved) {
        this.maxSize = maxSize;
        this.onRemoved = onRemoved;
    }

    @Override
    public boolean add(E element) {
        while (size() >= maxSize && !isEmpty()) {
            E removed = remove(0);
            if (onRemoved != null) {
                onRemoved.accept(removed);
            }
        }
        return super.add(element);
    }
}
