/*
 * Backs a 16-key numeric keypad: each position maps to a digit, a decimal point or one of five
 * action keys, and getView draws digits as text and most action keys as day or night icons. A
 * state value switches the last key between a save icon (0) and an equals icon (1). Touches are
 * handled here rather than by item clicks: onTouch plays a press effect and, on release, reports
 * the key's position to the OnKeyClickListener. Each view's holder remembers its current position
 * so the touch handler can find the key behind a recycled view.
 */
package com.android.notes.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.StaticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KeyboardAdapter extends BaseAdapter implements View.OnTouchListener {
    private Context context;
    /**
     * One map per key, each holding exactly one entry: "number" with the text to show, or "symbol"
     * with the action key's name.
     */
    private ArrayList<Map<String, String>> keyItems;
    private OnKeyClickListener keyClickListener;
    private int keyPadding;
    /**
     * Read by both getView and onTouch, so a change must go through setState to keep the last
     * key's icon and its press effect in step.
     */
    private int state = 0;

    public interface OnKeyClickListener {
        void onKeyClick(View v, int position);
    }

    /**
     * initKeys must run here, before any caller asks for the count, since getCount reads the list
     * size.
     */
    public KeyboardAdapter(Context context) {
        this.context = context;
        keyItems = new ArrayList<Map<String, String>>();
        initKeys();
        keyPadding = StaticUtils.dipToPx(context, 6);
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        keyClickListener = listener;
    }

    @Override
    public int getCount() {
        return keyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return keyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final class KeyViewHolder {
        public TextView textView;
        public ImageView imageView;
        public int position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        KeyViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.bill_keyboardview_item, null);
            holder = new KeyViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.btn_keys_text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.btn_keys_image);
            StaticUtils.switchViewNightMode(holder.imageView, 0);
            convertView.setTag(holder);

            // The listener is attached only when a view is inflated; recycled views keep it, so
            // every key view reports through onTouch.
            convertView.setOnTouchListener(this);
        } else {
            holder = (KeyViewHolder) convertView.getTag();
        }
        // Set on every bind, because a recycled view may have shown another key; onTouch reads
        // this to learn which key was pressed.
        holder.position = position;

        String number = keyItems.get(position).get("number");
        String symbol = keyItems.get(position).get("symbol");
        // Digit keys, including ".", are drawn as text in the number typeface and hide the image.
        if (number != null) {
            holder.imageView.setVisibility(View.GONE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(number);

            Typeface tf = FontUtils.getTypeface();
            holder.textView.setTypeface(tf);
        } else if (symbol != null) {
            holder.textView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            // Read once per bind, so a day/night change shows only after the views are bound
            // again.
            boolean nightMode = StaticUtils.isNightMode;
            switch (symbol) {
                case "again_btn":
                    holder.imageView.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText(context.getString(R.string.another_bill));
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    holder.textView.setTypeface(null, Typeface.BOLD);
                    holder.textView.setTextColor(context.getColor(R.color.rom_5_text_color));
                    break;
                case "remove_btn":
                    holder.imageView.setImageResource(nightMode?R.drawable.bill_keyboard_remove_btn_night_svg:R.drawable.bill_keyboard_remove_btn_svg);
                    break;
                case "minus_btn":
                    holder.imageView.setImageResource(nightMode?R.drawable.bill_keyboard_sub_btn_night_svg:R.drawable.bill_keyboard_sub_btn_svg);
                    break;
                case "plus_btn":
                    holder.imageView.setImageResource(nightMode?R.drawable.bill_keyboard_add_btn_night_svg:R.drawable.bill_keyboard_add_btn_svg);
                    break;
                case "equal_or_save_btn":
                    // The save icon has no night variant; a state other than 0 or 1 leaves the
                    // image unchanged.
                    if (0  == this.state) {
                        holder.imageView.setImageResource(R.drawable.bill_keyboard_save_btn_svg);
                    } else if (1 == this.state) {
                        holder.imageView.setImageResource(nightMode?R.drawable.bill_keyboard_equal_btn_night_svg:R.drawable.bill_keyboard_equal_btn_svg);
                    }
                    break;
            }
        }

        return convertView;
    }

    private void initKeys() {
        // Builds keys in display order: 7 8 9 remove, 4 5 6 minus, 1 2 3 plus, again 0 .
        // equal_or_save; the index here is the position later passed to the click listener.
        for (int i = 0; i < 16; i++) {
            Map<String, String> item = new HashMap<String, String>();
            switch (i) {
                case 0:
                    item.put("number", "7");
                    break;
                case 1:
                    item.put("number", "8");
                    break;
                case 2:
                    item.put("number", "9");
                    break;
                case 3:
                    item.put("symbol", "remove_btn");
                    break;
                case 4:
                    item.put("number", "4");
                    break;
                case 5:
                    item.put("number", "5");
                    break;
                case 6:
                    item.put("number", "6");
                    break;
                case 7:
                    item.put("symbol", "minus_btn");
                    break;
                case 8:
                    item.put("number", "1");
                    break;
                case 9:
                    item.put("number", "2");
                    break;
                case 10:
                    item.put("number", "3");
                    break;
                case 11:
                    item.put("symbol", "plus_btn");
                    break;
                case 12:
                    item.put("symbol", "again_btn");
                    break;
                case 13:
                    item.put("number", "0");
                    break;
                case 14:
                    item.put("number", ".");
                    break;
                case 15:
                    //该枚举值既是=也是save_btn
                    item.put("symbol", "equal_or_save_btn");
                    break;
            }
            keyItems.add(item);
        }
    }

    public ArrayList<Map<String, String>> getKeyItems() {
        // Returns the adapter's own list, not a copy.
        return keyItems;
    }

    public void setState(int state) {
        // Only a real change triggers notifyDataSetChanged, so repeated calls with the same state
        // cause no rebind.
        if (this.state != state) {
            this.state = state;
            notifyDataSetChanged();
        }
    }

    public int getState() {
        return this.state;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        KeyViewHolder holder = (KeyViewHolder) view.getTag();
        // The item layout's root must be a RoundedBackgroundRelativeLayout, or this cast throws
        // ClassCastException.
        RoundedBackgroundRelativeLayout layout = (RoundedBackgroundRelativeLayout) view;
        int action = motionEvent.getAction();
        // True means the key uses an alpha animation instead of the rounded background highlight:
        // the again key always, and the last key only while state is 0. For example, with state 1
        // pressing the equals key shows the background instead.
        boolean isNormalPress = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 除了固定的"再记一笔"和"保存"按钮，其余都设置有按压状态
                if (holder != null) {
                    int position = holder.position;
                    String symbol = keyItems.get(position).get("symbol");
                    // 固定的两个按钮不需要背景
                    if ("again_btn".equals(symbol) || ("equal_or_save_btn".equals(symbol) && (0 == state))) {
                        isNormalPress = true;
                    }
                }
                // Turns the background off for keys that animate, so only one press effect shows.
                layout.setBackgroundEnabled(!isNormalPress);
                if (isNormalPress) {
                    Animator alphaAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(
                            NotesApplication.getInstance(), R.animator.vigour_btn_touch_down_alpha_anim);
                    alphaAnim.setTarget(view);
                    alphaAnim.start();
                } else {
                    layout.showBackground();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (holder != null) {
                    int position = holder.position;
                    String symbol = keyItems.get(position).get("symbol");
                    // 固定的两个按钮不需要背景
                    if ("again_btn".equals(symbol) || ("equal_or_save_btn".equals(symbol) && (0 == state))) {
                        isNormalPress = true;
                    }
                }
                // The state is read again on release, so if setState runs between down and up the
                // release effect follows the new state.
                layout.setBackgroundEnabled(!isNormalPress);
                if (isNormalPress) {
                    Animator alphaAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(
                            NotesApplication.getInstance(), R.animator.vigour_btn_touch_up_alpha_anim);
                    alphaAnim.setTarget(view);
                    alphaAnim.start();
                } else {
                    layout.hideBackground();
                }
                // The click fires only on ACTION_UP, so a cancelled touch does not count as a key
                // press.
                if (action == MotionEvent.ACTION_UP && keyClickListener != null) {
                    keyClickListener.onKeyClick(view, ((KeyViewHolder) view.getTag()).position);
                }
                break;
        }
        // Returning true consumes every event, so the view's own click handling never runs and the
        // listener call above is the only click path.
        return true;
    }


}
