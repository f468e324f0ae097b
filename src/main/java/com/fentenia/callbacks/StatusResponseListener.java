/*
 * Single no-argument callback raised when a duty status changes.
 */
package com.fentenia.callbacks;

public interface StatusResponseListener {
    void onDutyStatusChange();
}
