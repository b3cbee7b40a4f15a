/*
 * Callback contract for reporting a chosen payment option index or a cancellation.
 */
package app.community.home;

public interface PayOptionListener {
    void onOptionSelected(int option);
    void onCancelled();
}
