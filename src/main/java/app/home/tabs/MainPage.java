/*
 * Lists what each page built by MainPageFactory provides to the main activity container: view
 * inflation and access, attachment, binding of the three view models, resume and pause, selection,
 * visibility and refresh hooks, and release.
 */
package app.home.tabs;

import android.view.LayoutInflater;
import android.view.View;

import app.cloud.file.FileListViewModel;
import app.community.feed.PublishStateViewModel;
import com.melnoro.mindmaster.view.app_view.main.MainActivityContainer;

/**
 * 业务接口层
 */
public interface MainPage
{

    View getView();

    void attachContainer(MainActivityContainer main);

    void bind(ActivityViewModel activityViewModel, FileListViewModel fileListViewModel, PublishStateViewModel publishViewModel);

    void release();

    void onResume();

    void onPause();

    void refresh();

    void setSelected(boolean selected);

    void inflateViews(LayoutInflater inflater);

    void setUserVisible(boolean isUserVisible);
}
