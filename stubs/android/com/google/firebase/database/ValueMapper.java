// Stand-in for Firebase Realtime Database's value mapping (firebase-database is not served).
// Turns app objects into the stored tree (maps with sorted String keys, String, Long, Double,
// Boolean) and back, the way the real CustomClassMapper does: beans by public getters/setters or
// public fields, lists as children "0", "1", ..., numbers as Long when integral.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

final class ValueMapper {

    private ValueMapper() {
    }

    /** Firebase key order: 32-bit integer keys first (numerically), then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11) return null;
        if (key.length() > 1 && (key.charAt(0) == '0' || key.startsWith("-0"))) return null;
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static SortedMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    // ---- app value -> stored tree ----

    static Object toTree(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character) return value.toString();
        if (value instanceof Number) return number((Number) value);
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            SortedMap<String, Object> node = newNode();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                Object child = toTree(e.getValue());
                if (child != null) node.put((String) e.getKey(), child);
            }
            return node.isEmpty() ? null : Collections.unmodifiableSortedMap(node);
        }
        if (value instanceof Collection) {
            return listToTree(new ArrayList<Object>((Collection<?>) value));
        }
        // Arrays become list-like children here, while the real mapper refuses to serialize arrays
        // and throws a DatabaseException asking for Lists instead.
        if (value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) items.add(Array.get(value, i));
            return listToTree(items);
        }
        return beanToTree(value);
    }

    private static Object listToTree(List<Object> items) {
        SortedMap<String, Object> node = newNode();
        for (int i = 0; i < items.size(); i++) {
            Object child = toTree(items.get(i));
            if (child != null) node.put(String.valueOf(i), child);
        }
        return node.isEmpty() ? null : Collections.unmodifiableSortedMap(node);
    }

    static Object number(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0E15) return (long) d;
            return d;
        }
        return n.longValue();
    }

    private static Object beanToTree(Object bean) {
        SortedMap<String, Object> node = newNode();
        for (Map.Entry<String, Object> e : readProperties(bean).entrySet()) {
            Object child = toTree(e.getValue());
            if (child != null) node.put(e.getKey(), child);
        }
        return node.isEmpty() ? null : Collections.unmodifiableSortedMap(node);
    }

    private static Map<String, Object> readProperties(Object bean) {
        Map<String, Object> props = new LinkedHashMap<>();
        Class<?> c = bean.getClass();
        try {
            for (Method m : c.getMethods()) {
                String name = getterProperty(m);
                if (name != null) props.put(name, m.invoke(bean));
            }
            for (Field f : c.getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
                if (!props.containsKey(f.getName())) props.put(f.getName(), f.get(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize " + c.getName(), e);
        }
        return props;
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0) return null;
        if (m.getDeclaringClass() == Object.class || m.isSynthetic() || m.isBridge()) return null;
        String n = m.getName();
        String rest;
        if (n.startsWith("get") && n.length() > 3 && m.getReturnType() != void.class) {
            rest = n.substring(3);
        } else if (n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            rest = n.substring(2);
        } else {
            return null;
        }
        return decapitalize(rest);
    }

    private static String decapitalize(String s) {
        // as the real mapper does: a leading run of capitals is lowered ("URL" -> "url")
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            if (i > 0 && i + 1 < chars.length && !Character.isUpperCase(chars[i + 1])) break;
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    // ---- stored tree -> plain Java (getValue()) ----

    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean allInts = true;
        for (Object k : map.keySet()) {
            Integer i = intKey((String) k);
            if (i == null || i < 0) {
                allInts = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (allInts && max >= 0 && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(max + 1);
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    // ---- stored tree -> app type (getValue(Class), getValue(GenericTypeIndicator)) ----

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object node, Type type) {
        if (node == null) return null;
        if (type instanceof WildcardType) {
            return convert(node, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            if (List.class.isAssignableFrom(raw) || Collection.class.isAssignableFrom(raw)) {
                Object plain = toPlain(node);
                if (!(plain instanceof List)) {
                    if (plain instanceof Map) plain = new ArrayList<>(((Map) plain).values());
                    else throw new DatabaseException("Expected a List while deserializing, but got a " + plain.getClass());
                }
                List<Object> out = new ArrayList<>();
                for (Object item : (List<?>) plain) out.add(convert(toTree(item), args[0]));
                return out;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (!(node instanceof Map)) {
                    throw new DatabaseException("Expected a Map while deserializing, but got a " + node.getClass());
                }
                Map<String, Object> out = raw.isAssignableFrom(HashMap.class) ? new HashMap<>() : newNode();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                    out.put((String) e.getKey(), convert(e.getValue(), args[1]));
                }
                return out;
            }
            return convert(node, raw);
        }
        if (type instanceof GenericArrayType) {
            throw new DatabaseException("Arrays are not supported, use Lists instead");
        }
        if (!(type instanceof Class)) {
            return toPlain(node);
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return toPlain(node);
        if (c.isPrimitive() || Number.class.isAssignableFrom(c) || c == Boolean.class
                || c == String.class || c == Character.class) {
            return convertScalar(node, c);
        }
        if (c.isEnum()) {
            if (!(node instanceof String)) throw failed(node, c);
            return Enum.valueOf((Class) c, (String) node);
        }
        if (List.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c) || Collection.class.isAssignableFrom(c)) {
            Object plain = toPlain(node);
            if (!c.isInstance(plain)) throw failed(node, c);
            return plain;
        }
        if (c.isArray()) throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        if (!(node instanceof Map)) throw failed(node, c);
        return toBean((Map<?, ?>) node, c);
    }

    private static DatabaseException failed(Object node, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName()
                + " to " + c.getSimpleName());
    }

    private static Object convertScalar(Object node, Class<?> c) {
        if (c == String.class) {
            if (node instanceof String) return node;
            throw failed(node, c);
        }
        if (c == boolean.class || c == Boolean.class) {
            if (node instanceof Boolean) return node;
            throw failed(node, c);
        }
        if (c == char.class || c == Character.class) {
            if (node instanceof String && ((String) node).length() == 1) return ((String) node).charAt(0);
            throw failed(node, c);
        }
        if (!(node instanceof Number)) throw failed(node, c);
        Number n = (Number) node;
        if (c == long.class || c == Long.class) {
            if (n instanceof Double && n.doubleValue() != Math.rint(n.doubleValue())) {
                // the real mapper truncates doubles into long properties
                return (long) n.doubleValue();
            }
            return n.longValue();
        }
        if (c == int.class || c == Integer.class) {
            long v = n.longValue();
            if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + v);
            }
            return (int) v;
        }
        if (c == double.class || c == Double.class) return n.doubleValue();
        if (c == float.class || c == Float.class) return n.floatValue();
        if (c == short.class || c == Short.class) return n.shortValue();
        if (c == byte.class || c == Byte.class) return n.byteValue();
        throw failed(node, c);
    }

    private static Object toBean(Map<?, ?> node, Class<?> c) {
        Object bean;
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName()
                    + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + c.getName(), e);
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method m : c.getMethods()) {
            if (!Modifier.isStatic(m.getModifiers()) && m.getName().startsWith("set")
                    && m.getName().length() > 3 && m.getParameterTypes().length == 1) {
                setters.put(decapitalize(m.getName().substring(3)), m);
            }
        }
        Map<String, Field> fields = new HashMap<>();
        for (Field f : c.getFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod)) fields.put(f.getName(), f);
        }
        for (Map.Entry<?, ?> e : node.entrySet()) {
            String key = (String) e.getKey();
            try {
                Method setter = setters.get(key);
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = fields.get(key);
                if (field != null) {
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                }
                // as the real mapper: properties the class lacks are ignored
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set " + key + " on " + c.getName(), ex);
            }
        }
        return bean;
    }

    static String describe(Object node) {
        return String.format(Locale.US, "%s", toPlain(node));
    }
}
