/*
 * Edit field that mirrors its typed text into a diagram topic and keeps itself placed over that
 * topic. onTextChanged stores a snapshot, and setEditState(true) starts or resumes RefreshThread,
 * which posts syncTextToShape to refreshHandler. That method rebuilds the topic's text renderer
 * with theme styles and marks the document modified. On a size change it sends message 1, whose
 * syncPosition moves and resizes the field. setActiveShape must be called first, since both sync
 * methods return early without a shape, and detaching from the window stops the thread.
 */
package com.melnoro.edbean.view.edview2.editview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.DragEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.livedata.LiveDataBus;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;
import j.h.c.h.svg.Relation;
import j.h.c.h.svg.TextFormat;
import j.h.c.h.svg.TextRenderer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Edit field laid over a diagram shape. A background thread has typed text pushed into the shape
 * on the main thread every 50 ms, and repositioning goes through the main-thread handler
 */
public class EDShapeEditView extends AppCompatEditText {

    /**
     * Copy of the latest text, read by each sync the polling thread posts
     */
    public SpannableString textSnapshot;

    /**
     * Set by setEditState and read back by isEditing; the flag itself does not start or stop
     * syncing.
     */
    public boolean editing = false;
    /**
     * Created lazily by setEditState and cleared on detach, so the view holds at most one polling
     * thread reference.
     */
    public RefreshThread refreshThread;
    public RefreshHandler refreshHandler;

    public DiagramShape activeShape;

    public SelectionListener selectionListener;

    public EDShapeEditView(Context context) {
        super(context);
        initRefreshHandler();
    }

    public class RefreshThread extends Thread {

        /**
         * Volatile because both flags are written from the view's thread and read by the polling
         * loop.
         */
        public volatile boolean stopped;

        /**
         * False leaves the thread looping but posting nothing; setEditState(false) only clears
         * this flag.
         */
        public volatile boolean syncing;

