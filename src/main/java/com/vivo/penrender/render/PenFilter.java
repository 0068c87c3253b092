/*
 * Draws pen strokes with OpenGL ES 2.0 as one textured quad per touch point, taken from the shared
 * pen parameters set by setPenParam. For each point, calculatePosition builds the four quad
 * corners in screen pixels and converts them to normalized device coordinates in mVectorPos, and
 * drawPoint then uploads those corners and issues one indexed draw. The corners, the last touch
 * point and the pen parameters are kept in fields and carried from one point to the next. The
 * fragment shader picks the look from the pen type: a soft radial dot for types 1 and 2, a disc
 * with a smooth rim for type 3, and a tinted bitmap stamp for types 4 and 5. The filter must be
 * created with a current GL context, onCreate and onSizeChanged must run, and setPenParam must be
 * called before draw.
 */
package com.vivo.penrender.render;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.vivo.penrender.ImageProcessRenderEngine;
import com.vivo.penrender.pen.TouchPoint;
import com.vivo.penrender.utils.Gl2Utils;
import com.vivo.penrender.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import vivo.util.VLog;

/**
 * Uses the base class's program, attribute and uniform locations, matrix, vertex buffer and
 * texture id; draw reads mPenParam without a null check.
 */
public class PenFilter extends AFilter {
    private static final String TAG = "Pen_PenFilter";
    /**
     * Velocity bounds used when pressure is derived from speed; see calculatePosition.
     */
    private static final float MAX_VELOCITY_THRESHOLD = 6000;
    private static final float MIN_VELOCITY_THRESHOLD = 2000;
    private static final float PRESSURE_FILTER_THRESHOLD = 0.01f;

    /**
     * Set in onSizeChanged; used to map pixel coordinates into the -1..1 range.
     */
    private int mWidth, mHeight;//屏幕的宽，高
    private ImageProcessRenderEngine.PencilParam mPenParam = null;
    /**
     * Quad corners in screen pixels; they persist between points, so a branch that does not set
     * them reuses the previous point's values.
     */
    private PointF mLeftTop = new PointF();//顶点坐标
    private PointF mLeftBottom = new PointF();
    private PointF mRightBottom = new PointF();
    private PointF mRightTop = new PointF();
    private PointF mCenter = new PointF();

    /**
     * Corners in normalized device coordinates, in the order left-top, left-bottom, right-bottom,
     * right-top, two floats each.
     */
    private float[] mVectorPos = new float[8];
    /**
     * Texture coordinates in the same corner order as mVectorPos, so left-top samples (0,0) and
     * right-bottom samples (1,1).
     */
    private float[] mTextureCoord = {//纹理坐标
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f
    };

    private int mColorHandle, mPenTypeHandle;
    /**
     * Previous point, used only to derive the stroke direction; it survives across draw calls.
     */
    private TouchPoint mLastTouchPoint;
    /**
     * Two triangles, left-top/left-bottom/right-bottom and left-top/right-bottom/right-top, that
     * together cover the quad.
     */
    private short indices[] = {0, 1, 2, 0, 2, 3};
    /**
     * Index 0 holds the texture coordinate buffer and index 1 holds the element index buffer.
     */
    private int[] mVboBuf = new int[2];

    public PenFilter() {
        super();
        // initBuffer makes GL calls, so the constructor needs a current GL context.
        initBuffer(); //初始化缓冲区
    }

