/*
 * Two ways to fetch a URL into a local file path; FileDownloader implements both.
 */
package app.account2;

public interface Downloader {
    void download(String url, String path);
    void downloadCancelable(String url, String path);
}
