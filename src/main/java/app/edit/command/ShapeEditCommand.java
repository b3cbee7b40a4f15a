/*
 * Records structural edits to a page's shape tree, together with flag-keyed shape snapshots, and
 * replays them in either direction. Each ElementState's originX gives its kind: 0 from
 * deleteShapes, 1 from insertShapes, 2 from reparentShapes and 3 from detachShape. originY is the
 * parent id, extentY the shape id, extentX the previous sibling id, and target the held shape.
 * Execute and undo each restore inherited state and walk these lists in mirrored order. They swap
 * held and live shapes so that the next call reverses the last one, then send controller events
 * and publish the selected shape.
 */
package app.edit.command;

import app.editor.control.EditorController;
import app.livedata.LiveDataBus;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.CalloutShape;
import app.mindmap.layout.ConnectorShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;
import app.format.types.ElementId;

import java.util.Vector;

//==============================================================================
// Name: ShapeEditCommand
// This class handles additions (i.e pasted shapes), deletions and reparenting.
//==============================================================================
public class ShapeEditCommand extends PositionCommand
{
  // Variables
  public final Vector<ElementState> shapeChanges = new Vector<>();
  /**
   * Each entry is a shape snapshot whose start is looked up as the shape id and whose kind is the
   * flag set it was saved under; one shape may have several entries.
   */
  public final Vector<TextRunState> flagEntries = new Vector<>();


  /****************************************************************************
  // ShapeEditCommand constructor
  ****************************************************************************/
  public ShapeEditCommand(DiagramPage doc, String aName)
  {
    super(doc, aName);
  }