    /**
     * Fills mVectorPos for the point at index count; a null point changes nothing, so the previous
     * quad stays in mVectorPos.
     */
    private void calculatePosition(int width, int height, int count) {
        TouchPoint touchPoint;
        float refractLens;
        touchPoint = mPenParam.mTouchPointList[count];
        if (touchPoint != null) {
            // A down event gets an axis-aligned square of side fPenWidth centred on the point,
            // with no rotation; for example width 20 at (100,50) spans x 90..110 and y 40..60.
            if (touchPoint.action == MotionEvent.ACTION_DOWN) {
                mLeftTop.x = touchPoint.x - mPenParam.fPenWidth / 2;
                mLeftTop.y = touchPoint.y - mPenParam.fPenWidth / 2;

                mLeftBottom.x = touchPoint.x - mPenParam.fPenWidth / 2;
                mLeftBottom.y = touchPoint.y + mPenParam.fPenWidth / 2;

                mRightBottom.x = touchPoint.x + mPenParam.fPenWidth / 2;
                mRightBottom.y = touchPoint.y + mPenParam.fPenWidth / 2;

                mRightTop.x = touchPoint.x + mPenParam.fPenWidth / 2;
                mRightTop.y = touchPoint.y - mPenParam.fPenWidth / 2;
                // Pen type 4 shrinks the square toward its centre by the raw touch pressure, so
                // pressure 0.5 halves the side.
                if (mPenParam.nPenType == 4) {
                    mCenter.x = (mLeftTop.x + mRightBottom.x) / 2;
                    mCenter.y = (mLeftTop.y + mRightBottom.y) / 2;

                    mLeftTop.x = mCenter.x + (mLeftTop.x - mCenter.x) * touchPoint.pressure;
                    mLeftTop.y = mCenter.y + (mLeftTop.y - mCenter.y) * touchPoint.pressure;
                    mLeftBottom.x = mCenter.x + (mLeftBottom.x - mCenter.x) * touchPoint.pressure;
                    mLeftBottom.y = mCenter.y + (mLeftBottom.y - mCenter.y) * touchPoint.pressure;
                    mRightBottom.x = mCenter.x + (mRightBottom.x - mCenter.x) * touchPoint.pressure;
                    mRightBottom.y = mCenter.y + (mRightBottom.y - mCenter.y) * touchPoint.pressure;
                    mRightTop.x = mCenter.x + (mRightTop.x - mCenter.x) * touchPoint.pressure;
                    mRightTop.y = mCenter.y + (mRightTop.y - mCenter.y) * touchPoint.pressure;
                }
            } else if (touchPoint.action == MotionEvent.ACTION_UP || touchPoint.action == MotionEvent.ACTION_MOVE) {
                double radianRotate = 0;
                TouchPoint tp = mLastTouchPoint;
                float pressure = touchPoint.pressure;
                float velocity = touchPoint.velocity;
                // Except for type 2 points, pressure is derived from speed: velocity is flipped
                // against 6000 and clamped to 2000..6000, then mapped to 1/3..1. For example
                // velocity 1000 gives 5000 and pressure 1000/6000 + 1/3 = 0.5, velocity 0 gives
                // 1/3, and any velocity of 4000 or more gives 1.0.
                if (touchPoint.type != 2) {
                    velocity = MAX_VELOCITY_THRESHOLD - velocity;
                    velocity = velocity < MIN_VELOCITY_THRESHOLD ? MIN_VELOCITY_THRESHOLD : velocity;
                    velocity = velocity > MAX_VELOCITY_THRESHOLD ? MAX_VELOCITY_THRESHOLD : velocity;
                    pressure = (MAX_VELOCITY_THRESHOLD - velocity) / MAX_VELOCITY_THRESHOLD + 1.0f / 3;
                }
                // The direction comes from the slope to the previous point. Because atan returns
                // values in (-pi/2, pi/2), opposite directions give the same angle, and a nearly
                // vertical step is set to plus or minus pi/2 to avoid dividing by almost zero.
                if (tp != null) {
                    if (Math.abs(touchPoint.x - tp.x) < 0.01)
                        radianRotate = touchPoint.y > tp.y ? Math.PI / 2 : -Math.PI / 2;
                    else
                        radianRotate = Math.atan((touchPoint.y -
                                tp.y) / (touchPoint.x - tp.x));
                }
                // Bitmap pens keep fPenWidth as the quad height and scale its width by the
                // bitmap's aspect ratio; for example width 20 and a 40x10 bitmap give ratio 2 and
                // a quad 80 wide. With no bitmap, the corners are not reset here.
                if (mPenParam.pPenBitmap != null && (mPenParam.nPenType == 4 || mPenParam.nPenType == 5)) {
                    float ratio = mPenParam.fPenWidth / mPenParam.pPenBitmap.getHeight();
                    mLeftTop.x = touchPoint.x - ratio * mPenParam.pPenBitmap.getWidth() / 2;
                    mLeftTop.y = touchPoint.y - mPenParam.fPenWidth / 2;

                    mLeftBottom.x = touchPoint.x - ratio * mPenParam.pPenBitmap.getWidth() / 2;
                    mLeftBottom.y = touchPoint.y + mPenParam.fPenWidth / 2;

                    mRightBottom.x = touchPoint.x + ratio * mPenParam.pPenBitmap.getWidth() / 2;
                    mRightBottom.y = touchPoint.y + mPenParam.fPenWidth / 2;

                    mRightTop.x = touchPoint.x + ratio * mPenParam.pPenBitmap.getWidth() / 2;
                    mRightTop.y = touchPoint.y - mPenParam.fPenWidth / 2;
                } else if (mPenParam.nPenType == 3 ||
                        mPenParam.nPenType == 1 || mPenParam.nPenType == 2) {

                    // Half side is width/1.5 for types 1 and 2 and width/2 for type 3, and type 2
                    // also scales by pressure; width 30 gives 20, 15, or 10 at pressure 0.5.
                    refractLens = mPenParam.fPenWidth / 1.5f;
                    refractLens = mPenParam.nPenType == 3 ? mPenParam.fPenWidth / 2 : refractLens;
                    refractLens = mPenParam.nPenType == 2 ? refractLens * pressure : refractLens;
                    mLeftTop.x = touchPoint.x - refractLens;
                    mLeftTop.y = touchPoint.y - refractLens;

                    mLeftBottom.x = touchPoint.x - refractLens;
                    mLeftBottom.y = touchPoint.y + refractLens;

                    mRightBottom.x = touchPoint.x + refractLens;
                    mRightBottom.y = touchPoint.y + refractLens;

                    mRightTop.x = touchPoint.x + refractLens;
                    mRightTop.y = touchPoint.y - refractLens;

                }
                // Type 4 applies the raw touch pressure as a scale about the centre, not the
                // speed-derived value.
                if (mPenParam.nPenType == 4) {
                    mCenter.x = (mLeftTop.x + mRightBottom.x) / 2;
                    mCenter.y = (mLeftTop.y + mRightBottom.y) / 2;

                    mLeftTop.x = mCenter.x + (mLeftTop.x - mCenter.x) * touchPoint.pressure;
                    mLeftTop.y = mCenter.y + (mLeftTop.y - mCenter.y) * touchPoint.pressure;
                    mLeftBottom.x = mCenter.x + (mLeftBottom.x - mCenter.x) * touchPoint.pressure;
                    mLeftBottom.y = mCenter.y + (mLeftBottom.y - mCenter.y) * touchPoint.pressure;
                    mRightBottom.x = mCenter.x + (mRightBottom.x - mCenter.x) * touchPoint.pressure;
                    mRightBottom.y = mCenter.y + (mRightBottom.y - mCenter.y) * touchPoint.pressure;
                    mRightTop.x = mCenter.x + (mRightTop.x - mCenter.x) * touchPoint.pressure;
                    mRightTop.y = mCenter.y + (mRightTop.y - mCenter.y) * touchPoint.pressure;
                }
                // Adds the point's own tilt in degrees to the stroke direction, then rotates each
                // corner about the touch point.
                if (mPenParam.nPenType == 4 || mPenParam.nPenType == 5) {
                    //绕触摸点旋转四个顶点
                    radianRotate += (touchPoint.degree / 180.0f) * Math.PI;
                    double cosRotate = Math.cos(radianRotate);
                    double sinRotate = Math.sin(radianRotate);
                    // The old x is saved because the new y must be computed from the corner's x
                    // before rotation.
                    float leftTopX = mLeftTop.x;
                    mLeftTop.x = (float) ((leftTopX - touchPoint.x) * cosRotate - (mLeftTop.y - touchPoint.y) * sinRotate + touchPoint.x);
                    mLeftTop.y = (float) ((leftTopX - touchPoint.x) * sinRotate + (mLeftTop.y - touchPoint.y) * cosRotate + touchPoint.y);

                    float leftBottomX = mLeftBottom.x;
                    mLeftBottom.x = (float) ((leftBottomX - touchPoint.x) * cosRotate - (mLeftBottom.y - touchPoint.y) * sinRotate + touchPoint.x);
                    mLeftBottom.y = (float) ((leftBottomX - touchPoint.x) * sinRotate + (mLeftBottom.y - touchPoint.y) * cosRotate + touchPoint.y);

                    float rightBottomX = mRightBottom.x;
                    mRightBottom.x = (float) ((rightBottomX - touchPoint.x) * cosRotate - (mRightBottom.y - touchPoint.y) * sinRotate + touchPoint.x);
                    mRightBottom.y = (float) ((rightBottomX - touchPoint.x) * sinRotate + (mRightBottom.y - touchPoint.y) * cosRotate + touchPoint.y);

                    float rightTopX = mRightTop.x;
                    mRightTop.x = (float) ((rightTopX - touchPoint.x) * cosRotate - (mRightTop.y - touchPoint.y) * sinRotate + touchPoint.x);
                    mRightTop.y = (float) ((rightTopX - touchPoint.x) * sinRotate + (mRightTop.y - touchPoint.y) * cosRotate + touchPoint.y);
                }
            }
            // Maps 0..width to -1..1, so x 540 on a 1080-wide view gives 0; y is mapped the same
            // way without inversion, so the top edge gives -1 and mHMatrix is left to fix the
            // orientation.
            mVectorPos[0] = (mLeftTop.x - width / 2.0f) / width * 2.0f;
            mVectorPos[1] = (mLeftTop.y - height / 2.0f) * 1.0f / height * 2.0f;
            mVectorPos[2] = (mLeftBottom.x - width / 2.0f) / width * 2.0f;
            mVectorPos[3] = (mLeftBottom.y - height / 2.0f) * 1.0f / height * 2.0f;
            mVectorPos[4] = (mRightBottom.x - width / 2.0f) / width * 2.0f;
            mVectorPos[5] = (mRightBottom.y - height / 2.0f) * 1.0f / height * 2.0f;
            mVectorPos[6] = (mRightTop.x - width / 2.0f) / width * 2.0f;
            mVectorPos[7] = (mRightTop.y - height / 2.0f) * 1.0f / height * 2.0f;
            // The down point is also stored, so the first move after it already has a direction.
            mLastTouchPoint = touchPoint;
        }
    }

