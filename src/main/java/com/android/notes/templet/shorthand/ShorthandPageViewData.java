/*
 * View data for one shorthand page entry, stored as JSON. The JSON holds a timestamp under
 * layout-date and either text under layout-paragraph1 or an image path under layout-paragraph2.
 * Parsing fills a date string, an internal spannable and a hasImage flag. The one-argument parse
 * also wraps an image path in a ShorthandImageSpan and reads JSON only once per instance. setImg,
 * setText and setContent write back into the JSON kept by the base class, blanking whichever
 * content key is not used, and text renderings drop the body whenever an image is present.
 */
package com.android.notes.templet.shorthand;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.android.notes.NotesBaseApplication;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.templet.viewdata.BaseSpanViewData;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NoteDataManager;

import notedata.NoteViewData;

import org.json.JSONException;
import org.json.JSONObject;

public class ShorthandPageViewData extends BaseSpanViewData {


  public static final String TIME_PATTERN = "HH:mm";

  public static final String KEY_DATE = "layout-date";
  public static final String KEY_CONTENT_IMG = "layout-paragraph2";
  public static final String KEY_CONTENT_TEXT = "layout-paragraph1";

  public static final String STR_IMG = "IMG_00000000_00000011_gallery.png";

  /**
   * Epoch milliseconds as a string. Set to the current time at construction, and when parsed JSON
   * lacks a date.
   */
  private String mDate;
  private boolean hasImage;
  /**
   * Copied by the copy constructor, so a duplicate of a parsed instance does not parse again.
   */
  private boolean firstTimeParse = true;

  private android.content.Context mContext;
  private SpannableStringBuilder mSpannableInternal;

  public ShorthandPageViewData(int type) {
    super(type);
    mContext = NotesBaseApplication.getInstance().getApplicationContext();
    mDate = String.valueOf(System.currentTimeMillis());
    mSpannableInternal = new SpannableStringBuilder();
  }

