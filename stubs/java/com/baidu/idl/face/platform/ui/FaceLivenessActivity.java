// Stand-in for the Baidu face SDK's liveness screen (not served). There is no camera or detector
// here: a frame handed to onFrame is taken as the captured face and reported as a completed
// liveness run, with the frame as base64 JPEG under a "bestImage_<index>_<score>" key.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class FaceLivenessActivity extends Activity {

    protected View mViewBg;
    protected boolean mIsCompletion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mViewBg = new View(this);
        mViewBg.setBackgroundColor(Color.argb(153, 0, 0, 0));
        mViewBg.setVisibility(View.GONE);
        root.addView(mViewBg, new FrameLayout.LayoutParams(-1, -1));
        setContentView(root);
    }

    /** Takes one camera frame as the captured face. */
    public void onFrame(Bitmap frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        HashMap<String, ImageInfo> images = new HashMap<>();
        images.put("bestImage_0_1.0", new ImageInfo(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
        mIsCompletion = true;
        onLivenessCompletion(FaceStatusEnum.OK, "OK", images, images, 1);
    }

    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
    }
}
