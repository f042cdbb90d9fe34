package com.taobao.csp.switchcenter.local.core;

/**
 * Told of changes to a watched file.
 */
public interface Listener {

    void fileCreated(String rootPath, String fileName);

    void fileModified(String rootPath, String fileName);

    void fileDeleted(String rootPath, String fileName);
}
