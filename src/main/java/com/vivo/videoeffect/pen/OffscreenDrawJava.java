/*
 * Draws pen strokes offscreen on a GLES20BackEnv, created by the constructor with a PenFilter
 * attached. Each draw call turns touch points and the current pen fields into a PencilParam
 * through a lazily created PenParamParse, then blends it onto the backing surface. When a region
 * is asked for, a square of RECT_LENGTH around each segment midpoint is clamped to the screen,
 * stored in mLocalPosition and read back into mResultBitmap. drawLines can also grow
 * mCachePosition across calls, to be read back later with getCacheBitmap. Pen setters only affect
 * draw calls made after them.
 */
package com.vivo.videoeffect.pen;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.vivo.videoeffect.ImageProcessRenderEngine;
import com.vivo.videoeffect.egl.GLES20BackEnv;
import com.vivo.videoeffect.render.PenFilter;

import java.util.List;

import vivo.util.VLog;

public class OffscreenDrawJava {
    /**
     * Side of the square read back around a segment; the code uses RECT_LENGTH/2, which is integer
     * 200, as the half-width.
     */
    private static final int RECT_LENGTH = 400; // local rect bitmap

    private int mPenType;
    private int mPenColor;
    private int mPenAlpha;
    private float mPenWidth;
    private Bitmap mTextureBitmap;

    /**
     * Readback of the last located draw; each located call replaces the reference.
     */
    private Bitmap mResultBitmap = null;
    /**
     * Region of the last located draw; the same Rect object is reused and overwritten.
     */
    private Rect mLocalPosition;
    /**
     * Union of regions over consecutive cached drawLines calls; a non-cached call sets it back to
     * null.
     */
    private Rect mCachePosition;

    /**
     * Screen bounds that the readback squares are shifted to stay inside.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private GLES20BackEnv mBackEnv;
    private PenParamParse mPenParamParse;

    public void reDraw() {

    }

    /**
     * Does nothing after release, since mBackEnv is then null.
     */
    public void clearScreen() {
        if (mBackEnv != null) {
            mBackEnv.cleanScreen();
        }
    }

    /**
     * If getPencilParam returns null, nothing is drawn and mLocalPosition and mResultBitmap keep
     * their earlier values.
     */
    public void draw(List<TouchPoint> data, boolean isLocation,
                     float segLenWScale, float segWidthScale,
                     float devWidthScale, float rangeScale) {
        if (mPenParamParse == null) {
            mPenParamParse = new PenParamParse();
        }
        ImageProcessRenderEngine.PencilParam curPencil = mPenParamParse.getPencilParam(data, mPenType, mTextureBitmap, mPenWidth,
                        mPenColor, mPenAlpha, segLenWScale, segWidthScale, devWidthScale, rangeScale);
        if (curPencil == null) {
            return;
        }

        if (isLocation) {
            if (mLocalPosition == null) {
                mLocalPosition = new Rect();
            }

            // Uses only the final segment for the region, so a located call needs at least two
            // points; with one point, get(-1) throws IndexOutOfBoundsException.
            TouchPoint lastPoint = data.get(data.size() - 1);
            TouchPoint beforePoint = data.get(data.size() - 2);
            float midX = (lastPoint.x + beforePoint.x) / 2;
            float midY = (lastPoint.y + beforePoint.y) / 2;

            // square of RECT_LENGTH around the segment midpoint, shifted to stay on screen
            int left, right, top, bottom;
            // Example with width 1080: midX 1000 gives 1200 > 1080, so right 1080 and left 680;
            // midX 100 gives -100 < 0, so left 0 and right 400; midX 500.7 truncates to left 300,
            // right 700.
            float tempX = midX + RECT_LENGTH/2;
            if (tempX > mScreenWidth) {
                right = mScreenWidth;
                left = right - RECT_LENGTH;
            } else {
                tempX = midX - RECT_LENGTH/2;
                if (tempX < 0) {
                    left = 0;
                    right = left + RECT_LENGTH;
                } else {
                    left = (int)tempX;
                    right = (int)(midX + RECT_LENGTH/2);
                }
            }

            // Same clamping on the vertical axis against mScreenHeight.
            float tempY = midY + RECT_LENGTH/2;
            if (tempY > mScreenHeight) {
                bottom = mScreenHeight;
                top = bottom - RECT_LENGTH;
            } else {
                tempY = midY - RECT_LENGTH/2;
                if (tempY < 0) {
                    top = 0;
                    bottom = top + RECT_LENGTH;
                } else {
                    top = (int) tempY;
                    bottom = (int)(midY + RECT_LENGTH/2);
                }
            }

            mLocalPosition.left = left;
            mLocalPosition.right = right;
            mLocalPosition.top = top;
            mLocalPosition.bottom = bottom;

            // Blending comes before the readback so the captured region already holds the new
            // stroke.
            mBackEnv.renderBlend(curPencil);

            mResultBitmap = mBackEnv.getLocationBitmap(mLocalPosition);
        } else {
            mBackEnv.renderBlend(curPencil);
        }
    }

