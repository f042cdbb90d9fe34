/*
 * Counts occurrences of exception keys in a rolling stat log at csp/sentinel-exception.log, built
 * once as an EagleEye singleton when the class loads.
 */
package com.taobao.csp.sentinel.util;

import com.taobao.eagleeye.EagleEye;
import com.taobao.eagleeye.StatLogger;
import com.taobao.eagleeye.StatLoggerBuilder;

import java.io.File;

public class ExceptionLogUtil {

    private static final String DIR_NAME                   = "csp";
    private static final String FILE_NAME                  = "sentinel-exception.log";

    private static StatLogger   statLogger;

    static {
        String logFileName = DIR_NAME + File.separator + FILE_NAME;
        statLogger = EagleEye.statLoggerBuilder("sentinel-exception-record").intervalSeconds(10)
                .entryDelimiter('|').keyDelimiter(',').valueDelimiter(',').maxEntryCount(5000)
                .baseLogFilePath(logFileName).maxFileSizeMB(300).maxBackupIndex(3)
                .buildSingleton();
    }

    /**
     * Each call increments the counter keyed by the given string, so callers choose the key and
     * equal strings share one count.
     */
    public static void log(String exception) {
        statLogger.stat(exception).count();
    }
}
