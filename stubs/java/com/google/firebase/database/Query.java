// Stand-in for the Firebase Realtime Database client's Query: a path in the in-memory tree held by
// FirebaseDatabase, optionally ordered by value and limited to its first or last children.

package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a path with an optional value ordering and one child limit; each ordering or limit call
 * returns a new Query, and FirebaseDatabase calls view() for what the query sees each time it
 * takes a snapshot or compares listener events.
 */
public class Query {

    /** Firebase's key order: keys that are 32-bit integers first, by number, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = integerKey(a);
            Integer y = integerKey(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return (x != null) ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    /** Firebase's value order: null, false, true, numbers, strings, maps; ties by key. */
    private static final Comparator<Map.Entry<String, Object>> VALUE_ORDER = new Comparator<Map.Entry<String, Object>>() {
        @Override
        public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
            Object x = a.getValue();
            Object y = b.getValue();
            int result = Integer.compare(rank(x), rank(y));
            if (result == 0 && x instanceof Number) {
                result = (x instanceof Long && y instanceof Long) ? ((Long) x).compareTo((Long) y)
                        : Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            } else if (result == 0 && x instanceof String) {
                result = ((String) x).compareTo((String) y);
            }
            return (result != 0) ? result : KEY_ORDER.compare(a.getKey(), b.getKey());
        }
    };

    final FirebaseDatabase database;
    final List<String> path;
    private final boolean byValue;
    private final int first;
    private final int last;

    Query(FirebaseDatabase database, List<String> path, boolean byValue, int first, int last) {
        this.database = database;
        this.path = path;
        this.byValue = byValue;
        this.first = first;
        this.last = last;
    }

    public Query orderByValue() {
        return new Query(database, path, true, first, last);
    }

    /**
     * Here a limit of zero or less means no limit, and a second limit call replaces the first,
     * where the real client throws IllegalArgumentException in both cases.
     */
    public Query limitToFirst(int limit) {
        return new Query(database, path, byValue, limit, 0);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, byValue, 0, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addValueListener(this, listener, false);
    }

    public void addValueEventListener(ValueEventListener listener) {
        database.addValueListener(this, listener, true);
    }

    public void addChildEventListener(ChildEventListener listener) {
        database.addChildListener(this, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * What this query sees of the tree under root: the node at its path, or, when ordered or limited,
     * the chosen children in the query's order.
     */
    @SuppressWarnings("unchecked")
    Object view(Object root) {
        Object node = FirebaseDatabase.nodeAt(root, path);
        if (!(node instanceof Map) || (!byValue && first == 0 && last == 0)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (byValue) {
            Collections.sort(children, VALUE_ORDER);
        }
        if (first > 0 && children.size() > first) {
            children = children.subList(0, first);
        }
        if (last > 0 && children.size() > last) {
            children = children.subList(children.size() - last, children.size());
        }
        Map<String, Object> chosen = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            chosen.put(child.getKey(), child.getValue());
        }
        return chosen;
    }

    private static Integer integerKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            return null;
        }
        return (int) value;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? 2 : 1;
        } else if (value instanceof Number) {
            return 3;
        } else if (value instanceof String) {
            return 4;
        }
        return 5;
    }
}