  /****************************************************************************
  // Name: execute
  // Purpose: perform the command
  ****************************************************************************/
  @Override
  public boolean execute()
  {
    if (doc == null)
      return false;

    EditorController controller = doc.getDocumentModel().getController();

    if (doc == null || controller == null)
      return false;

    boolean needLabelEvent = false;

    restoreState();
    Vector<Integer>sl = new Vector<>();
    // sl is filled before anything moves. Once reorderChildren has used the ids saved by the
    // previous replay, sl replaces them, so each call hands its starting ids on to the next.
    collectIds(doc, sl);

    // apply changes
    for (int i = 0; i < flagEntries.size(); i++)
    {
      // Flag entries are replayed first and in recorded order; undo walks them backwards. Each
      // entry is swapped with the shape's current state under the same kind. The dirty bounds are
      // widened before and after, so both the old and the new extent are covered.
      DiagramShape shape = doc.getShapeById(flagEntries.get(i).start);
      if (shape != null)
      {
        doc.extendDirtyBounds(shape.getBoundsFor(15));
        TextRunState state = new TextRunState();
        state.kind = flagEntries.get(i).kind;
        shape.saveState(state);
        shape.drawDefault(flagEntries.get(i));
        flagEntries.set(i, state);

        // A 0x4000 bit in the kind sets needLabelEvent, so event 16 is sent at the end.
        if ((state.kind & 0x4000) > 0)
          needLabelEvent = true;

        doc.extendDirtyBounds(shape.getBoundsFor(15));
      }
    }

    boolean shapesChanged = false;
    // Shapes recorded as inserted are removed again
    for (int i = 0; i < shapeChanges.size(); i++)
    {
      // Inserted shapes (code 1) are taken out in a pass of their own, before the second pass puts
      // deleted, reparented and detached shapes back.
      ElementState orgChange = shapeChanges.get(i);

      // remove inserted shape
      if (orgChange.originX == 1)
      {
        // An originY equal to the page's own id selects the page itself as parent; otherwise the
        // parent is looked up by id, and a missing parent skips the entry.
        Shape op, sh = (orgChange.originY == doc.getId() ?
          doc : doc.getNodeById(orgChange.originY));

        if (sh == null)
          continue;

        op = sh;
        DiagramShape np = doc.getShapeById(orgChange.extentY);

        if (op == null || np == null)
          continue;

        // Note label changes
        if (np.asListener() != null && np.asListener().isLabelSet())
          needLabelEvent = true;

        // The shape is retained and parked in target before removeChild; the matching release
        // happens when undo inserts it again.
        np.retain();
        orgChange.target = np;
        np.clearHover(false);
        op.removeChild(np);
        doc.extendDirtyBounds(orgChange.target.getBoundsFor(15));
        shapesChanged = true;
      }
    }

    for (int i = 0; i < shapeChanges.size(); i++)
    {
      ElementState orgChange = shapeChanges.get(i);

      switch (orgChange.originX)
      {
        // reinsert after the previous sibling
        case 0:
        {
          // Puts a held deleted shape back under its recorded parent, passing the shape found for
          // extentX to insertBefore. Entries from deleteShapes start with target null and are
          // skipped here until undo has removed and parked the shape. Afterwards target is
          // released and cleared.
          Shape op, sh = (orgChange.originY == doc.getId() ? doc : doc.getNodeById(orgChange.originY));
          if (sh == null)
            continue;

          op = sh;
          if (op != null && orgChange.target != null)
          {
            sh = op.findById(orgChange.extentX, false);
            op.insertBefore(orgChange.target, sh, true);

            // Note label changes
            if (orgChange.target.asListener() != null && orgChange.target.asListener().isLabelSet())
              needLabelEvent = true;
            orgChange.target.clearHover(true);
            orgChange.target.release();
            doc.extendDirtyBounds(orgChange.target.getBoundsFor(15));
            orgChange.target = null;
            shapesChanged = true;
          }

          break;
        }
        // swap shapes
        case 2:
        {
          // Finds the live child with id extentY and keeps ps as the child just before it, or null
          // when it is first. If the loop runs off the end, j equals the child count and the entry
          // is skipped.
          Shape os = doc.getNodeById(orgChange.originY);

          if (os == null)
            continue;

          Shape sh = null, ps = null;
          int j = 0;
          while (j < os.getChildCount())
          {
            sh = os.getChild(j);
            if (sh.getId() == orgChange.extentY)
              break;
            j++;
            ps = sh;
          }

          DiagramShape op = null;
          if (j < os.getChildCount() && sh != null)
            op = sh.asDiagramShape();

          if (op == null)
            continue;

          // The stored copy takes the live shape's place and the live shape becomes the stored
          // one, so the next replay swaps them back. Example: children [A, X, B], with X live and
          // copy X' held: X' is inserted with A as the reference and X is parked in target.
          DiagramShape np = orgChange.target;
          op.retain();
          os.removeChild(op);
          os.insertBefore(np, ps, true);
          np.release();
          doc.extendDirtyBounds(op.getBoundsFor(15));
          doc.extendDirtyBounds(np.getBoundsFor(15));
          orgChange.target = op;
          break;
        }
        // adjust position
        case 3:
        {
          Shape os = doc.getNodeById(orgChange.originY);
          DiagramShape op = doc.getShapeById(orgChange.extentY);
          if (op == null || os == null)
            continue;

          // If there is no sibling, '0' is assigned.
          int siblingId;
          Shape ps;

          // The shape's current previous sibling id (0 when it is first) is saved before the shape
          // moves to the recorded position, and extentX takes that saved id. Example: recorded
          // extentX 7 and current sibling 9: the shape is inserted relative to 7 and extentX
          // becomes 9, so the next replay moves it back.
          doc.extendDirtyBounds(op.getBoundsFor(15));
          ps = op.getPreviousSibling();
          siblingId = ps != null ? ps.getId() : 0;
          op.retain();
          os.removeChild(op);
          ps = doc.getNodeById(orgChange.extentX);
          os.insertBefore(orgChange.target, ps, true);
          doc.extendDirtyBounds(orgChange.target.getBoundsFor(15));
          orgChange.target.release();
          orgChange.extentX = siblingId;
          orgChange.target = op;
          break;
        }
      }
    }

    // Set the selected shapes
    doc.reorderChildren(selectedIds);
    selectedIds.clear();
    selectedIds.addAll(sl);
    // Event 6 is sent on every replay that gets this far. Event 16 follows only when a label topic
    // or a 0x4000 flag was touched, and event 4 only when a code 0 or code 1 entry moved a shape.
    controller.notifyDocEvent(6);

    if (needLabelEvent)
      controller.notifyDocEvent(16);

    if (shapesChanged)
      controller.notifyDocEvent(4);

    LiveDataBus bus = LiveDataBus.getInstance();
    bus.getChannel("bus_key_doc_active_shape_change").setValue(doc.getDocumentModel().getController().getSelectedShape());
    return super.applyChanges();
  }


