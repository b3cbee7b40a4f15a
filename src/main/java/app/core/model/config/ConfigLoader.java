package app.core.model.config;

import app.analytics3.AppController;
import app.mindmap.layout.DocSettings;

/**
 * Loads the document settings (DocSettings) that the editor reads, from the preferences; later
 * calls keep the loaded instance.
 */
public class ConfigLoader {
    public static void load() {
        DocSettings.init(AppController.getApplication(), null);
    }
}
