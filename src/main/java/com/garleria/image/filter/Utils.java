/*
 * Helpers for the filters and the photo gallery. They open assets and app files through the
 * application object, list the camera's JPEG photos newest first with their EXIF rotation, decode
 * a photo down to a requested size, and delete a photo. Each call stands alone and keeps no state.
 */
package com.garleria.image.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;

import com.garleria.camera.JingCamApp;
import com.garleria.camera.PhotoInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

public class Utils {

    private Utils() {}

    public static InputStream openFileFromAsset(String path) throws IOException {
        // The caller must close the returned stream.
        return JingCamApp.get().getAssets().open(path);
    }

    /**
     * Appends the text to the named file in the app's own files folder.
     */
    public static void log2File(String text, String fileName) throws IOException {
        // true opens the file in append mode: the first call creates it, and later calls add to
        // its end.
        FileWriter writer = new FileWriter(new File(JingCamApp.get().getFilesDir(), fileName), true);
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    public static LinkedList<PhotoInfo> getAllPhotos() {
        // With Integer.MAX_VALUE as the cap, photos.size() never reaches it, so every photo is
        // listed.
        return getPhotosInfo(Integer.MAX_VALUE);
    }

    /**
     * The newest count JPEG files of DCIM/Camera on external storage, newest first, each with its
     * EXIF degree.
     */
    public static LinkedList<PhotoInfo> getPhotosInfo(int count) {
        LinkedList<PhotoInfo> photos = new LinkedList<PhotoInfo>();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File files[] = dir.listFiles();
        // listFiles gives null when the folder is missing or cannot be read, and that case yields
        // an empty list.
        if (files == null) {
            return photos;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a puts the newest modification time first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            // The count is checked before each file, so a count of 0 yields an empty list, and
            // skipped files do not count towards it.
            if (photos.size() == count) {
                break;
            }
            String name = file.getName().toLowerCase();
            // Lower-casing lets ".JPG" and ".JPEG" match too; folders and other files are skipped.
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                photos.add(new PhotoInfo(file.getPath(), getDegree(file.getPath())));
            }
        }
        return photos;
    }

    private static int getDegree(String path) {
        try {
            // Any other orientation gives 0. That includes flipped ones, a missing tag (which
            // reads as the default 0) and a file that fails with an IOException.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            }
        } catch (IOException e) {
        }
        return 0;
    }

    public static Bitmap getFileBmp(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the photo at the largest power-of-two reduction that still covers width x height,
     * then scales it to fit within them.
     */
    public static Bitmap getFileBmp(String path, int width, int height, boolean filter) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // In this bounds-only pass no pixels are decoded; a size of 0 or less means the file could
        // not be read as an image.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        opts.inSampleSize = 1;
        // The sample size doubles while the next halving still covers both requested sides.
        // Example: a 4000x3000 photo asked for at 800x800 gives 2000x1500, which fits; 1000x750 is
        // too short, so inSampleSize stays 2.
        while (opts.outWidth / (opts.inSampleSize * 2) >= width
                && opts.outHeight / (opts.inSampleSize * 2) >= height) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) {
            return null;
        }
        // Fits within both sides. In the example, min(800/2000, 800/1500) = 0.4 gives 800x600.
        float scale = Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
        // Math.max(1, ...) keeps each side at least one pixel, which createScaledBitmap requires.
        return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), filter);
    }

    public static int deletePhoto(PhotoInfo photo) {
        // Returns 1 when the file was deleted and 0 otherwise, for example when it no longer
        // exists.
        return new File(photo.fileName).delete() ? 1 : 0;
    }
}
