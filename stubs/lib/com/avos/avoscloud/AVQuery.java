// Stand-in for the LeanCloud SDK query (com.avos.avoscloud.AVQuery): runs over the in-process
// store of AVObject.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVQuery<T extends AVObject> {

    private String className;

    private Map<String, Object> equalTo = new LinkedHashMap<String, Object>();

    private Map<String, Object> lessThan = new LinkedHashMap<String, Object>();

    private List<String> includes = new ArrayList<String>();

    private String descendingKey;

    private int skip;

    /** 0 means no limit. */
    private int limit;

    public AVQuery(String className) {
        this.className = className;
    }

    /**
     * An object value matches a pointer to that same object; a query value
     * matches a pointer to any object that query finds.
     */
    public AVQuery<T> whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public AVQuery<T> whereLessThan(String key, Object value) {
        lessThan.put(key, value);
        return this;
    }

    /** The objects held under key ("key" or "key.inner") come with their fields. */
    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        descendingKey = key;
        return this;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public List<T> find() throws AVException {
        synchronized (AVObject.store) {
            List<AVObject> rows = matching();
            if (descendingKey != null) {
                // newest made first among rows with equal keys (the sort is stable)
                Collections.reverse(rows);
                Collections.sort(rows, new Comparator<AVObject>() {
                    @Override
                    public int compare(AVObject left, AVObject right) {
                        Object l = left.data.get(descendingKey);
                        Object r = right.data.get(descendingKey);
                        if (l == null || r == null) {
                            return l == null ? (r == null ? 0 : 1) : -1;
                        }
                        return compareValues(r, l);
                    }
                });
            }
            List<T> results = new ArrayList<T>();
            // With no limit set this returns every match from skip on, whereas the LeanCloud
            // service applies a default limit of 100 rows when none is given.
            for (int i = skip; i < rows.size() && (limit <= 0 || results.size() < limit); i++) {
                results.add((T) AVObject.fetched(rows.get(i), includes));
            }
            return results;
        }
    }

    public int count() throws AVException {
        synchronized (AVObject.store) {
            return matching().size();
        }
    }

    private List<AVObject> matching() throws AVException {
        Map<String, Set<String>> found = new LinkedHashMap<String, Set<String>>();
        for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
            if (condition.getValue() instanceof AVQuery) {
                Set<String> ids = new HashSet<String>();
                for (AVObject object : ((AVQuery<?>) condition.getValue()).find()) {
                    ids.add(object.objectId);
                }
                found.put(condition.getKey(), ids);
            }
        }
        List<AVObject> rows = new ArrayList<AVObject>();
        for (AVObject saved : AVObject.table(className).values()) {
            if (matches(saved, found)) {
                rows.add(saved);
            }
        }
        return rows;
    }

    private boolean matches(AVObject saved, Map<String, Set<String>> found) {
        for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
            Object value = saved.data.get(condition.getKey());
            Object wanted = condition.getValue();
            if (wanted instanceof AVQuery) {
                if (!(value instanceof AVObject)
                        || !((AVQuery<?>) wanted).className.equals(((AVObject) value).className)
                        || !found.get(condition.getKey()).contains(((AVObject) value).objectId)) {
                    return false;
                }
            } else if (wanted instanceof AVObject) {
                if (!(value instanceof AVObject)
                        || !((AVObject) wanted).className.equals(((AVObject) value).className)
                        || !((AVObject) wanted).objectId.equals(((AVObject) value).objectId)) {
                    return false;
                }
            } else if (value == null || !(value instanceof Number && wanted instanceof Number
                    ? compareValues(value, wanted) == 0 : value.equals(wanted))) {
                return false;
            }
        }
        for (Map.Entry<String, Object> condition : lessThan.entrySet()) {
            Object value = saved.data.get(condition.getKey());
            if (value == null || compareValues(value, condition.getValue()) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** Numbers compare by value whatever their type; other values by their own order. */
    private static int compareValues(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return Double.compare(((Number) left).doubleValue(), ((Number) right).doubleValue());
        }
        return ((Comparable) left).compareTo(right);
    }
}
