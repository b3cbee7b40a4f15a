/*
 * Keeps a boundary frame or a summary bracket around a set of topics. The persistent state is the
 * list of enclosed topic ids. `childShapes` is a cache that `refreshChildren` rebuilds from the
 * document whenever it is found empty, keeping only the topmost enclosed topics in order of their
 * index in their parent. `updateLayout` takes one of two paths. A summary takes a theme geometry
 * and places it beside the content through `computeContentBounds`, `layoutRects`,
 * `layoutPositions` and `rotateShapes`. A boundary builds a frame path through `computeOutline`,
 * `layoutRects` and `buildOutline`. The ids are saved and restored through XML, a `KWObject` and a
 * `TextRunState` snapshot, and each reader consumes fields in the order its writer produced them.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.kiwi.KWObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.edit.command.TextRunState;
import app.edit.command.ActionManager;
import app.edit.selection.TopicDecorator;
import app.diagram.theme.GeometryList;
import app.diagram.theme.StyleMetrics;
import app.editor.control.EditorController;
import app.editor.control.StyleFollow;
import app.format.types.ElementId;
import app.geometry.PathData;
import app.sector.geom.GeometryUtil;
import app.sector.geom.PathGeometry;
import app.util.TextUtil;

/**
 * A boundary or summary drawn around a set of topics.
 */
public class BoundaryShape extends MindShape implements Cloneable
{
	
	/**
	 * Derived cache of enclosed topics, never saved. An empty vector means either not built yet or
	 * nothing resolvable, so most getters call `refreshChildren` when it is empty before using it.
	 */
	public Vector<Topic> childShapes;
	
	/** ids of the shapes enclosed by this boundary */
	public Vector<Integer> enclosedIds; 
	
	/** points keyed by shape id */
	public SparseArray<PointF> anchorPoints;
	
	/**
	 * Thin strip in front of the content, on the side the boundary is laid out to.
	 */
	public RectF innerRect;
	
	/**
	 * Thin strip behind the content, opposite the innerRect.
	 */
	public RectF outerRect;
	
	/**
	 * Create a new BoundaryShape with specied type.
	 * @param type - Either ID4_Boundary or ID4_Summary
	 * @param context
	 */
	public BoundaryShape(ElementId type, Context context) {
		super(context);
		shapeType = type;

		// All three collections start empty and are filled later, so construction needs no
		// document; children are resolved lazily once ids exist.
		enclosedIds = new Vector<>();
		childShapes = new Vector<>();
		anchorPoints = new SparseArray<>();
		
		innerRect = new RectF();
		outerRect = new RectF();
	}

	/**
	 * A deep check looks only at the linked picture. Otherwise the boundary is locked by its own
	 * toggler, driller id or flag 256, by an enclosed root-level topic that is not a child, by
	 * having no children, or by any child with a toggler.
	 */
	@Override
	public boolean isEditLocked(boolean deep)
	{
		if (deep)
			return isLinkedPicture();
		if (hasToggler() || hasDrillerId() || hasFlag(256))
			return true;

		// Gathers every resolvable enclosed topic, not only the cached children, so root-level
		// topics filtered out of `childShapes` are still checked.
		Vector<Topic> topics = new Vector<>();
		collectChildren(topics, false);
		
		for (int i = 0; i < topics.size(); i++)
		{
			if (topics.get(i).isRootLevel() && !containsChild(topics.get(i)))
				return true;
		}

		// The cache is rebuilt only when empty. A stale but non-empty cache is used as it is.
		if (childShapes.size() == 0)
			refreshChildren();
		
		if (childShapes.size() < 1)
			return true;

		// Starts true and is ANDed with each child, so it stays true only when every child has a
		// driller id. For example, two children where only one has a driller id give false.
		boolean flipped = true;
		for (int i = 0; i < childShapes.size(); i++)
		{
			if (childShapes.get(i).hasToggler())
				return true;
			flipped = flipped && childShapes.get(i).hasDrillerId();
		}
		return flipped;
	}

	/**
	 * @param boundaryIDs - a list of boundary IDs
	 * @return true if every child of this boundary has an ID in the list 
	 */
	public boolean allChildIdsIn(List<Integer> boundaryIDs)
	{
		// With no children even after the refresh, the loop does not run and the result is true.
		if (childShapes.size() < 1)
			refreshChildren();
		
		for (int i = 0; i < childShapes.size(); i++)
		{
			if (!boundaryIDs.contains(childShapes.get(i).getIdValue()))
				return false;
		}
		return true;
	}

