/*
 * Feeds a RecyclerView with paper-style tiles, where each position indexes parallel arrays of
 * style values, preview drawables and name strings. The adapter tracks one selected position and
 * one previously selected position. The constructor maps an incoming style value to its position.
 * A tap updates both positions, rebinds every row through notifyDataSetChanged, and reports the
 * style value at the new position to OnStyleSelectListener. The value given to setSelectedColor or
 * setColorWithoutAnimation picks the check icons, the unselected frame and, for -12105913, the
 * dark preview set, while selectionAnimated decides whether rebinding plays the select and cancel
 * animations or snaps to the end state.
 */
package com.android.notes.handwritten.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.R;
import com.android.notes.tuya.editnote.widget.GuidelineSelectItem;
import com.android.notes.tuya.editnote.widget.GuidelineSelectSubAnimItem;
import com.android.notes.utils.ViewUtils2;

import java.util.HashMap;

/**
 * Raw adapter type, so onBindViewHolder gets a plain ViewHolder and casts it; onCreateViewHolder
 * only ever builds PaperViewHolder, which keeps that cast valid.
 */
public class PaperStyleAdapter extends RecyclerView.Adapter {

    /**
     * Stays null until setOnStyleSelectListener is called; taps still move the selection without
     * it, they just report nothing.
     */
    private OnStyleSelectListener listener;

    /**
     * Keyed by selectedColor; for a key not listed here get returns null and bindItem leaves
     * selectedIcon with whatever image it already had.
     */
    private static final HashMap selectedIconMap = new HashMap() {
        {
            put(-1, R.drawable.ic_white_style_select);
            put(-198429, R.drawable.ic_yellow_style_select);
            put(-528410, R.drawable.ic_red_style_select);
            put(-1313540, R.drawable.ic_blue_style_select);
            put(-12105913, R.drawable.ic_black_style_select);
        }
    };

    /**
     * Same keys as selectedIconMap, but supplies the image for the whiteSelectBg frame shown on
     * tiles that are not selected.
     */
    private static final HashMap unselectedIconMap = new HashMap() {
        {
            put(-1, R.drawable.ic_default_style_unselect);
            put(-198429, R.drawable.ic_yellow_style_unselect);
            put(-528410, R.drawable.ic_red_style_unselect);
            put(-1313540, R.drawable.ic_blue_style_unselect);
            put(-12105913, R.drawable.ic_black_style_unselect);
        }
    };

    /**
     * Style value for each light-mode position, so position 4 means style 11; the constructor maps
     * values to positions, and getSelectedStyle and the click handler map positions back to
     * values.
     */
    private static final int[] allStyleValues = new int[]{0, 1, 2, 3, 11, 12, 13, 14, 15, 16};

    /**
     * Dark mode uses only these first four values, so getItemCount returns 4 and only positions 0
     * to 3 are bound.
     */
    private static final int[] darkStyleValues = {0, 1, 2, 3};

    /**
     * Preview per position, used whenever selectedColor is not -12105913; its length matches
     * allStyleValues and styleNameResIds.
     */
    private static final int[] paperDrawables = {
            R.drawable.handwritten_paper_style_1,
            R.drawable.handwritten_paper_style_2,
            R.drawable.handwritten_paper_style_3,
            R.drawable.handwritten_paper_style_4,
            R.drawable.handwritten_paper_style_5,
            R.drawable.handwritten_paper_style_6,
            R.drawable.handwritten_paper_style_7,
            R.drawable.handwritten_paper_style_8,
            R.drawable.handwritten_paper_style_9,
            R.drawable.handwritten_paper_style_10
    };

    /**
     * Used instead of paperDrawables when selectedColor is -12105913; the first entry is the same
     * drawable in both arrays.
     */
    private static final int[] darkPaperDrawables = {
            R.drawable.handwritten_paper_style_1,
            R.drawable.handwritten_paper_style_black_bg_2,
            R.drawable.handwritten_paper_style_black_bg_3,
            R.drawable.handwritten_paper_style_black_bg_4,
            R.drawable.handwritten_paper_style_black_bg_5,
            R.drawable.handwritten_paper_style_black_bg_6,
            R.drawable.handwritten_paper_style_black_bg_7,
            R.drawable.handwritten_paper_style_black_bg_8,
            R.drawable.handwritten_paper_style_black_bg_9,
            R.drawable.handwritten_paper_style_black_bg_10
    };

