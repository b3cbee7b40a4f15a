/*
 * Manages grouping, collapsing and drill state for topics on a mind-map page. Recursive walkers
 * find the deepest or shallowest editing topics and the shapes tied to a topic, and helper
 * routines write toggler ids, driller ids and collapsed flags across those sets. Each public
 * *Async method submits a Runnable to the shared worker pool, so it returns at once and its work
 * runs later on a worker thread. Most of those runnables work in the same order: resolve page,
 * document model and editor (returning quietly on null), clear flag 4096 on the affected shapes,
 * optionally open and release a named ActionManager session, change ids and flags, then relayout
 * through MapLayoutHelper, refresh handles and send editor event 15. The walkers share depth state
 * through one-element int arrays, used as mutable counters across the recursion, and fill Vectors
 * supplied by the caller.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import app.edit.command.ActionManager;
import app.editor.control.EditorController;
import app.executor.ThreadPools;
import app.format.types.ElementId;
import app.livedata.LiveDataBus;
import com.melnoro.edbean.edobject.Enum.LayoutMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Holds only static methods and no fields. Every method works either on the topics it is given or,
 * for the map-wide actions, on the active map of PageManager's current page.
 */
public class LayoutUtil
{
   /**
    * Clears the collapsed state and the toggler links of the topic's subtree.
    */
   public static void resetLayout(Topic topic)
   {
      resetLayoutRecursive(topic);
   }

   /**
    * Counterpart of resetLayout. It delegates to applyLayoutRecursive, which collapses each topic
    * that has children and points the toggler ids of its subtree at the parent topic's id.
    */
   public static void applyLayout(Topic topic)
   {
      applyLayoutRecursive(topic);
   }

   /**
    * Walks down through non-editing topics looking for editing ones. array2[0] is the current
    * depth and array[0] the deepest level found so far; both are shared by reference across the
    * recursion. Every editing topic reached goes into vector whatever its depth, and the walk does
    * not descend below it; instead its direct children become candidates at depth array2[0] + 1. A
    * deeper level clears vector2 and restarts it, an equal level appends, and a shallower level is
    * ignored. Example: with array {0} and array2 {1}, an editing child E with children X and Y
    * gives array {2}, vector [E], vector2 [X, Y].
    */
   public static void findDeepestChildren(DiagramPage documentRef, Topic topic, Vector<Topic> vector, Vector<Topic> vector2, int[] array, int[] array2)
   {
      for (int i = 0; i < topic.getChildCount(); i++)
      {
         Topic mShapeById8 = documentRef.getTopicById(topic.getChildIds().get(i));
         // Child ids that no longer resolve to a topic are skipped along with their subtree.
         if (mShapeById8 == null)
         {
            continue;
         }
         if (!mShapeById8.isEditing())
         {
            // Depth is raised only for the recursive call and lowered after it, so every sibling
            // is measured at the same depth.
            array2[0]++;
            findDeepestChildren(documentRef, mShapeById8, vector, vector2, array, array2);
            array2[0]--;
         } else
         {
            if (!vector.contains(mShapeById8))
            {
               vector.add(mShapeById8);
            }
            for (int j = 0; j < mShapeById8.getChildCount(); j++)
            {
               Topic mShapeById9 = documentRef.getTopicById(mShapeById8.getChildIds().get(j));
               if (mShapeById9 != null)
               {
                  // The grandchild level is compared with the best level so far. The contains
                  // check keeps vector2 free of duplicates when several editing topics share that
                  // level.
                  if (array[0] == array2[0] + 1)
                  {
                     if (!vector2.contains(mShapeById9))
                     {
                        vector2.add(mShapeById9);
                     }
                  } else if (array[0] < array2[0] + 1)
                  {
                     array[0] = array2[0] + 1;
                     vector2.clear();
                     vector2.add(mShapeById9);
                  }
               }
            }
         }
      }
   }

   /**
    * Finds the deepest stopping points under topic. A child that has no children, or is editing,
    * ends the descent; every other child is walked with array2[0] raised by one. array[0] holds
    * the best depth. At a deeper level both lists are cleared and restarted. At an equal level the
    * parent topic goes into vector and the stopping child into vector2, each without duplicates,
    * so the two lists are sets rather than aligned pairs. Example: with array {0} and array2 {0},
    * topic B with leaf child L is at depth 1, so array becomes {1}, vector [B] and vector2 [L].
    */
   public static void findDeepestPair(DiagramPage documentRef, Topic topic, Vector<Topic> vector, Vector<MindShape> vector2, int[] array, int[] array2)
   {
      for (int i = 0; i < topic.getChildCount(); i++)
      {
         Topic mShapeById6 = documentRef.getTopicById(topic.getChildIds().get(i));
         if (mShapeById6 != null)
         {
            if (mShapeById6.getChildCount() == 0 || mShapeById6.isEditing())
            {
               if (array[0] == array2[0] + 1)
               {
                  if (!vector.contains(topic))
                  {
                     vector.add(topic);
                  }
                  if (!vector2.contains(mShapeById6))
                  {
                     vector2.add(mShapeById6);
                  }
               } else if (array[0] < array2[0] + 1)
               {
                  array[0] = array2[0] + 1;
                  vector.clear();
                  vector.add(topic);
                  vector2.clear();
                  vector2.add(mShapeById6);
               }
            } else
            {
               array2[0]++;
               findDeepestPair(documentRef, mShapeById6, vector, vector2, array, array2);
               array2[0]--;
            }
         }
      }
   }

