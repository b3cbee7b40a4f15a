/*
 * Sends the app's HTTP requests in two ways. Most methods build an OkHttp request with a no-cache
 * directive, pass it to the shared client from HttpClientHolder and enqueue it, so the given
 * callback runs later with the response or failure. The authorised variants read the holder on
 * every call for the Authorization and User-Agent values. putFile, uploadToOss and postFileForm
 * instead open an HttpURLConnection and stream a file on the calling thread, blocking until the
 * server answers. They report through a TransferListener: onProgress with done set to true and the
 * ETag on success, and onStart when an exception is caught.
 */
package app.http;

import app.util.AppLogger;
import app.util.FileUtils;
import app.util.TextUtil;
import app.net.ResponseCallback;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Callback;

/**
 * Has no instance fields, so instances are interchangeable; the client and header values come from
 * the HttpClientHolder singleton each time a method runs.
 */
public class HttpRequester {
    /**
     * Body type for the JSON methods postJson, putJson and putJsonClose.
     */
    public final static  MediaType mediaTypeJson = MediaType.get("application/json; charset=utf-8");
    /**
     * Type given to the file part in postFileWithProgress; it is assigned in the static block
     * below, which is why it is not initialised inline.
     */
    public final static  MediaType mediaTypeMultipart;

    static {
        MediaType.get("application/octet-stream");
        mediaTypeMultipart = MediaType.get("multipart/form-data; charset=utf-8");
    }

    /**
     * Copies the whole stream into memory in 1024-byte reads and closes the stream once end of
     * stream is reached, so the caller must not read it again afterwards.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        // read returns -1 only at end of stream; a short read writes only the len bytes it filled.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        inputStream.close();
        return byteBuffer.toByteArray();
    }
    /**
     * Replaces every '#' with its percent escape so the fragment marker stays part of the path,
     * for example "a#b#c" becomes "a%23b%23c"; a URL with no '#' is returned unchanged.
     */
    public final String encodeHash(String url){
        if(url.contains("#")){
            return url.replace("#", "%23");
        }
        return url;
    }

