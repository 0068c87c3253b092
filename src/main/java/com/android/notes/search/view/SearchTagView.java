/*
 * A horizontally wrapping RecyclerView that shows search filter chips (all notes, task, reminder,
 * image and others) and reports taps to a listener. The constructor starts a background task that
 * first runs getHandwritten, then initTags; initTags builds the chip list privately and publishes
 * it through loadedTags. On success the list is copied into entities, which is the list the
 * adapter binds. Task chips are filtered out in recycle-bin mode, and the adapter is notified.
 * Each chip gets a rounded background colored from the palette last passed to setThemeColors. A
 * tap maps the adapter position back into entities.
 */
package com.android.notes.search.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notestask.NoteTaskUtils;
import com.android.notes.search.SmartFlexboxLayoutManager;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DeviceUtils4;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.ViewUtils2;
import com.android.notes.widget.NotesLinearLayout;
import com.android.notes.widget.SymbolImageView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.torviria.core.utils.VRoundedCornerDrawable;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.connect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import tag.TagProvider;
import theme.ThemeColorManager;

/**
 * The adapter is built over the same entities list, so any removal from entities shows up after
 * the next notify, and click positions index that list directly.
 */
public class SearchTagView extends RecyclerView {
    private BaseQuickAdapter adapter;
    /**
     * Palette last passed to setThemeColors. When it is null, chips use the default item
     * background color instead of selectedColor.
     */
    private int[] colors;
    private CopyOnWriteArrayList entities;
    /**
     * Written by getHandwritten on the background thread, then read by initTags right after, to
     * decide whether the label chip is added.
     */
    private boolean hasHandwritten = false;
    private SearchTagClickListener listener;
    /**
     * When true, the task chip (type 1) is left out or removed, and getHandwritten switches to a
     * different query selection.
     */
    private boolean recycleBin = false;
    /**
     * Chip background color chosen by setThemeColors: entry 6 of the palette in a light theme,
     * entry 13 in a dark one, or a neutral dynamic color for custom themes in export builds.
     */
    private int selectedColor;
    private int cornerRadius;
    // Built by initTags on the background thread, then copied into entities on the UI thread.
    private volatile List<SearchTag> loadedTags;

    public SearchTagView(Context context, AttributeSet attribute) {
        this(context, attribute, -1);
    }

