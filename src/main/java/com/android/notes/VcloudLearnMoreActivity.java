package com.android.notes;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.android.notes.span.NotesBulletSpan;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.NotesTitleView;

/**
 * Shows a learn-more page with a back-button title and two text items, each drawn as a single
 * bulleted paragraph.
 */
public class VcloudLearnMoreActivity extends Activity {
    private TextView firstItem;
    private TextView secondItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcloud_learn_more);

        initViews();
    }

    private void initViews() {
        NotesTitleView title = (NotesTitleView) findViewById(R.id.note_title);
        title.setCenterText(getString(R.string.learn_more));
        title.showLeftButton();
        title.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        // The back button only finishes the activity.
        title.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.getLeftButton().setContentDescription(getResources().getString(R.string.return_button_text));
        StaticUtils.switchViewNightMode(title.getLeftButton(), 0);

        firstItem = (TextView) findViewById(R.id.learn_more_item_first);
        secondItem = (TextView) findViewById(R.id.learn_more_item_second);
        // One span instance serves both items; its indent is the page start margin, truncated to
        // whole pixels.
        NotesBulletSpan mSpan = new NotesBulletSpan(this,
                (int) (getResources().getDimension(R.dimen.page_item_start_margin)));
        String firstItemText = getString(R.string.vcloud_learn_more_item_first);
        String secondItemText = getString(R.string.vcloud_learn_more_item_second);
        SpannableStringBuilder firstItemBuilder = new SpannableStringBuilder(firstItemText);
        // The span covers the whole string; SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing over
        // text inserted at either edge.
        firstItemBuilder.setSpan(mSpan, 0, firstItemText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        firstItem.setText(firstItemBuilder);
        SpannableStringBuilder secondItemBuilder = new SpannableStringBuilder(secondItemText);
        secondItemBuilder.setSpan(mSpan, 0, secondItemText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondItem.setText(secondItemBuilder);
    }
}
