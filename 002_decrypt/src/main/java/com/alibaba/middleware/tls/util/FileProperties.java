package com.alibaba.middleware.tls.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A properties file read once from the given path; a missing or unreadable file gives no values.
 */
public class FileProperties {

    private final Properties properties = new Properties();

    public FileProperties(String path) {
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            properties.clear();
        }
    }

    public String get(String key) {
        return properties.getProperty(key);
    }
}
