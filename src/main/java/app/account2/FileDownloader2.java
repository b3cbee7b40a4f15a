/*
 * Contract for fetching a remote address into a file at a local path.
 */
package app.account2;

public interface FileDownloader2 {

  void downloadFile(String cgAddress, String localPath);
}