    public SearchTagView(final Context context, AttributeSet attribute, int defStyleAttr) {
        super(context, attribute, defStyleAttr);
        // With the symbol flag on, the view stays invisible until the first layout after the tags
        // have loaded (see onSuccess), so chips are not shown before they are measured.
        if (SymbolImageView.enabled) {
            setVisibility(View.INVISIBLE);
        }
        // The adapter does not exist yet at this point, so setThemeColors only sets colors and
        // selectedColor here; its notify step is skipped.
        setThemeColors(ThemeColorManager.getInstance().getThemeColors());
        cornerRadius = DensityUtils.dpToPx(14.0F);
        // Copy-on-write list shared with the adapter. The tags built by initTags are only added to
        // it on the UI thread, in onSuccess.
        entities = new CopyOnWriteArrayList();
        ThreadUtils.execute(new ThreadUtils.LabelQueryTask() {
            // Same test as isRecycleBinTag, but it reads the flag as it stands when onSuccess
            // runs, not when initTags ran.
            private boolean isTaskTagInRecycleBin(SearchTag tag) {
                return SearchTagView.this.recycleBin && 1 == tag.getType();
            }

            @Override
            protected Object doInBackground() {
                // Order matters: initTags reads hasHandwritten, which this call sets.
                SearchTagView.this.getHandwritten();
                SearchTagView.this.initTags();
                return null;
            }

            @Override
            protected void onSuccess(Object obj) {
                // The filter is repeated here because setRecycleBin may flip the flag after
                // initTags has read it. Example: recycleBin is false at build time, so the task
                // chip is added. setRecycleBin(true) then runs on the still-empty entities list,
                // so this removeIf is what drops the chip.
                SearchTagView.this.entities.addAll(SearchTagView.this.loadedTags);
                SearchTagView.this.entities.removeIf((Predicate<SearchTag>) this::isTaskTagInRecycleBin);
                RecyclerView.Adapter adapter = SearchTagView.this.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (SymbolImageView.enabled) {
                        // The listener removes itself on its first callback so it runs once. It
                        // rebinds the chips after they have been laid out, then posts the
                        // visibility change to the message queue so the view appears after that
                        // pass.
                        SearchTagView.this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            private void showView() {
                                SearchTagView.this.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onGlobalLayout() {
                                SearchTagView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                adapter.notifyDataSetChanged();
                                SearchTagView.this.post(this::showView);
                            }
                        });
                    }
                }
            }
        }, null);
        // Flexbox manager configured with horizontal and vertical chip spacing and a side margin,
        // all read from dimension resources.
        FlexboxLayoutManager manager = new SmartFlexboxLayoutManager(
                context,
                getContext().getResources().getDimensionPixelSize(R.dimen.search_tag_item_spacing_horizontal),
                getContext().getResources().getDimensionPixelSize(R.dimen.search_tag_item_spacing_vertical),
                getContext().getResources().getDimensionPixelSize(R.dimen.search_tag_margin_horizontal));
        manager.f0(0);
        manager.g0(1);
        setLayoutManager(manager);

        adapter = new BaseQuickAdapter(com.vivo.connect.R.layout.layout_item_search_tag, entities) {
            // Persists across every bind for the adapter's lifetime and only ever grows.
            int maxSymbolWidth;

            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object obj) {
                convertTag(baseViewHolder, (SearchTag) obj);
            }

            protected void convertTag(BaseViewHolder holder, SearchTag entity) {
                DisplayUtils.switchNightmode(holder.itemView, 0);

                LinearLayout layout = (NotesLinearLayout) holder.getView(com.vivo.connect.R.id.tag_root);
                // Without a palette, the default item color is used. The export-build custom-theme
                // check below can still switch the drawable to selectedColor even when colors is
                // null.
                int backgroundColor = colors == null ? context.getColor(com.vivo.connect.R.color.itemview_bg_color) : selectedColor;
                VRoundedCornerDrawable drawable = new VRoundedCornerDrawable(cornerRadius, backgroundColor);
                if (colors != null || DisplayUtils.isExportProject() && ThemeColorManager.getInstance().isCustomTheme()) {
                    drawable.setColor(selectedColor);
                }
                ThemeColorManager.getInstance().applyDrawable(8, drawable);
                drawable.setDrawG2RoundRectRadii(true);
                ThemeColorManager.getInstance().applyDrawable(8, drawable);
                layout.setBackground(drawable);
                if (DeviceUtils3.isTablet()) {
                    layout.setMinimumWidth(DisplayUtils.dpToPx(62.0F));
                }
                TextView textView = (TextView) holder.getView(R.id.text);
                FontUtils.applyWeightRangeToPaint(textView.getPaint(), FontUtils.FontWeight.LEGACY_W650, FontUtils.FontWeight.LEGACY_W500);

                // The marquee only runs while the text view is single-line, selected and
                // focusable. It is skipped when accessibility is on; a repeat limit of -1 makes it
                // scroll indefinitely.
                if (!DeviceUtils4.isAccessibilityEnabled()) {
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textView.setMarqueeRepeatLimit(-1);
                    textView.setSingleLine(true);
                    textView.setSelected(true);
                    textView.setFocusable(true);
                    textView.setFocusableInTouchMode(true);
                }
                AccessibilityUtils.setContentDescription(textView, SearchTagView.this.getResources().getString(2131755050));
                textView.setText(entity.getTitleRes());
                SymbolImageView symbolImageView = (SymbolImageView) holder.getView(R.id.icon);
                symbolImageView.setImageDrawable(entity.getIcon());
                int[] symbolRect = symbolImageView.getSymbolRect();
                if (symbolRect != null) {
                    // Widen every symbol to the largest width seen so far so the icons line up
                    this.maxSymbolWidth = symbolRect[0] = Math.max(this.maxSymbolWidth, symbolRect[0]);
                }
            }
        };
        // Taps are forwarded through onTagItemClick, which looks the tag up in entities by
        // position.
        adapter.setOnItemClickListener(this::onTagItemClick);

        // Keeps up to 10 off-screen chip views bound, so scrolling back does not rebind them.
        setItemViewCacheSize(10);
        adapter.setHasStableIds(true);
        setAdapter(adapter);
    }

    /**
     * The order of the add calls sets the display order. The task chip is skipped in recycle-bin
     * mode. The trash chip is added only outside export builds and only when the provider returns
     * one. The label chip is added only when hasHandwritten is true. Each SearchTag gets a type,
     * title, icon, key, description, subtitle and order value; the video and audio-file chips get
     * order -1.
     */
    private void initTags() {
        // Local list: the shared entities list is only changed on the UI thread.
        List<SearchTag> entities = new ArrayList<>();
        // Every chip icon is built the same way: the small symbol size, the same icon color, and a
        // content description pairing the search-icon text with the chip's own symbol name.
        Drawable drawable = ResourceUtils2.createSymbolDrawable(ResourceUtils2.getDimensionPixel(R.dimen.symbol_small_icon_size), 500, R.color.icon_color,
                ResourceUtils2.getStringPair(R.string.accessibility_search_icon, R.string.symbol_notes), R.drawable.noteslist_icon);
        entities.add(new SearchTag(7, R.string.all_notes, drawable, "title.list.rectangle.portrait", R.string.accessibility_search_tile_allnote, "7", 1));

        if (!recycleBin) {
            Drawable drawable1 = ResourceUtils2.createSymbolDrawable(ResourceUtils2.getDimensionPixel(R.dimen.symbol_small_icon_size), 500, R.color.icon_color,
                    ResourceUtils2.getStringPair(R.string.accessibility_search_icon, R.string.symbol_task), R.drawable.task_icon);
            entities.add(new SearchTag(1, R.string.task, drawable1, "checkmark.circle", R.string.accessibility_search_tile_task, "7", 2));
        }
        if (!DisplayUtils.isExportProject()) {
            SearchTag tag = TagProvider.getTrashTag();
            if (tag != null) {
                entities.add(tag);
            }
        }

        Drawable drawable2 = ResourceUtils2.createSymbolDrawable(ResourceUtils2.getDimensionPixel(R.dimen.symbol_small_icon_size), 500, R.color.icon_color,
                ResourceUtils2.getStringPair(R.string.accessibility_search_icon, R.string.symbol_reminder), R.drawable.notes_reminder_icon);
        entities.add(new SearchTag(3, R.string.reminder, drawable2, "bell", R.string.accessibility_search_tile_remind, "5", 4));

        Drawable drawable3 = ResourceUtils2.createSymbolDrawable(ResourceUtils2.getDimensionPixel(R.dimen.symbol_small_icon_size), 500, R.color.icon_color,
                ResourceUtils2.getStringPair(R.string.accessibility_search_icon, R.string.symbol_image), R.drawable.search_image_img_icon);
        entities.add(new SearchTag(10, R.string.image, drawable3, "photo", R.string.accessibility_search_tile_image, "8", 5));

        Drawable drawable4 = ResourceUtils2.createSymbolDrawable(ResourceUtils2.getDimensionPixel(R.dimen.symbol_small_icon_size), 500, R.color.icon_color,
                ResourceUtils2.getStringPair(R.string.accessibility_search_icon, R.string.symbol_record), R.drawable.search_recording_img_icon);
        entities.add(new SearchTag(2, R.string.audio, drawable4, "microphone", R.string.accessibility_search_tile_audio, "8", 6));

        Drawable drawable5 = ResourceUtils2.createSymbolDrawable(ResourceUtils2.getDimensionPixel(R.dimen.symbol_small_icon_size), 500, R.color.icon_color,
                ResourceUtils2.getStringPair(R.string.accessibility_search_icon, R.string.symbol_handwrite), R.drawable.handwrite_icon);
        entities.add(new SearchTag(6, R.string.handwritten_set, drawable5, "pencil.and.scribble.with.dot", R.string.accessibility_search_tile_handwrite_set, "8", 7));

        Drawable drawable6 = ResourceUtils2.createSymbolDrawable(ResourceUtils2.getDimensionPixel(R.dimen.symbol_small_icon_size), 500, R.color.icon_color,
                ResourceUtils2.getStringPair(R.string.accessibility_search_icon, R.string.symbol_doc), R.drawable.search_document_icon);
        entities.add(new SearchTag(4, R.string.doc, drawable6, "tablecells", R.string.accessibility_search_tile_doc, "6", 8));

        Drawable drawable7 = ResourceUtils2.createSymbolDrawable(ResourceUtils2.getDimensionPixel(R.dimen.symbol_small_icon_size), 500, R.color.icon_color,
                ResourceUtils2.getStringPair(R.string.accessibility_search_icon, R.string.symbol_movies), R.drawable.video_clip_icon);
        entities.add(new SearchTag(12, R.string.video, drawable7, "play.rectangle", R.string.accessibility_search_tile_video, "11", -1));

        Drawable drawable8 = ResourceUtils2.createSymbolDrawable(ResourceUtils2.getDimensionPixel(R.dimen.symbol_small_icon_size), 500, R.color.icon_color,
                ResourceUtils2.getStringPair(R.string.accessibility_search_icon, R.string.symbol_audio_file), R.drawable.audio_file_icon);
        entities.add(new SearchTag(14, R.string.audio_file, drawable8, "waveform.circle", R.string.accessibility_search_tile_audio_file, "13", -1));

        if (hasHandwritten) {
            Drawable drawable9 = ResourceUtils2.createSymbolDrawable(ResourceUtils2.getDimensionPixel(R.dimen.symbol_small_icon_size), 500, R.color.icon_color,
                    ResourceUtils2.getStringPair(R.string.accessibility_search_icon, R.string.symbol_label), R.drawable.label_icon);
            entities.add(new SearchTag(11, R.string.label, drawable9, "handwrite", R.string.accessibility_search_tile_label, "6", 9));
        }
        // A single volatile write publishes the finished list, so onSuccess never sees a partly
        // built one.
        loadedTags = entities;
    }

    private void onTagItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Valid only because the adapter displays this same list, so adapter positions and list
        // indexes match.
        SearchTag searchTag = (SearchTag) this.entities.get(position);
        SearchTagClickListener searchTagClickListener = this.listener;
        if (searchTagClickListener != null) {
            searchTagClickListener.onSearchTagClick(searchTag);
        }
    }

    private static boolean isRecycleBinTag(boolean recycleBin, SearchTag entity) {
        // Type 1 is the task chip created in initTags.
        return recycleBin && 1 == entity.getType();
    }

    public List<SearchTag> getEntities() {
        // Returns the shared list itself, so changes a caller makes appear in the chips after
        // notifyAdapter.
        return entities;
    }

    /**
     * Runs a blocking query on the background thread. It fetches only _id values and sets
     * hasHandwritten to true when at least one row matches. In recycle-bin mode the handwritten
     * selection is combined with sync_protocol_version = 100; otherwise the not-handwritten
     * selection is used. Any exception leaves the flag false and is logged.
     */
    public void getHandwritten() {
        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();
        if (recycleBin) {
            sb.append(NoteTaskUtils.handwrittenSelection);
            sb.append(" AND ");
            sb.append("sync_protocol_version = 100");
        } else {
            sb.append(NoteTaskUtils.getNotHandwrittenSelection());
        }
        try {
            try {
                cursor = NotesBaseApplication.getInstance().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, sb.toString(), null, NotesUtils.getQuerySortOrder());
                hasHandwritten = cursor.getCount() != 0;
            } catch (Exception e) {
                hasHandwritten = false;
                LogUtils2.e("SearchTagView", "get handwritten exception");
                if (cursor == null) {
                    // The query threw before returning a cursor, so there is nothing to close.
                    return;
                }
            }
        } catch (Throwable t) {
            // Anything that escapes the inner catch still closes the cursor before being rethrown.
            if (cursor != null) {
                cursor.close();
            }
            throw t;
        }
        cursor.close();
    }

    public boolean hasHandwritten() {
        return hasHandwritten;
    }

    public void notifyAdapter() {
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnSearchTagClickListener(SearchTagClickListener searchTagClickListener) {
        this.listener = searchTagClickListener;
    }

    public void setRecycleBin(boolean isRecycleBin) {
        // Calling with an unchanged value does nothing, so the list is not rescanned.
        if (this.recycleBin == isRecycleBin) {
            return;
        }
        this.recycleBin = isRecycleBin;
        // Turning the flag on removes the task chip. Turning it off removes nothing, and the task
        // chip is not added back.
        this.entities.removeIf((Predicate<SearchTag>) t -> isRecycleBinTag(isRecycleBin, t));
        getAdapter().notifyDataSetChanged();
    }

    public void setThemeColors(int[] colors) {
        // In export builds with a custom theme, a neutral color is picked (index 20 in a light
        // theme, 90 in a dark one) and the equality check is bypassed. Any non-null palette then
        // overrides it: in a light theme selectedColor becomes colors[6]. Otherwise Objects.equals
        // compares array references, so only the very same array returns early. A null palette
        // keeps the previous selectedColor.
        int colorIndex;
        if (DisplayUtils.isExportProject() && ThemeColorManager.getInstance().isCustomTheme()) {
            boolean isLightTheme = ViewUtils2.isLightTheme();
            int neutralIndex = VThemeIconUtils.MY_INDEX_20;
            if (!isLightTheme) {
                neutralIndex = VThemeIconUtils.MY_INDEX_90;
            }
            this.selectedColor = VThemeIconUtils.getMyDynamicColorByType(getContext(), VThemeIconUtils.MY_NEUTRAL, neutralIndex);
        } else if (Objects.equals(colors, this.colors)) {
            return;
        }
        this.colors = colors;
        if (colors != null) {
            if (ViewUtils2.isLightTheme()) {
                colorIndex = 6;
            } else {
                colorIndex = 13;
            }
            this.selectedColor = colors[colorIndex];
        }
        // The adapter is null while the constructor is still running, so no notify happens then.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * One filter chip. The constructor never assigns extra, so getExtra reads 0.
     */
    public static class SearchTag {
        private int type;
        private int titleRes;
        private Drawable icon;
        private String key;
        private int extra;
        private int descRes;
        private String subtitle;
        private int order;

        public SearchTag(int type, int titleRes, Drawable icon, String key, int descRes, String subtitle, int order) {
            this.type = type;
            this.titleRes = titleRes;
            this.icon = icon;
            this.key = key;
            this.descRes = descRes;
            this.subtitle = subtitle;
            this.order = order;
        }

        public Drawable getIcon() {
            return icon;
        }

        public int getExtra() {
            return extra;
        }

        public int getType() {
            return type;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getOrder() {
            return order;
        }
    }

    /**
     * Receives the tapped SearchTag, taken from entities at the tapped position.
     */
    public interface SearchTagClickListener {
        void onSearchTagClick(SearchTag entity);
    }
}