    /**
     * Sends the JSON string as a PUT body and returns at once; the callback runs on OkHttp's
     * thread when the call finishes.
     */
    public void putJson(String url, String json, Callback callback) {
        RequestBody formBody = RequestBody.create(mediaTypeJson, json);
        Request.Builder requestBuilder =new Request.Builder();
        okhttp3.CacheControl.Builder builder =new okhttp3.CacheControl.Builder();
        builder.noCache();
        requestBuilder.cacheControl(builder.build());

        // The header value is "Bearer " followed by whatever the holder's getBaseUrl returns, or
        // just "Bearer " when that is null.
        String accessToken  = "Bearer ";
        if(HttpClientHolder.getInstance().getBaseUrl() != null){
            accessToken = "Bearer " + HttpClientHolder.getInstance().getBaseUrl();
        }
        requestBuilder.header("Authorization", accessToken);
        requestBuilder.header("X-Requested-With", "XMLHttpRequest");
        // Removing any User-Agent first means the addHeader below leaves exactly one value, the
        // one from getSystemVersion.
        requestBuilder.removeHeader("User-Agent");
        requestBuilder.addHeader("User-Agent", HttpClientHolder.getInstance().getSystemVersion());
        requestBuilder.url(url);

        requestBuilder.put(formBody);

        HttpClientHolder.getInstance().getClient().newCall(requestBuilder.build()).enqueue(callback);
    }
    public void get(String url, Callback callback) {
        Request.Builder requestBuilder =new Request.Builder();
        okhttp3.CacheControl.Builder builder =new okhttp3.CacheControl.Builder();
        builder.noCache();
        requestBuilder.cacheControl(builder.build());

        String accessToken  = "Bearer ";
        if(HttpClientHolder.getInstance().getBaseUrl() != null){
            accessToken = "Bearer " + HttpClientHolder.getInstance().getBaseUrl();
        }
        requestBuilder.header("Authorization", accessToken);
        requestBuilder.header("X-Requested-With", "XMLHttpRequest");
        requestBuilder.removeHeader("User-Agent");
        requestBuilder.addHeader("User-Agent", HttpClientHolder.getInstance().getSystemVersion());
        requestBuilder.url(url);
        // Its callers remove things (a link, a share, recent records): the request is a DELETE.
        requestBuilder.delete();
        HttpClientHolder.getInstance().getClient().newCall(requestBuilder.build()).enqueue(callback);
    }
    /**
     * Returns the enqueued Call so the caller can cancel it; no Authorization, X-Requested-With or
     * User-Agent headers are set here.
     */
    public okhttp3.Call execGet(String url, Callback callback) {
        Request.Builder requestBuilder =new Request.Builder();
        okhttp3.CacheControl.Builder builder =new okhttp3.CacheControl.Builder();
        builder.noCache();
        requestBuilder.cacheControl(builder.build());
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        okhttp3.Call call = HttpClientHolder.getInstance().getClient().newCall(request);
        call.enqueue(callback);
        return call;
    }
    /**
     * Same as execGet but without the no-cache directive, so the client's cache settings decide
     * whether a cached response may be used.
     */
    public okhttp3.Call execGetPlain(String url, Callback callback) {
        Request.Builder requestBuilder =new Request.Builder();

        requestBuilder.url(url);
        Request request = requestBuilder.build();
        okhttp3.Call call = HttpClientHolder.getInstance().getClient().newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * The ResponseCallback is passed straight to enqueue, so it must be an OkHttp Callback; the
     * returned Call lets the caller cancel the request.
     */
    public okhttp3.Call getPlain(String url, ResponseCallback callback){
        Request.Builder requestBuilder =new Request.Builder();
        okhttp3.CacheControl.Builder builder =new okhttp3.CacheControl.Builder();
        builder.noCache();
        requestBuilder.cacheControl(builder.build());

        requestBuilder.header("X-Requested-With", "XMLHttpRequest");

        requestBuilder.url(url);
        requestBuilder.get();
        okhttp3.Call call = HttpClientHolder.getInstance().getClient().newCall(requestBuilder.build());
        call.enqueue(callback);
        return call;
    }
    /**
     * A plain GET with no Authorization header, unlike the method named get above it; nothing is
     * returned, so this call cannot be cancelled by the caller.
     */
    public void getNoCache(String url, Callback callback) {
        Request.Builder requestBuilder =new Request.Builder();
        okhttp3.CacheControl.Builder builder =new okhttp3.CacheControl.Builder();
        builder.noCache();
        requestBuilder.cacheControl(builder.build());

        requestBuilder.header("X-Requested-With", "XMLHttpRequest");

        requestBuilder.url(url);
        requestBuilder.get();
        HttpClientHolder.getInstance().getClient().newCall(requestBuilder.build()).enqueue(callback);
    }

    /**
     * Builds a form body with an optional file part named "file" under the file's own name, plus
     * one text part per map entry.
     */
    public void postMultipart(File file, String url, Map<String, Object> form, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (file != null) {
            RequestBody fileBody = RequestBody.create(MediaType.get("image/*"), file);
            builder.addFormDataPart("file", file.getName(), fileBody);
        }
        if(form != null){
            for (Map.Entry<String, Object> stringEntry : form.entrySet()) {
                // String.valueOf turns a null key or value into the text "null" rather than
                // failing.
                builder.addFormDataPart(String.valueOf(stringEntry.getKey()), String.valueOf(stringEntry.getValue()));
            }
        }

        Request.Builder requestBuilder =new Request.Builder();
        okhttp3.CacheControl.Builder cacheBuilder =new okhttp3.CacheControl.Builder();
        cacheBuilder.noCache();
        requestBuilder.cacheControl(cacheBuilder.build());
        String accessToken  = "Bearer ";
        if(HttpClientHolder.getInstance().getBaseUrl() != null){
            accessToken = "Bearer " + HttpClientHolder.getInstance().getBaseUrl();
        }
        requestBuilder.header("Authorization", accessToken);
        requestBuilder.header("X-Requested-With", "XMLHttpRequest");
        requestBuilder.removeHeader("User-Agent");
        requestBuilder.addHeader("User-Agent", HttpClientHolder.getInstance().getSystemVersion());
        // Asks for the connection to be closed after this response instead of being kept in the
        // pool.
        requestBuilder.addHeader("Connection", "close");
        requestBuilder.url(url);
        requestBuilder.post(builder.build());
        HttpClientHolder.getInstance().getClient().newCall(requestBuilder.build()).enqueue(callback);
    }
    /**
     * Unlike putJson, this keeps the client's default User-Agent because the header is not
     * replaced here.
     */
    public void postJson(String url, String json, Callback callback) {
        RequestBody formBody = RequestBody.create(mediaTypeJson, json);
        Request.Builder requestBuilder =new Request.Builder();
        okhttp3.CacheControl.Builder builder =new okhttp3.CacheControl.Builder();
        builder.noCache();
        requestBuilder.cacheControl(builder.build());

        String accessToken  = "Bearer ";
        if(HttpClientHolder.getInstance().getBaseUrl() != null){
            accessToken = "Bearer " + HttpClientHolder.getInstance().getBaseUrl();
        }
        requestBuilder.header("Authorization", accessToken);
        requestBuilder.header("X-Requested-With", "XMLHttpRequest");
        requestBuilder.url(url);

        requestBuilder.post(formBody);

        HttpClientHolder.getInstance().getClient().newCall(requestBuilder.build()).enqueue(callback);
    }
    /**
     * Identical to putJson except for the Connection: close header, which stops this connection
     * from being reused after the reply.
     */
    public void putJsonClose(String url, String json, Callback callback) {
        RequestBody formBody = RequestBody.create(mediaTypeJson, json);
        Request.Builder requestBuilder =new Request.Builder();
        okhttp3.CacheControl.Builder builder =new okhttp3.CacheControl.Builder();
        builder.noCache();
        requestBuilder.cacheControl(builder.build());

        String accessToken  = "Bearer ";
        if(HttpClientHolder.getInstance().getBaseUrl() != null){
            accessToken = "Bearer " + HttpClientHolder.getInstance().getBaseUrl();
        }
        requestBuilder.header("Authorization", accessToken);
        requestBuilder.header("X-Requested-With", "XMLHttpRequest");
        requestBuilder.removeHeader("User-Agent");
        requestBuilder.addHeader("User-Agent", HttpClientHolder.getInstance().getSystemVersion());
        requestBuilder.addHeader("Connection", "close");
        requestBuilder.url(url);
        requestBuilder.put(formBody);
        HttpClientHolder.getInstance().getClient().newCall(requestBuilder.build()).enqueue(callback);
    }

    /**
     * Streams the file at filePath as the raw PUT body and blocks until the server answers, so it
     * must not run on a thread that has to stay responsive.
     */
    public void putFile(String urlString, String filePath, TransferListener listener) {

        URL url = null;
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        String line = null;

        try {
            // encodeHash runs before parsing so that a '#' in a file name is sent to the server
            // rather than being taken as a fragment.
            url = new URL(encodeHash(urlString));
            conn = (HttpURLConnection) url.openConnection();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            // This sets the default socket factory for the whole process, so every
            // HttpsURLConnection opened after this call uses it, not only this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            // getOutputStream starts the request, so all setRequestProperty calls must come before
            // it.
            os = conn.getOutputStream();
            File file = new File(filePath);
            long totalBytes = FileUtils.getFileSize(file);
            FileInputStream fis = new FileInputStream(filePath);
            try {
            byte[] buffer = new byte[4096];
            int transferredBytes = 0;
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
                transferredBytes += bytesRead;
                // Reports progress after each 4096-byte chunk, for example 4096 of 10000, then
                // 8192, then 10000, each time with done set to false.
                if(listener != null)listener.onProgress(transferredBytes, totalBytes, false, null);
            }
            os.flush();
            } finally {
                fis.close();
            }

            if (conn.getResponseCode() >= 300) {
                throw new Exception(
                        "HTTP Request is not success, Response code is "
                                + conn.getResponseCode());
            } else{
                // Any 2xx other than 200, such as 201 or 204, reaches this branch and calls
                // onStart, the same call made when an exception is caught.
                if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK){
                    if(listener != null)listener.onStart();
                }else{
                    is = conn.getInputStream();
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    StringBuffer resStr = new StringBuffer();
                    // Reads the response body to its end; the text gathered in resStr is not
                    // passed on.
                    while ((line = br.readLine()) != null) {
                        resStr.append(line);
                        resStr.append("\n");
                    }
                    String etag = null;
                    if(listener != null){
                        Map<String, List<String>> header = conn.getHeaderFields();
                        // Header names in this map are matched exactly, so the ETag is found only
                        // when the server spells it "ETag"; otherwise the completion callback gets
                        // null.
                        if(header.containsKey("ETag")){
                            List<String> etags = header.get("ETag");
                            if(etags != null&&etags.size()>0){
                                etag = etags.get(0);
                            }
                        }
                        listener.onProgress(totalBytes, totalBytes, true, etag);
                    }
                }

            }

        } catch (Exception e) {
            // Covers bad URLs, TLS setup, file and network errors and the status of 300 or above
            // thrown above; the listener learns only that the transfer did not finish.
            if(listener != null)listener.onStart();
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try so one failing close does not skip the rest;
            // disconnect comes last.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(isr != null){
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends the optional file and the text fields as a multipart POST through OkHttp, wrapping the
     * body so upload progress reaches the listener while the callback gets the final response.
     */
    public void postFileWithProgress(String url, File file, Map<String, String> form, Callback callback, TransferListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (file != null) {
            RequestBody fileBody = RequestBody.create(mediaTypeMultipart, file);
            // The server sees the name "myfile" plus the original extension with its dot, for
            // example "photo.jpg" becomes "myfile.jpg", and a name without a dot becomes just
            // "myfile".
            int lastIndexOf = file.getName().lastIndexOf(".");
            String extension = lastIndexOf >= 0 ? file.getName().substring(lastIndexOf) : "";
            builder.addFormDataPart("file", "myfile" + extension, fileBody);
        }
        if(form != null){
            for (Map.Entry<String, String> stringEntry : form.entrySet()) {
                builder.addFormDataPart(String.valueOf(stringEntry.getKey()), String.valueOf(stringEntry.getValue()));
            }
        }

        Request.Builder requestBuilder =new Request.Builder();
        okhttp3.CacheControl.Builder cacheBuilder =new okhttp3.CacheControl.Builder();
        cacheBuilder.noCache();
        requestBuilder.cacheControl(cacheBuilder.build());
        String accessToken  = "Bearer ";
        if(HttpClientHolder.getInstance().getBaseUrl() != null){
            accessToken = "Bearer " + HttpClientHolder.getInstance().getBaseUrl();
        }
        requestBuilder.header("Authorization", accessToken);
        requestBuilder.header("X-Requested-With", "XMLHttpRequest");
        requestBuilder.removeHeader("User-Agent");
        requestBuilder.addHeader("User-Agent", HttpClientHolder.getInstance().getSystemVersion());
        requestBuilder.url(url);
        // forwards the upload progress of the request body to the listener
        ProgressRequestBody.ProgressListener progressListener = new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long contentLength, long bytesWritten) {
                if (listener != null) {
                    // The wrapper reports length first and bytes second, so the order is swapped
                    // here; done is true only when every byte is written, and the ETag is passed
                    // as an empty string because no response exists yet.
                    listener.onProgress(bytesWritten, contentLength, bytesWritten == contentLength, "");
                }
            }
        };
        requestBuilder.post(new ProgressRequestBody(builder.build(), progressListener));
        HttpClientHolder.getInstance().getClient().newCall(requestBuilder.build()).enqueue(callback);
    }

    /**
     * Posts a file as a hand-written multipart form with key, status, access key, policy and
     * signature fields, then the file part, and blocks until the server answers.
     */
    public void uploadToOss(String keyPrefix, String accessKeyId, String policy, String signature, String dirPath,
            String fileName, String fileExtension, String urlString, TransferListener listener) {

        HttpsURLConnection conn = null;
        OutputStream os = null;

        try {
            conn = (HttpsURLConnection) new URL(urlString).openConnection();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            // Unlike putFile, the TLS factory is set only on this connection, leaving the process
            // default untouched.
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // The boundary declared here must match every "--EDATA171225" delimiter written below,
            // including the final one with the trailing "--".
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=EDATA171225");
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            os = conn.getOutputStream();
            // The object key is keyPrefix followed directly by fileName, for example "up/" and
            // "a.png" give "up/a.png", so any separator must already be in the prefix.
            String keyLine = keyPrefix + fileName + "\r\n";
            String accessKeyLine = accessKeyId + "\r\n";
            String policyLine = policy + "\r\n";
            String signatureLine = signature + "\r\n";
            String fileDisposition = "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n";
            String contentType = "Content-Type: " + TextUtil.getMimeType(fileExtension) + "\r\n";
            // Parts are written in a fixed order and the file part must come last;
            // success_action_status is fixed at 200, which is the only status that reports
            // completion below. getBytes uses the platform default charset, which affects
            // non-ASCII names.
            os.write(("--EDATA171225\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n"
                    + keyLine
                    + "--EDATA171225\r\nContent-Disposition: form-data; name=\"success_action_status\"\r\n\r\n200\r\n--EDATA171225\r\nContent-Disposition: form-data; name=\"OSSAccessKeyId\"\r\n\r\n"
                    + accessKeyLine
                    + "--EDATA171225\r\nContent-Disposition: form-data; name=\"policy\"\r\n\r\n"
                    + policyLine
                    + "--EDATA171225\r\nContent-Disposition: form-data; name=\"Signature\"\r\n\r\n"
                    + signatureLine + "--EDATA171225\r\n" + fileDisposition + contentType + "\r\n").getBytes());
            // The path is plain concatenation, so dirPath must end with a separator, for example
            // "/data/up/" plus "a.png".
            long totalBytes = FileUtils.getFileSize(new File(dirPath + fileName));
            FileInputStream fis = new FileInputStream(dirPath + fileName);
            try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            // No progress is reported while the file is sent; the listener hears only completion
            // or failure.
            while ((bytesRead = fis.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            // The file bytes are followed by CRLF and then the closing delimiter, which ends the
            // multipart body.
            os.write("\r\n".getBytes());
            os.write("--EDATA171225--".getBytes());
            os.flush();
            } finally {
                fis.close();
            }

            if (conn.getResponseCode() >= 300) {
                throw new Exception(
                        "HTTP Request is not success, Response code is "
                                + conn.getResponseCode());
            }
            // A 2xx other than 200 reaches the else branch and calls neither listener method.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // readBytes drains and closes the response stream before the headers are checked
                // for an ETag.
                String response = new String(readBytes(conn.getInputStream()));
                if(listener != null){
                    Map<String, List<String>> header = conn.getHeaderFields();
                    String etag = null;
                    if(header.containsKey("ETag")){
                        List<String> etags = header.get("ETag");
                        if(etags != null&&etags.size()>0){
                            etag = etags.get(0);
                        }
                    }
                    listener.onProgress(totalBytes, totalBytes, true, etag);
                }
            } else {
                String status = conn.getResponseCode() + "--> " + conn.getResponseMessage();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A status of 300 or above arrives here as the exception thrown above, so it is
            // handled like a network or file error.
            if(listener != null)listener.onStart();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends each form entry and then the file as a hand-built multipart POST and blocks until the
     * reply; the form must not be null, and a null form ends in the catch below.
     */
    public void postFileForm(String urlString, String filePath, Map<String, String> form, TransferListener listener) {

        HttpsURLConnection conn = null;
        OutputStream os = null;

        try {
            // The cast requires an https URL; a plain http one makes the cast fail, which is
            // caught below and reported through onStart. No TLS factory is set, so the process
            // default applies, including one set earlier by putFile.
            conn = (HttpsURLConnection) new URL(urlString).openConnection();
            File file = new File(filePath);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=EDATA171225");
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            conn.setRequestMethod("POST");

            os = conn.getOutputStream();
            StringBuilder sb = new StringBuilder();
            // The opening delimiter is written once, and each field then ends with a fresh
            // delimiter line, so the file part always follows a delimiter even when the map is
            // empty.
            sb.append("--EDATA171225\r\n");
            Object[] keys = form.keySet().toArray();
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    // For a form {a=1} this writes the header, a blank line, "1" and then the
                    // delimiter, giving one complete part.
                    sb.append("Content-Disposition: form-data;");
                    sb.append("name=\"");
                    sb.append(keys[i]);
                    sb.append("\"");
                    sb.append("\r\n");
                    sb.append("\r\n");
                    sb.append(form.get(keys[i]));
                    sb.append("\r\n");
                    sb.append("--EDATA171225");
                    sb.append("\r\n");
                }
            }
            String name = file.getName();
            int lastIndexOf = name.lastIndexOf(".");
            // The extension is taken without its dot for the MIME lookup, for example "doc.pdf"
            // gives "pdf", and a name without a dot gives an empty string.
            String extension = lastIndexOf >= 0 ? name.substring(lastIndexOf + 1) : "";
            os.write(sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n")
                    .append("Content-Type: " + TextUtil.getMimeType(extension) + "\r\n")
                    .append("\r\n").toString().getBytes());
            long totalBytes = FileUtils.getFileSize(new File(filePath));
            FileInputStream fis = new FileInputStream(filePath);
            try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.write("\r\n".getBytes());
            os.write("--EDATA171225--".getBytes());
            os.flush();
            } finally {
                fis.close();
            }

            // The response message and the connection are logged before the exception moves
            // control to the catch, where onStart is called.
            if (conn.getResponseCode() >= 300) {
                AppLogger.logWarn(conn.getResponseMessage() + " " + conn);
                throw new Exception(
                        "HTTP Request is not success, Response code is "
                                + conn.getResponseCode());
            }
            // Only 200 and 204 count as complete; any other 2xx calls neither listener method.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK && conn.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT) {
                String status = conn.getResponseCode() + "--> " + conn.getResponseMessage();
            } else if (listener != null) {
                Map<String, List<String>> header = conn.getHeaderFields();
                String etag = null;
                if(header.containsKey("ETag")){
                    List<String> etags = header.get("ETag");
                    if(etags != null&&etags.size()>0){
                        etag = etags.get(0);
                    }
                }
                // Completion reports the file size as both transferred and total, with the ETag or
                // null when the reply has no ETag header.
                listener.onProgress(totalBytes, totalBytes, true, etag);
            }

        } catch (Exception e) {
            if(listener != null)listener.onStart();
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
