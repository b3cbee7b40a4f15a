/*
 * Renders each page of a PDF as a bitmap in a vertical RecyclerView, one ImageView per page.
 * fromFile returns a Configurator whose setters write straight into this view's fields, and its
 * load() opens the file. load opens a read-only descriptor and a PdfRenderer and sets a
 * PageAdapter; binding a row renders that page at the list's width. Scrolling updates currentPage
 * and notifies the page listener, and dispatchDraw lets the draw listener paint over that page's
 * row. recycle, which also runs on detach, drops the adapter and closes the renderer and
 * descriptor.
 */
package com.melnoro.pdf_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.pdf_view.listener.OnDrawListener;
import com.melnoro.pdf_view.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;

/**
 * Shows the pages of a PDF file one under the other, rendered at the view's width by the
 * platform PdfRenderer. fromFile(...) returns a Configurator; load() opens the file.
 */
public class PDFView extends FrameLayout {

    /**
     * Holds one ImageView row per PDF page and fills this view.
     */
    public final RecyclerView recyclerView;
    /**
     * Both are opened by load and closed by recycle; while renderer is null, getPageCount returns
     * 0, so the adapter shows no rows.
     */
    public PdfRenderer renderer;
    public ParcelFileDescriptor descriptor;
    /**
     * Read by the layout manager each time it checks whether it can scroll, so changing it later
     * takes effect without rebuilding the list.
     */
    public boolean swipeEnabled = true;
    /**
     * Zero-based position of the first visible row; recycle resets it to -1.
     */
    public int currentPage = -1;
    public OnDrawListener onDrawListener;
    public OnPageChangeListener onPageChangeListener;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip their own drawing by default; clearing that flag keeps this view's draw
        // pass running.
        setWillNotDraw(false);
        recyclerView = new RecyclerView(context);
        // When swipeEnabled is false, vertical scrolling is refused, so the user cannot move
        // between pages.
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return swipeEnabled && super.canScrollVertically();
            }
        });
        // Every scroll step re-reads the first visible row, so currentPage follows the list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                updateCurrentPage();
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    /** The page shown, counted from 0; -1 before a file is loaded. */
    public int getCurrentPage() {
        return currentPage;
    }

    /** A copy of what the view shows now. */
    public Bitmap getBitmap() {
        // Bitmap.createBitmap throws on a width or height of 0, which is what getWidth and
        // getHeight return before layout, so both are clamped to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // draw also runs dispatchDraw, so the copy includes the draw listener's layer over the
        // white background.
        draw(canvas);
        return bitmap;
    }

    public void recycle() {
        // The adapter is detached before the renderer closes, so no further bind can render from a
        // closed renderer.
        recyclerView.setAdapter(null);
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
        currentPage = -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the file whenever the view leaves its window; attaching it again does not
        // reopen the file, so load must be called again.
        recycle();
        super.onDetachedFromWindow();
    }

    public void load(File file) throws IOException {
        // Closes any file opened before, so loading a second file does not keep the first one
        // open.
        recycle();
        descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        renderer = new PdfRenderer(descriptor);
        recyclerView.setAdapter(new PageAdapter());
        // Posted rather than called at once, because the new adapter's rows have not been laid out
        // yet; findFirstVisibleItemPosition would return NO_POSITION and no page would be
        // reported.
        post(new Runnable() {
            @Override
            public void run() {
                updateCurrentPage();
            }
        });
    }

    public void updateCurrentPage() {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int page = manager.findFirstVisibleItemPosition();
        // Reports only a real change of the first visible row; the listener gets a page number
        // counted from 1, e.g. row 0 of 12 becomes onPageChanged(1, 12).
        if (page != RecyclerView.NO_POSITION && page != currentPage) {
            currentPage = page;
            if (onPageChangeListener != null) onPageChangeListener.onPageChanged(page + 1, getPageCount());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The listener draws after the children, so it paints on top of the page; it runs only
        // while the current page's row is laid out.
        super.dispatchDraw(canvas);
        if (onDrawListener != null && currentPage >= 0) {
            View child = recyclerView.getLayoutManager().findViewByPosition(currentPage);
            if (child != null) onDrawListener.onLayerDrawn(canvas, child.getWidth(), child.getHeight(), currentPage);
        }
    }

    public Bitmap renderPage(int index, int width) {
        PdfRenderer.Page page = renderer.openPage(index);
        // Keeps the page's aspect ratio: at width 1080, a 612 by 792 page gives 1080 * 792 / 612 =
        // 1397 after integer division; both max calls keep the size and the divisor at least 1.
        int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Pages are drawn onto a white background instead of a transparent one.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so the page is closed before the next
        // bind opens another.
        page.close();
        return bitmap;
    }

    /**
     * Every bind renders a new bitmap for its row; rendered pages are not cached.
     */
    public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setAdjustViewBounds(true);
            // Full width with wrapped height, together with adjustViewBounds, makes each row as
            // tall as its bitmap's aspect ratio needs.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (renderer == null) return;
            // Before the list is measured its width is 0, so the screen width is used instead.
            int width = recyclerView.getWidth() > 0 ? recyclerView.getWidth() : getResources().getDisplayMetrics().widthPixels;
            ((ImageView) holder.itemView).setImageBitmap(renderPage(position, width));
        }

        @Override
        public int getItemCount() {
            return getPageCount();
        }
    }

    /**
     * Each setter takes effect when it is called, not at load(); load() prints IOException and
     * SecurityException instead of throwing them, so the caller is not told when opening fails.
     */
    public class Configurator {
        public final File file;

        public Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            swipeEnabled = enable;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDrawListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public void load() {
            try {
                PDFView.this.load(file);
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
