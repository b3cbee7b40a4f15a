/*
 * Records shape states keyed by flag sets and swaps them in and out of the page. Callers snapshot
 * shapes with addFlagEntry or flagAllShapes before changing them. Execute and undo both run undo,
 * which restores inherited state, swaps each recorded entry with the shape's current state and
 * applies changes. Repeated calls therefore alternate between the two looks.
 */
package app.edit.command;

import app.livedata.LiveDataBus;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;

import java.util.Vector;

//==============================================================================
// Name: StyleCommand
// This class handles style application.
//==============================================================================
public class StyleCommand extends PositionCommand
{
  public final Vector<TextRunState> flagEntries = new Vector<>();


  public StyleCommand(DiagramPage doc, String aName)
  {
    super(doc, aName);
  }


  @Override
  public boolean execute()
  {
    // Execute and undo are essentially the same...
    return undo();
  }


  @Override
  public boolean undo()
  {
    if (doc == null)
      return false;

    restoreState();
    applyFlagEntries();
    return super.applyChanges();
  }


  public void addFlagEntry(DiagramShape shape, int flags)
  {
    if (shape != null)
    {
      // Make copy and save properties
      TextRunState state = new TextRunState();
      state.kind = flags;
      shape.saveState(state);
      flagEntries.add(state);
    }
  }


  public void flagAllShapes(int flags)
  {
    if (doc == null)
      return;

    // Bit 2 is set for every non-picture shape, 0x1a0 is added when the theme effect is on, and
    // text, line or group shapes also get 4. Example: flags 1 with the effect on give 0x1a3, or
    // 0x1a7 for a text shape.
    flags |= 2;
    if (doc.getColorTheme().isEffectEnabled())
      flags |= 0x1a0;

    DiagramShape shape;
    for (int i = 0; i < doc.getChildCount(); i++)
      if ((shape = doc.getChild(i).asDiagramShape()) != null)
      {
        // Picture-like shapes only get flag 2
        if (shape.isPictureLike())
          addFlagEntry(shape, 2);
        else
        {
          if (shape.asText() != null || shape.asLine() != null || shape.asGroup() != null)
            addFlagEntry(shape, flags | 4);
          else
            addFlagEntry(shape, flags);
        }
      }
  }


  public void applyFlagEntries()
  {
    DiagramShape shape;
    
    for (int i = 0; i < flagEntries.size(); i++)
      if ((shape = doc.getShapeById(flagEntries.get(i).start)) != null)
      {
        doc.extendDirtyBounds(shape.getBoundsFor(15));
        TextRunState state = new TextRunState();
        state.kind = flagEntries.get(i).kind;
        // The current state is captured under the same kind before drawDefault applies the
        // recorded one, and it is stored in its place, so the next call reverses this one. The
        // bounds are widened before and after to cover both the old and the new extent.
        shape.saveState(state);
        shape.drawDefault(flagEntries.get(i));
        flagEntries.set(i, state);
        doc.extendDirtyBounds(shape.getBoundsFor(15));
      }

    LiveDataBus bus = LiveDataBus.getInstance();
    bus.getChannel("bus_key_doc_active_shape_change").setValue(doc.getDocumentModel().getController().getSelectedShape());
  }
}

//==============================================================================
// END OF FILE
//==============================================================================
