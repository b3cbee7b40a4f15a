package com.melnoro.pdf_view.listener;

/**
 * Called when another page becomes the one shown; page counts from 1.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
