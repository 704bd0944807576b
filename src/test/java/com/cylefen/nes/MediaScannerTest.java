/*
 * Checks that MediaScanner hands a scan to the media provider at once while its connection is up,
 * and that requests made while the connection is down collapse into the last one, sent when the
 * connection comes back. The test registers MediaProvider under MediaStore.AUTHORITY, so each scan
 * that reaches the provider through call() records its path. It reaches the scanner's private
 * connection by reflection to disconnect and reconnect it.
 */
package com.cylefen.nes;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    /** Plays the media provider that a connected MediaScannerConnection hands each scan to. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the test reads it without holding the provider instance; copy-on-write, since
         * scans may be recorded on another thread while waitFor polls.
         */
        static final List<String> scanned = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The argument is the scanned file's path, which the test compares against.
            scanned.add(arg);
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void scansAtOnceWhenConnectedElseTheLastRequestOnConnection() throws Exception {
        // The provider has to be registered before the scanner connects, or the first scan has
        // nowhere to go.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaScanner scanner = new MediaScanner(RuntimeEnvironment.getApplication());
        scanner.scanFile("/sdcard/now.png", "image/png");
        AppSupport.waitFor(() -> MediaProvider.scanned.size() == 1);
        assertEquals("/sdcard/now.png", MediaProvider.scanned.get(0));

        // The lookup goes by the field name "conn", so renaming that field breaks the test.
        Field field = MediaScanner.class.getDeclaredField("conn");
        field.setAccessible(true);
        MediaScannerConnection connection = (MediaScannerConnection) field.get(scanner);
        connection.disconnect();
        scanner.scanFile("/sdcard/first.png", "image/png");
        scanner.scanFile("/sdcard/last.png", "image/png");
        // Only last.png may arrive, so the count goes from 1 to 2 and never to 3.
        connection.connect();
        AppSupport.waitFor(() -> MediaProvider.scanned.size() == 2);
        assertEquals("/sdcard/last.png", MediaProvider.scanned.get(1));
        connection.disconnect();
    }
}
