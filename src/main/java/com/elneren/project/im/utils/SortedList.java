/*
 * Copies the list given at construction and sorts the copy once, so later changes to the source
 * are not seen; AbstractList makes add, set and remove throw UnsupportedOperationException.
 */
package com.elneren.project.im.utils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A read-only list of the given elements in the comparator's order.
 */
public class SortedList<E> extends AbstractList<E> {
	private final List<E> mList;

	public SortedList(List<E> list, Comparator<? super E> comparator) {
		mList = new ArrayList<E>(list);
		Collections.sort(mList, comparator);
	}

	@Override
	public E get(int index) {
		return mList.get(index);
	}

	@Override
	public int size() {
		return mList.size();
	}
}