  /****************************************************************************
  // Name: undo
  // Purpose: undo the command
  ****************************************************************************/
  @Override
  public boolean undo()
  {
    if (doc == null)
      return false;

    EditorController controller = doc.getDocumentModel().getController();
    if (doc == null || controller == null)
      return false;

    int i;
    boolean needLabelEvent = false, shapesInserted = false;

    restoreState();

    Vector<Integer>sl = new Vector<>();
    // As in execute, sl captures the ids before anything moves.
    collectIds(doc, sl);

    // first remove shapes
    for (i = 0; i < shapeChanges.size(); i++)
    {
      ElementState orgChange = shapeChanges.get(i);

      switch (orgChange.originX)
      {
        // remove the reinserted shape
        case 0:
        {
          // Removes a shape that execute put back and parks it in target with a retain, clearing
          // its line ids when it is a topic.
          Shape op = doc.getNodeById(orgChange.originY);
          DiagramShape np = doc.getShapeById(orgChange.extentY);

          if (op == null || np == null)
            continue;

          // Note label changes and clear the line ids
          if (np.asListener() != null)
          {
            if (np.asListener().isLabelSet())
              needLabelEvent = true;
            np.asListener().clearLineIds();
          }

          np.retain();
          orgChange.target = np;
          np.clearHover(false);
          op.removeChild(np);
          doc.extendDirtyBounds(orgChange.target.getBoundsFor(15));
          shapesInserted = true;
          break;
        }

        case 2:
        {
          // Same swap as in execute; because the swap is symmetric, running it again reverses the
          // last run.
          Shape os = doc.getNodeById(orgChange.originY);
          if (os == null)
            continue;

          Shape sh = null, ps = null;
          int j = 0;
          while (j < os.getChildCount())
          {
            sh = os.getChild(j);
            if (sh.getId() == orgChange.extentY)
              break;
            j++;
            ps = sh;
          }

          DiagramShape op = null;
          if (j < os.getChildCount() && sh != null)
            op = sh.asDiagramShape();
          if (op == null)
            continue;

          DiagramShape np = orgChange.target;
          op.retain();
          os.removeChild(op);
          os.insertBefore(np, ps, true);
          np.release();
          doc.extendDirtyBounds(op.getBoundsFor(15));
          doc.extendDirtyBounds(np.getBoundsFor(15));
          orgChange.target = op;
          break;
        }

        case 3: // adjust position
        {
          // Same position swap as in execute, so extentX and target alternate between the two
          // placements.
          Shape os = doc.getNodeById(orgChange.originY);
          DiagramShape op = doc.getShapeById(orgChange.extentY);

          if (op == null || os == null)
            continue;

          // If there is no sibling, '0' is assigned.
          int siblingId;

          doc.extendDirtyBounds(op.getBoundsFor(15));
          Shape ps = op.getPreviousSibling();
          siblingId = ps != null ? ps.getId() : 0;
          op.retain();
          os.removeChild(op);
          ps = doc.getNodeById(orgChange.extentX);
          os.insertBefore(orgChange.target, ps, true);
          doc.extendDirtyBounds(orgChange.target.getBoundsFor(15));
          orgChange.target.release();
          orgChange.extentX = siblingId;
          orgChange.target = op;
          break;
        }
      }
    }

    // Now reinsert shapes
    for (i = 0; i < shapeChanges.size(); i++)
    {
      ElementState change = shapeChanges.get(i);
      if (change.originX == 1)
      {
        // Inserted shapes parked by insertShapes or by execute go back under their parent, placed
        // relative to the shape with id extentX. Target is then released and cleared so execute
        // can park it again.
        Shape sh, op = doc.getNodeById(change.originY);
        sh = change.target;
        if (op != null && sh != null)
        {
          op.insertBefore(sh, op.findById(change.extentX, false), true);

          if (sh.asListener() != null)
          {
            if (sh.asListener().isLabelSet())
              needLabelEvent = true;
            sh.asListener().clearLineIds();
          }

          change.target.clearHover(true);
          change.target.release();
          doc.extendDirtyBounds(change.target.getBoundsFor(15));
          change.target = null;
          shapesInserted = true;
        }
      }
    }

    // Apply flags
    for (i = flagEntries.size() - 1; i >= 0; i--)
    {
      // Running from last to first means that when a shape has several entries, the one recorded
      // earliest is drawn last. Example: with entries E1 then E2 for one shape, E2's snapshot is
      // applied, then E1's, leaving the state E1 captured.
      DiagramShape shape = doc.getShapeById(flagEntries.get(i).start);
      if (shape != null)
      {
        doc.extendDirtyBounds(shape.getBoundsFor(15));
        TextRunState state = new TextRunState();
        state.kind = flagEntries.get(i).kind;
        shape.saveState(state);
        shape.drawDefault(flagEntries.get(i));
        flagEntries.set(i, state);

        if ((state.kind & 0x4000) > 0)
          needLabelEvent = true;

        doc.extendDirtyBounds(shape.getBoundsFor(15));
      }
    }

    // Now reorder
    doc.reorderChildren(selectedIds);
    selectedIds.clear();
    selectedIds.addAll(sl);
    controller.notifyDocEvent(6);
    if (needLabelEvent)
      controller.notifyDocEvent(16);
    if (shapesInserted)
      controller.notifyDocEvent(4);

    LiveDataBus bus = LiveDataBus.getInstance();
    bus.getChannel("bus_key_doc_active_shape_change").setValue(doc.getDocumentModel().getController().getSelectedShape());

    return super.applyChanges();
  }