   /**
    * Sets driller ids for groupTopic on a worker thread. Every shape gathered by addSelfTo gets
    * the group's id value as its driller id, except the group itself and edit-locked shapes, and
    * the group is flipped. Nothing changes for a null topic, for one whose shape type is
    * ID4_MainIdea, or when the page, document model or editor is missing.
    */
   public static void ungroupAsync(Topic groupTopic)
   {
      ThreadPools.getWorkerPool().submit(new Runnable()
      {
         @Override
         public void run()
         {
            if (groupTopic == null || groupTopic.getShapeType() == ElementId.ID4_MainIdea)
            {
               return;
            }
            DiagramPage documentRef = groupTopic.getDocument();
            if (documentRef == null)
            {
               return;
            }
            BackgroundController document2 = documentRef.getDocumentModel();
            if (document2 == null)
            {
               return;
            }
            EditorController editor = document2.getEditor();
            if (editor == null)
            {
               return;
            }
            Vector connected = new Vector();
            // addSelfTo fills the raw Vector; elements are treated as MindShape wherever they are
            // read.
            groupTopic.addSelfTo(connected);
            for (int i = 0; i < connected.size(); i++)
            {
               ((MindShape) connected.get(i)).clearFlags(4096);
            }
            // An empty gather ends the work before any ActionManager session is opened.
            if (connected.size() < 1)
            {
               return;
            }
            // The session for action 32 is opened, notified with command 3 and released before any
            // driller id changes, so notifyCommand runs against the state as it was before these
            // changes.
            ActionManager.startNamedSession(documentRef, ActionManager.getActionName(32));
            ActionManager.notifyCommand(3);
            ActionManager.release();
            for (int j = 0; j < connected.size(); j++)
            {
               // The group is excluded by identity. isEditLocked(false) leaves locked shapes
               // without a driller id.
               if (connected.get(j) != groupTopic && !((MindShape) connected.get(j)).isEditLocked(false))
               {
                  ((MindShape) connected.get(j)).setDrillerId(groupTopic.getIdValue());
               }
            }
            groupTopic.setFlipped(true);
            // A selection that is edit-locked, either itself or through its parent layer, is
            // dropped. Otherwise only its handles are redrawn.
            DiagramShape selectedShape = editor.getSelectedShape();
            SelectTool editor2 = editor.getEditor();
            if (selectedShape != null && editor2 != null)
            {
               if (selectedShape.isEditLocked(false))
               {
                  editor2.select(null);
               } else if (selectedShape.getParentLayer() != null && selectedShape.getParentLayer().isEditLocked(false))
               {
                  editor2.select(null);
               } else
               {
                  editor2.updateHandles(false);
               }
            }
            // When getVisibleAncestor finds an ancestor, the group's super id is re-pointed at the
            // page root topic's id.
            if (groupTopic.getVisibleAncestor(false) != null)
            {
               groupTopic.setSuperId(documentRef.getRootTopic().getId());
            }
            // Relayout runs after all id changes. Event 15 and a TRUE post on the drill channel
            // follow, in that order.
            MapLayoutHelper.relayoutMap(documentRef);
            editor.notifyDocEvent(15);
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_change_drill", Boolean.class).post(Boolean.TRUE);
         }
      });
   }

   /**
    * Resets every root topic of the active map through resetLayout, then relayouts and refreshes.
    * The current page, its editor and its active map must all exist; otherwise nothing happens.
    */
   public static void resetAllLayoutAsync()
   {
      ThreadPools.getWorkerPool().submit(new Runnable()
      {
         @Override
         public void run()
         {
            if (PageManager.getCurrentPage() == null)
            {
               return;
            }
            EditorController editor = PageManager.getCurrentPage().getEditor();
            if (editor == null)
            {
               return;
            }
            DiagramPage activeMap = editor.getActiveMap();
            if (activeMap == null)
            {
               return;
            }
            // An empty map skips the session and the reset loop but still relayouts and refreshes.
            Vector<Topic> rootTopics = new Vector<Topic>();
            activeMap.collectRootTopics(rootTopics);
            // At most one session (action 31) is opened, and only when hasStateInChain reports
            // true for some root. The break stops at the first match, so several qualifying roots
            // still produce a single session.
            for (int i = 0; i < rootTopics.size(); i++)
            {
               if (LayoutUtil.hasStateInChain(rootTopics.get(i), Boolean.TRUE))
               {
                  ActionManager.startNamedSession(activeMap, ActionManager.getActionName(31));
                  ActionManager.notifyCommand(3);
                  ActionManager.release();
                  break;
               }
            }
            // Every root is reset whether or not a session was opened.
            for (int j = 0; j < rootTopics.size(); j++)
            {
               LayoutUtil.resetLayout(rootTopics.get(j));
            }
            MapLayoutHelper.relayoutMap(activeMap);
            DiagramShape selectedShape = editor.getSelectedShape();
            SelectTool editor2 = editor.getEditor();
            if (selectedShape != null && editor2 != null)
            {
               editor2.updateHandles(false);
            }
            activeMap.refreshLayout();
            editor.notifyDocEvent(15);
         }
      });
   }

   /**
    * Zeroes the toggler id of every shape collectRelated returns for the topic. Each existing
    * child, and the theme shape found through that child's toSuperId, is zeroed as well before the
    * recursion. Children whose ids no longer resolve are skipped along with their subtree.
    */
   public static void resetLayoutRecursive(Topic topic)
   {
      topic.setCollapsed(false);
      Vector<MindShape> vector = new Vector<MindShape>();
      // collectRelated starts from an empty vector and adds the topic first, so the topic's own
      // toggler id is zeroed here too.
      collectRelated(topic.getDocument(), topic, vector);
      for (int i = 0; i < vector.size(); i++)
      {
         vector.get(i).setTogglerId(0);
      }
      for (int j = 0; j < topic.getChildIds().size(); j++)
      {
         Topic mShapeById4 = topic.getDocument().getTopicById(topic.getChildIds().get(j));
         if (mShapeById4 != null)
         {
            mShapeById4.setTogglerId(0);
            MindShape themeShapeById = topic.getDocument().getShapeThemeById(mShapeById4.getToSuperId());
            if (themeShapeById != null)
            {
               themeShapeById.setTogglerId(0);
            }
            resetLayoutRecursive(mShapeById4);
         }
      }
   }

