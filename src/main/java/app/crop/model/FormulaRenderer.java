package app.crop.model;

import com.davemorrissey.labs.subscaleview.ImageSource;

/**
 * Image sources for the zoomable image views (SubsamplingScaleImageView). Each takes a file path:
 * a formula preview that ShowFormulaView saved as a PNG (it reports the saved path through
 * onImageSaved), an OCR photo, or a picture of the preview dialog.
 */
public class FormulaRenderer {

    public static ImageSource fromPath(String path) {
        return ImageSource.uri(path);
    }
}