    /**
     * Same as draw, but the pencil is built from two endpoints, so no list-size precondition
     * applies.
     */
    public void drawLine(TouchPoint start_point, TouchPoint end_point, boolean isLocation,
                     float segLenWScale, float segWidthScale) {
        if (mPenParamParse == null) {
            mPenParamParse = new PenParamParse();
        }
        ImageProcessRenderEngine.PencilParam curPencil = mPenParamParse.getLinePencilParam(start_point, end_point, mPenType, mTextureBitmap,
                mPenWidth, mPenColor, mPenAlpha, segLenWScale, segWidthScale);

        if (curPencil == null) {
            return;
        }

        if (isLocation) {
            if (mLocalPosition == null) {
                mLocalPosition = new Rect();
            }

            // The segment runs from start_point to end_point; only its midpoint places the square.
            TouchPoint beforePoint = start_point;
            TouchPoint lastPoint = end_point;
            float midX = (lastPoint.x + beforePoint.x) / 2;
            float midY = (lastPoint.y + beforePoint.y) / 2;

            // square of RECT_LENGTH around the segment midpoint, shifted to stay on screen
            int left, right, top, bottom;
            float tempX = midX + RECT_LENGTH/2;
            if (tempX > mScreenWidth) {
                right = mScreenWidth;
                left = right - RECT_LENGTH;
            } else {
                tempX = midX - RECT_LENGTH/2;
                if (tempX < 0) {
                    left = 0;
                    right = left + RECT_LENGTH;
                } else {
                    left = (int)tempX;
                    right = (int)(midX + RECT_LENGTH/2);
                }
            }

            float tempY = midY + RECT_LENGTH/2;
            if (tempY > mScreenHeight) {
                bottom = mScreenHeight;
                top = bottom - RECT_LENGTH;
            } else {
                tempY = midY - RECT_LENGTH/2;
                if (tempY < 0) {
                    top = 0;
                    bottom = top + RECT_LENGTH;
                } else {
                    top = (int) tempY;
                    bottom = (int)(midY + RECT_LENGTH/2);
                }
            }

            mLocalPosition.left = left;
            mLocalPosition.right = right;
            mLocalPosition.top = top;
            mLocalPosition.bottom = bottom;

            mBackEnv.renderBlend(curPencil);

            mResultBitmap = mBackEnv.getLocationBitmap(mLocalPosition);
        } else {
            mBackEnv.renderBlend(curPencil);
        }
    }

