package com.android.notes.handwritten.ui.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.handwritten.domain.viewmodel.NoteEditorViewModel;
import com.android.notes.handwritten.ui.adapter.PageAdapter;
import com.android.notes.handwritten.utils.DocumentLoader;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.engine.view.VivoCanvasView;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

import event.ActionEvent;
import event.PageActionData;
import eventbus.EventBus;
import s7.ThumbnailCallback;
import session.EditSessionManager;

/**
 * The handwritten note editor: one page of the note on the pen engine's canvas, the strip of page
 * thumbnails to move between pages, a button that adds a page and one that saves and closes. A
 * note not stored yet is created on the paper size the activity passes; each page's strokes,
 * thumbnail and record are written when the user leaves the page, saves or the screen pauses.
 */
public class HandwrittenNoteEditorFragment extends Fragment {
    private static final String TAG = "HandwrittenNoteEditorFragment";
    /** Width of a page thumbnail, as a part of the page's width. */
    private static final float THUMBNAIL_SCALE = 0.25f;

    NoteHandwrittenBean noteBean;
    NoteEditorViewModel viewModel;
    NoteSaver noteSaver;
    PageAdapter pageAdapter;
    private VivoCanvasView canvasView;
    private FrameLayout canvasContainer;
    private TextView pageNumberView;
    private RecyclerView pageListView;
    private int paperWidth;
    private int paperHeight;
    private boolean isCreateUnbounded;
    private int currentPage;
    private final Runnable refreshListener = this::reloadCurrentPage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            noteBean = arguments.getParcelable("note");
            paperWidth = arguments.getInt("paper_width", 0);
            paperHeight = arguments.getInt("paper_height", 0);
            isCreateUnbounded = arguments.getBoolean("is_create_unbounded", false);
        }
        if (noteBean == null) {
            noteBean = new NoteHandwrittenBean("", "");
        }
        noteSaver = new NoteSaver(requireContext());
        viewModel = new ViewModelProvider(this).get(NoteEditorViewModel.class);
        HandwrittenNote note = viewModel.open(noteBean, paperWidth, paperHeight, isCreateUnbounded);
        if (TextUtils.isEmpty(note.getTitle())) {
            note.setTitle(getString(R.string.handwritten_note));
        }
        EditSessionManager.start(note.getGuid());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.handwritten_fragment_note_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HandwrittenNote note = viewModel.noteRef.get();
        canvasContainer = view.findViewById(R.id.handwritten_editor_canvas_container);
        pageNumberView = view.findViewById(R.id.handwritten_editor_page_number);
        pageListView = view.findViewById(R.id.handwritten_editor_pages);

        canvasView = new VivoCanvasView(requireContext());
        canvasView.setHandwrittenNotesMode(true);
        canvasView.setCurrentNoteId(note.getGuid());
        canvasView.setPen(new Pen());
        HandwrittenNote.Paper paper = note.getPaper();
        int width = paper != null && paper.getWidth() > 0 ? paper.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = paper != null && paper.getHeight() > 0 ? paper.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
        canvasContainer.addView(canvasView, new FrameLayout.LayoutParams(width, height));

        int thumbnailWidth = (int) ((width > 0 ? width : getResources().getDisplayMetrics().widthPixels) * THUMBNAIL_SCALE);
        int thumbnailHeight = (int) ((height > 0 ? height : getResources().getDisplayMetrics().heightPixels) * THUMBNAIL_SCALE);
        pageAdapter = new PageAdapter(note.getGuid(), thumbnailWidth, thumbnailHeight);
        pageAdapter.getPages().addAll(viewModel.getPages());
        pageAdapter.setOnPageClickListener(this::showPage);
        pageListView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        pageListView.setAdapter(pageAdapter);

        view.findViewById(R.id.handwritten_editor_add_page).setOnClickListener(v -> addPage());
        view.findViewById(R.id.handwritten_editor_done).setOnClickListener(v -> saveAndFinish());

        int pageIndex = noteBean.getPage();
        currentPage = pageIndex >= 0 && pageIndex < viewModel.getPages().size() ? pageIndex : 0;
        // The engine takes a page only once the canvas is attached and has its size.
        canvasView.post(this::reloadCurrentPage);
        DocumentLoader.getInstance().register(refreshListener);
        EventBus.getDefault().register(this);

        // The canvas fades in; when it is shown the note's unbounded mode is applied.
        canvasContainer.setAlpha(0f);
        canvasContainer.animate().alpha(1f).setDuration(150L).setListener(new AnimatorEndListener(this)).start();
    }

    /** Applies the note's unbounded mode: an unbounded note is one endless page with no page strip. */
    void notifyUnboundedChanged(boolean isShown) {
        HandwrittenNote note = viewModel.noteRef.get();
        if (!isShown || note == null || canvasView == null) {
            return;
        }
        canvasView.enableInfiniteCanvasMode(note.isUnbounded(), 1f);
        pageListView.setVisibility(note.isUnbounded() ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.handwritten_editor_add_page).setVisibility(note.isUnbounded() ? View.GONE : View.VISIBLE);
    }

    public void onWindowFocusChange(boolean hasFocus) {
        if (canvasView != null) {
            canvasView.setHandWritingEnable(hasFocus);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveCurrentPage();
    }

    @Override
    public void onDestroyView() {
        DocumentLoader.getInstance().unregister(refreshListener);
        EventBus.getDefault().unregister(this);
        if (canvasView != null) {
            canvasView.release();
            canvasView = null;
        }
        super.onDestroyView();
    }

    /** A saved page shows its new thumbnail in the page strip. */
    @EventBus.Subscribe(scheduler = 5)
    private void onPageSaved(ActionEvent event) {
        if (!"action_save_current_page".equals(event.getAction()) || !(event.getData() instanceof PageActionData)
                || pageAdapter == null) {
            return;
        }
        PageActionData data = (PageActionData) event.getData();
        int index = findPageIndexByGuid(data.getPageGuid());
        if (viewModel.noteRef.get().getGuid().equals(data.getGuid()) && index >= 0) {
            pageAdapter.notifyItemChanged(index);
        }
    }

    int getCurrentPagePosition() {
        return currentPage;
    }

    HandwrittenPage getPageAt(int position) {
        List<HandwrittenPage> pages = viewModel.getPages();
        return position >= 0 && position < pages.size() ? pages.get(position) : null;
    }

    int findPageIndexByGuid(String pageGuid) {
        List<HandwrittenPage> pages = viewModel.getPages();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getGuid().equals(pageGuid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the current page's strokes into the canvas; the engine clears it for a page without a
     * file yet, and takes the page's path as the one its saves go to.
     */
    private void reloadCurrentPage() {
        HandwrittenPage page = getPageAt(currentPage);
        if (page == null || canvasView == null) {
            return;
        }
        canvasView.load(NoteSaver.getPageDataPath(viewModel.noteRef.get().getGuid(), page.getGuid()));
        pageNumberView.setText((currentPage + 1) + "/" + viewModel.getPages().size());
        pageAdapter.setSelectedPosition(currentPage);
    }

    private void showPage(int position) {
        if (position == currentPage) {
            return;
        }
        saveCurrentPage();
        currentPage = position;
        reloadCurrentPage();
    }

    private void addPage() {
        saveCurrentPage();
        HandwrittenNote note = viewModel.noteRef.get();
        int position = currentPage + 1;
        HandwrittenPage page = viewModel.addPage(note, position);
        pageAdapter.getPages().add(position, page);
        pageAdapter.notifyItemInserted(position);
        currentPage = position;
        reloadCurrentPage();
        pageListView.scrollToPosition(position);
    }

    /** Saves the page shown and closes the editor with RESULT_OK. */
    private void saveAndFinish() {
        saveCurrentPage();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Writes the current page's strokes to its file, then renders its thumbnail; the thumbnail
     * callback saves the thumbnail and the page, note and list records.
     */
    void saveCurrentPage() {
        HandwrittenPage page = getPageAt(currentPage);
        HandwrittenNote note = viewModel.noteRef.get();
        if (page == null || note == null || canvasView == null) {
            return;
        }
        String path = NoteSaver.getPageDataPath(note.getGuid(), page.getGuid());
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        canvasView.save(path);
        note.setIsDirty(false);
        ThumbnailCallback callback = new PageThumbnailCallback(this, currentPage, page);
        Bitmap thumbnail = renderThumbnail();
        if (thumbnail == null) {
            callback.onCancel();
        } else {
            callback.onThumbnailReady(thumbnail);
        }
    }

    /** The page drawn on white and scaled to THUMBNAIL_SCALE; null while the canvas has no size. */
    private Bitmap renderThumbnail() {
        int width = canvasView.getWidth();
        int height = canvasView.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap page = canvasView.screenshot(new RectF(0, 0, width, height));
        int thumbnailWidth = Math.max(1, (int) (width * THUMBNAIL_SCALE));
        int thumbnailHeight = Math.max(1, (int) (height * THUMBNAIL_SCALE));
        Bitmap thumbnail = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumbnail);
        canvas.drawColor(Color.WHITE);
        if (page != null) {
            canvas.scale(THUMBNAIL_SCALE, THUMBNAIL_SCALE);
            canvas.drawBitmap(page, 0, 0, null);
        }
        return thumbnail;
    }

    /**
     * Animation listener that notifies the fragment when an animation ends or is cancelled.
     */
    static class AnimatorEndListener extends AnimatorListenerAdapter {
        final HandwrittenNoteEditorFragment fragment;

        AnimatorEndListener(HandwrittenNoteEditorFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Cancel and end both report the same change, so the fragment is notified whether the
         * animation finishes or is interrupted.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            fragment.notifyUnboundedChanged(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fragment.notifyUnboundedChanged(true);
        }
    }

    /**
     * Thumbnail callback that updates the thumbnail file for a specific page.
     */
    static class PageThumbnailCallback implements ThumbnailCallback {
        final HandwrittenNoteEditorFragment fragment;
        final int pageIndex;
        final HandwrittenPage page;

        PageThumbnailCallback(HandwrittenNoteEditorFragment fragment, int pageIndex,
                HandwrittenPage page) {
            this.fragment = fragment;
            this.pageIndex = pageIndex;
            this.page = page;
        }

        @Override
        public void onThumbnailReady(Bitmap bitmap) {
            ExecutorService executor = ThreadUtils.getExecutor();
            // Without an executor the thumbnail is dropped: nothing is written and no event is posted.
            if (executor == null || executor.isShutdown()) {
                return;
            }
            executor.execute(() -> {
                // The old thumbnail is read from the adapter and removed before the new file is saved,
                // so the page does not keep both.
                Bitmap old = fragment.pageAdapter.getThumbnail(pageIndex);
                fragment.noteSaver.removeThumbnail(fragment.viewModel.noteRef.get().getGuid(), page.getGuid(), old);
                fragment.noteSaver.saveThumbnailFile(fragment.viewModel.noteRef.get().getGuid(), page, bitmap, false);
                // The page record is updated after the file write, and the save event goes out last.
                fragment.noteSaver.updatePageRecord(fragment.noteBean, fragment.viewModel.noteRef.get(), page, pageIndex);
                PageActionData actionData = new PageActionData(fragment.viewModel.noteRef.get().getGuid(), pageIndex);
                actionData.setPageGuid(page.getGuid());
                EventBus.getDefault().post(
                        new ActionEvent("action_save_current_page", actionData));
            });
        }

        @Override
        public void onCancel() {
            //thumbnail canceled, do nothing
        }
    }
}
