/*
 * Upload outcome callback: success carries the response string, failure carries nothing.
 */
package com.fentenia.callbacks;

public interface UploadResponseListener {
    void onSuccess(String response);
    void onFailure();
}