    /**
     * Draws each consecutive pair through drawLine with isLocation false, so no per-segment
     * readback happens, and merges the per-segment squares into tempPosition for a single readback
     * at the end.
     */
    public void drawLines(List<TouchPoint> data, boolean isLocation,
                          float segLenWScale, float segWidthScale, boolean isCache) {
        // Returns before mCachePosition is touched, so an empty or one-point list leaves any
        // cached region in place.
        if (data.size() < 2) {
            return;
        }
        // A non-cached call ends accumulation; the next cached call starts a new union.
        if (!isCache) {
            mCachePosition = null;
        }

        Rect tempPosition = null;

        // Example: three points give two segments, (0,1) and (1,2).
        for (int i = 1; i < data.size(); i++) {
            drawLine(data.get(i-1), data.get(i),false,
                     segLenWScale, segWidthScale);

            // When both flags are false, tempPosition stays null; the blocks below run only when a
            // flag is set, so they always see a non-null union.
            if (isLocation || isCache) {
                TouchPoint beforePoint = data.get(i-1);
                TouchPoint lastPoint = data.get(i);
                float midX = (lastPoint.x + beforePoint.x) / 2;
                float midY = (lastPoint.y + beforePoint.y) / 2;

                // square of RECT_LENGTH around the segment midpoint, shifted to stay on screen
                int left, right, top, bottom;
                float tempX = midX + RECT_LENGTH/2;
                if (tempX > mScreenWidth) {
                    right = mScreenWidth;
                    left = right - RECT_LENGTH;
                } else {
                    tempX = midX - RECT_LENGTH/2;
                    if (tempX < 0) {
                        left = 0;
                        right = left + RECT_LENGTH;
                    } else {
                        left = (int)tempX;
                        right = (int)(midX + RECT_LENGTH/2);
                    }
                }

                float tempY = midY + RECT_LENGTH/2;
                if (tempY > mScreenHeight) {
                    bottom = mScreenHeight;
                    top = bottom - RECT_LENGTH;
                } else {
                    tempY = midY - RECT_LENGTH/2;
                    if (tempY < 0) {
                        top = 0;
                        bottom = top + RECT_LENGTH;
                    } else {
                        top = (int) tempY;
                        bottom = (int)(midY + RECT_LENGTH/2);
                    }
                }

                // Union example: squares (0,0,400,400) and (300,100,700,500) merge into
                // (0,0,700,500).
                if (tempPosition == null) {
                    tempPosition = new Rect(left,top,right,bottom);
                } else {
                    if (left < tempPosition.left) {
                        tempPosition.left = left;
                    }

                    if (right > tempPosition.right) {
                        tempPosition.right = right;
                    }

                    if (top < tempPosition.top) {
                        tempPosition.top = top;
                    }

                    if (bottom > tempPosition.bottom) {
                        tempPosition.bottom = bottom;
                    }
                }
            }
        }

        // mLocalPosition takes the union of all segment squares rather than the last segment only,
        // as in draw and drawLine.
        if (isLocation) {
            if (mLocalPosition == null) {
                mLocalPosition = new Rect();
            }

            mLocalPosition.left = tempPosition.left;
            mLocalPosition.right = tempPosition.right;
            mLocalPosition.top = tempPosition.top;
            mLocalPosition.bottom = tempPosition.bottom;

            if (mResultBitmap != null) {
                if (mResultBitmap.getWidth() != mLocalPosition.width() ||
                        mResultBitmap.getHeight() != mLocalPosition.height()) {
                    mResultBitmap.recycle();
                    mResultBitmap = Bitmap.createBitmap(mLocalPosition.width(),
                            mLocalPosition.height(), Bitmap.Config.ARGB_8888);
                }
            } else {
                mResultBitmap = Bitmap.createBitmap(mLocalPosition.width(),
                        mLocalPosition.height(), Bitmap.Config.ARGB_8888);
            }

            // mResultBitmap ends up as the readback of the union region from the back env.
            mResultBitmap = mBackEnv.getLocationBitmap(mLocalPosition);
        }

        // The first cached call copies the union; later cached calls only widen mCachePosition,
        // never shrink it.
        if (isCache) {
            if (mCachePosition == null) {
                mCachePosition = new Rect();
                mCachePosition.left = tempPosition.left;
                mCachePosition.right = tempPosition.right;
                mCachePosition.top = tempPosition.top;
                mCachePosition.bottom = tempPosition.bottom;
            } else {
                if (tempPosition.left < mCachePosition.left) {
                    mCachePosition.left = tempPosition.left;
                }

                if (tempPosition.right > mCachePosition.right) {
                    mCachePosition.right = tempPosition.right;
                }

                if (tempPosition.top < mCachePosition.top) {
                    mCachePosition.top = tempPosition.top;
                }

                if (tempPosition.bottom > mCachePosition.bottom) {
                    mCachePosition.bottom = tempPosition.bottom;
                }
            }
        }
    }

    /**
     * Returns the live Rect, which later cached drawLines calls change in place.
     */
    public Rect getCachePosition() {
        return mCachePosition;
    }

    /**
     * Reads the region from the surface as it is now, so strokes drawn later inside that region
     * appear too; returns null with no cached region or after release.
     */
    public Bitmap getCacheBitmap() {
        if (mCachePosition != null && mBackEnv != null) {
            return mBackEnv.getLocationBitmap(mCachePosition);
        } else {
            return null;
        }
    }

    /**
     * Returns null after release.
     */
    public Bitmap getFullBitmap() {
        if (mBackEnv != null) {
            return mBackEnv.getBitmap();
        } else {
            return null;
        }
    }

    /**
     * Returns the live Rect, which later located draws overwrite in place.
     */
    public Rect getLocalPosition() {
        return mLocalPosition;
    }

    public Bitmap getResultBitmap() {
        return mResultBitmap;
    }

    public int getPenType() {
        return mPenType;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public int getPenAlpha() {
        return mPenAlpha;
    }

    public float getPenWidth() {
        return mPenWidth;
    }

    public Bitmap getTextureBitmap() {
        return mTextureBitmap;
    }

    public void setPenType(int type) {
        mPenType = type;
    }

    public void setPenColor(int color) {
        mPenColor = color;
    }

    public void setPenAlpha(int alpha) {
        mPenAlpha = alpha;
    }

    public void setPenWidth(float width) {
        mPenWidth = width;
    }

    public void setTextureBitmap(Bitmap pic) {
        mTextureBitmap = pic;
    }

    /**
     * Safe to call twice, because mBackEnv is set to null after destroy; the bitmap getters then
     * return null.
     */
    public void release() {
        if (mBackEnv != null) {
            mBackEnv.destroy();
            mBackEnv = null;
        }
    }

    /**
     * Width and height serve both as the back env's surface size and as the clamping bounds for
     * readback squares.
     */
    public OffscreenDrawJava(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        VLog.d("Pen_", "width= " + width + " height = " + height);
        mBackEnv = new GLES20BackEnv(width, height);
        PenFilter penFilter = new PenFilter();
        // The PenFilter attached here does the blending for every later renderBlend call.
        mBackEnv.setFilter(penFilter);
    }
}
