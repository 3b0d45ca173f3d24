/*
 * Tracks pinch zoom and drag over a video render area in one Android Matrix, applied to a box of
 * layoutWidth by layoutHeight. onTouchEvent feeds each event to a ScaleGestureDetector and a
 * GestureDetector. A pinch scales about the focus, clamps the scale to minScale..maxScale and
 * snaps the edges, while a drag translates and then snaps. After each change, gestureEvents
 * receive the scale and the translation as a fraction of the scaled size, and layoutEvents receive
 * the mapped content rectangle. setLayoutSize supplies the size that bounds and fractions read, so
 * it belongs before gestures.
 */
package cn.rongcloud.rtc.engine.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import io.rong.common.RLog;

/** 视频缩放，比例、位移 */
public class RongRTCGestureDetector
        implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener {

    private final static String TAG = RongRTCGestureDetector.class.getSimpleName();

    private Context mContext;

    private int layoutWidth;//渲染的宽度
    private int layoutHeight;//渲染的高度
    /**
     * Only postScale and postTranslate are applied, so the matrix holds a uniform scale plus a
     * translation and no rotation.
     */
    private Matrix matrix;// 视频移动变换矩阵
    /**
     * Scratch buffer shared by the getters; each call overwrites it.
     */
    private final float[] matrixValues = new float[9];

    private GestureDetector mGesture;

    private ScaleGestureDetector mScaleGesture;

    private RongRTCGestureEvents gestureEvents;//视频手势事件
    private RongRTCGestureLayoutEvents layoutEvents;//布局事件

    //缩放参数
    private float preScale = 1.0f;// 当前比例
    /**
     * Also gates dragging: onScroll ignores events while this is true, and it starts true, so
     * drags do nothing until a first pinch has ended.
     */
    private boolean scaling = true;//缩放中
    private boolean isCheckTopAndBottom = true;//检测上下边界
    private boolean isCheckLeftAndRight = true;//检测左右边界
    /**
     * When false, no edge snapping is done in either direction.
     */
    private boolean checkBox = true;//边际检测
    /**
     * Bounds on the total matrix scale, not on a single pinch step.
     */
    private float minScale = 1.0f;//最小比例
    private float maxScale = 4.0f;//最大比例

    /**
     * @param context
     * @param gestureEvents 手势事件
     */
    public RongRTCGestureDetector(Context context, RongRTCGestureEvents gestureEvents) {
        this.mContext = context;
        this.gestureEvents = gestureEvents;
        init();
    }

    /**
     * @param context
     */
    public RongRTCGestureDetector(Context context) {
        this(context, null);
    }

    /**
     * 设置布局事件
     *
     * @param layoutEvents 布局事件
     */
    public void setLayoutEvents(RongRTCGestureLayoutEvents layoutEvents) {
        this.layoutEvents = layoutEvents;
    }

    /** 初始化 */
    private synchronized void init() {
        matrix = new Matrix();
        matrix.reset();

        mScaleGesture = new ScaleGestureDetector(mContext, this);
        mGesture = new GestureDetector(mContext, this);
    }

    /**
     * 设置布局范围
     *
     * @param width 宽度
     * @param height 高度
     */
    public synchronized void setLayoutSize(int width, int height) {
        this.layoutWidth = width;
        this.layoutHeight = height;
    }

    /**
     * 设置是否允许缩放
     *
     * @param scaling
     */
    public void setScaling(boolean scaling) {
        this.scaling = scaling;
    }

    /**
     * 检测上下边界
     *
     * @param checkTopAndBottom
     */
    public void setCheckTopAndBottom(boolean checkTopAndBottom) {
        isCheckTopAndBottom = checkTopAndBottom;
    }

    /**
     * 检测左右边界
     *
     * @param checkLeftAndRight
     */
    public void setCheckLeftAndRight(boolean checkLeftAndRight) {
        isCheckLeftAndRight = checkLeftAndRight;
    }

    /**
     * 检测边界
     *
     * @param checkBox
     */
    public void setCheckBox(boolean checkBox) {
        this.checkBox = checkBox;
    }

    /**
     * 设置最小缩放比例
     *
     * @param minScale
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    /**
     * 设置最大缩放比例
     *
     * @param maxScale
     */
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * Re-sends the translate and layout reports from the current matrix without changing it, for
     * example after a new layout size.
     */
    public void requestSize(){
        updateTranslateAction();
    }

    /**
     * 设置手势事件监听器
     *
     * @param gestureEvents
     */
    public void setGestureEvents(RongRTCGestureEvents gestureEvents) {
        this.gestureEvents = gestureEvents;
    }

    /**
     * 屏幕监听方法
     *
     * @param event 屏幕事件对象
     * @return 手势检测器是否处理了该事件
     */
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // Every event reaches both detectors; the scale detector's result is ignored and the
        // gesture detector's result is returned.
        if (mScaleGesture != null && mGesture != null) {
            mScaleGesture.onTouchEvent(event);
            return mGesture.onTouchEvent(event);
        }

        return false;
    }

    /**
     * 缩放事件
     *
     * @param scaleGestureDetector 缩放监听器对象
     * @return
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        if (!scaling) {
            return true;
        }
        float factorScale = scaleGestureDetector.getScaleFactor();
        // preScale is only ever reset to 1, so scale equals the factor since the previous scale
        // event, and each event multiplies the matrix: factors of 1.1 then 1.2 give 1.32.
        float scale = factorScale / preScale;

        float focusX = scaleGestureDetector.getFocusX();
        float focusY = scaleGestureDetector.getFocusY();

        RLog.d(TAG, "onScale: " + scale + " focusX : " + focusX + " focusY:" + focusY + " factorScale : " + factorScale);

        // Scaling about the focus keeps the point between the fingers in place.
        matrix.postScale(scale, scale, focusX, focusY);
        // Clamping comes before the bounds check so the edges snap against the final size.
        checkScale(focusX, focusY);
        checkMatrixBounds();
        updateScaleGestureAction(focusX, focusY);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        RLog.d(TAG, "onScaleBegin: ");
        scaling = true;
        preScale = 1;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        RLog.d(TAG, "onScaleEnd: ");
        // Dragging is allowed again once the pinch ends.
        scaling = false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    /**
     * 平移事件
     *
     * @param me1
     * @param me2
     * @param distanceX x轴移动距离
     * @param distanceY y轴移动距离
     * @return
     */
    @Override
    public boolean onScroll(MotionEvent me1, MotionEvent me2, float distanceX, float distanceY) {
        if (scaling) {
            return true;
        }
        // Android gives the previous position minus the current one, so negating moves the content
        // with the finger: a 10 px move to the right gives distanceX -10 and dx 10.
        float dx = -1 * distanceX;
        float dy = -1 * distanceY;

        matrix.postTranslate(dx, dy);
        // Snap after translation so the content edges cannot leave the box.
        checkMatrixBounds();
        updateTranslateAction();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        RLog.d(TAG, "onLongPress: ");
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    private void updateTranslateAction() {
        RectF rectF = getMatrixRectF();
        if (gestureEvents != null) {
            //移动百分比
            float rectFWidth = rectF.width();
            float rectFHeight = rectF.height();

            float translateX = getMatrixTranslateX();
            float translateY = getMatrixTranslateY();
            RLog.d(TAG, "updateTranslateAction: translateX: " + translateX + " translateY " + translateY);
            // Translation as a fraction of the scaled size: a 100 px wide box at scale 2 about x
            // 50 has width 200 and translateX -50, so trx is -0.25.
            float trx = translateX / rectFWidth;
            float try_ = translateY / rectFHeight;

            gestureEvents.onTranslate(trx, try_);
        }

        if (layoutEvents != null) {
            // The int casts drop the fractional part.
            layoutEvents.onGestureLayout((int) rectF.left, (int) rectF.top, (int)  rectF.right, (int) rectF.bottom);
        }
    }

    private void updateScaleGestureAction(float focusX, float focusY) {
        float scale = getScale();
        RLog.d(TAG, "updateGestureAction: scale : " + scale);
        if (gestureEvents != null) {
            gestureEvents.onScale(scale, focusX, focusY);
        }
        // Zooming about a focus also moves the origin, so the translation is reported too.
        updateTranslateAction();
    }

    /**
     * 当前缩放比例
     *
     * @return 缩放比例
     */
    public final float getScale() {
        matrix.getValues(matrixValues);
        // Valid as the zoom because the matrix has no rotation or skew.
        return matrixValues[Matrix.MSCALE_X];
    }

    public final float getMatrixTranslateX() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_X];
    }

    public final float getMatrixTranslateY() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_Y];
    }

    /**
     * 当前缩放矫正
     *
     * @param focusX
     * @param focusY
     */
    private void checkScale(float focusX, float focusY) {
        float scale = getScale();
        float targetScale = 1.0f;
        if (scale < minScale) {
            // Post-scales by the ratio back into range: at scale 5 with maxScale 4, targetScale is
            // 0.8, giving 4; when the scale is in range the factor stays 1 and nothing changes.
            targetScale = minScale / scale;
        } else if (scale > maxScale) {
            targetScale = maxScale / scale;
        }

        matrix.postScale(targetScale, targetScale, focusX, focusY);
    }

    /**
     * 边界检测
     */
    private void checkMatrixBounds() {
        if (!checkBox) {
            return;
        }

        RectF rect = getMatrixRectF();

        float deltaX = 0, deltaY = 0;

        // A gap at the top pulls the content up, and the bottom rule below overrides deltaY when
        // both hold, which needs content shorter than the box. For example, a box of height 100 at
        // scale 2 with top 20 and bottom 220 gives deltaY -20.
        if (rect.top > 0 && isCheckTopAndBottom) {
            deltaY = -rect.top;
        }

        if (rect.bottom < layoutHeight && isCheckTopAndBottom) {
            deltaY = layoutHeight - rect.bottom;
        }

        // The same rules apply horizontally, with the right edge winning over the left.
        if (rect.left > 0 && isCheckLeftAndRight) {
            deltaX = -rect.left;
        }

        if (rect.right < layoutWidth && isCheckLeftAndRight) {
            deltaX = layoutWidth - rect.right;
        }
        // One translation applies both corrections, and zero deltas leave the matrix unchanged.
        matrix.postTranslate(deltaX, deltaY);
    }

    private RectF getMatrixRectF() {
        RectF rect = new RectF();
        rect.set(0, 0, layoutWidth, layoutHeight);
        // Maps the unscaled box through the matrix to the content's current bounds: a 100 by 100
        // box at scale 2 about 50,50 becomes -50,-50 to 150,150.
        matrix.mapRect(rect);

        RLog.d(
                TAG,
                "scroll left : "
                        + rect.left
                        + " top: "
                        + rect.top
                        + " right : "
                        + rect.right
                        + " bottom : "
                        + rect.bottom);

        return rect;
    }

    /**
     * Receives the content bounds in pixels with every translate report.
     */
    public interface RongRTCGestureLayoutEvents{
        void onGestureLayout(int l, int t, int r, int b);
    }

    /** 手势回调 */
    public interface RongRTCGestureEvents {

        /**
         * 偏移变化百分比
         *
         * @param x
         * @param y
         */
        void onTranslate(float x, float y);

        /**
         * 缩放变化，百分比变化
         *
         * @param scale
         * @param focusX
         * @param focusY
         */
        void onScale(float scale, float focusX, float focusY);
    }
}
