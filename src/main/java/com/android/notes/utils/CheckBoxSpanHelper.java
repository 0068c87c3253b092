/*
 * Turns the bullet and circle marker characters in note text into checkbox pictures.
 * addCheckBoxSpans finds each marker, puts a checked picture on a bullet and an unchecked one on a
 * circle, then adds an indent span from the marker to the end of its line. getCheckBoxBitmap draws
 * those pictures, scaled to the size stored by setCheckBoxSize when the font scale is above 1. The
 * size and the padding are static and shared, so setCheckBoxSize must run first for them to take
 * effect; until then the padding is 0.
 */
package com.android.notes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckBoxSpanHelper {
    /**
     * -1 means no size has been set, and getCheckBoxBitmap then keeps the drawable's own size.
     */
    private static int checkBoxSize = -1;
    private static int leadingPadding = 0;

    public static void setCheckBoxSize(int size) {
        checkBoxSize = size;
        // The padding is read only here, so the indent has no start padding until a size has been
        // set once.
        leadingPadding=NotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.leadingspan_padding_start);
    }

    /**
     * Add CheckBox spans to span string, show checkbox ui.
     */
    public static SpannableStringBuilder addCheckBoxSpans(SpannableStringBuilder span) {
        Context context = NotesApplication.getInstance();
        Pattern bullet_pattern = Pattern.compile(NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR);
        // A snapshot of the text, used to find line ends; the spans added below don't change
        // characters, so indices into it stay valid.
        String originSpannedTxt = span.toString();
        Bitmap checkBoxSelect = getCheckBoxBitmap(true);
        Bitmap checkBoxUnselect = getCheckBoxBitmap(false);
        NotesImageSpan bulletCheckBoxSelect = null;
        NotesImageSpan bulletCheckBoxUnselect = null;
        final int bitmapV = 1;
        // The indent is this picture's width past the padding, so the text lines up after the
        // checkbox.
        int bulletWidth = checkBoxSelect.getWidth();
        Matcher bullet_matcher = bullet_pattern.matcher(span);
        // add image span and leading span
        while (bullet_matcher.find()) {
            NotesImageSpan selectSpans[] = span.getSpans(bullet_matcher.start(), bullet_matcher.end(), NotesImageSpan.class);
            // A marker that already carries an image keeps it, so running this again on the same
            // text doesn't stack pictures.
            if (selectSpans == null || selectSpans.length == 0) {
                if (NoteInfo.BULLET_CHAR.equals(bullet_matcher.group())) {
                    bulletCheckBoxSelect = new NotesImageSpan(context, checkBoxSelect, bitmapV);
                    span.setSpan(bulletCheckBoxSelect, bullet_matcher.start(), bullet_matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    bulletCheckBoxUnselect = new NotesImageSpan(context, checkBoxUnselect, bitmapV);
                    span.setSpan(bulletCheckBoxUnselect, bullet_matcher.start(), bullet_matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            NotesCheckLeadingSpan leadingSpans[] = span.getSpans(bullet_matcher.start(), bullet_matcher.end(), NotesCheckLeadingSpan.class);
            // A marker that already has an indent span is left as is; its image was handled above.
            if (leadingSpans != null && leadingSpans.length != 0) {
                continue;
            }
            // The marker at start is not a newline, so indexOf gives either a later index or -1.
            // For "•a\n○b" the first indent covers 0 to 2; for the last line, with no newline
            // after it, -1 fails the test and the span runs to the end of the text.
            if (originSpannedTxt.indexOf("\n", bullet_matcher.start()) > bullet_matcher.start()) {
                span.setSpan(new NotesCheckLeadingSpan(leadingPadding, leadingPadding + bulletWidth),
                        bullet_matcher.start(), originSpannedTxt.indexOf("\n", bullet_matcher.start()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                span.setSpan(new NotesCheckLeadingSpan(leadingPadding, leadingPadding + bulletWidth),
                        bullet_matcher.start(), originSpannedTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return span;
    }


    public static Bitmap getCheckBoxBitmap(boolean checked) {
        Context context = NotesApplication.getInstance();
        // The checked drawable's intrinsic size is the default for both states.
        Drawable drawable = context.getResources().getDrawable(R.drawable.vd_check_box_select, null);
        // default checkbox heiht
        int checkboxHeight = drawable.getIntrinsicHeight();
        // default checkbox width
        int checkboxWidth = drawable.getIntrinsicWidth();
        Bitmap bitmap;
        if (checked) {
            bitmap = AppUtils.getBitmapFromSvg(context, R.drawable.vd_check_box_select);
        } else {
            bitmap = AppUtils.getBitmapFromSvg(context, R.drawable.vd_check_box_unselect);
        }
        // Exceptions in the scaling step are swallowed, and the picture is resized with whatever
        // sizes were set by then.
        try {
            // Only with a font scale above 1 and a stored size: the height becomes that size and
            // the width keeps the ratio. A picture 60 wide, with an intrinsic height of 60 and a
            // stored size of 90, becomes 90 by 90.
            if (AppUtils.fontScaleBig > 1.0f && -1 != checkBoxSize) {
                checkboxHeight = checkBoxSize;
                checkboxWidth = (bitmap.getWidth() * checkboxHeight)
                        / context.getResources().getDrawable(R.drawable.vd_check_box_select, null).getIntrinsicHeight();
            }
        } catch (Exception ex) {
        }
        // The picture is always resized to the chosen width and height before it is returned.
        bitmap = Bitmap.createScaledBitmap(bitmap, checkboxWidth, checkboxHeight, true);
        return bitmap;
    }
}
