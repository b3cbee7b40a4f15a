package com.melnoro.mindmaster.view.app_view;

import java.util.Comparator;

/**
 * Orders paths by plain String comparison, so "10.svg" comes before "2.svg".
 */
class SortedPathComparator implements Comparator<String> {
    @Override
    public int compare(String s1, String s2) {
        return s1.compareTo(s2);
    }
}
