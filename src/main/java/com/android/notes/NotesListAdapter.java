/*
 * Backs the notes list: it holds the current cards as entries in list order, binds each one to a
 * recycled NoteListItem row, and keeps a selection map keyed by note id that outlives reloads.
 * getView styles each row from its neighbouring entries and records in stickTopPosition where the
 * run of stick-top cards ends. Padding and the removal animation read that value, so the rows
 * around the run must be bound before it can be relied on. A forced card replaces one row's data
 * for a single bind. Removal fades the row, slides the rows below it up, then hands the position
 * to the remove listener.
 */
package com.android.notes;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ListView;

import com.android.notes.notescard.NotesCardAdapter;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.notescard.NotesCardImageUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.common.list.DragSortListView;
import com.android.notes.widget.common.list.DragSortListViewWrapper;
import com.android.notes.widget.common.list.ListAnimation;
import com.android.notes.widget.common.list.animation.ListAnimationHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class NotesListAdapter extends NotesCardAdapter {

    /**
     * One list slot; every entry built in this class gets view type 0, matching the single view
     * type the adapter reports.
     */
    private static class ListEntry {
        boolean checked = false;
        final int viewType;
        final NotesCardBean card;

        ListEntry(int viewType, NotesCardBean card) {
            this.viewType = viewType;
            this.card = card;
        }
    }

    /**
     * Row views cached in each inflated layout's tag so recycled rows skip the findViewById
     * lookups; the three blank views form the gap shown under the last stick-top card.
     */
    public static class ViewHolder {
        public NoteListItem itemView;
        public View blankTop;
        public View blankBottom;
        public View blankDivide;
    }

    /**
     * Selection state keyed by note id, not by position; deselected notes stay in the map with
     * false, so readers check the value as well as the key.
     */
    public HashMap<Integer, Boolean> mSelectedMap = new HashMap<Integer, Boolean>();

    private final ArrayList<ListEntry> mEntries = new ArrayList<ListEntry>();

    /**
     * Set by setForcedCard and consumed by the next getView, which clears it on both of its return
     * paths.
     */
    private NotesCardBean mForcedCard = null;

    private boolean mStickyEnabled = false;
    public boolean mHighlightSearch = false;
    private boolean inFolder = false;
    private boolean enablableFolder = false;
    private Context mContext;
    /**
     * Distinct ids of the cards bound since the last clearVisibleIds; since it is a set, rebinding
     * the same note does not raise getVisibleIdCount.
     */
    private HashSet<Integer> beginShowedId = new HashSet<>();
    /**
     * Index of the last card in the stick-top run, or -1 when not yet known; set while rows are
     * bound in updateBlankPlaces and reset whenever the entries change.
     */
    private int stickTopPosition = -1;
    /**
     * Separate stick-top header view set by callers; removeItemWithAnimation fades it and counts
     * its height when the card at position 0 is stick-top and the next card is not.
     */
    public View tempStickTopLayout = null;

    private ListAnimationHelper mItemAnimator;
    private DragSortListView mListView;
    private OnItemRemovedListener mRemoveListener;
    private String searchKeyWord;

    public interface OnItemRemovedListener {
        void onItemRemoved(int position);
    }

    LayoutInflater inflater;

    /**
     * Keeps the application context of c for inflation, Glide loads and resources; enablableFolder
     * is true only when more than one folder exists, which display style 2 needs before it colors
     * rows by folder.
     */
    public NotesListAdapter(Context c, int layout) {
        super(c, layout);
        this.mContext = c.getApplicationContext();
        inflater = LayoutInflater.from(this.mContext);
        init();
        enablableFolder = NotesUtils.getFolderCount() > 1;
    }

    /**
     * Same as the two-argument constructor; inFolder true makes display style 2 fall back to the
     * plain background.
     */
    public NotesListAdapter(Context c, int layout, boolean inFolder) {
        super(c, layout);
        this.mContext = c.getApplicationContext();
        inflater = LayoutInflater.from(this.mContext);
        this.inFolder = inFolder;
        init();
        enablableFolder = NotesUtils.getFolderCount() > 1;
    }

    /**
     * Same as the two-argument constructor plus search highlighting: rows are bound with the
     * keyword only when highlight is true and the keyword is non-empty.
     */
    public NotesListAdapter(Context c, int layout, boolean highlight, String searchKeyword) {
        super(c, layout);
        this.mContext = c.getApplicationContext();
        inflater = LayoutInflater.from(this.mContext);
        mHighlightSearch = highlight;
        this.searchKeyWord = searchKeyword;
        init();
        enablableFolder = NotesUtils.getFolderCount() > 1;
    }

    public void init() {
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Binds one row in a fixed order: selection first, then an early return for cards without
     * content, then blank places (which may move stickTopPosition) before padding (which reads it
     * and the divider visibility), then background, thumbnail, text and animation state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemLayout = convertView;
        // A forced card is drawn in place of the entry at this position and is cleared before
        // getView returns, so it applies to one getView call.
        final NotesCardBean card = (mForcedCard != null) ? mForcedCard : mEntries.get(position).card;
        beginShowedId.add(card.getId());
        ViewHolder holder;
        // A layout is inflated only when no recycled view is given; the divider's night mode is
        // set once here, and recycled rows keep it.
        if (itemLayout == null) {
            itemLayout = inflater.inflate(R.layout.note_list_item, parent, false);
            holder = new ViewHolder();
            holder.itemView = (NoteListItem) itemLayout;
            holder.blankTop = itemLayout.findViewById(R.id.blank_place_top);
            holder.blankBottom = itemLayout.findViewById(R.id.blank_place_bottom);
            holder.blankDivide = itemLayout.findViewById(R.id.blank_place_divide);
            StaticUtils.switchViewNightMode(holder.blankDivide, 0);
            itemLayout.setTag(holder);
        } else {
            holder = (ViewHolder) itemLayout.getTag();
        }
        NoteListItem listItem = holder.itemView;
        // select
        setViewSelected(listItem,
                mSelectedMap.containsKey(card.getId()) ? mSelectedMap.get(card.getId())
                        : false);
        // A card without content leaves the row with only its selection updated; the forced card
        // is still dropped so it cannot carry over to the next bind.
        if (!NotesCardImageUtils.hasContent(card)) {
            mForcedCard = null;
            return itemLayout;
        }
        listItem.setSuperBigFontSize(card.getIsSuperBigFontSize());
        listItem.setStampShow(card.isShowStampIcon());
        card.setStamped(false);
        String dateText = card.getDate();
        // A missing date falls back to the current time in milliseconds, as text.
        listItem.setDateText(
                dateText == null ? String.valueOf(System.currentTimeMillis()) : dateText, false);
        // encrypted keeps the card's value even when encryption support is off; in that case only
        // the flag is hidden, while the icons and thumbnail below are still skipped.
        boolean encrypted = card.isEncrypted();
        if (StaticUtils.SUPPORT_ENCRYPTION) {
            encrypted = card.isEncrypted();
            listItem.setEncryptedFlagVisible(encrypted);
        } else {
            listItem.setEncryptedFlagVisible(false);
        }
        // Blank places are worked out from the entry at position and its neighbours, so they are
        // skipped for a forced card, whose data is not that entry's.
        if (mForcedCard == null) {
            updateBlankPlaces(holder, position);
        }
        updateItemPadding(holder, position);
        listItem.setStickTop(card.isStickTop());
        // Style 0 gives every row background 5 and style 1 uses the card's own color. Style 2 uses
        // the folder's color unless the list is inside a folder or only one folder exists. Any
        // other value sets no background.
        int displayStyple = NotesUtils.getListDisplayStyle(mContext);
        if (displayStyple == 0){
            listItem.setBackground(5);
        }else if (displayStyple == 1){
            listItem.setBackground(card.getColor());
        }else if(displayStyple == 2){
            if(inFolder || !enablableFolder){
                listItem.setBackground(5);
            }else {
                listItem.setFolderColor(NotesUtils.getFolderColor(
                        NotesUtils.getFolderInfoCached(card.getFolderId()).getColor()));
            }
        }
        listItem.setIsStamped(card.isStamped());
        String thumb = card.getPath();
        listItem.setSketchIconVisible(card.isHiboardSketch());
        boolean hasThumb = false;
        if (!encrypted) {
            listItem.setClockVisible(card.isAlarm());
            listItem.setRecordVisible(card.isRecord());
            listItem.setCheckTagVisible(card.isCheck());
            // A thumbnail loads only for unencrypted cards whose path names an existing regular
            // file.
            File thumbFile = new File(thumb);
            hasThumb = thumbFile.exists() && thumbFile.isFile();
            if (hasThumb) {
                // The file's modification time is the cache signature, so a changed image gets a
                // new key and is reloaded; the disk cache keeps the center-cropped, rounded
                // result.
                Glide.with(mContext).load(thumbFile).signature(new ObjectKey(thumbFile.lastModified()))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .transform(new MultiTransformation<>(new CenterCrop(),
                                new RoundedCorners((int) mContext.getResources().
                                        getDimension(R.dimen.notes_list_item_thumb_radius))))
                        .into(listItem.thumbView);
            }
        } else {
            listItem.setRecordVisible(false);
            listItem.setClockVisible(false);
            listItem.setCheckTagVisible(false);
        }
        // updateThumb is told whether a thumbnail file was found, and its result is passed on to
        // bindNote.
        boolean success = listItem.updateThumb(card.isTable(), encrypted,hasThumb);
        if (mHighlightSearch && !TextUtils.isEmpty(searchKeyWord)) {
            listItem.bindWithKeyword(card, searchKeyWord);
        } else {
            listItem.bindNote(card, success);
        }
        // A failure in the animator's control list is logged and swallowed, so the row is still
        // returned fully bound.
        try {
            if (mItemAnimator != null) {
                mItemAnimator.updateControlList(itemLayout);
            }
        } catch (Exception e) {
            Logger.debug("NotesListAdapter", "---updateControlList FAILED!---" + e.getMessage());
            e.printStackTrace();
        }
        prepareItemAnimation(itemLayout, position);
        mForcedCard = null;
        return itemLayout;
    }

    /**
     * Acts only when the list is a DragSortListViewWrapper whose pending animation event targets
     * this position: a modify event with animation disabled hides the row at alpha 0 and resets
     * the event, so it applies once.
     */
    private void prepareItemAnimation(View convertView, int position) {
        if (mListView instanceof DragSortListViewWrapper) {
            ListAnimation listAnimation = ((DragSortListViewWrapper) mListView).getListAnimationEvent();
            if (listAnimation.getPosition() == position) {
                if (listAnimation.isModify() && listAnimation.isAnimationDisabled()) {
                    Logger.debug("NotesListAdapter", "<initItemBeforeAnimate> setAlpha(0f)");
                    convertView.setAlpha(0f);
                    listAnimation.reset();
                } else {
                    listAnimation.isInsert();
                }
            }
        }
    }

    /**
     * Uses 20dp as the normal padding and 5dp as the small one. Top is normal at position 0, right
     * after the stick-top run (stickTopPosition + 1), or for a forced card. Bottom is normal for
     * the last entry or when the divider is shown. Example: with entries S,S,N,N and
     * stickTopPosition 1, position 2 gets a 20dp top, and position 1 gets a 20dp bottom because
     * its divider is visible.
     */
    private void updateItemPadding(ViewHolder holder, int position) {
        //首项、置顶后的首项用普通上间距；末项或显示分隔时用普通下间距；其它为小间距
        int nomralPadding = StaticUtils.dipToPx(mContext, 20);
        int smallPadding = StaticUtils.dipToPx(mContext, 5);
        int topPadding = nomralPadding;
        int bottomPadding = nomralPadding;
        if (position != 0 && position != stickTopPosition + 1 && mForcedCard == null) {
            topPadding = smallPadding;
        } else {
            topPadding = nomralPadding;
        }
        if (position != mEntries.size() - 1 && holder.blankDivide.getVisibility() != View.VISIBLE) {
            bottomPadding = smallPadding;
        } else {
            bottomPadding = nomralPadding;
        }
        holder.itemView.setCardPadding(topPadding, bottomPadding);
    }

    /**
     * Replaces all entries, forgets the stick-top index so later binds recompute it, redraws, and
     * refreshes the folder count check; the selection map is left as it is.
     */
    public void setCards(ArrayList<NotesCardBean> set) {
        replaceCards(set);
        stickTopPosition = -1;
        notifyDataSetChanged();
        enablableFolder = NotesUtils.getFolderCount() > 1;
    }

    /**
     * A negative position or a null card is ignored, and a position beyond the size makes
     * ArrayList.add throw IndexOutOfBoundsException; the stick-top index is reset because the new
     * entry can shift the run.
     */
    public void insertCard(int position, NotesCardBean bean) {
        if (position < 0 || bean == null) {
            return;
        }
        mEntries.add(position, new ListEntry(0, bean));
        stickTopPosition = -1;
        notifyDataSetChanged();
        enablableFolder = NotesUtils.getFolderCount() > 1;
    }

    @Override
    public int getCount() {
        if (mEntries == null) {
            return 0;
        }
        return mEntries.size();
    }

    /**
     * Returns the ListEntry wrapper, not the card; getCard returns the NotesCardBean.
     */
    @Override
    public Object getItem(int position) {
        return mEntries.get(position);
    }

    /**
     * The id comes from the card, which is what hasStableIds returning true relies on.
     */
    @Override
    public long getItemId(int position) {
        return mEntries.get(position).card.getId();
    }

    public NotesCardBean getCard(int position) {
        return mEntries.get(position).card;
    }

    public void setStickyEnabled(boolean enabled) {
        mStickyEnabled = enabled;
    }

    public void setItemAnimator(ListAnimationHelper animator) {
        mItemAnimator = animator;
    }

    /**
     * Entering or leaving select mode: the rows are bound again, so their check marks follow the
     * selection map.
     */
    public void setSelectMode(boolean selectMode) {
        notifyDataSetChanged();
    }

    /**
     * Stores the flag without redrawing; selectItem and selectItemInList also update the row view.
     */
    public void setSelected(int id, boolean value) {
        mSelectedMap.put(id, value);
    }

    /**
     * The view changes only if it is a NoteListItem; the map changes either way.
     */
    public void selectItem(int id, View convertView, boolean value) {
        setSelected(id, value);
        setViewSelected(convertView, value);
    }

    /**
     * The view is found through getViewAt, so for an off-screen position a freshly built view is
     * updated that is not in the list, and only the map change lasts.
     */
    public void selectItemInList(int noteId, int position, ListView listview, boolean isSelected) {
        setSelected(noteId, isSelected);
        setPositionSelected(position, listview, isSelected);
    }

    /**
     * Uses the argument directly as a map key; an absent key counts as not selected.
     */
    public boolean isSelected(int position) {
        if (mSelectedMap.get(position) == null) {
            return false;
        } else {
            return mSelectedMap.get(position);
        }
    }

    /**
     * Collects the keys whose flag is true, widened to long; the order follows HashMap iteration,
     * not list order.
     */
    public ArrayList<Long> getSelectedIds() {
        ArrayList<Long> selectedIds = new ArrayList<Long>();
        for (int id : mSelectedMap.keySet()) {
            if (mSelectedMap.get(id)) {
                selectedIds.add((long) id);
            }
        }
        return selectedIds;
    }

    /**
     * For each selected id, scans the entries for the first card with that id; ids whose cards are
     * no longer listed add nothing. The work grows with selected ids times entries.
     */
    public ArrayList<NotesCardBean> getSelectedCards() {
        ArrayList<NotesCardBean> selectedCards = new ArrayList<NotesCardBean>();
        for (int id : mSelectedMap.keySet()) {
            if (mSelectedMap.get(id)) {
                for (ListEntry listEntry : mEntries) {
                    if (listEntry != null && listEntry.card != null) {
                        if (listEntry.card.getId() == id) {
                            selectedCards.add(listEntry.card);
                            break;
                        }
                    }
                }
            }
        }
        return selectedCards;
    }

    /**
     * Selecting marks the id of every current card; deselecting sets every key already in the map
     * to false instead of removing it, which also covers ids whose cards are no longer listed.
     */
    public void selectAll(boolean selected) {
        if (selected) {
            if (mEntries == null || mEntries.size() == 0) {
                return;
            }
            for (int i = 0; i < mEntries.size(); i++) {
                NotesCardBean card = mEntries.get(i).card;
                if (card == null) {
                    continue;
                }
                setSelected(card.getId(), selected);
            }
        } else {
            for (Integer id : mSelectedMap.keySet()) {
                setSelected(id, selected);
            }
        }
    }

    /**
     * Updates the map, then only the visible rows' views; off-screen rows pick up the state from
     * the map when next bound.
     */
    public void selectAllInList(ListView listView, boolean selected) {
        selectAll(selected);
        setVisibleSelected(listView, selected);
    }

    /**
     * Counts true flags rather than the map size, because deselected ids stay in the map.
     */
    public int getSelectedCount() {
        int result = 0;
        if (mSelectedMap == null) {
            return 0;
        }
        for (int id : mSelectedMap.keySet()) {
            if (mSelectedMap.get(id)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Hides any blank views and clears the background left on a recycled row, then shows the gap
     * after the last card of the stick-top run and records stickTopPosition. Example: with S,S,N,
     * position 1 is stick-top and position 2 is not, so its blanks show and stickTopPosition
     * becomes 1; binding position 2 also sets 1, from the previous entry.
     */
    private void updateBlankPlaces(ViewHolder holder, int position) {
        int blankTopVisibility = holder.blankTop.getVisibility();
        int blankBottomVisibility = holder.blankBottom.getVisibility();
        int blankDivideVisibility = holder.blankDivide.getVisibility();
        //reset
        if (blankTopVisibility == View.VISIBLE) {
            holder.blankTop.setVisibility(View.GONE);
        }
        if (blankBottomVisibility == View.VISIBLE) {
            holder.blankBottom.setVisibility(View.GONE);
        }
        if (blankDivideVisibility == View.VISIBLE) {
            holder.blankDivide.setVisibility(View.GONE);
        }
        holder.itemView.setBackgroundColor(0);

        int nextPosition = position + 1;
        int previous = position - 1;
        boolean isStickTop = mEntries.get(position).card.isStickTop();

        if (isStickTop) {
            if (nextPosition < mEntries.size()) {
                NotesCardBean nextCard = mEntries.get(nextPosition).card;
                boolean nextStickTop = nextCard.isStickTop();
                if (!nextStickTop) {
                    holder.blankBottom.setVisibility(View.VISIBLE);
                    holder.blankDivide.setVisibility(View.VISIBLE);
                    holder.blankTop.setVisibility(View.VISIBLE);
                    this.stickTopPosition = position;
                }
            } else {//已是列表的最后一项
                holder.blankBottom.setVisibility(View.VISIBLE);
                holder.blankDivide.setVisibility(View.VISIBLE);
                holder.blankTop.setVisibility(View.VISIBLE);
                this.stickTopPosition = position;
            }
        } else {
            //前一项为置顶时，记录它的位置
            if (previous >= 0) {
                boolean previousStickTop = mEntries.get(previous).card.isStickTop();
                if (previousStickTop) {
                    this.stickTopPosition = previous;
                }
            }
        }
    }

    /**
     * Clears first, so a null list leaves the adapter empty; each card is wrapped in a new entry
     * with view type 0.
     */
    private void replaceCards(ArrayList<NotesCardBean> set) {
        mEntries.clear();
        if (set == null) {
            return;
        }
        if (set.size() > 0) {
            for (int i = 0; i < set.size(); i++) {
                mEntries.add(new ListEntry(0, set.get(i)));
            }
        }
    }

    /**
     * Affects only the next getView call, which draws this card in place of that position's entry
     * and skips blank placement.
     */
    public void setForcedCard(NotesCardBean card) {
        mForcedCard = card;
    }

    public boolean hasCards() {
        if (mEntries == null) {
            return false;
        }
        return mEntries.size() == 0 ? false : true;
    }

    public void setSearchKeyword(String keyword) {
        this.searchKeyWord = keyword;
    }

    public void setRemoveListener(OnItemRemovedListener listener) {
        this.mRemoveListener = listener;
    }

    public void setListView(DragSortListView listView) {
        this.mListView = listView;
    }

    /**
     * Animates removal of an adapter position. The row fades over 250ms while each row below
     * slides up by the removed height plus the divider over 350ms. When all of that ends, the
     * remove listener gets the same position, so it must be set beforehand. If the list view is
     * unset or the row is off-screen, nothing happens and the listener is not called.
     */
    public void removeItemWithAnimation(final int position) {
        Logger.debug("NotesListAdapter", "call removeCityWithAnimation");
        if (mListView == null) {
            return;
        }

        // Header views come before adapter rows, so they are added before converting to a child
        // index.
        final int viewPosition = mListView.getHeaderViewsCount() + position;
        final int firstVSIndex = mListView.getFirstVisiblePosition();
        // 需要删除条目的视图，其后的视图都需要向上移动
        int removePosition = viewPosition - firstVSIndex;
        if (removePosition < 0 || removePosition >= mListView.getChildCount()) {
            return;
        }
        final View removeView = mListView.getChildAt(removePosition);
        final ViewHolder holder = (ViewHolder) removeView.getTag();

        // 需要删除条目的高度
        int removeViewHeight = removeView.getHeight();
        ArrayList<Animator> animatorList = new ArrayList<Animator>();

        // 需要删除的条目消失的动画
        ObjectAnimator dismissAnimator = ObjectAnimator.ofFloat(removeView, "alpha", new float[]{1f, 0f});
        dismissAnimator.setInterpolator(new PathInterpolator(0.20f, 0.15f, 0.00f, 1.00f));
        dismissAnimator.setDuration(250L);
        animatorList.add(dismissAnimator);

        // 根据置顶条目的位置调整移动距离
        if (position == 0 && stickTopPosition == 0) {
            removeViewHeight = removeViewHeight + StaticUtils.dipToPx(NotesApplication.getInstance(), 15);
        }
        // Net effect, with d = 15dp: removing position 0 when stickTopPosition is 0 adds and then
        // subtracts d, so nothing changes; position 0 otherwise loses d; any other position loses
        // d only when it equals stickTopPosition or stickTopPosition + 1. Example: with
        // stickTopPosition 1, removing position 2 slides rows by the height minus 15dp.
        if (position != 0 || stickTopPosition == 0) {
            if (position == stickTopPosition + 1 || position == stickTopPosition) {
                removeViewHeight = removeViewHeight - StaticUtils.dipToPx(NotesApplication.getInstance(), 15);
            }
        } else {
            removeViewHeight = removeViewHeight - StaticUtils.dipToPx(NotesApplication.getInstance(), 15);
        }
        // When the card at position 0 is stick-top and a normal card follows, the rows also close
        // the gap below it and, if set, the separate stick-top header, which fades with it.
        if (mEntries.get(position).card.isStickTop()) {
            int previous = position - 1;
            int next = position + 1;
            if (previous < 0 && next < mEntries.size()) {
                NotesCardBean nextBead = mEntries.get(next).card;
                if (!nextBead.isStickTop()) {
                    // 加上置顶分隔区域的高度
                    removeViewHeight += holder.blankBottom.getHeight();
                    if (tempStickTopLayout != null) {
                        // 加上置顶行的高度，并使置顶行的alpha变为0
                        removeViewHeight += tempStickTopLayout.getHeight();
                        ObjectAnimator stickTopAnimator = ObjectAnimator.ofFloat(tempStickTopLayout,
                                "alpha", new float[]{1f, 0f});
                        stickTopAnimator.setInterpolator(new PathInterpolator(0.20f, 0.15f, 0.00f, 1.00f));
                        stickTopAnimator.setDuration(250L);
                        animatorList.add(stickTopAnimator);
                    }
                }
            }
        }

        int dividerHeight = mListView.getDividerHeight();
        int count = mListView.getChildCount();
        // Children after the removed one are the rows below it; each slides up by the same
        // distance.
        for (int i = viewPosition + 1 - firstVSIndex; i < count; i++) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(mListView.getChildAt(i),
                    "translationY", new float[]{0f, -removeViewHeight - dividerHeight});
            anim.setInterpolator(new PathInterpolator(0.20f, 0.15f, 0.00f, 1.00f));
            anim.setDuration(350L);
            animatorList.add(anim);
        }

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            // The listener runs first so the data changes, then the animated alpha and translation
            // are cleared from every child, because list children are reused for other rows.
            public void onAnimationEnd(Animator animation) {
                mRemoveListener.onItemRemoved(position);
                int count = mListView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = mListView.getChildAt(i);
                    v.setAlpha(1f);
                    v.setTranslationY(0f);
                }
                if (tempStickTopLayout != null) {
                    tempStickTopLayout.setAlpha(1f);
                }

            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }

        });

        set.playTogether(animatorList);
        set.start();
    }

    /**
     * Returns the number of distinct cards bound since the last clear, or -1 if the set is null.
     */
    public int getVisibleIdCount() {
        return beginShowedId != null ? beginShowedId.size() : -1;
    }

    public void clearVisibleIds() {
        if (beginShowedId != null) {
            beginShowedId.clear();
        }
    }

    private void setViewSelected(View view, boolean isSelected) {

        if (view instanceof NoteListItem) {
            NoteListItem theViewTag = (NoteListItem) view;
            theViewTag.setItemSelected(isSelected);
        }
    }

    private void setPositionSelected(int position, ListView listView, boolean isSelected) {
        View view = getViewAt(position, listView);
        setViewSelected(view, isSelected);
    }

    private void setVisibleSelected(ListView listView, boolean isSelected) {
        int firstIndex = listView.getFirstVisiblePosition();
        int lastIndex = listView.getLastVisiblePosition();
        for (int position = firstIndex; position <= lastIndex; position++) {
            setPositionSelected(position, listView, isSelected);
        }
    }

    /**
     * A position in the visible range maps to its child by subtracting the first visible position;
     * outside it, the adapter builds a new detached view with no recycled view.
     */
    public View getViewAt(int position, ListView listView) {
        int firstVSIndex = listView.getFirstVisiblePosition();
        int lastVSIndex = listView.getChildCount() + firstVSIndex - 1;
        View view;
        if (position < firstVSIndex || position > lastVSIndex) {
            view = listView.getAdapter().getView(position, null, listView);
        } else {
            view = listView.getChildAt(position - firstVSIndex);
        }
        return view;
    }

    /**
     * Reads the value recorded by the latest binds; after setCards or insertCard it stays -1 until
     * a row at the end of the stick-top run, or just after it, is bound.
     */
    public int getStickTopPosition() {
        return stickTopPosition;
    }
}
