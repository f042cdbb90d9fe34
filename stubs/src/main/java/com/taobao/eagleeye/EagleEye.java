// Stand-in for the tracing/stat log library's entry point: hands out stat loggers that write local files.
package com.taobao.eagleeye;

public class EagleEye {

    public static StatLoggerBuilder statLoggerBuilder(String loggerName) {
        return new StatLoggerBuilder(loggerName);
    }
}
