package com.android.notes.handwritten.ui.page.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.ui.page.widget.MultiPageView;

import java.util.ArrayList;
import java.util.List;

import adapter.PageListAdapter;
import eventbus.EventBus;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * A list of the page panel (all pages, or the book's pages) of a handwritten note: the pages'
 * thumbnails in a vertical list, an empty view, and a delete bar. The host hands the note and its
 * pages in with setPageData and hears about the rows through its PageItemListener; the list
 * follows the note's changes through the event bus's ActionEvents.
 */
public abstract class BasePageFragment extends Fragment {

    /** What the rows do, told on to the panel's row listener. */
    protected interface PageActionListener {
        void onPageClick(View view, HandwrittenPage page, int position, int tabPosition);

        void onDragStart();

        void onPageSelected(String noteGuid, String pageGuid, int position);

        void onSelectStateChanged(boolean selected);
    }

    /** Hands the pages of a list out in chunks, as they are asked for. */
    protected static class PageLoader {
        private final PublishSubject<List<HandwrittenPage>> pages = PublishSubject.create();

        public Observable<List<HandwrittenPage>> getPagesObservable() {
            return pages;
        }

        /** The count pages of source from start on (fewer at its end, none past it). */
        public void loadPages(List source, int start, int count) {
            List<HandwrittenPage> chunk = new ArrayList<>();
            for (int i = Math.max(start, 0); source != null && i < source.size() && i < start + count; i++) {
                chunk.add((HandwrittenPage) source.get(i));
            }
            pages.onNext(chunk);
        }
    }

    /** The pages listed. */
    protected List curPen;
    protected PageListAdapter scaleMode;
    /** The note's guid. */
    protected String expanding;
    /** The guid of the page open in the editor. */
    protected String setAnimator;
    /** Width, height and side padding of a page's thumbnail. */
    protected int addToWindow;
    protected int animateSideView;
    protected int initView;
    /** 1 for the book's pages, whose rows are numbered by their place in the note. */
    protected int listType;
    /** The panel tab this list is in, told with a more click. */
    protected int limitTopBar;
    protected View limitBottomBar;
    protected LottieAnimationView hide;
    protected RecyclerView attachedToWindow;
    protected LinearLayoutManager layoutManager;
    protected PageLoader animationHelper;
    protected Context heightAnimator;
    protected MultiPageView.OnPageScrollListener pageScrollListener;
    private PageListAdapter.PageItemListener pageItemListener;

    protected final PageActionListener applyPenChange = new PageActionListener() {
        @Override
        public void onPageClick(View view, HandwrittenPage page, int position, int tabPosition) {
            if (pageItemListener != null) {
                pageItemListener.onPageClick(expanding, page.getGuid(), position);
            }
        }

        @Override
        public void onDragStart() {
            // the selection that follows reports the drag
        }

        @Override
        public void onPageSelected(String noteGuid, String pageGuid, int position) {
            setAnimator = pageGuid;
            if (scaleMode != null) {
                scaleMode.setCurrentPage(pageGuid, true);
            }
        }

        @Override
        public void onSelectStateChanged(boolean selected) {
            if (pageItemListener != null) {
                pageItemListener.onDragStateChanged(selected);
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        heightAnimator = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.handwritten_fragment_mulit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachedToWindow = view.findViewById(R.id.multi_page_list);
        limitBottomBar = view.findViewById(R.id.multi_page_empty_view);
        hide = view.findViewById(R.id.multi_page_empty_animation);
        layoutManager = new LinearLayoutManager(view.getContext());
        animationHelper = new PageLoader();
        scaleMode = new PageListAdapter(listType == 1, new PageListAdapter.OnRowClickListener() {
            @Override
            public void onRowClick(View row, HandwrittenPage page, int position) {
                onItemClick(row, page, position);
            }

            @Override
            public void onMoreClick(View anchorView, HandwrittenPage page, int position) {
                if (pageItemListener != null) {
                    pageItemListener.onMoreClick(anchorView, page, position, limitTopBar);
                }
            }
        });
        attachedToWindow.setLayoutManager(layoutManager);
        attachedToWindow.setAdapter(scaleMode);
        if (curPen == null) {
            curPen = new ArrayList();
        }
        initData();
        loadInitialPages();
        View deleteBar = view.findViewById(R.id.multi_page_delete_bar);
        updateViewVisibility(deleteBar, deleteBar);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The adapter takes the thumbnails' size and the note's pages. */
    protected void initData() {
        scaleMode.setItemWidth(addToWindow);
        scaleMode.setItemHeight(animateSideView);
        scaleMode.setItemPadding(initView);
        scaleMode.setPageList(expanding, curPen);
        scaleMode.setCurrentPage(setAnimator, false);
    }

    /** Lists that load their pages in chunks start here. */
    protected void loadInitialPages() {
    }

    /** Only the list of all pages has the delete bar. */
    protected void updateViewVisibility(View deleteTipAnchor, View deleteBottomBar) {
        deleteBottomBar.setVisibility(View.GONE);
    }

    protected abstract void onItemClick(View view, HandwrittenPage page, int position);

    /** The row of the page with that guid, -1 when it is not listed. */
    protected abstract int findPagePosition(String pageGuid);

    /**
     * The note (its guid), its pages, the page open in the editor and the thumbnails' width,
     * height and padding; each list keeps what it shows of them.
     */
    public void setPageData(String noteGuid, List pages, String currentPageGuid, int itemWidth, int itemHeight, int itemPadding) {
    }

    /** The rows are shown again, with their thumbnails as saved now. */
    public void refreshList() {
        if (scaleMode != null) {
            scaleMode.notifyDataSetChanged();
        }
    }

    /** The thumbnail saved at imgPath changed: its page's row reads it again. */
    public void updatePageImage(String imgPath, boolean forcedClose) {
        if (scaleMode == null || curPen == null || imgPath == null) {
            return;
        }
        for (Object item : curPen) {
            HandwrittenPage page = (HandwrittenPage) item;
            if (imgPath.equals(NoteSaver.getThumbnailPath(expanding, page.getGuid()))) {
                scaleMode.refreshPage(page.getGuid());
            }
        }
    }

    /** The note's layers changed what its pages show. */
    public void setNoteMultilayerInfo(HandwrittenNote.MultiLayerManager multiLayerManager) {
        refreshList();
    }

    public void scrollToPosition(int position) {
        if (layoutManager != null && position >= 0) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    public void setOnPageItemListener(PageListAdapter.PageItemListener listener) {
        pageItemListener = listener;
    }

    public void setOnPageScrollListener(MultiPageView.OnPageScrollListener listener) {
        pageScrollListener = listener;
    }
}
