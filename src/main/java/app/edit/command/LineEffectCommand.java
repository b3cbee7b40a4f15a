/*
 * Toggles the page's line effect between two values. The constructor stores the mode that is
 * current at creation. Each execute or undo writes that stored value back, broadcasts it, and
 * keeps the value it replaced.
 */
package app.edit.command;

import app.editor.control.EditorController;
import app.livedata.LiveDataBus;
import app.mindmap.layout.DiagramPage;

public class LineEffectCommand extends BaseCommand
{
  public int m_savedEffect;


  public LineEffectCommand(DiagramPage doc)
  {
    super(doc, ActionManager.getActionName(55));
    if (this.doc == null)
      return;

    m_savedEffect = this.doc.getColorTheme().getMode();
  }

  @Override
  public boolean execute()
  {
    return undo();
  }


  @Override
  public boolean undo()
  {
    if (doc == null)
      return false;

    int newEffect = doc.getColorTheme().getMode();
    doc.getColorTheme().setEffect(m_savedEffect);
    LiveDataBus bus = LiveDataBus.getInstance();
    bus.getChannel("bus_key_doc_line_effect_change").setValue(m_savedEffect);
    // Example: with 0 stored and the page at 1, the page ends at 0 and 1 is stored, so the next
    // call restores 1.
    m_savedEffect = newEffect;

    doc.extendDirtyBounds(doc.getBoundsFor(15));
    if (doc.getDocumentModel().getController() != null)
    {
      EditorController controller = doc.getDocumentModel().getController();
      controller.notifyDocEvent(21);
    }
    return true;
  }

}

//==============================================================================
// END OF FILE
//==============================================================================
