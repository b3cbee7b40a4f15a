package com.melnoro.mindmaster.view.app_view;

import java.util.Comparator;

/**
 * Orders shorter paths first, then by plain String comparison, so "2.svg" comes before "10.svg".
 */
class SortedPathComparator implements Comparator<String> {
    @Override
    public int compare(String s1, String s2) {
        if (s1.length() != s2.length()) {
            return s1.length() - s2.length();
        }
        return s1.compareTo(s2);
    }
}