  /****************************************************************************
  // Name: deleteShape
  // Purpose: delete a shape
  ****************************************************************************/
  public void deleteShape(DiagramShape shape)
  {
    Vector<DiagramShape> sl = new Vector<>();
    sl.add(shape);
    deleteShapes(sl);
  }


  /****************************************************************************
  // Name: deleteShapes
  // Purpose: adds a vector of shape to be deleted
  ****************************************************************************/
  public void deleteShapes(Vector<DiagramShape> v)
  {
    // Records each shape as a code 0 entry holding its parent id and previous sibling id, with
    // target null; the shape is not taken out of the tree here.
    int i, j;

    if (doc == null || v.size() == 0)
      return;

    boolean isAllMarks = true;  // track whether all shapes are marks, in which case no event is sent

    for (i = 0; i < v.size(); i++)
    {
      DiagramShape shape = v.get(i);
      if (shape == null) continue;
      // Look for shape id in flags
      for (j = flagEntries.size() - 1; j > -1; j--)
      {
        // Only the most recently added flag entry for the shape is dropped, because the scan runs
        // from the end and stops at the first match.
        if (shape.getId() == flagEntries.get(j).start)
        {
          flagEntries.remove(j);
          break;
        }
      }

      // A shape that already has a record keeps its first record and is not recorded again.
      if (containsShape(shape.getId()))
        continue;

      // A parentless shape is handed to insertNode before its parent and sibling ids are read.
      if (shape.getParent() == null)
        doc.insertNode(shape);

      if (shape.getShapeType() != ElementId.ID4_Mark)
        isAllMarks = false;

      // Save shape
      ElementState state = new ElementState();

      state.extentY = shape.getId();
      state.target = null;
      state.originY = (shape.getParent() != null ? shape.getParent().getId() : 0);

      Shape ps = shape.getPreviousSibling();
      state.extentX = ps != null ? ps.getId() : 0;
      state.originX = 0;
      shapeChanges.add(state);

      if (shape.asListener() != null)
        shape.asListener().getSuperId();
    }

    // computeConnectionSites receives the whole input vector, including shapes skipped above.
    doc.computeConnectionSites(v);

    // Send the delete event.
    EditorController controller = doc.getDocumentModel().getController();
    if (controller != null)
    {
      // Event 2 is withheld when every non-null shape is a mark; a vector holding only nulls also
      // sends nothing.
      if (!isAllMarks)
        controller.notifyDocEvent(2);
    }
  }


