/*
 * Sends files to the Android media scanner, holding at most one request until the asynchronous
 * service connection is established.
 */
package com.cylefen.nes;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection conn;
    private String filePath;
    private String mimeType;
    public MediaScanner(Context context) {
        this.conn = new MediaScannerConnection(context, this);
        conn.connect();
    }

    public void scanFile(String path, String mime) {
        if (conn.isConnected()) {
            conn.scanFile(path, mime);
        } else {
            // Only one pending request is kept before the connection completes; a second call made
            // before then overwrites the first.
            this.filePath = path;
            this.mimeType = mime;
        }
    }

    @Override
    public void onMediaScannerConnected() {
        if (null != filePath) {
            conn.scanFile(filePath, mimeType);
        }
        filePath = null;
        mimeType = null;
    }


    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
