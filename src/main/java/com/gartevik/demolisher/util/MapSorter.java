/*
 * Reorders raw HashMap entries by value, either ascending by MaterialVO cost or descending by
 * natural order, and returns them in a LinkedHashMap so iteration follows the sorted order.
 */
package com.gartevik.demolisher.util;

import com.gartevik.demolisher.data.vo.MaterialVO;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MapSorter {

    public static HashMap sortByCost( HashMap unsortedMap) {

        List list = new LinkedList(unsortedMap.entrySet());

        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Each value must be a MaterialVO or the cast throws. For costs a=30, b=10 and
                // c=20 the result iterates b, c, a. Ties keep the input's entry-set order because
                // Collections.sort is stable.
                return ( Integer.valueOf(((MaterialVO) ((Map.Entry) (o1)).getValue()).getCost()))
                        .compareTo(((MaterialVO) ((Map.Entry) (o2)).getValue()).getCost());
            }
        });


        HashMap sortedMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    public static HashMap sortByValueDescending( HashMap unsortedMap) {
        List list = new LinkedList( unsortedMap.entrySet());

        Collections.sort( list, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Values must be mutually Comparable. Negating compareTo reverses the order, so
                // values 1, 3, 2 come out as 3, 2, 1.
                return (( Comparable ) (( Map.Entry) (o1)).getValue()).compareTo(( (Map.Entry) (o2)).getValue()) * -1;
            }
        });

        HashMap sortedMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

}
