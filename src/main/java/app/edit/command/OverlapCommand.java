/*
 * Flips the page's overlap setting and stores the resulting layout properties for the page. The
 * constructor clones the controller's properties with overlap toggled. Execute and undo write the
 * new or the original copy into the page property map, set two export switches from it and post a
 * change signal.
 */
package app.edit.command;

import app.livedata.LiveDataBus;
import app.mindmap.layout.DiagramPage;
import app.office.style.LayoutProps;

public class OverlapCommand extends StyleCommand
{
  public LayoutProps originalSettings;
  public LayoutProps newSettings;


  public OverlapCommand(DiagramPage doc, String cmdName)
  {
    super(doc, cmdName);
    originalSettings = doc.getDocumentModel().getController().getDocumentProperties();

    newSettings = originalSettings.clone();
    // (x + 1) % 2 turns 0 into 1 and 1 into 0.
    newSettings.setOverlap((newSettings.getOverlap() + 1) % 2);
  }


  @Override
  public boolean execute()
  {
    // The inherited execute calls undo, which resolves to this class's undo, so the original
    // settings are written first and then replaced by the lines below.
    boolean r = super.execute();

    doc.setSvgExportEnabled(newSettings.getOverlap() == 1);
    doc.setPngExportEnabled(newSettings.getFreeFloating() == 1);
    // A fresh clone is stored, so the map entry is a different object from the command's own
    // fields.
    doc.getDocumentModel().getResources().getPageProps().put(doc.getIdValue(), newSettings.clone());
    LiveDataBus bus = LiveDataBus.getInstance();
    bus.getChannel("bus_key_set_overlap").setValue(Boolean.TRUE);
    return r;
  }


  @Override
  public boolean undo()
  {
    doc.setSvgExportEnabled(originalSettings.getOverlap() == 1);
    doc.setPngExportEnabled(originalSettings.getFreeFloating() == 1);
    doc.getDocumentModel().getResources().getPageProps().put(doc.getIdValue(), originalSettings.clone());
    LiveDataBus bus = LiveDataBus.getInstance();
    bus.getChannel("bus_key_set_overlap").setValue(Boolean.TRUE);
    return super.undo();
  }

}

//==============================================================================
// END OF FILE
//==============================================================================
