/*
 * A custom list row that shows one note card. It takes its child views once inflation finishes, so
 * every setter below needs onFinishInflate to have run. bindNote and bindWithKeyword fill the
 * title and second line from a NotesCardBean. setBackground and setFolderColor pick the skin and
 * the text colours, and smaller setters toggle the alarm, stamp, thumbnail and selection views.
 * Some state is shared between calls: updateThumb and setIsStamped set flags that getTitleMaxWidth
 * reads during bindNote, so those calls should come before binding. backgroundType caches the last
 * skin, and boundCard keeps the last card passed to bindNote.
 */
package com.android.notes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.android.notes.insertbmpplus.PartMarkers;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.AppUtils;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.widget.NotesListItemBgView;
import com.android.notes.widget.RoundedRectImageView;
import com.android.notes.widget.SearchTextSnippet;
import com.android.notes.widget.ShadowLayout;
import com.evmerel.calendar.sdk.CalendarManager;
import com.evmerel.calendar.sdk.VivoTime;
import com.evmerel.calendar.sdk.models.LunarDateInfo;

public class NoteListItem extends NoteBaseItem {
    private ShadowLayout cardView;
    public SearchTextSnippet titleView = null;
    private SearchTextSnippet firstContentView;
    public TextView dateView;
    private ImageView encryptedView;
    private RoundedRectImageView stampThumbView;
    private ImageView stampView;
    private View rightContentView;
    public ImageView thumbView = null;
    private ImageView titleCheckIcon;
    private ImageView firstCheckIcon;
    private NotesListItemBgView bgView;
    private View cardContentView;
    private RelativeLayout alarmTimeLayout;
    private TextView alarmTimeView;
    private TextView alarmLunarView;
    /**
     * Set only through setIsStamped. Read by setStampViewVisible and by getTitleMaxWidth, where it
     * takes the stamp icon's width off the title width.
     */
    private boolean stamped;
    private boolean checked;
    /**
     * While false, onTouchEvent consumes every touch. setItemClickable changes it together with
     * the enabled state and the text colours.
     */
    private boolean itemClickable = true;

    /**
     * Last skin type that setBackground applied. The value -1 means no skin is cached, so the next
     * setBackground call always runs in full; setFolderColor resets it to -1.
     */
    private int backgroundType = -1;
    /**
     * Written only by updateThumb. getTitleMaxWidth reads it to leave room for the thumbnail, so
     * an updateThumb call after bindNote does not change a split that has already been made.
     */
    private boolean hasThumb = false;
    private int baseMargin = 0;
    /**
     * Field initialisers run after the super constructor, so getResources() can already be used
     * here.
     */
    private int leftMarginEdit = getResources().getDimensionPixelSize(R.dimen.list_content_left_margin_edit);
    private int topMargin = getResources().getDimensionPixelSize(R.dimen.list_content_top_margin);
    private int bottomMargin = getResources().getDimensionPixelSize(R.dimen.list_content_bottom_margin);
    private int rightMarginNormal = getResources().getDimensionPixelSize(R.dimen.list_content_right_margin_normal);
    private int rightMarginEdit = getResources().getDimensionPixelSize(R.dimen.list_content_right_margin_edit);
    private int maxWidthNormal = getResources().getDimensionPixelSize(R.dimen.content_max_width_normal);
    private int maxWidth = getResources().getDimensionPixelSize(R.dimen.content_max_width);
    /**
     * The constructor's context. It is used for drawables, colours and the calendar SDK lookup.
     */
    private Context context;
    /**
     * Set only by bindNote; bindWithKeyword does not store its card. It stays null until the first
     * bindNote, and hasTopTag and hasMarkTag check for that.
     */
    private NotesCardBean boundCard;