   /**
    * Takes the editing topics found by collectRootGroups at the shallowest level and detaches
    * their direct children. Toggler ids that point at one of those topics are cleared on the
    * children's related shapes and, for topics that are editing, on every shape of the map.
    * Nothing happens when no such topic is found.
    */
   public static void alignGroupsAsync()
   {
      ThreadPools.getWorkerPool().submit(new Runnable()
                                         {
                                            @Override
                                            public void run()
                                            {
                                               if (PageManager.getCurrentPage() == null)
                                               {
                                                  return;
                                               }
                                               EditorController editor = PageManager.getCurrentPage().getEditor();
                                               if (editor == null)
                                               {
                                                  return;
                                               }
                                               DiagramPage activeMap = editor.getActiveMap();
                                               if (activeMap == null)
                                               {
                                                  return;
                                               }
                                               Vector<Topic> vector2 = new Vector<Topic>();
                                               Vector<Topic> vector3 = new Vector<Topic>();
                                               // vector2 receives the editing topics at the
                                               // shallowest level found and vector3 their direct
                                               // children.
                                               LayoutUtil.collectRootGroups(activeMap, vector2, vector3);
                                               if (vector2.size() == 0)
                                               {
                                                  return;
                                               } else
                                               {
                                                  for (int i = 0; i < vector2.size(); i++)
                                                  {
                                                     vector2.get(i).clearFlags(4096);
                                                  }
                                                  // The session (action 31) opens only while
                                                  // ActionManager.docListener is null. Flag 8192 is
                                                  // set on the topics just for notifyCommand(3) and
                                                  // cleared right after it, so the notified state
                                                  // carries the flag but the topics do not keep it.
                                                  if (ActionManager.docListener == null)
                                                  {
                                                     ActionManager.startNamedSession(activeMap, ActionManager.getActionName(31));
                                                     for (int j = 0; j < vector2.size(); j++)
                                                     {
                                                        vector2.get(j).addFlags(8192, false);
                                                     }
                                                     ActionManager.notifyCommand(3);
                                                     for (int l = 0; l < vector2.size(); l++)
                                                     {
                                                        vector2.get(l).clearFlags(8192);
                                                     }
                                                     ActionManager.release();
                                                  }
                                                  // For each child, every shape from collectRelated
                                                  // whose toggler id equals the id of any collected
                                                  // topic has it zeroed. The cost grows with related
                                                  // shapes times topics.
                                                  for (int n = 0; n < vector3.size(); n++)
                                                  {
                                                     MindShape mShape = vector3.get(n);
                                                     Vector vector4 = new Vector();
                                                     LayoutUtil.collectRelated(activeMap, mShape, vector4);
                                                     for (int p = 0; p < vector4.size(); p++)
                                                     {
                                                        for (int r = 0; r < vector2.size(); r++)
                                                        {
                                                           int groupId = vector2.get(r).getId();
                                                           MindShape relatedShape = (MindShape) vector4.get(p);
                                                           relatedShape.asEdge();
                                                           if (groupId == relatedShape.getTogglerId())
                                                           {
                                                              ((MindShape) vector4.get(p)).setTogglerId(0);
                                                           }
                                                        }
                                                     }
                                                  }
                                                  // Editing topics are also expanded. A full scan of
                                                  // the map's shapes clears toggler ids that point at
                                                  // each one, plus the theme shape reached through
                                                  // toSuperId when it points at the same topic. Shapes
                                                  // whose asListener is null are skipped.
                                                  for (int t = 0; t < vector2.size(); t++)
                                                  {
                                                     if (vector2.get(t).isEditing())
                                                     {
                                                        vector2.get(t).setCollapsed(false);
                                                        for (int v = 0; v < activeMap.getShapeCount(); v++)
                                                        {
                                                           MindShape mShape = activeMap.getChild(v).asListener();
                                                           if (mShape != null && mShape.getTogglerId() == vector2.get(t).getId())
                                                           {
                                                              mShape.setTogglerId(0);
                                                              MindShape mShapeByTheme4 = activeMap.getShapeThemeById(mShape.getToSuperId());
                                                              if (mShapeByTheme4 != null && mShapeByTheme4.getTogglerId() == vector2.get(t).getId())
                                                              {
                                                                 mShapeByTheme4.setTogglerId(0);
                                                              }
                                                           }
                                                        }
                                                     }
                                                  }
                                                  // Relayout runs once, after all toggler changes.
                                                  // Handle refresh, layout refresh and event 15
                                                  // follow.
                                                  MapLayoutHelper.relayoutMap(activeMap);
                                                  DiagramShape selectedShape = editor.getSelectedShape();
                                                  SelectTool editor2 = editor.getEditor();
                                                  if (selectedShape != null && editor2 != null)
                                                  {
                                                     editor2.updateHandles(false);
                                                  }
                                                  activeMap.refreshLayout();
                                                  editor.notifyDocEvent(15);
                                                  return;
                                               }
                                            }
                                         }
      );
   }

   /**
    * Picks one editing topic among the active map's roots, or the layout owner of a root, and
    * passes it to expandGroupAsync. That method runs as a separate task on the pool.
    */
   public static void focusFirstUnitAsync()
   {
      ThreadPools.getWorkerPool().submit(new Runnable()
      {
         @Override
         public void run()
         {
            if (PageManager.getCurrentPage() == null)
            {
               return;
            }
            EditorController editor = PageManager.getCurrentPage().getEditor();
            if (editor == null)
            {
               return;
            }
            DiagramPage activeMap = editor.getActiveMap();
            if (activeMap == null)
            {
               return;
            }
            Object expandTopic = null;
            Vector rootTopics = new Vector();
            activeMap.collectRootTopics(rootTopics);
            // The main idea, if present, is moved to the front so it is checked first. The break
            // right after the move stops the loop from walking the reordered list.
            for (int i = 0; i < rootTopics.size(); i++)
            {
               Object o = rootTopics.get(i);
               if (((Topic)o).isMainIdea())
               {
                  rootTopics.remove(o);
                  rootTopics.add(0, o);
                  break;
               }
            }
            // For each root, the root itself is chosen when it is editing, otherwise its
            // findLayoutOwner result when that is editing. If nothing matches, the loop ends
            // holding the last root's layout owner, which may be null or not editing.
            // expandGroupAsync returns early for a topic that is not editing, so only an editing
            // choice leads to changes.
            for (int j = 0; j < rootTopics.size(); j++)
            {
               expandTopic = rootTopics.get(j);
               if (((Topic) expandTopic).isEditing())
               {
                  break;
               } else
               {
                  expandTopic = ((Topic) expandTopic).findLayoutOwner();
                  if (expandTopic != null && ((Topic) expandTopic).isEditing())
                  {
                     break;
                  }
               }
            }
            // An empty root list leaves expandTopic null.
            if (expandTopic == null)
            {
               return;
            } else
            {
               LayoutUtil.expandGroupAsync((Topic) expandTopic);
               return;
            }
         }
      });
   }