  /**
   * A JSON error keeps whatever fields were set before it, yet the flag still turns false, so that
   * input is not parsed again by this instance. The image span covers the full path text, from 0
   * to its length.
   */
  @Override
  public void parseData(String str) {
    if (firstTimeParse) {
      try {
        JSONObject json = new JSONObject(str);
        mDate = json.optString(KEY_DATE, String.valueOf(System.currentTimeMillis()));
        mSpannableInternal = new SpannableStringBuilder();
        String imgPath = json.optString(KEY_CONTENT_IMG);
        if (TextUtils.isEmpty(imgPath)) {
          String text = json.optString(KEY_CONTENT_TEXT);
          mSpannableInternal.append(text);
          hasImage = false;
        } else {
          mSpannableInternal.append(imgPath);
          SpeedDefaults ib = SpeedDefaults.create(mContext, imgPath, false);
          ShorthandImageSpan span = new ShorthandImageSpan(mContext, ib);
          mSpannableInternal.setSpan(span, 0, mSpannableInternal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          hasImage = true;
        }
      } catch (JSONException e) {
        LogUtils2.error(AppHolder.TAG, "parseData ", e);
      }
      firstTimeParse = false;
    }

  }


  @Override
  public ShorthandPageViewData duplicate() {
    return new ShorthandPageViewData(this);
  }

  /**
   * Image entries give only the formatted date. Text entries with mIsAiSelect set give only the
   * body, and others give both, each line ending in a newline. spanString and order are not read.
   */
  @Override
  public String getRepresentation(Spannable spanString, int order) {
    if (hasImage()) {
      return getFormattedDate() + "\n";
    }
    if (mIsAiSelect) {
      return mSpannableInternal + "\n";
    }
    return getFormattedDate() + "\n" + mSpannableInternal + "\n";
  }

  // Copy constructor.
  public ShorthandPageViewData(ShorthandPageViewData other) {
    super(other);
    this.mContext = other.mContext;
    this.mDate = other.mDate;
    // A fresh builder, so later edits to the copy's text do not reach the original.
    this.mSpannableInternal = new SpannableStringBuilder(other.mSpannableInternal);
    this.hasImage = other.hasImage;
    this.firstTimeParse = other.firstTimeParse;
  }

  /**
   * Reads the JSON on every call and keeps an image path as plain text, with no ShorthandImageSpan
   * attached. The boolean argument is not read.
   */
  @Override
  protected void parseData(String str, boolean z) {
    try {
      JSONObject json = new JSONObject(str);
      mDate = json.optString("layout-date", String.valueOf(System.currentTimeMillis()));
      mSpannableInternal = new SpannableStringBuilder();
      String imgPath = json.optString("layout-paragraph2");
      if (TextUtils.isEmpty(imgPath)) {
        mSpannableInternal.append(json.optString("layout-paragraph1"));
        hasImage = false;
      } else {
        mSpannableInternal.append(imgPath);
        hasImage = true;
      }
    } catch (JSONException e) {
      LogUtils2.error(AppHolder.TAG, "parseData ", e);
    }
  }

  /**
   * Anything other than this type, including null, yields an empty string.
   */
  public static SpannableString getContentForWidget(BaseSpanViewData shorthandPageViewData) {
    if (shorthandPageViewData instanceof ShorthandPageViewData) {
      ShorthandPageViewData pageViewData = (ShorthandPageViewData) shorthandPageViewData;
      return new SpannableString(pageViewData.getContent());
    } else {
      return new SpannableString("");
    }

  }

  /**
   * True when there is no current note or note info; only a display type other than 1 makes it
   * false.
   */
  private boolean isSmallPicture() {
    NoteViewData noteViewData = NoteDataManager.getInstance().getCurrentNoteData();
    boolean isSmallPicture = true;
    if (noteViewData != null) {
      NoteInfo noteInfo = noteViewData.getNoteInfo();
      if (noteInfo != null && 1 != noteInfo.getImageDisplayType()) {
        isSmallPicture = false;
      }
    }
    return isSmallPicture;
  }

  @Override
  public String filterAllTag() {
    ShorthandImageSpan[] shorthandImageSpans = mSpannableInternal.getSpans(0, mSpannableInternal.length(), ShorthandImageSpan.class);
    // Text entries give the body plus a trailing space. Image entries give a single space, so the
    // path never appears.
    if (!hasImage) {
      String textStr = mSpannableInternal.toString();
      return textStr + " ";
    }
    return " ";
  }

  public Spannable getContent() {
    return mSpannableInternal;
  }

  public String getDate() {
    return mDate;
  }

  public CharSequence getFormattedDate() {
    // A date that does not parse as a long falls back to this fixed timestamp literal instead of
    // throwing.
    long dateTimestamp = 1646124060633l;
    try {
      dateTimestamp = Long.valueOf(mDate);
    } catch (NumberFormatException e) {
      // Do nothing.
    }
    return TimeFormatUtils.formatTime(dateTimestamp, 172800000L, TIME_PATTERN);
  }

  @Override
  public int getLayoutId() {
    return 2131493676;
  }

  @Override
  public boolean hasImage() {
    return hasImage;
  }

  public void setContent(Spannable content) {
    this.mSpannableInternal = new SpannableStringBuilder(content);
    updateSpannableString();
  }

  /**
   * Reads the base class JSON, sets the path, blanks the text and writes it back, and only then
   * updates the local fields, so a JSON error leaves them unchanged. No ShorthandImageSpan is
   * attached.
   */
  public void setImg(String imgFilePath) {
    String str = getSpanStringNoTag();
    try {
      JSONObject json = new JSONObject(str);
      json.put(KEY_CONTENT_IMG, imgFilePath);
      json.put(KEY_CONTENT_TEXT, "");
      updateSpanStringNoTag(json.toString());
      mSpannableInternal = new SpannableStringBuilder(imgFilePath);
      hasImage = true;
    } catch (JSONException e) {
      LogUtils2.error(AppHolder.TAG, "setImg", e);
    }
  }

  /**
   * Mirror of setImg: the image key is blanked and the text stored.
   */
  public void setText(String text) {
    String str = getSpanStringNoTag();
    try {
      JSONObject json = new JSONObject(str);
      json.put(KEY_CONTENT_IMG, "");
      json.put(KEY_CONTENT_TEXT, text);
      updateSpanStringNoTag(json.toString());
      mSpannableInternal = new SpannableStringBuilder(text);
      hasImage = false;
    } catch (JSONException e) {
      LogUtils2.error(AppHolder.TAG, "setText", e);
    }
  }

  @Override
  public String toString() {
    return "ShorthandPageViewData" + "{" + "mDate='" + getFormattedDate() + '\'' + ", text='" +
        mSpannableInternal + '\'' + '}';
  }

  /**
   * Decides by spans rather than hasImage. A body holding any ShorthandImageSpan goes under the
   * image key, otherwise under the text key, and the date is rewritten each time.
   */
  protected void updateSpannableString() {
    LogUtils2.debug(AppHolder.TAG, "updateSpannableString, mDate = " + mDate);
    String str = getSpanStringNoTag();
    try {
      JSONObject json = new JSONObject(str);
      json.put(KEY_DATE, mDate);
      if (mSpannableInternal.getSpans(0, mSpannableInternal.length(), ShorthandImageSpan.class).length == 0) {
        json.put(KEY_CONTENT_IMG, "");
        json.put(KEY_CONTENT_TEXT, mSpannableInternal);
      } else {
        json.put(KEY_CONTENT_IMG, mSpannableInternal);
        json.put(KEY_CONTENT_TEXT, "");
      }
      super.updateSpanStringNoTag(json.toString());
    } catch (JSONException e) {
      LogUtils2.error(AppHolder.TAG, "updateSpannableString", e);
    }
  }

}
