/*
 * Serves the media store query under Robolectric from files on disk. make writes count
 * random-pixel JPEG files into dir with falling modification times and records them in the static
 * PHOTOS list; query copies that list at call time and returns one row per file with _data and
 * date_modified, oldest first or newest first when the sort order ends in DESC. A test must call
 * make before the app queries, and the insert, update and delete methods change nothing.
 */
package com.valvano.hdgenius;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The device's media store, the host's part on Robolectric: lists the image files that the start
 * or a test made, sorted as the query asks.
 */
public class MediaStoreHost extends ContentProvider {
    /** The images, newest first. */
    public static final List<File> PHOTOS = new ArrayList<>();

    /** Makes count real JPEG files in dir, the newest largeSide pixels square, the others 40. */
    public static void make(File dir, int count, int largeSide) throws IOException {
        // PHOTOS is static and outlives a test, so each call replaces the previous list instead of
        // adding to it.
        PHOTOS.clear();
        // A fixed seed gives the same pixels, and so the same JPEG bytes, on every run.
        Random random = new Random(4);
        for (int i = 0; i < count; i++) {
            // Only index 0, the newest, gets largeSide: make(dir, 10, 700) gives one 700 by 700
            // image and nine 40 by 40.
            int side = i == 0 ? largeSide : 40;
            BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < side; x++) {
                for (int y = 0; y < side; y++) {
                    image.setRGB(x, y, random.nextInt());
                }
            }
            File file = new File(dir, "p" + i + ".jpg");
            ImageIO.write(image, "jpg", file);
            // Each later index is 60 000 ms older, so p0 is newest and p2 is two minutes older,
            // matching PHOTOS order.
            file.setLastModified(1_600_000_000_000L - i * 60_000L);
            PHOTOS.add(file);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<File> files = new ArrayList<>(PHOTOS);
        // Sorting a copy leaves PHOTOS in its newest-first order for the tests that index it.
        files.sort(Comparator.comparingLong(File::lastModified));
        // Assumes a non-null sortOrder; null would throw NullPointerException here.
        if (sortOrder.endsWith("DESC")) {
            Collections.reverse(files);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : files) {
            // date_modified is in seconds, hence the division of the millisecond timestamp by
            // 1000.
            cursor.newRow().add("_data", file.getPath()).add("date_modified", file.lastModified() / 1000);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