   /**
    * Collects, across all roots, the editing topics (vector) and their direct children (vector2)
    * at the shallowest depth seen. array is the best depth and is -1 before any result; array2 is
    * the depth found for the current root and array3 the recursion depth, both reset for each
    * root. A root that is itself editing counts as depth 0 with its own children. Otherwise
    * findDeepestChildren starts at depth 1, so an editing child of the root reports depth 2.
    */
   public static void collectRootGroups(DiagramPage documentRef, Vector<Topic> vector, Vector<Topic> vector2)
   {
      Vector<Topic> vector3 = new Vector<Topic>();
      documentRef.collectRootTopics(vector3);
      int[] array = {-1};
      int[] array2 = {0};
      int[] array3 = {0};
      for (int i = 0; i < vector3.size(); i++)
      {
         array2[0] = 0;
         array3[0] = 0;
         Vector<Topic> vector4 = new Vector<Topic>();
         Vector<Topic> vector5 = new Vector<Topic>();
         Topic topic = vector3.get(i);
         if (topic.isEditing())
         {
            vector4.add(topic);
            for (int j = 0; j < topic.getChildCount(); j++)
            {
               Topic mShapeById2 = documentRef.getTopicById(topic.getChildIds().get(j));
               if (mShapeById2 != null && !vector5.contains(mShapeById2))
               {
                  vector5.add(mShapeById2);
               }
            }
         } else
         {
            // Depth 1 for the root's children; it is restored after the walk so the next root
            // starts clean.
            array3[0]++;
            findDeepestChildren(documentRef, topic, vector4, vector5, array2, array3);
            array3[0]--;
         }
         // Roots with no editing topic contribute nothing. An equal depth merges into the results,
         // with removeAll then addAll so children are not listed twice. A deeper result is
         // skipped, and a shallower one, or the first one when array is -1, replaces everything.
         // Example: root A, editing, gives depth 0; a later root whose editing topic sits one
         // level down reports 2 and is skipped because 0 <= 2.
         if (vector4.size() > 0)
         {
            if (array[0] == array2[0])
            {
               vector.addAll(vector4);
               vector2.removeAll(vector5);
               vector2.addAll(vector5);
            } else
            {
               if (array[0] != -1 && array[0] <= array2[0])
               {
                  continue;
               }
               array[0] = array2[0];
               vector.clear();
               vector2.clear();
               vector.addAll(vector4);
               vector2.addAll(vector5);
            }
         }
      }
   }

   /**
    * For each non-editing root, finds the deepest stopping points below it; a child with no
    * children, or one that is editing, ends the descent. Direct children of roots count as depth
    * n. Deeper ones are handed to findDeepestPair with array2 reset to 0 for each child, so they
    * report depth 1 or more. Example: root R with leaf child A and child B, where B has leaf child
    * L. A comes first and gives vector [R], vector2 [A]; then L at depth 1 clears both, leaving
    * [B] and [L].
    */
   public static void collectLeafRoots(DiagramPage documentRef, Vector<Topic> vector, Vector<MindShape> vector2)
   {
      int[] array = {0};
      int[] array2 = {0};
      Vector<Topic> vector3 = new Vector<Topic>();
      documentRef.collectRootTopics(vector3);
      // n is read once before the loop and stays 0, and array[0] starts at 0, so the array[0] < n
      // branch does not fire here. Once a deeper level is found, direct leaf children of later
      // roots no longer match.
      int n = array2[0];
      for (int i = 0; i < vector3.size(); i++)
      {
         Topic topic = vector3.get(i);
         // Roots that are editing are skipped entirely.
         if (!topic.isEditing())
         {
            for (int j = 0; j < topic.getChildCount(); j++)
            {
               array2[0] = 0;
               Topic mShapeById7 = documentRef.getTopicById(topic.getChildIds().get(j));
               if (mShapeById7 == null)
               {
                  continue;
               }
               if (mShapeById7.getChildCount() == 0 || mShapeById7.isEditing())
               {
                  if (array[0] == n)
                  {
                     if (!vector.contains(topic))
                     {
                        vector.add(topic);
                     }
                     if (!vector2.contains(mShapeById7))
                     {
                        vector2.add(mShapeById7);
                     }
                  } else if (array[0] < n)
                  {
                     array[0] = n;
                     vector.clear();
                     vector.add(topic);
                     vector2.clear();
                     vector2.add(mShapeById7);
                  }
               } else
               {
                  findDeepestPair(documentRef, mShapeById7, vector, vector2, array, array2);
               }
            }
         }
      }
   }

   /**
    * Gathers into vector the shapes tied to mShape: the shape itself; the boundary holding it,
    * with that boundary's connectors and parent topic; its own relation connectors; its callouts;
    * the theme shape reached through toSuperId; and, for shapes with a group or summary-like
    * shapes, everything in its subtree. Each add is guarded by contains, so every shape appears
    * once. Callouts, the boundary's parent topic and subtree members are expanded recursively into
    * the same vector.
    */
   public static void collectRelated(DiagramPage documentRef, MindShape mShape, Vector<MindShape> vector)
   {
      if (!vector.contains(mShape))
      {
         vector.add(mShape);
      }
      // Relation ids from the boundary and from the shape are pooled as Integer ids and resolved
      // to connectors afterwards. Ids with no connector are dropped.
      List vector2 = new ArrayList();
      // The layer index is passed as the boundary id. A zero or negative index means no boundary
      // lookup at all.
      if (mShape.hasLabelOwner() && mShape.asListener().getLayerIndex() > 0)
      {
         BoundaryShape boundaryById = documentRef.getBoundaryById(mShape.asListener().getLayerIndex());
         if (boundaryById != null && boundaryById.containsChild(mShape.asListener()))
         {
            if (!vector.contains(boundaryById))
            {
               vector.add(boundaryById);
            }
            vector2.addAll(boundaryById.getRelatToIds());
            vector2.addAll(boundaryById.getRelatFromIds());
            Topic parentTopic = boundaryById.getParentTopic();
            if (parentTopic != null)
            {
               // The boundary's parent topic is expanded with its own related shapes into the same
               // vector.
               collectRelated(documentRef, parentTopic, vector);
            }
         }
      }
      vector2.addAll(mShape.getRelatToIds());
      vector2.addAll(mShape.getRelatFromIds());
      for (int i = 0; i < vector2.size(); i++)
      {
         ConnectorShape relatConnectorById = documentRef.getRelatConnectorById((Integer) vector2.get(i));
         if (relatConnectorById != null && !vector.contains(relatConnectorById))
         {
            vector.add(relatConnectorById);
         }
      }
      // Callouts are reached only through asListener; a shape without one contributes no callouts.
      if (mShape.asListener() != null)
      {
         for (int j = 0; j < mShape.asListener().getCalloutIds().size(); j++)
         {
            CalloutShape calloutById = documentRef.getCalloutById(mShape.asListener().getCalloutIds().get(j));
            if (calloutById != null)
            {
               collectRelated(documentRef, calloutById, vector);
            }
         }
      }

      // The theme shape is added but not expanded further.
      MindShape relatedInNextPage = documentRef.getShapeThemeById(mShape.getToSuperId());
      if (relatedInNextPage != null && !vector.contains(relatedInNextPage))
      {
         vector.add(relatedInNextPage);
      }
      // collectSubTree(vector3, true, false) supplies the members, and each one is expanded with
      // its own related shapes.
      if (mShape.hasGroup() || mShape.isSummaryTopicLike())
      {
         Vector vector3 = new Vector();
         mShape.collectSubTree(vector3, true, false);
         for (int k = 0; k < vector3.size(); k++)
         {
            collectRelated(documentRef, (MindShape) vector3.get(k), vector);
         }
      }
   }

