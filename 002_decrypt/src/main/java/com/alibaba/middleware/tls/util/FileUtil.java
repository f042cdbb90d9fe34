package com.alibaba.middleware.tls.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {

    /**
     * The file's lines, read as UTF-8 and joined without their line breaks.
     */
    public static String readFile(String path) throws IOException {
        return String.join("", Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8));
    }
}