        public RefreshThread() {
            stopped = false;
            syncing = false;
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        public void setSyncing(boolean syncing) {
            this.syncing = syncing;
        }

        @Override
        public void run() {
            // Polls the edited text every 50 ms until stopped
            while (!stopped) {
                if (syncing) {
                    // Posted rather than called, so the sync touches the view and shape on the
                    // handler's thread, not on the polling thread.
                    refreshHandler.post(() -> doSyncText(EDShapeEditView.this));
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void doSyncText(EDShapeEditView editText) {
        editText.syncTextToShape();
    }

    public void notifyDeleteLinkTips() {
        // Collects the active shape and its descendants, gathers the ids of every source and
        // target link on each topic, and clears those links. It then posts the ids on the bus;
        // with no links nothing is posted.
        Vector<Shape> shapes = new Vector<>();
        activeShape.collectDescendants(shapes, true);
        shapes.add(activeShape);
        List<Object> lids = new ArrayList<>();
        for (int index = 0; index < shapes.size(); index++) {
            Shape shape = shapes.get(index);
            if (shape == null || shape.asListener() == null) {
                continue;
            }
            DiagramShape thisShp = shape.asListener();
            List<Relation> relations = thisShp
                    .ensureTextHolder().getLinks().getSourceLinks();
            relations.addAll(thisShp
                    .ensureTextHolder().getLinks().getTargetLinks());
            for (int i = 0; i < relations.size(); i++) {
                lids.add(relations.get(i).getId());
            }
            thisShp
                    .ensureTextHolder().getLinks().clear();
        }
        if (lids.size() == 0) return;

        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_delete_link_tip", List.class).post(lids);
    }

    public static void doSyncPosition(EDShapeEditView editText) {
        editText.syncPosition();
    }

    public final void initRefreshHandler() {
        refreshHandler = new RefreshHandler(this);
    }

    public boolean isEditing() {
        return editing;
    }

    public static class RefreshHandler extends Handler {

        public WeakReference<EDShapeEditView> weakReference;

        public RefreshHandler(EDShapeEditView editText) {
            weakReference = new WeakReference<>(editText);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EDShapeEditView edShapeEditView = weakReference.get();
            if (edShapeEditView == null) {
                return;
            }

            // Only message 1, sent by syncTextToShape after a size change, is handled; other codes
            // are ignored.
            if (msg.what == 1) {
                doSyncPosition(edShapeEditView);
            }
        }
    }

    /**
     * Posted to the main thread by the polling thread. It does nothing while the shape already
     * holds the snapshot text.
     * Any exception is swallowed, so a failed pass is tried again on the next poll as long as the
     * text still differs
     */
    public final void syncTextToShape() {
        try {
            DiagramShape shp = activeShape;
            if (textSnapshot == null || shp == null) {
                return;
            }

            if (shp.ensureTextHolder() == null || shp.asListener() == null) return;
            Topic topic = shp.asListener();

            String oldText = topic.getTextHolder().getTextModel().getContent().toString();
            // Length is compared first as a quick check before the full string comparison; equal
            // text ends the pass here.
            boolean textChanged = oldText.length() != textSnapshot.length() || !oldText.equals(textSnapshot.toString());
            if (!textChanged) return;
            // Link tips are posted and the links cleared before the new text is installed.
            notifyDeleteLinkTips();

            TextFormat textFormat = new TextFormat();

            topic.asEdge();
            int linkCount = 0;
            if (topic != null) {
                topic.asEdge();
                // linkCount holds the topic's depth level and layoutId its layout index in the
                // theme's rainbow. Both feed applyRelationStyle, which fills textFormat for this
                // shape type.
                linkCount = topic.getDepthLevel();
            }

            topic.asEdge();
            int layoutId = 0;
            if (topic != null) {
                topic.asEdge();
                layoutId = topic.getLayoutIndex(topic.getDocument().getColorTheme().getRainbow());
            }
            topic.getDocument().getColorTheme().applyRelationStyle(topic.getDocument().getDocumentModel().getThemeStore(), textFormat, topic.getShapeType(),
                    linkCount, layoutId, true);

            TextRenderer textRenderer = new TextRenderer(topic.ensureTextHolder().getContext(), topic);
            // The new renderer starts from the current holder's state via copyFrom and then loads
            // the snapshot with the computed format.
            textRenderer.copyFrom(topic.ensureTextHolder());

            textRenderer.getTextModel().loadTextWithStyles(textSnapshot,
                    topic.getDocument().getDocumentModel().getCacheDir(),
                    textFormat, 0, topic.getDocument().getDocumentModel(), null);
            // The old size is read before the new layout so the change can be measured. A width
            // going from 100 to 105 triggers repositioning; 100 to 103 does not.
            float oldWidth = topic.ensureTextHolder().getWidth(),
                    oldHeight = topic.ensureTextHolder().getHeight();
            textRenderer.updateLayout();
            // The rebuilt renderer replaces the holder, then onDetach runs and the document is
            // flagged modified.
            topic.setTextHolder(textRenderer);
            topic.onDetach();
            topic.getDocument().getDocumentModel().setModified(true);
            // Reposition only when the size changed by more than 4 units
            if (Math.abs(textRenderer.getWidth() - oldWidth) > 4
                    || Math.abs(textRenderer.getHeight() - oldHeight) > 4) {
                // Repositioning is handed to the main-thread handler as message 1
                refreshHandler.sendEmptyMessage(1);
            }
        } catch (Exception ignored) {

        }
    }

    public final void syncPosition() {
        DiagramShape shp = activeShape;
        if (shp == null) return;

        // Maps the holder's center from document units to the screen by scaling and then
        // subtracting the scroll offset. For example, center (200, 100) with scale 1.5 and offset
        // (50, 20) gives (250, 130), used as the field's left and top.
        float scale = shp.getDocument().getMatrixScale();
        PointF center = shp.getTextHolder().getCenter();
        PointF pointF = new PointF(
                center.x * scale,
                center.y * scale
        );

        PointF offset = shp.getDocument().getScrollOffset();
        pointF.offset(-offset.x, -offset.y);
        setX(pointF.x);
        setY(pointF.y);
        float[] size = shp.getTextHolder().getSize();
        // The minimum size is the holder size times the scale, truncated to int.
        setMinWidth((int) (size[0] * scale));
        setMinHeight((int) (size[1] * scale));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping ends the loop after its current sleep; nulling the field lets the next
        // setEditState(true) start a fresh thread.
        if (refreshThread != null) {
            refreshThread.setSyncing(false);
            refreshThread.setStopped(true);
            refreshThread = null;
        }
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        try {
            // Exceptions from the default drag handling are swallowed, and false is returned
            // instead.
            return super.onDragEvent(event);
        } catch (Exception ignore) {
            return false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are 0, i.e. UNSPECIFIED, so the field sizes to its content regardless of
        // parent limits; the minimums set in syncPosition still apply.
        super.onMeasure(0, 0);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null) {
            selectionListener.onSelectionUpdated(getText(), selStart, selEnd);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        try {
            // Snapshot, so each posted sync reads a fixed copy rather than the live editable
            textSnapshot = new SpannableString(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setActiveShape(DiagramShape activeShape) {
        this.activeShape = activeShape;
        if (activeShape != null) {
            // Seeding the snapshot with the shape's own text makes the next sync see no change
            // until the user edits. A null shape keeps the old snapshot.
            this.textSnapshot = new SpannableString(this.activeShape.ensureTextHolder().getTextModel().getContent());
        }
    }

    public void setEditState(boolean state) {
        editing = state;
        if (state) {
            // The first call creates and starts the thread; later calls only resume syncing on the
            // existing one.
            if (refreshThread == null) {
                refreshThread = new RefreshThread();
                refreshThread.start();
            }
            refreshThread.setSyncing(true);
            refreshThread.setStopped(false);
        } else {
            if (refreshThread != null) {
                // Pauses syncing but leaves the thread running until detach.
                refreshThread.setSyncing(false);
            }
        }
    }

    public void setOnSelectionChangedListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    public interface SelectionListener {
        void onSelectionUpdated(Spannable text, int start, int end);
    }
}
