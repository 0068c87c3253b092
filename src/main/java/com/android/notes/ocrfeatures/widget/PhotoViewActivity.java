package com.android.notes.ocrfeatures.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.android.notes.R;
import com.android.notes.component.ai.AISdkIRProxy;
import com.android.notes.component.ai.DetectCallback;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.LogUtils;
import com.vivo.camerascan.TextPreviewActivity;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The pictures of a note, paged (extras "ImagesUri", "Index"), as the editor opens them. Its
 * extract button reads the text of the picture on screen through the AI engine and hands it to the
 * text preview, whose insert puts it into the note.
 */
public class PhotoViewActivity extends Activity {
    private static final String TAG = "PhotoViewActivity";

    private ArrayList<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        images = BundleUtils.getArrayList(extras, "ImagesUri", new ArrayList<>());
        PhotoViewFragment fragment = new PhotoViewFragment();
        fragment.setArguments(extras);
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    /** The fragment's page exists from the start on. */
    @Override
    protected void onStart() {
        super.onStart();
        findViewById(R.id.extract_custom_view).setOnClickListener(v -> extractText());
    }

    /** Reads the picture on screen; the text goes to the text preview. */
    private void extractText() {
        ViewPager2 pager = findViewById(R.id.id_7f090554);
        if (pager == null || pager.getCurrentItem() >= images.size()) {
            return;
        }
        String image = images.get(pager.getCurrentItem());
        AISdkIRProxy.INSTANCE.ocrAnalysis(decode(image), image, new DetectCallback() {
            @Override
            public void onOcrResult(String imageId, String text, int index) {
                if (text.trim().isEmpty()) {
                    onFail(200, index);
                    return;
                }
                Intent preview = new Intent(PhotoViewActivity.this, TextPreviewActivity.class);
                preview.putExtra("extract_words", text);
                preview.putExtra("extract_picture_num", 1);
                preview.putExtra("from_activity", "com.android.notes.EditWidget");
                startActivity(preview);
            }

            @Override
            public void onFail(int code, int index) {
                LogUtils.i(TAG, "no text read from the picture: " + code);
                Toast.makeText(PhotoViewActivity.this, R.string.ocr_no_text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private Bitmap decode(String image) {
        try (InputStream in = getContentResolver().openInputStream(photoview.PhotoPagerAdapter.toUri(image))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtils.e(TAG, "decode " + image, e);
            return null;
        }
    }
}
