/*
 * Serializes arguments and results with the compacted Java object streams, and on decoding only
 * admits classes that the declared types can hold. open builds an expected set from the declared
 * types by following generic arguments, array components and the non-static, non-transient fields
 * of each non-JDK class up its superclass chain. The stream's resolveClass then rejects any class
 * that is neither a plain JDK value or collection type nor assignable to a member of that set.
 * Each accepted class is added to the set as it is read, so a subclass's own fields become allowed
 * too.
 */
package com.alibaba.dubbo.rpc.http.codec.support;

import com.alibaba.dubbo.common.serialize.support.java.CompactedObjectInputStream;
import com.alibaba.dubbo.common.serialize.support.java.CompactedObjectOutputStream;
import com.alibaba.dubbo.rpc.http.codec.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.HashSet;
import java.util.Set;

/**
 * JAVA二进制编解码器
 *
 */
public class CompactedJavaCodec extends StreamCodec {

    @Override
    public String getName() {
        return "compactedjava";
    }

    @Override
    public void encode(OutputStream output, Object value) throws IOException {
        CompactedObjectOutputStream oos = new CompactedObjectOutputStream(output);
        oos.writeObject(value);
        // Flushing pushes the written object to the output; the stream is not closed here, so the
        // caller still owns it.
        oos.flush();
    }

    @Override
    public Object decode(InputStream input, Class<?> type) throws IOException {
        CompactedObjectInputStream ois = open(input, type);
        try {
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is rethrown as IOException carrying only its message.
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void encode(OutputStream output, Object[] value) throws IOException {
        CompactedObjectOutputStream oos = new CompactedObjectOutputStream(output);
        // All values share one object stream in array order, and the decoder reads them back one
        // per declared type in the same order.
        for (Object obj : value) {
            oos.writeObject(obj);
        }
        oos.flush();
    }

    @Override
    public Object[] decode(InputStream input, Class<?>[] types) throws IOException {
        CompactedObjectInputStream ois = open(input, types);
        // The count comes from types.length, not from the stream, so exactly one object is read
        // per declared parameter.
        Object[] ret = new Object[types.length];
        try {
            for (int i = 0; i < ret.length; i++) {
                ret[i] = ois.readObject();
            }
            return ret;
        } catch (ClassNotFoundException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * 只读取方法参数（返回值）类型可持有的类：这些类型、其子类、其字段的类型，以及 JDK 的基本值与集合类型
     */
    private static CompactedObjectInputStream open(InputStream input, Class<?>... types) throws IOException {
        // The expected set belongs to this one stream; it grows while reading and is not shared
        // with other calls.
        final Set<Class<?>> expected = new HashSet<Class<?>>();
        for (Class<?> type : types) {
            addExpected(expected, type);
        }
        return new CompactedObjectInputStream(input) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // The class is resolved and then checked, so an InvalidClassException stops
                // deserialization before any instance of a rejected class is built.
                Class<?> cls = super.resolveClass(desc);
                if (!isExpected(expected, cls)) {
                    throw new InvalidClassException(desc.getName(), "not a type the method takes");
                }
                addExpected(expected, cls); // 子类自己的字段
                return cls;
            }
        };
    }

    private static boolean isPlain(Class<?> cls) {
        String name = cls.getName();
        // The package is the text before the last dot, e.g.
        // "java.util.concurrent.ConcurrentHashMap" gives "java.util.concurrent", which passes
        // startsWith("java.util"); a name without a dot, such as a primitive's, gives the empty
        // package through Math.max.
        String pkg = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
        return cls.isPrimitive() || pkg.equals("java.lang") || pkg.equals("java.math") || pkg.equals("java.sql")
                || pkg.startsWith("java.util") || pkg.startsWith("java.time");
    }

    /**
     * Recursion ends on repeats because expected.add returns false for a class already present,
     * which also stops cycles in self-referencing types; classes under java. or javax. are never
     * added or walked, as isPlain judges those instead.
     */
    private static void addExpected(Set<Class<?>> expected, Type type) {
        if (type instanceof ParameterizedType) {
            addExpected(expected, ((ParameterizedType) type).getRawType());
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                addExpected(expected, arg);
            }
        } else if (type instanceof GenericArrayType) {
            addExpected(expected, ((GenericArrayType) type).getGenericComponentType());
        } else if (type instanceof WildcardType) {
            for (Type bound : ((WildcardType) type).getUpperBounds()) {
                addExpected(expected, bound);
            }
        } else if (type instanceof Class && ((Class<?>) type).isArray()) {
            addExpected(expected, ((Class<?>) type).getComponentType());
        } else if (type instanceof Class && !((Class<?>) type).getName().startsWith("java.")
                && !((Class<?>) type).getName().startsWith("javax.") && expected.add((Class<?>) type)) {
            // Fields of every superclass are followed too, since an inherited field can hold
            // objects of other classes.
            for (Class<?> c = (Class<?>) type; c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Static and transient fields are skipped because default Java serialization
                    // does not write them.
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        addExpected(expected, field.getGenericType());
                    }
                }
            }
        }
    }

    private static boolean isExpected(Set<Class<?>> expected, Class<?> cls) {
        // Arrays are judged by their component type, so Foo[][] is allowed exactly when Foo is.
        if (cls.isArray()) {
            return isExpected(expected, cls.getComponentType());
        }
        if (isPlain(cls)) {
            return true;
        }
        // A class passes if any expected type is a supertype or interface of it, e.g. with Shape
        // expected, Circle extends Shape is accepted.
        for (Class<?> type : expected) {
            if (type.isAssignableFrom(cls)) {
                return true;
            }
        }
        return false;
    }

}
