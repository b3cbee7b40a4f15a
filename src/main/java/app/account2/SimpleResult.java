/*
 * Pairs a success flag with a message string; the no-argument constructor leaves success false and
 * message null.
 */
package app.account2;

public class SimpleResult {

    public String message;
    public boolean success;

    public SimpleResult() {
    }

    public SimpleResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