   /**
    * Returns true as soon as a topic's isEditing() differs from value. The descent follows only
    * the first child id that resolves to a topic; later siblings are not checked, so the walk
    * covers a single path down from topic. A topic with no resolvable children returns false.
    * Example: with value true, an editing topic whose first child is not editing returns true
    * through that child.
    */
   public static boolean hasStateInChain(Topic topic, boolean value)
   {
       if (topic.isEditing() != value)
       {
           return true;
       }
       for(int i = 0; i < topic.getChildIds().size(); i++)
       {
            Topic mShapeById2 = topic.getDocument().getTopicById(topic.getChildIds().get(i));
            if (mShapeById2 != null)
            {
               return hasStateInChain(mShapeById2, value);
            }
       }
       return false;
   }

   /**
    * Follows the chain from topic through toggler ids, which are taken first when both links
    * exist, and driller ids. It schedules collapseGroupAsync for each editing toggler target and
    * exitGroupAsync for each root-level driller target. The walk stops at a missing topic or at
    * one with neither link. The result is true when at least one task was submitted; those tasks
    * run later on the worker pool, so true does not mean they have finished.
    */
   public static boolean unlinkChain(DiagramPage documentRef, Topic topic)
   {
      Topic mShapeById3 = topic;
      boolean b = false;
      while (mShapeById3 != null && (mShapeById3.hasToggler() || mShapeById3.hasDrillerId()))
      {
         if (mShapeById3.hasToggler())
         {
            // The walk moves to the toggler target even when it is not editing; only editing
            // targets schedule a collapse.
            mShapeById3 = documentRef.getTopicById(mShapeById3.getTogglerId());
            if (mShapeById3 != null && mShapeById3.isEditing())
            {
               b = true;
               LayoutUtil.collapseGroupAsync(mShapeById3);
            }
         } else
         {
            // The driller target is likewise followed either way, and only root-level targets
            // schedule an exit.
            mShapeById3 = documentRef.getTopicById(mShapeById3.getDrillerId());
            if (mShapeById3 != null && mShapeById3.isRootLevel())
            {
               b = true;
               LayoutUtil.exitGroupAsync(mShapeById3);
            }
         }
      }
      return b;
   }

   /**
    * For a root-level groupTopic, clears what ungroupAsync sets: its subtopics lose their driller
    * ids, the group is unflipped and the map is relaid out. The page, document model and editor
    * must all exist; any null stops it.
    */
   public static void enterGroupAsync(Topic groupTopic)
   {
      ThreadPools.getWorkerPool().submit(new Runnable()
      {
         @Override
         public void run()
         {
            if (groupTopic == null || !groupTopic.isRootLevel())
            {
               return;
            }
            DiagramPage documentRef = groupTopic.getDocument();
            if (documentRef == null)
            {
               return;
            }

            BackgroundController document2 = documentRef.getDocumentModel();
            if (document2 == null)
            {
               return;
            }
            EditorController editor = document2.getEditor();
            if (editor == null)
            {
               return;
            }
            Vector vector = new Vector();
            groupTopic.collectSubTopics(vector, false);
            for (int i = 0; i < vector.size(); i++)
            {
               ((MindShape) vector.get(i)).clearFlags(4096);
            }
            // The session for action 33 opens only while ActionManager.docListener is null.
            if (ActionManager.docListener == null)
            {
               ActionManager.startNamedSession(documentRef, ActionManager.getActionName(33));
               ActionManager.notifyCommand(3);
               ActionManager.release();
            }
            // When the layout-any check holds, the topic is moved to getPositionPoint() and its bounds
            // updated before the driller ids of its subtopics are cleared.
            if (documentRef.isLayoutAnyFor(groupTopic))
            {
               groupTopic.moveTo(groupTopic.getPositionPoint());
               groupTopic.updateBounds(false);
            }

            // Without auto-layout, each subtopic's bounds from getBoundsFor(15) are added to the
            // dirty area while its driller id is still set, and only then is the id cleared.
            for (int j = 0; j < vector.size(); j++)
            {
               if (!document2.isAutoLayout())
               {
                  documentRef.extendDirtyBounds(((MindShape) vector.get(j)).getBoundsFor(15));
               }
               ((MindShape) vector.get(j)).setDrillerId(0);
            }
            // Unflipping comes after every driller id is cleared and before the relayout, so the
            // relayout sees the final state.
            groupTopic.setFlipped(false);

            MapLayoutHelper.relayoutMap(documentRef);

            // A styled selection is fitted to its children before the handles are redrawn; any
            // other selection only has its handles redrawn.
            Shape selectedShape = editor.getSelectedShape();
            SelectTool editor2 = editor.getEditor();
            if (selectedShape != null && editor2 != null)
            {
               if (selectedShape.asStyled() != null)
               {
                  selectedShape.asStyled().fitBoundsToChildren();
                  editor2.updateHandles(false);
               } else
               {
                  editor2.updateHandles(false);
               }
            }
            documentRef.refreshLayout();
            editor.notifyDocEvent(15);
            // Same drill-channel post as in ungroupAsync, sent after the editor event.
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_change_drill", Boolean.class).post(Boolean.TRUE);
         }
      });
   }

   /**
    * Needs no editor and does no relayout.
    */
   public static void exitGroupAsync(Topic groupTopic)
   {
      ThreadPools.getWorkerPool().submit(new Runnable()
      {
         @Override
         public void run()
         {
            if (groupTopic == null || !groupTopic.isRootLevel())
            {
               return;
            }
            DiagramPage documentRef = groupTopic.getDocument();
            if (documentRef == null)
            {
               return;
            }
            BackgroundController document2 = documentRef.getDocumentModel();
            if (document2 == null)
            {
               return;
            }
            Vector vector = new Vector();
            groupTopic.collectSubTopics(vector, false);
            for (int i = 0; i < vector.size(); i++)
            {
               ((MindShape) vector.get(i)).clearFlags(4096);
            }
            // notifyShapeChanged(shape, 1) runs for each subtopic before its driller id is
            // cleared, and notifyShapeChanged(group, 3) runs before the group is unflipped, so
            // each notification comes before its change. Unlike enterGroupAsync, the dirty bounds
            // here are read after the driller id is cleared.
            for (int j = 0; j < vector.size(); j++)
            {
               ActionManager.notifyShapeChanged((MindShape) vector.get(j), 1);
               ((MindShape) vector.get(j)).setDrillerId(0);
               if (!document2.isAutoLayout())
               {
                  documentRef.extendDirtyBounds(((MindShape) vector.get(j)).getBoundsFor(15));
               }
            }
            ActionManager.notifyShapeChanged(groupTopic, 3);
            groupTopic.setFlipped(false);
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_change_drill", Boolean.class).post(Boolean.TRUE);
         }
      });
   }

