/*
 * Models a handwritten note as Gson-serialisable data. It holds the ordered list of page guids,
 * PDF import and render progress, paper settings and per-layer states. Nested types describe the
 * paper, each layer, and each page's removal flag within a layer. A manager class scans a list of
 * layer states to resolve the selected layer and to read or clear removal flags. The setters for
 * the unbounded, PDF and multi-layer flags each recompute previewVersionCode from all three flags,
 * so those flags should only change through their setters.
 */
package com.android.notes.handwritten.data.bean;

import android.text.TextUtils;

import com.android.notes.utils.GuidGenerator;
import com.android.notes.utils.LogUtils2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class HandwrittenNote implements HandwrittenNoteData, Serializable {
    private static final String TAG = "HandwrittenNote";

    /**
     * Immutable paper settings; the no-argument constructor gives type 0 and a size of 1600 by
     * 2560.
     */
    public static class Paper implements Serializable {

        @SerializedName("type")
        private final int type;
        @SerializedName("width")
        private final int width;
        @SerializedName("height")
        private final int height;

        public Paper() {
            this(0, 1600, 2560);
        }

        public Paper(int type, int width, int height) {
            this.type = type;
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return this.height;
        }

        /** The paper's style: 0 blank, 1 lines, 2 grid, 3 dots, 11 and up the templates. */
        public int getType() {
            return this.type;
        }

        public int getWidth() {
            return this.width;
        }
    }

    /**
     * State of one layer: its id and name, visibility, order, the ids of pages cleared on it, and
     * per-page removal entries.
     */
    public static class MultiLayerState implements Serializable {
        @SerializedName("multiLayerId")
        private String multiLayerId;

        /**
         * The JSON key is spelled multiLayeName. Renaming it changes which key is read from and
         * written to stored data.
         */
        @SerializedName("multiLayeName")
        private String multiLayerName;

        @SerializedName("visible")
        private boolean visible=true;

        @SerializedName("order")
        private int order=0;
        @SerializedName("indexName")
        private String indexName;

        /**
         * Starts empty rather than null; addClearPage keeps its entries unique.
         */
        @SerializedName("clearPageList")
        private List<String> clearPageList= new ArrayList<>();

        @SerializedName("pageListState")
        private List<PageLayer> pageListState;

        @SerializedName("locked")
        private boolean locked;

        public MultiLayerState(){
        }
        public MultiLayerState(String multiLayerId, boolean visible,int order,String indexName){
            this.multiLayerId=multiLayerId;
            this.visible=visible;
            this.order=order;
            this.indexName = indexName;
        }

        /**
         * Duplicates are skipped, so adding the same page twice leaves one entry.
         */
        public void addClearPage(String page){
            if(!this.clearPageList.contains(page)){
                this.clearPageList.add(page);
            }
        }
        public String getIndexName() {
            return indexName;
        }

        public String getMultiLayerId() {
            return multiLayerId;
        }

        public String getMultiLayerName() {
            return multiLayerName;
        }

        public int getOrder() {
            return order;
        }

        /**
         * A raw list whose elements are cast to PageLayer by MultiLayerManager. It is null until
         * setPageListState is called or JSON supplies it.
         */
        public List getPageListState() {
            return pageListState;
        }

        public boolean containsClearPage(String pageId){
            return this.clearPageList.contains(pageId);
        }

        public boolean isVisible() {
            return visible;
        }

        /**
         * Removes every entry equal to pageId. Because matchesId calls equals on the stored entry,
         * a null pageId removes nothing.
         */
        public void removeClearPage(String pageId) {
            this.clearPageList.removeIf(clearPage-> matchesId(pageId,clearPage));
        }

        public void setMultiLayerName(String multiLayerName) {
            this.multiLayerName = multiLayerName;
        }

        public void setPageListState(List pageListState) {
            this.pageListState = pageListState;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        @Override
        public String toString() {
            return new StringBuffer().append("{multiLayerId:")
                    .append(multiLayerId)
                    .append(",")
                    .append("multiLayeName:")
                    .append(multiLayerName)
                    .append(",")
                    .append("visible:")
                    .append(visible)
                    .append(",")
                    .append("order:")
                    .append(order)
                    .append("}").toString();
        }


        private static boolean matchesId(String pageId, String clearPage) {
            return clearPage.equals(pageId);
        }

    }

    /**
     * One page's entry inside a layer. MultiLayerManager reads and writes isRemove directly
     * through package access rather than through getters.
     */
    public static class PageLayer implements Serializable {
        @SerializedName("pageGuid")
        String pageGuid;
        @SerializedName("layerId")
        String layerId;

        @SerializedName("isRemove")
        boolean isRemove;

        @SerializedName("lastEditAllTapesTime")
        long lastEditAllTapesTime;

        @SerializedName("isEnteredFromListShowAllTapes")
        boolean isEnteredFromListShowAllTapes;

        public PageLayer(){

        }

        public String getPageGuid2() {
            return pageGuid;
        }
        public void setLayerId(String layerId) {
            this.layerId = layerId;
        }

        public void setPageGuid(String pageGuid) {
            this.pageGuid = pageGuid;
        }

        public void setRemove(boolean remove) {
            isRemove = remove;
        }
    }

    /**
     * Works over a list of MultiLayerState: it resolves which layer is selected and finds, removes
     * or restores entries. The list is kept by reference, so removeLayer changes the caller's
     * list.
     */
    public static class MultiLayerManager {
        private List<MultiLayerState> layers=new ArrayList<>();
        private String selectedLayerName;
        public MultiLayerManager(List layers, String selectedLayerName) {
            this.layers = layers;
            // The stored name is always one that resolveLayerName accepts, not necessarily the one
            // passed in.
            this.selectedLayerName=resolveLayerName(layers,selectedLayerName);
        }
        /**
         * Unknown layers count as visible: a null list, a null id, or no matching layer all give
         * true. Only the first layer with a matching id decides.
         */
        public static boolean isLayerVisible(List list,String layerId){
            if(list==null||layerId==null){
                return true;
            }
            for(MultiLayerState  layerState :(List<MultiLayerState>)list){
                if(layerId.equals(layerState.getMultiLayerId())){
                    return layerState.isVisible();
                }
            }
            return true;
        }

        /**
         * Picks the selected layer id. An empty name or an empty list gives the fixed default id;
         * a name found among the layers is kept; otherwise the first layer's id is used. For
         * example, layers A and B with selection "C" give "A".
         */
        private static String resolveLayerName(List layers, String selectedLayerName) {
            if (TextUtils.isEmpty(selectedLayerName)) {
                return "default38baf784f486bfa736515da81ffb80be18aa4c96";
            }
            if (layers == null || layers.isEmpty()) {
                return "default38baf784f486bfa736515da81ffb80be18aa4c96";
            }
            for (Object layer : layers) {
                if (layer != null && selectedLayerName.equals(((MultiLayerState) layer).getMultiLayerId())) {
                    return selectedLayerName;
                }
            }
            return ((MultiLayerState) layers.get(0)).getMultiLayerId();
        }

        public String getSelectedLayerName() {
            return selectedLayerName;
        }

        /**
         * Scans every layer whose id matches. In each one, the first PageLayer with pageGuid gives
         * the answer from its isRemove flag. A matching layer without that page lets the scan go
         * on to later layers, and false comes back when nothing matches or any argument is null.
         */
        public boolean isPageRemoved(List layerStates, String layerId, String pageGuid){
            if (layerStates == null || layerId == null || pageGuid == null) {
                return false;
            }
            for (Object layer : layerStates) {
                if (layer == null || !layerId.equals(((MultiLayerState) layer).multiLayerId)) {
                } else {
                    List pageLayers = ((MultiLayerState) layer).pageListState;
                    if (pageLayers == null) {
                    } else {
                        for (Object pageLayer : pageLayers) {
                            if (!((pageLayer == null) || !pageGuid.equals(((PageLayer) pageLayer).getPageGuid2()))) {
                                            return ((PageLayer) pageLayer).isRemove;
                            }
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Compares by calling equals on each layer's id. A null layerName therefore finds nothing
         * and returns null, while a layer whose id is null makes the loop throw.
         */
        public MultiLayerState findLayer(String layerName){
            MultiLayerState layerState;
            for(int i=0;i<this.layers.size();i++){
                layerState=this.layers.get(i);
                if(layerState.getMultiLayerId().equals(layerName)){
                    return layerState;
                }
            }
            return null;
        }

        public List<MultiLayerState> getLayers() {
            return layers;
        }

        /**
         * Only the first layer with that id is removed; later layers with the same id stay in the
         * list.
         */
        public void removeLayer(String layerName){
            MultiLayerState layerState;
            for(int i=0;i<this.layers.size();i++){
                layerState=this.layers.get(i);
                if(layerState.getMultiLayerId().equals(layerName)){
                    // remove(Object) uses equals, which MultiLayerState does not override, so this
                    // removes exactly the element just found.
                    this.layers.remove(layerState);
                    return;
                }
            }
        }

        /**
         * Changes the list in place and returns the same reference. It clears isRemove on the
         * first PageLayer with pageGuid inside the first layer that has it, and a null argument
         * returns the input untouched.
         */
        public List restorePage(List layerStates, String layerId, String pageGuid) {
            if (layerStates == null || layerId == null || pageGuid == null) {
                return layerStates;
            }
            mainLoop: for (Object layer : layerStates) {
                if (!(layer == null || !layerId.equals(((MultiLayerState) layer).multiLayerId))) {
                    List pageLayers = ((MultiLayerState) layer).pageListState;
                    if (pageLayers == null) {
                    } else {
                        for (Object pageLayer : pageLayers) {
                            if (!(pageLayer == null || !pageGuid.equals(((PageLayer) pageLayer).getPageGuid2()))) {
                                ((PageLayer) pageLayer).isRemove = false;
                                return layerStates;
                            }
                        }
                        // Same as falling through: the scan goes on to the next layer when this
                        // layer's pages do not include pageGuid.
                        continue mainLoop;
                    }
                }
            }
            return layerStates;
        }

        public void setSelectedLayerName(String selectedLayerName) {
            this.selectedLayerName = selectedLayerName;
        }

        public void setLayers(List layers) {
            this.layers = layers;
        }
    }

    public static final float DEAFULT_PANEL_XRATION = 0.96428573F;
    public static final float DEAFULT_PANEL_YRATION = 0.42210618F;
    public static final int DEFAULT_SCALE_PERCENT = 100;
    public static final int ORIENTATION_HORIZONTAL = 1;
    public static final int ORIENTATION_VERTICAL = 0;

    /**
     * In memory only: the transient modifier and the Expose settings keep it out of both Gson
     * output and Java serialisation, so a loaded note starts as not dirty.
     */
    @Expose(deserialize = false, serialize = false)
    private transient boolean isDirty = false;

    @SerializedName("guid")
    private String guid;

    @SerializedName("title")
    private String title;

    @SerializedName("orientation")
    private int orientation;

    @SerializedName("paper")
    private Paper paper;

    @SerializedName("createTime")
    private long createTime;

    @SerializedName("updateTime")
    private long updateTime;

    @SerializedName("versionCode")
    private int versionCode;

    /**
     * Page guids in display order; the same list instance is kept for the note's lifetime.
     * getPages hands out this live list, so callers' changes affect the note.
     */
    @SerializedName("pages")
    private final CopyOnWriteArrayList<String> pages;

    /**
     * Each entry is parsed as an integer by getNoteReadyPageCnt, so an entry that is not a number
     * makes that call throw NumberFormatException.
     */
    @SerializedName("renderPdfPages")
    private final CopyOnWriteArrayList<String> renderPdfPages;

    @SerializedName("isUnbounded")
    private boolean isUnbounded;

    @SerializedName("lastPanelXRatio")
    private float lastPanelXRatio = DEAFULT_PANEL_XRATION;

    @SerializedName("lastPanelYRatio")
    private float lastPanelYRatio = DEAFULT_PANEL_YRATION;

    /**
     * Derived value: updatePreviewVersionCode rewrites it from the unbounded, PDF and multi-layer
     * flags.
     */
    @SerializedName("previewVersionCode")
    private int previewVersionCode;

    @SerializedName("isPdfNote")
    private boolean isPdfNote = false;

    @SerializedName("isMultiLayerNote")
    private boolean isMultiLayerNote = false;

    @SerializedName("isImportingPdf")
    private boolean isImportingPdf = false;

    /**
     * The new-note constructor sets this to an empty string, while firstMultiLayerId stays null
     * there.
     */
    @SerializedName("currentMultiLayerId")
    private String currentMultiLayerId;

    @SerializedName("firstMultiLayerId")
    private String firstMultiLayerId;

    @SerializedName("multilayerStates")
    private ArrayList<MultiLayerState> multilayerStates;

    @SerializedName("isTitleRenamed")
    private boolean isTitleRenamed = false;

    @SerializedName("pdfFileNames")
    private ArrayList<String> pdfFileNames;

    @SerializedName("editVersionCode")
    private int editVersionCode;

    @SerializedName("isPdfEditable")
    private boolean isPdfEditable = false;

    @SerializedName("pdfImportPosition")
    private int pdfImportPosition;

    public HandwrittenNote() {
        this(ORIENTATION_VERTICAL);
    }

    /**
     * Copies another note under a new guid, with an empty title and fresh timestamps. The page,
     * render, layer and PDF-name lists are copied into new lists, but the Paper object and each
     * MultiLayerState element are shared with the source. Fields not copied keep their initial
     * values: the panel ratios, all boolean flags, both layer ids and previewVersionCode. A null
     * list in the source makes the copy throw.
     */
    public HandwrittenNote(HandwrittenNote handwrittenNote, String guid) {
        this.guid = guid;
        this.title = "";
        this.orientation = handwrittenNote.getOrientation();
        this.paper = handwrittenNote.getPaper();
        long currentTimeMillis = System.currentTimeMillis();
        this.createTime = currentTimeMillis;
        this.updateTime = currentTimeMillis;
        this.versionCode = handwrittenNote.getVersionCode();
        this.pages = new CopyOnWriteArrayList<>(handwrittenNote.getPages());
        this.renderPdfPages = new CopyOnWriteArrayList<>(handwrittenNote.getRenderPdfPages());
        this.isUnbounded = handwrittenNote.isUnbounded();
        this.multilayerStates = new ArrayList<>(handwrittenNote.getMultilayerStates());
        this.pdfFileNames = new ArrayList<>(handwrittenNote.getPdfFileNames());
        this.pdfImportPosition = handwrittenNote.getPdfImportPosition();
    }

    /**
     * Builds a new empty note with a generated guid, default paper and creation and update times
     * both set to now.
     */
    public HandwrittenNote(int orientation) {
        this.guid = GuidGenerator.generate();
        this.title = "";
        this.orientation = orientation;
        this.paper = new Paper();
        long currentTimeMillis = System.currentTimeMillis();
        this.createTime = currentTimeMillis;
        this.updateTime = currentTimeMillis;
        this.versionCode = 540107;
        this.pages = new CopyOnWriteArrayList<>();
        this.renderPdfPages = new CopyOnWriteArrayList<>();
        this.isUnbounded = false;
        this.currentMultiLayerId = "";
        // Starts empty; 5 is only the initial capacity.
        this.multilayerStates = new ArrayList<>(5);
        this.pdfFileNames = new ArrayList<>();
        this.pdfImportPosition=0;
    }

    /**
     * Refuses a guid that is already present and returns false, so a page appears in the note at
     * most once.
     */
    public boolean addPage(HandwrittenPage handwrittenPage) {
        String pageGuid = handwrittenPage.getGuid();
        if (this.pages.contains(pageGuid)) {
            LogUtils2.logDebug(TAG, "<addPage> already exist guid: " + pageGuid);
            return false;
        }
        this.pages.add(pageGuid);
        return true;
    }

    public boolean addPage(int index, HandwrittenPage handwrittenPage) {
        String pageGuid = handwrittenPage.getGuid();
        if (this.pages.contains(pageGuid)) {
            LogUtils2.logDebug(TAG, "<addPage> already exist guid: " + pageGuid);
            return false;
        }
        // An index outside 0 to size throws IndexOutOfBoundsException, unlike removePage(int),
        // which returns null.
        this.pages.add(index, handwrittenPage.getGuid());
        return true;
    }

    public void addPdfFileName(String pdfFileName) {
        this.pdfFileNames.add(pdfFileName);
    }

    /**
     * Removes every page whose guid is in the given list; the list may hold guids the note does
     * not have.
     */
    public void batchRemovePage(List<String> list) {
        this.pages.removeIf(list::contains);
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getCurrentMultiLayerId() {
        return this.currentMultiLayerId;
    }

    public String getFirstMultiLayerId() {
        return this.firstMultiLayerId;
    }

    public String getGuid() {
        return this.guid;
    }

    public float getLastPanelXRatio() {
        return this.lastPanelXRatio;
    }

    public float getLastPanelYRatio() {
        return this.lastPanelYRatio;
    }

    public ArrayList<MultiLayerState> getMultilayerStates() {
        return this.multilayerStates;
    }

    /**
     * While a PDF import is running, counts the pages ready to show: the import position plus the
     * rendered pages up to the first gap. Otherwise it is simply the number of pages.
     */
    public int getNoteReadyPageCnt() {
        if (isImportingPdf()) {
            List<Integer> pageNumbers = getRenderPdfPages().stream().map(Integer::parseInt).collect(Collectors.toList());
            Collections.sort(pageNumbers);
            // count the rendered pages up to the first gap in the numbering
            int index = 0;
            // For example, render pages "3", "1", "2", "5" with import position 10 sort to 1, 2,
            // 3, 5. The steps 1 to 2 and 2 to 3 match, 3 to 5 does not, so the result is 3 + 10 =
            // 13. An empty list skips the loop and returns just the import position.
            while (index < pageNumbers.size() - 1) {
                int expectedNext = pageNumbers.get(index) + 1;
                index++;
                if (expectedNext != pageNumbers.get(index)) {
                    return index + getPdfImportPosition();
                }
            }
            return pageNumbers.size() + getPdfImportPosition();
        }
        return this.pages.size();
    }

    public int getOrientation() {
        return this.orientation;
    }

    /**
     * Throws on a bad index, unlike removePage(int).
     */
    public String getPageGuid(int index) {
        return this.pages.get(index);
    }

    public CopyOnWriteArrayList<String> getPages() {
        return this.pages;
    }

    public Paper getPaper() {
        return this.paper;
    }

    public ArrayList<String> getPdfFileNames() {
        return this.pdfFileNames;
    }

    public int getPdfImportPosition() {
        return this.pdfImportPosition;
    }

    public int getPreviewVersionCode() {
        return this.previewVersionCode;
    }

    public CopyOnWriteArrayList<String> getRenderPdfPages() {
        return this.renderPdfPages;
    }

    public String getTitle() {
        return this.title;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public boolean isDirty() {
        return this.isDirty;
    }

    public boolean isImportingPdf() {
        return this.isImportingPdf;
    }

    public boolean isMultiLayerNote() {
        return this.isMultiLayerNote;
    }

    public boolean isPdfEditable() {
        return this.isPdfEditable;
    }

    public boolean isPdfNote() {
        return this.isPdfNote;
    }

    public boolean isTitleRenamed() {
        return this.isTitleRenamed;
    }

    public boolean isUnbounded() {
        return this.isUnbounded;
    }

    /**
     * An out-of-range index is logged and gives null instead of an exception.
     */
    public String removePage(int index) {
        if (index < 0 || index >= this.pages.size()) {
            LogUtils2.logDebug(TAG, "<removePage> out of range");
            return null;
        }
        return this.pages.remove(index);
    }

    /**
     * Removes the first occurrence only; this is enough because addPage keeps guids unique.
     */
    public boolean removePage(HandwrittenPage handwrittenPage) {
        return this.pages.remove(handwrittenPage.getGuid());
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCurrentMultiLayerId(String currentMultiLayerId) {
        this.currentMultiLayerId = currentMultiLayerId;
    }

    public void setFirstMultiLayerId(String firstMultiLayerId) {
        this.firstMultiLayerId = firstMultiLayerId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setImportingPdf(boolean isImportingPdf) {
        this.isImportingPdf = isImportingPdf;
    }

    public void setIsDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    /**
     * Recomputes the preview code, since it depends on this flag.
     */
    public void setIsUnbounded(boolean isUnbounded) {
        this.isUnbounded = isUnbounded;
        updatePreviewVersionCode();
    }

    public void setLastPanelXRatio(float lastPanelXRatio) {
        this.lastPanelXRatio = lastPanelXRatio;
    }

    public void setLastPanelYRatio(float lastPanelYRatio) {
        this.lastPanelYRatio = lastPanelYRatio;
    }

    public void setMultiLayerNote(boolean isMultiLayerNote) {
        this.isMultiLayerNote = isMultiLayerNote;
        updatePreviewVersionCode();
    }

    public void setMultilayerStates(ArrayList<MultiLayerState> multilayerStates) {
        this.multilayerStates = multilayerStates;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPaper(Paper paper) {
        this.paper = paper;
    }

    public void setPdfEditable(boolean isPdfEditable) {
        this.isPdfEditable = isPdfEditable;
    }

    public void setPdfImportPosition(int pdfImportPosition) {
        this.pdfImportPosition = pdfImportPosition;
    }

    public void setPdfNote(boolean isPdfNote) {
        this.isPdfNote = isPdfNote;
        updatePreviewVersionCode();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleRenamed(boolean isTitleRenamed) {
        this.isTitleRenamed = isTitleRenamed;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Takes the larger code demanded by the flags. Unbounded alone gives 520200; a PDF or
     * multi-layer note gives 525200 whether or not it is unbounded; no flag set gives 0.
     */
    public void updatePreviewVersionCode() {
        this.previewVersionCode = 0;
        if (isUnbounded()) {
            this.previewVersionCode = Math.max(this.previewVersionCode, 520200);
        }
        if (isPdfNote() || isMultiLayerNote()) {
            this.previewVersionCode = Math.max(this.previewVersionCode, 525200);
        }
    }
}
