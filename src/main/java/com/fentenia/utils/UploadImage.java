package com.fentenia.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fentenia.callbacks.PhotosResponseListener;

import java.io.File;

/**
 * Singleton that re-sends the photos queued in the database for a booking through its own
 * PhotoUploadThread, and holds the image last picked for upload (file, view id, type, amount,
 * path) so the upload's response handler can read it back.
 */
public class UploadImage implements PhotosResponseListener {
    private static UploadImage uploadImage;
    private PhotoUploadThread thread;
    private File image;
    private int image_id;
    private String image_type;
    private String amount;
    private String file_path;

    private UploadImage() {
    }

    public static synchronized UploadImage getInstance() {
        if (uploadImage == null)
            uploadImage = new UploadImage();
        return uploadImage;
    }

    /**
     * Starts the upload thread if needed. The request is posted to the thread's own looper, so it
     * runs after onLooperPrepared has created the thread's handler.
     */
    public synchronized void uploadPhotos(final String bookingNo, Activity activity) {
        if (thread == null) {
            thread = new PhotoUploadThread(new Handler(Looper.getMainLooper()), this, activity.getApplicationContext());
            thread.start();
        }
        final PhotoUploadThread current = thread;
        new Handler(current.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                current.uploadPhotos(bookingNo);
            }
        });
    }

    /**
     * Stops the upload thread and drops its queued requests. Uploads already sent still finish.
     */
    public synchronized void removeCallbacks() {
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }

    @Override
    public void onSuccess(PhotoUploadThread photoUploadThread) {
    }

    @Override
    public void onFailure(PhotoUploadThread photoUploadThread) {
    }

    public File getImage() {
        return image;
    }

    public void setImage(File image) {
        this.image = image;
    }

    public int getImage_id() {
        return image_id;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public String getImage_type() {
        return image_type;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }
}