    public NoteListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Each id must exist in the inflated layout. A missing one leaves its field null, and the
        // later setters that use it throw.
        super.onFinishInflate();
        cardView = findViewById(R.id.note_list_card_view);
        titleView = findViewById(R.id.note_title);
        firstContentView = findViewById(R.id.first_content);
        encryptedView = findViewById(R.id.encrypted_view);
        dateView = findViewById(R.id.date);
        rightContentView = findViewById(R.id.right_content);
        thumbView = findViewById(R.id.thumb_view);
        stampView = findViewById(R.id.stamp);
        stampThumbView = findViewById(R.id.stamp_thumb);
        bgView = findViewById(R.id.item_bg);
        cardContentView = findViewById(R.id.note_list_card_content_view);
        alarmTimeLayout = findViewById(R.id.alarm_time_layout);
        alarmTimeView = findViewById(R.id.alarm_time);
        alarmLunarView = findViewById(R.id.alarm_time_lunar);
        titleCheckIcon = findViewById(R.id.title_check_icon);
        firstCheckIcon = findViewById(R.id.first_check_icon);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consume touches while the item is not clickable
        if (!itemClickable) {
            // Returning true marks the event as handled, so the base View click and press handling
            // never sees it.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public boolean isStamped() {
        return this.stamped;
    }

    public void setIsStamped(boolean isStamped) {
        stamped = isStamped;
    }

    public void setStampViewVisible(boolean visible) {
        // Both conditions must hold, so setIsStamped(true) has to come before this call or the
        // stamp thumbnail stays gone.
        if (stamped && visible) {
            stampThumbView.setVisibility(View.VISIBLE);
        } else {
            stampThumbView.setVisibility(View.GONE);
        }
    }

    public void setImageTag(String tag) {
        thumbView.setTag(tag);
    }

    public void setStampImageTag(String tag) {
        stampThumbView.setTag(tag);
    }

    public void setStampBitmap(Bitmap stampBitmap, String path, boolean isDark) {
    }

    public void hideStamp(Bitmap stampBitmap, String path) {
        stampThumbView.setVisibility(View.GONE);
        // Hiding the stamp also clears the background view's selected state.
        bgView.setSelectedState(false);
    }

    @Override
    public boolean getIsChecked() {
        return checked;
    }

    public void setCheckTagVisible(boolean visible) {
    }

    public void setClockVisible(boolean visible) {
    }

    public void setRecordVisible(boolean visible) {
    }

    public void setDateText(String date, boolean showSticker) {
        // Every hyphen becomes a slash, so "3-4" shows as "3/4". A null date throws here.
        String dateText = date.replace("-", "/");
        dateView.setText(dateText);
    }

    public void setSuperBigFontSize(float size) {
    }

    /** The card that holds the note's row. */
    public ShadowLayout getNoteListView() {
        return cardView;
    }

    public View getContentView() {
        return cardView;
    }

    public boolean getItemClickable() {
        return itemClickable;
    }

    public TextView getDateView() {
        return dateView;
    }

    public void setSketchIconVisible(boolean visible) {
    }

    public void setEncryptedFlagVisible(boolean visible) {
        if (visible) {
            encryptedView.setVisibility(View.VISIBLE);
        } else {
            encryptedView.setVisibility(View.GONE);
        }
    }

