/*
 * Receives six int arrays together in one call, plus a separate text message.
 */
package app.checkin.ui;

public interface DataCallback {
    public void onArraysReceived(int[] doneDayArr, int[] totalCheckinArr, int[] todayTaskArr, int[] longestCircleArr, int[] starsArr, int[] balanceArr);
    public void onMessage(String message);
}
