/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the value found at a
 * path, filled into a class through its setters.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null && value != JSONObject.NULL;
    }

    /**
     * Only setters are filled, on an instance from the no-argument constructor, so String.class
     * fails here; the Firebase client also fills public fields and returns strings and numbers
     * directly.
     */
    public <T> T getValue(Class<T> valueType) {
        if (!exists()) {
            return null;
        }
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            JSONObject fields = (JSONObject) value;
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (name.length() < 4 || !name.startsWith("set") || method.getParameterCount() != 1) {
                    continue;
                }
                String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                if (fields.has(key)) {
                    method.invoke(object, convert(fields.get(key), method.getParameterTypes()[0]));
                }
            }
            return object;
        } catch (ReflectiveOperationException | ClassCastException | org.json.JSONException e) {
            throw new IllegalStateException("Can't convert " + value + " to " + valueType.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == String.class) {
            return value.toString();
        }
        return value;
    }

    @Override
    public String toString() {
        return "DataSnapshot(" + value + ")";
    }
}