  /****************************************************************************
  // Name: reparentShape
  // Purpose: reparent a shape
  ****************************************************************************/
  public void reparentShape(DiagramShape shape)
  {
    if (shape == null) return;

    Vector<DiagramShape> sl;

    // A styled shape is expanded by collectIfNotConnector into the list passed on; any other shape
    // is passed alone.
    if (shape.asStyled() == null)
    {
      sl = new Vector<>();
      sl.add(shape);
    }
    else
    {
      sl = new Vector<>();
      shape.asStyled().collectIfNotConnector(sl, false);
    }
    reparentShapes(sl);
  }


  /****************************************************************************
  // Name: reparentShapes
  // Purpose: adds a vector of shape to be reparented
  ****************************************************************************/
  public void reparentShapes(Vector<DiagramShape> v)
  {
    for (int i = 0; i < v.size(); i++)
    {
      DiagramShape shape = v.get(i);
      if (shape == null) continue;
      if (containsShape(shape.getId())) continue;

      // Keep a copy of the old shape
      DiagramShape ds = shape.copyShape(7);
      ds.asDiagramShape();
      ds.retain();

      // Save shape state
      ElementState state = new ElementState();
      state.extentY = shape.getId();
      state.originY = (shape.getParent() != null ? shape.getParent().getId() : 0);
      state.originX = 2;
      state.target = ds;

      Shape ps = shape.getPreviousSibling();
      state.extentX = ps != null ? ps.getId() : 0;
      shapeChanges.add(state);
    }
  }


  /****************************************************************************
  // Name: flagShape
  // Purpose: flags a shape
  ****************************************************************************/
  public void flagShape(DiagramShape shape, int flags)
  {
    if (shape == null) return;

    Vector<DiagramShape> sl;
    // Expanded the same way as in reparentShape before the flags are recorded.
    if (shape.asStyled() == null)
    {
      sl = new Vector<>();
      sl.add(shape);
    }
    else
    {
      sl = new Vector<>();
      shape.asStyled().collectIfNotConnector(sl, false);
    }
    flagShapes(sl, flags);
  }


  /****************************************************************************
  // Name: flagShapes
  // Purpose: saves the flagged state of a vector of shapes
  ****************************************************************************/
  public void flagShapes(Vector<DiagramShape> v, int flags)
  {
    for (int i = 0; i < v.size(); i++)
    {
      DiagramShape shape = v.get(i);
      if (shape == null) continue;
      if (containsShape(shape.getId())) continue;

      // When bit 0x8000 is requested and the shape is a topic whose text style is active, 0x2000
      // is added to the requested flags.
      if ((flags & 0x8000) != 0 && shape.asListener() != null)
        if (shape.asListener().getShapeTextStyle().isActive())
          flags |= 0x2000;
      // A snapshot is recorded only if it adds a bit, using the ORed kinds from flagsFor. Example:
      // existing kinds 1 and 2 give 3, so a request of 1 is skipped while a request of 5 is
      // recorded, since 3 & 5 = 1.
      if ((flagsFor(shape.getId()) & flags) == flags)
        continue;

      // Make copy and save properties
      TextRunState state = new TextRunState();
      state.kind = flags;
      shape.saveState(state);
      flagEntries.add(state);
    }
  }


  /****************************************************************************
  // Name: insertShape
  // Purpose: adds a shape to the doc
  ****************************************************************************/
  public void insertShape(DiagramShape shape)
  {
    if (shape == null) return;

    Vector<DiagramShape> v = new Vector<>();
    v.add(shape);
    insertShapes(v);
  }