    private void drawPoint() {
        // Pen colour converted to 0..1 channels, computed once for every point in the list.
        float a = Color.alpha(mPenParam.nPenColor) / 255.f;
        float r = Color.red(mPenParam.nPenColor) / 255.f;
        float g = Color.green(mPenParam.nPenColor) / 255.f;
        float b = Color.blue(mPenParam.nPenColor) / 255.f;
        // One draw call per touch point, since each point's quad is rewritten into the same
        // buffers.
        for (int i = 0; i < mPenParam.mTouchPointList.length; i++) {
            calculatePosition(mWidth, mHeight, i);
            long startTime = Utils.getmicTime();
            // The vertex buffer is refilled in place from mVectorPos and rewound so GL reads from
            // its start.
            if (mVerBuffer != null) {
                mVerBuffer.clear();
                mVerBuffer.put(mVectorPos, 0, mVectorPos.length);
                mVerBuffer.position(0);
            }
            VLog.e(TAG, "draw once put cost time : " + (Utils.getmicTime() - startTime));
            //传递顶点坐标，这里使用坐标缓冲区
            GLES20.glEnableVertexAttribArray(mHPosition);
            // Unbinding the array buffer makes glVertexAttribPointer read positions from client
            // memory and not from a VBO.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glVertexAttribPointer(mHPosition, 2, GLES20.GL_FLOAT, false,
                    0, mVerBuffer);
            //传递纹理坐标，这里使用使用vbo值
            GLES20.glEnableVertexAttribArray(mHCoord);
            // With the texture coordinate VBO bound, offset 0 points into that buffer and not into
            // client memory.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVboBuf[0]);
            GLES20.glVertexAttribPointer(mHCoord, 2, GLES20.GL_FLOAT, false,
                    0,
                    0);
            //使用这个矩阵修正坐标系
            GLES20.glUniformMatrix4fv(mHMatrix, 1, false, matrix, 0);

            // Only the bitmap pens sample the texture; the other types draw their shape from
            // texture coordinates alone.
            if (mPenParam.nPenType == 4 || mPenParam.nPenType == 5) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureId());
                GLES20.glUniform1i(mHTexture, 0);
            }
            GLES20.glUniform4f(mColorHandle, r, g, b, a);
            // Pen type is passed as a float, and the shader compares it exactly with 1.0 to 5.0,
            // which small integers represent exactly.
            GLES20.glUniform1f(mPenTypeHandle, mPenParam.nPenType);
            VLog.d(TAG, "draw once cost time : " + (Utils
                    .getmicTime() - startTime));
            //绘制
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mVboBuf[1]);
            // Six indices from the bound element VBO draw both triangles of the quad.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT,
                    0);
            VLog.d(TAG, "draw once222 cost time : " + (Utils.getmicTime() - startTime));
            GLES20.glDisableVertexAttribArray(mHPosition);
            GLES20.glDisableVertexAttribArray(mHCoord);
        }

        // Both bindings are reset so later client-array or index draws by other code are not
        // redirected into these VBOs.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    @Override
    public void draw() {
        drawPoint();
    }

    @Override
    protected void initBuffer() {
        // 32 bytes hold 8 floats, that is four corners with two coordinates each.
        ByteBuffer vertexBuffer = ByteBuffer.allocateDirect(32);
        vertexBuffer.order(ByteOrder.nativeOrder());
        mVerBuffer = vertexBuffer.asFloatBuffer();
        ByteBuffer textureBuffer = ByteBuffer.allocateDirect(32);
        textureBuffer.order(ByteOrder.nativeOrder());
        mTexBuffer = textureBuffer.asFloatBuffer();
        mTexBuffer.put(mTextureCoord);
        mTexBuffer.position(0);
        // 24 bytes is more than the 12 needed for six shorts.
        ByteBuffer indexBuffer = ByteBuffer.allocateDirect(3 * 8);
        indexBuffer.order(ByteOrder.nativeOrder());//对齐不同的硬件

        mIndexBuffer = indexBuffer.asShortBuffer();
        mIndexBuffer.put(indices);
        mIndexBuffer.position(0);

        //对VBO操作
        GLES20.glGenBuffers(2, mVboBuf, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVboBuf[0]);
        // Sizes are in bytes: 8 floats times 4 and 6 shorts times 2.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mTextureCoord.length * 4,
                mTexBuffer, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mVboBuf[1]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices.length * 2,
                mIndexBuffer, GLES20.GL_STATIC_DRAW);
    }

    @Override
    public void onClear() {
        // Clears to fully transparent black so the stroke layer can be composited over other
        // content.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    @Override
    protected void onCreate() {
        String mVertexShader = "precision highp float;\n" +
                "uniform mat4 CC_MVPMatrix;\n" +
                "attribute vec4 a_position;\n" +
                "attribute vec2 a_coord;\n" + "varying vec2 textureCoordinate;\n" +
                "\n" + "void main(){\n" +
                "   gl_Position = CC_MVPMatrix * a_position;\n" + "   textureCoordinate = a_coord;\n" +
                "}";
        // Every branch outputs premultiplied colour, rgb times alpha, which matches the ONE,
        // ONE_MINUS_SRC_ALPHA blend set below. Types 1 and 2 fade linearly from full at the centre
        // to zero at distance 0.5, type 3 is solid up to a smooth edge between 0.45 and 0.55, and
        // types 4 and 5 use only the bitmap's alpha to tint with the pen colour.
        String mFlagMentShader = "precision highp float;\n" +
                "\n" + "varying vec2 textureCoordinate;\n" + "uniform sampler2D sTexture;\n" +
                "uniform vec4 color;\n" + "uniform float penType;\n" + "\n" +
                "void main(){\n" + "    if (penType == 1.0 || penType == 2.0){\n" +
                "        float alpha = sqrt((textureCoordinate.x - 0.5) * (textureCoordinate.x - 0.5) + (textureCoordinate.y - 0.5)* (textureCoordinate.y - 0.5));\n" +
                "        vec3 result = vec3(0.0);\n" + "        if (2.0 * max((0.5 - alpha), 0.0) * color.a != 0.0){\n" +
                "            result = clamp(color.rgb * 2.0 * max((0.5 - alpha), 0.0) * color.a, 0.0, 1.0);\n" +
                "        }\n" + "        gl_FragColor = vec4(result, 2.0 * max((0.5 - alpha), 0.0) * color.a);\n" +
                "    }\n" + "    else if (penType == 3.0){\n" +                                                          //brush
                "        float alpha = 1.0 - smoothstep(0.45, 0.55, sqrt((textureCoordinate.x - 0.5) * (textureCoordinate.x - 0.5) + (textureCoordinate.y - 0.5)* (textureCoordinate.y - 0.5)));\n" +
                "        vec3 result = vec3(0.0);\n" + "        if (alpha * color.a != 0.0){\n" +
                "            result = clamp(color.rgb * alpha * color.a, 0.0, 1.0);\n" +
                "        }\n" + "        gl_FragColor = vec4(result, alpha * color.a);\n" +
                "    } else if (penType == 4.0 || penType == 5.0){\n" +                                                        //bitmapcolor
                "        vec4 baseColor = texture2D(sTexture, textureCoordinate);\n" +
                "        vec3 result = vec3(0.0);\n" + "        if (baseColor.a * color.a != 0.0){\n" +
                "            result = clamp(color.rgb * baseColor.a * color.a, 0.0, 1.0);\n" +
                "        }\n" + "        gl_FragColor = vec4(result, baseColor.a * color.a);\n" +
                "    }\n" + "}";

        createProgramByString(mVertexShader, mFlagMentShader);
        // These locations are read by drawPoint, so onCreate must run first.
        mColorHandle = GLES20.glGetUniformLocation(mProgram, "color");
        mPenTypeHandle = GLES20.glGetUniformLocation(mProgram, "penType");

        // The pen bitmap texture is created here and filled later by setPenParam.
        setTextureId(Gl2Utils.createTexture());

        GLES20.glUseProgram(mProgram);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Premultiplied source over destination, so overlapping dots build up coverage without
        // darkening fringes.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        // Stored for the pixel-to-device mapping in calculatePosition.
        mWidth = width;
        mHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * The parameters are held by reference, so later changes by the caller show up on the next
     * draw.
     */
    public void setPenParam(ImageProcessRenderEngine.PencilParam penParam) {
        mPenParam = penParam;
        // The bitmap is uploaded only when flagged as new, so an unchanged pen does not re-upload
        // its texture on every call.
        if (penParam.bIsNewBitmap > 0) {
            Gl2Utils.updateTexture(getTextureId(), penParam.pPenBitmap);
        }

    }
}
