/*
 * Receives a share link and password for import; both Mubu import views route every submission
 * through it.
 */
package app.evtedor.importer;

public interface ImportSubmitListener {
    void submit(String link, String password);
}