   /**
    * For an editing topic, zeroes the toggler id of every shape from collectAll(..., false),
    * un-collapses the topic and relays out the map. The session (action 31) opens only while
    * ActionManager.docListener is null, and during it flag 8192 is set on every collected shape
    * except the topic itself.
    */
   public static void expandGroupAsync(Topic topic)
   {
      ThreadPools.getWorkerPool().submit(new Runnable()
                                         {
                                            @Override
                                            public void run()
                                            {
                                               if (topic == null || !topic.isEditing())
                                               {
                                                  return;
                                               }
                                               DiagramPage documentRef = topic.getDocument();
                                               if (documentRef == null)
                                               {
                                                  return;
                                               }
                                               BackgroundController document2 = documentRef.getDocumentModel();
                                               if (document2 == null)
                                               {
                                                  return;
                                               }
                                               EditorController editor = document2.getEditor();
                                               if (editor == null)
                                               {
                                                  return;
                                               }
                                               Vector allLinks = new Vector();
                                               // The topic may be among the collected shapes; the
                                               // identity checks in the session block keep flag
                                               // 8192 off it.
                                               topic.collectAll(allLinks, false);
                                               for (int i = 0; i < allLinks.size(); i++)
                                               {
                                                  ((MindShape) allLinks.get(i)).clearFlags(4096);
                                               }
                                               if (ActionManager.docListener == null)
                                               {
                                                  ActionManager.startNamedSession(documentRef, ActionManager.getActionName(31));
                                                  for (int i = 0; i < allLinks.size(); i++)
                                                  {
                                                     if (allLinks.get(i) != topic)
                                                     {
                                                        ((MindShape) allLinks.get(i)).addFlags(8192, false);
                                                     }
                                                  }
                                                  ActionManager.notifyCommand(3);
                                                  for (int i = 0; i < allLinks.size(); i++)
                                                  {
                                                     if (allLinks.get(i) != topic)
                                                     {
                                                        ((MindShape) allLinks.get(i)).clearFlags(8192);
                                                     }
                                                  }
                                                  ActionManager.release();
                                               }
                                               for (int i = 0; i < allLinks.size(); i++)
                                               {
                                                  ((MindShape) allLinks.get(i)).setTogglerId(0);
                                               }
                                               // Un-collapsing follows the toggler reset, so the
                                               // relayout sees both changes.
                                               topic.setCollapsed(false);
                                               MapLayoutHelper.relayoutMap(documentRef);
                                               DiagramShape selectedShape = editor.getSelectedShape();
                                               SelectTool editor2 = editor.getEditor();
                                               if (selectedShape != null && editor2 != null)
                                               {
                                                  editor2.updateHandles(false);
                                               }
                                               documentRef.refreshLayout();
                                               editor.notifyDocEvent(15);
                                            }
                                         }
      );
   }

   /**
    * For an editing topic, reports the collected shapes, their theme shapes and the topic itself
    * through notifyShapesMoved(..., 1). It then zeroes toggler ids on the collected shapes and
    * their theme shapes and sets the topic's collapsed flag to false. It needs no editor and does
    * not relayout; a missing document model only skips the dirty-bounds step.
    */
   public static void collapseGroupAsync(Topic topic)
   {
      ThreadPools.getWorkerPool().submit(new Runnable()
                                         {
                                            @Override
                                            public void run()
                                            {
                                               if (topic == null || !topic.isEditing())
                                               {
                                                  return;
                                               }
                                               DiagramPage documentRef = topic.getDocument();
                                               if (documentRef == null)
                                               {
                                                  return;
                                               }
                                               BackgroundController document2 = documentRef.getDocumentModel();
                                               Vector vector = new Vector();
                                               Vector vector2 = new Vector();
                                               topic.collectAll(vector2, false);
                                               for (int i = 0; i < vector2.size(); i++)
                                               {
                                                  ((MindShape) vector2.get(i)).clearFlags(4096);
                                                  vector.add((DiagramShape) vector2.get(i));
                                                  MindShape mShapeByTheme2 = documentRef.getShapeThemeById(((MindShape) vector2.get(i)).getToSuperId());
                                                  if (mShapeByTheme2 != null)
                                                  {
                                                     vector.add(mShapeByTheme2);
                                                  }
                                               }
                                               vector.add(topic);
                                               // The move notification is sent before any toggler
                                               // id changes.
                                               ActionManager.notifyShapesMoved(vector, 1);
                                               for (int i = 0; i < vector2.size(); i++)
                                               {
                                                  ((MindShape) vector2.get(i)).setTogglerId(0);
                                                  MindShape mShapeByTheme3 = documentRef.getShapeThemeById(((MindShape) vector2.get(i)).getToSuperId());
                                                  if (mShapeByTheme3 != null)
                                                  {
                                                     mShapeByTheme3.setTogglerId(0);
                                                  }
                                                  // Dirty bounds are read after the shape's toggler id
                                                  // is zeroed.
                                                  if (document2 != null && !document2.isAutoLayout())
                                                  {
                                                     documentRef.extendDirtyBounds(((MindShape) vector2.get(i)).getBoundsFor(15));
                                                  }
                                               }
                                               topic.setCollapsed(false);
                                            }
                                         }
      );
   }

