/*
 * Shared editor state for the mind-map screens: many LiveData streams that fragments observe and
 * fill, plus helpers that work on pool threads and post results back. The canvas's light or dark
 * look is derived from the page background, flowing from applyFillColor or extractBitmapColor into
 * fillEnabledLive and, through applyFillMode, into the global ThemeColors flags. renameFiles
 * compares the open file with the given records, asks for a rename when its version conflicts and
 * then saves, while the saves themselves belong to CloudSaveManager. The editor mode goes to
 * LayoutState first and then to opacityLive, and onPageLoaded leads to the SaveEvent that
 * loadSaveFlag posts. Many getters return fields of other names, so the returned field, not the
 * getter's name, decides which stream is shared.
 */
package app.editor.fragment;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.ai.recognition.AudioRecognizer;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.cloud.file.CloudFileListPresenter;
import app.cloud.file.CloudFilePresenter;
import app.cloud.file.rename.CloudFileViewModel;
import app.cloud.importer.session.CloudSyncDispatcher;
import app.diagram.theme.Theme;
import app.diagram.theme.ThemeColor;
import app.format.types.FillType;
import app.icons.LayoutState;
import app.livedata.ExportMessage;
import app.livedata.Preferences;
import app.livedata.RetryState;
import app.livedata.SingleEventLiveData;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.ImageShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.theme.ThemeColors;
import app.util.FileUtils;
import app.file2.util.MapFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StyleViewModel extends AndroidViewModel {

    /**
     * Read into SaveEvent.pending inside loadSaveFlag's task at the moment the task runs;
     * setPendingSave is what writes it.
     */
    public boolean pendingSave;
    public final MutableLiveData<Integer> selectionLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> fullScreenFlag = new MutableLiveData<>();
    public final MutableLiveData<Integer> fillColorLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> fillTextColorLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> zoomLive = new MutableLiveData<>();
    /**
     * Set by setValueZoom and read through getZoomLive; it is separate from zoomLive, which
     * setZoomLevel sets.
     */
    public final app.livedata.DistinctLiveData<Integer> zoomValue = new app.livedata.DistinctLiveData<>();

    /**
     * Posted from renameFiles' pool thread when the open file conflicts with a record; it carries
     * the old and the new path, each formatted for the file's cloud type.
     */
    public final app.livedata.SingleEventLiveData<FileRename> renameRequests = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> enabledFlags = new app.livedata.SingleEventLiveData<>();
    public final MutableLiveData<Boolean> lockedLive = new MutableLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> saveFlags = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> exportFlags = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<ItemRef> itemRefs = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> visibleFlags = new app.livedata.SingleEventLiveData<>();
    /**
     * Both managers receive this view model during field initialisation, which runs before the
     * constructor body, so the LiveData fields assigned in the constructor are still null while
     * the managers' constructors run.
     */
    public final ShareTransferManager styleController = new ShareTransferManager(this);
    public final app.editor.fragment.CloudSaveManager styleManager = new app.editor.fragment.CloudSaveManager(this);
    public final CloudFileViewModel colorModel = new CloudFileViewModel();
    public final app.editor.fragment.TextLiveHolder pageState = new app.editor.fragment.TextLiveHolder();
    public CloudFileListPresenter undoStack;
    public CloudFilePresenter redoStack;
    public CloudSyncDispatcher fontPicker;
    public AudioRecognizer voiceRecognizer;
    /**
     * getWidthLive returns this model's page index stream, and resetWidth and clearShapeStyle
     * select its modes two and one.
     */
    public final MenuStateViewModel topicStyle;
    public final MutableLiveData<Integer> pageLive;
    public final MutableLiveData<DiagramShape> themeLive;
    public final MutableLiveData<FillStyle> mapLive;
    public final MutableLiveData<Theme> styleLive;
    public final MutableLiveData<ThemeColor> fileLive;
    public final MutableLiveData<Integer> sizeLive;
    public final MutableLiveData<app.livedata.BoolPair> fontLive;
    public final MutableLiveData<app.livedata.BoolPair> bgLive;
    public final MutableLiveData<Integer> widthLive;
    public final MutableLiveData<Boolean> fillEnabledLive;
    public final MutableLiveData<Boolean> lineEnabledLive;
    public final MutableLiveData<Boolean> visibleLive;
    public final MutableLiveData<String> nameLive;
    public final MutableLiveData<Boolean> doneLive;
    public final MutableLiveData<Rect> boundsLive;
    public final MutableLiveData<app.livedata.Preferences> paintLive;
    public final MutableLiveData<Boolean> boldLive;
    public final MutableLiveData<String> textLive;
    public final MutableLiveData<Boolean> italicLive;
    public final MutableLiveData<Boolean> underlineLive;
    public final MutableLiveData<Boolean> strikeLive;
    public final MutableLiveData<Boolean> alignLive;
    public final MutableLiveData<RetryState> borderLive;
    public final MutableLiveData<Boolean> shadowLive;
    public final MutableLiveData<Integer> levelLive;

    public final app.livedata.SingleEventLiveData<TextPair> textPairs = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<Integer> indexLive = new app.livedata.SingleEventLiveData<>();
    public final MutableLiveData<Boolean> hintLive;
    public final MutableLiveData<Boolean> loadingLive;
    public final app.livedata.SingleEventLiveData<ExportMessage> listLive = new app.livedata.SingleEventLiveData<>();
    public final MutableLiveData<SaveEvent> resultLive;
    public final app.livedata.SingleEventLiveData<Boolean> hasFlags = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> toggleFlags = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> mirrorFlags = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> rotateFlags = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> flipFlags = new app.livedata.SingleEventLiveData<>();
    public final MutableLiveData<Integer> opacityLive;
    public final app.livedata.SingleEventLiveData<Boolean> gradientFlags = new app.livedata.SingleEventLiveData<>();
    public final MutableLiveData<Boolean> encryptLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> checkHeightLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> exportRequestLive = new MutableLiveData<>();
    public final MutableLiveData<String> titleEvent = new MutableLiveData<>();
    public final MutableLiveData<Integer> modeEvent = new MutableLiveData<>();
    public final MutableLiveData<Boolean> navBarEvent = new MutableLiveData<>();
    public final MutableLiveData<Integer> toolbarActionEvent = new MutableLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> permissionGrantedEvent = new app.livedata.SingleEventLiveData<>();
    public final MutableLiveData<Boolean> supportEvent = new MutableLiveData<>();

    public StyleViewModel(Application application) {
        super(application);
        // Each presenter is configured right after it is made: refresh is suppressed on the list
        // presenter, and syncing is set on the file presenter.
        this.undoStack = new CloudFileListPresenter();
        undoStack.setSuppressRefresh(true);
        this.redoStack = new CloudFilePresenter();
        redoStack.setSyncing(true);
        this.fontPicker = new CloudSyncDispatcher();
        this.voiceRecognizer = new AudioRecognizer();
        this.topicStyle = new MenuStateViewModel();

        // Each final field without an initializer must be assigned here exactly once, or the class
        // does not compile; every one starts empty, so getValue returns null until something is
        // set.
        pageLive = new MutableLiveData<>();
        themeLive = new MutableLiveData<>();
        mapLive = new MutableLiveData<>();
        styleLive = new MutableLiveData<>();
        fileLive = new MutableLiveData<>();
        sizeLive = new MutableLiveData<>();
        fontLive = new MutableLiveData<>();
        bgLive = new MutableLiveData<>();
        widthLive = new MutableLiveData<>();
        fillEnabledLive = new MutableLiveData<>();
        lineEnabledLive = new MutableLiveData<>();
        visibleLive = new MutableLiveData<>();
        nameLive = new MutableLiveData<>();
        doneLive = new MutableLiveData<>();
        boundsLive = new MutableLiveData<>();
        paintLive = new MutableLiveData<>();
        boldLive = new MutableLiveData<>();
        textLive = new MutableLiveData<>();
        italicLive = new MutableLiveData<>();
        underlineLive = new MutableLiveData<>();
        strikeLive = new MutableLiveData<>();
        alignLive = new MutableLiveData<>();
        borderLive = new MutableLiveData<>();
        shadowLive = new MutableLiveData<>();
        levelLive = new MutableLiveData<>();
        hintLive = new MutableLiveData<>();
        loadingLive = new MutableLiveData<>();
        resultLive = new MutableLiveData<>();
        opacityLive = new MutableLiveData<>();
    }

    /**
     * Publishes whether the canvas is dark and keeps the global ThemeColors flags in step. With
     * dark mode enabled, the previous setting moves into darkModeForced and isDark becomes the
     * setting; otherwise the setting is forced to false whatever isDark says. A repeat of the
     * current setting is dropped only once fillEnabledLive has a value, so the first call always
     * publishes. Example: setting false, isDark true gives darkModeForced false, setting true and
     * fillEnabledLive true, and the same call again returns early. It uses setValue, so it needs
     * the main thread.
     */
    public void applyFillMode(boolean isDark) {
        if (ThemeColors.isDarkModeEnabled()) {
            if (isDark == ThemeColors.darkModeFromSetting && fillEnabledLive.getValue() != null) {
                return;
            }
            ThemeColors.darkModeForced = ThemeColors.darkModeFromSetting;
            ThemeColors.darkModeFromSetting = isDark;
        } else {
            ThemeColors.darkModeFromSetting = false;
        }
        fillEnabledLive.setValue(ThemeColors.darkModeFromSetting);
    }

    /**
     * Runs on a pool thread and checks the open cloud file against the given records before
     * saving. Only records with the same cloud path, compared ignoring case, are looked at, and
     * the first one not skipped for a matching ETag decides the outcome. When the stored file
     * found by id is missing, or its ETag differs from the record's, a rename to a free name is
     * requested; otherwise the open file takes the stored ETag. Either way the loop stops there
     * and saveOnExit runs after it.
     */
    public void renameFiles(List<CloudMapFileVO> localRecords) {
        app.executor.ThreadPools.submit(() -> {
            BackgroundController currentPage = PageManager.getCurrentPage();
            if (currentPage == null || currentPage.getCloudFile() == null) {
                return;
            }

            // Path and name are read from a clone, while an adopted ETag is set on the page's own
            // cloud file.
            MapFile currentFile = currentPage.getCloudFile().clone();

            // Every record's display name is collected first, so a new name counts as free only if
            // no record uses it.
            List<String> nameList = new ArrayList<>();
            for (MapFile record : localRecords) {
                nameList.add(record.getFileDisplayName());
            }

            for (int i = 0; i < localRecords.size(); i++) {
                if (localRecords.get(i) != null
                        && localRecords.get(i).getFileCloudPath().equalsIgnoreCase(currentFile.getFileCloudPath())) {
                    // A non-empty ETag that equals the record's means the open file already
                    // matches this record, so the next record is tried.
                    if (!TextUtils.isEmpty(currentFile.getETag()) && currentFile.getETag().equalsIgnoreCase(localRecords.get(i).getETag())) {
                        continue;
                    }

                    MapFile remoteFile;
                    // Cloud type 2 is looked up in one store and every other type in another, the
                    // same type-2 split as in loadSaveFlag, though with different stores.
                    if (currentPage.getCloudFile().getCloudType() == 2) {
                        remoteFile = app.file2.DatabaseManager.getCloudMapDao().findFileById(currentFile.getFileId());
                    } else {
                        remoteFile = app.file2.DatabaseManager.getMapFileDao().findFileById(currentFile.getFileId());
                    }

                    // A missing stored file or a missing record ETag counts as a conflict, as does
                    // a record ETag that differs, ignoring case, from the stored one.
                    if (remoteFile == null
                            || localRecords.get(i).getETag() == null
                            || !localRecords.get(i).getETag().equalsIgnoreCase(remoteFile.getETag())) {
                        String newName = currentFile.getFileCloudPath();
                        int lastDotIndex = currentFile.getFileCloudPath().lastIndexOf(".");
                        int lastSlashIndex = currentFile.getFileCloudPath().lastIndexOf("/");
                        String displayName = currentFile.getFileDisplayName();
                        String localDir = FileUtils.getDocumentDir();
                        int suffixIndex = 1;

                        // Append "(n)" before the extension until the name is free
                        while (nameList.contains(displayName) || new File(localDir + newName).exists()) {
                            // The first test uses the original name and path, so nothing is added
                            // when both are free. Each round then rebuilds the name from the
                            // original path, so suffixes replace each other rather than pile up.
                            // Example: for /docs/Plan.emmx with Plan taken, the name becomes
                            // Plan(1), then Plan(2) if /docs/Plan(1) plus the extension resource
                            // already exists in the document directory.
                            displayName = currentFile.getFileCloudPath().substring(lastSlashIndex + 1, lastDotIndex)
                                    + "(" + suffixIndex + ")";
                            newName = currentFile.getFileCloudPath().substring(0, lastSlashIndex) + "/" + displayName
                                    + AppController.getLocalizedString(R.string.emmx);
                            suffixIndex++;
                        }

                        renameRequests.postValue(new FileRename(
                                MapFileUtils.formatPath(currentFile.getFileCloudPath(), currentFile.getCloudType()),
                                MapFileUtils.formatPath(newName, currentFile.getCloudType())
                        ));
                        break;
                    } else {
                        // With no conflict, the page's cloud file takes the stored ETag, so later
                        // checks compare against it.
                        currentPage.getCloudFile().setETag(remoteFile.getETag());
                        break;
                    }
                }
            }

            // Reached whenever a page with a cloud file is open, whether a rename was requested,
            // an ETag was adopted or no record matched.
            styleManager.saveOnExit();
        });
    }

    /**
     * The save tasks call this from pool threads, so the values are posted. Enabling shows the
     * flag and clears done. Disabling hides the flag and copies the page's
     * error visibility into doneLive, or false when no page is open.
     */
    public void setFillEnabled(boolean enabled) {
        // The manager's saving state changes at once, while the posted values reach observers
        // later on the main thread.
        styleManager.setSaving(enabled);
        if (enabled) {
            setVisibleTrue();
            doneLive.postValue(Boolean.FALSE);
        } else {
            clearVisibleFlag();
            BackgroundController currentPage = PageManager.getCurrentPage();
            if (currentPage != null) {
                doneLive.postValue(currentPage.isErrorVisible());
            } else {
                doneLive.postValue(Boolean.FALSE);
            }
        }
    }

    /**
     * Reports CloudSaveManager's saving field, not any LiveData here.
     */
    public boolean isFillEnabled() {
        return styleManager.saving;
    }

    /**
     * Static, so it can be called without a view model. It saves only when a page is open and its
     * error indicator is visible, and it passes a clone of the page's cloud file.
     */
    public static void applyCurrentColor() {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage != null && currentPage.isErrorVisible()) {
            app.editor.fragment.CloudSaveManager.saveDocumentIfNeeded(currentPage, currentPage.getCloudFile().clone());
        }
    }

    /**
     * saveWithMode runs on a pool thread and the call returns at once; the mode is passed through
     * unchanged.
     */
    public void applyStyleAsync(int mode) {
        app.executor.ThreadPools.submit(() -> styleManager.saveWithMode(mode));
    }

    /**
     * The editor's mode as a map opens. The global view state is set first. The level then goes to
     * widthLive, which observers reach through getFontSizeLive, and to opacityLive, which carries
     * the mode to the map and the panels as applyLayoutState does. The AI mode (2) of a one-click
     * map is entered by its generation (applyLayoutState(2) once the page is shown), as the page is
     * reported shown only outside it.
     */
    public void applyZoom(int zoomLevel) {
        LayoutState.setViewState(zoomLevel);
        // postValue lets this run off the main thread, and the value reaches observers on a later
        // main-thread pass, after LayoutState has already changed.
        widthLive.postValue(zoomLevel);
        if (zoomLevel != 2) opacityLive.postValue(zoomLevel);
    }

    /**
     * Samples the bitmap's dominant colour asynchronously. The listener sets the fill to white for
     * a light swatch (HSL lightness above 0.5) and to black otherwise, sets the text to the
     * swatch's own RGB, and sets the dark flag when lightness is below 0.5. Example: lightness 0.7
     * gives a white fill and flag false, and exactly 0.5 gives a black fill and flag false. The
     * flag goes straight into fillEnabledLive through getSelectionFlag, so ThemeColors is left as
     * it was.
     */
    public void extractBitmapColor(Bitmap bitmap) {
        androidx.palette.graphics.Palette.from(bitmap).generate(palette -> {
            // A null palette only clears the dark flag, and the colours keep their previous
            // values.
            if (palette == null) {
                getSelectionFlag(this).setValue(Boolean.FALSE);
                return;
            }

            androidx.palette.graphics.Palette.Swatch swatch = palette.getDominantSwatch();
            if (swatch != null) {
                // getHsl returns hue, saturation and lightness, so index 2 is the lightness, from
                // 0 to 1.
                float[] hsv = swatch.getHsl();
                if (hsv[2] > 0.5) {
                    fillColorLive.setValue(AppController.getColorCompat(R.color.fill_color_ffffff));
                    fillTextColorLive.setValue(swatch.getRgb());
                } else {
                    fillColorLive.setValue(AppController.getColorCompat(R.color.fill_color_000000));
                    fillTextColorLive.setValue(swatch.getRgb());
                }
                getSelectionFlag(this).setValue(hsv[2] < 0.5);
            } else {
                // With no dominant swatch the result is a black fill, white text and the light
                // flag.
                fillColorLive.setValue(AppController.getColorCompat(R.color.fill_color_000000));
                fillTextColorLive.setValue(AppController.getColorCompat(R.color.fill_color_ffffff));
                getSelectionFlag(this).setValue(Boolean.FALSE);
            }
        });
    }

    /**
     * Picks fill and text colours and the dark flag from the page's background style. A null style
     * and PT_None both give a black fill, white text and applyFillMode(false). PT_SolidColor
     * measures the colour's lightness, PT_Texture uses a fixed result for some colour themes or
     * samples the background bitmap, and any other type changes nothing. Unlike
     * extractBitmapColor, a light solid colour gets a black fill here.
     */
    public void applyFillColor(FillStyle mapStyle) {
        if (mapStyle == null) {
            fillColorLive.setValue(AppController.getColorCompat(R.color.fill_color_000000));
            fillTextColorLive.setValue(AppController.getColorCompat(R.color.fill_color_ffffff));
            applyFillMode(false);
            return;
        }

        if (mapStyle.getType() == FillType.PT_SolidColor) {
            // The colour goes to hex and back to an int before the HSL conversion, and the array
            // named hsv holds hue, saturation and lightness. Example: 0xFF202020 has a lightness
            // of about 0.125, which gives a white fill, text 0xFF202020 and applyFillMode(true).
            String hexColor = ColorUtils.colorToHex(mapStyle.getFirstColor().getArgb());
            float[] hsv = new float[3];
            androidx.core.graphics.ColorUtils.colorToHSL(ColorUtils.parseColorString(hexColor), hsv);

            if (hsv[2] > 0.5) {
                fillColorLive.setValue(AppController.getColorCompat(R.color.fill_color_000000));
                int color = ColorUtils.parseColorString(hexColor);
                // A fully transparent fill color becomes opaque white.
                if (Color.alpha(color) == 0) {
                    color = Color.WHITE;
                }
                fillTextColorLive.setValue(color);
            } else {
                fillColorLive.setValue(AppController.getColorCompat(R.color.fill_color_ffffff));
                int color = ColorUtils.parseColorString(hexColor);
                // On this branch a fully transparent colour becomes opaque black, just as it
                // becomes white on the other branch.
                if (Color.alpha(color) == 0) {
                    color = Color.BLACK;
                }
                fillTextColorLive.setValue(color);
            }
            // At a lightness of exactly 0.5 the white-fill branch above runs, and false is still
            // passed here.
            applyFillMode(hsv[2] < 0.5);
        } else if (mapStyle.getType() == FillType.PT_None) {
            fillColorLive.setValue(AppController.getColorCompat(R.color.fill_color_000000));
            fillTextColorLive.setValue(AppController.getColorCompat(R.color.fill_color_ffffff));
            applyFillMode(false);
        } else if (mapStyle.getType() == FillType.PT_Texture) {
            BackgroundController currentPage = PageManager.getCurrentPage();
            if (currentPage != null && currentPage.getEditor().getActiveMap() != null) {
                DiagramPage diagramPage = currentPage.getEditor().getActiveMap();
                // The listed colour-theme indices apply only when the map needs no refresh; they
                // get a white fill, black text and dark mode without loading the bitmap.
                if (!diagramPage.isRefreshNeeded()) {
                    int paletteId = diagramPage.getColorTheme().getColorThemeIndex();
                    if (paletteId == 3 || paletteId == 6 || paletteId == 9
                            || paletteId == 12 || paletteId == 15 || paletteId == 18
                            || paletteId == 24 || paletteId == 27) {
                        fillColorLive.setValue(AppController.getColorCompat(R.color.fill_color_ffffff));
                        fillTextColorLive.setValue(AppController.getColorCompat(R.color.fill_color_000000));
                        applyFillMode(true);
                        return;
                    }
                }

                // Otherwise the background bitmap is sampled. A null bitmap leaves every value as
                // it was, and sampling sets fillEnabledLive without calling applyFillMode.
                Bitmap bitmap = diagramPage.loadBackgroundBitmap();
                if (bitmap != null) {
                    extractBitmapColor(bitmap);
                }
            } else {
                // With no open page or no active map the canvas is treated as light, and the
                // colours are left untouched.
                applyFillMode(false);
            }
        }
    }

    /**
     * Starts the save manager's auto-save, which onCleared stops.
     */
    public void clearStyle() {
        styleManager.startAutoSave();
    }

    /**
     * From here on many getters return a field of another name: getEnabledLive returns
     * toggleFlags, getFlagFlow mirrorFlags, getHasFlags flipFlags and getLockedFlags
     * gradientFlags. A sender and its observers must use the same field, whichever getter leads to
     * it.
     */
    public app.livedata.SingleEventLiveData<Boolean> getEnabledLive() {
        return toggleFlags;
    }

    public app.livedata.SingleEventLiveData<Boolean> getFlagFlow() {
        return mirrorFlags;
    }

    public app.livedata.SingleEventLiveData<Boolean> getHasFlags() {
        return flipFlags;
    }

    public app.livedata.SingleEventLiveData<Boolean> getLockedFlags() {
        return gradientFlags;
    }

    public app.livedata.SingleEventLiveData<Boolean> getRotateFlags() {
        return rotateFlags;
    }

    /**
     * Returns fillEnabledLive, the dark flag that applyFillMode and extractBitmapColor set;
     * getSelectionFlag returns it too.
     */
    public MutableLiveData<Boolean> getVisibleLive() {
        return fillEnabledLive;
    }

    public MutableLiveData<Boolean> getLineEnabledLive() {
        return lineEnabledLive;
    }

    public SingleEventLiveData<Integer> getIndexLive() {
        return indexLive;
    }

    /**
     * Returns hintLive, not doneLive; doneLive is reached through getFlagLive.
     */
    public MutableLiveData<Boolean> getDoneLive() {
        return hintLive;
    }

    public MutableLiveData<Boolean> getBoldLive() {
        return boldLive;
    }

    /**
     * Returns hasFlags, not saveFlags, which setSaveFlagTrue sets.
     */
    public app.livedata.SingleEventLiveData<Boolean> getSaveLive() {
        return hasFlags;
    }

    public app.livedata.SingleEventLiveData<app.livedata.ExportMessage> getItemRefs() {
        return listLive;
    }

    public MutableLiveData<Boolean> getItalicLive() {
        return italicLive;
    }

    public MutableLiveData<Boolean> getUnderlineLive() {
        return underlineLive;
    }

    public MutableLiveData<Boolean> getAlignLive() {
        return alignLive;
    }

    /**
     * Returns strikeLive, and getFillLive below returns shadowLive.
     */
    public MutableLiveData<Boolean> getBorderLive() {
        return strikeLive;
    }

    public MutableLiveData<Boolean> getFillLive() {
        return shadowLive;
    }

    /**
     * Returns visibleLive, which setVisibleTrue posts as true and clearVisibleFlag as false.
     */
    public MutableLiveData<Boolean> getVisibleFlag() {
        return visibleLive;
    }

    /**
     * Returns doneLive, which setFillEnabled posts.
     */
    public MutableLiveData<Boolean> getFlagLive() {
        return doneLive;
    }

    public MutableLiveData<String> getNameLive() {
        return nameLive;
    }

    public MutableLiveData<String> getTextLive() {
        return textLive;
    }

    /**
     * Returns loadingLive, not selectionLive; selectionLive is reached through getColorTopicLive.
     */
    public MutableLiveData<Boolean> getSelectionLive() {
        return loadingLive;
    }

    public MutableLiveData<ThemeColor> getBoundsLive() {
        return fileLive;
    }

    public MutableLiveData<RetryState> getShapeLive() {
        return borderLive;
    }

    public MutableLiveData<Preferences> getColorLive() {
        return paintLive;
    }

    /**
     * Returns sizeLive, which getStructureLive also returns.
     */
    public MutableLiveData<Integer> getSizeLive() {
        return sizeLive;
    }

    /**
     * Comes from topicStyle, not from widthLive, which getFontSizeLive returns.
     */
    public MutableLiveData<Integer> getWidthLive() {
        return topicStyle.getPageIndexLiveData();
    }

    public MutableLiveData<Rect> getRectLive() {
        return boundsLive;
    }

    public MutableLiveData<FillStyle> getLiveFile() {
        return mapLive;
    }

    public MutableLiveData<Theme> getStyleLive() {
        return styleLive;
    }

    public MutableLiveData<app.livedata.BoolPair> getFileLive() {
        return fontLive;
    }

    public MutableLiveData<Integer> getPageLive() {
        return pageLive;
    }

    public MutableLiveData<app.livedata.BoolPair> getBgLive() {
        return bgLive;
    }

    public CloudFileViewModel getColorModel() {
        return colorModel;
    }

    public app.editor.fragment.CloudSaveManager getStyleManager() {
        return styleManager;
    }

    public ShareTransferManager getStyleController() {
        return styleController;
    }

    public app.editor.fragment.TextLiveHolder getPageState() {
        return pageState;
    }

    public MutableLiveData<Integer> getColorTopicLive() {
        return selectionLive;
    }

    /**
     * Returns widthLive, which applyZoom posts with the opening mode.
     */
    public MutableLiveData<Integer> getFontSizeLive() {
        return widthLive;
    }

    /**
     * Returns resultLive, the same stream as getInitEvent and the one loadSaveFlag posts into.
     */
    public MutableLiveData<SaveEvent> getResultLive() {
        return resultLive;
    }

    public MutableLiveData<DiagramShape> getThemeLive() {
        return themeLive;
    }

    public MutableLiveData<Integer> getLevelLive() {
        return levelLive;
    }

    /**
     * Typed as LiveData so observers cannot set it; setZoomLevel writes zoomLive and setValueZoom
     * writes zoomValue.
     */
    public LiveData<Integer> getZoomLevelLive() {
        return zoomLive;
    }

    public LiveData<Integer> getZoomLive() {
        return zoomValue;
    }

    /**
     * The mode stream that applyLayoutState sets and that applyZoom posts for every mode except 2.
     */
    public MutableLiveData<Integer> getOpacityLive() {
        return opacityLive;
    }

    public MutableLiveData<Boolean> getEncryptLive() {
        return encryptLive;
    }

    public MutableLiveData<Integer> getCheckHeightLive() {
        return checkHeightLive;
    }

    /**
     * The shown page's layout (a LayoutMode ordinal), which the theme page reads through
     * getSizeLive to pick its pictures' layout family.
     */
    public MutableLiveData<Integer> getStructureLive() {
        return sizeLive;
    }

    public MutableLiveData<Integer> getExportRequestLive() {
        return exportRequestLive;
    }

    /**
     * The loading overlay's text; import progress arrives on the importer's thread.
     */
    public MutableLiveData<String> titleEvent() {
        return titleEvent;
    }

    /**
     * postValue lets the importer's thread report progress, and quick successive posts may be
     * merged, so only the latest text shows.
     */
    public void setImportProgress(String progress) {
        titleEvent.postValue(progress);
    }

    public MutableLiveData<Integer> modeEvent() {
        return modeEvent;
    }

    public MutableLiveData<Boolean> navBarEvent() {
        return navBarEvent;
    }

    public MutableLiveData<Integer> toolbarActionEvent() {
        return toolbarActionEvent;
    }

    public app.livedata.SingleEventLiveData<Boolean> permissionGrantedEvent() {
        return permissionGrantedEvent;
    }

    public MutableLiveData<Boolean> supportEvent() {
        return supportEvent;
    }

    /**
     * Republishes the open document's active page index, so the page's name, theme, structure and
     * undo state are published again. Callers run on a pool thread.
     */
    public void syncDocumentState() {
        BackgroundController currentPage = PageManager.getCurrentPage();
        // Nothing is posted when no page is open or when the page list is empty.
        if (currentPage != null && !currentPage.getPages().isEmpty()) {
            int index = currentPage.getActiveIndex();
            // An out-of-range active index falls back to the first page, as EditorController.showPage does.
            pageLive.postValue(index < 0 || index >= currentPage.getPages().size() ? 0 : index);
        }
    }

    public void stubAction(String text) {
    }

    public app.livedata.SingleEventLiveData<TextPair> getActionLive() {
        return textPairs;
    }

    public void stubString(String text) {
    }

    public void setValueZoom(int level) {
        // Both zoom setters use setValue, so they must run on the main thread.
        zoomValue.setValue(level);
    }

    public void setZoomLevel(int level) {
        zoomLive.setValue(level);
    }

    /**
     * Only the flag is stored here; observers learn its value through the next SaveEvent that
     * loadSaveFlag builds.
     */
    public void setPendingSave(boolean enabled) {
        this.pendingSave = enabled;
    }

    public void setTopicName(String name) {
        nameLive.setValue(name);
    }

    public void clearVisibleFlag() {
        // Uses postValue, so it may be called from any thread.
        visibleLive.postValue(Boolean.FALSE);
    }

    /**
     * A page of the open map is shown (the map's canvas or the outline): the loading frame is
     * hidden and the start-up event is published with whether the map is editable (view state 0,
     * edit mode).
     */
    public void onPageLoaded() {
        clearVisibleFlag();
        // isViewStateIdle is read now, on the calling thread, and passed to the task as its
        // enabled value.
        loadSaveFlag(LayoutState.isViewStateIdle());
    }

    public void setVisibleTrue() {
        visibleLive.postValue(Boolean.TRUE);
    }

    public void setSaveFlagTrue() {
        // Uses setValue, so only the main thread may call it.
        saveFlags.setValue(Boolean.TRUE);
    }

    public void saveStyle() {
        // The analytics event is sent first, and then the manager's background save starts with
        // the argument 4.
        AnalyticsReporter.reportSaveSuccess("app_save");
        styleManager.saveOnBackground(4);
    }

    public void saveLocallyAndSync() {
        styleManager.saveLocallyAndSync();
    }

    public void loadSaveFlag(boolean enabled) {
        // The lookup runs on a pool thread, and if no page is open by then the task ends without
        // posting.
        app.executor.ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                BackgroundController currentPage = PageManager.getCurrentPage();
                if (currentPage == null) {
                    return;
                }

                app.download.DownloadRecord record;
                // Cloud type 2 keeps its records in a different store from the other types; a
                // missing record gives a modify flag of 0.
                if (currentPage.getCloudFile().getCloudType() == 2) {
                    record = app.file2.DatabaseManager.getDropboxStore().getFile(currentPage.getCloudFile().getFileId());
                } else {
                    record = app.file2.DatabaseManager.getFileStore().getFile(currentPage.getCloudFile().getFileId());
                }

                long modifyFlag = record == null ? 0L : record.getModifyFlag();
                // pendingSave is read when the task runs, not when loadSaveFlag was called, so a
                // setPendingSave made in between is seen.
                getResultLive().postValue(new SaveEvent(modifyFlag, enabled, isPendingSave(StyleViewModel.this)));
            }
        });
    }

    public void resetWidth() {
        topicStyle.selectModeTwo();
    }

    public static CloudSaveManager getStyleManager(StyleViewModel viewModel) {
        return viewModel.styleManager;
    }

    /**
     * Static accessors that take the view model as an argument; this one hands out
     * fillEnabledLive, the same stream as getVisibleLive.
     */
    public static MutableLiveData<Boolean> getSelectionFlag(StyleViewModel viewModel) {
        return viewModel.fillEnabledLive;
    }

    public static boolean isPendingSave(StyleViewModel viewModel) {
        return viewModel.pendingSave;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Stops the manager's auto-save when the view model is discarded; clearStyle is what
        // starts it.
        styleManager.stopAutoSave();
    }

    public void clearShapeStyle() {
        topicStyle.selectModeOne();
    }

    /**
     * An inner class, so each instance holds a reference to the view model that made it;
     * renameFiles fills it with two formatted paths.
     */
    public class FileRename {
        public String oldPath;
        public String newPath;

        public FileRename(String oldPath, String newPath) {
            this.oldPath = oldPath;
            this.newPath = newPath;
        }

        public String getOldPath() {
            return oldPath;
        }

        public String getNewPath() {
            return newPath;
        }
    }

    /**
     * The value type of itemRefs: an image shape and an index.
     */
    public static class ItemRef {
        public ImageShape shape;
        public int index;

        public ItemRef(ImageShape shape, int index) {
            this.shape = shape;
            this.index = index;
        }

        public ImageShape getShape() {
            return shape;
        }

        public int getIndex() {
            return index;
        }
    }

    public static class SaveEvent {
        public boolean save;
        public boolean pending;

        public SaveEvent(long time, boolean save, boolean pending) {
            this.save = save;
            this.pending = pending;
        }
    }

    public static class TextPair {
        public TextPair(String text1, String text2) {}
    }

    /** Outline view state: keyboard shown, input method active, search mode (1 open, else closed). */
    public final MutableLiveData<Boolean> keyboardVisibleLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> inputMethodLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> searchModeLive = new MutableLiveData<>();
    /** The outline's insert pager: set true when its picture page opens; insertPageLive holds the page shown. */
    public final app.livedata.SingleEventLiveData<Boolean> pictureOpened = new app.livedata.SingleEventLiveData<>();
    public final MutableLiveData<Integer> insertPageLive = new MutableLiveData<>();

    public MutableLiveData<Boolean> getKeyboardVisibleLive() {
        return keyboardVisibleLive;
    }

    public MutableLiveData<Boolean> getInputMethodLive() {
        return inputMethodLive;
    }

    public MutableLiveData<Integer> getSearchModeLive() {
        return searchModeLive;
    }

    public void setInsertPage(int page) {
        insertPageLive.setValue(page);
    }

    /** Map editor state: save button enabled, bottom sheet (1 open, 0 closed), top menu button (1 open), edit intro request. */
    public final MutableLiveData<Boolean> saveEnabled = new MutableLiveData<>();
    public final MutableLiveData<Integer> bottomSheetState = new MutableLiveData<>();
    public final MutableLiveData<Integer> notificationState = new MutableLiveData<>();
    public final MutableLiveData<Boolean> showIntro = new MutableLiveData<>();

    public MutableLiveData<Boolean> getSaveEnabled() {
        return saveEnabled;
    }

    public MutableLiveData<Integer> getBottomSheetState() {
        return bottomSheetState;
    }

    public MutableLiveData<Integer> getNotificationState() {
        return notificationState;
    }

    public MutableLiveData<Boolean> getShowIntro() {
        return showIntro;
    }

    /** Bottom bar shown or hidden (the editor slides its root by the bar height), a schedule to add, a canvas refresh (dark mode) and a relayout request. */
    public final MutableLiveData<Boolean> toggleBottomBar = new MutableLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> addSchedule = new app.livedata.SingleEventLiveData<>();
    public final MutableLiveData<Boolean> refreshEvent = new MutableLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> relayoutEvent = new app.livedata.SingleEventLiveData<>();
    /** Requests from the bubble menu: insert a hyperlink, show (true) or hide the note. */
    public final app.livedata.SingleEventLiveData<Boolean> insertLinkEvent = new app.livedata.SingleEventLiveData<>();
    public final MutableLiveData<Boolean> showNoteEvent = new MutableLiveData<>();
    /** Top bar look for the current page: shown, icon colour, alpha and dark. */
    public final MutableLiveData<ToolbarStyle> toolbarStyle = new MutableLiveData<>();

    /** Set to true each time a stylus tool (pen, graffiti, boundary, summary …) is picked in the stylus bar. */
    public final MutableLiveData<Boolean> defaultLive = new MutableLiveData<>();

    public MutableLiveData<Boolean> getDefaultLive() {
        return defaultLive;
    }

    /**
     * The editor's start-up event under the map fragment's name: the SaveEvent that loadSaveFlag
     * publishes once a page is shown (save is whether the map is editable, pending whether it is
     * an AI-generated map to generate from).
     */
    public MutableLiveData<SaveEvent> getInitEvent() {
        return resultLive;
    }

    public MutableLiveData<Boolean> getToggleBottomBar() {
        return toggleBottomBar;
    }

    public app.livedata.SingleEventLiveData<Boolean> getAddSchedule() {
        return addSchedule;
    }

    public MutableLiveData<Boolean> getRefreshEvent() {
        return refreshEvent;
    }

    public MutableLiveData<ToolbarStyle> getToolbarStyle() {
        return toolbarStyle;
    }

    public void onInsertLink() {
        // insertLinkEvent carries only the request, and the value it sets is always true.
        insertLinkEvent.setValue(Boolean.TRUE);
    }

    public void showNote(boolean show) {
        // showNoteEvent is a plain MutableLiveData, so an observer that attaches later still
        // receives the last show or hide.
        showNoteEvent.setValue(show);
    }

    /** Set once a picked or cropped picture is ready; the picture page then inserts it. */
    public final MutableLiveData<Boolean> pictureReady = new MutableLiveData<>();
    /** Asks the picture page to reload the recent pictures. */
    public final MutableLiveData<Boolean> refreshPictures = new MutableLiveData<>();
    /** How the picture page inserts: 1 always, other values only with a topic or image selected. */
    public final MutableLiveData<Integer> pickMode = new MutableLiveData<>();

    public MutableLiveData<Integer> getPickMode() {
        return pickMode;
    }

    // The share-set dialog's "share the map" (getRotateFlags): the editor shares its open file,
    // the cloud file list opens its file viewer (only while resumed).
    public SingleEventLiveData<Boolean> shareRequest() {
        return rotateFlags;
    }

    // True shows the cloud file list's loading overlay, false hides it.
    public final SingleEventLiveData<Boolean> loadingStates = new SingleEventLiveData<>();

    public SingleEventLiveData<Boolean> loadingState() {
        return loadingStates;
    }

    /** Reciprocal links of the open document: pages registered with the server, links removed there. */
    public final app.mind.diagram.sync.LinkManager linkManager = new app.mind.diagram.sync.LinkManager();

    public app.mind.diagram.sync.LinkManager getLinkManager() {
        return linkManager;
    }

    /**
     * Switches the editor between edit mode 0 and read mode 1 (the "more" menu's read-mode item),
     * or into AI mode 2 while an AI answer is written into the map and back to 0 when it ends.
     * The global view state, which the bubble menu and the dialogs read, is set first; opacityLive
     * then carries the mode to the map, the outline and the panels.
     */
    public void applyLayoutState(int mode) {
        LayoutState.setViewState(mode);
        // Uses setValue, so this must run on the main thread. Mode 2 is passed on too, unlike
        // applyZoom, which posts its value and holds mode 2 back.
        opacityLive.setValue(mode);
    }

    /** Width in px of the style panels' container; the grids of app.color.background work out their column count from it. */
    public final MutableLiveData<Integer> containerWidth = new MutableLiveData<>();

    public MutableLiveData<Integer> getContainerWidth() {
        return containerWidth;
    }
}
