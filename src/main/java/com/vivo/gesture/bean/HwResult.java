/*
 * Generic engine result with one data item, status and error fields, and an array the iterator
 * walks in order; remove does nothing.
 */
package com.vivo.gesture.bean;

import java.util.Iterator;

public class HwResult<T> implements Iterable<T> {
    public T data;
    public boolean isSuccess;
    public String errorCode;
    public String errorMessage;

    public T[] dataList;

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private Integer index = 0;

            @Override
            public boolean hasNext() {
                // Reads dataList.length, so dataList must be set before any iteration.
                return index < dataList.length;
            }

            @Override
            public T next() {
                return dataList[index++];
            }

            @Override
            public void remove() {
            }
        };
    }
}
