package app.editor.fragment;

/**
 * The editor screen's setup steps: the view models are fetched before any view exists, then the
 * bus events and the LiveData observers are attached once the view is created.
 */
public interface MindMapHost {
    void initViewModel();

    void registerEvents();

    void observeData();
}
