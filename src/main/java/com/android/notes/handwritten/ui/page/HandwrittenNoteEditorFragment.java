package com.android.notes.handwritten.ui.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.handwritten.data.bean.HandwrittenElement;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.handwritten.domain.viewmodel.NoteEditorViewModel;
import com.android.notes.handwritten.ui.adapter.PageAdapter;
import com.android.notes.handwritten.ui.page.paper.PaperStyleChangeView;
import com.android.notes.handwritten.utils.DocumentLoader;
import com.android.notes.handwritten.utils.GsonUtils;
import com.android.notes.handwritten.utils.HandwrittenFileUtils;
import com.android.notes.handwritten.utils.HandwrittenManager;
import com.android.notes.tuya.NotesCanvasView;
import com.android.notes.utils.GuidGenerator;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.MainThreadRunner;
import com.android.notes.utils.ThreadUtils;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.engine.view.VivoCanvasView;
import com.android.notes.handwritten.ui.page.widget.MultiPageView;
import com.vivo.proxy.bean.DdsDeviceInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.ExecutorService;

import event.ActionEvent;
import g5.CameraController;
import operator.NoteOperator;
import pdf.DocumentManager;
import event.PageActionData;
import eventbus.EventBus;

import adapter.PageListAdapter;
import db.NoteDbHelper;
import p7.PageOperator;
import s7.ThumbnailCallback;
import session.EditSessionManager;

