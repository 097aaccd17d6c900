/*
 * Supports resumable HTTP downloads: getFileSize reads the Content-Length, then
 * openInputStreamFromOffset requests bytes from the given offset to the end. Both encode spaces as
 * %20 and store their connection in the shared field, which stays open while the returned stream
 * is read.
 */
package org.cocos2dx.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRangeDownloader {
    HttpURLConnection connection;

    public long getFileSize(String urlString) throws IOException {
        urlString = urlString.replace(" ", "%20");
        URL url = new URL(urlString);
        connection = (HttpURLConnection) url.openConnection();
        // This is -1 when the server sends no length.
        long size = connection.getContentLength();
        connection.disconnect();
        return size;
    }

    public InputStream openInputStreamFromOffset(String urlString, long offset) throws IOException {
        urlString = urlString.replace(" ", "%20");
        URL url = new URL(urlString);
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Range", "bytes=" + offset + "-");
        connection.connect();
        return connection.getInputStream();
    }
}
