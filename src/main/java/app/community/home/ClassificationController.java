/*
 * Forwards each list request (filter, reload, item edit, removal, labelling, clearing and user
 * switch) straight to a WorkView, with no logic of its own. That WorkView is a ServerApiClient
 * built around a PathBuilder the constructor creates and getStore exposes.
 */
package app.community.home;

import app.account2.ServerApiClient;
import app.account2.WorkView;
import app.account2.store.PathBuilder;

import java.util.ArrayList;
import java.util.List;

public class ClassificationController {
    public final PathBuilder store;
    public final WorkView presenter;

    public ClassificationController() {
        this.store = new PathBuilder();
        // The same PathBuilder instance goes into the client, so getStore returns the exact object
        // the client was built with.
        this.presenter = new ServerApiClient(store);
    }

    public void setFilter(String query, String order) {
        presenter.showWorkUser(query, order);
    }

    public void reload() {
        presenter.showWorkEmpty();
    }

    public PathBuilder getStore() {
        return store;
    }

    public void updateItem(int id, String title, String description, String thumbnail) {
        presenter.saveWorkDetail(id, title, description, thumbnail);
    }

    /**
     * showWorkGroup takes a list, so the single id is wrapped in a new one-element list.
     */
    public void removeItemId(int id) {
        List<Integer> list = new ArrayList<>();
        list.add(id);
        presenter.showWorkGroup(list);
    }

    public void setItemLabel(int id, String label) {
        presenter.showWorkTag(id, label);
    }

    public void clearData() {
        presenter.clearWork();
    }

    /**
     * After a login change the store takes the profile of the user now signed in.
     */
    public void reset(int userId) {
        presenter.showWork(userId);
    }
}
