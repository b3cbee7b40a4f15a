package app.export.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.EditorTestBase;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import account.password.ui.UserSession;
import app.agreement.UserInfoStore;
import app.convert.dialog.FilesTabTestBase;
import app.editor.fragment.MindMapFragment;
import app.file2.util.MapFileUtils;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
import app.mindmap.topic.select.OutlineFragment;
import app.ui.binding.DialogExportPdfBinding;
import app.ui.dialog.ProgressDialogFragment;
import app.util.FileUtils;
import app.util.PrefsUtils;

/**
 * Job 42: the export sheet. The file operation "Export" writes the .emmx to the user's folder; the
 * editor's export button saves a picture of the map (a free user's, with the watermark) to the gallery;
 * the poster of a file is made from its map.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportDialogTest extends EditorTestBase {
    static int opened;

    /** The sheet ignores an open within 500 ms of the previous one; each test starts on a fresh clock. */
    static void freshClock() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(++opened));
    }

    static RecyclerView.ViewHolder row(ExportDialogFragment formats, int formatType) {
        RecyclerView list = formats.binding.formatsList;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < formats.formatAdapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && formats.formatAdapter.formats.get(i).getFormatType() == formatType) return holder;
        }
        throw new AssertionError("no row for format " + formatType);
    }

    /** User 42, signed in as the login success path stores it, picks a map of theirs kept on the phone. */
    static CloudMapFileVO myFile(String name, byte[] content) throws Exception {
        UserInfoData user = new UserInfoData();
        user.userId = 42;
        user.token = "token-42";
        UserInfoStore.saveUserInfo(user);
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 1, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".emmx");
        Files.write(local.toPath(), content);
        MapFile file = new MapFile();
        file.setFileDisplayName(name);
        file.setFileCloudPath("42/Personal/" + name + ".emmx");
        file.setFileLocalPath(local.getPath());
        return CloudMapFileVO.fromMapFile(file).build();
    }

    /** The file operation "Export" shows the format sheet for that file. */
    static ExportDialogFragment formatSheet(AppCompatActivity activity, CloudMapFileVO file) {
        freshClock();
        ExportDialog.newInstance(file).show(activity.getSupportFragmentManager(), "exportDialog");
        ShadowLooper.idleMainLooper();
        ExportDialog dialog = (ExportDialog) activity.getSupportFragmentManager().findFragmentByTag("exportDialog");
        assertNotNull(dialog.exportFormatsFragment);
        return dialog.exportFormatsFragment;
    }

    @Test
    public void exportsEmmxToTheUserFolder() throws Exception {
        CloudMapFileVO vo = myFile("Trip", "map bytes".getBytes(StandardCharsets.UTF_8));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExportDialogFragment formats = formatSheet(activity, vo);

        row(formats, 63).itemView.performClick();
        ShadowLooper.idleMainLooper();

        File exported = new File(FileUtils.getRootDir() + MapFileUtils.getUserDir() + File.separator + "Trip.emmx");
        assertTrue(exported.getPath(), exported.exists());
        assertArrayEquals("map bytes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(exported.toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    /**
     * The poster of a file is made from its map, opened on a worker thread; a map whose main idea
     * has no text makes no poster: the user is asked to write the main idea.
     */
    @Test
    public void posterOfAMapWithoutMainIdeaTextAsksForIt() throws Exception {
        CloudMapFileVO vo = myFile("Planets", FilesTabTestBase.planetsArchive());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExportDialogFragment formats = formatSheet(activity, vo);

        row(formats, 60).itemView.performClick();
        String tip = activity.getString(R.string.tip_input_mainidea);
        EditorSession.waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A file of the list whose archive does not unzip, exported as a picture by a free
     * user, ends its loading: the spinner goes. (The load stopped without a word and the spinner
     * stayed up.)
     */
    @Test
    public void aPictureOfAFileThatDoesNotUnzipEndsTheLoading() throws Exception {
        CloudMapFileVO vo = myFile("Torn", "map bytes".getBytes(StandardCharsets.UTF_8));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExportDialogFragment formats = formatSheet(activity, vo);

        row(formats, 61).itemView.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, PdfSettingFragment.class) != null);
        PdfSettingFragment settings = EditorSession.shown(activity, PdfSettingFragment.class);
        settings.controller.binding.tvToExportWithWatermark.performClick();
        ExportViewModel export = settings.controller.exportViewModel;
        EditorSession.waitFor(() -> Boolean.FALSE.equals(export.getLoading().getValue())
                && EditorSession.shown(activity, ProgressDialogFragment.class) == null);

        assertEquals(Boolean.FALSE, export.getLoading().getValue());
        assertNull(EditorSession.shown(activity, ProgressDialogFragment.class));
    }

    @Test
    public void freeUserExportsThePictureWithWatermarkToTheGallery() throws Exception {
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);

        // The outline's export button opens the format sheet.
        map.binding.layoutShowPageMenu.ivOutline.performClick();
        EditorSession.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment") != null);
        OutlineFragment outline = (OutlineFragment) activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment");
        freshClock();
        outline.pageExportView.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, ExportDialogFragment.class) != null);
        ExportDialogFragment formats = EditorSession.shown(activity, ExportDialogFragment.class);

        // "Picture": a free user gets the settings page with the watermark button.
        row(formats, 61).itemView.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, PdfSettingFragment.class) != null);
        PdfSettingFragment settings = EditorSession.shown(activity, PdfSettingFragment.class);
        assertEquals(View.VISIBLE, settings.controller.binding.llExportBtnsFree.getVisibility());
        assertEquals(View.GONE, settings.controller.binding.llExportBtnsVip.getVisibility());
        settings.controller.binding.tvToExportWithWatermark.performClick();
        EditorSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The picture is shared on from the gallery.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] png = Files.readAllBytes(Gallery.file(picture).toPath());
        assertTrue(png.length > 100);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    /**
     * On Android 10 and later, the picture of map "Kite festival", exported from the
     * outline, is saved in the pictures' folder of that name, named after its page. (The folder went
     * into the title, the picture loose among the pictures.)
     */
    @Test
    public void theMapsPictureIsSavedInItsFolderOfThePictures() throws Exception {
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();
        ShapeTextEditor words = (ShapeTextEditor) map.canvasView.getEDShapeEditController();
        RectF root = page.getRootTopic().getBoundsFor(15);
        EditorSession.doubleTap(map.canvasView, root.centerX(), root.centerY());
        EditorSession.waitFor(words::isEditorActive);
        words.editView.setText("Kite festival");
        map.binding.layoutShowPageMenu.ivPageSave.performClick();
        EditorSession.waitFor(() -> "Kite festival".equals(PageManager.getCurrentPage().getCloudFile().getFileDisplayName()));

        map.binding.layoutShowPageMenu.ivOutline.performClick();
        EditorSession.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment") != null);
        freshClock();
        ((OutlineFragment) activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment")).pageExportView.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, ExportDialogFragment.class) != null);
        row(EditorSession.shown(activity, ExportDialogFragment.class), 61).itemView.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, PdfSettingFragment.class) != null);
        EditorSession.touch(EditorSession.shown(activity, PdfSettingFragment.class).controller.binding.tvToExportWithWatermark);
        EditorSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor row = activity.getContentResolver().query(picture, new String[]{MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Pictures/Kite festival/", row.getString(0));
            assertEquals(page.getName() + ".png", row.getString(1));
        }
    }

    /**
     * At xxhdpi, where the drawing code's density is the screen's 3, a map typed in the editor,
     * exported from the outline as a PDF, is drawn at scale 1 within the page's 90-unit margin, each
     * topic's words in its box; the editor's view is as before. (The page was drawn through the
     * editor's view, zoom 3 and its scroll: the map three times its size and off the page, which was
     * left blank.)
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = Printer.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTypedMapExportsAsAPdfPageWithEachTopicsWordsInItsBox() throws Exception {
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();
        typeSubtopics(map);
        Matrix view = new Matrix(page.getViewMatrix());

        Bitmap pdf = exportPdf(activity, map, false);
        RectF bounds = page.getBoundsFor(15);
        float dx = 90 - Math.round(bounds.left), dy = 90 - Math.round(bounds.top);
        RectF drawn = ink(pdf, new RectF(0, logo(), pdf.getWidth(), pdf.getHeight()), false);
        RectF margined = new RectF(bounds.left + dx - 1, bounds.top + dy - 1, bounds.right + dx + 1, bounds.bottom + dy + 1);
        assertTrue(drawn + " within " + margined, margined.contains(drawn));
        Vector<Topic> topics = new Vector<>();
        page.collectTopics(topics);
        for (Topic topic : topics) {
            RectF box = new RectF(topic.getBoundsFor(15));
            box.offset(dx, dy);
            box.inset(2, 2);
            assertFalse(topic.ensureTextHolder().getTextModel().concatText() + " in " + box, ink(pdf, box, true).isEmpty());
        }
        assertEquals(view, page.getViewMatrix());
    }

    /**
     * A free user's PDF of the map carries the export watermark in its page's top right
     * corner, a member's none. (The page drew only the map's own watermark, which a new map has not.)
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = Printer.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFreeUsersPdfOfTheMapCarriesTheExportWatermarkAMembersNone() throws Exception {
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        typeSubtopics(map);

        Bitmap free = exportPdf(activity, map, false);
        PrefsUtils.putDefaultValue(activity, "subscription", 1);
        Bitmap member = exportPdf(activity, map, true);

        RectF corner = new RectF(free.getWidth() - logo(), 0, free.getWidth(), logo());
        assertEquals(corner, ink(free, corner, false));
        assertTrue(ink(member, corner, false).toString(), ink(member, corner, false).isEmpty());
    }

    /**
     * On a denser phone (xxxhdpi, density 4) the logo of a free user's PDF of the
     * map takes its dp size as page units, inside the page's 90-unit margin. (It was drawn at its
     * pixel size, 96 units, reaching into the map.)
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxxhdpi", shadows = Printer.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onADenserPhoneTheLogoOfAFreeUsersPdfKeepsItsDpSizeInTheMargin() throws Exception {
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        typeSubtopics(map);

        Bitmap free = exportPdf(activity, map, false);
        RectF margin = new RectF(free.getWidth() - 90, 0, free.getWidth(), 90);
        assertEquals(new RectF(free.getWidth() - 24, 0, free.getWidth(), 24), ink(free, margin, false));
    }

    /** The user adds three subtopics to the main idea and types their words. */
    static void typeSubtopics(MindMapFragment map) throws InterruptedException {
        DiagramPage page = EditorSession.page();
        String[] texts = {"Trail to the pass", "Stove and fuel", "Water filter"};
        for (int i = 0; i < texts.length; i++) {
            int topics = i + 2;
            if (i == 0) EditorSession.addSubtopic(map);
            else map.binding.ivAddSame.performClick();
            ShapeTextEditor words = (ShapeTextEditor) map.canvasView.getEDShapeEditController();
            EditorSession.waitFor(() -> EditorSession.topicCount(page) == topics && words.isEditorActive());
            Topic topic = PageManager.getCurrentPage().getEditor().getCurrentTopic();
            String text = texts[i];
            words.editView.setText(text);
            map.canvasView.finishEditing();
            EditorSession.waitFor(() -> words.editView.getVisibility() == View.GONE && text.equals(topic.ensureTextHolder().getTextModel().concatText()));
        }
    }

    /**
     * Outline -> export -> PDF (its own size, all pages) -> the free user's "export with the
     * watermark" or the member's "export"; the page it drew, once shared.
     */
    static Bitmap exportPdf(TabletShowMindFileActivity activity, MindMapFragment map, boolean member) throws InterruptedException {
        Printer.pages.clear();
        if (activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment") == null) {
            map.binding.layoutShowPageMenu.ivOutline.performClick();
        }
        EditorSession.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment") != null);
        freshClock();
        ((OutlineFragment) activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment")).pageExportView.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, ExportDialogFragment.class) != null);
        row(EditorSession.shown(activity, ExportDialogFragment.class), 62).itemView.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, PdfSettingFragment.class) != null);
        DialogExportPdfBinding buttons = EditorSession.shown(activity, PdfSettingFragment.class).controller.binding;
        EditorSession.touch(member ? buttons.tvToExport : buttons.tvToExportWithWatermark);
        EditorSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(1, Printer.pages.size());
        return Printer.pages.get(0);
    }

    /** The side of the export watermark's logo, as drawn on the map's PDF page: its dp size in page units. */
    static int logo() {
        return Math.round(ContextCompat.getDrawable(RuntimeEnvironment.getApplication(), R.drawable.watermark_export_rtlogo).getIntrinsicWidth()
                / RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
    }

    /** The bounds of the page's ink within area: any but white, or with words only the grey of a topic's words. */
    static RectF ink(Bitmap page, RectF area, boolean words) {
        RectF ink = new RectF();
        for (int y = (int) Math.max(area.top, 0); y < Math.min(area.bottom, page.getHeight()); y++) {
            for (int x = (int) Math.max(area.left, 0); x < Math.min(area.right, page.getWidth()); x++) {
                int c = page.getPixel(x, y);
                if (c != Color.WHITE && (!words || Color.red(c) < 0x90 && Color.blue(c) - Color.red(c) < 0x20)) ink.union(x, y, x + 1, y + 1);
            }
        }
        return ink;
    }

    /** The phone's media store: each entry inserted is a file it can write, its row the values it was inserted with. */
    public static class Gallery extends ContentProvider {
        static File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-" + uri.getLastPathSegment());
        }

        static final Map<Uri, ContentValues> rows = new ConcurrentHashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            Uri entry = uri.buildUpon().appendPath(String.valueOf(System.nanoTime())).build();
            rows.put(entry, new ContentValues(values));
            try {
                file(entry).createNewFile();
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            return entry;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (!rows.containsKey(uri)) return null;
            MatrixCursor row = new MatrixCursor(projection);
            row.addRow(Arrays.stream(projection).map(rows.get(uri)::get).toArray());
            return row;
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The phone's PDF library (Robolectric has none: startPage threw "document is closed!"): each
     * page is drawn onto a white picture of its size, kept in pages; writeTo writes nothing.
     */
    @Implements(PdfDocument.class)
    public static class Printer {
        static final List<Bitmap> pages = new CopyOnWriteArrayList<>();

        @Implementation
        protected long nativeCreateDocument() {
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) throws Exception {
            Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            pages.add(page);
            Method canvas = Canvas.class.getDeclaredMethod("nInitRaster", long.class);
            canvas.setAccessible(true);
            return (long) canvas.invoke(null, page.getNativeInstance());
        }
    }
}
