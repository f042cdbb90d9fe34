// Stand-in for the RPC framework's class loader helper.
package com.taobao.hsf.util;

public class ClassLoaderUtil {

    public static void switchContextLoader(ClassLoader classLoader) {
        Thread.currentThread().setContextClassLoader(classLoader);
    }
}
