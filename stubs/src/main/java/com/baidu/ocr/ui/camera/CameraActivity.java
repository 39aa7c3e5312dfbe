// Stand-in for Baidu OCR SDK UI (not served): the OCR camera screen. There is no camera here: it
// takes the picture it is given (the intent's data Uri), writes it to outputFilePath and returns
// RESULT_OK with the contentType; with no picture it returns RESULT_CANCELED.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri picture = intent.getData();
        String outputFilePath = intent.getStringExtra(KEY_OUTPUT_FILE_PATH);
        if (picture == null || outputFilePath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(picture);
             OutputStream out = new FileOutputStream(outputFilePath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            Intent result = new Intent();
            result.putExtra(KEY_CONTENT_TYPE, intent.getStringExtra(KEY_CONTENT_TYPE));
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
