// Stand-in for the Baidu OCR SDK's camera screen (com.baidu.ocr.ui.camera, not served). There is no
// camera here: the image file it is given (setImage, as a camera is pointed at a card) is the photo. It
// is copied to KEY_OUTPUT_FILE_PATH and returned with the content type it was asked for; with no image,
// the screen is cancelled.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CameraActivity extends Activity {

    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";

    public static final String CONTENT_TYPE_ID_CARD_FRONT = "IDCardFront";
    public static final String CONTENT_TYPE_ID_CARD_BACK = "IDCardBack";

    private static File image;

    /** The image file the next photo is taken of. */
    public static void setImage(File file) {
        image = file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        setResult(RESULT_CANCELED);
        if (path != null && image != null && image.isFile()) {
            try {
                Files.copy(image.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
                Intent result = new Intent();
                result.putExtra(KEY_CONTENT_TYPE, getIntent().getStringExtra(KEY_CONTENT_TYPE));
                result.putExtra(KEY_OUTPUT_FILE_PATH, path);
                setResult(RESULT_OK, result);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