  /****************************************************************************
  // Name: insertShapes
  // Purpose: adds a vector of shapes to the doc
  ****************************************************************************/
  public void insertShapes(Vector<DiagramShape> v)
  {
    int i, j;

    // An empty vector records nothing and sends no event.
    if (v.size() == 0) return;

    // oldSize marks where this call's records begin in shapeChanges, so the final loop handles
    // only them.
    int oldSize = shapeChanges.size();
    Vector<DiagramShape> inserted = new Vector<>();

    for (i = 0; i < v.size(); i++)
    {
      DiagramShape shape = v.get(i);
      if (shape == null)
        continue;

      if (containsShape(shape.getId()))
        continue;

      // Save shape
      ElementState state = new ElementState();

      // Each new shape is recorded as code 1 with itself as target; the sibling id and the removal
      // are handled after the unlinking pass.
      state.extentY = shape.getId();
      state.originY = (shape.getParent() != null ? shape.getParent().getId() : 0);
      state.originX = 1;
      state.target = shape;
      shapeChanges.add(state);
      inserted.add(shape);
    }

    // now unlink shapes
    for (i = 0; i < inserted.size(); ++i)
    {
      // This pass cuts each inserted shape's links to shapes that are not recorded here. Every
      // such shape changed first gets a kind 1 snapshot, unless flagsFor already shows bit 1, so
      // its earliest state is the one kept.
      MindShape ms = inserted.get(i).asEdge();
      if (ms == null)
        continue;

      // Detach from the super topic
      if (ms.getSuperId() != 0)
      {
        MindShape sm = ms.getSuperTopic();
        if (sm != null && !containsShape(sm.getId()))
        {
          if ((flagsFor(sm.getId()) & 1) == 0)
          {
            TextRunState state = new TextRunState();
            state.kind = 1;
            sm.saveState(state);
            flagEntries.add(state);
          }
          sm.removeSubShape(ms);
        }
      }

      // Detach the topic's connectors
      if (ms.asListener() != null)
      {
        Topic om = ms.asListener();
        // Connectors are detached only for topics with a layer index above 0, but line ids are
        // cleared for every topic.
        if (om.getLayerIndex() > 0)
        {
          Vector<BoundaryShape> vsl = new Vector<>();
          TextRunState state;
          om.collectConnectors(vsl);
          for (j = 0; j < vsl.size(); j++)
          {
            if ((flagsFor(vsl.get(j).getId()) & 1) == 0)
            {
              state = new TextRunState();
              state.kind = 1;
              vsl.get(j).saveState(state);
              flagEntries.add(state);
            }
            vsl.get(j).detachShape(om, false);
          }
        }
        om.clearLineIds();
      }

      // Connectors
      if (ms.asRect() != null)
      {
        // Both ends of a connector drop its id: the to-shape through removeRelatFrom and the
        // from-shape through removeRelatTo.
        ConnectorShape cm = ms.asRect();
        MindShape os = cm.getToShape();
        if (os != null && !containsShape(os.getId()))
        {
          if ((flagsFor(os.getId()) & 1) == 0)
          {
            TextRunState state = new TextRunState();
            state.kind = 1;
            os.saveState(state);
            flagEntries.add(state);
          }
          os.removeRelatFrom(cm.getId());
        }
        os = cm.getFromShape();
        if (os != null && !containsShape(os.getId()))
        {
          if ((flagsFor(os.getId()) & 1) == 0)
          {
            TextRunState state = new TextRunState();
            state.kind = 1;
            os.saveState(state);
            flagEntries.add(state);
          }
          os.removeRelatTo(cm.getId());
        }
      }

      // Callouts
      if (ms.asGroup() != null)
      {
        CalloutShape om = ms.asGroup();
        MindShape sm = om.getAnchorShape();
        // The anchor is changed only when it is a topic without a record here.
        if (sm != null && !containsShape(sm.getId()) && sm.asListener() != null)
        {
          if ((flagsFor(sm.getId()) & 1) == 0)
          {
            TextRunState state = new TextRunState();
            state.kind = 1;
            sm.saveState(state);
            flagEntries.add(state);
          }
          sm.asListener().removeSubShape(om);
        }
      }

      // Boundary shapes
      if (ms.asLine() != null)
      {
        BoundaryShape om = ms.asLine();
        Vector<Topic> cl = new Vector<>();
        int id;

        // For each child topic without a record, the sort order becomes the first connector id
        // other than this boundary's, or 0 when none remains. Example: ids [12, 30] with the
        // boundary at 12 give 30.
        om.collectChildren(cl, true);

        for (j = 0; j < cl.size(); j++)
        {
          Topic hs = cl.get(j);
          if (containsShape(hs.getId()))
            continue;

          Vector<Integer> id_list = new Vector<>();
          hs.collectConnectorIds(id_list);

          for (int k = id_list.size() - 1; k >= 0; --k)
            if (id_list.get(k) == om.getIdValue())
              id_list.remove(k);

          id = id_list.size() > 0 ? id_list.firstElement() : 0;
          hs.setSortOrder(id);
        }
      }
    }

    // Save the previous sibling id and detach the new shapes
    boolean hasTopics = false;
    // Previous sibling ids are read after the unlinking pass and just before each removal, so they
    // match the tree at the moment the shape leaves it. Shapes with no parent are recorded but not
    // removed or retained.
    for (; oldSize < shapeChanges.size(); oldSize++)
    {
      ElementState state = shapeChanges.get(oldSize);
      Shape cs = state.target.getPreviousSibling();
      state.extentX = cs != null ? cs.getId() : 0;
      if (state.target.asListener() != null)
        hasTopics = true;
      if (state.target.getParent() != null)
      {
        state.target.retain();
        state.target.getParent().removeChild(state.target);
      }
    }

    EditorController ec = doc.getDocumentModel().getController();
    // Event 3 is sent only when at least one shape recorded by this call is a topic and a
    // controller exists.
    if (hasTopics && ec != null)
      ec.notifyDocEvent(3);
  }


