// Stand-in for the plug-in container's start-up hook API (the container itself can't be had here).
package com.taobao.pandora.api.service;

public interface Initializer {

    boolean permitStartup(Context context);
}
