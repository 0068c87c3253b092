/*
 * Wraps native Pdfium calls behind Java methods that take a BarAnchorHelper, which carries the
 * native document pointer, a cache of page pointers keyed by index, and the ParcelFileDescriptor.
 * Documents are opened from a raw fd read by reflection. Pages are loaded lazily and cached, then
 * rendered, read for text, given images or saved. Closing frees the cached pages, then the
 * document, then the descriptor. Most native calls run inside one static lock shared by every
 * instance; abortRender runs outside it.
 */
package com.vivo.ipdf.cores.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Size;

import util.PdfLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Set;

/**
 * A JNI wrapper class for Android's Pdfium modification.
 */
public class PdfiumCore {
    private static final Class FILE_DESCRIPTOR_CLASS = FileDescriptor.class;
    /**
     * Static, so it serializes native work across all PdfiumCore instances and documents.
     */
    private static final Object lock = new Object();
    /**
     * Filled on the first call to getFileDescriptorFd and reused after that.
     */
    private static Field descriptorField = null;
    /**
     * Screen dots per inch from the Context. It is passed as the dpi for sizes and renders, and
     * used to turn pixels into points.
     */
    private int displayDensity = 0;

    static {
        // Loads the libraries in order, ending with jniPdfium. A failure is only logged, and any
        // native method called later then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("pdfium.cr");
            System.loadLibrary("icuuc.cr");
            System.loadLibrary("icui18n.cr");
            System.loadLibrary("c++_chrome.cr");
            System.loadLibrary("chrome_zlib.cr");
            System.loadLibrary("jniPdfium");
        } catch (UnsatisfiedLinkError e) {
            PdfLog.error("PdfiumCore", "Native libraries failed to load - " + e);
        }
    }

    public native void nativeInsertImageObjectNew(long mNativeDocAnotherPtr, long pageAnotherPtr, int[] data, int width, int height);

    private native long nativeTempLoadPage(long createdDocPtr, int createdPageCount);

    private native void nativeClosePage(long pagePointer);

    private native void nativeCloseDocument(long docPointer);

    private native void nativeCloseAnotherDocument(long docPointer);

    private native int nativeGetPageCount(long docPointer);

    private native long nativeLoadPage(long docPointer, int pageIndex);

    private native Size nativeGetPageSizeByIndex(long docPointer, int pageIndex, int dpi);

    private native void nativeRenderPageBitmap(long docPointer, long pagePointer, Bitmap bitmap,
                                               int dpi, int startX, int startY, int drawSizeHor, int drawSizeVer, boolean renderAnnot);

    private native long nativeOpenDocument(int fd, String password);

    private native long nativeOpenDocument2(int fd, String password, long mDocPtr);

    private native void nativeNewPage(long mNativeDocAnotherPtr, int pageIndex, double pageWidth, double pageHeight);

    private native boolean nativeSavePdfFile(long memDocPtr, int fd);

    private native String nativeExtractTextByChar(long docPointer, long pagePointer);

    private native void nativeRenderAbort(long memDocPtr);

    public PdfiumCore(Context context) {
        displayDensity = context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Returns the int fd behind the descriptor, or -1 if the field cannot be found or read.
     * Callers pass the result straight to the native open calls.
     */
    public static int getFileDescriptorFd(ParcelFileDescriptor parcelFileDescriptor) {
        try {
            // Reads the raw fd from the private "descriptor" field of FileDescriptor
            if (descriptorField == null) {
                descriptorField = FILE_DESCRIPTOR_CLASS.getDeclaredField("descriptor");
                descriptorField.setAccessible(true);
            }

            return descriptorField.getInt(parcelFileDescriptor.getFileDescriptor());
        } catch (NoSuchFieldException e) {
            // ignore
        } catch (IllegalAccessException e) {
            // ignore
        }
        return -1;
    }

    /**
     * Frees every cached page before the document, then closes the descriptor and sets it to null
     * so a second close skips it. An IOException on close is ignored.
     */
    public void closeDocument(BarAnchorHelper doc) {
        synchronized (lock) {
            Set<Integer> keys = doc.nativePagesPtr.keySet();
            for (Integer key : keys) {
                Long ptr = doc.nativePagesPtr.get(key);
                nativeClosePage(ptr);
            }
            // Clearing the cache stops hasPage from returning pointers to pages that were just
            // freed.
            doc.nativePagesPtr.clear();

            nativeCloseDocument(doc.nativeDocPtr);
            if (null != doc.parcelFileDescriptor) {
                try {
                    doc.parcelFileDescriptor.close();
                } catch (IOException e) {
                    // ignore
                }

                doc.parcelFileDescriptor = null;
            }
        }
    }

    /**
     * Follows the same order as closeDocument, but frees the document with
     * nativeCloseAnotherDocument.
     */
    public void closeAnotherDocument(BarAnchorHelper mNativeDocAnother) {
        synchronized (lock) {
            Set<Integer> keys = mNativeDocAnother.nativePagesPtr.keySet();
            for (Integer key : keys) {
                Long ptr = mNativeDocAnother.nativePagesPtr.get(key);
                nativeClosePage(ptr);
            }
            mNativeDocAnother.nativePagesPtr.clear();

            nativeCloseAnotherDocument(mNativeDocAnother.nativeDocPtr);
            if (null != mNativeDocAnother.parcelFileDescriptor) {
                try {
                    mNativeDocAnother.parcelFileDescriptor.close();
                } catch (IOException e) {
                    // ignore
                }

                mNativeDocAnother.parcelFileDescriptor = null;
            }
        }
    }

    public void newPage(BarAnchorHelper mNativeDocAnother, int index, int width, int height) {
        synchronized (lock) {
            // Converts pixels to PDF points at 72 per inch. For example, a width of 1080 at 440
            // dpi gives 77760 / 440 ≈ 176.7 points. The product width * 72 is computed in int
            // before the division.
            double pageWidth = width * 72 / (double) displayDensity;
            double pageHeight = height * 72 / (double) displayDensity;
            nativeNewPage(mNativeDocAnother.nativeDocPtr, index, pageWidth, pageHeight);
        }
    }

    /**
     * The returned helper owns fd but reuses srcDoc's native document pointer. The value from
     * nativeOpenDocument2 is only compared with -1 for logging and is then dropped.
     */
    public BarAnchorHelper createTempDocument(ParcelFileDescriptor fd, String password, BarAnchorHelper srcDoc) {
        BarAnchorHelper doc = new BarAnchorHelper();
        doc.parcelFileDescriptor = fd;
        int mFD = getFileDescriptorFd(fd);

        synchronized (lock) {
            doc.nativeDocPtr = srcDoc.nativeDocPtr;
            long srcDocPtr2 = nativeOpenDocument2(mFD, password, srcDoc.nativeDocPtr);
            if (srcDocPtr2 == -1) {
                PdfLog.error("PdfiumCore", "createTempDocument2 error. srcDocPtr : " + "-1");
            }
            return doc;
        }
    }

    /**
     * Returns the cached page or loads it through loadTempPage. The value -100 means a null doc or
     * an IllegalStateException, and callers compare against it.
     */
    public long acquireTempPage(BarAnchorHelper doc, int pageIndex) {
        if (doc == null) {
            return -100;
        }
        long pagePtr;
        if (doc.hasPage(pageIndex)) {
            pagePtr = doc.getPagePtr(pageIndex);
        } else {
            try {
                // loadTempPage checks the cache again under the lock, so a page cached by another
                // thread in the meantime is not loaded twice.
                pagePtr = loadTempPage(doc, pageIndex);
            } catch (IllegalStateException ignore) {
                return -100L;
            }
        }
        return pagePtr;
    }

    public int getPageCount(BarAnchorHelper doc) {
        synchronized (lock) {
            return nativeGetPageCount(doc.nativeDocPtr);
        }
    }

    /**
     * Same lookup as acquireTempPage, but a missing page is loaded through loadPage, with -100 as
     * the failure value.
     */
    public long acquirePage(BarAnchorHelper doc, int pageIndex) {
        if (doc == null) {
            return -100L;
        }

        long pagePtr;
        if (doc.hasPage(pageIndex)) {
            pagePtr = doc.getPagePtr(pageIndex);
        } else {
            try {
                pagePtr = loadPage(doc, pageIndex);
            } catch (IllegalStateException ignore) {
                return -100L;
            }
        }
        return pagePtr;
    }

    public Size getPageSize(BarAnchorHelper doc, int index) {
        synchronized (lock) {
            // Passes the display density as the dpi to the native size lookup.
            return nativeGetPageSizeByIndex(doc.nativeDocPtr, index, displayDensity);
        }
    }

    /**
     * Holds the lock while acquireTempPage may lock again inside loadTempPage; this works because
     * Java monitors are reentrant. A page result of -100 skips the insert.
     */
    public void insertImage(BarAnchorHelper doc, int index, Bitmap bitmap) {
        synchronized (lock) {
            long pagePtrAnother = acquireTempPage(doc, index);
            if (pagePtrAnother != -100L) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // One int per pixel, so a 100x50 bitmap needs 5000 entries. getPixels fills them
                // row by row with a stride of width.
                int[] data = new int[width * height];
                try {
                    bitmap.getPixels(data, 0, width, 0, 0, width, height);
                } catch (Exception e) {
                    // If the pixels cannot be read, nothing is inserted.
                    return;
                }
                nativeInsertImageObjectNew(doc.nativeDocPtr, pagePtrAnother, data, bitmap.getWidth(), bitmap.getHeight());
            }
        }
    }

    /**
     * Stores the descriptor in the helper so a later close can close it. The native pointer is
     * kept exactly as returned.
     */
    public BarAnchorHelper openDocument(ParcelFileDescriptor fd, String password) {
        BarAnchorHelper doc = new BarAnchorHelper();
        doc.parcelFileDescriptor = fd;
        int mFD = getFileDescriptorFd(fd);

        synchronized (lock) {
            doc.nativeDocPtr = nativeOpenDocument(mFD, password);
            return doc;
        }
    }

    /**
     * Uses the same nativePagesPtr cache as loadPage, so a page index cached by either method is
     * returned by both.
     */
    public long loadTempPage(BarAnchorHelper doc, int index) {
        synchronized (lock) {
            if (!doc.hasPage(index)) {
                long page = nativeTempLoadPage(doc.nativeDocPtr, index);
                doc.nativePagesPtr.put(index, page);
                return page;
            }
            return doc.getPagePtr(index);
        }
    }

    public long loadPage(BarAnchorHelper doc, int index) {
        synchronized (lock) {
            if (!doc.hasPage(index)) {
                long page = nativeLoadPage(doc.nativeDocPtr, index);
                doc.nativePagesPtr.put(index, page);
                return page;
            }
            return doc.getPagePtr(index);
        }
    }

    /**
     * Checks only page 0. It strips all whitespace from the page text and returns true if anything
     * is left, so " \n " gives false and " a " gives true. An unloadable page gives false.
     */
    public boolean hasText(BarAnchorHelper doc) {
        synchronized (lock) {
            long page = acquirePage(doc, 0);
            if (page != -100L) {
                String text = nativeExtractTextByChar(doc.nativeDocPtr, page);
                if (!TextUtils.isEmpty(text)) {
                    String withoutSpaces = text.replaceAll("\\s+", "");
                    return TextUtils.isEmpty(withoutSpaces) ? false : withoutSpaces.length() > 0;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Not synchronized, so it does not wait behind a renderPage call that holds the lock.
     */
    public void abortRender(BarAnchorHelper doc) {
        PdfLog.info("PdfiumCore", "<renderAbort>");
        nativeRenderAbort(doc.nativeDocPtr);
    }

    /**
     * Draws the region (startX, startY, width, height) of the page into the bitmap at display dpi.
     * Exceptions are swallowed and a -100 page is skipped, so the caller gets no failure signal.
     */
    public void renderPage(BarAnchorHelper doc, Bitmap bitmap, int index, int startX, int startY, int width, int height, boolean renderAnnot) {
        synchronized (lock) {
            try {
                long pagePtr = acquirePage(doc, index);
                if (pagePtr != -100L) {
                    nativeRenderPageBitmap(doc.nativeDocPtr, pagePtr, bitmap, displayDensity, startX, startY, width, height, renderAnnot);
                }
            } catch (Exception ignore) {
            }
        }
    }

    public boolean saveDocument(BarAnchorHelper doc, ParcelFileDescriptor fd) {
        synchronized (lock) {
            // Uses ParcelFileDescriptor.getFd() directly rather than the reflection helper, and
            // returns the native success flag.
            return nativeSavePdfFile(doc.nativeDocPtr, fd.getFd());
        }
    }

}
