/*
 * Holds process-wide, replaceable callbacks for URL cleaning, URL blocking, provider blocking and
 * resource hooking, each starting as its Default implementation.
 */
package com.taobao.csp.sentinel.slots.block.callbacks;

/**
 * 用于管理用户自定义的插槽回调类。
 */
public class CallbackManager {

    /**
     * The fields are volatile so a setter's replacement is visible to other threads on their next
     * get; setters store the argument as given, null included, and getters then return it.
     */
    private static volatile UrlClean urlClean = new DefaultUrlClean();
    private static volatile UrlBlock urlBlock = new DefaultUrlBlock();
    private static volatile HsfProviderBlock hsfProviderBlock = new DefaultHsfProviderBlock();
    private static volatile ResourceHook resourceHook = new DefaultResourceHook();

    public static UrlClean getUrlClean() {
        return urlClean;
    }

    public static void setUrlClean(UrlClean urlClean) {
        CallbackManager.urlClean = urlClean;
    }

    public static UrlBlock getUrlBlock() {
        return urlBlock;
    }

    public static void setUrlBlock(UrlBlock urlBlock) {
        CallbackManager.urlBlock = urlBlock;
    }

    public static HsfProviderBlock getHsfProviderBlock() {
        return hsfProviderBlock;
    }

    public static void setHsfProviderBlock(HsfProviderBlock hsfProviderBlock) {
        CallbackManager.hsfProviderBlock = hsfProviderBlock;
    }

    public static ResourceHook getResourceHook() {
        return resourceHook;
    }
    
    public static void setResourceHook(ResourceHook resourceHook) {
        CallbackManager.resourceHook = resourceHook;
    }

}
