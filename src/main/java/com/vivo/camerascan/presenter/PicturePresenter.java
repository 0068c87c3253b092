/*
 * Shows a saved picture and lets its crop corners be revised. loadPicture decodes the file on a
 * worker, builds a blurred background and a fit size, resets the corners to the full image, starts
 * corner detection and hands everything to the preview fragment. Detected points arrive later in
 * onResult and overwrite the stored corners, which getCorners exposes as the same array.
 * correctAndSave does nothing when the given points are within 2 px of the stored corners;
 * otherwise it revises the image, shows it, re-runs detection and overwrites the file.
 */
package com.vivo.camerascan.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;

import com.android.notes.utils.ApplicationHolder;
import com.android.notes.utils.NoteLog;
import com.vivo.camerascan.PicturePreviewFragment;
import com.vivo.camerascan.R;
import com.vivo.camerascan.ai.NoteDocumentHandler;
import com.vivo.camerascan.ai.ResultCallback;
import com.vivo.camerascan.utils.CameraScanFiles;
import com.vivo.camerascan.utils.CommonUtils;
import com.vivo.camerascan.utils.DocumentUtil;
import com.vivo.camerascan.utils.HeavyWorker;
import com.vivo.camerascan.utils.QuadValidator;
import com.vivo.camerascan.utils.ScreenUtils;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class PicturePresenter implements ResultCallback {
    private PicturePreviewFragment view;
    private NoteDocumentHandler recognizer = NoteDocumentHandler.INSTANCE;
    /**
     * Current crop corners in the order top-left, top-right, bottom-right, bottom-left, as
     * resetCorners fills them; getCorners hands out this same array.
     */
    private Point[] corners=new Point[4];
    /**
     * Full-image quad, e.g. 1000×800 gives (0,0), (1000,0), (1000,800), (0,800).
     */
    private void resetCorners(int width ,int height)
    {
        corners[0]=new Point(0,0);
        corners[1]=new Point(width,0);
        corners[2]=new Point(width,height);
        corners[3]=new Point(0,height);
    }
    public PicturePresenter(PicturePreviewFragment view)
    {
        this.view=view;
    }
    /**
     * An empty path is ignored; the decode and layout work runs on the worker, and a file that
     * fails to decode is logged and nothing is shown.
     */
    public void loadPicture(String path, int position)
    {
        if(TextUtils.isEmpty(path))
            return;
        HeavyWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Context context=ApplicationHolder.getAppContext((Context) null);
                float width= ScreenUtils.getWidth();
                float height=ScreenUtils.getHeight();
                Bitmap bitmap= BitmapFactory.decodeFile(path);
                if(bitmap==null)
                {
                    NoteLog.debug("PicturePresent", "decodeFailed");
                    return;
                }
                Bitmap background= CommonUtils.INSTANCE.createBlurBitmap(bitmap);
                // Fit area is the screen height minus the preview's top and bottom bars, taken at
                // 95%, with 95% of the width.
                float destHeight=(height-(context.getResources().getDimension(R.dimen.picture_preview_top_layout_height)+context.getResources().getDimension(R.dimen.picture_preview_bottom_layout_height)))*0.95f;
                float destWidth=width*0.95f;
                Size size=CommonUtils.INSTANCE.calculateFitSize(bitmap,destWidth,destHeight);
                // Corners are reset before detection starts so a detection result is never
                // overwritten by the reset, and a failed detection leaves the full-image quad.
                resetCorners(bitmap.getWidth(),bitmap.getHeight());
                recognizer.detect(bitmap, PicturePresenter.this);
                view.showPicture(bitmap,background,size,position);
            }
        });

    }
    public Point[] getCorners()
    {
        return corners;
    }
    /**
     * True only when every point is within 2 px of the stored corner on both axes, e.g. (3,0)
     * against (0,0) differs; a null or different-length array never matches.
     */
    private boolean isSameCorners(Point[] compare)
    {
        if(compare==null||corners.length!=compare.length)
            return false;
        for(int i=0;i<compare.length;i++)
        {
            if(Math.abs(compare[i].x-corners[i].x)>2||
                    Math.abs(compare[i].y-corners[i].y)>2)
                return false;
        }

        return true;
    }


    /**
     * Unchanged corners mean nothing is revised, shown or saved; the continuation ignores any
     * outcome that is not a Bitmap.
     */
    public void correctAndSave(String path,Bitmap bitmap,Point[] points,int position)
    {
        if(isSameCorners(points))
            return;
        //校验边角
        QuadValidator.INSTANCE.ensureValidQuad(
                points,
                bitmap.getWidth(),bitmap.getHeight()
        );
        DocumentUtil.INSTANCE.reviseImage(bitmap, points, new Continuation<Bitmap>() {
            @NonNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(@NonNull Object o) {
                if(o instanceof Bitmap)
                {
                    Bitmap bitmap=(Bitmap) o;
                    Context context=ApplicationHolder.getAppContext((Context) null);
                    float width= ScreenUtils.getWidth();
                    float height=ScreenUtils.getHeight();
                    Bitmap background=CommonUtils.INSTANCE.createBlurBitmap(bitmap);
                    float destHeight=(height-(context.getResources().getDimension(R.dimen.picture_preview_top_layout_height)+context.getResources().getDimension(R.dimen.picture_preview_bottom_layout_height)))*0.95f;
                    float destWidth=width*0.95f;
                    Size size=CommonUtils.INSTANCE.calculateFitSize(bitmap,destWidth,destHeight);
                    // The corners are reset to the revised image's size and detection runs again
                    // on it.
                    resetCorners(bitmap.getWidth(),bitmap.getHeight());
                    recognizer.detect(bitmap, PicturePresenter.this);
                    // Shown on the page of the picture that was corrected.
                    view.showPicture(bitmap,background,size,position);
                    // The revised image overwrites the file at path after it is shown.
                    CameraScanFiles.savePicture(path, bitmap);
                }
            }
        });
    }
    @Override
    public void onResult(Object result) {
        NoteLog.debug("PicturePresent", "detectSuccess");
        if(result instanceof Point[])
        {
            Point[] detectedCorners= (Point[]) result;
            for(int i=0;i<detectedCorners.length;i++)
            {
                if(i>=corners.length)
                    return;
                if(detectedCorners[i]!=null)
                    corners[i]=detectedCorners[i];
            }
        }
    }

    @Override
    public void onError(int code) {
        NoteLog.debug("PicturePresent", "detectFailed");

    }
}
