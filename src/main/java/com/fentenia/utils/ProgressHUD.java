/*
 * Shows one progress dialog at a time, with a message and a spinning image, through a static field
 * shared by all callers. showDialog() cancels any dialog still showing, builds a new one and
 * returns it. cancelDialog() cancels it and stops the spin, and isRunning() reports whether it is
 * on screen.
 */
package com.fentenia.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.fentenia.R;

import java.util.Objects;

public class ProgressHUD extends Dialog {

    private static ProgressHUD dialog;

    public ProgressHUD(Context context) {
        super(context);
    }

    public ProgressHUD(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returns the configured dialog without showing it, so the caller must call show(); a null
     * message appears as empty text.
     */
    public static synchronized ProgressHUD showDialog(Context context, String message, boolean indeterminate,
                                                      boolean cancelable) {

        // A dialog that exists but is no longer showing is simply replaced, without being
        // cancelled again.
        if (dialog != null && dialog.isShowing()) {
            cancelDialog();
        }
        dialog = new ProgressHUD(context, R.style.ProgressDialog);

        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_dialod_main);

        dialog.setCancelable(cancelable);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A dim amount of 0.2 darkens the content behind the dialog only slightly.
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);

        TextView msgTxt = dialog.findViewById(R.id.tv_dialog_msg);
        if (message == null) {
            message = "";
        }
        msgTxt.setText(message);
        // Turns from 360 to 0 degrees about the image centre, counter-clockwise, one full turn per
        // 2200 ms at constant speed, repeating forever.
        Animation rotateAnimation = new RotateAnimation(360, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setRepeatCount(Animation.INFINITE);

        rotateAnimation.setDuration(2200);

        rotateAnimation.setInterpolator(new LinearInterpolator());
        dialog.getWindow().getDecorView().findViewById(R.id.img_progressbar_circle).setAnimation(rotateAnimation);
        return dialog;
    }


    /**
     * Does nothing unless the dialog is showing; after cancelling, it resets and clears the
     * image's animation so the spin stops.
     */
    public static synchronized void cancelDialog() {
        if (!isRunning()) {
            return;
        }
        dialog.cancel();
        View view = Objects.requireNonNull(dialog.getWindow()).getDecorView().findViewById(R.id.img_progressbar_circle);

        if (view.getAnimation() != null) {
            view.getAnimation().reset();
            view.clearAnimation();
        }
    }

    /**
     * Returns false when no dialog has been created yet.
     */
    public static boolean isRunning() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }
}
