/*
 * Draws a voice-recording control as a custom View and drives it through a small state machine:
 * tap the centre to record, tap again to stop, then tap to play back or pause, with cancel and
 * finish icons on either side. Taps go to switchState, which starts or cancels one of two
 * ValueAnimators and stores the next State. The animators' update listeners write sweepAngle and
 * the seconds texts, and onDraw picks a draw method from state to render them. Sizes are given in
 * design units and scaled to the view by getRealWidth and getRealHeight. The recorded length is
 * kept only in initTimesText, which playback and getDuration parse back into seconds.
 */
package com.beltetor.cp.chat.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.beltetor.cp.chat.R

class ChatRecordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Horizontal design width: getRealWidth scales every radius, offset and icon size by width
         * / WIDTH.
         */
        const val WIDTH = 375f
        const val HEIGHT = 812f
        /**
         * Vertical design height used by getRealHeight. It is an Int, so the division there is
         * whole-number.
         */
        const val DESIGN_HEIGHT = 196
        const val FINISH_BITMAP_DIS = 36f
        const val SIZE_TEXT = 12
        const val SIZE_TEXT_HINT = 16
        const val SIZE_LINE_WIDTH = 3f
        const val CIRCLE_RADIUS_HINT = 45f
        const val CIRCLE_RADIUS = 36f
        const val SIZE_ROUND_RECT = 15f
        const val SIZE_ROUND_RECT_RADIUS = 5f
        /**
         * Recording is capped here: after 60,000 ms recordingAnim ends on its own and switchState
         * stops the recording with the text at "60s".
         */
        const val DURATION_RECORDING = 60_000L

        const val COLOR_RED = "#FFFF1F5A"
        const val COLOR_RED_SUB = "#1AFF1F5A"
        const val COLOR_TEXT = "#FF24252C"
        const val COLOR_TEXT_HINT = "#FF969696"

        /**
         * Label under the circle for each state: TEXT_INIT in Init, TEXT_RECORDING in Recording,
         * TEXT_FINISH in Pause and TEXT_PLAYING in Playing.
         */
        const val TEXT_FINISH = "点击播放"
        const val TEXT_RECORDING = "录音中…"
        const val TEXT_PLAYING = "播放中..."
        const val TEXT_INIT = "点击录音"
    }

    /**
     * Sizes that onMeasure falls back to when a dimension is not given EXACTLY.
     */
    private val defaultWidth = resources.displayMetrics.widthPixels
    private val defaultHeight = resources.displayMetrics.heightPixels * 0.159152f

    // 状态
    enum class State {
        /**
         * Cancel and Finish act as commands passed to switchState and reported to the listener;
         * switchState maps both to Init, so state never holds them.
         */
        Init, Recording, Pause, Playing, Cancel, Finish
    }

    /**
     * Only switchState assigns this, so it is always Init, Recording, Pause or Playing. The texts
     * below hold whole seconds with an "s" suffix, and initTimesText doubles as the stored
     * recording length.
     */
    private var state: State =
        State.Init
    // 显示已录音时长
    private var initTimesText = "0s"
    // 正在播放进度
    private var playTimesText = "0s"
    // 画圆环弧度
    private var sweepAngle = -90f
    // 退出、播放等Icon复用实例
    private val rect = RectF()

    /**
     * Decoded once per view. drawBitmap with a null source rectangle scales the whole bitmap into
     * rect, so the drawn size comes from rect and not from the image size.
     */
    private val playBitmap = BitmapFactory.decodeResource(resources, R.drawable.ct_ic_record_play)
    private val finishBitmap = BitmapFactory.decodeResource(resources, R.drawable.ct_ic_record_finish)
    private val cancelBitmap = BitmapFactory.decodeResource(resources, R.drawable.ct_ic_record_cancel)
    private val pauseBitmap = BitmapFactory.decodeResource(resources, R.drawable.ct_ic_record_pause)

    /**
     * One Paint is shared by every draw step, and its settings carry over from the previous step
     * and frame. That is why each step sets color and style again before drawing, and why fills
     * reset style after the STROKE arcs.
     */
    private val paint =
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
        }

    // 录音动画
    private val recordingAnim =
        ValueAnimator.ofFloat(0f, 360f).apply {
            duration = DURATION_RECORDING
            addUpdateListener {
                sweepAngle = it.animatedValue as Float
                // Whole seconds since start, by integer division: 12,345 ms of play time gives
                // "12s".
                initTimesText = "${it.currentPlayTime / 1000}s"
                // Asks for a redraw on the next frame, so onDraw sees the new sweepAngle and text.
                postInvalidateOnAnimation()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // A run to its end advances from the state current at the time, the same as a
                    // tap on the centre circle. A cancel by resetAnim ends it short and does not.
                    if ((animation as ValueAnimator).animatedFraction == 1f) switchState()
                }
            })
        }
    // 播放动画
    private val playingAnim =
        ValueAnimator.ofFloat(0f, 360f).apply {
            // At construction initTimesText is still "0s", so this gives 0. startPlaying sets the
            // real duration before every start.
            duration = initTimesText.replace("s", "").toLong() * 1000
            addUpdateListener {
                sweepAngle = it.animatedValue as Float
                // Elapsed playback seconds, shown in place of the recorded length while playing.
                playTimesText = "${it.currentPlayTime / 1000}s"
                postInvalidateOnAnimation()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // Reaching the recorded length moves Playing back to Pause. The listener then
                    // hears Pause and drawFinish shows the play icon again.
                    if ((animation as ValueAnimator).animatedFraction == 1f) switchState()
                }
            })
        }

    /**
     * Parses the stored text back to a number: a recording stopped at 12.3 s returns 12, and after
     * a reset it returns 0.
     */
    fun getDuration(): Int {
        return initTimesText.replace("s", "").toInt()
    }

    /**
     * Called from switchState for every transition, on whichever thread called switchState.
     */
    var onStateChangeListener: OnStateChangedListener? = null

    /**
     * super.onMeasure runs first, but setMeasuredDimension overrides it. Any mode other than
     * EXACTLY, including AT_MOST, takes the default size without clamping it to the size given.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(
            if (widthMode == MeasureSpec.EXACTLY) widthSize else defaultWidth,
            if (heightMode == MeasureSpec.EXACTLY) heightSize else defaultHeight.toInt()
        )
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.also {
            // The Cancel and Finish branches cannot be reached, since state never holds those
            // values.
            when (state) {
                State.Init -> drawInit(canvas)
                State.Recording -> drawRecording(canvas)
                State.Pause -> drawFinish(canvas)
                State.Playing -> drawPlaying(canvas)
                State.Cancel -> drawInit(canvas)
                State.Finish -> drawInit(canvas)
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        println("onVisibilityChanged $changedView")
    }

    /**
     * 初始化状态文本
     */
    private fun drawInit(canvas: Canvas) {
        // Layout shared by all draw methods: the time text sits above the centre, the label below
        // it, each at getRealHeight(55 + half the text height), with the circles in between.
        val centerPoint = getCenterPoint()
        // 时间
        paint.run {
            color = Color.parseColor(COLOR_TEXT_HINT)
            // Converts sp to pixels, so the text follows the user's font scale.
            textSize = SIZE_TEXT_HINT * resources.displayMetrics.scaledDensity
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }
        // The bounds come from a fresh TextPaint at its default size, not from paint, so the
        // offset does not change with the size set above.
        val timeBound = getTextBound(initTimesText)
        val timeY = centerPoint.y - getRealHeight(55f + timeBound.height().div(2))
        canvas.drawText(initTimesText, centerPoint.x, timeY, paint)

        paint.apply {
            color = Color.parseColor(COLOR_RED_SUB)
            style = Paint.Style.FILL
        }
        // Translucent halo of 45 design units; on a 1080 px wide view that is 45 × 1080 / 375 =
        // 129.6 px.
        canvas.drawCircle(centerPoint.x, centerPoint.y, getRealWidth(CIRCLE_RADIUS_HINT), paint)

        paint.apply {
            color = Color.parseColor(COLOR_RED)
            style = Paint.Style.FILL
        }

        // Solid inner circle of 36 units, 103.68 px at the same width, drawn over the halo.
        canvas.drawCircle(centerPoint.x, centerPoint.y, getRealWidth(CIRCLE_RADIUS), paint)

        paint.apply {
            color = Color.parseColor(COLOR_TEXT)
            textSize = SIZE_TEXT * resources.displayMetrics.scaledDensity
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }
        val textBound = getTextBound(TEXT_INIT)
        val startY = centerPoint.y + getRealHeight(55f + textBound.height().div(2))
        canvas.drawText(TEXT_INIT, centerPoint.x, startY, paint)
    }

    /**
     * 录音状态加载红色圆环动画
     */
    private fun drawRecording(canvas: Canvas) {
        val centerPoint = getCenterPoint()
        // 时间
        paint.run {
            color = Color.parseColor(COLOR_RED)
            textSize = SIZE_TEXT_HINT * resources.displayMetrics.scaledDensity
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }
        val timeBound = getTextBound(initTimesText)
        val timeY = centerPoint.y - getRealHeight(55f + timeBound.height().div(2))
        canvas.drawText(initTimesText, centerPoint.x, timeY, paint)

        paint.apply {
            color = Color.parseColor(COLOR_RED_SUB)
            style = Paint.Style.FILL
        }
        canvas.drawCircle(centerPoint.x, centerPoint.y, getRealWidth(CIRCLE_RADIUS_HINT), paint)

        paint.apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        // The inner circle is white while recording, leaving room for the stop square and the
        // progress ring.
        canvas.drawCircle(centerPoint.x, centerPoint.y, getRealWidth(CIRCLE_RADIUS), paint)

        paint.apply {
            color = Color.parseColor(COLOR_RED)
            style = Paint.Style.FILL
        }

        // The left edge is the centre minus 15 units, and the right edge is that plus 30 units.
        // This gives a 30-unit square centred on the centre point, with 5-unit corner radii.
        canvas.drawRoundRect(
            RectF(
                centerPoint.x - getRealWidth(SIZE_ROUND_RECT),
                centerPoint.y - getRealWidth(
                    SIZE_ROUND_RECT
                ), centerPoint.x - getRealWidth(SIZE_ROUND_RECT)
                        + getRealWidth(2 * SIZE_ROUND_RECT),
                centerPoint.y - getRealWidth(SIZE_ROUND_RECT) + getRealWidth(
                    2 * SIZE_ROUND_RECT
                )
            ),
            getRealWidth(SIZE_ROUND_RECT_RADIUS),
            getRealWidth(SIZE_ROUND_RECT_RADIUS),
            paint
        )
        paint.apply {
            color = Color.parseColor(COLOR_RED)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND

        }
        // The stroke width is set after the apply block and stays on paint for later steps until
        // they reset style.
        paint.strokeWidth = getRealWidth(SIZE_LINE_WIDTH)
        val realRadius = getRealWidth(CIRCLE_RADIUS)
        // The oval matches the inner circle. A start of -90 degrees is 12 o'clock, and a positive
        // sweepAngle draws clockwise, reaching a full ring at 360.
        canvas.drawArc(
            RectF(
                centerPoint.x - realRadius, centerPoint.y - realRadius,
                centerPoint.x - realRadius + 2 * realRadius, centerPoint.y - realRadius + 2 * realRadius
            ),
            -90f,
            sweepAngle,
            false,
            paint
        )
        paint.apply {
            color = Color.parseColor(COLOR_TEXT_HINT)
            textSize = SIZE_TEXT * resources.displayMetrics.scaledDensity
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }

        // The height is measured on TEXT_INIT while TEXT_RECORDING is drawn; only the height is
        // used, and it comes from the default size.
        val textBound = getTextBound(TEXT_INIT)
        val startY = centerPoint.y + getRealHeight(55f + textBound.height().div(2))
        canvas.drawText(TEXT_RECORDING, centerPoint.x, startY, paint)
    }

    /**
     * 播放完成状态加载，三个按钮取消 播放 完成
     */
    private fun drawFinish(canvas: Canvas) {
        // Drawn while in Pause: the recorded length, a solid red circle and three icons.
        val centerPoint = getCenterPoint()
        // 时间
        paint.run {
            color = Color.parseColor(COLOR_TEXT)
            textSize = SIZE_TEXT_HINT * resources.displayMetrics.scaledDensity
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }
        val timeBound = getTextBound(initTimesText)
        val timeY = centerPoint.y - getRealHeight(55f + timeBound.height().div(2))
        canvas.drawText(initTimesText, centerPoint.x, timeY, paint)
        // 圆背景
        paint.apply {
            color = Color.parseColor(COLOR_RED_SUB)
            style = Paint.Style.FILL
        }
        canvas.drawCircle(centerPoint.x, centerPoint.y, getRealWidth(CIRCLE_RADIUS_HINT), paint)
        paint.apply {
            color = Color.parseColor(COLOR_RED)
            style = Paint.Style.FILL
        }
        canvas.drawCircle(centerPoint.x, centerPoint.y, getRealWidth(CIRCLE_RADIUS), paint)
        // 三个按钮
        paint.apply {
            color = Color.parseColor(COLOR_RED)
            style = Paint.Style.FILL
        }
        // 播放按钮
        val playLeft = centerPoint.x - getRealWidth(18f)
        // The icon box is 36 units square and starts 18 units left of and above the centre, so it
        // is centred.
        val playRight = playLeft + getRealWidth(CIRCLE_RADIUS)
        val playTop = centerPoint.y - getRealWidth(18f)
        val playBottom = playTop + getRealWidth(CIRCLE_RADIUS)
        rect.set(playLeft, playTop, playRight, playBottom)
        canvas.drawBitmap(playBitmap, null, rect, paint)
        // 取消按钮
        val cancelLeft = centerPoint.x - getRealWidth(117f)
        // Cancel spans centre − 117 to − 81 units and finish spans + 81 to + 117. The two mirror
        // each other and share the play icon's top and bottom.
        val cancelRight = cancelLeft + getRealWidth(CIRCLE_RADIUS)
        rect.set(cancelLeft, playTop, cancelRight, playBottom)

        canvas.drawBitmap(cancelBitmap, null, rect, paint)
        // 完成按钮
        val finishLeft = centerPoint.x + getRealWidth(81f)
        val finishRight = finishLeft + getRealWidth(CIRCLE_RADIUS)
        rect.set(finishLeft, playTop, finishRight, playBottom)
        canvas.drawBitmap(finishBitmap, null, rect, paint)

        paint.apply {
            color = Color.parseColor(COLOR_TEXT_HINT)
            textSize = SIZE_TEXT * resources.displayMetrics.scaledDensity
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }

        // Only the height of this bound is used for the offset of TEXT_FINISH.
        val textBound = getTextBound(TEXT_INIT)
        val startY = centerPoint.y + getRealHeight(55f + textBound.height().div(2))
        canvas.drawText(TEXT_FINISH, centerPoint.x, startY, paint)
    }

    /**
     * 播放状态动态绘制播放圆环动画
     */
    private fun drawPlaying(canvas: Canvas) {
        val centerPoint = getCenterPoint()
        // 时间
        paint.run {
            color = Color.parseColor(COLOR_TEXT)
            textSize = SIZE_TEXT_HINT * resources.displayMetrics.scaledDensity
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }
        val timeBound = getTextBound(initTimesText)
        val timeY = centerPoint.y - getRealHeight(55f + timeBound.height().div(2))
        // Shows playback progress, but the offset is measured on initTimesText; only the height of
        // the bound is used.
        canvas.drawText(playTimesText, centerPoint.x, timeY, paint)

        paint.apply {
            color = Color.parseColor(COLOR_RED_SUB)
            style = Paint.Style.FILL
        }
        canvas.drawCircle(centerPoint.x, centerPoint.y, getRealWidth(CIRCLE_RADIUS_HINT), paint)

        paint.apply {
            color = Color.parseColor(COLOR_RED)
            style = Paint.Style.FILL
        }

        // The radius is 34.5 units, so the fill meets the inner edge of the 3-unit ring stroked at
        // radius 36, which spans 34.5 to 37.5.
        canvas.drawCircle(centerPoint.x, centerPoint.y, getRealWidth(CIRCLE_RADIUS.minus(1.5f)), paint)

        paint.apply {
            color = Color.parseColor(COLOR_RED)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
        paint.strokeWidth = getRealWidth(SIZE_LINE_WIDTH)
        val realRadius = getRealWidth(CIRCLE_RADIUS)
        val left = centerPoint.x - realRadius
        val bottom = centerPoint.y - realRadius
        val rectF = RectF(
            left, bottom,
            left + 2 * realRadius, bottom + 2 * realRadius
        )
        // A full white ring is drawn first as the track, and the red arc is drawn over it with the
        // same oval.
        paint.color = Color.WHITE
        // 绘制白色背景圆环
        canvas.drawArc(rectF, -90f, 360f, false, paint)
        // 绘制红色动画圆环
        paint.color = Color.parseColor(COLOR_RED)
        canvas.drawArc(
            rectF,
            -90f,
            sweepAngle,
            false,
            paint
        )
        paint.apply {
            color = Color.parseColor(COLOR_RED)
            style = Paint.Style.FILL
        }
        // 播放按钮
        val playLeft = centerPoint.x - getRealWidth(18f)
        val playRight = playLeft + getRealWidth(CIRCLE_RADIUS)
        val playTop = centerPoint.y - getRealWidth(18f)
        val playBottom = playTop + getRealWidth(CIRCLE_RADIUS)
        rect.set(playLeft, playTop, playRight, playBottom)
        // The centre shows the pause icon while playing and the play icon in Pause.
        canvas.drawBitmap(pauseBitmap, null, rect, paint)
        // 取消按钮
        val cancelLeft = centerPoint.x - getRealWidth(117f)
        val cancelRight = cancelLeft + getRealWidth(CIRCLE_RADIUS)
        rect.set(cancelLeft, playTop, cancelRight, playBottom)

        canvas.drawBitmap(cancelBitmap, null, rect, paint)
        // 完成按钮
        val finishLeft = centerPoint.x + getRealWidth(81f)
        val finishRight = finishLeft + getRealWidth(CIRCLE_RADIUS)
        rect.set(finishLeft, playTop, finishRight, playBottom)
        canvas.drawBitmap(finishBitmap, null, rect, paint)

        paint.apply {
            color = Color.parseColor(COLOR_TEXT_HINT)
            textSize = SIZE_TEXT * resources.displayMetrics.scaledDensity
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }

        val textBound = getTextBound(TEXT_INIT)
        val startY = centerPoint.y + getRealHeight(55f + textBound.height().div(2))
        canvas.drawText(TEXT_PLAYING, centerPoint.x, startY, paint)
    }

    /**
     * 状态变化监听
     */
    interface OnStateChangedListener {
        /**
         * Receives the new state after each normal transition, and Cancel or Finish before the
         * view resets itself to Init.
         */
        fun onStateChanged(state: State)
    }

    /**
     * 重设所有状态
     */
    private fun init() {
        // Clears both texts and cancels both animators. After this, getDuration returns 0 and the
        // next recording starts from "0s".
        initTimesText = "0s"
        playTimesText = "0s"
        sweepAngle = -90f
        resetAnim()
    }

    /**
     * 重设动画
     */
    private fun resetAnim() {
        // Cancelling an animator that is not running has no effect, so both are cancelled
        // whichever one is active.
        playingAnim.cancel()
        recordingAnim.cancel()
    }

    /**
     * 开始录音动画
     */
    private fun startRecording() {
        // start() always begins from 0, so each recording counts from zero.
        recordingAnim.start()
    }

    /**
     * 开始播放动画
     */
    private fun startPlaying() {
        // A 12 s recording gives 12,000 ms. Because start() restarts from the beginning, Playing →
        // Pause → Playing replays from 0 instead of resuming.
        playingAnim.duration = initTimesText.replace("s", "").toLong() * 1000
        playingAnim.start()
    }

    /**
     * With no argument, it advances from the current state: Init → Recording → Pause ⇄ Playing.
     * Cancel or Finish resets to Init from any state. The animator end listeners and centre taps
     * both use the default argument.
     */
    fun switchState(s: State = state) {
        state = when (s) {
            State.Init -> {
                startRecording()
                State.Recording
            }
            State.Recording -> {
                resetAnim()
                State.Pause
            }
            State.Pause -> {
                startPlaying()
                State.Playing
            }
            State.Playing -> {
                resetAnim()
                State.Pause
            }
            State.Cancel -> {
                onStateChangeListener?.onStateChanged(State.Cancel)
                init()
                State.Init
            }
            State.Finish -> {
                onStateChangeListener?.onStateChanged(State.Finish)
                init()
                State.Init
            }
        }
        // For Cancel and Finish the listener was already told before init(), so it can still read
        // getDuration() for the recorded length; the Init that follows is not reported.
        if (s != State.Cancel && s != State.Finish) onStateChangeListener?.onStateChanged(state)
        postInvalidateOnAnimation()
    }

    /**
     * Returning true for every event, including ACTION_DOWN, keeps the following events coming to
     * this view. Only ACTION_UP acts, and the centre area is checked first.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            val eventX = it.x
            val eventY = it.y
            when (it.action) {
                MotionEvent.ACTION_UP -> {
                    when {
                        isInCircleArea(eventX, eventY) -> {
                            switchState()
                        }
                        isInCancelArea(eventX, eventY) -> {
                            switchState(State.Cancel)
                        }
                        isInFinishArea(eventX, eventY) -> {
                            switchState(State.Finish)
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * 判断点击坐标是否在中心区域
     */
    private fun isInCircleArea(x: Float, y: Float): Boolean {
        val centerPoint = getCenterPoint()
        // The hit area is the 90-unit square around the halo, so taps in its corners also count.
        val left = centerPoint.x - getRealWidth(CIRCLE_RADIUS_HINT)
        val right = left + getRealWidth(2 * CIRCLE_RADIUS_HINT)
        val top = centerPoint.y - getRealWidth(CIRCLE_RADIUS_HINT)
        val bottom = top + getRealWidth(2 * CIRCLE_RADIUS_HINT)
        rect.set(left, top, right, bottom)
        return rect.contains(x, y)
    }

    /**
     * 判断点击坐标在正在播放或暂停播放状态下 播放完成按钮
     */
    private fun isInFinishArea(x: Float, y: Float): Boolean {
        val centerPoint = getCenterPoint()
        // The finish area spans the halo's full 90-unit height, while the cancel area below uses
        // only the icon's 36-unit height.
        val finishLeft = centerPoint.x + getRealWidth(81f)
        val finishRight = finishLeft + getRealWidth(CIRCLE_RADIUS)
        val finishTop = centerPoint.y - getRealWidth(CIRCLE_RADIUS_HINT)
        val finishBottom = finishTop + getRealWidth(2 * CIRCLE_RADIUS_HINT)
        rect.set(finishLeft, finishTop, finishRight, finishBottom)

        return rect.contains(x, y) && hasCancelFinish()
    }

    /**
     * 判断点击坐标在  正在播放或暂停播放状态下 取消按钮
     */
    private fun isInCancelArea(x: Float, y: Float): Boolean {
        val centerPoint = getCenterPoint()
        val cancelLeft = centerPoint.x - getRealWidth(117f)
        val cancelRight = cancelLeft + getRealWidth(CIRCLE_RADIUS)
        // Taps here count only in Playing or Pause, the states in which the cancel and finish
        // icons are drawn.
        val cancelTop = centerPoint.y - getRealWidth(18f)
        val cancelBottom = cancelTop + getRealWidth(CIRCLE_RADIUS)
        rect.set(cancelLeft, cancelTop, cancelRight, cancelBottom)
        return rect.contains(x, y) && hasCancelFinish()
    }

    /**
     * 判断是否显示取消和完成按钮（正在播放或暂停播放）
     */
    private fun hasCancelFinish(): Boolean {
        return state == State.Playing || state == State.Pause
    }

    /**
     * 获取中心点位置
     */
    private fun getCenterPoint(): PointF {
        // Computed from the current width and height on every call, so it follows the layout size.
        return PointF(
            width / 2f,
            height / 2f
        )
    }

    /**
     * 转化成当前屏幕宽度
     */
    private fun getRealWidth(w: Float): Float {
        // For example, on a 1080 px wide view, 18 units becomes 18 × 2.88 = 51.84 px.
        return w * (width / WIDTH)
    }

    /**
     * 转化成当前屏幕高度
     */
    private fun getRealHeight(h: Float): Float {
        // height and DESIGN_HEIGHT are both Int, so the ratio is whole: a 300 px tall view gives
        // 300 / 196 = 1, and 55 units stays 55 px.
        return h * (height / DESIGN_HEIGHT)
    }

    /**
     * 获取文本高度和宽度
     */
    private fun getTextBound(text: String): Rect {
        // A new Rect and TextPaint are made on each call, and this method is called several times
        // per frame.
        val rect = Rect()
        val pa = TextPaint()
        pa.getTextBounds(text, 0, text.length, rect)
        return rect
    }
}
