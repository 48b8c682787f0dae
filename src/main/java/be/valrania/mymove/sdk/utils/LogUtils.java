package be.valrania.mymove.sdk.utils;

/**
 * Utils used to handle the logging
 */
public class LogUtils {
    /**
     * Only prints the stack trace to standard error; the exception is neither rethrown nor
     * wrapped.
     */
    public static void addException(Exception e){
        e.printStackTrace();
    }
}
