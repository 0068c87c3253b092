/*
 * Hosts one tool panel at a time inside this FrameLayout. Each panel (effect packs, font style,
 * paragraph style, attachment, photos) is built on first request and cached in its field until
 * releaseConsoles drops the reference. The show methods swap the visible child by clearing the
 * container and adding the requested panel. The get methods push the stored listeners, note id and
 * drag listener onto the panel on every fetch, so setters take effect on the next get rather than
 * at once. Breakpoint and padding updates reach only panels that already exist, so a panel created
 * later gets neither until the next such call.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import dragdrop.StyleDragListener;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.LogUtils2;
import com.torviria.widget.responsive.grid.option.GridOp;

/**
 * 装饰板 (属性板 & 附件板) 控制
 */
public class RichEditorConsole extends FrameLayout{
    private static final String TAG = "RichEditorConsole";

    // 装饰板
    private EffectPacksConsole effectPacksConsole;   //特效包
    private FontStyleConsole fontStyleConsole;
    private ParagraphStyleConsole paragraphStyleConsole;      //段落样式
    private AttachmentConsole attachmentConsole;      //附件装饰板
    private PhotosConsole    photosConsole;           //照片装饰板

    // 装饰板动作监听器
    private EffectPacksConsole.OnEffectPacksPanelListener    effectPacksListener;
    private FontStyleConsole.FontPanelListener               fontStyleListener;
    private ParagraphStyleConsole.ParagraphPanelListener     paragraphStyleListener;
    private RichEditorToolbar.EditorToolsCallback            attachmentListener;
    private PhotosConsole.PhotosPanelListener       photosListener;

    // 其它
    private String                  noteGuid;
    /**
     * Shared by the effect packs and font style panels and handed to each of them on every get
     * call; a null value skips the handoff and leaves any listener set earlier in place.
     */
    private StyleDragListener styleDragListener;

