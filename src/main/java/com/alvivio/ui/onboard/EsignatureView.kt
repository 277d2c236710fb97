/*
 * Records finger strokes into one Path: touches append to it, onDraw repaints it, and image
 * renders it on white at the view's current size. isSigned turns true only on a move or lift, so a
 * bare tap leaves image null. clearSignature resets both the path and the flag.
 */
package com.alvivio.ui.onboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import android.view.View

/**
 * A view to sign on with a finger. image is null until something is drawn.
 */
class EsignatureView(context: Context) : View(context) {
    private val path = Path()
    private val paint = Paint().apply {
        isAntiAlias = true
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 5f
    }
    private var isSigned = false

    val image: Bitmap?
        get() {
            if (!isSigned) return null
            // This needs a laid-out view, as createBitmap throws when width or height is zero.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            canvas.drawPath(path, paint)
            return bitmap
        }

    fun clearSignature() {
        path.reset()
        isSigned = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                isSigned = true
            }
        }
        invalidate()
        return true
    }
}
