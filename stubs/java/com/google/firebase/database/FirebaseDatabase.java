// Stand-in for the Firebase Realtime Database client (com.google.firebase.database.FirebaseDatabase).
// There is no server here: the one instance holds the whole database as a tree in memory for the life
// of the process, and every reference, query and listener works on that tree. Listener and completion
// callbacks are posted to the main looper, never run inside the call that caused them; a write's
// completion comes last, as the server's answer does.

package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static FirebaseDatabase instance;

    /**
     * The root node. A node is null (nothing there), a String, Boolean, Long, Double, or a TreeMap in
     * key order of child nodes, never empty. Nodes are never changed once stored: a write builds new
     * maps along its path, so snapshots can hold them as they are.
     */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private long lastPushTime;
    private final int[] lastPushRandom = new int[12];

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /**
     * Writes each value at the reference's path plus its key (a key may be a path with slashes, and
     * the empty key is the reference itself; null removes), then posts the events of every listener
     * whose view changed, then the completion.
     */
    synchronized void write(final DatabaseReference ref, Map<String, ?> values, final DatabaseReference.CompletionListener listener) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            List<String> path = new ArrayList<>(ref.path);
            path.addAll(split(entry.getKey()));
            root = put(root, path, 0, normalize(entry.getValue(), now));
        }
        for (Registration registration : registrations) {
            registration.update(root);
        }
        if (listener != null) {
            // The server's answer comes after a round trip, so after the local events and the work
            // they start: it waits, up to eight turns of the looper, until nothing else is due.
            post(new Runnable() {
                private int turns;

                @Override
                public void run() {
                    if (++turns < 8 && !Looper.getMainLooper().getQueue().isIdle()) {
                        post(this);
                    } else {
                        listener.onComplete(null, ref);
                    }
                }
            });
        }
    }

    /** Posts the query's current value; a kept listener is also told of every later change. */
    synchronized void addValueListener(Query query, final ValueEventListener listener, boolean keep) {
        Object view = query.view(root);
        if (keep) {
            registrations.add(new Registration(query, listener, null, view));
        }
        final DataSnapshot snapshot = new DataSnapshot(query.key(), view);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** Posts onChildAdded for each child the query sees now, then keeps the listener for changes. */
    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration registration = new Registration(query, null, listener, null);
        registrations.add(registration);
        registration.update(root);
    }

    /** A push key: the time in 8 characters, then 12 random ones, counted up within one millisecond. */
    synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            for (int i = lastPushRandom.length - 1; i >= 0; i--) {
                if (lastPushRandom[i] < 63) {
                    lastPushRandom[i]++;
                    break;
                }
                lastPushRandom[i] = 0;
            }
        } else {
            for (int i = 0; i < lastPushRandom.length; i++) {
                lastPushRandom[i] = random.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < lastPushRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        }
        return new String(key);
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String segment : path) {
            node = (node instanceof Map) ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** A copy of node with value at path from index i on; empty maps left behind become null. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = (node instanceof TreeMap)
                ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>(Query.KEY_ORDER);
        String segment = path.get(i);
        Object child = put(copy.get(segment), path, i + 1, value);
        if (child == null) {
            copy.remove(segment);
        } else {
            copy.put(segment, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Turns a written value into a node: Integers become Longs, nulls drop out, server timestamps become now. */
    private static Object normalize(Object value, long now) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // ServerValue.TIMESTAMP, of this client or of com.firebase.client
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return now;
            }
            TreeMap<String, Object> node = new TreeMap<>(Query.KEY_ORDER);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = normalize(entry.getValue(), now);
                if (child != null) {
                    node.put(entry.getKey().toString(), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        throw new IllegalArgumentException("Cannot store a " + value.getClass().getName());
    }

    /** The main looper is looked up at each post, so a post always reaches the current one. */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A listener kept on a query, with the view it was last told of. */
    private static class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object seen;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, Object seen) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.seen = seen;
        }

        /** Posts the events that take the listener from what it has seen to what the query sees in root. */
        void update(Object root) {
            Object view = query.view(root);
            if (Objects.equals(seen, view)) {
                return;
            }
            if (valueListener != null) {
                final DataSnapshot snapshot = new DataSnapshot(query.key(), view);
                post(new Runnable() {
                    @Override
                    public void run() {
                        valueListener.onDataChange(snapshot);
                    }
                });
            } else {
                Map<String, Object> before = children(seen);
                Map<String, Object> after = children(view);
                for (Map.Entry<String, Object> entry : before.entrySet()) {
                    if (!after.containsKey(entry.getKey())) {
                        final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                        post(new Runnable() {
                            @Override
                            public void run() {
                                childListener.onChildRemoved(snapshot);
                            }
                        });
                    }
                }
                String previousKey = null;
                for (Map.Entry<String, Object> entry : after.entrySet()) {
                    final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                    final String previous = previousKey;
                    if (!before.containsKey(entry.getKey())) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                childListener.onChildAdded(snapshot, previous);
                            }
                        });
                    } else if (!before.get(entry.getKey()).equals(entry.getValue())) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                childListener.onChildChanged(snapshot, previous);
                            }
                        });
                    }
                    previousKey = entry.getKey();
                }
            }
            seen = view;
        }

        @SuppressWarnings("unchecked")
        private static Map<String, Object> children(Object view) {
            return (view instanceof Map) ? (Map<String, Object>) view : new LinkedHashMap<String, Object>();
        }
    }
}
