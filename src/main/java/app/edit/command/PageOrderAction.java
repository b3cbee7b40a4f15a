/*
 * Records a page order as parallel lists of page objects and names, and swaps it with the current
 * page's list on each execute or undo. The constructor snapshots the document's pages and their
 * names. apply copies the live list, installs the stored one, reapplies the stored names, posts an
 * event for three named actions, and keeps the copy for the next call. Both directions run the
 * same swap, so execute and undo must alternate.
 */
package app.edit.command;

import app.livedata.CountedLabel;
import app.livedata.LiveDataBus;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.doc.layout.BackgroundController;

import java.util.ArrayList;
import java.util.List;

public class PageOrderAction extends BaseCommand {

    /**
     * Parallel to pageNames; apply refuses to run when the two sizes differ.
     */
    public final List<DiagramPage> pages = new ArrayList<>();
    public final List<String> pageNames = new ArrayList<>();
    /**
     * These three default to -1 and are used only as values in the posted event.
     */
    public int index = -1;
    public int fromIndex = -1;
    public int toIndex = -1;

    public PageOrderAction(BackgroundController document, String name) {
        super(name);

        pages.addAll(document.getPages());
        for (int i = 0; i < pages.size(); i++) {
            pageNames.add(pages.get(i).getName());
        }
    }

    public PageOrderAction(BackgroundController document, String name, int index) {
        this(document, name);
        this.index = index;
    }

    public PageOrderAction(BackgroundController document, String name, int index, int fromIndex, int toIndex) {
        this(document, name);
        this.index = index;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public boolean execute() {
        return apply(false);
    }

    @Override
    public boolean undo() {
        return apply(true);
    }

    // swaps the stored page list and names with the current document's ones
    public final boolean apply(boolean isUndoOp) {
        // With no current page there is nothing to swap, so the stored lists stay untouched and
        // false is returned.
        if (PageManager.getCurrentPage() == null) {
            return false;
        }
        if (pages.size() != pageNames.size()) {
            return false;
        }

        // Copies are taken before the live list is cleared, since the next step empties it.
        List<DiagramPage> saved = new ArrayList<>((PageManager.getCurrentPage()).getPages());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < saved.size(); i++) {
            names.add(saved.get(i).getName());
        }

        (PageManager.getCurrentPage()).getPages().clear();
        (PageManager.getCurrentPage()).getPages().addAll(pages);
        // Names are restored by position: page i gets pageNames[i], undoing any rename made since
        // the snapshot.
        for (int i = 0; i < pageNames.size(); i++) {
            ((PageManager.getCurrentPage()).getPages().get(i)).setName(pageNames.get(i));
        }
        // Only these three names post an event, and only the Move event carries fromIndex and
        // toIndex. Any other name swaps silently.
        switch (this.name) {
            case "Delete Document Page":
                LiveDataBus.getInstance().getChannel("bus_key_act_doc_action").post(new CountedLabel(isUndoOp, index, this.name));
                break;
            case "Move Document Page":
                LiveDataBus.getInstance().getChannel("bus_key_act_doc_action").post(new CountedLabel(isUndoOp, index, this.name, fromIndex, toIndex));
                break;
            case "Add Document Page":
                LiveDataBus.getInstance().getChannel("bus_key_act_doc_action").post(new CountedLabel(isUndoOp, index, this.name));
                break;
        }


        // Keeping the taken copy lets the next apply restore it.
        pages.clear();
        pages.addAll(saved);
        pageNames.clear();
        pageNames.addAll(names);
        return true;
    }
}
