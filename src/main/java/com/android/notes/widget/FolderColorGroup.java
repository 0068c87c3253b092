/*
 * Offers five color buttons in a row and keeps the chosen color as an integer type, where 9 to 13
 * map to the first through fifth buttons. The buttons are inflated and wired in onFinishInflate,
 * so the group must finish inflating before any selection call. A click, or setSelectColorType
 * from outside, clears every button's image and draws ic_done on the matching button. Clicks also
 * set the checked state through setSelectStatus.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.notes.R;

import java.util.ArrayList;
import java.util.List;

public class FolderColorGroup extends LinearLayout {
    private ImageViewCheckable colorButton1 = null;
    private ImageViewCheckable colorButton2 = null;
    private ImageViewCheckable colorButton3 = null;
    private ImageViewCheckable colorButton4 = null;
    private ImageViewCheckable colorButton5 = null;
    /**
     * Defaults to 9, the first button. getSelectColorType returns it unchanged, including types
     * that no button maps to.
     */
    private int selectedColorType = 9;
    /**
     * Holds the buttons in order, so images and checked states can be cleared in one loop.
     */
    private List<ImageViewCheckable> colorButtons = new ArrayList<>();

    public FolderColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderColorGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getSelectColorType() {
        return this.selectedColorType;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.setOrientation(HORIZONTAL);
        // Inflates the color layout as children of this group, appended after any children from
        // its own XML.
        LayoutInflater.from(this.getContext()).inflate(R.layout.keyguard_fragment_activity_colors_group, this);
        this.colorButton1 = findViewById(R.id.default1);
        this.colorButton2 = findViewById(R.id.default2);
        this.colorButton3 = findViewById(R.id.default3);
        this.colorButton4 = findViewById(R.id.default4);
        this.colorButton5 = findViewById(R.id.default5);
        colorButtons.add(colorButton1);
        colorButtons.add(colorButton2);
        colorButtons.add(colorButton3);
        colorButtons.add(colorButton4);
        colorButtons.add(colorButton5);
        colorButton1.setOnClickListener(clickListener);
        colorButton2.setOnClickListener(clickListener);
        colorButton3.setOnClickListener(clickListener);
        colorButton4.setOnClickListener(clickListener);
        colorButton5.setOnClickListener(clickListener);
        // Checks the first button for the default type 9.
        this.setSelectStatus(this.selectedColorType);
    }

    /**
     * Example: a click on default3 clears all images, stores 11 and draws ic_done on the third
     * button. setSelectStatus then checks only that button.
     */
    private void onColorClick(View view) {
        for (ImageViewCheckable imageViewCheckBox : colorButtons) {
            imageViewCheckBox.setImageDrawable(null);
        }
        if (view.getId() == R.id.default1) {
            this.selectedColorType = 9;
            this.colorButton1.setImageResource(R.drawable.ic_done);
        } else if (view.getId() == R.id.default2) {
            this.selectedColorType = 10;
            this.colorButton2.setImageResource(R.drawable.ic_done);
        } else if (view.getId() == R.id.default3) {
            this.selectedColorType = 11;
            this.colorButton3.setImageResource(R.drawable.ic_done);
        } else if (view.getId() == R.id.default4) {
            this.selectedColorType = 12;
            this.colorButton4.setImageResource(R.drawable.ic_done);
        } else if (view.getId() == R.id.default5) {
            this.selectedColorType = 13;
            this.colorButton5.setImageResource(R.drawable.ic_done);
        }

        this.setSelectStatus(this.selectedColorType);
    }

    /**
     * Example: a saved type of 6 marks the third button, the same as 11. An unknown type such as 7
     * leaves every button without the image but is still stored.
     */
    public void setSelectColorType(int colorType) {
        this.selectedColorType = colorType;
        for (ImageViewCheckable imageViewCheckBox : colorButtons) {
            imageViewCheckBox.setImageDrawable(null);
        }
        // Older color types are shown on the same buttons as the current ones
        switch (this.selectedColorType) {
            case 3:
            case 9:
                this.colorButton1.setImageResource(R.drawable.ic_done);
                break;
            case 4:
            case 10:
                this.colorButton2.setImageResource(R.drawable.ic_done);
                break;
            case 6:
            case 11:
                this.colorButton3.setImageResource(R.drawable.ic_done);
                break;
            case 2:
            case 12:
                this.colorButton4.setImageResource(R.drawable.ic_done);
                break;
            case 1:
            case 13:
                this.colorButton5.setImageResource(R.drawable.ic_done);
                break;
            default:
                break;
        }
    }

    private void setSelectStatus(int colorType) {
        for (ImageViewCheckable checkBox : colorButtons) {
            checkBox.setChecked(false);
        }

        // Only 10 to 13 have their own cases; every other value, 9 included, checks the first
        // button.
        switch (colorType) {
            case 9:
            default:
                this.colorButton1.setChecked(true);
                break;
            case 10:
                this.colorButton2.setChecked(true);
                break;
            case 11:
                this.colorButton3.setChecked(true);
                break;
            case 12:
                this.colorButton4.setChecked(true);
                break;
            case 13:
                this.colorButton5.setChecked(true);
                break;
        }

    }

    /**
     * Initialized with the object, so it is ready when onFinishInflate assigns it to the buttons.
     */
    private final OnClickListener clickListener = this::onColorClick;
}
