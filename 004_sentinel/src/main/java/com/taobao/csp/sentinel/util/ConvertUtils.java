package com.taobao.csp.sentinel.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class ConvertUtils {

	private static Logger logger = Logger.getLogger(ConvertUtils.class);
	
	public static Object changeType(Object value, Class<?> targetType) throws ClassCastException,
            NumberFormatException {
        Assert.notNull(targetType, "targetType cannot be null");
        if (value == null) {
            if (targetType.isPrimitive()) {
                throw new IllegalArgumentException("cannot convert null to primitive type");
            } else {
                return null;
            }
        }
        if (targetType.isEnum() && String.class.isInstance(value)) {
            return toEnum(targetType, value);
        }
        if (targetType.isPrimitive()) {
            targetType = BeanUtils.getPrimitiveWrapper(targetType);
        }
        if (Boolean.class.equals(targetType)) {
            return toBoolean(value);
        } else if (Byte.class.equals(targetType)) {
            return toByte(value);
        } else if (Character.class.equals(targetType)) {
            return toChar(value);
        } else if (Short.class.equals(targetType)) {
            return toShort(value);
        } else if (Integer.class.equals(targetType)) {
            return toInt(value);
        } else if (Long.class.equals(targetType)) {
            return toLong(value);
        } else if (Float.class.equals(targetType)) {
            return toFloat(value);
        } else if (Double.class.equals(targetType)) {
            return toDouble(value);
        } else if (Date.class.equals(targetType)) {
            return toDate(value);
        } else {
            return targetType.cast(value);
        }
    }

    /**
     * 可以所有 Java 数据类型互转
     */
    public static boolean toBoolean(boolean b) {
        return b;
    }

    public static boolean toBoolean(Boolean b) {
        return b;
    }

    public static boolean toBoolean(byte b) {
        return 0 != b;
    }

    public static boolean toBoolean(Byte b) {
        return toBoolean(b.byteValue());
    }

    public static boolean toBoolean(char c) {
        return '\u0000' != c;
    }

    public static boolean toBoolean(Character c) {
        return toBoolean(c.charValue());
    }

    public static boolean toBoolean(short s) {
        return 0 != s;
    }

    public static boolean toBoolean(Short s) {
        return toBoolean(s.shortValue());
    }

    public static boolean toBoolean(int i) {
        return 0 != i;
    }

    public static boolean toBoolean(Integer i) {
        return toBoolean(i.intValue());
    }

    public static boolean toBoolean(long l) {
        return 0 != l;
    }

    public static boolean toBoolean(Long l) {
        return toBoolean(l.longValue());
    }

    public static boolean toBoolean(BigInteger i) {
        return 0 != BigInteger.ZERO.compareTo(i);
    }

    public static boolean toBoolean(BigDecimal d) {
        return 0 != BigDecimal.ZERO.compareTo(d);
    }

    public static boolean toBoolean(float f) {
        return 0f != f;
    }

    public static boolean toBoolean(Float f) {
        return toBoolean(f.floatValue());
    }

    public static boolean toBoolean(double d) {
        return 0d != d;
    }

    public static boolean toBoolean(Double d) {
        return toBoolean(d.doubleValue());
    }

    public static boolean toBoolean(String s) {
        return Boolean.parseBoolean(s);
    }

    public static boolean toBoolean(Object o) {
        if (o == null) {
            return false;
        }
        final Class<?> argType = o.getClass();
        if (Boolean.class.equals(argType)) {
            return toBoolean((Boolean) o);
        } else if (Byte.class.equals(argType)) {
            return toBoolean((Byte) o);
        } else if (Character.class.equals(argType)) {
            return toBoolean((Character) o);
        } else if (Short.class.equals(argType)) {
            return toBoolean((Short) o);
        } else if (Integer.class.equals(argType)) {
            return toBoolean((Integer) o);
        } else if (Long.class.equals(argType)) {
            return toBoolean((Long) o);
        } else if (BigInteger.class.equals(argType)) {
            return toBoolean((BigInteger) o);
        } else if (BigDecimal.class.equals(argType)) {
            return toBoolean((BigDecimal) o);
        } else if (Float.class.equals(argType)) {
            return toBoolean((Float) o);
        } else if (Double.class.equals(argType)) {
            return toBoolean((Double) o);
        } else if (String.class.equals(argType)) {
            return toBoolean((String) o);
        } else {
            throw new UnsupportedOperationException("cannot convert the given object to boolean" + o);
        }
    }

    public static byte toByte(boolean b) {
        return (byte) (b ? 1 : 0);
    }

    public static byte toByte(byte b) {
        return b;
    }

    public static byte toByte(char c) {
        return (byte) c;
    }

    public static byte toByte(short s) {
        return (byte) s;
    }

    public static byte toByte(int i) {
        return (byte) i;
    }

    public static byte toByte(long l) {
        return (byte) l;
    }

    public static byte toByte(float f) {
        return (byte) f;
    }

    public static byte toByte(double d) {
        return (byte) d;
    }

    public static byte toByte(java.lang.Number n) {
        return n.byteValue();
    }

    public static byte toByte(String s) {
        return Byte.parseByte(s);
    }

    public static byte toByte(String s, int radix) {
        return Byte.parseByte(s, radix);
    }

    public static byte toByte(java.lang.Object o) {
        Assert.notNull(o);
        if (o instanceof Number) {
            return toByte((Number) o);
        }
        if (o instanceof String) {
            return toByte((String) o);
        }
        throw new UnsupportedOperationException("cannot convert the given object to byte" + o);
    }

    public static char toChar(boolean b) {
        return (char) (b ? 1 : 0);
    }

    public static char toChar(byte b) {
        return (char) b;
    }

    public static char toChar(char c) {
        return c;
    }

    public static char toChar(short s) {
        return (char) s;
    }

    public static char toChar(int i) {
        return (char) i;
    }

    public static char toChar(long l) {
        return (char) l;
    }

    public static char toChar(float f) {
        return (char) f;
    }

    public static char toChar(double d) {
        return (char) d;
    }

    public static char toChar(java.lang.Number n) {
        return (char) n.shortValue();
    }

    public static char toChar(java.lang.Object o) {
        Assert.notNull(o);
        if (o instanceof Number) {
            return toChar((Number) o);
        }
        throw new UnsupportedOperationException("cannot convert the given object to short" + o);
    }

    public static short toShort(boolean b) {
        return (short) (b ? 1 : 0);
    }

    public static short toShort(byte b) {
        return b;
    }

    public static short toShort(char c) {
        return (short) c;
    }

    public static short toShort(short s) {
        return s;
    }

    public static short toShort(int i) {
        return (short) i;
    }

    public static short toShort(long l) {
        return (short) l;
    }

    public static short toShort(float f) {
        return (short) f;
    }

    public static short toShort(double d) {
        return (short) d;
    }

    public static short toShort(Number n) {
        return n.shortValue();
    }

    public static short toShort(String s) {
        return Short.parseShort(s);
    }

    public static short toShort(String s, int radix) {
        return Short.parseShort(s, radix);
    }

    public static short toShort(Object o) {
        Assert.notNull(o);
        if (o instanceof Number) {
            return toShort((Number) o);
        }
        if (o instanceof String) {
            return toShort((String) o);
        }
        throw new UnsupportedOperationException("cannot convert the given object to short" + o);
    }

    public static int toInt(boolean b) {
        return b ? 1 : 0;
    }

    public static int toInt(byte b) {
        return b;
    }

    public static int toInt(char c) {
        return c;
    }

    public static int toInt(short s) {
        return s;
    }

    public static int toInt(int i) {
        return i;
    }

    public static int toInt(long l) {
        return (int) l;
    }

    public static int toInt(float f) {
        return (int) f;
    }

    public static int toInt(double d) {
        return (int) d;
    }

    public static int toInt(java.lang.Number n) {
        return n.intValue();
    }

    public static int toInt(String s) {
        return Integer.parseInt(s);
    }

    public static int toInt(String s, int radix) {
        return Integer.parseInt(s, radix);
    }

    public static int toInt(java.lang.Object o) {
        Assert.notNull(o);
        if (o instanceof Number) {
            return toInt((Number) o);
        }
        if (o instanceof String) {
            return toInt((String) o);
        }
        throw new UnsupportedOperationException("cannot convert the given object to int" + o);
    }

    public static long toLong(boolean b) {
        return b ? 1 : 0;
    }

    public static long toLong(byte b) {
        return b;
    }

    public static long toLong(char c) {
        return c;
    }

    public static long toLong(short s) {
        return s;
    }

    public static long toLong(int i) {
        return i;
    }

    public static long toLong(long l) {
        return l;
    }

    public static long toLong(float f) {
        return (long) f;
    }

    public static long toLong(double d) {
        return (long) d;
    }

    public static long toLong(java.lang.Number n) {
        return n.longValue();
    }

    public static long toLong(String s) {
        return Long.parseLong(s);
    }

    public static long toLong(String s, int radix) {
        return Long.parseLong(s, radix);
    }

    public static long toLong(java.lang.Object o) {
        Assert.notNull(o);
        if (o instanceof Number) {
            return toLong((Number) o);
        }
        if (o instanceof String) {
            return toLong((String) o);
        }
        throw new UnsupportedOperationException("cannot convert the given object to long" + o);
    }

    public static float toFloat(boolean b) {
        return b ? 1f : 0f;
    }

    public static float toFloat(byte b) {
        return b;
    }

    public static float toFloat(char c) {
        return c;
    }

    public static float toFloat(short s) {
        return s;
    }

    public static float toFloat(int i) {
        return i;
    }

    public static float toFloat(long l) {
        return l;
    }

    public static float toFloat(float f) {
        return f;
    }

    public static float toFloat(double d) {
        return (float) d;
    }

    public static float toFloat(java.lang.Number n) {
        return n.floatValue();
    }

    public static float toFloat(String s) {
        return Float.parseFloat(s);
    }

    public static float toFloat(Object o) {
        Assert.notNull(o);
        if (o instanceof Number) {
            return toFloat((Number) o);
        }
        if (o instanceof String) {
            return toFloat((String) o);
        }
        throw new UnsupportedOperationException("cannot convert the given object to float" + o);
    }

    public static double toDouble(boolean b) {
        return b ? 1d : 0d;
    }

    public static double toDouble(byte b) {
        return b;
    }

    public static double toDouble(char c) {
        return c;
    }

    public static double toDouble(short s) {
        return s;
    }

    public static double toDouble(int i) {
        return i;
    }

    public static double toDouble(long l) {
        return l;
    }

    public static double toDouble(float f) {
        return f;
    }

    public static double toDouble(double d) {
        return d;
    }

    public static double toDouble(java.lang.Number n) {
        return n.doubleValue();
    }

    public static double toDouble(String s) {
        return Double.parseDouble(s);
    }

    public static double toDouble(java.lang.Object o) {
        Assert.notNull(o);
        if (o instanceof Number) {
            return toDouble((Number) o);
        }
        if (o instanceof String) {
            return toDouble((String) o);
        }
        throw new UnsupportedOperationException("cannot convert the given object to double" + o);
    }

    private static SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 默认日期格式化需要时，自行进行设定
     */
    public static Date toDate(String s) {
        try {
            synchronized (defaultDateFormat) {
                return defaultDateFormat.parse(s);
            }
        }
        catch (ParseException e) {
            logger.warn("error converting the object to Date", e);
        }
        return null;
    }

    public static Date toDate(java.lang.Object o) {
        return o != null ? toDate(o.toString()) : null;
    }

    /**
     * 枚举转换
     */
    public static <T extends Enum<T>> T toEnum(Class<T> enumType, String name) {
        return Enum.valueOf(enumType, name);
    }

    @SuppressWarnings("unchecked")
    public static Object toEnum(Class<?> enumType, Object name) {
        Assert.notNull(enumType);
        Assert.notNull(name);
        Assert.isInstanceOf(String.class, name);
        try {
            return Enum.valueOf((Class<Enum>) enumType, name.toString());
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
    }

}