    /**
     * Name string per position, bound into styleName in bindItem.
     */
    private static final int[] styleNameResIds = {
            R.string.handwritten_paper_style_empty,
            R.string.handwritten_paper_style_line,
            R.string.handwritten_paper_style_grid,
            R.string.handwritten_paper_style_point,
            R.string.handwritten_paper_style_cornell,
            R.string.handwritten_paper_style_english,
            R.string.handwritten_paper_style_matts,
            R.string.handwritten_paper_style_staff,
            R.string.handwritten_paper_style_todo,
            R.string.handwritten_paper_style_weekly_plan
    };

    private Context context;
    private boolean darkMode;
    /**
     * True makes bindItem play select and cancel animations. setColorWithoutAnimation and
     * setSelectedStyle clear it, and only a tap sets it again.
     */
    private boolean selectionAnimated = true;
    /**
     * Starts at -1, a key present in both icon maps, so the first bind already finds icons.
     */
    private int selectedColor = -1;
    /**
     * Positions, not style values; previousPosition is the row that gets the cancel treatment on
     * the next bind.
     */
    private int selectedPosition;
    private int previousPosition;
    /**
     * In light mode, when set and not locked, the list is cut to the first two positions.
     */
    private final boolean limitedStyles;
    /**
     * When true, every tap is ignored, so the selection only changes through setSelectedStyle.
     */
    private final boolean locked;

    public PaperStyleAdapter(Context context, int style, boolean darkMode, boolean limitedStyles,
            boolean locked) {
        this.context = context;
        this.darkMode = darkMode;
        this.limitedStyles = limitedStyles;
        this.locked = locked;
        selectedPosition = 0;
        previousPosition = 0;

        // Mirrors getItemCount so the search only covers positions that will be shown; for
        // example, with a limited, unlocked light list only values 0 and 1 are checked, so style
        // 11 falls back to position 0.
        int styleCount =
                darkMode ? darkStyleValues.length
                        : (limitedStyles && !locked ? 2 : allStyleValues.length);

        // If no value matches, both positions stay at 0.
        for (int i = 0; i < styleCount; i++) {
            int value = darkMode ? darkStyleValues[i] : allStyleValues[i];
            if (style == value) {
                selectedPosition = i;
                previousPosition = i;
                break;
            }
        }
    }

