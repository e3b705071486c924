// Stand-in for the Bmob Android SDK (cn.bmob.v3, 3.8.12): the Bmob cloud is the game's server, so
// this package is a local store that keeps rows in memory for the whole process. Written for the
// project; not part of the SDK's API (package-private), it holds the rows behind BmobObject and
// BmobQuery.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * The rows of every table, kept for the life of the process. A table is named after the row
 * class's simple name; a row is a map from column (declared field name) to value. Reads and
 * writes happen when called; the answer is posted to the main looper, as Bmob answers.
 */
final class LocalStore {
    private static final Map<String, Map<String, Map<String, Object>>> TABLES = new HashMap<>();

    private LocalStore() {
    }

    static synchronized void save(BmobObject object, SaveListener<String> listener) {
        String id = newObjectId();
        Map<String, Object> row = new HashMap<>();
        try {
            write(object, row);
        } catch (ReflectiveOperationException | RuntimeException e) {
            answer(() -> listener.done(null, new BmobException(9015, e.toString())));
            return;
        }
        table(object.getClass().getSimpleName()).put(id, row);
        object.objectId = id;
        answer(() -> listener.done(id, null));
    }

    static synchronized void update(BmobObject object, String objectId, UpdateListener listener) {
        Map<String, Object> row = objectId == null ? null : table(object.getClass().getSimpleName()).get(objectId);
        if (row == null) {
            answer(() -> listener.done(new BmobException(101, "object not found for " + objectId + ".")));
            return;
        }
        try {
            write(object, row);
        } catch (ReflectiveOperationException | RuntimeException e) {
            answer(() -> listener.done(new BmobException(9015, e.toString())));
            return;
        }
        answer(() -> listener.done(null));
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> void find(Map<String, Object> equalTo, FindListener<T> listener) {
        List<Object> found = new ArrayList<>();
        try {
            Class<?> rowClass = tableClass(listener.getClass());
            for (Map.Entry<String, Map<String, Object>> entry : table(rowClass.getSimpleName()).entrySet()) {
                if (matches(entry.getKey(), entry.getValue(), equalTo)) {
                    found.add(read(rowClass, entry.getKey(), entry.getValue()));
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            answer(() -> listener.done(null, new BmobException(9015, e.toString())));
            return;
        }
        answer(() -> listener.done((List<T>) found, null));
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Map<String, Map<String, Object>> table(String name) {
        return TABLES.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    private static String newObjectId() {
        String id;
        do {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        } while (containsId(id));
        return id;
    }

    private static boolean containsId(String id) {
        for (Map<String, Map<String, Object>> rows : TABLES.values()) {
            if (rows.containsKey(id)) {
                return true;
            }
        }
        return false;
    }

    /** The row class: the type argument given to FindListener by the listener's class. */
    private static Class<?> tableClass(Class<?> listenerClass) {
        for (Class<?> c = listenerClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == FindListener.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class && BmobObject.class.isAssignableFrom((Class<?>) argument)) {
                    return (Class<?>) argument;
                }
            }
        }
        throw new IllegalArgumentException("no BmobObject table in the type of " + listenerClass.getName());
    }

    /** The columns: the instance fields declared below BmobObject. */
    private static List<Field> columns(Class<?> rowClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = rowClass; c != null && c != BmobObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** Writes the non-null fields (primitive ones always) into the row. */
    private static void write(BmobObject object, Map<String, Object> row) throws ReflectiveOperationException {
        for (Field field : columns(object.getClass())) {
            Object value = field.get(object);
            if (value != null) {
                row.put(field.getName(), copy(value));
            }
        }
    }

    private static Object read(Class<?> rowClass, String objectId, Map<String, Object> row)
            throws ReflectiveOperationException {
        Constructor<?> constructor = rowClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        BmobObject object = (BmobObject) constructor.newInstance();
        for (Field field : columns(rowClass)) {
            Object value = row.get(field.getName());
            if (value != null) {
                field.set(object, copy(value));
            }
        }
        object.objectId = objectId;
        return object;
    }

    private static boolean matches(String objectId, Map<String, Object> row, Map<String, Object> equalTo) {
        for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
            Object stored = "objectId".equals(condition.getKey()) ? objectId : row.get(condition.getKey());
            if (!sameValue(stored, condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    /** Equal values; numbers compare by value whatever their boxed type, as JSON numbers do. */
    private static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return ((Number) a).longValue() == ((Number) b).longValue();
            }
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /** Rows never share mutable values with the objects that wrote or read them. */
    private static Object copy(Object value) {
        if (value instanceof List) {
            return new ArrayList<>((List<?>) value);
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }
}
