package com.melvora.mobile.Model;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A message text with its priority. Sorted from the highest priority ("High", "Normal", "Low");
 * other or missing priorities come last.
 */
public class Msg implements Comparable<Msg> {

    private static final List<String> PRIORITIES = Arrays.asList("high", "normal", "low");

    public String msg;
    public String priority;

    private int rank() {
        int rank = priority == null ? -1 : PRIORITIES.indexOf(priority.toLowerCase(Locale.US));
        return rank < 0 ? PRIORITIES.size() : rank;
    }

    @Override
    public int compareTo(Msg other) {
        return Integer.compare(rank(), other.rank());
    }
}
