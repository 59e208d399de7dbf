// Stand-in for the Firestore SDK (a cloud database that can't be had here): turns objects into
// stored maps and back by bean properties, as the SDK does: getFooBar/isFooBar and setFooBar
// map to "fooBar", public fields by their names; whole numbers are stored as Long, others as
// Double.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BeanMapper {

    private BeanMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object object) {
        return (Map<String, Object>) toValue(object);
    }

    static Object toValue(Object value) {
        // A Date stays a Date here, while the SDK stores it as a Timestamp, so reading a
        // document's data there gives Timestamp values.
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof java.util.Date) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toValue(item));
            }
            return list;
        }
        // The SDK stores an enum as its name, throws on arrays, and honours annotations such as
        // @Exclude and @PropertyName. Here every other object, enums and arrays included, is read
        // as a bean by its getters and public fields, and annotations are ignored.
        Map<String, Object> map = new HashMap<>();
        try {
            for (Method method : value.getClass().getMethods()) {
                Class<?> returnType = method.getReturnType();
                if (method.getParameterTypes().length > 0 || returnType == void.class) {
                    continue;
                }
                String name = propertyName(method, "get");
                if (name == null && (returnType == boolean.class || returnType == Boolean.class)) {
                    name = propertyName(method, "is");
                }
                if (name != null) {
                    map.put(name, toValue(method.invoke(value)));
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    map.put(field.getName(), toValue(field.get(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize " + value.getClass().getName(), e);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> target, Map<String, Object> changes) {
        for (Map.Entry<String, Object> entry : changes.entrySet()) {
            Object old = target.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
            } else {
                target.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Fills a new instance (made with its no-argument constructor) through its setters and public
     * fields; stored fields the class lacks are skipped.
     */
    @SuppressWarnings("unchecked")
    static <T> T toBean(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Method method : type.getMethods()) {
                String name = propertyName(method, "set");
                if (name != null && method.getParameterTypes().length == 1 && data.containsKey(name)) {
                    Class<?> parameterType = method.getParameterTypes()[0];
                    Object value = data.get(name);
                    if (value != null || !parameterType.isPrimitive()) {
                        method.invoke(bean, convert(value, parameterType));
                    }
                }
            }
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && data.containsKey(field.getName())) {
                    Object value = data.get(field.getName());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(bean, convert(value, field.getType()));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            // A stored long outside the int range is wrapped silently by intValue(), whereas the
            // SDK throws on such a value.
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
        }
        if (value instanceof Map && !type.isInstance(value)) {
            return toBean((Map<String, Object>) value, type);
        }
        return value;
    }

    /**
     * "getFooBar" with prefix "get" gives "fooBar"; leading capitals are all lowered ("getURL"
     * gives "url"). Null when the method is not such an accessor.
     */
    private static String propertyName(Method method, String prefix) {
        String name = method.getName();
        if (!name.startsWith(prefix) || name.length() == prefix.length() || Modifier.isStatic(method.getModifiers())
                || method.getDeclaringClass() == Object.class || method.isBridge() || method.isSynthetic()) {
            return null;
        }
        char[] chars = name.substring(prefix.length()).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