   /**
    * Groups the shapes collected under rootTopic. Every collected shape other than rootTopic, plus
    * theme shapes not already collected, gets rootTopic's id value as its toggler id when asEdge
    * returns a shape, and rootTopic is marked collapsed. With runLayout false the session,
    * relayout and refreshes are skipped, but event 15 and the selection update still run.
    */
   public static void alignSelectionAsync(Topic rootTopic, boolean runLayout)
   {
      ThreadPools.getWorkerPool().submit(new Runnable()
      {
         @Override
         public void run()
         {
            if (rootTopic == null)
            {
               return;
            }
            DiagramPage documentRef = rootTopic.getDocument();
            if (documentRef == null)
            {
               return;
            }
            BackgroundController document2 = documentRef.getDocumentModel();
            if (document2 == null)
            {
               return;
            }
            EditorController editor = document2.getEditor();
            if (editor == null)
            {
               return;
            }
            Vector subTopics = new Vector();
            // rootTopic may be among the collected shapes; the identity check keeps it out of
            // relatedShapes.
            rootTopic.collectChildren(subTopics, false, false);
            Vector relatedShapes = new Vector();
            for (int i = 0; i < subTopics.size(); i++)
            {
               ((MindShape) subTopics.get(i)).clearFlags(4096);
               if (subTopics.get(i) != rootTopic)
               {
                  relatedShapes.add((DiagramShape) subTopics.get(i));
                  MindShape relatedShape = documentRef.getShapeThemeById(((MindShape) subTopics.get(i)).getToSuperId());
                  if (relatedShape != null && !subTopics.contains(relatedShape))
                  {
                     relatedShapes.add(relatedShape);
                  }
               }
            }
            // Fewer than two collected shapes ends the work, after flag 4096 has already been
            // cleared on them.
            if (subTopics.size() < 2)
            {
               return;
            }
            if (runLayout)
            {
               ActionManager.startNamedSession(documentRef, ActionManager.getActionName(30));
               ActionManager.notifyCommand(3);
               ActionManager.release();
            }
            // Shapes for which asEdge returns null keep their toggler id.
            for (int i = 0; i < relatedShapes.size(); i++)
            {
               MindShape linkShape = ((DiagramShape) relatedShapes.get(i)).asEdge();
               if (linkShape != null)
               {
                  linkShape.setTogglerId(rootTopic.getIdValue());
               }
            }
            // The collapsed flag is set even when runLayout is false.
            rootTopic.setCollapsed(true);
            if (runLayout)
            {
               // When the main idea uses the OLyt_Any layout, node selection is reset to its
               // visible topic before the relayout.
               Topic mainIdea = documentRef.findMainIdea();
               if (mainIdea != null && mainIdea.getLayout() == LayoutMode.OLyt_Any)
               {
                  documentRef.resetNodeSelection(mainIdea.getVisibleTopic());
               }
               MapLayoutHelper.relayoutMap(documentRef);
               documentRef.refreshLayout();
               editor.refreshCanvas();
            }
            editor.notifyDocEvent(15);

            // Same selection handling as in ungroupAsync: a locked selection, or one on a locked
            // parent layer, is dropped; otherwise its handles are redrawn.
            DiagramShape selectedShape = editor.getSelectedShape();
            SelectTool editor2 = editor.getEditor();
            if (selectedShape != null && editor2 != null)
            {
               if (selectedShape.isEditLocked(false))
               {
                  editor2.select(null);
               } else if (selectedShape.getParentLayer() != null && selectedShape.getParentLayer().isEditLocked(false))
               {
                  editor2.select(null);
               } else
               {
                  editor2.updateHandles(false);
               }
            }
         }
      });
   }

   /**
    * Applies applyLayout to every root of the active map, so each topic with children is collapsed
    * and its descendants' toggler ids point at their parent, then relays out. Any selection is
    * cleared afterwards.
    */
   public static void resetAllGroupsAsync()
   {
      ThreadPools.getWorkerPool().submit(new Runnable()
                                         {
                                            @Override
                                            public void run()
                                            {
                                               if (PageManager.getCurrentPage() == null)
                                               {
                                                  return;
                                               }
                                               EditorController editor = PageManager.getCurrentPage().getEditor();
                                               if (editor == null)
                                               {
                                                  return;
                                               }
                                               DiagramPage activeMap = editor.getActiveMap();
                                               if (activeMap == null)
                                               {
                                                  return;
                                               }
                                               Vector<Topic> rootTopics = new Vector<Topic>();
                                               activeMap.collectRootTopics(rootTopics);
                                               for (int i = 0; i < rootTopics.size(); i++)
                                               {
                                                  // Same single-session rule as in
                                                  // resetAllLayoutAsync, here with action 30.
                                                  if (LayoutUtil.hasStateInChain(rootTopics.get(i), Boolean.TRUE))
                                                  {
                                                     ActionManager.startNamedSession(activeMap, ActionManager.getActionName(30));
                                                     ActionManager.notifyCommand(3);
                                                     ActionManager.release();
                                                     break;
                                                  }
                                               }
                                               for (int j = 0; j < rootTopics.size(); j++)
                                               {
                                                  LayoutUtil.applyLayout(rootTopics.get(j));
                                               }
                                               // Node selection is reset only when the main idea
                                               // uses the OLyt_Any layout.
                                               Topic mainIdea = activeMap.findMainIdea();
                                               if (mainIdea != null && mainIdea.getLayout() == LayoutMode.OLyt_Any)
                                               {
                                                  activeMap.resetNodeSelection(mainIdea.getVisibleTopic());
                                               }
                                               MapLayoutHelper.relayoutMap(activeMap);
                                               activeMap.refreshLayout();
                                               DiagramShape selectedShape = editor.getSelectedShape();
                                               if (selectedShape != null)
                                               {
                                                  // The selection is cleared through the controller,
                                                  // and the handles are then refreshed through
                                                  // editor.getEditor().
                                                  editor.selectElement(null);
                                                  editor.getEditor().updateHandles(false);
                                               }
                                               editor.refreshCanvas();
                                               editor.notifyDocEvent(15);
                                            }
                                         }
      );
   }

   /**
    * Marks topic collapsed when it has child ids. Every related shape except the topic itself and
    * the shape whose id equals topic's toSuperId gets the topic's id as its toggler id. Each
    * child, and its theme shape, is then pointed at topic's id before the same steps run on that
    * child. Example: root R with child C, which has child G, ends with R and C collapsed, C's
    * toggler id set to R's id, G's toggler id set to C's id, and G not collapsed.
    */
   public static void applyLayoutRecursive(Topic topic)
   {
      if (topic.getChildIds().size() > 0)
      {
         topic.setCollapsed(true);
      }
      Vector<MindShape> vector = new Vector<MindShape>();
      collectRelated(topic.getDocument(), topic, vector);
      for (int i = 0; i < vector.size(); i++)
      {
         // Exclusion is by id comparison, not identity, for both the topic and its toSuperId
         // shape.
         if (topic.getId() != vector.get(i).getId() && topic.getToSuperId() != vector.get(i).getId())
         {
            vector.get(i).setTogglerId(topic.getId());
         }
      }
      for (int j = 0; j < topic.getChildIds().size(); j++)
      {
         Topic mShapeById4 = topic.getDocument().getTopicById(topic.getChildIds().get(j));
         if (mShapeById4 != null)
         {
            mShapeById4.setTogglerId(topic.getId());
            MindShape themeShapeById = topic.getDocument().getShapeThemeById(mShapeById4.getToSuperId());
            if (themeShapeById != null)
            {
               themeShapeById.setTogglerId(topic.getId());
            }
            // The recursion runs after the child's toggler is set. The child is excluded from its
            // own related set, so its toggler keeps the parent's id.
            applyLayoutRecursive(mShapeById4);
         }
      }
   }

