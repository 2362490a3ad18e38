/*
 * Stand-in for the SMS code service, written for this project. A code is asked of the server
 * replacement, which prints it (the SMS the user reads) and checks it when the app registers.
 */
package cn.smssdk;

public class EventHandler {
    /** result is SMSSDK.RESULT_COMPLETE, or RESULT_ERROR with a Throwable as data. */
    public void afterEvent(int event, int result, Object data) {
    }
}
