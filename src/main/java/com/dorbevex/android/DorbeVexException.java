package com.dorbevex.android;

/**
 * Exception thrown when the SDK is used in a state that does not allow it.
 */
public class DorbeVexException extends RuntimeException {

    /**
     * @param message the detail message
     */
    public DorbeVexException(String message) {
        super(message);
    }

    /**
     * @return the exception thrown when the SDK is used before <code>DorbeVex.init(context)</code>
     */
    public static DorbeVexException newNotInitializedInstance() {
        return new DorbeVexException("DorbeVex is not initialized, please call DorbeVex.init(context) first");
    }
}
