/*
 * Swaps a topic's side-panel hyperlink group with a saved copy, on top of the style command's flag
 * handling. The constructor snapshots the group and remembers the topic id. The inherited execute
 * calls undo, so each run exchanges the live group with the stored one, and one object serves for
 * both redo and undo.
 */
package app.edit.command;

import app.hyperlink.HyperlinkGroup;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;

//==============================================================================
// Name: GroupEditCommand
// This class handles group editing.
//==============================================================================
public class GroupEditCommand extends StyleCommand
{
  // variables
  public HyperlinkGroup savedState;
  public int sid;      // id of the topic


  public GroupEditCommand(Topic sm, String aName)
  {
    super(sm != null ? sm.getDocument() : null, aName);
    // With a null topic, or a topic with no document, savedState stays null and undo returns false
    // because doc is null.
    if (sm == null) return;

    if (doc == null)
      return;

    reloadState();

    // Copy properties
    savedState = new HyperlinkGroup();
    sid = sm.getId();
    savedState.copyFrom(sm.getSidePanel());
  }

  @Override
  public boolean undo()
  {
    if (doc == null)
      return false;

    super.undo();

    if (doc != null)
    {
      // The topic is looked up again by id, so the swap is skipped when no listener topic with
      // that id exists.
      Shape st = doc.getNodeById(sid);
      Topic sm = null;

      if (st != null)
        sm = st.asListener();
      if (sm != null)
      {
        // Swap data
        HyperlinkGroup ts = new HyperlinkGroup();
        ts.copyFrom(sm.getSidePanel());
        sm.getSidePanel().copyFrom(savedState);
        savedState.copyFrom(ts);
      }
    }
    return super.applyChanges();
  }
}

//==============================================================================
// END OF FILE
//==============================================================================