  /****************************************************************************
  // Name: detachShape
  // Purpose: detaches a shape from its parent
  ****************************************************************************/
  public void detachShape(DiagramShape shape)
  {
    if (doc == null || shape == null)
      return;

    // Unlike insertShapes, the shape is recorded as code 3 and removed at once with a retain.
    // Target keeps pointing at it, so execute and undo can move it between the recorded and
    // current positions.
    if (containsShape(shape.getId()))
      return;

    // Save shape
    ElementState state = new ElementState();
    state.extentY = shape.getId();
    state.target = shape;
    state.originY = (shape.getParent() != null ? shape.getParent().getId() : 0);

    // If there is no sibling, '0' is assigned.
    Shape ps = shape.getPreviousSibling();
    state.extentX = ps == null ? 0 : ps.getId();
    state.originX = 3;
    shapeChanges.add(state);

    if (shape.getParent() != null)
    {
      shape.retain();
      shape.getParent().removeChild(shape);
    }
  }


  /****************************************************************************
  // Name: flagAllShapes
  // Purpose: adds shape flags to all shapes
  ****************************************************************************/
  public void flagAllShapes(int flags, boolean adjustText)
  {
    if (doc == null)
      return;

    // Bit 0x80000 combined with the theme effect pulls in 0x1a0.
    if (doc.getColorTheme().isEffectEnabled() && (flags & 0x80000) != 0)
      flags |= 0x1a0;

    // Only direct children of the page are visited; flagShape expands the styled ones.
    for (int i = 0; i < doc.getChildren().size(); i++)
    {
      DiagramShape shape = doc.getChildren().get(i).asDiagramShape();
      if (shape == null) continue;

      // Picture-like shapes only get flag 2
      if (shape.isPictureLike())
        flagShape(shape, 2);
      else
      {
        int calcFlags = flags;
        // A locked shape that doesn't request 0x2000 loses bit 2. With adjustText it also loses
        // bit 1 unless it has flag 8192, and if nothing remains it is skipped. Example: flags 3
        // without 8192 become 3 & ~2 = 1, then 0, so the shape is skipped.
        if (shape.isLocked() && (calcFlags & 0x2000) == 0)
        {
          // Locked shapes drop flag 2
          calcFlags &= ~2;
          if (adjustText)
          {   // adjusting text
            if (!shape.hasFlag(8192))
              calcFlags &= ~1;
          }
          if (calcFlags == 0)
            continue;
        }
        // Text, line and group shapes also get bit 4.
        if (shape.asText() != null || shape.asLine() != null || shape.asGroup() != null)
          calcFlags |= 4;
        flagShape(shape, calcFlags);
      }
    }
  }