   /**
    * Uses collectLeafRoots to find the deepest stopping shapes and their parent topics, gathers
    * every shape related to those stopping shapes, and points each one's toggler id at a super id
    * chosen by its kind. The parent topics are then collapsed and the map relaid out. Nothing
    * happens when no stopping shape is found.
    */
   public static void ungroupAllAsync()
   {
      ThreadPools.getWorkerPool().submit(new Runnable()
                                         {
                                            @Override
                                            public void run()
                                            {
                                               if (PageManager.getCurrentPage() == null)
                                               {
                                                  return;
                                               }
                                               EditorController editor = PageManager.getCurrentPage().getEditor();
                                               if (editor == null)
                                               {
                                                  return;
                                               }
                                               DiagramPage activeMap = editor.getActiveMap();
                                               if (activeMap == null)
                                               {
                                                  return;
                                               }
                                               Vector<Topic> vector2 = new Vector<Topic>();
                                               Vector<MindShape> vector3 = new Vector<MindShape>();
                                               LayoutUtil.collectLeafRoots(activeMap, vector2, vector3);
                                               if (vector3.size() == 0)
                                               {
                                                  return;
                                               } else
                                               {
                                                  // Each stopping shape gets its own collectRelated
                                                  // vector, so vector4 can hold a shape more than once
                                                  // when two stopping shapes share it. The parent
                                                  // topics are removed afterwards so their toggler ids
                                                  // stay untouched.
                                                  Vector vector4 = new Vector();
                                                  for (int i = 0; i < vector3.size(); i++)
                                                  {
                                                     MindShape mShape = vector3.get(i);
                                                     Vector vector5 = new Vector();
                                                     LayoutUtil.collectRelated(activeMap, mShape, vector5);
                                                     vector4.addAll(vector5);
                                                  }
                                                  vector4.removeAll(vector2);
                                                  // The session (action 30) opens here without the
                                                  // docListener check used by the single-topic
                                                  // methods.
                                                  ActionManager.startNamedSession(activeMap, ActionManager.getActionName(30));
                                                  ActionManager.notifyCommand(3);
                                                  ActionManager.release();
                                                  for (int j = 0; j < vector4.size(); j++)
                                                  {
                                                     MindShape mShape7 = ((DiagramShape) vector4.get(j)).asEdge();
                                                     if (mShape7 != null)
                                                     {
                                                        // A shape with a group takes the super id of the
                                                        // collected shape whose id equals the group's
                                                        // callout id. A shape with a parent group takes the
                                                        // super id of the collected shape whose listener
                                                        // layer index equals its own id. In both cases the
                                                        // first match wins.
                                                        if (mShape7.hasGroup())
                                                        {
                                                           for (int k = 0; k < vector4.size(); k++)
                                                           {
                                                              if (((DiagramShape) vector4.get(k)).getId() == mShape7.asGroup().getCalloutId())
                                                              {
                                                                 mShape7.setTogglerId(((DiagramShape) vector4.get(k)).asEdge().getSuperId());
                                                                 break;
                                                              }
                                                           }
                                                        } else if (mShape7.hasParentGroup())
                                                        {
                                                           for (int l = 0; l < vector4.size(); l++)
                                                           {
                                                              if (((DiagramShape) vector4.get(l)).asListener() != null && ((DiagramShape) vector4.get(l)).asListener().getLayerIndex() == mShape7.getId())
                                                              {
                                                                 mShape7.setTogglerId(((DiagramShape) vector4.get(l)).asEdge().getSuperId());
                                                                 break;
                                                              }
                                                           }
                                                        } else if (mShape7.hasDataLink())
                                                        {
                                                           // For a data link, every collected edge whose
                                                           // relatFromIds contain the shape's id is applied in
                                                           // turn with no break, so the last match in vector4
                                                           // order decides. With no match the toggler id is
                                                           // left as it was.
                                                           for (int n = 0; n < vector4.size(); n++)
                                                           {
                                                              if (((DiagramShape) vector4.get(n)).asEdge() != null && ((DiagramShape) vector4.get(n)).asEdge().getRelatFromIds().contains(mShape7.getId()))
                                                              {
                                                                 mShape7.setTogglerId(((DiagramShape) vector4.get(n)).asEdge().getSuperId());
                                                              }
                                                           }
                                                        } else
                                                        {
                                                           // Any other shape takes its own super id.
                                                           mShape7.setTogglerId(mShape7.getSuperId());
                                                        }
                                                        // A shape whose toggler id was just set is
                                                        // deselected if it is the current selection.
                                                        if (editor.getSelectedShape() == mShape7)
                                                        {
                                                           editor.selectElement(null);
                                                        }
                                                     }
                                                  }
                                                  // Parent topics are collapsed only after every
                                                  // related shape has its toggler id.
                                                  for (int i = 0; i < vector2.size(); i++)
                                                  {
                                                     vector2.get(i).setCollapsed(true);
                                                  }
                                                  // Unlike alignSelectionAsync and
                                                  // resetAllGroupsAsync, node selection is reset to
                                                  // the main idea's visible topic whenever a main idea
                                                  // exists, whatever its layout.
                                                  MindShape mainIdea = activeMap.findMainIdea();
                                                  if (mainIdea != null)
                                                  {
                                                     activeMap.resetNodeSelection(mainIdea.getVisibleTopic());
                                                  }
                                                  MapLayoutHelper.relayoutMap(activeMap);
                                                  activeMap.refreshLayout();
                                                  editor.refreshCanvas();
                                                  editor.notifyDocEvent(15);
                                                  // The selection is read again after the relayout and
                                                  // event 15, so a shape deselected above is not seen
                                                  // here. Each branch returns, ending the task.
                                                  DiagramShape selectedShape = editor.getSelectedShape();
                                                  SelectTool editor2 = editor.getEditor();
                                                  if (selectedShape != null)
                                                  {
                                                     if (selectedShape.isEditLocked(false))
                                                     {
                                                        editor2.select(null);
                                                        return;
                                                     } else if (selectedShape.getParentLayer() != null && selectedShape.getParentLayer().isEditLocked(false))
                                                     {
                                                        editor2.select(null);
                                                        return;
                                                     } else
                                                     {
                                                        editor2.updateHandles(false);
                                                        return;
                                                     }
                                                  } else
                                                  {
                                                     return;
                                                  }
                                               }
                                            }
                                         }
      );
   }
}
