package com.taobao.csp.sentinel.slots.block;

/**
 * Thrown when a rule blocks a call; carries the limit app of the rule that blocked it.
 */
public class BlockException extends Exception {

    private static final long serialVersionUID = 1L;

    /** One shared instance for answers that only need to say "blocked". */
    public static final BlockException THROW_OUT_EXCEPTION = new BlockException("blocked by sentinel");

    private String ruleLimitApp;

    public BlockException(String ruleLimitApp) {
        super(ruleLimitApp);
        this.ruleLimitApp = ruleLimitApp;
    }

    public BlockException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getRuleLimitApp() {
        return ruleLimitApp;
    }
}
