/*
 * Static helper that concatenates any number of lists into one fresh ArrayList.
 */
package jp.lorlevik.fluctsdk;

import java.util.ArrayList;
import java.util.List;

public final class LorlevikUtils {
    private LorlevikUtils() {
    }

    /**
     * One new list with every entry of each list, in order, duplicates kept.
     */
    @SafeVarargs
    public static <T> List<T> createList(List<? extends T>... lists) {
        final List<T> result = new ArrayList<>();
        for (final List<? extends T> list : lists) {
            // A null list among the arguments throws NullPointerException here, and a call with no
            // lists returns an empty list.
            result.addAll(list);
        }
        return result;
    }
}
