package app.http;

/**
 * on upload or download result listener
 */
public interface TransferListener {

    /**
     * upload start
     *
     */
    void onStart();

    /**
     * upload progress
     *
     * @param total            total
     * @param current          current
     * @param done             indicate if it has been completed
     * @param progressNameCode progress info code
     */
    void onProgress(long total, long current, boolean done, String progressNameCode);
    /**
     * upload result
     *
     * @param total            total
     * @param current          current
     * @param done             indicate if it has been completed
     * @param progressNameCode progress info code
     * @param code             state code
     */
    void onResult(long total, long current, boolean done, String progressNameCode,
                  int code);
}