    public void setItemClickable(boolean clickable) {
        this.itemClickable = clickable;
        // The enabled state follows the clickable flag. Only the title and date change colour; the
        // first content line keeps its colour.
        setEnabled(clickable);
        if (clickable) {
            titleView.setTextColor(getResources().getColor(R.color.center_title_color));
            dateView.setTextColor(getResources().getColor(R.color.center_title_color));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.content_color_disable));
            dateView.setTextColor(getResources().getColor(R.color.content_color_disable));
        }
    }

    public void setStampShow(boolean visible ) {
        stampView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    public void setFolderColor(int color) {
        // Type 9 may have left the text white. Default colours are restored before the folder
        // indicator is drawn.
        if (backgroundType == 9) { // No boat bg
            setContentWhite(false);
        }

        bgView.setIndicator(true, color);

        // Clearing the cache means a later setBackground with the same type applies its skin again
        // instead of returning early.
        backgroundType = -1;
    }

    public void setBackground(int type) {
        // Repeating the last type skips everything below, including the night-mode alpha.
        if (type == backgroundType) {
            return; // It will not change
        }
        backgroundType = type;

        // Every type except 9 first restores the default text colours. Type 9 handles colour
        // itself in its case.
        if (type != 9) {// boat no change
            setContentWhite(false);
        }
        switch (type) {
            case 1:
                bgView.setBackgroundResource(R.drawable.note_skin_in_list_letter);
                break;
            case 3:
                bgView.setBackgroundResource(R.drawable.note_skin_in_list_leaf);
                break;
            case 4:
                bgView.setBackgroundResource(R.drawable.note_skin_in_list_green);
                break;
            case 5:
                // Type 5 and any unlisted type both clear the skin drawable and hide the
                // indicator.
                bgView.setBackgroundResource(0);
                bgView.setIndicator(false, -1);
                break;
            case 6:
                bgView.setBackgroundResource(R.drawable.note_skin_in_list_flower);
                break;
            case 7:
                bgView.setBackgroundResource(R.drawable.note_skin_in_list_new_leaf);
                break;
            case 8:
                bgView.setBackgroundResource(R.drawable.note_skin_in_list_new_letter);
                break;
            case 9:
                // White text is set only in day mode. In night mode type 9 skips both colour
                // calls, so the text keeps whatever colours it had before.
                if (!AppUtils.isNightMode) {
                    setContentWhite(true);
                }
                bgView.setBackgroundResource(R.drawable.note_skin_in_list_boat);
                break;
            case 10:
                bgView.setBackgroundResource(R.drawable.note_skin_in_list_soda);
                break;
            case 11:
                bgView.setBackgroundResource(R.drawable.note_skin_in_list_new_white);
                break;
            case 12:
                bgView.setBackgroundResource(R.drawable.note_skin_in_list_grad_purple);
                break;
            case 13:
                bgView.setBackgroundResource(R.drawable.note_skin_in_list_grad_green);
                break;
            case 14:
                bgView.setBackgroundResource(R.drawable.note_skin_in_list_grad_red);
                break;
            case 15:
                bgView.setBackgroundResource(R.drawable.note_skin_in_list_grad_blue);
                break;
            // Types 16 and 17 leave the current skin drawable and indicator as they are.
            case 16:
            case 17:
                break;
            default:
                bgView.setBackgroundResource(0);
                bgView.setIndicator(false, -1);
                break;
        }

        // In night mode the skin is dimmed to 0.14 alpha, or 0.8 for type 5, and the title and
        // date are forced opaque. Day mode never resets these alphas here.
        if (AppUtils.isNightMode) {
            if (type != 5) {
                bgView.setAlpha(0.14f);
            } else {
                bgView.setAlpha(0.8f);
            }
            titleView.setAlpha(1f);
            dateView.setAlpha(1f);
        }
    }

    public void setStickTop(boolean stickTop) {
        bgView.setStickTop(stickTop);
    }
    /**
     * Both branches overwrite the title and date colours, including the disabled grey from
     * setItemClickable, so whichever of the two calls runs later decides those colours.
     */
    private void setContentWhite(boolean white) {
        if (white) {
            encryptedView.setImageResource(R.drawable.vd_list_encrypted_flag_white);
            titleView.setTextColor(getResources().getColor(R.color.white));
            dateView.setTextColor(getResources().getColor(R.color.white));
            firstContentView.setTextColor(getResources().getColor(R.color.white));
        } else {
            encryptedView.setImageResource(R.drawable.vd_list_encrypted_flag);
            int deputyColor = getResources().getColor(R.color.note_list_item_secondary_color);
            dateView.setTextColor(deputyColor);
            firstContentView.setTextColor(deputyColor);
            int primeColor = getResources().getColor(R.color.center_title_color);
            titleView.setTextColor(primeColor);
        }
    }

    public void setAlarmVisibility(boolean visiable) {
        alarmTimeLayout.setVisibility(visiable ? VISIBLE : GONE);
    }

    public void setAlarmTime(long alarmTime){
        // The alarm time is formatted by the app helper with a null second argument; this happens
        // for every region.
        alarmTimeView.setText(AppUtils.formatDateTimeForDisplay(alarmTime,null));
        // The lunar line is computed only in a Chinese region. Elsewhere, and whenever the lookup
        // below yields nothing usable, alarmLunarView keeps the text it showed before.
        if (LanguageUtils.isChineseRegion()){
            VivoTime vivoTime = new VivoTime();
            vivoTime.setTimeInMillis(alarmTime);
            LunarDateInfo lunarInfo = null;
            try {
                // Exceptions from the calendar SDK are logged and swallowed, which leaves
                // lunarInfo null.
                lunarInfo = CalendarManager.getSDKInstance(context).getLunarDate(vivoTime);
            } catch (Exception e) {
                NoteLog.error("NoteListItem", "<setAlarmTime> getLunarDate exception," + e.toString());
            }
            if (lunarInfo != null){
                String chineseDate = lunarInfo.getChineseDate();
                // Only strings longer than five characters are used, with the first five dropped.
                // A seven-character result, for example, shows its last two characters.
                if (!TextUtils.isEmpty(chineseDate)&& chineseDate.length()>5){
                    alarmLunarView.setText(chineseDate.substring(5));
                }
            }
        }
    }

    public void setAlarmTimeHeiglight(boolean isHeiglight) {
        // A highlighted alarm uses the button colour on both the time line and the lunar line.
        if (isHeiglight){
            alarmTimeView.setTextColor(context.getColor(R.color.button_color));
            alarmLunarView.setTextColor(context.getColor(R.color.button_color));
        } else {
            alarmTimeView.setTextColor(context.getColor(R.color.alarm_list_title_color));
            alarmLunarView.setTextColor(context.getColor(R.color.alarm_list_title_color));
        }
    }

    // Binds the title and first content lines of the note card
    public void bindNote(NotesCardBean notesCardBean, boolean hasCheckBox) {
        boundCard = notesCardBean;

        notesCardBean.initContent();


        // An encrypted card shows only its encrypted title on one ellipsized line. Both check
        // icons, both strike-throughs and the second line are cleared, so nothing from a
        // previously bound card stays visible.
        if (notesCardBean.isEncrypted()) {
            titleView.setText(notesCardBean.getEncryptedNotesTitle());
            titleView.setLines(1);
            titleView.setMaxLines(1);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleCheckIcon.setVisibility(View.GONE);
            titleView.setStrikeThrough(false);
            firstContentView.setVisibility(View.GONE);
            firstCheckIcon.setVisibility(View.GONE);
            firstContentView.setStrikeThrough(false);
        } else {

            String firstLineSource = notesCardBean.getFirstContent();
            // Part markers are stripped from the first line only, before checklist detection; the
            // second line is used as it comes.
            firstLineSource = PartMarkers.stripParts(firstLineSource);
            // A line counts as a checklist item when it starts with either mark, and as checked
            // only when it starts with BULLET_CHAR. The replaceAll removes every occurrence of
            // either mark anywhere in the line, then trims. For example, BULLET_CHAR + " milk"
            // becomes a checked item with the text "milk".
            boolean isFirstChecklist = firstLineSource.startsWith(NoteInfo.BULLET_CHAR) || firstLineSource.startsWith(NoteInfo.CIRCLE_CHAR);
            boolean isFirstChecked = firstLineSource.startsWith(NoteInfo.BULLET_CHAR);
            String firstLineText = firstLineSource.replaceAll(NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR, "").trim();


            String secondLineSource = notesCardBean.getSecondContent();
            boolean isSecondChecklist = secondLineSource.startsWith(NoteInfo.BULLET_CHAR) || secondLineSource.startsWith(NoteInfo.CIRCLE_CHAR);
            boolean isSecondChecked = secondLineSource.startsWith(NoteInfo.BULLET_CHAR);
            String secondLineText = secondLineSource.replaceAll(NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR, "").trim();

            // With no title, the first line becomes the title and the second line fills
            // firstContentView. An empty checklist line still shows, so that its icon row appears.
            String titleText = notesCardBean.getEditTitle();
            if (TextUtils.isEmpty(titleText)) {
                titleView.setText(firstLineText);
                if (!TextUtils.isEmpty(secondLineText) || isSecondChecklist) {
                    firstContentView.setText(secondLineText);
                    firstContentView.setVisibility(View.VISIBLE);
                } else {
                    firstContentView.setVisibility(View.GONE);
                }

                if (isFirstChecklist){
                    titleCheckIcon.setVisibility(View.VISIBLE);
                    titleCheckIcon.setEnabled(isFirstChecked);
                    titleView.setStrikeThrough(isFirstChecked);
                } else {
                    titleCheckIcon.setVisibility(View.GONE);
                    titleView.setStrikeThrough(false);
                }

                if (isSecondChecklist){
                    firstCheckIcon.setVisibility(View.VISIBLE);
                    firstCheckIcon.setEnabled(isSecondChecked);
                    firstContentView.setStrikeThrough(isSecondChecked);
                } else {
                    firstCheckIcon.setVisibility(View.GONE);
                    firstContentView.setStrikeThrough(false);
                }

                // A long first line is wrapped only when neither line is a checklist.
                // splitFirstLine then cuts it at the first layout line, and the remainder replaces
                // the second line.
                if (!isFirstChecklist && !isSecondChecklist){
                    int titleMaxWidth = getTitleMaxWidth(hasCheckBox);
                    if (notesCardBean.isTitleMultiLines(titleView, titleMaxWidth)){
                        titleView.setSingleLine(false);
                        titleView.setMaxLines(1);
                        String[] noteContent = splitFirstLine(titleView, titleMaxWidth);
                        // The split is written back into the bean: its edit title becomes the
                        // head. Binding the same bean again therefore takes the titled branch
                        // below.
                        notesCardBean.setEditTitle(noteContent[0]);
                        notesCardBean.setFirstContent(noteContent[1]);
                        titleView.setText(noteContent[0]);
                        titleView.setEllipsize(TextUtils.TruncateAt.END);
                        firstContentView.setText(noteContent[1]);
                        firstContentView.setVisibility(View.VISIBLE);
                        firstCheckIcon.setVisibility(View.GONE);
                        firstContentView.setStrikeThrough(false);
                    } else {
                        titleView.setLines(1);
                        titleView.setSingleLine(true);
                        titleView.setMaxLines(1);
                    }
                } else {
                    titleView.setLines(1);
                    titleView.setSingleLine(true);
                    titleView.setMaxLines(1);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                // With a title, the title never gets a check icon. The first content line moves
                // into firstContentView and carries its own checklist state.
                titleView.setText(titleText);

                titleCheckIcon.setVisibility(View.GONE);
                titleView.setStrikeThrough(false);


                if (!TextUtils.isEmpty(firstLineText)) {
                    titleView.setSingleLine(true);
                    titleView.setMaxLines(1);
                    titleView.setLines(1);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    firstContentView.setText(firstLineText);
                    firstContentView.setVisibility(View.VISIBLE);
                    if (isFirstChecklist){
                        firstCheckIcon.setVisibility(View.VISIBLE);
                        firstCheckIcon.setEnabled(isFirstChecked);
                        firstContentView.setStrikeThrough(isFirstChecked);
                    } else {
                        firstCheckIcon.setVisibility(View.GONE);
                        firstContentView.setStrikeThrough(false);
                    }
                } else {
                    // A title with no first line below it is split across the two views in the
                    // same way as an untitled first line.
                    int titleMaxWidth = getTitleMaxWidth(hasCheckBox);
                    if (notesCardBean.isTitleMultiLines(titleView, titleMaxWidth)){
                        titleView.setSingleLine(false);
                        titleView.setMaxLines(1);
                        String[] noteContent = splitFirstLine(titleView, titleMaxWidth);
                        notesCardBean.setEditTitle(noteContent[0]);
                        notesCardBean.setFirstContent(noteContent[1]);
                        titleView.setText(noteContent[0]);
                        firstContentView.setText(noteContent[1]);
                        firstContentView.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setLines(1);
                        titleView.setMaxLines(1);
                        titleView.setSingleLine(true);
                        firstContentView.setVisibility(View.GONE);
                    }
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    firstCheckIcon.setVisibility(View.GONE);
                    firstContentView.setStrikeThrough(false);
                }
            }

        }

        // The background's reserved flag is set when the title allows more than one line or the
        // second view is showing.
        boolean hasMoreLine = titleView.getMaxLines()>1 || firstContentView.getVisibility()==View.VISIBLE;
        bgView.setReserved(hasMoreLine);

    }

    /**
     * Lays out the current title text at the given width, using the view's paint, a spacing
     * multiplier of 1 and the resource's extra spacing. It returns the first layout line and the
     * untrimmed remainder. For example, "Shopping list for the weekend" at a width that fits
     * "Shopping list for " gives that head and "the weekend". Empty text gives two empty strings.
     */
    private String[] splitFirstLine(TextView titleTv, int width){
        String text = titleTv.getText().toString();
        String[] split = {text, ""};
        StaticLayout staticLayout = new StaticLayout(text, titleTv.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1, NotesApplication.getInstance().getResources().getDimension(R.dimen.note_list_item_title_line_spacing_extra), false);
        int lineStart = staticLayout.getLineStart(0);
        int lineEnd = staticLayout.getLineEnd(0);
        split[0] = text.substring(lineStart,lineEnd);
        split[1] = text.substring(lineEnd);
        return split;
    }

    private int getTitleMaxWidth(boolean hasCheckBox){
        int widthPixels = DisplayHelper.getInstance().getScreenWidth();
        Resources resources = NotesApplication.getInstance().getResources();
        // Width is the screen width minus twice the item padding and the list's left and right
        // margins. For example, 1080 − 2×48 − 24 − 24 = 936.
        float width = widthPixels - 2* resources.getDimension(R.dimen.notes_list_item_padding)-resources.getDimension(R.dimen.note_list_view_left_margin)-resources.getDimension(R.dimen.note_list_view_right_margin);
        // A stamp takes precedence, so at most one icon width is removed. With a 120 px thumbnail
        // and a 16 px margin, 936 becomes 800; the cast drops any fraction.
        if (isStamped()){
            return (int) (width-(resources.getDimension(R.dimen.note_list_stamp_icon_width_height)+resources.getDimension(R.dimen.note_list_stamp_icon_end_margin)));
        } else if (hasCheckBox || hasThumb){
            return (int) (width-(resources.getDimension(R.dimen.note_list_thumb_width_height)+resources.getDimension(R.dimen.note_list_thumb_end_margin)));
        } else {
            return (int) width;
        }
    }

    public void bindWithKeyword(NotesCardBean notesCardBean, String query) {
        // Search mode stretches both text views to match the parent width. bindNote never sets
        // these widths back.
        titleView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        firstContentView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (notesCardBean.isEncrypted()) {
            // An encrypted card is matched against its encrypted title only, and the second line
            // is hidden.
            titleView.setSearchText(notesCardBean.getEncryptedNotesTitle().toString(), query, true);
            firstContentView.setVisibility(GONE);
        } else {
            String titleText = notesCardBean.getEditTitle();
            // Search uses the whole tag-free content with parts stripped, not the first and second
            // lines that bindNote uses.
            String contentText = PartMarkers.stripParts(notesCardBean.getNotesNoTagContent());
            if (TextUtils.isEmpty(titleText)) {
                titleView.setSearchText(contentText, query, notesCardBean.isEncrypted());
                firstContentView.setVisibility(GONE);
            } else {
                titleView.setSearchText(titleText, query, notesCardBean.isEncrypted());
                // Skips the title line that the saved content starts with. For example, title
                // "abc" and content "abc\nxyz" leave "xyz"; other content is shown whole.
                int titleCount = (titleText + "\n").length();
                if (contentText.startsWith(titleText + "\n")){
                    contentText = contentText.substring(titleCount).trim();
                }
                if (TextUtils.isEmpty(contentText)) {
                    firstContentView.setVisibility(GONE);
                } else {
                    firstContentView.setSearchText(contentText, query, notesCardBean.isEncrypted());
                    firstContentView.setVisibility(View.VISIBLE);
                }
            }


        }
        // The same reserved rule as in bindNote, applied after the search layout.
        boolean hasMoreLine = titleView.getMaxLines()>1 || firstContentView.getVisibility()==View.VISIBLE;
        bgView.setReserved(hasMoreLine);
    }

    // hasTable: if content type is table or not
    public boolean updateThumb(boolean hasTable, boolean hasPicture,
                               boolean hasAudio) {
        // The checks have a fixed precedence: a picture hides the thumbnail, then audio shows it,
        // then a table shows the table drawable. The audio case sets no drawable here, so it shows
        // whatever image the view already holds.
        if (hasPicture) {
            thumbView.setVisibility(GONE);
        } else if (hasAudio) {
            thumbView.setVisibility(VISIBLE);
        } else {
            if (hasTable) {
                Drawable drawable = context.getDrawable(R.drawable.table_thumb);
                thumbView.setImageDrawable(drawable);
                thumbView.setVisibility(VISIBLE);
            } else {
                thumbView.setVisibility(GONE);
            }

        }
        // The result is stored for getTitleMaxWidth, so this call should come before bindNote if
        // the title width is to reflect it.
        hasThumb = thumbView.getVisibility() == VISIBLE;
        return hasThumb;
    }

    public void setCardPadding(int top, int bottom) {
        // Only the top and bottom padding change; the existing start and end padding values are
        // reused.
        cardView.setPadding(cardView.getPaddingStart(),top,cardView.getPaddingEnd(),bottom);
    }

    public void setItemSelected(boolean isSelected) {
        if (isSelected) {
            if (AppUtils.isNightMode) {
                // Selection is drawn as a foreground over the card content, with a separate
                // drawable for night mode. Passing null clears it.
                cardContentView.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.note_list_item_selected_bg_dark));
            } else {
                cardContentView.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.note_list_item_selected_bg));
            }
        } else {
            cardContentView.setForeground(null);
        }

    }

    @Keep
    public void setStickTopBgColor(int color) {
        // @Keep stops code shrinking from removing or renaming this setter, so it can still be
        // reached by name at run time.
        bgView.setStickTopBgColor(color);
    }

    /** The note bound last. */
    public NotesCardBean getNotesCardBean() {
        return boundCard;
    }

    public boolean hasTopTag() {
        // Returns false until bindNote has stored a card.
        return boundCard != null && boundCard.isStickTop();
    }

    /** The note carries an importance mark. */
    public boolean hasMarkTag() {
        // Any importance level above zero counts. This is false before the first bindNote.
        return boundCard != null && boundCard.getImportantLevel() > 0;
    }

    /** The importance dots slid in from the start side and from the end side. */
    public View getItemLeftView() {
        // Each call does a fresh findViewById with no caching, and returns null if the layout
        // lacks the id.
        return findViewById(R.id.left_action_layout);
    }

    public View getItemRightView() {
        return findViewById(R.id.rightActionLayout);
    }

    public TextView getImportanceTextView() {
        return findViewById(R.id.importance_text);
    }
}