  /****************************************************************************
   // Name: flagAllShapesWith
   // Purpose: adds shape flags to all shapes
   ****************************************************************************/
  public void flagAllShapesWith(int flags, int additionalFlags)
  {
    if (doc == null)
      return;

    // Same expansion as flagAllShapes, but locked shapes keep every bit and additionalFlags is
    // ORed in. Example: flags 1 with additional 8 on a text shape give 13.
    if (doc.getColorTheme().isEffectEnabled() && (flags & 0x80000) != 0)
      flags |= 0x1a0;

    for (int i = 0; i < doc.getChildren().size(); i++)
    {
      DiagramShape shape = doc.getChildren().get(i).asDiagramShape();
      if (shape == null) continue;

      // Picture-like shapes only get flag 2
      if (shape.isPictureLike())
        flagShape (shape, 2);
      else
      {
        int textFlags = 0;
        if (shape.asText() != null || shape.asLine() != null ||
            shape.asGroup() != null)
          textFlags =  4;
        flagShape(shape, flags|textFlags|additionalFlags);
      }
    }
  }


  /****************************************************************************
  // Name: flagsFor
  // Purpose: returns the entry flags for a specific id
  ****************************************************************************/
  public int flagsFor(int id)
  {
    int ret = 0;
    // Iterates over a copy of the list. The result ORs the kinds of every entry for the id, or is
    // 0 when there is none. Example: kinds 1 and 4 give 5.
    Vector<TextRunState> v = new Vector<>(flagEntries);

    for (int i = 0; i < v.size(); i++)
      if (v.get(i).start == id)
        ret |= v.get(i).kind;

    return ret;
  }


  /****************************************************************************
  // Name: isEmpty
  // Purpose: returns true if nothing has been recorded
  ****************************************************************************/
  public boolean isEmpty()
  {
    return flagEntries.size() == 0 && shapeChanges.size() == 0;
  }


  /****************************************************************************
  // Name: containsShape
  // Purpose: returns true if a shape change is recorded for the id
  ****************************************************************************/
  public boolean containsShape(int id)
  {
    // Only shape records are checked; flag entries do not count.
    for (int i = 0; i < shapeChanges.size(); i++)
      if (shapeChanges.get(i).extentY == id)
        return true;
    return false;
  }


  /****************************************************************************
  // Name: refreshEntry
  // Purpose: Refreshes the new position of a shape entry after its been moved
  ****************************************************************************/
  public void refreshEntry(DiagramShape shape)
  {
    if (shape == null) return;
    int i;
    // Only the first record for the id is updated, and with no record nothing changes. The parent
    // and previous sibling are read from the shape's current position, with 0 for either when it
    // is absent.
    for (i = 0; i < shapeChanges.size(); i++)
      if (shapeChanges.get(i).extentY == shape.getId())
        break;
    if (i < shapeChanges.size())
    {
      Shape ts;
      ts = shape.getParent();
      shapeChanges.get(i).originY = ts != null ? ts.getId() : 0;
      ts = shape.getPreviousSibling();
      shapeChanges.get(i).extentX = ts != null ? ts.getId() : 0;
    }
  }
}

//==============================================================================
// END OF FILE
//==============================================================================
