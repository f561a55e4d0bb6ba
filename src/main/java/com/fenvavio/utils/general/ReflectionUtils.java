/*
 * Reads and writes fields and calls methods through reflection, turning off access checks with
 * setAccessible. Any failure is reported through Activator and ends in a null result.
 */
package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * The object only supplies the class; me is the instance that is read, and it may be null for
     * a static field. getDeclaredField finds only fields declared on that exact class, not
     * inherited ones.
     */
    public static  Object getField(Object object, Object me, String fieldName) {
        return getField(object.getClass(), me, fieldName);
    }

    public static  Object getField(Class<?> clazz, Object me, String fieldName) {
        Object object = null;

        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            object = field.get(me);
        } catch (Exception e) {
            Activator.getDefault().reportException(e);
        }

        return object;
    }

    public static  Object setField(Object object, Object me, String fieldName, Object value) {
        return setField(object.getClass(), me, fieldName, value);
    }

    /**
     * Returns the value read back after the write. That is null on failure, and also null when the
     * field really holds null.
     */
    public static  Object setField(Class<?> clazz, Object me, String fieldName, Object value) {
        Object object = null;

        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(me, value);
            object = field.get(me);
        } catch (Exception e) {
            Activator.getDefault().reportException(e);
        }

        return object;
    }

    public static Object invoke(Class<?> clazz, Object me, String methodName, Object ... args) {
        Object object = null;
        try {
            // The parameter types are the runtime classes of args.
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++)
                types[i] = args[i].getClass();
            // Lookup needs an exact signature match, so an Integer argument does not find a method
            // declared with int or Object. A null argument throws inside the loop, and that
            // exception is reported.
            Method method = clazz.getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            object = method.invoke(me, args);
        } catch (Exception e) {
            Activator.getDefault().reportException(e);
        }
        return object;
    }
}