/**
 * The handwritten note editor: one page of the note on the pen engine's canvas, the strip of page
 * thumbnails to move between pages, a button that adds a page and one that saves and closes. A
 * note not stored yet is created on the paper size the activity passes; each page's strokes,
 * thumbnail and record are written when the user leaves the page, saves or the screen pauses.
 * Its two menus insert a picture or share the note, and import a PDF or print the note; a photo
 * asked of another device's camera is put on the current page as a picture is. A switch over the
 * canvas turns the note between bounded pages and an unbounded canvas.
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
    private MultiPageView multiPageView;
    private aipaint.AiTuyaHelper aiTuyaHelper;
    private int paperWidth;
    private int paperHeight;
    private boolean isCreateUnbounded;
    private int currentPage;
    /** The thumbnail of the page being saved: taken when the engine reports the save, its strokes drawn by then. */
    private Runnable pendingThumbnail;
    /** The page shown is loaded once the page being saved has its thumbnail. */
    private boolean reloadAfterSave;
    private final Runnable refreshListener = this::reloadCurrentPage;
    private static final int REQUEST_INSERT_PICTURE = 1;
    private static final int REQUEST_IMPORT_PDF = 2;
    NoteOperator noteExportHelper;
    CameraController controller;
    AutoSaveController autoSaveController;
    /** Whether the photo of the running camera request is still wanted on the page. */
    boolean keepCameraPhoto;
    String cameraImagePath;
    /** The PDF import, shared with its load listener (see importPdf). */
    static float defaultZoom = 1f;
    volatile boolean dirty;
    Dialog dialog;
    /** The PDF's copy is saved, so drawn pages are finished at once. */
    boolean finishing = true;
    String currentGuid;
    int pageCount;
    int dropCount;
    volatile int pageCounter;
    int pageIndexCache;
    int pdfImportPosition;
    int currentOffset;
    int fullPageWidth;
    int currentPageIndex;
    final AtomicBoolean hasRendered = new AtomicBoolean(false);
    boolean insertFlag;
    boolean importingPdf;
    long endTime;
    long pdfFileSize;
    long thumbnailTotalTime;
    final Map<Integer, HandwrittenPage> pageMap = new ConcurrentHashMap<>();
    PendingRenderTask renderTask;
    View backgroundView;
    /** The switch between bounded pages and an unbounded canvas, over the canvas. */
    PaperStyleChangeView paperStyleView;
    PageOperator pageOperator;
    /** The paper's line distance in pixels and its colour, as last chosen. */
    private int paperDistance;
    private int paperColor = Color.WHITE;
    /** Message 5: no PDF page was drawn for 10 seconds; the import stops. */
    final Handler messageHandler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == 5) {
            dirty = true;
            showImportErrorDialog(5);
        }
        return true;
    });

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

        canvasView = new NotesCanvasView(requireContext());
        canvasView.setHandwrittenNotesMode(true);
        canvasView.setCurrentNoteId(note.getGuid());
        canvasView.setPen(new Pen());
        canvasView.registerDrawStatusListener(new PageSaveListener(this));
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
        noteExportHelper = new NoteOperator(requireActivity());
        backgroundView = canvasContainer;
        autoSaveController = new AutoSaveController(view.findViewById(R.id.handwritten_editor_insert));
        view.findViewById(R.id.handwritten_editor_insert).setOnClickListener(v -> HandwrittenManager.getInstance()
                .showPrimaryMenu(requireActivity(), v, new HandwrittenNoteEditorFragment$PrimaryMenuClickListener(this)));
        view.findViewById(R.id.handwritten_editor_more).setOnClickListener(v -> HandwrittenManager.getInstance()
                .showSecondaryMenu(requireActivity(), v, new HandwrittenNoteEditorFragment$SecondaryMenuClickListener(this)));

        int pageIndex = noteBean.getPage();
        currentPage = pageIndex >= 0 && pageIndex < viewModel.getPages().size() ? pageIndex : 0;
        multiPageView = view.findViewById(R.id.handwritten_editor_multi_page);
        setupPagePanel(note);
        pageOperator = new PageOperator(noteSaver, noteBean, note, new HandwrittenNoteEditorFragment$NoteRenameListener(this));
        paperDistance = (int) (48 * getResources().getDisplayMetrics().density);
        setupPaperSwitch(view, note);
        ImageView pagingButton = view.findViewById(R.id.handwritten_editor_paging);
        // The line left of the page panel slides in with it (BaseMultiView.animateTransition).
        View pageLine = view.findViewById(R.id.handwritten_editor_multi_page_line);
        pagingButton.setOnClickListener(v -> multiPageView.onPagingAnimUpdate(null, canvasContainer, pageLine, pagingButton, false));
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
        if (controller != null) {
            controller.cleanUpCamera();
        }
        messageHandler.removeCallbacksAndMessages(null);
        dirty = true;
        if (paperStyleView != null) {
            paperStyleView.release();
        }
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
        if (pendingThumbnail != null) {
            reloadAfterSave = true;
            return;
        }
        canvasView.load(NoteSaver.getPageDataPath(viewModel.noteRef.get().getGuid(), page.getGuid()));
        showPictures(page);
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
        addPageAt(currentPage + 1, null);
        refreshPagePanel();
    }

    /**
     * The page panel: the note's pages and its book's pages, beside the canvas once the paging
     * button opens it. A tap on a page shows it; its more menu adds, pastes, clears or deletes
     * pages, and a page dragged in it moves in the note.
     */
    private void setupPagePanel(HandwrittenNote note) {
        pageAdapter.setEditView(new PageAdapter.EditView() {
            @Override
            public int getCurrentPagePosition() {
                return currentPage;
            }

            @Override
            public boolean isPageEmpty(int position) {
                HandwrittenPage page = getPageAt(position);
                return page != null && page.isEmpty() && (canvasView == null || !canvasView.canUndo())
                        && !new File(NoteSaver.getPageDataPath(note.getGuid(), page.getGuid())).exists();
            }
        });
        multiPageView.setupPages(this);
        multiPageView.setWidth(0);
        multiPageView.setOnMultiPageItemListener(new PageListAdapter.PageItemListener() {
            @Override
            public void onPageClick(String bookGuid, String pageGuid, int pageNumber) {
                int index = findPageIndexByGuid(pageGuid);
                if (index >= 0) {
                    showPage(index);
                }
            }
        });
        multiPageView.setNoteData(note.getGuid(), new ArrayList<>(viewModel.getPages()), getPageAt(currentPage).getGuid(), pageAdapter);
    }

    /**
     * The paper switch flips the notebook between bounded pages and an unbounded canvas through
     * the paper change listener; the page shown is drawn on the notebook's paper.
     */
    private void setupPaperSwitch(View view, HandwrittenNote note) {
        paperStyleView = view.findViewById(R.id.handwritten_editor_paper_switch);
        paperStyleView.setPaperStyle(!note.isUnbounded());
        HandwrittenNoteEditorFragment$PaperChangeListener listener = new HandwrittenNoteEditorFragment$PaperChangeListener(this);
        paperStyleView.setStyleChangeListener(bounded -> listener.onPaperStyleChange(getPaperType(), paperDistance, paperColor, !bounded));
        // the switch reads its touches in window coordinates
        paperStyleView.setOnTouchListener((v, event) -> {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            MotionEvent inWindow = MotionEvent.obtain(event);
            inWindow.offsetLocation(location[0], location[1]);
            boolean handled = paperStyleView.handleTouchEvent(inWindow);
            inWindow.recycle();
            return handled;
        });
        applyDrawingStyle(getPaperType(), paperDistance, paperColor, currentPage, false);
    }

    private int getPaperType() {
        HandwrittenNote.Paper paper = viewModel.noteRef.get().getPaper();
        return paper == null ? 0 : paper.getType();
    }

    /** The notebook takes the paper style and, unbounded or not, keeps both in its record. */
    void onPaperChange(int type, int distance, int color, boolean isUnbounded) {
        HandwrittenNote note = viewModel.noteRef.get();
        HandwrittenNote.Paper paper = note.getPaper() == null ? new HandwrittenNote.Paper() : note.getPaper();
        note.setPaper(new HandwrittenNote.Paper(type, paper.getWidth(), paper.getHeight()));
        note.setIsUnbounded(isUnbounded);
        paperDistance = distance;
        paperColor = color;
        noteSaver.saveNoteRecord(noteBean, note);
        paperStyleView.setIsSwitching(false);
        notifyUnboundedChanged(true);
    }

    /** The page at position, when it is shown, is drawn on the paper. */
    void applyDrawingStyle(int type, int distance, int color, int position, boolean animate) {
        if (position == currentPage && canvasContainer != null) {
            canvasContainer.setBackground(new PaperDrawable(type, distance, color));
        }
    }

    /** The layers changed on the page: the page strip shows it again. */
    void bindLayersToPage(String pageGuid) {
        int index = findPageIndexByGuid(pageGuid);
        if (index >= 0) {
            pageAdapter.notifyItemChanged(index);
        }
    }

    /** The panel lists the note's pages as they are now. */
    private void refreshPagePanel() {
        if (multiPageView != null) {
            multiPageView.setPageList(new ArrayList<>(viewModel.getPages()));
        }
    }

    /** What the page panel asks of the note's pages. */
    @EventBus.Subscribe(scheduler = 5)
    private void onPagePanelAction(ActionEvent event) {
        HandwrittenNote note = viewModel.noteRef.get();
        if (!(event.getData() instanceof PageActionData) || note == null || getView() == null) {
            return;
        }
        PageActionData data = (PageActionData) event.getData();
        int index = findPageIndexByGuid(data.getPageGuid());
        if (!note.getGuid().equals(data.getGuid()) || index < 0) {
            return;
        }
        switch (event.getAction()) {
            case "action_multi_add_page_click":
                addPageAt(index + 1, null);
                break;
            case "action_multi_paste_page_click":
                addPageAt(index + 1, data.getPage());
                break;
            case "action_multi_clear_page_click":
                clearPage(index);
                break;
            case "action_multi_delete_page_click":
                deletePage(index);
                break;
            case "action_move_multi_page":
                movePage(data.getFromIndex(), data.getIndex());
                return;
            default:
                return;
        }
        refreshPagePanel();
    }

    /** A new page at position, or a copy of a copied page (its strokes, thumbnail and pictures). */
    private void addPageAt(int position, HandwrittenPage copied) {
        saveCurrentPage();
        HandwrittenNote note = viewModel.noteRef.get();
        HandwrittenPage page = viewModel.addPage(note, position);
        if (copied != null) {
            page.getElements().addAll(copied.getElements());
            page.setPageType(copied.isBookPage() ? 1 : 0);
            File copy = NoteDbHelper.getCopiedPageDir(copied.getGuid());
            copyFile(new File(copy, "data"), NoteSaver.getPageDataPath(note.getGuid(), page.getGuid()));
            copyFile(new File(copy, "thumbnail"), NoteSaver.getThumbnailPath(note.getGuid(), page.getGuid()));
            noteSaver.updatePageRecord(noteBean, note, page, position);
        }
        pageAdapter.getPages().add(position, page);
        pageAdapter.notifyItemInserted(position);
        currentPage = position;
        reloadCurrentPage();
        pageListView.scrollToPosition(position);
    }

    /** The page's strokes, pictures and thumbnail are taken off it. */
    private void clearPage(int index) {
        HandwrittenNote note = viewModel.noteRef.get();
        HandwrittenPage page = getPageAt(index);
        page.getElements().clear();
        page.getDataList().clear();
        new File(NoteSaver.getPageDataPath(note.getGuid(), page.getGuid())).delete();
        noteSaver.removeThumbnail(note.getGuid(), page.getGuid(), null);
        noteSaver.updatePageRecord(noteBean, note, page, index);
        if (index == currentPage) {
            reloadCurrentPage();
        }
        pageAdapter.notifyItemChanged(index);
    }

    /** The page leaves the note, which keeps at least one page; the page shown stays when it can. */
    private void deletePage(int index) {
        List<HandwrittenPage> pages = viewModel.getPages();
        if (pages.size() <= 1) {
            return;
        }
        if (index != currentPage) {
            saveCurrentPage();
        }
        HandwrittenNote note = viewModel.noteRef.get();
        noteSaver.deletePage(noteBean, note, index, pages.get(index).getGuid());
        pages.remove(index);
        pageAdapter.getPages().remove(index);
        pageAdapter.notifyItemRemoved(index);
        if (index == currentPage) {
            currentPage = Math.min(index, pages.size() - 1);
            reloadCurrentPage();
        } else {
            if (index < currentPage) {
                currentPage--;
            }
            pageNumberView.setText((currentPage + 1) + "/" + pages.size());
            pageAdapter.setSelectedPosition(currentPage);
        }
    }

    /** A page dragged in the panel takes its new place in the note. */
    private void movePage(int from, int to) {
        List<HandwrittenPage> pages = viewModel.getPages();
        if (from == to || from < 0 || to < 0 || from >= pages.size() || to >= pages.size()) {
            return;
        }
        saveCurrentPage();
        HandwrittenPage current = getPageAt(currentPage);
        HandwrittenNote note = viewModel.noteRef.get();
        HandwrittenPage page = pages.remove(from);
        pages.add(to, page);
        note.getPages().remove(page.getGuid());
        note.getPages().add(to, page.getGuid());
        pageAdapter.getPages().remove(from);
        pageAdapter.getPages().add(to, page);
        pageAdapter.notifyDataSetChanged();
        noteSaver.saveNoteRecord(noteBean, note);
        currentPage = pages.indexOf(current);
        pageNumberView.setText((currentPage + 1) + "/" + pages.size());
        pageAdapter.setSelectedPosition(currentPage);
    }

    private static void copyFile(File from, String to) {
        if (!from.exists()) {
            return;
        }
        try {
            new File(to).getParentFile().mkdirs();
            Files.copy(from.toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            LogUtils2.error(TAG, "copyFile " + from + ": " + e);
        }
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
        if (page == null || note == null || canvasView == null || reloadAfterSave) {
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
        // The engine draws the last strokes and saves the page on its own thread; the thumbnail
        // is taken when it reports the save (onPageSavedByEngine).
        pendingThumbnail = () -> {
            Bitmap thumbnail = renderThumbnail();
            if (thumbnail == null) {
                callback.onCancel();
            } else {
                callback.onThumbnailReady(thumbnail);
            }
        };
    }

    /** The engine saved the page shown: its thumbnail is taken, then a page chosen meanwhile is shown. */
    void onPageSavedByEngine() {
        Runnable thumbnail = pendingThumbnail;
        pendingThumbnail = null;
        if (thumbnail == null || canvasView == null) {
            return;
        }
        thumbnail.run();
        if (reloadAfterSave) {
            reloadAfterSave = false;
            reloadCurrentPage();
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
        canvas.scale(THUMBNAIL_SCALE, THUMBNAIL_SCALE);
        for (int i = 0; i < canvasContainer.getChildCount(); i++) {
            View child = canvasContainer.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
                Bitmap picture = ((android.graphics.drawable.BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
                canvas.drawBitmap(picture, null, new RectF(0, 0, child.getLayoutParams().width, child.getLayoutParams().height), null);
            }
        }
        if (page != null) {
            // halved twice with filtering, so each page pixel counts and a thin stroke is not skipped
            Bitmap half = Bitmap.createScaledBitmap(page, Math.max(1, page.getWidth() / 2), Math.max(1, page.getHeight() / 2), true);
            canvas.drawBitmap(half, null, new RectF(0, 0, page.getWidth(), page.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return thumbnail;
    }

    /**
     * What the menus start: with picture set, picking an image to put on the current page;
     * otherwise picking a PDF whose pages are added after the current page.
     */
    void startInsertFlow(boolean picture) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(picture ? "image/*" : "application/pdf");
        try {
            startActivityForResult(intent, picture ? REQUEST_INSERT_PICTURE : REQUEST_IMPORT_PDF);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils2.error(TAG, "startInsertFlow: no picker " + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == REQUEST_INSERT_PICTURE) {
            HandwrittenPage page = getPageAt(currentPage);
            if (page == null) {
                return;
            }
            String guid = GuidGenerator.generate();
            cameraImagePath = GsonUtils.getImageDirectory(viewModel.noteRef.get().getGuid(), page.getGuid()) + guid;
            if (copy(data.getData(), cameraImagePath)) {
                updateCurrentPageContent(guid);
            }
        } else if (requestCode == REQUEST_IMPORT_PDF) {
            // under its own name: the notebook takes the PDF's name
            File pdf = new File(new File(requireContext().getCacheDir(), GuidGenerator.generate()), new File(displayName(data.getData())).getName());
            if (copy(data.getData(), pdf.getAbsolutePath())) {
                importPdf(pdf);
            }
        }
    }

    /**
     * Imports the PDF after the note's last page: the load listener adds a page per PDF page, each
     * drawn under its strokes, and saves them as they are drawn; the first imported page is shown
     * once it is ready.
     */
    private void importPdf(File pdf) {
        HandwrittenNote note = viewModel.noteRef.get();
        saveCurrentPage();
        dirty = false;
        currentGuid = pdf.getName();
        pdfFileSize = pdf.length();
        pageCounter = 0;
        pageMap.clear();
        renderTask = null;
        importingPdf = true;
        pdfImportPosition = viewModel.getPages().size();
        currentOffset = canvasView.getLayoutParams().width > 0 ? canvasView.getLayoutParams().width : canvasView.getWidth();
        fullPageWidth = canvasView.getLayoutParams().height > 0 ? canvasView.getLayoutParams().height : canvasView.getHeight();
        backgroundView.setEnabled(false);
        dialog = new AlertDialog.Builder(requireActivity()).setMessage(R.string.handwritten_pdf_importing).setCancelable(false).show();
        messageHandler.sendEmptyMessageDelayed(5, 10000L);
        DocumentManager.getInstance().load(currentGuid, pdf, new HandwrittenNoteEditorFragment$PdfLoadListener(this, note,
                ThreadUtils.getExecutor(), pageAdapter.getPages(), viewModel.getPages().size(), note.getRenderPdfPages(),
                currentGuid, true));
    }

    boolean isActivityInvalid() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed() || !isAdded();
    }

    /** Whether the editor's bottom bar, its page strip, is shown. */
    public boolean isFooterVisible() {
        return pageListView != null && pageListView.isShown();
    }

    /** How many scans of the sketch the AI painting has taken from touches. */
    public int getScanCount() {
        return aiTuyaHelper == null ? 0 : aiTuyaHelper.getScanCount();
    }

    public aipaint.AiTuyaHelper getAiTuyaHelper() {
        if (aiTuyaHelper == null) {
            aiTuyaHelper = new aipaint.AiTuyaHelper(requireContext());
        }
        return aiTuyaHelper;
    }

    void dismissDialog(Dialog dialog) {
        MainThreadRunner.post(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    /** The notebook's title taken from the PDF's file name: without ".pdf", at most 50 characters. */
    String truncateTitle(String fileName) {
        String title = fileName.toLowerCase(java.util.Locale.ROOT).endsWith(".pdf") ? fileName.substring(0, fileName.length() - 4) : fileName;
        return title.length() > 50 ? title.substring(0, 50) : title;
    }

    /** The page strip and the page count make room for the count pages about to be added. */
    void updateCurrentPageContent(List pageList, int count) {
        MainThreadRunner.post(() -> pageNumberView.setText((currentPage + 1) + "/" + (viewModel.getPages().size() + count)));
    }

    /** A page for PDF page pdfIndex at index of the note. */
    HandwrittenPage createPdfPage(int index, int pdfIndex) {
        HandwrittenPage page = viewModel.addPage(viewModel.noteRef.get(), Math.min(index, viewModel.getPages().size()));
        initPageLayers(page, pdfIndex);
        return page;
    }

    /** A PDF page's bottom layer is the PDF page's image, drawn under its strokes. */
    void initPageLayers(HandwrittenPage page, int pdfIndex) {
        HandwrittenDataBean image = new HandwrittenDataBean();
        image.setData(NoteSaver.getPdfPagePath(viewModel.noteRef.get().getGuid(), page.getGuid()));
        HandwrittenElement element = new HandwrittenElement();
        element.getDataList().add(image);
        page.getElements().add(0, element);
    }

    /** The first imported page is drawn: it is shown. */
    void onBitmapRenderStart(int from, int to, boolean flag, List pageList) {
        MainThreadRunner.post(() -> {
            if (isActivityInvalid() || from >= viewModel.getPages().size()) {
                return;
            }
            dismissDialog(dialog);
            saveCurrentPage();
            currentPage = from;
            reloadCurrentPage();
        });
    }

    /** Every imported page is drawn and saved: the import ends and the page shown is drawn again. */
    void onBitmapRenderEnd(int from, String pdfName, int to, boolean flag, List pageList) {
        MainThreadRunner.post(() -> {
            dismissDialog(dialog);
            importingPdf = false;
            HandwrittenNote note = viewModel.noteRef.get();
            note.setImportingPdf(false);
            noteSaver.saveNoteRecord(noteBean, note);
            DocumentManager.getInstance().release(note.getGuid(), false, null);
            if (isActivityInvalid()) {
                return;
            }
            backgroundView.setEnabled(true);
            if (currentPage < from) {
                currentPage = from;
            }
            reloadCurrentPage();
        });
    }

    void showImportErrorDialog(int errorCode) {
        dismissDialog(dialog);
        importingPdf = false;
        DocumentManager.getInstance().release(viewModel.noteRef.get().getGuid(), false, null);
        MainThreadRunner.post(() -> {
            if (!isActivityInvalid()) {
                new AlertDialog.Builder(requireActivity()).setMessage(R.string.handwritten_import_pdf_fail)
                        .setPositiveButton(R.string.ok, null).show();
            }
        });
    }

    /** The start or end of a PDF's drawing, kept until the PDF's copy is saved. */
    class PendingRenderTask implements Runnable {
        final boolean start;
        final int from;
        final String pdfName;
        final int to;
        final boolean flag;
        final List pageList;

        PendingRenderTask(boolean start, int from, String pdfName, int to, boolean flag, List pageList) {
            this.start = start;
            this.from = from;
            this.pdfName = pdfName;
            this.to = to;
            this.flag = flag;
            this.pageList = pageList;
        }

        @Override
        public void run() {
            if (start) {
                onBitmapRenderStart(from, to, flag, pageList);
            } else {
                onBitmapRenderEnd(from, pdfName, to, flag, pageList);
            }
        }
    }

    /** The picked document's name, else the last part of its address. */
    private String displayName(Uri uri) {
        try (android.database.Cursor cursor = requireContext().getContentResolver().query(uri,
                new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "displayName " + uri + ": " + e);
        }
        return uri.getLastPathSegment() == null ? "document.pdf" : uri.getLastPathSegment();
    }

    private boolean copy(Uri uri, String target) {
        File file = new File(target);
        file.getParentFile().mkdirs();
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            LogUtils2.error(TAG, "copy " + uri + ": " + e);
            Toast.makeText(requireContext(), R.string.vdfs_insert_photo_error, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** Asks the device for a photo; the callback puts it on the current page. */
    void startCameraCmd(DdsDeviceInfo deviceInfo, boolean allowRetry) {
        if (controller == null) {
            controller = CameraController.getInstance();
        }
        if (controller.takePhoto(requireActivity(), deviceInfo,
                new HandwrittenNoteEditorFragment$CameraCaptureCallback(this, deviceInfo, allowRetry))) {
            autoSaveController.setCameraBusy(true);
        }
    }

    /**
     * Puts the picture stored under guid in the current page's image folder on the page, then
     * saves the page with it.
     */
    void updateCurrentPageContent(String guid) {
        HandwrittenPage page = getPageAt(currentPage);
        if (page == null || getView() == null) {
            return;
        }
        HandwrittenDataBean picture = new HandwrittenDataBean();
        picture.setData(GsonUtils.getImageDirectory(viewModel.noteRef.get().getGuid(), page.getGuid()) + guid);
        HandwrittenElement element = new HandwrittenElement();
        element.getDataList().add(picture);
        page.getElements().add(element);
        showPictures(page);
        savePageWithPicture(keepCameraPhoto);
    }

    /**
     * Saves the page shown once a picture is on it: its strokes now, its thumbnail and records
     * through the save callback, which ends the camera's busy state for a photo.
     */
    private void savePageWithPicture(boolean fromCamera) {
        HandwrittenPage page = getPageAt(currentPage);
        HandwrittenNote note = viewModel.noteRef.get();
        if (page == null || note == null || canvasView == null) {
            return;
        }
        String path = NoteSaver.getPageDataPath(note.getGuid(), page.getGuid());
        new File(path).getParentFile().mkdirs();
        canvasView.save(path);
        ThumbnailCallback callback = new HandwrittenNoteEditorFragment$SaveThumbnailCallback(this, new AtomicInteger(1),
                true, false, page.getGuid(), canvasView, fromCamera, false, true, note, currentPage, page, null);
        Bitmap thumbnail = renderThumbnail();
        if (thumbnail == null) {
            callback.onCancel();
        } else {
            callback.onThumbnailReady(thumbnail);
        }
    }

    /** The thumbnail and the records of a page saved for text recognition. */
    void saveThumbnail(Bitmap bitmap, HandwrittenNote note, HandwrittenPage page, HandwrittenPage otherPage, int pageIndex) {
        noteSaver.saveThumbnailFile(note.getGuid(), page, bitmap, false);
        noteSaver.updatePageRecord(noteBean, note, page, pageIndex);
    }

    /** A page's thumbnail task ended: the page strip shows the new thumbnails. */
    void onThumbnailTaskFinished() {
        MainThreadRunner.post(() -> {
            if (pageAdapter != null) {
                pageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * One of the pending saves ended; after the last, the named page's records are written and a
     * photo's camera is no longer busy.
     */
    void onSaveTaskFinished(AtomicInteger pendingCount, boolean refreshPages, boolean showProgress, String pageName,
            VivoCanvasView pageView, boolean fromCamera) {
        if (pendingCount.decrementAndGet() > 0) {
            return;
        }
        int index = findPageIndexByGuid(pageName);
        HandwrittenPage page = getPageAt(index);
        if (page != null) {
            noteSaver.updatePageRecord(noteBean, viewModel.noteRef.get(), page, index);
        }
        if (fromCamera) {
            keepCameraPhoto = false;
        }
        MainThreadRunner.post(() -> {
            if (autoSaveController != null && fromCamera) {
                autoSaveController.setCameraBusy(false);
            }
            if (refreshPages && pageAdapter != null && index >= 0) {
                pageAdapter.notifyItemChanged(index);
            }
        });
    }

    /** The page's pictures under its strokes, each at the top left, at most the page's width. */
    private void showPictures(HandwrittenPage page) {
        for (int i = canvasContainer.getChildCount() - 1; i >= 0; i--) {
            if (canvasContainer.getChildAt(i) instanceof ImageView) {
                canvasContainer.removeViewAt(i);
            }
        }
        int maxWidth = Math.max(1, canvasView.getLayoutParams().width > 0 ? canvasView.getLayoutParams().width
                : getResources().getDisplayMetrics().widthPixels);
        for (HandwrittenElement element : page.getElements()) {
            for (HandwrittenDataBean data : element.getDataList()) {
                Bitmap bitmap = data.getData() == null ? null : BitmapFactory.decodeFile(data.getData());
                if (bitmap == null) {
                    continue;
                }
                int width = Math.min(bitmap.getWidth(), maxWidth);
                int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
                ImageView imageView = new ImageView(requireContext());
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                canvasContainer.addView(imageView, 0, new FrameLayout.LayoutParams(width, height));
            }
        }
    }

    /** Shows that a photo is being taken by another device, and tells when its camera closed. */
    static class AutoSaveController {
        private final View insertButton;

        AutoSaveController(View insertButton) {
            this.insertButton = insertButton;
        }

        /** While busy, nothing more is inserted. */
        void setCameraBusy(boolean busy) {
            insertButton.setEnabled(!busy);
        }

        /** Hint 2: the camera of the named device closed without a photo. */
        void showHint(int type, View root, String deviceName) {
            setCameraBusy(false);
            if (type == 2 && root != null) {
                Toast.makeText(root.getContext(), root.getContext().getString(R.string.vdfs_take_photo_fail, deviceName),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** A paper of one colour: blank (0), a grid (2), dots (3) or lines (any other style), distance apart. */
    static class PaperDrawable extends ColorDrawable {
        private final int type;
        private final int distance;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PaperDrawable(int type, int distance, int color) {
            super(color);
            this.type = type;
            this.distance = distance;
            paint.setColor(ColorUtils.calculateLuminance(color) < 0.5 ? 0x66FFFFFF : 0x33000000);
            paint.setStrokeWidth(2f);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            Rect bounds = getBounds();
            if (type == 0 || distance <= 0) {
                return;
            }
            for (int y = bounds.top + distance; y < bounds.bottom; y += distance) {
                if (type == 3) {
                    for (int x = bounds.left + distance; x < bounds.right; x += distance) {
                        canvas.drawCircle(x, y, 3f, paint);
                    }
                } else {
                    canvas.drawLine(bounds.left, y, bounds.right, y, paint);
                }
            }
            for (int x = bounds.left + distance; type == 2 && x < bounds.right; x += distance) {
                canvas.drawLine(x, bounds.top, x, bounds.bottom, paint);
            }
        }
    }

    /** Tells the editor when the engine has saved a page. */
    static class PageSaveListener extends com.android.notes.tuya.crossdevice.GraffitiCanvasView.PenStatusAdapter {
        final HandwrittenNoteEditorFragment fragment;

        PageSaveListener(HandwrittenNoteEditorFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSave(boolean result, String path) {
            fragment.onPageSavedByEngine();
        }

        @Override
        public void onEraseNoneTape() {
        }

        @Override
        public void onLassoSelected(java.util.Set<Integer> ids) {
        }

        @Override
        public void onStepChanged(com.vivo.penengine.engine.entity.StepType stepType) {
        }

        @Override
        public void onTapeShowStateChanged(com.vivo.penengine.common.entity.TapeRedrawReason reason) {
        }

        @Override
        public void changePenTypeByInternal(int penType) {
        }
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
            int index = fragment.findPageIndexByGuid(page.getGuid());
            if (index < 0) {
                return;
            }
            executor.execute(() -> {
                // The old thumbnail is read from the adapter and removed before the new file is saved,
                // so the page does not keep both.
                Bitmap old = fragment.pageAdapter.getThumbnail(index);
                fragment.noteSaver.removeThumbnail(fragment.viewModel.noteRef.get().getGuid(), page.getGuid(), old);
                fragment.noteSaver.saveThumbnailFile(fragment.viewModel.noteRef.get().getGuid(), page, bitmap, false);
                // The page record is updated after the file write, and the save event goes out last.
                fragment.noteSaver.updatePageRecord(fragment.noteBean, fragment.viewModel.noteRef.get(), page, index);
                PageActionData actionData = new PageActionData(fragment.viewModel.noteRef.get().getGuid(), index);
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
