/*
 * Adds nothing to EmptyFileSyncListener and inherits all of its behaviour.
 */
package app.cloud.sync;

public class DefaultTaskListener extends EmptyFileSyncListener {



}
