/*
 * Static helpers for collection work that accepts null: emptiness tests, copying, mapping and
 * indexing through the small Function, GetKeyFunction and FilterFunction callbacks, slicing,
 * joining to strings, and an in-place quicksort. Most helpers treat a null input like an empty one
 * but answer differently: asList, transform, uniqueIndex, zTransform and addTagPrefix return an
 * empty container, and toString and listToStringWithSeparator return "", while getByKey,
 * getFirstByKey, filter and subList return null.
 */
package com.beltetor.finger.thinutil.Common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtils {
    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map map) {
        return !isEmpty(map);
    }


    /**
     * Prefixes each entry with "#" and pads an odd-sized list with one trailing empty string, so
     * the result always has an even size: [a,b,c] gives [#a,#b,#c,""]. A null or empty list gives
     * an empty result.
     */
    public static List<String> addTagPrefix(List<String> list) {
        ArrayList<String> stringList = new ArrayList<String>();
        if (isNotEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                stringList.add("#" + list.get(i));
            }
        }
        if (list != null && list.size() % 2 == 1) {
            stringList.add("");
        }
        return stringList;
    }


    public  static <T> ArrayList<T> asList(T... params) {
        ArrayList<T> arrayList = new ArrayList<T>();
        // Null elements are dropped, so asList(a, null, b) has size 2; passing a null array itself
        // throws NullPointerException in this loop.
        for (T param : params) {
            if (param != null) {
                arrayList.add(param);
            }
        }
        return arrayList;
    }


    /**
     * 集合转成数组
     *
     * @param params
     * @param <T>
     * @return
     */
    public static <T> ArrayList<T> asList(Collection<T> params) {
        ArrayList<T> arrayList = new ArrayList<T>();
        // Unlike the varargs version, this copy keeps null elements.
        if (isNotEmpty(params)) {
            for (T param : params) {
                arrayList.add(param);
            }
        }
        return arrayList;
    }

    public interface Function<T, V> {
        V apply(T input);
    }

    /**
     * 简化java7叫uniqueIndex 描述：声明一个Map对象
     * 首先判断传进来的list是否为空，如果不为0，
     * 就循环添加key和value,否则直接返回一个空的Map对象。
     *
     * @param list
     * @param function
     * @param <T>
     * @param <V>
     * @return
     */
    public static <T, V> HashMap uniqueIndex(List<T> list, Function<T, V> function) {
        HashMap<V, T> map = new HashMap<V, T>();
        if (isEmpty(list)) {
            return map;
        }
        // Later elements win on duplicate keys: if the function maps both x and y to k, the map
        // ends as {k=y}.
        for (int i = 0, size = list.size(); i < size; i++) {
            map.put(function.apply(list.get(i)), list.get(i));
        }
        return map;
    }

    /**
     * java7没有的为算一个语法糖，简化map语法
     * 判断list是否为空，如果为空就返回一个空的arraylist.否则就添加集合进arraylist
     *
     * @param list
     * @param function
     * @param <T>
     * @param <V>
     * @return
     */
    public static <T, V> ArrayList transform(List<T> list, Function<T, V> function) {
        ArrayList<V> arrayList = new ArrayList<V>();
        if (isEmpty(list)) {
            return arrayList;
        }
        for (int i = 0, size = list.size(); i < size; i++) {
            V value = function.apply(list.get(i));
            // Null results from the function are dropped, so the output can be shorter than the
            // input.
            if (value != null) {
                arrayList.add(value);
            }
        }
        return arrayList;
    }

    public static HashMap<String, Object> createMap(String key, Object value) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    /**
     * 还是转化
     *
     * @param list
     * @param function
     * @param <T>
     * @param <V>
     * @return
     */
    public static <T, V> ArrayList zTransform(ArrayList<T> list, Function<ArrayList<T>, V> function) {
        ArrayList<V> arrayList = new ArrayList<V>();
        if (isEmpty(list)) {
            return arrayList;
        }
        // The function sees the whole list in one call, so the result holds exactly one element
        // for a non-empty list, and that element may be null.
        arrayList.add(function.apply(list));
        return arrayList;
    }

    /**
     * 根据某个键取key的实例,并返回一个数组
     *
     * @param list
     * @param function
     * @param string
     * @param <T>
     * @param <V>
     * @return
     */
    public static <T, V> ArrayList<T> getByKey(ArrayList<T> list, GetKeyFunction<T, V> function, V string) {
        if (isEmpty(list)) {
            return null;
        }
        ArrayList<T> arrayList = new ArrayList<T>();
        for (int i = 0; i < list.size(); i++) {
            // equals is called on each element's extracted key, so a null key throws
            // NullPointerException, while a null target simply never matches.
            if (function.getKey(list.get(i)).equals(string)) {
                arrayList.add(list.get(i));
            }
        }
        return arrayList;
    }

    /**
     * 根据某个健，取第一个key的实例
     *
     * @param list
     * @param function
     * @param string
     * @param <T>
     * @param <V>
     * @return
     */
    public static <T, V> T getFirstByKey(ArrayList<T> list, GetKeyFunction<T, V> function, V string) {
        if (isEmpty(list)) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            // Same matching as getByKey, but it stops at the first hit and returns null when
            // nothing matches.
            if (function.getKey(list.get(i)).equals(string)) {
                return list.get(i);
            }
        }
        return null;
    }

    public interface GetKeyFunction<T, V> {
        public V getKey(T input);
    }

    public interface FilterFunction<T> {
        public boolean isMatch(T input);
    }

    /**
     * 利用接口，过滤出满足条件的数据
     *
     * @param list
     * @param function
     * @param <T>
     * @return
     */
    public static <T> ArrayList<T> filter(ArrayList<T> list, FilterFunction<T> function) {
        if (isEmpty(list)) {
            return null;
        }
        ArrayList<T> arrayList = new ArrayList<T>();
        for (int i = 0; i < list.size(); i++) {
            if (function.isMatch(list.get(i))) {
                arrayList.add(list.get(i));
            }
        }
        return arrayList;
    }

    /**
     * 根据下标取一个区间的数据
     *
     * @param list
     * @param fromIndex
     * @param toIndex
     * @return
     */
    public static ArrayList subList(List list, int fromIndex, int toIndex) {
        if (isEmpty(list)) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        // Copies from fromIndex up to but not including toIndex. fromIndex >= toIndex gives an
        // empty list, and indexes outside the list throw from list.get.
        for (int i = fromIndex; i < toIndex; i++) {
            arrayList.add(list.get(i));
        }
        return arrayList;
    }

    /**
     * 把arrayList里的所有值用string连接起来并保存到新创建的stringbuild里
     *
     * @param list
     * @param fromIndex
     * @param toIndex
     * @param string
     * @return
     */
    public static String toString(List list, int fromIndex, int toIndex, String string) {
        // Bad bounds return "" instead of throwing. A null element adds no text but keeps its
        // separator: [a,null,c] with 0, 3 and "," gives "a,,c".
        if (isEmpty(list) || fromIndex < 0 || toIndex > list.size()) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = fromIndex; i < toIndex; i++) {
            if (list.get(i) != null) {
                stringBuilder.append(list.get(i).toString());
            }
            if (i != toIndex - 1) {
                stringBuilder.append(string);
            }
        }
        return stringBuilder.toString();
    }


    public static String listToStringWithSeparator(List list, String separator) {
        StringBuilder stringBuilder = new StringBuilder();
        if (isEmpty(list)) {
            return "";
        }
        // All elements but the last are each followed by the separator, then the last is appended
        // alone: [1,2,3] with "-" gives "1-2-3". Nulls print as "null".
        for (int i = 0, size = list.size() - 1; i < size; i++) {
            stringBuilder.append(list.get(i)).append(separator);
        }
        return stringBuilder.append(list.get(list.size() - 1)).toString();
    }

    public static <T> void quickSortList(List<T> list, int left, int right, Comparator<T> comparator) {
        // Sorts the range from left up to but not including right, so a whole list is sorted with
        // (0, size). Ranges of zero or one element return at once.
        if (left != right && left != right - 1) {
            int prevIndex = right - 1;
            // The first element of the range is the pivot. Elements that compare smaller are
            // swapped to the front of the range, and store ends just past the last of them.
            T pivot = list.get(left);
            int i = left + 1;// 序列的开始位置
            int store = i;// 小于枢轴的我们将存储的位置
            while (i < right) {// 检查每一项
                if (comparator.compare(list.get(i), pivot) < 0) {// 如果它小于枢轴
                    if (store == i) {
                        store++;// 向前移动一个位置
                    } else {
                        T value = list.get(store);
                        list.set(store, list.get(i));
                        list.set(i, value);
                        store++;
                    }
                }// 如果小于枢轴
                i++;
            }
            // Puts the pivot at store-1, its final place: [3,1,4,2] over (0, 4) becomes [2,1,3,4]
            // with store 3.
            list.set(left, list.get(store - 1));
            list.set(store - 1, pivot);
            if (left < store - 1) {// 枢轴左边的所有物品
                // This range includes the pivot at store-1, which is the largest value in it. The
                // right call below runs only when at least two elements remain from store to
                // right.
                quickSortList(list, left, store, comparator);
            }// 如果该分区包含超过1项
            if (prevIndex > store) {// 枢轴右边的所有物品
                quickSortList(list, store, right, comparator);
            }
        }
    }


}
