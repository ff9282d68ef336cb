/*
 * Generic version that returns a new LinkedHashMap of the map's entries sorted by value and leaves
 * the input map unchanged.
 */
package com.gartevik.demolisher.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MapValueSorter {

    public static <K, V extends Comparable<? super V>> LinkedHashMap<K, V>
    sortByValue( Map<K, V> map, boolean asc) {

        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());

        // Multiplying each comparison by -1 reverses it, so with asc false {x=1, y=3} comes out as
        // y, x. Ties keep entry-set order because the sort is stable.
        int direction = !asc ? -1 : 1;

        Collections.sort( list, new Comparator<Map.Entry<K, V>>() {
            public int compare( Map.Entry<K, V> o1, Map.Entry<K, V> o2 ) {
                return (o1.getValue()).compareTo( o2.getValue() ) * direction;
            }
        });

        LinkedHashMap<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }
}
