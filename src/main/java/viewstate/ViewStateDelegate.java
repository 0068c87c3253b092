package viewstate;

import android.graphics.Matrix;

import pdf.PdfPagePart;

/**
 * What a page's background asks of the zoomed view it lies in: its zoom, its matrix and whether a
 * drawn PDF part still matches what it shows.
 */
public interface ViewStateDelegate {
    Matrix getAdjustMatrix();

    boolean isPartValid(PdfPagePart part);

    float getScale();
}
