/*
 * Keeps a sorted list with no duplicates. Every change goes through the TreeSet first, and the
 * LinkedList is then rebuilt from it, so indexes follow the set's ordering.
 */
package com.dalralio.music1.business;

import java.util.Collection;
import java.util.LinkedList;
import java.util.TreeSet;

public class MyLinkedList<T> {
    private LinkedList<T> mData = new LinkedList<>();
    private TreeSet<T> mData_set = new TreeSet<T>();
    private String id;

    public LinkedList<T> getmData() {
        return mData;
    }

    public void addAll(Collection<? extends T> list) {
        mData.clear();
        mData_set.addAll(list);
        mData.addAll(mData_set);
    }

    /**
     * Adding 3, then 1, then 3 leaves [1, 3]. Elements need a natural ordering, since the TreeSet
     * has no comparator.
     */
    public void add(T t) {
        mData.clear();
        mData_set.add(t);
        mData.addAll(mData_set);
    }

    public T get(int index) {
        return mData.get(index);
    }

    public int size() {
        return mData.size();
    }

    public void clear() {
        mData_set.clear();
        mData.clear();
    }

    public void removeAll(Collection<? extends T> list) {
        mData_set.removeAll(list);
        mData.clear();
        mData.addAll(mData_set);
    }
}
