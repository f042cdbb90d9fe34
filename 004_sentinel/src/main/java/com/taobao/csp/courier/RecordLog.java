/*
 * A static initializer creates the log directory and attaches one daily-rolling UTF-8 file
 * appender to a named log4j logger at INFO; the info methods then write through that logger.
 */
package com.taobao.csp.courier;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * The record log: user.home/logs/csp/sentinel-record.log, rolled daily.
 */
public class RecordLog {

    private static final Logger logger = Logger.getLogger("cspSentinelRecordLog");

    static {
        String path = System.getProperty("user.home") + File.separator + "logs" + File.separator + "csp";
        // The result of mkdirs is ignored: when the file cannot be opened, the IOException goes to
        // stderr and the logger is left with no appender.
        new File(path).mkdirs();
        try {
            DailyRollingFileAppender appender = new DailyRollingFileAppender(
                new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %m%n"), path + File.separator + "sentinel-record.log",
                "'.'yyyy-MM-dd");
            appender.setEncoding("UTF-8");
            logger.removeAllAppenders();
            logger.addAppender(appender);
        } catch (IOException e) {
            e.printStackTrace();
        }
        logger.setLevel(Level.INFO);
        // Keeps these records out of the appenders of parent loggers.
        logger.setAdditivity(false);
    }

    public static void info(String info) {
        logger.info(info);
    }

    public static void info(String info, Throwable e) {
        logger.info(info, e);
    }
}
