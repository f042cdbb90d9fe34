package com.taobao.csp.sentinel.util;

import com.taobao.eagleeye.EagleEye;
import com.taobao.eagleeye.StatLogger;

import java.io.File;

/**
 * The block log: blocked calls counted per resource, exception, limit app and origin each second into
 * user.home/logs/csp/sentinel-block.log.
 */
public class EagleeyeLogUtil {

    private static final StatLogger statLogger = EagleEye.statLoggerBuilder("sentinel-block-record").intervalSeconds(1)
        .entryDelimiter('|').keyDelimiter(',').valueDelimiter(',').maxEntryCount(6000)
        .baseLogFilePath("csp" + File.separator + "sentinel-block.log").maxFileSizeMB(300).maxBackupIndex(3)
        .buildSingleton();

    public static void log(String resource, String exceptionName, String ruleLimitApp, String origin, int count) {
        statLogger.stat(resource, exceptionName, ruleLimitApp, origin).count(count);
    }
}