    public RichEditorConsole(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditorConsole(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 是否已创建特效工具板
     */
    public boolean hasEffectPacksConsole() {
        return effectPacksConsole != null;
    }

    /** 系统圆角发生变化时释放各装饰板 */
    public void releaseConsoles() {
        LogUtils2.debug(TAG, "onSystemFilletChange");
        // 装饰板
        effectPacksConsole = null;
        fontStyleConsole = null;
        paragraphStyleConsole = null;

        attachmentConsole = null;
        photosConsole = null;
    }

    /**
     * 附件添加板
     */
    public void showAttachmentConsole() {
        final View view = getAttachmentConsole();
        // An attached panel is taken to be the one already shown here, so the early return avoids
        // a needless remove and re-add, which would drop and rebuild its view state.
        if (view.isAttachedToWindow()) {
            LogUtils2.debug(TAG, "<switchAttachmentConsole> mAttachmentConsole attached");
            return;
        }
        // Clearing first keeps at most one panel as a child; every other show method follows the
        // same pattern.
        removeAllViews();
        addView(view);

    }

    public void showEffectPacksConsole() {
        final View view = getEffectPacksConsole();
        if (view.isAttachedToWindow()) {
            LogUtils2.debug(TAG, "<switchEffectPackConsole> mEffectPacksConsole attached");
            return;
        }

        removeAllViews();
        addView(view);
    }

    public void showFontStyleConsole() {
        final View view = getFontStyleConsole();
        if (view.isAttachedToWindow()) {
            LogUtils2.debug(TAG, "<switchFontStyleConsole> mFontStyleConsole attached");
            return;
        }

        removeAllViews();
        addView(view);
    }

    public void showParagraphStyleConsole() {
        final View view = getParagraphStyleConsole();
      if (view.isAttachedToWindow()) {
            LogUtils2.debug(TAG, "<switchParagraphStyleConsole> mParagraphStyleConsole attached");
            return;
        }

        removeAllViews();
        addView(view);
    }
    /**
     * 照片添加板
     */
    public void showPhotosConsole() {
        final View view = getPhotosConsole();
        if (view.isAttachedToWindow()) {
            LogUtils2.debug(TAG, "<switchPhotosConsole> mAttachmentConsole attached");
            return;
        }

        removeAllViews();
        addView(view);
    }


    // 附件板
    public AttachmentConsole getAttachmentConsole() {
        if (attachmentConsole == null) {
            attachmentConsole = new AttachmentConsole(getContext());
        }
        // Reapplied on every call, so a listener set after the panel was created still reaches it
        // on the next fetch. A null field never clears a listener the panel already holds.
        if (attachmentListener != null) {
            attachmentConsole.setOnAttachPanelListener(attachmentListener);
        }
        return attachmentConsole;
    }

    // 特效包面板
    public EffectPacksConsole getEffectPacksConsole() {
        if (effectPacksConsole == null) {
            effectPacksConsole = new EffectPacksConsole(getContext());
        }
        if (effectPacksListener != null) {
            effectPacksConsole.setOnEffectPacksPanelListener(effectPacksListener);
        }
        if (styleDragListener != null) {
            effectPacksConsole.setOnDragStyleListener(styleDragListener);
        }

        return effectPacksConsole;
    }

    public FontStyleConsole getFontStyleConsole() {
        if (fontStyleConsole == null) {
            fontStyleConsole = new FontStyleConsole(getContext());
        }
        if (fontStyleListener != null) {
            // The note id travels only with these two setters, so a changed noteGuid reaches the
            // font panel on its next get, and only if a font or drag listener is set.
            fontStyleConsole.setFontPanelListener(fontStyleListener, noteGuid);
        }
        if (styleDragListener != null) {
            fontStyleConsole.setStyleDragListener(styleDragListener, noteGuid);
        }
        return fontStyleConsole;
    }


    // 段落面板
    public ParagraphStyleConsole getParagraphStyleConsole() {
        if (paragraphStyleConsole == null) {
            paragraphStyleConsole = new ParagraphStyleConsole(getContext());
        }
        if (paragraphStyleListener != null) {
            paragraphStyleConsole.setOnParagraphPanelListener(paragraphStyleListener);
        }
        return paragraphStyleConsole;
    }

    public PhotosConsole getPhotosConsole() {
        if (photosConsole == null) {
            photosConsole = new PhotosConsole(getContext());
        }
        if (photosListener != null) {
            photosConsole.setOnPhotosPanelListener(photosListener);
        }
        return photosConsole;
    }

    // 重置已创建装饰板的状态
    public void hideAllPanels() {
        // Resets tab and button state of whichever effect, font and paragraph panels exist,
        // without detaching any child view; the attachment and photos panels are not touched.
        if(effectPacksConsole != null){
            effectPacksConsole.resetTabs();
        }
        if(fontStyleConsole != null){
            fontStyleConsole.updateButtonBackgrounds();
        }
        if(paragraphStyleConsole != null){
            paragraphStyleConsole.updateBackgrounds();
        }

    }

    public void onBreakPointChange(GridOp op) {
        int size = op.getBreakPoint().getLevel();
        LogUtils2.debug(TAG, "onBreakPointChange " + " level");
        // On foldable devices the value from op.getBreakPoint().getLevel() decides the padding variant, so only
        // values above 2 get the first one. Every other device always gets it.
        if (DeviceUtils3.isFoldableDevice()) {
            // Example: level 3 gives setConsolePadding(true) and level 2 gives false.
            setConsolePadding(size > 2);
        } else {
            setConsolePadding(true);
        }

        //如以下控件不为空，则通知它们断点变化
        if (effectPacksConsole != null) {
            // Padding is applied before the grid option is forwarded. The photos panel receives
            // the padding but no grid option.
            effectPacksConsole.onBreakPointChanged(op);
        }
        if(fontStyleConsole != null){
            fontStyleConsole.onBreakPointChange(op);
        }
        if(paragraphStyleConsole != null){
            paragraphStyleConsole.applyGridOption(op);
        }

        if (attachmentConsole != null) {
            attachmentConsole.setGridOp(op);
        }

    }

    public void setAttachmentPanelListener(RichEditorToolbar.EditorToolsCallback listener) {
        this.attachmentListener = listener;
    }

    /**
     * Picks one of two dimension resources by the flag, resolved to pixels by getDimension. It
     * then passes both the value and the flag itself to each existing panel, so the panels get
     * both the size and the mode.
     */
    public void setConsolePadding(boolean marginConfig) {
        float marginPadding;
        if(marginConfig){
            marginPadding = NotesBaseApplication.getInstance().getResources().getDimension(2131165664);
        }else{
            marginPadding = NotesBaseApplication.getInstance().getResources().getDimension(2131165663);
        }

        if(effectPacksConsole != null){
            effectPacksConsole.updateLayoutPadding(marginPadding,marginConfig);
        }
        if(fontStyleConsole != null){
            fontStyleConsole.setHorizontalPadding(marginPadding,marginConfig);
        }
        if(paragraphStyleConsole != null){
            paragraphStyleConsole.applyPadding(marginPadding,marginConfig);
        }
        if(attachmentConsole != null){
            attachmentConsole.updatePadding(marginPadding,marginConfig);
        }
        if(photosConsole != null){
            photosConsole.updateLayout(marginPadding,marginConfig);
        }
    }


    public void setEffectPacksPanelListener(EffectPacksConsole.OnEffectPacksPanelListener listener) {
        this.effectPacksListener = listener;
    }


    /**
     * 设置回调
     * @param listener
     */
    public void setFontStylePanelListener(FontStyleConsole.FontPanelListener listener) {
        this.fontStyleListener = listener;
    }

    /**
     * Stored only; getFontStyleConsole is its sole consumer.
     */
    public void setNoteGuid(String guid) {
        this.noteGuid = guid;
    }

    public void setOnStyleDragListener(StyleDragListener listener) {
        this.styleDragListener = listener;
    }

    public void setParagraphStylePanelListener(ParagraphStyleConsole.ParagraphPanelListener listener) {
        this.paragraphStyleListener = listener;
    }

    public void setPhotosPanelListener(PhotosConsole.PhotosPanelListener listener) {
        this.photosListener = listener;
    }
}
