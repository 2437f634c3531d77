/*
 * Copies the given array into a new list and sorts it by each entry's first predicted minutes,
 * through one lazily created shared instance.
 */
package com.melvora.mobile.common;

import com.melvora.mobile.data.NextBusData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders prediction entries soonest first by their first arrival; entries without predictions go
 * last.
 */
public class SortData {
	private static SortData sortData = null;

	public static SortData getInstance() {
		if (sortData == null)
			sortData = new SortData();
		return sortData;
	}

	public List<NextBusData> getSortedList(NextBusData[] data) {
		List<NextBusData> list = new ArrayList<NextBusData>(Arrays.asList(data));
		Collections.sort(list, new Comparator<NextBusData>() {
			@Override
			public int compare(NextBusData one, NextBusData two) {
				return firstMinutes(one) - firstMinutes(two);
			}
		});
		return list;
	}

	private int firstMinutes(NextBusData data) {
		if (data.values == null || data.values.length == 0)
			return Integer.MAX_VALUE / 2;
		return data.values[0].minutes;
	}
}
