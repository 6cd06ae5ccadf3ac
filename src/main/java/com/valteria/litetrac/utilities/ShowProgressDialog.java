/*
 * Shows a modal, untitled loading dialog with a transparent background and a spinning image, then
 * closes it on request; the dialog field is set only by displayProgressDialog, so that must run
 * before dismissProgressDialog.
 */
package com.valteria.litetrac.utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.valteria.litetrac.R;

public class ShowProgressDialog
{
    private Dialog mDialog;
    private ImageView mImageViewLoading;
    /**
     * Turns from 360 down to 0 degrees, so counterclockwise, pivoting on the image's center (half
     * its own width and height).
     */
    private RotateAnimation mRotate = new RotateAnimation(360, 0,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
            0.5f);

    public void displayProgressDialog(Context context)
    {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_box_loading);

        mImageViewLoading = mDialog
                .findViewById(R.id.dialog_box_imageview_loading);

        // Spin the loading image endlessly, one turn per second
        mRotate.setDuration(1000);
        mRotate.setRepeatCount(Animation.INFINITE);
        mRotate.setFillAfter(true);
        mImageViewLoading.startAnimation(mRotate);
        // Back presses and outside taps cannot close the dialog, so only dismissProgressDialog
        // does.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public void dismissProgressDialog()
    {
         // Closes the dialog from the latest display call; earlier ones are no longer referenced.
         mDialog.dismiss();
    }
}
