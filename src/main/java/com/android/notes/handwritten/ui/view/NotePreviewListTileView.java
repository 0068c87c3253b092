/*
 * Builds a note title bar from an inflated layout and lays it out for the current device type,
 * recycle-bin state and picture-in-picture state. Clicks on the back button, edit button, title
 * and right button are forwarded to one OnTileActionListener. setDeviceType picks which controls
 * show and then applies matching margins. setInRecycleBin and setIsPicInPic override parts of
 * that, and setIsPicInPic can call setDeviceType again to restore type 3. Edit button colours
 * follow the light or regular toolbar style and are reapplied when the right icon changes.
 */
package com.android.notes.handwritten.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.utils.DisplayUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.DrawableUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.ViewRecycler;
import com.android.notes.utils.ViewTouchUtils;
import com.android.notes.widget.NotesSymbolButton;
import com.android.notes.widget.NotesSymbolImageView;

public class NotePreviewListTileView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;

    private ConstraintLayout titleContainer;
    private TextView titleView;
    private ImageView rightBtn;
    private NotesSymbolImageView backBtn;
    private NotesSymbolButton editBtn;
    private TextView previewBtn;
    private View dividerLine;

    /**
     * Values 1 and 3 get their own branches in setDeviceType and setLayoutParams; setIsPicInPic
     * also singles out 2.
     */
    private int deviceType;
    /**
     * While true, setDeviceType stores the type but changes no visibility, and setIsPicInPic does
     * nothing.
     */
    private boolean inRecycleBin;
    private boolean isPicInPic = false;

    /**
     * May be null; clicks are then ignored.
     */
    private OnTileActionListener listener;


    public interface OnTileActionListener {
        void onBackClick();

        void onEditClick();

        void onRightBtnClick(View view);

        void onTitleClick();
    }

    public NotePreviewListTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotePreviewListTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without a root, so the layout's own root params are not used; the addView call
        // below gives it full width and 70 dp height.
        titleContainer = (ConstraintLayout) inflater.inflate(R.layout.handwritten_layout_note_preview_list_title_view, null);
        rightBtn = titleContainer.findViewById(R.id.right_btn);
        rightBtn.setOnClickListener(this);
        // The wrapper around the right button also reports clicks, giving a larger tap target that
        // routes to the same callback.
        titleContainer.findViewById(R.id.right_btn_root).setOnClickListener(this);
        backBtn = titleContainer.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        titleView = titleContainer.findViewById(R.id.title);
        FontUtils.applyDefaultFontToPaint(titleView.getPaint(), FontUtils.FontWeight.LEGACY_W750);
        titleView.setOnClickListener(this);
        editBtn = titleContainer.findViewById(R.id.edit_btn);
        FontUtils.applyDefaultFontToPaint(editBtn.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        editBtn.setOnClickListener(this);
        ViewRecycler.applyStyle(editBtn);
        previewBtn = (TextView) titleContainer.findViewById(R.id.preview_btn);
        FontUtils.applyDefaultFontToPaint(previewBtn.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        // The preview button gets no click listener, so onClick never sees it.
        previewBtn.setOnClickListener(null);
        ViewRecycler.applyStyle(previewBtn);
        dividerLine = titleContainer.findViewById(R.id.divider_line);
        ViewRecycler.applyStyle(dividerLine);
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 70f)));
        ViewTouchUtils.expandTouchArea(rightBtn, 5);
        ViewTouchUtils.expandTouchArea(backBtn, 5);
        // Runs once here; later calls come from setRightBtn.
        updateEditBtnColor();
    }


    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    private void updateEditBtnColor() {
        if (editBtn != null) {
            // With symbol support the colours go to the symbol; otherwise a tinted edit drawable
            // is set instead. The text colour is set either way.
            if (ResourceUtils2.isSymbolSupported()) {
                editBtn.setSymbolColors(getColorStateList());
            } else {
                DrawableUtils.setTintedDrawable(editBtn, getColorStateList(),
                        R.drawable.handwritten_icon_edit_20);
            }

            editBtn.setTextColor(getColorStateList());
        }
    }

    private ColorStateList getColorStateList() {
        // Picks the light colour list when the shared style is light, the regular one otherwise.
        return ViewRecycler.isLightStyle() ?
                getResources().getColorStateList(R.color.handwritten_bottom_toolbar_icon_light_color, null) :
                getResources().getColorStateList(R.color.handwritten_bottom_toolbar_icon_color, null);
    }

    /**
     * The casts require the back and preview buttons inside a ConstraintLayout and the right
     * button inside a FrameLayout, as in the inflated layout.
     */
    private void setLayoutParams(int deviceType) {
        ConstraintLayout.LayoutParams backParams = (ConstraintLayout.LayoutParams) backBtn.getLayoutParams();
        FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) rightBtn.getLayoutParams();
        ConstraintLayout.LayoutParams previewParams = (ConstraintLayout.LayoutParams) previewBtn.getLayoutParams();
        // Types 1 and 3 share all margins and differ only in minimum height, 74 dp against 64 dp.
        if (deviceType == 1) {
            titleContainer.setMinHeight(DisplayUtils.dp2px(context, 74));
            backParams.setMargins(DisplayUtils.dp2px(context, 24), DisplayUtils.dp2px(context, 30), DisplayUtils.dp2px(context, 0), DisplayUtils.dp2px(context, 16));
            backBtn.setLayoutParams(backParams);

            rightParams.setMargins(DisplayUtils.dp2px(context, 0), DisplayUtils.dp2px(context, 0), DisplayUtils.dp2px(context, 24), DisplayUtils.dp2px(context, 0));
            rightBtn.setLayoutParams(rightParams);

            previewParams.setMargins(DisplayUtils.dp2px(context, 0), DisplayUtils.dp2px(context, 28), DisplayUtils.dp2px(context, 18), DisplayUtils.dp2px(context, 14));
            previewBtn.setLayoutParams(previewParams);
        } else if (deviceType == 3) {
            titleContainer.setMinHeight(DisplayUtils.dp2px(context, 64));
            backParams.setMargins(DisplayUtils.dp2px(context, 24), DisplayUtils.dp2px(context, 30), DisplayUtils.dp2px(context, 0), DisplayUtils.dp2px(context, 16));
            backBtn.setLayoutParams(backParams);

            rightParams.setMargins(DisplayUtils.dp2px(context, 0), DisplayUtils.dp2px(context, 0), DisplayUtils.dp2px(context, 24), DisplayUtils.dp2px(context, 0));
            rightBtn.setLayoutParams(rightParams);

            previewParams.setMargins(DisplayUtils.dp2px(context, 0), DisplayUtils.dp2px(context, 28), DisplayUtils.dp2px(context, 18), DisplayUtils.dp2px(context, 14));
            previewBtn.setLayoutParams(previewParams);
        } else {
            // Other types only move the right button 30 dp from the end and drop the minimum
            // height to 0.
            rightParams.setMargins(DisplayUtils.dp2px(context, 0), DisplayUtils.dp2px(context, 0), DisplayUtils.dp2px(context, 30), DisplayUtils.dp2px(context, 0));
            rightBtn.setLayoutParams(rightParams);
            DensityUtils2.setMinHeight(titleContainer, 0);
        }
    }

    public void hideDivider() {
        dividerLine.setVisibility(GONE);
    }

    public void showDivider() {
        dividerLine.setVisibility(VISIBLE);
    }


    public View getDividerLine() {
        return dividerLine;
    }

    public TextView getEditBtn() {
        return editBtn;
    }

    public TextView getPreviewBtn() {
        return previewBtn;
    }

    public View getRightBtn() {
        return rightBtn;
    }

    @Override
    public void onClick(View v) {
        // Each branch checks the listener, so a click with none set is dropped.
        if (v.getId() == R.id.edit_btn) {
            if (listener != null) {
                listener.onEditClick();
            }
        } else if (v.getId() == R.id.right_btn_root || v.getId() == R.id.right_btn) {
            if (listener != null) {
                // Both the button and its wrapper pass rightBtn, so the listener always gets the
                // same view to anchor on.
                listener.onRightBtnClick(rightBtn);
            }
        } else if (v.getId() == R.id.back_btn) {
            if (listener != null) {
                listener.onBackClick();
            }
        } else if (v.getId() == R.id.title) {
            if (listener != null) {
                listener.onTitleClick();
            }
        }
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        // The type is stored even here, so it is already in place when the recycle-bin flag is
        // cleared.
        if (inRecycleBin) {
            return;
        }
        // Type 1: preview and back replace the edit button and title.
        if (deviceType == 1) {
            editBtn.setVisibility(GONE);
            previewBtn.setVisibility(VISIBLE);
            rightBtn.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
            backBtn.setVisibility(VISIBLE);
        } else if (deviceType == 3) {
            editBtn.setVisibility(GONE);
            previewBtn.setVisibility(VISIBLE);
            rightBtn.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
            backBtn.setVisibility(VISIBLE);
            int backTextId;
            int backIdId;
            // Large screens show a full-screen symbol on the back button; others show a left
            // arrow.
            if (DeviceTypeChecker.isLargeScreen(context)) {
                backTextId = R.string.symbol_full_enter;
                backIdId = R.drawable.handwritten_full_screen;
            } else {
                backTextId = R.string.symbol_arrow_left;
                backIdId = R.drawable.common_icon_back;
            }
            String symbolStr = ResourceUtils2.getSymbolString(R.string.symbol_level_medium, backTextId);
            int symbolIconColor = getResources().getColor(R.color.ic_vd_editoption_btn, null);
            backBtn.setSymbolTextAndColor(symbolStr, symbolIconColor, backIdId);
        } else {
            // Any other type shows the title and edit button and hides back.
            editBtn.setVisibility(VISIBLE);
            previewBtn.setVisibility(GONE);
            rightBtn.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            backBtn.setVisibility(GONE);
        }
        // Margins are applied after visibility for every type that gets past the recycle-bin
        // check.
        setLayoutParams(deviceType);
    }

    public void setInRecycleBin(boolean inRecycleBin) {
        this.inRecycleBin = inRecycleBin;
        // Only the back button stays. Passing false just clears the flag, and visibilities return
        // on the next setDeviceType call.
        if (inRecycleBin) {
            editBtn.setVisibility(GONE);
            previewBtn.setVisibility(GONE);
            rightBtn.setVisibility(GONE);
            titleView.setVisibility(GONE);
            backBtn.setVisibility(VISIBLE);
        }
    }

    public void setIsPicInPic(boolean isPicInPic) {
        // Returns before storing isPicInPic, so in these states the flag keeps its previous value.
        if (inRecycleBin || deviceType == 1) {
            return;
        }
        this.isPicInPic = isPicInPic;
        if (isPicInPic) {
            if (deviceType == 2) {
                // Type 2 shifts the title 44 dp to make room for the back button, and returns it
                // to 30 dp when the back button hides.
                DrawableUtils.setStartMargin(titleView, DensityUtils.dp2px(context, 44f));
                backBtn.setVisibility(VISIBLE);
            } else {
                backBtn.setVisibility(VISIBLE);
                String symbolStr = ResourceUtils2.getSymbolString(R.string.symbol_level_medium, R.string.symbol_arrow_left);
                int symbolIconColor = getResources().getColor(R.color.ic_vd_editoption_btn, null);
                // Other types show a left arrow on the back button.
                backBtn.setSymbolTextAndColor(symbolStr, symbolIconColor, R.drawable.common_icon_back);
            }
        } else {
            if (deviceType == 2) {
                DrawableUtils.setStartMargin(titleView, DensityUtils.dp2px(context, 30f));
                backBtn.setVisibility(GONE);
            } else {
                backBtn.setVisibility(VISIBLE);
                if (deviceType == 3) {
                    // Leaving picture-in-picture on type 3 reruns setDeviceType to bring back its
                    // screen-size icon and margins.
                    setDeviceType(deviceType);
                }
            }
        }
    }

    public void setIsSupportPreview(boolean isSupportPreview) {
        // Only hides; passing true does not make the edit button visible again.
        if (!isSupportPreview) {
            editBtn.setVisibility(GONE);
        }
    }

    public void setListener(OnTileActionListener listener) {
        this.listener = listener;
    }

    public void setRightBtn(int btnId) {
        rightBtn.setImageResource(btnId);
        // Reapplies the edit button colours after the icon change.
        updateEditBtnColor();
    }
}
