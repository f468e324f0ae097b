/*
 * Reports whether a PhotoUploadThread succeeded or failed, and hands back the thread itself.
 */
package com.fentenia.callbacks;

import com.fentenia.utils.PhotoUploadThread;

public interface PhotosResponseListener {
   void onSuccess(PhotoUploadThread photoUploadThread);
   void onFailure(PhotoUploadThread photoUploadThread);
}
