package com.melnoro.pdf_view.listener;

import android.graphics.Canvas;

/**
 * Called after PDFView has drawn, to draw on top of the page shown; sizes are in view pixels.
 */
public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
