/*
 * Draws a ring that fills clockwise from the top as progress rises, or a filled disc with a white
 * tick when checked; checked wins over progress. Every setter stores its value and calls
 * invalidate. onDraw recomputes the stroke width and bounds from the current size on each pass.
 */
package com.dorvavo.magclonerbase.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt

/** A circular pin that fills with download progress (0-100) and is drawn solid once checked. */
class PinProgressButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        View(context, attrs, defStyle) {

    private var progress = 0
    private var checked = false
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE }
    private val bounds = RectF()

    init {
        setProgressColour(Color.DKGRAY)
    }

    fun setProgress(progress: Int) {
        // Out-of-range values are clamped, so -5 draws empty and 150 draws full.
        this.progress = progress.coerceIn(0, MAX)
        invalidate()
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        invalidate()
    }

    fun setProgressColour(@ColorInt colour: Int) {
        ringPaint.color = colour
        fillPaint.color = colour
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is a twelfth of the shorter side and at least 2px; for example, a 48px view
        // gets 4px.
        val stroke = Math.max(2f, Math.min(width, height) / 12f)
        ringPaint.strokeWidth = stroke
        tickPaint.strokeWidth = stroke
        // The bounds are inset by the full stroke width inside the padding, which keeps the ring
        // from being clipped at the view's edges.
        bounds.set(paddingLeft + stroke, paddingTop + stroke, width - paddingRight - stroke, height - paddingBottom - stroke)
        canvas.drawOval(bounds, ringPaint)
        if (checked) {
            canvas.drawOval(bounds, fillPaint)
            val cx = bounds.centerX()
            val cy = bounds.centerY()
            val r = bounds.width() / 4
            canvas.drawLine(cx - r, cy, cx - r / 3, cy + r * 2 / 3, tickPaint)
            canvas.drawLine(cx - r / 3, cy + r * 2 / 3, cx + r, cy - r / 2, tickPaint)
        } else if (progress > 0) {
            // Sweeps a pie slice starting at the top; progress 25 gives 360 × 25 / 100 = 90
            // degrees.
            canvas.drawArc(bounds, -90f, 360f * progress / MAX, true, fillPaint)
        }
    }

    companion object {
        private const val MAX = 100
    }
}
