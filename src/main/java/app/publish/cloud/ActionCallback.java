/*
 * One-method confirm hook; PublishWorkDialog.show installs one that opens a tip dialog.
 */
package app.publish.cloud;

public interface ActionCallback {
    void onConfirm();
}
