/*
 * Holds an enabled flag, taken from the fourth argument, and a retry count.
 */
package app.livedata;

public class RetryState {
    public boolean enabled;
    public int retries;
    //第一个和第三个参数不使用
    public RetryState(boolean e, int r, int t, boolean b){
        enabled = b;
        retries = r;
    }
}
