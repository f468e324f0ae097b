/*
 * Callback that receives the signature drawing as a Bitmap when it is submitted.
 */
package com.fentenia.callbacks;

import android.graphics.Bitmap;

public interface SignatureListener {
  void onSignatureSubmit(Bitmap bitMap);
}
