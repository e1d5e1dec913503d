// Stand-in for the LeanCloud SDK object (com.avos.avoscloud.AVObject). Objects are kept in a
// small in-process store held here; AVQuery runs its queries over that store.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVObject {

    /** The store: class name to saved objects by id, in the order they were made. */
    static final Map<String, Map<String, AVObject>> store = new HashMap<String, Map<String, AVObject>>();

    String className;

    String objectId;

    /** Known fields. Objects held as values are pointers unless they were included. */
    Map<String, Object> data = new HashMap<String, Object>();

    /** Fields changed since the last save: plain values or increments. */
    private Map<String, Object> changes = new HashMap<String, Object>();

    private boolean fetchWhenSave;

    public AVObject(String className) {
        this.className = className;
    }

    /** A pointer to an existing object. */
    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = "_User".equals(className) ? new AVUser() : new AVObject(className);
        object.objectId = objectId;
        return object;
    }

    public String getObjectId() {
        return objectId;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        changes.put(key, value);
    }

    /** Increments by one; the store adds it to the saved value. */
    public void increment(String key) {
        Object change = changes.get(key);
        changes.put(key, new Increment(change instanceof Increment ? ((Increment) change).amount + 1 : 1));
    }

    /** After a save, the object holds all fields as stored. */
    public void setFetchWhenSave(boolean fetchWhenSave) {
        this.fetchWhenSave = fetchWhenSave;
    }

    /** Saves now; the callback gets its answer on the main thread. */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            // Unlike the real SDK, which saves on a worker thread, this save runs to completion on
            // the caller's thread before saveInBackground returns. Only the callback is deferred,
            // posted to the main looper, so it runs when that looper next handles its messages.
            save();
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }

    public String getString(String key) {
        return (String) data.get(key);
    }

    public int getInt(String key) {
        Object value = data.get(key);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public long getLong(String key) {
        Object value = data.get(key);
        return value == null ? 0 : ((Number) value).longValue();
    }

    public boolean getBoolean(String key) {
        Object value = data.get(key);
        return value != null && (Boolean) value;
    }

    public AVObject getAVObject(String key) {
        return (AVObject) data.get(key);
    }

    public AVUser getAVUser(String key) {
        return (AVUser) data.get(key);
    }

    void save() throws AVException {
        synchronized (store) {
            AVObject saved;
            if (objectId == null) {
                saved = create(className);
                objectId = saved.objectId;
            } else {
                saved = table(className).get(objectId);
                if (saved == null) {
                    throw new AVException("Object not found.");
                }
            }
            for (Map.Entry<String, Object> change : changes.entrySet()) {
                Object value = change.getValue();
                if (value instanceof Increment) {
                    Number old = (Number) saved.data.get(change.getKey());
                    long sum = (old == null ? 0 : old.longValue()) + ((Increment) value).amount;
                    value = old instanceof Long ? (Object) sum : (Object) (int) sum;
                } else if (value instanceof AVObject) {
                    AVObject object = (AVObject) value;
                    value = createWithoutData(object.className, object.objectId);
                }
                saved.data.put(change.getKey(), value);
            }
            changes.clear();
            saved.data.put("updatedAt", new Date());
            if (fetchWhenSave) {
                data = fetched(saved, null).data;
            } else {
                data.put("createdAt", saved.data.get("createdAt"));
                data.put("updatedAt", saved.data.get("updatedAt"));
            }
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** The saved objects of a class (call with the store locked). */
    static Map<String, AVObject> table(String className) {
        Map<String, AVObject> table = store.get(className);
        if (table == null) {
            table = new LinkedHashMap<String, AVObject>();
            store.put(className, table);
        }
        return table;
    }

    /** Makes a new saved object with a fresh id (call with the store locked). */
    static AVObject create(String className) {
        AVObject saved = createWithoutData(className, newId());
        Date now = new Date();
        saved.data.put("createdAt", now);
        saved.data.put("updatedAt", now);
        table(className).put(saved.objectId, saved);
        return saved;
    }

    /**
     * A copy of a saved object for a caller (call with the store locked). Held objects come as
     * pointers, except those named in includes ("key" or "key.inner"), which come with their
     * fields.
     */
    static AVObject fetched(AVObject saved, List<String> includes) {
        AVObject object = createWithoutData(saved.className, saved.objectId);
        for (Map.Entry<String, Object> field : saved.data.entrySet()) {
            Object value = field.getValue();
            if (value instanceof AVObject) {
                AVObject pointer = (AVObject) value;
                List<String> inner = null;
                if (includes != null) {
                    for (String path : includes) {
                        if (path.equals(field.getKey())) {
                            if (inner == null) inner = new ArrayList<String>();
                        } else if (path.startsWith(field.getKey() + ".")) {
                            if (inner == null) inner = new ArrayList<String>();
                            inner.add(path.substring(field.getKey().length() + 1));
                        }
                    }
                }
                AVObject target = table(pointer.className).get(pointer.objectId);
                value = inner != null && target != null ? fetched(target, inner) : createWithoutData(pointer.className, pointer.objectId);
            }
            object.data.put(field.getKey(), value);
        }
        return object;
    }

    private static class Increment {

        final long amount;

        Increment(long amount) {
            this.amount = amount;
        }
    }
}