	/**
	 * @return true if the node is not null and accepts every child of this boundary
	 */
	public boolean allChildrenContainedBy(LayoutNode node)
	{
		if (childShapes.size() < 1)
			refreshChildren();

		// A null node gives false even when there are no children. A non-null node with no
		// children gives true.
		if (node != null)
		{
			for (int i = 0; i < childShapes.size(); i++)
			{
				if (!node.contains(childShapes.get(i)))
					return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * @param boundaryIDs - a list of boundary IDs
	 * @return true if no child of this boundary has an ID in the list 
	 */
	public boolean noChildIdsIn(List<Integer> boundaryIDs)
	{
		// Vacuously true when there are no children. `removeSubShape` uses this to decide whether
		// another boundary has lost every child.
		if (childShapes.size() < 1)
			refreshChildren();
		
		for (int i = 0; i < childShapes.size(); i++)
		{
			if (boundaryIDs.contains(childShapes.get(i).getIdValue()))
				return false;
		}
		return true;
	}
	
	/** recompute the frame bounds from the outline path */
	@Override
	public void updateBounds(boolean sizeOnly)
	{
		// The `PathData` is obtained, filled by `buildOutlinePath` and recycled in the same call.
		// The bounds are computed around the current position, and `sizeOnly` is not read.
		PathData path = PathData.obtain();
		buildOutlinePath(path, true);
		bounds.set(computeBounds(path, position.toPointF()));
		path.recycle();
	}


	public Topic getFirstChild()
	{
		// Tries the cache first, then one rebuild. Returns null when no enclosed id resolves to a
		// qualifying topic.
		if (childShapes.size() > 0)
			return childShapes.firstElement();
		refreshChildren();
		if (childShapes.size() > 0)
			return childShapes.firstElement();
		return null;
	}


	public void removeSubShape(Topic topic, boolean refresh)
	{
		if (topic == null)
			return;

		// Only the first matching id is removed. `detachShape` instead removes every occurrence.
		for (int i = 0; i < enclosedIds.size(); i++)
		{
			if (enclosedIds.get(i) == topic.getId())
			{
				enclosedIds.remove(i);
				break;
			}
		}
		// The sort order is reset only for a topic whose layer index names this boundary.
		if (topic.getLayerIndex() == getId())
			topic.setSortOrder(0);

		// detach the related topics as well
		Vector<Topic> related = new Vector<>();
		// Related topics are detached recursively with refresh off, so the cache is rebuilt once
		// at the end of the top-level call rather than at each level.
		topic.collectRelated(related, false, 0, false);

		for (int i = 0; i < related.size(); i++)
			removeSubShape(related.get(i), false);

		related.clear();
		// Boundary topics that are still enclosed and belong to a different boundary are also
		// removed, but only once that boundary has no child id left in this boundary's id list.
		topic.collectBoundaryTopics(related, false);

		for (int i = 0; i < related.size(); i++)
		{
			if (enclosedIds.contains(related.get(i).getId()))
			{
				BoundaryShape boundary = (related.get(i)).getSuperTopicNode();
				if (boundary != null && boundary != this)
				{
					boundary.asLine();
					if (boundary.noChildIdsIn(enclosedIds))
						removeSubShape(related.get(i), false);
				}
			}
		}
		// Callers removing several topics can pass false and rebuild once themselves.
		if (refresh)
			refreshChildren();
	}



	public void detachShape(Topic topic, boolean refresh)
	{
		if (topic == null)
			return;

		// Walking backwards lets removals happen in place without skipping the element that shifts
		// into the removed slot.
		for (int i = enclosedIds.size() - 1; i >= 0; i--)
		{
			if (enclosedIds.get(i) == topic.getIdValue())
				enclosedIds.remove(i);
		}

		// The sort order is reset only when refresh is requested, but the children are rebuilt
		// regardless.
		if (refresh && topic.getLayerIndex() == getIdValue())
			topic.setSortOrder(0);

		refreshChildren();
	}
	
	public void updateLayout()
	{
		// Requires both a document and its model, and at least one enclosed id. Otherwise the
		// geometry and size are left untouched.
		if (document == null || document.getDocumentModel() == null)
			return;

		if (enclosedIds.size() < 1)
			return;
		
		// A summary takes its geometry from the theme's shape schemes. A boundary instead computes
		// its own frame path from the content.
		if (shapeType == ElementId.ID4_Summary)
		{
			// The old centre is recorded before the relayout so that attached shapes can later be
			// shifted by the difference between old and new centres.
			RectF originalBounds = getLocalBounds(false);
			PointF fixedPt = new PointF(originalBounds.centerX(), originalBounds.centerY());

			GeometryList geoms = new GeometryList();
			// The style id from `style2.getRotation()` selects the theme geometry. If the scheme
			// produces no geometry, the method returns before changing size or position.
			document.getDocumentModel().getThemeStore().getShapeSchemes().applyStyle(style2.getRotation(), geoms);
			if (geoms.getGeometryCount() == 0)
				return;

			int side = getLayoutSide();
			Topic parentTopic = getParentTopic();

			// The parent topic's priority, when a parent exists, overrides the side derived from
			// the children.
			if (parentTopic != null)
				side = parentTopic.getPriority();

			RectF innerRect2 = new RectF();
			// Fills `innerRect2` with the content bounds up to the topic furthest out on the
			// layout side, and returns the full content bounds.
			RectF layoutRect = computeContentBounds(innerRect2);
			layoutRects(layoutRect);
			layoutPositions(layoutRect, innerRect2, new float[]{geoms.getWidth(), geoms.getHeight()}, side);

			// Must run after `layoutPositions`, because it fits the geometry to the width and
			// height that call has just set.
			rotateShapes(geoms, new float[] { getWidth(), getHeight() }, side);

			// The geometries are handed over first, and then the temporary list is cleared so that
			// it no longer holds them.
			replaceGeometries(geoms.getGeometries());
			geoms.getGeometries().clear();

			// Calls the superclass bounds update, not the path-based override in this class.
			super.updateBounds(false);
			
			// When the selected shape is enclosed but is not the only child, every other collected
			// shape is shifted by the frame's move. For example, a centre moving from (100,50) to
			// (110,50) shifts each shape 10 to the right.
			if (document.isLayoutAnyFor(this))
			{
				// move the attached shapes along with the frame
				EditorController controller = document.getDocumentModel().getController();
				if (controller != null && controller.getSelectedShape() != null && getSubIds().contains(controller.getSelectedShape().getId()))
				{
					if (!(getChildTopics().size() == 1 && getChildTopics().get(0) == controller.getSelectedShape()))
					{
						RectF newRect = getLocalBounds(false);
						PointF newPoint = new PointF(newRect.centerX(), newRect.centerY());
						float deltaX = newPoint.x - fixedPt.x;
						float deltaY = newPoint.y - fixedPt.y;

						Vector<MindShape> shapes = new Vector<>();
						collectChildren(shapes, false, false);
						for (int i = 0; i < shapes.size(); i++)
						{
							if (shapes.get(i) != this)
							{
								shapes.get(i).moveBy(deltaX, deltaY);
								// Topics also get their stored position set to the moved position,
								// so that the layout keeps them there.
								if (shapes.get(i).asListener() != null)
									shapes.get(i).asListener().setPosition(shapes.get(i).getPosition().toPointF());
							}
						}
					}
				}
			}
		}
		else
		{
			PointF originalPoint = new PointF();
			// For a boundary, the reference point is the frame's edge on the side where the first
			// child sits, not the centre used by summaries.
			if (document.isLayoutAnyFor(this))
			{
				RectF originalBounds = getLocalBounds(false);

				originalPoint.x = ConnectPoints.isOnRight(getChildTopics().get(0)) ? originalBounds.right : originalBounds.left;
				originalPoint.y = originalBounds.centerY();
			}

			// create a path if none exists
			PathGeometry path = null;

			// Reuses the first geometry as the frame path, or creates one and adds it, so a
			// boundary always has exactly one path at index 0 after this.
			if (geometries.size() > 0)
				path = geometries.get(0);
			if (path == null)
			{
				path = new PathGeometry();
				geometries.add(path);
			}

			// `computeOutline` returns the frame in document coordinates, with the path relative
			// to the frame's top-left corner. The strips and the styled outline are then derived
			// from it.
			RectF outer = computeOutline(path);
			layoutRects(outer);
			buildOutline(path);
			// The size and centre are taken from the frame, so the path, which starts at its own
			// origin, lands on the content once the matrix is updated.
			width.setValue(outer.width());
			height.setValue(outer.height());
			setCenter(new PointF(outer.centerX(), outer.centerY()));
			updateMatrix();
			setGeometryVisible(true);

			super.updateBounds(false);

			if (document.isLayoutAnyFor(this))
			{
				// move the attached shapes along with the frame
				EditorController controller = document.getDocumentModel().getController();
				if (controller != null && controller.getSelectedShape() != null && getSubIds().contains(controller.getSelectedShape().getId()))
				{
					if (!(getChildTopics().size() == 1 && getChildTopics().get(0) == controller.getSelectedShape()))
					{
						PointF changedPoint = new PointF();
						RectF outer2 = getLocalBounds(false);

						changedPoint.x = ConnectPoints.isOnRight(getChildTopics().get(0)) ? outer2.right : outer2.left;
						changedPoint.y = outer2.centerY();

						// The delta is measured between the same edge before and after the
						// relayout. A frame that only grows on the far side therefore leaves
						// attached shapes in place.
						float deltaX = changedPoint.x - originalPoint.x;
						float deltaY = changedPoint.y - originalPoint.y;

						Vector<MindShape> shapes = new Vector<>();
						collectChildren(shapes, false, false);
						for (int i = 0; i < shapes.size(); i++)
						{
							if (shapes.get(i) != this)
							{
								shapes.get(i).moveBy(deltaX, deltaY);
								if (shapes.get(i).asListener() != null)
									shapes.get(i).asListener().setPosition(shapes.get(i).getPosition().toPointF());

							}
						}
					}
				}
			}
		}

		// Relations are updated after the geometry is final, and then a group parent reroutes its
		// connection to this boundary.
		updateRelations();
		Shape parent = getParentTopic();
		if (parent != null && parent.asGroup() != null)
			parent.asGroup().updateRoute(this, true);
	}

	@Override
	public boolean parseChildShape(XmlPullParser xpp, String tagName, int build)
	{
		try
		{
			// Loops until the end tag of `tagName`. Every event that is not a start tag is stepped
			// over by the `advance` branch.
			while (xpp.getEventType() != XmlPullParser.END_TAG || !tagName.equals(xpp.getName()))
			{
				boolean advance = true;
				if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName() != null)
				{
					switch (xpp.getName())
					{
					case "BoundaryData":
						parseBoundaryData(xpp, xpp.getName());
						break;
					default:
						// The superclass returns true when it has consumed the element and moved
						// the parser itself. In that case this loop must not call `next()` again,
						// or it would skip an event.
						advance = !super.parseChildShape(xpp, xpp.getName(), build);
					}

				}
				if (advance)
				{
					xpp.next();
				}
			}

			return true;
		}
		catch (XmlPullParserException | IOException e)
		{
			// On a parse or IO error the trace is printed and false is returned. Ids already read
			// stay in place.
			e.printStackTrace();
			return false;
		}
	}
	


	/**
	 * Reads the ids of the enclosed shapes.
	 */
	public final void parseBoundaryData(XmlPullParser xpp, String tagName)
	{
		try
		{
			// Steps past the opening `BoundaryData` tag itself, so that the loop condition does
			// not see it.
			xpp.next();

			while (xpp.getEventType() != XmlPullParser.END_TAG || !tagName.equals(xpp.getName()))
			{
				if (xpp.getEventType() == XmlPullParser.START_TAG && "Shapes".equals(xpp.getName()))
				{
					for (int i = 0; i < xpp.getAttributeCount(); i++)
					{
						if ("V".equals(xpp.getAttributeName(i)))
						{
							// Ids are separated by ';'. For example, "12;x;7" yields [12, 7],
							// because entries failing `TextUtil.isNumeric` are dropped.
							String[] shapeIds = xpp.getAttributeValue(i).split("[;]");
							// The list is cleared only when a `V` attribute is found. Each such
							// attribute replaces the ids, so the last one read wins.
							enclosedIds.clear();
							for (String idStr : shapeIds)
							{
								if (TextUtil.isNumeric(idStr))
									enclosedIds.add(Integer.parseInt(idStr));
							}
						}
					}
				}
				xpp.next();
			}
		}
		catch (XmlPullParserException | IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void writeXml(XmlElement parent, int version)
	{
		super.writeXml(parent, version);
		// Writes the ids joined by ';', for example [12, 7] becomes "12;7", in the format
		// `parseBoundaryData` splits.
		XmlElement boundaryData = XmlElement.create("BoundaryData");
		parent.addChild(boundaryData);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < enclosedIds.size(); i++)
		{
			builder.append(enclosedIds.get(i));
			if (i < enclosedIds.size() - 1)
				builder.append(";");
		}
		// With no ids, the `Shapes` child is omitted. Reading such data back leaves the list
		// unchanged, since it is cleared only when an id attribute appears.
		if (builder.length() > 0)
			XmlAttrs.addStringChild(boundaryData, "Shapes", builder.toString());
	}

	@Override
	public void applyLayoutParams(StyleMetrics metrics, boolean inTheme, boolean alwaysFollow)
	{
		// Outside a theme application, flag 2 on the shape's text style blocks the change.
		if (!inTheme)
		{
			if (getShapeTextStyle().hasFlag(2))
				return;
		}
		
		// For a boundary, the style id comes from `metrics.getCount()`. Corner rounding is set
		// before the relayout so that the new outline uses it.
		if (shapeType == ElementId.ID4_Boundary)
		{
			style2.applyRotation(metrics.getCount(), false);
			// Only styles 201 and 202 get `SPACING_LARGE` rounding. Every other style gets square
			// corners, matching the rule in `isAcceptingHit`.
			if (style2.getRotation() != 201 && style2.getRotation() != 202)
				style.line.rounding = 0;
			else style.line.rounding = LayoutConstants.SPACING_LARGE;
				
			updateLayout();
		}
		else
		{
			// The summary path selects its geometry from `metrics.getCount()`, whereas
			// `updateLayout` uses the stored style id. Here the style id is applied only after the
			// geometry is placed.
			GeometryList geomList = new GeometryList(); 
			document.getDocumentModel().getThemeStore().getShapeSchemes().applyStyle(metrics.getCount(), geomList);
			
			int side = getLayoutSide();
			RectF innerRect2 = new RectF();
			RectF layoutRect = computeContentBounds(innerRect2);
			
			// The size and position are set before the rotation, because `rotateShapes` fits the
			// geometry to `getWidth()` and `getHeight()` afterwards.
			layoutPositions(layoutRect, innerRect2, new float[] { geomList.getWidth(),geomList.getHeight()},
					side);
			
			rotateShapes(geomList, new float[] { getWidth(), getHeight() }, side);

			style2.applyRotation(metrics.getCount(), false);
			replaceGeometries(geomList.getGeometries());
			geomList.clearGeometries();
		}
	}

	/**
	 * @param useExcludedTest - if true, return the first child that is not edit locked
	 */
	public Topic findChild(boolean useExcludedTest)
	{
		if (childShapes.size() < 1)
			refreshChildren();
		
		// With the test on, locked children are skipped and null is returned if all are locked.
		// Without it, the first child is returned.
		if (useExcludedTest)
		{
			for (int i = 0; i < childShapes.size(); i++)
			{
				if (!childShapes.get(i).isEditLocked(false))
					return childShapes.get(i);
			}
		}
		else if (childShapes.size() > 0)
			return childShapes.firstElement();
		return null;
	}
	
	
	public final RectF getBoundsRect()
	{
		 // Passing null skips tracking of the furthest topic, so only the full union of content
		 // bounds is returned.
		 return computeContentBounds(null);
	}
	
	@Override
	public RectF getBoundsFor(int i)
	{
		RectF bounds = super.getBoundsFor(i);
		
		// A summary's hit area also covers its strips, widened by `getSummaryBounds`. An empty
		// summary box leaves the superclass bounds unchanged.
		if (shapeType == ElementId.ID4_Summary)
        {
			RectF summaryBox = getSummaryBounds();
			if (!summaryBox.isEmpty())
				bounds.union(summaryBox);
        }
		return bounds;
	}

	/**
	 * @return the subShapeCount
	 */
	public int getSubIdCount()
	{
		return enclosedIds.size();
	}

	/**
	 * @param id
	 * @return true if the Boundary contains a child shape with this id
	 */
	public boolean containsId(int id) 
	{
		return (enclosedIds.contains(id));
	}


	/**
	 * @return ids of the shapes enclosed by this boundary
	 */
	public List<Integer> getSubIds()
	{
		// Returns the live id list, not a copy. Callers that modify it change this boundary
		// directly, and the cache is not refreshed.
		return enclosedIds;
	}

	/**
	 * @param subShapes : shapes whose ids are added to this boundary
	 */
	public void addSubShapes(Vector<Topic> subShapes)
	{
		for (int i = 0; i < subShapes.size(); i++)
		{
			// Duplicate ids are skipped, and the cache is rebuilt once after all additions.
			if (!containsId(subShapes.get(i).getId()))
			{
				enclosedIds.add(subShapes.get(i).getId());
			}
		}
		refreshChildren();
	}
	
	
	/**
	 * @param topic : Add a subshape via its Id, together with its related topics
	 * @param update : whether to update the subshape list.
	 */
	public void addSubShapeRecursive(Topic topic, boolean update)
	{
		if (topic == null)
			return;

		// The id is added at most once, but the change notice and the walk over related topics
		// happen even when it was already present.
		if (!enclosedIds.contains(topic.getIdValue()))
			enclosedIds.add(topic.getIdValue());

		// The change is reported before related topics are added, so that listeners record the
		// topic's state first.
		ActionManager.notifyShapeChanged(topic, 1);

		Vector<Topic> related = new Vector<>();
		topic.collectRelated(related, false, 0, false);

		for (int i = 0; i < related.size(); i++)
			addSubShapeRecursive(related.get(i), false);

		related.clear();
		topic.collectBoundaryTopics(related, false);

		// Another boundary's topic is pulled in only when every child of that boundary is already
		// enclosed here. For example, a callout on boundary B is added once all of B's children
		// are in this boundary's id list.
		for (int i = 0; i < related.size(); i++)
		{
			if (!enclosedIds.contains(related.get(i).getIdValue()))
			{
				Shape parent = related.get(i).getSuperTopic();
				if (parent != null && parent != this 
						&& parent.asLine() != null && parent.asLine().allChildIdsIn(enclosedIds))
				{
					addSubShapeRecursive(related.get(i), false);
				}
			}
		}
		// Recursive calls pass false, so the cache is rebuilt only by the outermost call.
		if (update)
			refreshChildren();
	}

	/**
	 * @param topic : Add subshape via its Id and refresh the children if it was new
	 */
	public void addSubShape(Topic topic)
	{
		 if (topic != null && !enclosedIds.contains(topic.getIdValue()))
		 {
			 enclosedIds.add(topic.getIdValue());
			 refreshChildren();
		 }
	}

	/**
	 * Creates the summary topic or callout attached to this boundary.
	 * @param update - whether to relayout the document afterwards
	 * @return the created topic, or null
	 */
	public Topic createAttachedTopic(boolean update)
	{
		Topic topic = null;
		if (document == null)
			return null;
		// Returns null when there is no document or when an attached topic already exists, since
		// only one attached topic is allowed.
		if (subShapeIds.size() > 0)
			return null;

		// Style ids above 250 create a summary topic. All others create a callout.
		boolean summary = style2.getRotation() > 250;
		Shape shape = document.createShape(summary ? ElementId.ID4_SummaryTopic : ElementId.ID4_Callout, true);
		if (shape != null && shape.asListener() != null)
		{
			topic = shape.asListener();
			topic.updateSize(true);
			document.insertNode(topic);
			ActionManager.notifyShapeChanged(this, 1);
			// The topic is inserted into the document and registered as a sub-shape before it is
			// linked back to this boundary and anchored to the first child.
			insertSubShape(topic, -1, true);
			if (shape.asGroup() != null)
				shape.asGroup().setCalloutId(getIdValue());
			topic.setSuperId(getIdValue());
			ActionManager.notifyShapeAdded(topic);
			topic.applyColorTheme(document.getColorTheme(), true);
			topic.setAnchorTopic(findChild(false), true);
			if (document.isLayoutAnyFor(topic))
			{
				// In layout-any mode, the topic is centred beyond the frame edge on the first
				// child's side: half its width plus 5 for a summary or 10 for a callout. For
				// example, right edge 200, width 60 and a summary give x = 235.
				float x = ConnectPoints.isOnRight(getChildTopics().get(0))
						? topic.getShapeType() == ElementId.ID4_SummaryTopic ? getBounds().right + topic.getWidth() / 2.0F + 5.0F
						: getBounds().right + topic.getWidth() / 2.0F + 10.0F
						: topic.getShapeType() == ElementId.ID4_SummaryTopic ? getBounds().left - topic.getWidth() / 2.0F - 5.0F
						: getBounds().left - topic.getWidth() / 2.0F - 10.0F;
				float y = getBounds().centerY();
				topic.moveCenterTo(new PointF(x, y));
				topic.setPosition(topic.getPosition().toPointF());
			}
			// The map relayout runs first. A callout route is updated only afterwards, and a
			// rainbow theme is reapplied to colour the new topic.
			if (update)
			{
				MapLayoutHelper.relayoutMap(document);
				if (!summary && topic.asGroup() != null)
					topic.asGroup().updateRoute(this, true);
				if (document.getColorTheme().hasRainbow())
					document.applyTheme(document.getColorTheme().getThemeId(), false);
				document.refreshLayout();
			}
		}
		// Style following runs even when no topic was created. A null topic is passed in that
		// case.
		StyleFollow.applyStyleFollow(this, this, topic, false);
		return topic;
	}

	@Override
	public void draw(Canvas canvas, int mode)
	{
		super.draw(canvas, mode);
	}

	@Override
	public void drawSelectionBorder(PathData path, float factor)
	{
		if (document == null)
			return;
		// All geometries are concatenated into one path in local coordinates, then mapped through
		// the root matrix so the border is drawn where the shape appears.
		path.reset();
		for (int i = 0; i < geometries.size(); i++)
			geometries.get(i).drawTo(path);
		if (!path.isEmpty())
		{
			// The transform and close are skipped for an empty path.
			Matrix matrix = new Matrix();
			getRootMatrix(matrix);
			path.transform(matrix);
			path.closePath();
		}
	}

	@Override
	public BoundaryShape copyShape(int newID)
	{
		Shape newShape = super.copyShape(newID);
		if (newShape == null)
			return null;
		BoundaryShape newBoundary = newShape.asLine();
		// The copy gets the same ids. Anchor points are put as the same `PointF` objects, so both
		// boundaries share them. `childShapes` is left to be rebuilt lazily.
		newBoundary.enclosedIds.clear();
		newBoundary.enclosedIds.addAll(enclosedIds);
		// Iterates the `SparseArray` by position, copying each key with its value.
		for (int i = 0; i < anchorPoints.size(); i++)
			newBoundary.anchorPoints.put(anchorPoints.keyAt(i), anchorPoints.valueAt(i));
		return newBoundary;
	}

	@Override
	public BoundaryShape clone() 
	{
	      // Adds ids, cached children and anchor points into the clone's collections.
	      BoundaryShape b = (BoundaryShape) super.clone();
	      b.enclosedIds.addAll(enclosedIds);
	      b.childShapes.addAll(childShapes);
	      // `keyAt` runs in ascending key order, which is the case `SparseArray.append` handles by
	      // adding at the end.
	      for (int i = 0; i < anchorPoints.size(); i++)
	    	  b.anchorPoints.append(anchorPoints.keyAt(i), anchorPoints.valueAt(i));
	      return b;
	}

	
	@Override
	public void readExtra(BackgroundController doc, KWObject object, int version , ElementId docVersion)
	{
		// Ids are replaced only when the object carries them. Each long is narrowed to int by a
		// cast, and the superclass reads after.
		if (object.getBoundSubIDs() != null)
		{
			enclosedIds.clear();
			long[] ids = object.getBoundSubIDs();

			for (long l : ids)
				enclosedIds.add((int) l);
		}

		super.readExtra(doc, object, version, docVersion);
	}
	
	public boolean containsShape(Topic shape)
	{
		if (shape == null)
			return false;
		return containsId(shape.getId());
	}

	@Override
	public void saveState(TextRunState snapshot)
	{
		if (snapshot == null)
			return;
		super.saveState(snapshot);
		// Bit 1 of the kind saves the ids with a count prefix. For example, [12, 7] adds 2, 12, 7
		// to `spanStarts`, which `paintShape` reads back in that order.
		if ((snapshot.kind & 1) > 0)
		{
			snapshot.spanStarts.add(enclosedIds.size());
			snapshot.spanStarts.addAll(enclosedIds);
		}
		if ((snapshot.kind & 2) > 0)
		{
			// Bit 2 saves the eight strip coordinates, inner then outer, in the order `paintShape`
			// restores them.
			snapshot.spanSizes.add(innerRect.left);
			snapshot.spanSizes.add(innerRect.top);
			snapshot.spanSizes.add(innerRect.right);
			snapshot.spanSizes.add(innerRect.bottom);
			snapshot.spanSizes.add(outerRect.left);
			snapshot.spanSizes.add(outerRect.top);
			snapshot.spanSizes.add(outerRect.right);
			snapshot.spanSizes.add(outerRect.bottom);
		}
	}

	@Override
	public void paintShape(TextRunState snapshot, int[] intIndex, int[] floatIndex, int[] extraIndex)
	{
		if (snapshot == null)
			return;
		super.paintShape(snapshot, intIndex, floatIndex, extraIndex);
		if ((snapshot.kind & 1) > 0)
		{
			// The index arrays act as shared cursors. Each read advances them past what this shape
			// consumed, so the next shape restored from the same snapshot starts at its own data.
			int count = snapshot.spanStarts.get(intIndex[0]++);
			enclosedIds.clear();
			// The loop reads `count` entries from the current cursor, and the cursor is advanced
			// past them once afterwards.
			for (int i = intIndex[0]; i < intIndex[0] + count; i++)
				enclosedIds.add(snapshot.spanStarts.get(i));
			intIndex[0] += count;
			// The cache is rebuilt because the ids have changed.
			refreshChildren();
		}
		if ((snapshot.kind & 2) > 0)
		{
			innerRect.left = snapshot.spanSizes.get(floatIndex[0]++);
			innerRect.top = snapshot.spanSizes.get(floatIndex[0]++);
			innerRect.right = snapshot.spanSizes.get(floatIndex[0]++);
			innerRect.bottom = snapshot.spanSizes.get(floatIndex[0]++);
			outerRect.left = snapshot.spanSizes.get(floatIndex[0]++);
			outerRect.top = snapshot.spanSizes.get(floatIndex[0]++);
			outerRect.right = snapshot.spanSizes.get(floatIndex[0]++);
			outerRect.bottom = snapshot.spanSizes.get(floatIndex[0]++);
		}
	}

	/**
	 * @return 30/31 for the inner/outer strip of a left or right boundary, 32/33 for a top or bottom one, 0 if not hit
	 */
	public int hitTestEdge(PointF point)
	{
		int side = getLayoutSide();
		// Works on a copy so that the inset never alters the stored strip. If the inner strip is
		// empty, both strips are recomputed first.
		RectF rect = new RectF(innerRect);
		if (rect.isEmpty())
		{
			refreshFrameRects();
			rect.set(innerRect);
		}
		// Sides 2 and 3 have strips running vertically, set through left and right in
		// `layoutRects`. They are widened 3 units horizontally. For example, left 10 and right 15
		// test 7 to 18. Sides 0 and 1 are widened 3 units vertically.
		if (side != 0 && side != 1)
		{
			rect.inset(-3.0F, 0.0F);
			if (rect.contains(point.x, point.y))
				return 32;
		}
		else
		{
			rect.inset(0.0F, -3.0F);
			if (rect.contains(point.x, point.y))
				return 30;
		}
		// The inner strip is tested first, so a point in both strips reports the inner code.
		rect.set(outerRect);
		if (side != 0 && side != 1)
		{
			rect.inset(-3.0F, 0.0F);
			if (rect.contains(point.x, point.y))
				return 33;
		}
		else
		{
			rect.inset(0.0F, -3.0F);
			if (rect.contains(point.x, point.y))
				return 31;
		}
		// Zero means neither strip was hit.
		return 0;
	}
	
	public RectF getSummaryBounds() 
	{
		RectF frameRect = new RectF(innerRect);
		RectF outerRect2 = new RectF(outerRect);

		// If either strip is empty, both are recomputed. If one is still empty, an empty rectangle
		// is returned, which `getBoundsFor` ignores.
		if (frameRect.isEmpty() || outerRect2.isEmpty())
		{
			refreshFrameRects();
			frameRect.set(innerRect);
			outerRect2.set(outerRect);
			if (frameRect.isEmpty() || outerRect2.isEmpty())
				return new RectF();
		}
		int side = getLayoutSide();

		// adjust the bounds to make the triangle fit better.
		if (side == 2 || side == 3)
		{
			frameRect.left += 2;
			frameRect.top -= 4;
			frameRect.bottom += 4;
			outerRect2.top -= 4;
			outerRect2.right -= 2;
			outerRect2.bottom += 4;
		}
		else
		{
			frameRect.left -= 4;
			frameRect.top += 2;
			frameRect.right += 4;
			outerRect2.left -= 4;
			outerRect2.right += 4;
			outerRect2.bottom -= 2;
		}
		frameRect.union(outerRect2);
		return frameRect;
	}

	@Override
	public boolean isAcceptingHit(int type)
	{
		if (document == null)
			return false;
		
		// A type equal to the current style is refused. A summary accepts only 250 to 261, and a
		// boundary only 200 to 249.
		if (style2.getRotation() == type)
			return false;
		if (shapeType == ElementId.ID4_Summary)
		{
			if (type < 250 || type > 261)
				return false;
		}
		else if (shapeType == ElementId.ID4_Boundary)
		{
			if (type < 200 || type >= 250)
				return false;
		}
		// The style is applied before the children are checked, so a boundary with no children
		// keeps the new style even though false is returned.
		style2.applyRotation(type, true);
		
		if (shapeType == ElementId.ID4_Boundary)
		{
			// Only boundary styles 201 and 202 get rounded corners, SPACING_LARGE in radius. All
			// other styles have square corners.
			if (type != 201 && type != 202)
				style.line.rounding = 0;
			else
				style.line.rounding = LayoutConstants.SPACING_LARGE;
		}
			
		// The relayout needs at least one child. With none after a rebuild, it is skipped and
		// false is returned.
		if (childShapes.size() < 1)
		{
			refreshChildren();
			if (childShapes.size() < 1)
				return false;
		}
		updateLayout();
		return true;
	}

	/**
	 * Reset the child shapes Vector from the enclosed shape ids
	 */
	public void refreshChildren()
	{
		// Cleared first, so without a document the cache stays empty.
		childShapes.clear();
		if (document == null)
			return;
			
		for (int i = 0; i < enclosedIds.size(); i++)
		{
			// Ids that no longer resolve are skipped but kept in `enclosedIds`.
			Topic topic = document.getTopicById(enclosedIds.get(i));
			if (topic != null)
			{
				CalloutShape callout = topic.asGroup();
				Topic firstTopic = null;
				if (callout != null)
				{
					// A callout without a super id is a child only when its anchor shape is not
					// enclosed. Otherwise it is reached through that anchor.
					if (topic.getSuperId() == 0)
					{
						Shape anchor = topic.asGroup().getAnchorShape();
						if (anchor != null && !enclosedIds.contains(anchor.getIdValue()))
							childShapes.add(topic);
					}
					else
					{
						// A callout or summary topic that belongs to a boundary counts as a child
						// only when that boundary's first child is not enclosed here.
						BoundaryShape boundary = topic.getSuperTopicNode();
						if (boundary != null)
							firstTopic = boundary.findChild(false);
						if (firstTopic != null && !enclosedIds.contains(firstTopic.getIdValue()))
							childShapes.add(topic);
					}
				}
				else if (topic.getShapeType() == ElementId.ID4_SummaryTopic)
				{
					BoundaryShape boundary = topic.getSuperTopicNode();
					
					if (boundary != null)
						firstTopic = boundary.findChild(false);
					
					if (firstTopic != null && !enclosedIds.contains(firstTopic.getIdValue()))
						childShapes.add(topic);
				}
				else
				{
					// A plain topic is a child when it has no super topic or its super topic is
					// not enclosed. For example, ids {5, 9} where 9's super id is 5 give only
					// topic 5.
					if (topic.getSuperId() == 0 || !enclosedIds.contains(topic.getSuperId()))
						childShapes.add(topic);
				}
			}
		}
		// Children end up in the order of their index in their parent, which getFirstChild,
		// getLastChildTopic and isLastChild rely on.
		sortChildren();
	}

	/** 
	 * Add a flag to every child that is not edit locked.
	 */
	public void setChildrenStyle(int style)
	{
		if (childShapes.size() == 0)
			refreshChildren();
		for (int i = 0; i < childShapes.size(); i++)
		{
			// Locked children keep their flags unchanged.
			if (!childShapes.get(i).isEditLocked(false))
				childShapes.get(i).addFlags(style, false);
		}
	}

	
	/**
	 * Build the outline of a boundary frame around the enclosed topics.
	 * @return the frame rectangle; the path is relative to its top left corner
	 */
	public RectF computeOutline(PathGeometry path)
	{
		if (childShapes.size() < 1)
			refreshChildren();

		Topic mainTopic = null;
		if (childShapes.size() > 0)
			mainTopic = childShapes.firstElement();

		// With no child or no document, an empty frame is returned and the path is not touched.
		if (mainTopic == null || document == null)
			return new RectF();

		// The layout of the sibling topic, defaulting to `OLyt_Map`, decides together with the
		// first child's own layout whether the frame is a plain rectangle.
		Topic mapTopic = mainTopic.getSiblingTopic(false);
		LayoutMode mapLayout = mapTopic != null ? mapTopic.getLayout() : LayoutMode.OLyt_Map;
		
		LayoutMode topicLayout = mainTopic.getLayout();
		// Style ids are offsets from 200. For example, 205 gives index 5, which uses
		// `DEFAULT_PADDING` as the margin; indexes other than 5, 6, 9 and 10 use `DEFAULT_GAP`.
		int styleIndex = style2.getRotation() - 200;

		float offset = styleIndex != 5 && styleIndex != 6 && styleIndex != 9 && styleIndex != 10
				? LayoutConstants.DEFAULT_GAP : LayoutConstants.DEFAULT_PADDING;

		// Fish and map-type layouts force the plain rectangle, as do the even style indexes 2 to
		// 10, since then `cavity` is true.
		boolean fish = LayoutConstants.isFishMode(mapLayout) || topicLayout == LayoutMode.OLyt_TopBottom 
				|| topicLayout == LayoutMode.OLyt_Map || topicLayout == LayoutMode.OLyt_MapACW
				|| topicLayout == LayoutMode.OLyt_MapDown || topicLayout == LayoutMode.OLyt_MapCW;
		
		// true when the frame is drawn as a plain rectangle
		boolean cavity = styleIndex == 2 || styleIndex == 4 || styleIndex == 6 || styleIndex == 8
				|| styleIndex == 10 || fish;

		// The margins toward a parent connection are 40% of the document's vertical and horizontal
		// offsets, except in tree layouts, which use the full left offset.
		float topOffs2 = LayoutConstants.getTopOffset(document.vSpacing) * 0.4f;
		float leftOffset = LayoutConstants.getLeftOffset(document.hSpacing);
		float offs2 = 0.4f * leftOffset;

		float fishSpacing;
		float timeSpacing;
		// Main topics use the full fish spacing with `TIME_SPACING`. Others use 60% of it with
		// `TIME_OFFSET`. Only their difference is used, for time-tree layouts.
		if (mainTopic.getShapeType() == ElementId.ID4_MainTopic)
		{
			fishSpacing = LayoutConstants.FISH_SPACING;
			timeSpacing = LayoutConstants.TIME_SPACING;
		}
		else
		{
			fishSpacing = LayoutConstants.FISH_SPACING * 0.6f;
			timeSpacing = LayoutConstants.TIME_OFFSET;
		}
		float frameOffset = fishSpacing - timeSpacing;

		Vector<BoundaryShape> related = new Vector<>();
		// layers whose boundaries were already added
		Vector<Integer> dupTopicIDs = new Vector<>();

		Vector<RectF> rects = new Vector<>();
		
		// Every enclosed id is measured, not just the cached children, so descendants inside the
		// frame are covered too.
		for (int i = 0; i < enclosedIds.size(); i++)
		{
			Topic shape = document.getTopicById(enclosedIds.get(i));
			RectF rect = new RectF();

			// Unresolved and locked topics contribute no rectangle.
			if (shape == null || shape.isEditLocked(false))
				continue;
			
			RectF bounds2 = new RectF();
			// The measured rectangle is the rotated bounds when the topic can rotate, then its
			// shape bounds when available, and otherwise its local bounds.
			if (shape.canRotate())
				rect.set(shape.getBounds());
			else if (shape.getShapeBounds(bounds2))
				rect = bounds2;
			else rect.set(shape.getLocalBounds(true));
			// While a topic is being edited, the renderer's overlay rectangle at its anchor is
			// added, so the frame grows with the editor.
			if (shape.isEditing())
			{
				TopicDecorator svgRenderer2 = document.getSvgRenderer();
				if (svgRenderer2 != null)
				{
					PointF svgAnchor = svgRenderer2.computeAnchor(shape);
					rect.union(new RectF(svgAnchor.x, svgAnchor.y, svgRenderer2.getSize().getWidth() + svgAnchor.x,
							svgRenderer2.getSize().getHeight() + svgAnchor.y));
				}
			}
			Topic superShape = shape.getSuperShape();
			LayoutMode subLayout = topicLayout;
			
			if (superShape != null)
				subLayout = superShape.getLayout();
			// In layout-any mode, the side depends only on whether the super topic, or the first
			// child when there is no super topic, is on the right.
			if (document.isLayoutAnyFor(shape))
			{
				subLayout = (superShape != null ? ConnectPoints.isOnRight(superShape) : ConnectPoints.isOnRight(mainTopic))
						? LayoutMode.OLyt_RightMap : LayoutMode.OLyt_LeftMap;
			}
			
			// For stepped frames, a non-child topic is extended toward its parent by the margin
			// for its layout, so the connector line stays inside. Callouts and summary topics are
			// not extended.
			if (!cavity)
			{
				// leave room for the connection to the parent topic
				if (shape.getShapeType() != ElementId.ID4_Callout && shape.getShapeType() != ElementId.ID4_SummaryTopic 
						&& !childShapes.contains(shape))
				{
					if (subLayout == LayoutMode.OLyt_RightMap)
						rect.left -= offs2;
					else if (subLayout == LayoutMode.OLyt_RightTree || subLayout == LayoutMode.OLyt_RightTreeUp)
						rect.left -= leftOffset;
					else if (subLayout == LayoutMode.OLyt_TimeTreeUp || subLayout == LayoutMode.OLyt_TimeTreeDown)
						rect.left -= frameOffset;
					else if (subLayout == LayoutMode.OLyt_LeftMap)
						rect.right += offs2;
					else if (subLayout == LayoutMode.OLyt_LeftTree || subLayout == LayoutMode.OLyt_LeftTreeUp)
						rect.right += leftOffset;
					else if (subLayout == LayoutMode.OLyt_Top || subLayout == LayoutMode.OLyt_TreeUp 
							|| subLayout == LayoutMode.OLyt_TreeAltUp)
						rect.bottom += topOffs2;
					else if (subLayout == LayoutMode.OLyt_Bottom || subLayout == LayoutMode.OLyt_Tree 
							|| subLayout == LayoutMode.OLyt_TreeAlt)
						rect.top -= topOffs2;
				}

				// make room for the boundaries nested inside this one
				related.clear();
				// Boundaries that are nested and fully contained make this frame grow by their
				// gap. A nested summary grows only on its own side, and a nested boundary grows on
				// all four sides.
				shape.collectConnectors(related);

				for (int j = 0; j < related.size(); j++)
				{
					if (related.get(j) != this && containsAllOf(related.get(j)))
					{
						float inset = related.get(j).getGapOffset(false);
						
						if (related.get(j).isSummary())
						{
							int side = related.get(j).getLayoutSide();

							if (side == 0)
								rect.left -= inset;
							else if (side == 1)
								rect.right += inset;
							else if (side == 2)
								rect.top -= inset;
							else rect.bottom += inset;
						}
						else
						{
							rect.inset(-inset, -inset);
						}
					}
				}
			}
			else if (shape.getLayerIndex() != getIdValue() && !dupTopicIDs.contains(shape.getLayerIndex()))
			{
				BoundaryShape related2 = document.getBoundaryById(shape.getLayerIndex());
				if (related2 != null && containsAllOf(related2))
					rects.add(related2.getBounds());
				
				dupTopicIDs.add(shape.getLayerIndex());
			}
			rects.add(rect);
		}

		// With nothing measured, an empty rectangle is returned and the path keeps its previous
		// segments.
		if (rects.size() == 0)
			return new RectF();

		// simple case: take the union of all rects + offset
		if (cavity)
		{	
			// The rectangle is the union of all measured rectangles, grown by the margin. For
			// example, a union of 0..100 by 0..40 with margin 8 becomes -8..108 by -8..48.
			float left = rects.get(0).left;
			float top = rects.get(0).top;
			float right = rects.get(0).right;
			float bottom = rects.get(0).bottom;
			for (int i = 1; i < rects.size(); i++)
			{
				left = Math.min(rects.get(i).left, left);
				right = Math.max(rects.get(i).right, right);
				top = Math.min(rects.get(i).top, top);
				bottom = Math.max(rects.get(i).bottom, bottom);
			}
			
			RectF headingFrame = new RectF(left, top, right, bottom);
			
			headingFrame.inset(-offset, -offset);
			
			path.clearSegments();
			// The path is a closed rectangle starting at the origin. The caller positions it
			// through the shape's centre and matrix.
			path.moveTo(new PointF(0, 0));
			path.lineTo(new PointF(headingFrame.width(), 0));
			path.lineTo(new PointF(headingFrame.width(), headingFrame.height()));
			path.lineTo(new PointF(0, headingFrame.height()));
			path.lineTo(new PointF(0, 0));
			
			path.setClosed(true);
			return headingFrame;
		}

		// build a stepped outline that hugs the rects on the open side
		RectF frameRect = new RectF();
		List<PointF> points = new ArrayList<>();
		
		path.clearSegments();

		// Each rectangle is grown by the margin in place before its corners are collected.
		for (int i = 0; i < rects.size(); i++)
			rects.get(i).inset(-offset, -offset);

		// Left-growing layouts step the frame along the right edges of the rectangles, with a
		// straight edge at the leftmost point. The other branches mirror this for the top, bottom
		// and right.
		if (topicLayout == LayoutMode.OLyt_LeftMap || topicLayout == LayoutMode.OLyt_LeftTree 
				|| topicLayout == LayoutMode.OLyt_LeftTreeUp)
		{
			float leftEdge = rects.get(0).left;
			
			for (int i = 0; i < rects.size(); i++)
			{
				leftEdge = Math.min(leftEdge, rects.get(i).left);
				points.add(new PointF(rects.get(i).right, rects.get(i).top));
				points.add(new PointF(rects.get(i).right, rects.get(i).bottom));
			}
			
			// sort by x, right to left
			Collections.sort(points, new Comparator<PointF>() {

		        @Override
		        public int compare(PointF o1, PointF o2)
		        {
		            return Float.compare(o2.x, o1.x);
		        }
			});
			
			Vector<PointF> topPoints = new Vector<>();
			Vector<PointF> bottomPoints = new Vector<>();
			// The two outermost corners start the upper and lower profiles, ordered by y.
			PointF point2 = points.get(0);
			PointF point3 = points.get(1);
			
			if (point2.y < point3.y)
			{
				topPoints.add(point2);
				bottomPoints.add(point3);
			}
			else 
			{
				topPoints.add(point3);
				bottomPoints.add(point2);
			}
			int topIdx = 0;
			int bottomIdx = 0;
			for (int i = 2; i < points.size(); i++)
			{
				PointF point = points.get(i);

				// A corner more than 1 unit further along starts a new step only if it extends the
				// profile outward. A corner within 1 unit only pushes the current step's y
				// outward, so near-equal edges merge.
				if (point.x < topPoints.get(topIdx).x - 1)
				{
					if (point.y < topPoints.get(topIdx).y)
					{
						topPoints.add(point);
						topIdx++;
					}
				}
				else if (point.y < topPoints.get(topIdx).y)
					topPoints.get(topIdx).y = point.y;
				if (point.x < bottomPoints.get(bottomIdx).x - 1)
				{
					if (point.y > bottomPoints.get(bottomIdx).y)
					{
						bottomPoints.add(point);
						bottomIdx++;
					}
				}
				else if (point.y > bottomPoints.get(bottomIdx).y)
					bottomPoints.get(bottomIdx).y = point.y;
			}

			// remove the points that don't turn the expected way
			int idx = 0;
			// A middle point is dropped when `GeometryUtil.orientation` does not report the
			// expected value for it, here 1. The index then steps back one, so the previous triple
			// is checked again against the new neighbour.
			while (idx < topPoints.size() - 2)
			{
				PointF p1 = topPoints.get(idx);
				PointF p2 = topPoints.get(idx + 2);
				PointF p3 = topPoints.get(idx + 1);

				if (GeometryUtil.orientation(p1, p2, p3) != 1)
				{
					topPoints.remove(idx + 1);
					if (idx > 0)
						idx--;
				}
				else idx++;
			}

			idx = 0;
			while (idx < bottomPoints.size() - 2)
			{
				PointF p1 = bottomPoints.get(idx);
				PointF p2 = bottomPoints.get(idx + 2);
				PointF p3 = bottomPoints.get(idx + 1);

				if (GeometryUtil.orientation(p1, p2, p3) != 2)
				{
					bottomPoints.remove(idx + 1);
					if (idx > 0)
						idx--;
				}
				else idx++;
			}

			// normalize the coords to be relative to a 0,0 origin, and build the segments
			PointF offsetPt = new PointF(leftEdge, topPoints.get(topPoints.size() - 1).y);
			// The frame runs from the straight left edge to the first top point, the rightmost.
			// Its top and bottom come from the last point of each profile.
			frameRect.set(offsetPt.x, offsetPt.y, topPoints.get(0).x, bottomPoints.lastElement().y);
			
			for (int j = 0; j < topPoints.size(); j++)
			{
				topPoints.get(j).x -= offsetPt.x;
				topPoints.get(j).y -= offsetPt.y;
			}
			for (int j = 0; j < bottomPoints.size(); j++)
			{
				bottomPoints.get(j).x -= offsetPt.x;
				bottomPoints.get(j).y -= offsetPt.y;
			}

			// The path follows the top profile, runs down the straight edge at x = 0, then returns
			// along the bottom profile in reverse, and closes.
			path.moveTo(topPoints.get(0));
			
			for (int i = 1; i < topPoints.size(); i++)
				path.lineTo(topPoints.get(i));
			
			path.lineTo(new PointF(0, topPoints.lastElement().y));
			path.lineTo(new PointF(0, bottomPoints.lastElement().y));

			for (int i = bottomPoints.size() - 1; i >= 0; i--)
				path.lineTo(bottomPoints.get(i));

			path.lineTo(topPoints.get(0));

			path.setClosed(true);
		}
		else if (topicLayout == LayoutMode.OLyt_Top || topicLayout == LayoutMode.OLyt_TreeUp 
				|| topicLayout == LayoutMode.OLyt_TreeAltUp)
		{
			// Top layouts use the bottom corners, sorted from the bottom up, with the straight
			// edge at the topmost rectangle top.
			float topEdge = rects.get(0).top;
			
			for (int i = 0; i < rects.size(); i++)
			{
				topEdge = Math.min(topEdge, rects.get(i).top);

				points.add(new PointF(rects.get(i).left, rects.get(i).bottom));
				points.add(new PointF(rects.get(i).right, rects.get(i).bottom));
			}
			
			// sort by y, bottom to top
			Collections.sort(points, new Comparator<PointF>() {

		        @Override
		        public int compare(PointF o1, PointF o2)
		        {
		            return Float.compare(o2.y, o1.y);
		        }
			});

			// The left and right profiles start from the two lowest corners, ordered by x.
			Vector<PointF> leftPoints = new Vector<>();
			Vector<PointF> rightPoints = new Vector<>();
			PointF point2 = points.get(0);
			PointF point3 = points.get(1);
			
			if (point2.x < point3.x)
			{
				leftPoints.add(point2);
				rightPoints.add(point3);
			}
			else 
			{
				leftPoints.add(point3);
				rightPoints.add(point2);
			}

			int leftIdx = 0;
			int rightIdx = 0;
			
			for (int i = 2; i < points.size(); i++)
			{
				PointF point = points.get(i);

				// Moving upward by more than 1 unit starts a new step only when the profile
				// widens. Otherwise the current step's x is pushed outward.
				if (point.y < leftPoints.get(leftIdx).y - 1)
				{
					if (point.x < leftPoints.get(leftIdx).x)
					{
						leftPoints.add(point);
						leftIdx++;
					}
				}
				else if (point.x < leftPoints.get(leftIdx).x)
					leftPoints.get(leftIdx).x = point.x;
				if (point.y < rightPoints.get(rightIdx).y - 1)
				{
					if (point.x > rightPoints.get(rightIdx).x)
					{
						rightPoints.add(point);
						rightIdx++;
					}
				}
				else if (point.x > rightPoints.get(rightIdx).x)
					rightPoints.get(rightIdx).x = point.x;
			}

			// remove the points that don't turn the expected way
			int idx = 0;
			// The left profile keeps orientation 2 and the right keeps 1, the reverse of the top
			// and bottom profiles in the left branch, because the walk runs in the other
			// direction.
			while (idx < leftPoints.size() - 2)
			{
				PointF p1 = leftPoints.get(idx);
				PointF p2 = leftPoints.get(idx + 2);
				PointF p3 = leftPoints.get(idx + 1);

				if (GeometryUtil.orientation(p1, p2, p3) != 2)
				{
					leftPoints.remove(idx + 1);
					if (idx > 0)
						idx--;
				}
				else idx++;
			}

			idx = 0;
			while (idx < rightPoints.size() - 2)
			{
				PointF p1 = rightPoints.get(idx);
				PointF p2 = rightPoints.get(idx + 2);
				PointF p3 = rightPoints.get(idx + 1);

				if (GeometryUtil.orientation(p1, p2, p3) != 1)
				{
					rightPoints.remove(idx + 1);
					if (idx > 0)
						idx--;
				}
				else idx++;
			}

			// normalize the coords to be relative to a 0,0 origin, and build the segments
			PointF offsetPt = new PointF(leftPoints.lastElement().x, topEdge);
			// The frame's left and right come from the last point of each profile, its top from
			// the straight edge and its bottom from the first left point.
			frameRect.set(offsetPt.x, offsetPt.y, rightPoints.lastElement().x, leftPoints.get(0).y);
			
			for (int j = 0; j < leftPoints.size(); j++)
			{
				leftPoints.get(j).x -= offsetPt.x;
				leftPoints.get(j).y -= offsetPt.y;
			}
			for (int j = 0; j < rightPoints.size(); j++)
			{
				rightPoints.get(j).x -= offsetPt.x;
				rightPoints.get(j).y -= offsetPt.y;
			}
			
			path.moveTo(leftPoints.get(0));
			
			for (int i = 1; i < leftPoints.size(); i++)
				path.lineTo(leftPoints.get(i));
			
			// The profiles are joined by a straight edge along y = 0, which is the topmost edge
			// after normalising.
			path.lineTo(new PointF(leftPoints.lastElement().x, 0));
			path.lineTo(new PointF(rightPoints.lastElement().x, 0));

			for (int i = rightPoints.size() - 1; i >= 0; i--)
				path.lineTo(rightPoints.get(i));

			path.lineTo(leftPoints.get(0));

			path.setClosed(true);
		}
		else if (topicLayout == LayoutMode.OLyt_Bottom || topicLayout == LayoutMode.OLyt_TimeBottom 
				|| topicLayout == LayoutMode.OLyt_Tree || topicLayout == LayoutMode.OLyt_TreeAlt)
		{
			// Bottom layouts use the top corners, sorted from the top down, with the straight edge
			// at the lowest rectangle bottom.
			float bottomEdge = rects.get(0).bottom;
			
			for (int i = 0; i < rects.size(); i++)
			{
				bottomEdge = Math.max(bottomEdge, rects.get(i).bottom);

				points.add(new PointF(rects.get(i).left, rects.get(i).top));
				points.add(new PointF(rects.get(i).right, rects.get(i).top));
			}
			
			// sort by y, top to bottom
			Collections.sort(points, new Comparator<PointF>()
			{
				@Override
				public int compare(PointF o1, PointF o2)
				{
					return Float.compare(o1.y, o2.y);
				}
			});
			
			Vector<PointF> leftPoints = new Vector<>();
			Vector<PointF> rightPoints = new Vector<>();
			PointF point2 = points.get(0);
			PointF point3 = points.get(1);
			// The two highest corners seed the left and right profiles.
			if (point2.x < point3.x)
			{
				leftPoints.add(point2);
				rightPoints.add(point3);
			}
			else 
			{
				leftPoints.add(point3);
				rightPoints.add(point2);
			}

			int leftIdx = 0;
			int rightIdx = 0;
			
			for (int i = 2; i < points.size(); i++)
			{
				PointF point = points.get(i);

				// A corner lower by more than 1 unit starts a new step when it widens the profile.
				// Otherwise it only widens the current step.
				if (point.y > leftPoints.get(leftIdx).y + 1)
				{
					if (point.x < leftPoints.get(leftIdx).x)
					{
						leftPoints.add(point);
						leftIdx++;
					}
				}
				else if (point.x < leftPoints.get(leftIdx).x)
					leftPoints.get(leftIdx).x = point.x;
				if (point.y > rightPoints.get(rightIdx).y + 1)
				{
					if (point.x > rightPoints.get(rightIdx).x)
					{
						rightPoints.add(point);
						rightIdx++;
					}
				}
				else if (point.x > rightPoints.get(rightIdx).x)
					rightPoints.get(rightIdx).x = point.x;
			}

			// remove the points that don't turn the expected way
			int i = 0;
			// The left profile keeps orientation 1 and the right keeps orientation 2.
			while (i < leftPoints.size() - 2)
			{
				PointF p1 = leftPoints.get(i);
				PointF p2 = leftPoints.get(i + 2);
				PointF p3 = leftPoints.get(i + 1);

				if (GeometryUtil.orientation(p1, p2, p3) != 1)
				{
					leftPoints.remove(i + 1);
					if (i > 0)
						i--;
				}
				else i++;
			}

			i = 0;
			while (i < rightPoints.size() - 2)
			{
				PointF p1 = rightPoints.get(i);
				PointF p2 = rightPoints.get(i + 2);
				PointF p3 = rightPoints.get(i + 1);

				if (GeometryUtil.orientation(p1, p2, p3) != 2)
				{
					rightPoints.remove(i + 1);
					if (i > 0)
						i--;
				}
				else i++;
			}

			// normalize the coords to be relative to a 0,0 origin, and build the segments
			PointF offsetPt = new PointF(leftPoints.lastElement().x, leftPoints.get(0).y);
			
			// The frame's top is the first left point and its bottom is the straight edge. Its
			// horizontal extent comes from the last profile points.
			frameRect.set(offsetPt.x, offsetPt.y, rightPoints.lastElement().x, bottomEdge);
			
			for (int j = 0; j < leftPoints.size(); j++)
			{
				leftPoints.get(j).x -= offsetPt.x;
				leftPoints.get(j).y -= offsetPt.y;
			}
			for (int j = 0; j < rightPoints.size(); j++)
			{
				rightPoints.get(j).x -= offsetPt.x;
				rightPoints.get(j).y -= offsetPt.y;
			}
			
			path.moveTo(leftPoints.get(0));
			
			for (i = 1; i < leftPoints.size(); i++)
				path.lineTo(leftPoints.get(i));
			
			// The straight bottom edge is shifted by the same offset as the profiles, so it lies
			// in path coordinates.
			path.lineTo(new PointF(leftPoints.lastElement().x, bottomEdge - offsetPt.y));
			path.lineTo(new PointF(rightPoints.lastElement().x, bottomEdge - offsetPt.y));

			for (i = rightPoints.size() - 1; i >= 0; i--)
				path.lineTo(rightPoints.get(i));

			path.lineTo(leftPoints.get(0));

			path.setClosed(true);
		}
		else
		{
			// Every other layout, including right maps and trees, steps along the left edges, with
			// the straight edge at the rightmost rectangle right.
			float rightEdge = rects.get(0).right;

			for (int i = 0; i < rects.size(); i++)
			{
				rightEdge = Math.max(rightEdge, rects.get(i).right);

				points.add(new PointF(rects.get(i).left, rects.get(i).top));
				points.add(new PointF(rects.get(i).left, rects.get(i).bottom));
			}
			
			// sort by x, left to right
			Collections.sort(points, new Comparator<PointF>() 
			{
		        @Override
		        public int compare(PointF o1, PointF o2)
		        {
		            return Float.compare(o1.x, o2.x);
		        }
			});
			
			Vector<PointF> topPoints = new Vector<>();
			Vector<PointF> bottomPoints = new Vector<>();
			
			// The two leftmost corners seed the top and bottom profiles.
			PointF point2 = points.get(0);
			PointF point3 = points.get(1);
			if (point2.y < point3.y)
			{
				topPoints.add(point2);
				bottomPoints.add(point3);
			}
			else 
			{
				topPoints.add(point3);
				bottomPoints.add(point2);
			}
			
			int topIdx = 0;
			int bottomIdx = 0;
			for (int i = 2; i < points.size(); i++)
			{
				PointF point = points.get(i);

				// Moving right by more than 1 unit starts a new step only when it extends the
				// profile outward. Otherwise it only adjusts the current step's y.
				if (point.x > topPoints.get(topIdx).x + 1)
				{
					if (point.y < topPoints.get(topIdx).y)
					{
						topPoints.add(point);
						topIdx++;
					}
				}
				else if (point.y < topPoints.get(topIdx).y)
					topPoints.get(topIdx).y = point.y;
				if (point.x > bottomPoints.get(bottomIdx).x + 1)
				{
					if (point.y > bottomPoints.get(bottomIdx).y)
					{
						bottomPoints.add(point);
						bottomIdx++;
					}
				}
				else if (point.y > bottomPoints.get(bottomIdx).y)
					bottomPoints.get(bottomIdx).y = point.y;
			}

			// remove the points that don't turn the expected way
			int i = 0;
			// The top profile keeps orientation 2 and the bottom keeps orientation 1.
			while (i < topPoints.size() - 2)
			{
				PointF p1 = topPoints.get(i);
				PointF p2 = topPoints.get(i + 2);
				PointF p3 = topPoints.get(i + 1);

				if (GeometryUtil.orientation(p1, p2, p3) != 2)
				{
					topPoints.remove(i + 1);
					if (i > 0)
						i--;
				}
				else i++;
			}

			i = 0;
			while (i < bottomPoints.size() - 2)
			{
				PointF p1 = bottomPoints.get(i);
				PointF p2 = bottomPoints.get(i + 2);
				PointF p3 = bottomPoints.get(i + 1);

				if (GeometryUtil.orientation(p1, p2, p3) != 1)
				{
					bottomPoints.remove(i + 1);
					if (i > 0)
						i--;
				}
				else i++;
			}

			// The origin is the leftmost top corner's x and the last top point's y.
			PointF offsetPt = new PointF(topPoints.get(0).x, topPoints.lastElement().y);

			frameRect.set(offsetPt.x, offsetPt.y, rightEdge, bottomPoints.lastElement().y);

			// normalize the coords to be relative to a 0,0 origin, and build the segments
			for (i = 0; i < topPoints.size(); i++)
			{
				topPoints.get(i).x -= offsetPt.x;
				topPoints.get(i).y -= offsetPt.y;
			}
			for (i = 0; i < bottomPoints.size(); i++)
			{
				bottomPoints.get(i).x -= offsetPt.x;
				bottomPoints.get(i).y -= offsetPt.y;
			}
			
			path.moveTo(topPoints.get(0));
			
			for (i = 1; i < topPoints.size(); i++)
				path.lineTo(topPoints.get(i));
			
			// The straight right edge is converted to path coordinates by subtracting the origin.
			path.lineTo(new PointF(rightEdge - offsetPt.x, topPoints.lastElement().y));
			path.lineTo(new PointF(rightEdge - offsetPt.x, bottomPoints.lastElement().y));

			for (i = bottomPoints.size() - 1; i >= 0; i--)
				path.lineTo(bottomPoints.get(i));
			
			path.lineTo(topPoints.get(0));

			path.setClosed(true);
		}
		// Stays empty only if no branch ran, which cannot happen since the last branch is
		// unconditional.
		return frameRect;
	}

	/**
	 * @return the union of the bounds of the enclosed topics and the boundaries nested in them
	 * @param innerRect2 - if not null, receives the union up to the topic furthest out on the layout side
	 */
	public final RectF computeContentBounds(RectF innerRect2)
	{
		// Each nested boundary is considered once through `done`, and is added only if all of its
		// children are enclosed here.
		RectF myBounds = new RectF();
		Vector<BoundaryShape> done = new Vector<>();
		Vector<BoundaryShape> connectors = new Vector<>();

		// The side selects which edge of the running union decides the furthest topic.
		int nodePriority = getLayoutSide();
		Topic refNode = null;
		// -1 marks that no edge has been recorded yet.
		float lowestPoint = -1;
		
		for (int i = 0; i < enclosedIds.size(); i++)
		{
			Topic shape = document.getTopicById(enclosedIds.get(i));
			if (shape != null)
			{
				if (shape.isEditLocked(false))
					continue;
				
				RectF bounds2 = new RectF();
				// Topics are measured by the same rules as `computeOutline`, so both agree on the
				// content area.
				if (shape.canRotate())
					myBounds.union(shape.getBounds());
				else if (shape.getShapeBounds(bounds2))
					myBounds.union(bounds2);
				else
					myBounds.union(shape.getLocalBounds(true));

				if (shape.isEditing())
				{
					TopicDecorator svgRenderer2 = document.getSvgRenderer();
					if (svgRenderer2 != null)
					{
						PointF svgAnchor = svgRenderer2.computeAnchor(shape);
						myBounds.union(new RectF(svgAnchor.x, svgAnchor.y, svgRenderer2.getSize().getWidth() + svgAnchor.x,
								svgRenderer2.getSize().getHeight() + svgAnchor.y));
					}
				}
				connectors.clear();
				// The boundaries reaching out from each topic are collected so that fully
				// contained ones widen the content.
				shape.collectConnectors(connectors);
				
				for (int j = 0; j < connectors.size(); j++)
				{
					BoundaryShape boundary = connectors.get(j);
					if (boundary != this && !done.contains(boundary))
					{
						if (containsAllOf(boundary))
							myBounds.union(boundary.getBounds());
						done.add(boundary);
					}
				}
			}
			
			// remember the topic that reaches furthest out on the layout side
			if (innerRect2 != null && shape != null)
			{
				// Because the running union only grows, its edge on the layout side moves outward.
				// The current topic becomes the reference whenever that edge reaches or passes the
				// recorded one.
				innerRect2.union(myBounds);
				if (nodePriority == 0)
				{
					if (!(lowestPoint < 0 || innerRect2.left <= lowestPoint))
						continue;
					// A strictly smaller value, as judged by `LayoutConstants.isLessThan`, does
					// not replace a reference topic that is being edited.
					if (LayoutConstants.isLessThan(innerRect2.left, lowestPoint) && refNode != null && refNode.isEditing())
						continue;
					lowestPoint = innerRect2.left;
				}
				else if (nodePriority == 1)
				{
					if (!(lowestPoint < 0 || innerRect2.right >= lowestPoint))
						continue;
					if (LayoutConstants.isLessThan(innerRect2.right, lowestPoint) && refNode != null && refNode.isEditing())
						continue;
					lowestPoint = innerRect2.right;
				}
				else if (nodePriority == 2)
				{
					if (!(lowestPoint < 0 || innerRect2.top <= lowestPoint))
						continue;
					if (LayoutConstants.isLessThan(innerRect2.top, lowestPoint) && refNode != null && refNode.isEditing())
						continue;
					lowestPoint = innerRect2.top;
				}
				else if (nodePriority == 3)
				{
					if (!(lowestPoint < 0 || innerRect2.bottom >= lowestPoint))
						continue;
					if (LayoutConstants.isLessThan(innerRect2.bottom, lowestPoint) && refNode != null && refNode.isEditing())
						continue;
					lowestPoint = innerRect2.bottom;
				}
				else
					continue;
				// Sides outside 0 to 3 never reach this line, so no reference topic is recorded
				// for them.
				refNode = shape;
			}
		}
		// A reference topic being edited on this boundary's layer can enlarge the inner rectangle
		// through `extendBounds`.
		if (refNode != null && refNode.isEditing() && refNode.getLayerIndex() == getId())
			refNode.extendBounds(innerRect2);
		return myBounds;
	}


	/**
	 * Place the inner and outer strips on either side of the given content bounds.
	 * @param rrect - bounds of the enclosed content
	 */
	public void layoutRects(RectF rrect)
	{
		// Both strips copy the content first, so their long side matches the content and only
		// their thickness is set below.
		innerRect.set(rrect);
		outerRect.set(rrect);
	
		int side = getLayoutSide();

		// Style indexes 7 and 8 push the strips out 3 more units, indexes 5, 6, 9 and 10 push them
		// out 2 more, and all others add nothing.
		int styleIndex = style2.getRotation() - 200;

		float topOffs2;
		if (styleIndex == 7 || styleIndex == 8)
		{
			topOffs2 = 3.f;
		}
		else if (styleIndex == 5 || styleIndex == 6 || styleIndex == 9 || styleIndex == 10)
		{
			topOffs2 = 2.f;
		}
		else
		{
			topOffs2 = 0.f;
		}
		
		// For top and bottom sides, the strips sit left and right of the content. The inner strip
		// is 5 wide, ending 2 plus the extra before the content's left edge. The outer strip
		// starts 2 plus the extra after its right edge.
		if (side == 2 || side == 3)
		{
			innerRect.left = rrect.left - 7.f - topOffs2;
			innerRect.right = innerRect.left + 5.f;
			outerRect.left = rrect.right + 2.f + topOffs2;
			outerRect.right = outerRect.left + 5.f;
		}
		else
		{
			// Otherwise the strips sit above and below. For example, top 100, bottom 200 and style
			// 207 give an inner strip from 90 to 95 and an outer strip from 205 to 210.
			innerRect.top = rrect.top - 7.f - topOffs2;
			innerRect.bottom = innerRect.top + 5.f;

			outerRect.top = rrect.bottom + 2.f + topOffs2;
			outerRect.bottom = outerRect.top + 5.f;
		}
	}

	/**
	 * Recompute the inner and outer strips from the current content.
	 */
	public void refreshFrameRects()
	{
		// A summary derives its strips from the content bounds. A boundary derives them from its
		// frame outline.
		if (shapeType == ElementId.ID4_Summary)
		{
			layoutRects(getBoundsRect());
		}
		else
		{
			// The outline is computed on a copy of the first geometry, or on a new path added to
			// the geometries when none exists.
			PathGeometry path;
			if (geometries.size() > 0)
				path = geometries.get(0).copy();
			else
				path = null;
			if (path == null)
			{
				path = new PathGeometry();
				geometries.add(path);
			}
			layoutRects(computeOutline(path));
		}
	}

	@Override
	public void toObject(BackgroundController doc, KWObject object, int version)
	{
		super.toObject(doc, object, version);
		int subCount = enclosedIds.size();
		// Ids are written as a long array only when there is at least one. Otherwise the object's
		// id field is left as it was.
		if (subCount > 0)
		{
			long[] ids = new long[subCount];
			
			for (int i = 0; i < subCount; i++)
				ids[i] = enclosedIds.get(i);

			object.setBoundSubIDs(ids);
		}
	}


	/**
	 * @return the topic attached to this boundary, or null
	 */
	public Topic getParentTopic()
	{
		// The attached topic is the first sub-shape id. Without a document or a sub-shape, the
		// result is null.
		if (subShapeIds.size() > 0 && document != null)
			return document.getTopicById(subShapeIds.get(0));
		return null;
	}

	/**
	 * @return the side the boundary is laid out to: 0 left, 1 right, 2 top, 3 bottom
	 */
	public int getLayoutSide()
	{
		// With no children, the side defaults to 1, the right.
		if (childShapes.size() == 0)
		{
			refreshChildren();
			if (childShapes.size() == 0)
				return 1;
		}
		
		LayoutMode boundaryLayout = childShapes.firstElement().getLayout();

		LayoutMode layout = LayoutMode.OLyt_Auto;
		Topic lineParent = childShapes.firstElement().getSuperShape();
		
		if (lineParent != null)
			layout = lineParent.getLayout();

		// In layout-any mode, the side is 0 only when every child is on the left. For example,
		// three children with two on the left give 1.
		if (document != null && document.isLayoutAnyFor(this))
		{
			int alternate = 0;
			// count the children positioned on the left
			for (int i = 0; i < childShapes.size(); i++)
			{
				if (!ConnectPoints.isOnRight(childShapes.get(i)))
					alternate++;
			}
				
			return alternate == childShapes.size() ? 0 : 1;
		}
		else if (layout != LayoutMode.OLyt_Auto)
		{
			// With an explicit parent layout, top and bottom layouts map directly. Timeline and
			// top-bottom layouts choose 2 or 3 from the first child's own layout.
			if (layout == LayoutMode.OLyt_Top)
				return 2;
			else if (layout == LayoutMode.OLyt_Bottom)
				return 3;
			else if (layout == LayoutMode.OLyt_TimeRight || layout == LayoutMode.OLyt_TimeRightTurn 
					|| layout == LayoutMode.OLyt_TopBottom || layout == LayoutMode.OLyt_TimeLeft)
			{
				return boundaryLayout == LayoutMode.OLyt_Top || boundaryLayout == LayoutMode.OLyt_TimeTreeUp || boundaryLayout == LayoutMode.OLyt_RightTreeUp
						? 2 : 3;
			}
			else if (layout == LayoutMode.OLyt_TimeBottom)
				return boundaryLayout == LayoutMode.OLyt_LeftMap ? 0 : 1;
			else if (layout == LayoutMode.OLyt_Map || layout == LayoutMode.OLyt_MapACW || layout == LayoutMode.OLyt_MapDown 
					|| layout == LayoutMode.OLyt_Tree || layout == LayoutMode.OLyt_TreeUp 
					|| layout == LayoutMode.OLyt_TreeAlt || layout == LayoutMode.OLyt_TreeAltUp 
					|| layout == LayoutMode.OLyt_FishLeftDown || layout == LayoutMode.OLyt_FishRightDown 
					|| layout == LayoutMode.OLyt_FishLeftUp || layout == LayoutMode.OLyt_FishRightUp)
			{
				// For map, tree and fish parents, a child priority of 1 gives the right side, and
				// any other priority gives the left side.
				return childShapes.firstElement().getPriority() == 1 ? 1 : 0;
			}
			else if (layout == LayoutMode.OLyt_LeftMap || layout == LayoutMode.OLyt_LeftTree || layout == LayoutMode.OLyt_LeftTreeUp)
				return 0;
		}
		else
		{
			// Under an automatic layout, a parent that is itself a boundary decides the side
			// recursively. Otherwise the first child's own layout decides.
			if (lineParent != null && lineParent.asLine() != null)
				return lineParent.asLine().getLayoutSide();

			if (boundaryLayout == LayoutMode.OLyt_Top || boundaryLayout == LayoutMode.OLyt_TimeTop)
				return 2;
			else if (boundaryLayout == LayoutMode.OLyt_Bottom || boundaryLayout == LayoutMode.OLyt_TimeBottom 
					|| boundaryLayout == LayoutMode.OLyt_Tree || boundaryLayout == LayoutMode.OLyt_TreeAlt)
				return 3;
			else if (boundaryLayout == LayoutMode.OLyt_TreeAltUp || boundaryLayout == LayoutMode.OLyt_TreeUp)
				return 2;
			else if (boundaryLayout == LayoutMode.OLyt_LeftMap || boundaryLayout == LayoutMode.OLyt_LeftTree 
					|| boundaryLayout == LayoutMode.OLyt_LeftTreeUp || boundaryLayout == LayoutMode.OLyt_TimeLeft)
				return 0;
		}
		// Every unmatched layout falls through to 1, the right side.
		return 1;
	}

	
	/**
	 * rotate and scale the geometries to the layout side
	 * @param availableSpace - size the geometries are fitted to
	 * @param priority - the layout side
	 */
	public final void rotateShapes(GeometryList geoms, float[] availableSpace, int priority)
	{
		// Side 3 rotates by 90° and mirrors x, side 2 rotates by -90° and translates, side 0
		// mirrors about the centre, and side 1 is left as drawn.
		if (priority == 3)
		{
			Matrix rotation = new Matrix();
			rotation.postRotate(90);

			rotation.postScale(-1, 1);

			for (int i = 0; i < geoms.getGeometries().size(); i++)
			{
				geoms.getGeometries().get(i).transform(rotation);
				// The rotated sides pass height and width swapped, since the geometry now lies
				// across.
				geoms.getGeometries().get(i).scale(geoms.getHeight(), geoms.getWidth());
			}
		}
		else if (priority == 2)
		{
			Matrix rotation = new Matrix();
			rotation.postRotate(-90);
			rotation.postTranslate(0, geoms.getWidth());

			for (int i = 0; i < geoms.getGeometries().size(); i++)
			{
				geoms.getGeometries().get(i).transform(rotation);
				geoms.getGeometries().get(i).scale(geoms.getHeight(), geoms.getWidth());
			}
		}
		else if (priority == 0)
		{
			Matrix rotation = new Matrix();
			rotation.postScale(-1, 1, geoms.getWidth() * 0.5f, geoms.getHeight() * 0.5f);

			for (int i = 0; i < geoms.getGeometries().size(); i++)
			{
				geoms.getGeometries().get(i).transform(rotation);
				geoms.getGeometries().get(i).scale(geoms.getWidth(), geoms.getHeight());
			}
		}

		// Every geometry is then skewed to the available space, which `updateLayout` and
		// `applyLayoutParams` pass as the current width and height.
		for (int i = 0; i < geoms.getGeometries().size(); i++)
		{
			geoms.getGeometries().get(i).skew(availableSpace[0], availableSpace[1]);
		}
	}

	/**
	 * Move and resize the shape next to the content, based on the layout side
	 */
	public final void layoutPositions(RectF layoutRect, RectF rrect, float[] availableSpace, int priority)
	{
		// For top and bottom sides, the shape spans the content width, has the geometry width as
		// its thickness, and sits 5 units beyond the inner rectangle.
		if (priority == 2 || priority == 3)
		{
			width.setValue(Math.round(layoutRect.width()));
			height.setValue(Math.round(availableSpace[0]));
			position.setXValue(layoutRect.centerX());
			
			if (priority == 2)
				position.setYValue(rrect.top - getHeight() * 0.5f - 5);
			else position.setYValue((rrect.bottom + getHeight() * 0.5f + 5));
		}
		else 
		{
			height.setValue(Math.round(layoutRect.height()));
			width.setValue(Math.round(availableSpace[0]));
			position.setYValue((layoutRect.centerY()));
			if (priority == 0)
				position.setXValue(rrect.left - getWidth() * 0.5f - 5);
			else position.setXValue((rrect.right + getWidth() * 0.5f + 5));
		}
		// For left and right sides, the shape is placed horizontally. For example, side 1 with
		// inner right 300 and width 20 gives a centre x of 300 + 10 + 5 = 315.
		updateMatrix();
	}

	/**
	 * Replace the outline with its styled variant for the line styles above 204.
	 */
	public final void buildOutline(PathGeometry path)
	{
		// A null path is ignored. Style ids up to 204 keep the plain outline.
		if (path == null)
			return;
		int styleId = style2.getRotation();
		// Styles 207 and 208 use effect 1 with amplitude 16 and step 5. Styles 209 and 210 use
		// effect 3, and the rest use effect 0, both with amplitude 8 and step 2.
		if (styleId > 204)
		{
			int effect;
			if (styleId == 207 || styleId == 208)
				effect = 1;
			else if (styleId == 209 || styleId == 210)
				effect = 3;
			else
				effect = 0;

			float amplitude;
			float step;
			if (effect != 0 && effect != 3)
			{
				amplitude = 16.0F;
				step = 5.0F;
			}
			else
			{
				amplitude = 8.0F;
				step = 2.0F;
			}
			// Both pooled paths are obtained here and recycled at the end of this block.
			PathData source = PathData.obtain();
			PathData result = PathData.obtain();
			path.drawTo(source);
			source.addPattern(result, effect, amplitude, step, 1.2F);
			path.clearSegments();
			// The patterned points are replayed into the geometry: type 0 moves, type 1 draws a
			// line, type 2 takes three points for a curve, and type 4 closes.
			for (int i = 0; i < result.pointCount(); i++)
			{
				int type = result.points.get(i).type;
				if (type == 1)
					path.lineTo(result.points.get(i).p);
				else if (type == 0)
					path.moveTo(result.points.get(i).p);
				else if (type == 2)
				{
					// A curve consumes three entries. Setting `i` to the last one, plus the loop
					// increment, skips the two control points. If fewer than three entries remain,
					// no curve is added.
					int last = i + 2;
					if (last < result.pointCount())
						path.addCurve(result.points.get(i).p, result.points.get(i + 1).p, result.points.get(last).p);
					i = last;
				}
				else if (type == 4)
					path.setClosed(true);
			}
			source.recycle();
			result.recycle();
		}
	}


	
	@Override
	public void onFlagsChanged(int changed)
	{
		super.onFlagsChanged(changed);
	}


	@Override
	public BoundaryShape asLine()
	{
		// Returning this lets callers check for a boundary by testing `asLine()` against null, as
		// `refreshChildren` and `addSubShapeRecursive` do.
		return this;
	}

	@Override
	public void markDirty(boolean textMode, boolean imageMode)
	{
		super.markDirty(textMode, imageMode);
		// The attached topic is marked dirty too, for image mode only, because its placement
		// depends on this frame.
		Topic main = getParentTopic();
		
		if (main != null)
			main.markDirty(false, imageMode);
	}
	
	/**
	 * Checks that the children of another boundary are all present in this one
	 * @return true if every child is included.
	 */
	public boolean containsAllOf(BoundaryShape boundary2)
	{
		// Vacuously true when the other boundary has no children, which is why callers also check
		// identity first.
		Vector<Topic> otherChildren = boundary2.getChildTopics();
		for (int j = 0; j < otherChildren.size(); j++)
			if (!enclosedIds.contains(otherChildren.get(j).getIdValue()))
				return false;
		return true;
	}

	
	public Vector<Topic> getChildTopics()
	{
		// Returns the live cache, so it changes when the cache is rebuilt.
		if (childShapes.size() == 0)
			refreshChildren();
		return childShapes;
	}


	/**
	 * Rebuilds when the cache is empty, so the count reflects the current ids.
	 */
	public int getChildTopicCount()
	{
		if(childShapes.size()==0)
			refreshChildren();		
		return(childShapes.size());
	}

	@Override
	public void moveBy(float dx, float dy)
	{
		// Moving shifts the strips as well, through offsetWithLayout, so hit tests stay aligned
		// without a relayout.
		offsetWithLayout(dx, dy);
	}

	@Override
	public void offsetWithLayout(float deltaWidth, float deltaHeight)
	{
		super.offsetWithLayout(deltaWidth, deltaHeight);
		// The strips move by the same amount as the shape.
		innerRect.offset(deltaWidth, deltaHeight);
		outerRect.offset(deltaWidth, deltaHeight);
	}

	/**
	 * Collect the enclosed topics.
	 * @param attachedOnly - only those whose layer is this boundary
	 */
	public void collectChildren(Vector<Topic> topics, boolean attachedOnly)
	{
		// Includes every resolvable enclosed topic. With `attachedOnly`, only those whose layer
		// index is this boundary are included.
		for (int i = 0; i < enclosedIds.size(); i++)
		{
			Topic shape = document.getTopicById(enclosedIds.get(i));
			if (shape != null)
			{
				if (attachedOnly)
				{
					if (shape.getLayerIndex() == getIdValue())
						topics.add(shape);
				}
				else topics.add(shape);
			}
		}
	}


	@Override
	public boolean hasParentText()
	{
		// True only when there are no sub-shapes, that is, no attached topic.
		return getSubCount() > 0 ? false : true;
	}

	
	/**
	 * @return true if the child is one of the children of this boundary.
	 */
	public boolean containsChild(Topic child)
	{
		if (childShapes.size() < 1)
			refreshChildren();

		// Compares by identity through the cache, which is rebuilt when empty.
		return childShapes.contains(child);
	}

	/**
	 * @return true if every topic in the list is a child of this boundary.
	 */
	public boolean containsChildren(Vector<Topic> topics)
	{
		if (childShapes.size() < 1)
			refreshChildren();

		// An empty list gives true.
		for (int i = 0; i < topics.size(); i++)
		{
			if (!childShapes.contains(topics.get(i)))
				return false;
		}
		return true;
	}

	/** @return the gap kept around this boundary when it is nested in another one */
	public float getGapOffset(boolean ignoreScale)
	{
		// For boundaries, style indexes 1 to 4 use `DEFAULT_GAP` and all others use
		// `DEFAULT_PADDING`.
		if (shapeType == ElementId.ID4_Boundary)
		{
			int styleIndex = style2.getRotation() - 200;
			return styleIndex != 1 && styleIndex != 2 && styleIndex != 3 && styleIndex != 4
					? LayoutConstants.DEFAULT_PADDING : LayoutConstants.DEFAULT_GAP;
		}
		// For summaries, style indexes 2, 3 and 10 (ids 252, 253 and 260) keep `ICON_SIZE`, and
		// the rest use `TEXT_SIZE` plus `DEFAULT_GAP`. `ignoreScale` makes a summary return 0.
		if (!ignoreScale)
		{
			int styleIndex = style2.getRotation() - 250;
			return styleIndex != 2 && styleIndex != 3 && styleIndex != 10
					? LayoutConstants.TEXT_SIZE + LayoutConstants.DEFAULT_GAP : LayoutConstants.ICON_SIZE;
		}
		return 0.0F;
	}


	/** Sort the children by their index in their parent. */
	public void sortChildren()
	{
		// `Collections.sort` is stable, so children with equal indexes keep the order of their
		// ids.
		Collections.sort(childShapes, new Comparator<Topic>()
				{
					@Override
					public int compare(Topic p1, Topic p2)
					{
						return (Integer.compare(p1.getIndexInSuper(), p2.getIndexInSuper()));
					}
				});
	}

	public boolean allChildrenHaveStyle(int style)
	{
		if (childShapes.size() == 0)
			refreshChildren();
		// Locked children are ignored, and an empty cache gives true.
		for (int i = 0; i < childShapes.size(); i++)
		{
			if (!childShapes.get(i).isEditLocked(false) && !childShapes.get(i).hasFlag(style))
				return false;
		}
		return true;
	}

	public boolean allChildrenHaveFlag(int flag)
	{
		if (childShapes.size() < 1)
			refreshChildren();
		for (int i = 0; i < childShapes.size(); i++)
		{
			// Unlike `allChildrenHaveStyle`, locked children are checked too.
			if (!childShapes.get(i).hasFlag(flag))
				return false;
		}
		return true;
	}

	public boolean isFreeAtFlag(Topic child, int flag)
	{
		if (childShapes.size() < 1)
			refreshChildren();
		if (childShapes.size() > 0)
		{
			// The first child is always free. Any other child is free only if no child carries the
			// flag. With no children, only null is free.
			if (childShapes.firstElement() == child)
				return true;
			
			for (Topic topic : childShapes)
			{
				if (topic.hasFlag(flag))
					return false;
			}
		}
		else if (child != null)
			return false;
		
		return true;
	}

	public boolean isLastChild(Topic child)
	{
		if (childShapes.size() < 1)
			refreshChildren();
		if (childShapes.size() > 0)
		{
			// With no children, only null counts as last.
			return childShapes.lastElement() == child;
		}
		else if (child != null)
			return false;
		return true;
	}
	
	public boolean isOnlyChild(Topic child)
	{
		if (childShapes.size() < 1)
			refreshChildren();
		// True only for exactly one child that is the given topic.
		if (childShapes.size() == 1 && childShapes.firstElement() == child)
			return true;
		return false;
	}

	public boolean hasSameChildren(BoundaryShape boundary2)
	{
		Vector<Topic> anchors1 = getChildTopics();
		Vector<Topic> anchors2 = boundary2.getChildTopics();
		// With equal child counts, the check is one-way: every child of the other boundary must be
		// among these. When the counts differ, the id lists are compared instead, first by size.
		if (anchors1.size() == anchors2.size())
		{
			for (int k=0;k<anchors1.size();k++)
			{
				if (!anchors1.contains(anchors2.get(k)))
					return false;
			}
			return true;
		}
		else if (enclosedIds.size() != boundary2.getSubIdCount())
			return false;
		// Same-size id lists match when each of the other boundary's ids is present here.
		for (int k=0;k<boundary2.getSubIds().size();k++)
		{
			if (!enclosedIds.contains(boundary2.getSubIds().get(k)))
				return false;
		}
		return true;
	}

	public Topic getLastChildTopic()
	{
		if (childShapes.size() < 1)
			refreshChildren();
		// Rebuilds when empty. Returns null when no child resolves.
		if (childShapes.size() > 0)
			return childShapes.lastElement();
		return null;
	}
}
