/*
 * Abstract base for undoable edits: each holds a display name and the page it acts on, and
 * subclasses implement execute and undo, each returning whether it ran.
 */
package app.edit.command;

import app.mindmap.layout.DiagramPage;

public abstract class BaseCommand
{
  public String name;
  public DiagramPage doc;


  public DiagramPage getDoc()
  {
    return doc;
  }


  public void setDoc(DiagramPage doc)
  {
    this.doc = doc;
  }


  public BaseCommand()
  {
  }

  public BaseCommand(DiagramPage page, String aName)
  {
    name = aName;
    doc = page;
  }

  /**
   * Leaves doc null until setDoc is called.
   */
  public BaseCommand(String aName)
  {
    name = aName;
  }

  public abstract boolean execute();

  public abstract boolean undo();
}

//==============================================================================
// END OF FILE
//==============================================================================