    @Override
    public PaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        return new PaperViewHolder(LayoutInflater.from(context).inflate(
                R.layout.handwritten_paper_background_item, parent, false));
    }

    /**
     * Runs for every row each time notifyDataSetChanged fires, so it must fully reset each
     * recycled holder: icons, selection state, preview, alpha, name and click listener.
     */
    public void bindItem(PaperViewHolder holder, final int position) {
        Integer selectedIcon = (Integer) selectedIconMap.get(selectedColor);
        if (selectedIcon != null) {
            holder.selectedIcon.setImageResource(selectedIcon);
        }

        Integer unselectedIcon = (Integer) unselectedIconMap.get(selectedColor);
        if (unselectedIcon != null) {
            holder.whiteSelectBg.setImageResource(unselectedIcon);
        }

        // Three cases: the selected row shows the selection, the previous row hides it (animated
        // or at once), and any other row is reset to the plain frame.
        if (selectedPosition == position) {
            if (selectionAnimated) {
                holder.selectedMark.playSelectAnim();
                holder.selectedIcon.playSelectAnim();
                holder.whiteSelectBg.playSelectAnim();
            } else {
                holder.selectedMark.playSelectAnimInstantly();
                holder.selectedIcon.playSelectAnimInstantly();
                holder.whiteSelectBg.playSelectAnimInstantly();
            }
        } else if (previousPosition == position) {
            if (selectionAnimated) {
                holder.selectedIcon.playCancelAnim();
                holder.whiteSelectBg.playCancelAnim();
                holder.selectedMark.playCancelAnim();
            } else {
                holder.selectedMark.setVisibility(View.INVISIBLE);
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                holder.whiteSelectBg.setVisibility(View.VISIBLE);
            }
        } else {
            holder.selectedMark.setVisibility(View.INVISIBLE);
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            holder.whiteSelectBg.setVisibility(View.VISIBLE);
        }

        // The preview comes from the dark set only for selectedColor -12105913, independent of
        // darkMode; the theme argument is null.
        Drawable background = context.getResources().getDrawable(
                selectedColor == -12105913 ? darkPaperDrawables[position] : paperDrawables[position],
                null);

        if (selectedColor == -12105913) {
            holder.selectedMark.setImageResource(R.drawable.handwritten_vd_paper_style_selected_white);
        } else {
            holder.selectedMark.setImageResource(R.drawable.handwritten_vd_paper_style_selected);
        }

        // The selected preview is drawn at half alpha; other rows need the explicit 1.0 because
        // the holder may have been selected before.
        if (selectedPosition == position) {
            holder.styleImage.setAlpha(0.5f);
        } else {
            holder.styleImage.setAlpha(1.0f);
        }

        holder.styleImage.setBackground(background);
        holder.styleName.setText(styleNameResIds[position]);
        // The lambda captures this bind's position; each selection change rebinds all rows, so the
        // listeners are rebuilt with current positions.
        holder.itemView.setOnClickListener(view -> {
            // Tapping the already selected tile, or any tap while locked, changes nothing and
            // fires no callback.
            if (!locked && selectedPosition != position) {
                selectionAnimated = true;
                // The old selection must be saved before it is overwritten, or bindItem could not
                // find the row to play the cancel animation on.
                previousPosition = selectedPosition;
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    // Reports the style value, not the position; for example, light-mode position
                    // 5 reports 12.
                    listener.onStyleSelected(
                            darkMode ? darkStyleValues[position] : allStyleValues[position]);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PaperViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        if (darkMode) {
            return darkStyleValues.length;
        }
        // For example, light mode with limitedStyles true and locked false shows 2 rows; if locked
        // is true it shows all 10, but taps do nothing.
        return (limitedStyles && !locked) ? 2 : allStyleValues.length;
    }

    public int getSelectPosition() {
        return selectedPosition;
    }

    /**
     * Expects selectedPosition to be within the current mode's array, which is at most 3 in dark
     * mode.
     */
    public int getSelectedStyle() {
        return darkMode ? darkStyleValues[selectedPosition] : allStyleValues[selectedPosition];
    }

    /**
     * Leaves selectionAnimated as it is, so if it is true the rebind replays the select animation
     * on the selected row with the new icons.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
        notifyDataSetChanged();
    }

    /**
     * Makes the selected row snap into its selected state and keeps animations off until the next
     * tap.
     */
    public void setColorWithoutAnimation(int color) {
        selectedColor = color;
        selectionAnimated = false;
        notifyDataSetChanged();
    }

    public void setOnStyleSelectListener(OnStyleSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a position index, not a style value. If neither the position nor the mode changes, it
     * returns without rebinding. previousPosition is not touched, so that row is simply reset
     * without animation.
     */
    public void setSelectedStyle(int position, boolean isDarkMode) {
        if (position == selectedPosition && isDarkMode == darkMode) {
            return;
        }
        selectionAnimated = false;
        selectedPosition = position;
        darkMode = isDarkMode;
        notifyDataSetChanged();
    }

    public interface OnStyleSelectListener {
        void onStyleSelected(int style);
    }

    public static class PaperViewHolder extends RecyclerView.ViewHolder {

        GuidelineSelectItem paperLayout;
        GuidelineSelectSubAnimItem selectedIcon;
        GuidelineSelectSubAnimItem whiteSelectBg;
        ImageView styleImage;
        GuidelineSelectSubAnimItem selectedMark;
        TextView styleName;

        /**
         * Looks up the child views once per holder, then passes mode 0 to ViewUtils2.applyViewMode
         * for every child except paperLayout.
         */
        public PaperViewHolder(View view) {
            super(view);
            paperLayout = (GuidelineSelectItem) view.findViewById(R.id.rl_paper_layout);
            selectedIcon = (GuidelineSelectSubAnimItem) view.findViewById(R.id.iv_paper_selected);
            whiteSelectBg = (GuidelineSelectSubAnimItem) view.findViewById(R.id.iv_paper_white_select_bg);
            styleImage = view.findViewById(R.id.iv_paper_style);
            selectedMark = (GuidelineSelectSubAnimItem) view.findViewById(R.id.iv_selected);
            styleName = view.findViewById(R.id.tv_paper_style);
            ViewUtils2.applyViewMode(selectedIcon, 0);
            ViewUtils2.applyViewMode(whiteSelectBg, 0);
            ViewUtils2.applyViewMode(styleImage, 0);
            ViewUtils2.applyViewMode(selectedMark, 0);
            ViewUtils2.applyViewMode(styleName, 0);
        }
    }
}
