// Part of the Firebase Realtime Database stand-in (not served here): turns Java values into the
// database's plain values (String, Long, Double, Boolean, maps of them) and back, filling boxed
// types and model classes by their setters or field names, as the real SDK maps objects.
package com.google.firebase.database;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes go through plain, which rebuilds every map in KEY_ORDER and prunes null children, so
 * empty maps vanish from the tree. Reads go through copy or toClass, and toClass and toBean call
 * each other for nested values.
 */
final class Values {
    private Values() {
    }

    /** Adds the non-empty segments of a '/'-separated path. */
    static List<String> split(List<String> into, String path) {
        for (String key : path.split("/")) if (!key.isEmpty()) into.add(key);
        return into;
    }

    /** A Java value as a plain tree value; null for nothing, including empty maps. */
    static Object plain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number number = (Number) value;
            double d = number.doubleValue();
            boolean whole = value instanceof Integer || value instanceof Long || value instanceof Short
                    || value instanceof Byte || (d == Math.rint(d) && Math.abs(d) < 9.2e18);
            return whole ? (Object) number.longValue() : (Object) d;
        }
        Map<String, Object> map = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
            }
            return prune(map);
        }
        try {
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                if (method.getDeclaringClass() == Object.class || Modifier.isStatic(method.getModifiers())
                        || method.getParameterTypes().length != 0) continue;
                String property = name.startsWith("get") ? name.substring(3)
                        : name.startsWith("is") && method.getReturnType() == boolean.class ? name.substring(2) : "";
                if (property.isEmpty()) continue;
                map.put(Character.toLowerCase(property.charAt(0)) + property.substring(1), plain(method.invoke(value)));
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) map.put(field.getName(), plain(field.get(value)));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot read " + value.getClass().getName(), e);
        }
        return prune(map);
    }

    /** Drops null children; an empty map becomes null. */
    static Object prune(Map<String, Object> map) {
        map.values().removeIf(child -> child == null);
        return map.isEmpty() ? null : map;
    }

    /** A deep copy; maps become TreeMaps in KEY_ORDER when ordered is true, else HashMaps. */
    static Object copy(Object value, boolean ordered) {
        if (!(value instanceof Map)) return value;
        // Array-like data always comes back as a map here, whereas Firebase's getValue() gives a
        // List when a node's keys are mostly sequential integers from 0.
        Map<String, Object> copy = ordered ? new TreeMap<>(FirebaseDatabase.KEY_ORDER) : new HashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue(), ordered));
        }
        return copy;
    }

    /** A plain value as the given type: boxed types, String, Map, Object, or a class filled by name. */
    static Object toClass(Object value, Class<?> type) {
        if (value == null) return null;
        if (type.isPrimitive()) type = MethodType.methodType(type).wrap().returnType();
        if (value instanceof Map) {
            return type.isAssignableFrom(HashMap.class) ? copy(value, false) : toBean((Map<String, Object>) value, type);
        }
        if (type.isInstance(value)) return value;
        if (value instanceof Number) {
            Number number = (Number) value;
            double d = number.doubleValue();
            if (type == Long.class) return number.longValue();
            if (type == Double.class) return d;
            if (type == Float.class) return number.floatValue();
            if (type == Integer.class && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) return number.intValue();
        }
        throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
    }

    private static Object toBean(Map<String, Object> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                String setterName = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                Method setter = null;
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) setter = method;
                }
                if (setter != null) {
                    setter.invoke(bean, toClass(entry.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                    try {
                        Field field = c.getDeclaredField(key);
                        if (Modifier.isStatic(field.getModifiers())) break;
                        field.setAccessible(true);
                        field.set(bean, toClass(entry.getValue(), field.getType()));
                        break;
                    } catch (NoSuchFieldException e) {
                        // look in the superclass
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot make " + type.getName() + " from the database", e);
        }
    }
}
