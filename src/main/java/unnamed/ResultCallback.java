/*
 * Callback that reports either a string result or an integer error code.
 */
package unnamed;

public interface ResultCallback {
    void onSuccess(String result);

    void onFailure(final int errorCode);
}
