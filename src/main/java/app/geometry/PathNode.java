package app.geometry;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Anchor point with in and out handles stored relative to it; fillVector adds the point to make
 * them absolute. index and subIndex stay -1 until a path assigns them.
 */
public class PathNode
{
	/**
	 * The three vectors are copied, so later changes to the arguments do not reach this node.
	 */
	public PathNode(Vec2 point, Vec2 inHandle, Vec2 outHandle)
	{
		this.point = new Vec2(point);
		this.inHandle = new Vec2(inHandle);
		this.outHandle = new Vec2(outHandle);
		fixed = false;
		hidden = false;
		index = subIndex = -1;
	}


	public PathNode(float x, float y)
	{
		point = new Vec2(x, y);
		fixed = false;
		hidden = false;
		index = subIndex = -1;
		inHandle = new Vec2();
		outHandle = new Vec2();
	}


	public PathNode()
	{
		fixed = false;
		hidden = false;
		index = subIndex = -1;
		point = new Vec2();
		inHandle = new Vec2();
		outHandle = new Vec2();
	}


	/**
	 * Compares two arrays of PathNodes and returns whether they describe the same paths.
	 */
	public static boolean sameNodes(ArrayList<PathNode> nodes1, ArrayList<PathNode> nodes2)
	{
		if (nodes1.size() != nodes2.size())
		{
			return false;
		}

		for (int i = 0; i < nodes1.size(); ++i)
		{
			if (!nodes1.get(i).equalsNode(nodes2.get(i)))
			{
				return false;
			}
		}

		return true;
	}


	@Override
	public PathNode clone()
	{
		// Only the geometry is copied. The clone has no path or handle, index -1 and cleared
		// flags.
		return new PathNode(point, inHandle, outHandle);
	}


	/**
	 *  Inner approx equality between two nodes, used for comparison.
	 */
	public boolean equalsNode(PathNode other)
	{
		// Per-component approximate comparison. Index, flags and path are ignored.
		return point.isApproxEqual(other.point) &&
		       inHandle.isApproxEqual(other.inHandle) &&
		       outHandle.isApproxEqual(other.outHandle);
	}


	/**
	 * Computes the curve associated to this node.
	 * If the node is at the end of an open path, the last curve is returned.
	 */
	public Curve getCurve()
	{
		int index = this.index;
		if (path != null)
		{
			// An open path of n nodes has n-1 curves, so its last node maps to the final curve.
			if (!path.closed && index > 0 && index == path.nodes.size() - 1)
			{
				index = path.nodes.size() - 2;
			}

			if (index >= 0 && index < path.getCurves().size())
			{
				return path.getCurves().get(index);
			}
		}

		return null;
	}


	/**
	 * Computes the curve just before this node.
	 * If the node is at the start of a closed path, the last curve is returned.
	 */
	public Curve getPreviousCurve()
	{
		int index = this.index;
		if (path != null)
		{
			// The curve ending at node i is curve i-1. On an open path node 0 stays at 0 and gets
			// the first curve.
			if (index > 0 && index < path.nodes.size())
			{
				index -= 1;
			}
			// A closed path has one curve per node, and the last one ends at node 0.
			else if (path.closed && index == 0)
			{
				index = path.nodes.size() - 1;
			}

			if (index >= 0 && index < path.getCurves().size())
			{
				return path.getCurves().get(index);
			}
		}

		return null;
	}


	/**
	 * Computes the curve associated with this node and returns a SegmentNode
	 * at its start (0) or end (1), depending on which one this node is.
	 */
	public SegmentNode getCurvePoint()
	{
		Curve curve = getCurve();
		float param = 0;
		if (curve != null)
		{
			// Uses approximate equality, so a node that coincides with the start point gets 0 and
			// every other node gets 1.
			if (equalsNode(curve.getStartNode()))
			{
				param = 0;
			}
			else
			{
				param = 1;
			}

			return new SegmentNode(curve, param);
		}

		return null;
	}


	public PathNode getNextNode()
	{
		PathNode nextNode = null;
		if (path != null && path.nodes.size() > 0)
		{
			// Past the end, the index wraps to node 0 only on closed paths. Otherwise the result
			// is null.
			if (index + 1 < path.nodes.size())
			{
				nextNode = path.nodes.get(index + 1);
			}
			else if (path.closed)
			{
				nextNode = path.nodes.get(0);
			}
		}

		return nextNode;
	}


	public Vec2 getPosition()
	{
		return new Vec2(point);
	}


	public PathNode getPreviousNode()
	{
		PathNode previousNode = null;
		if (path != null && path.nodes.size() > 0)
		{
			// Before the start, the index wraps to the last node only on closed paths.
			if (index - 1 >= 0)
			{
				previousNode = path.nodes.get(index - 1);
			}
			else if (path.closed)
			{
				previousNode = path.nodes.get(path.nodes.size() - 1);
			}
		}

		return previousNode;
	}


	public SegmentNode getHandle()
	{
		return handle;
	}


	/**
	* Whether the node's index is valid in its path.
	*/
	public boolean isValid()
	{
		return path != null ? path.isValidIndex(index) : false;
	}


	public void setInHandle(Vec2 in)
	{
		inHandle.set(in);
	}


	public void setOutHandle(Vec2 out)
	{
		outHandle.set(out);
	}


	public void setHandle(SegmentNode handle)
	{
		this.handle = handle;
	}


	/**
	 * Updates the in and out handles of this node based on the @mode provided.
	 * A @tension of -1 selects the default tension of the mode.
	 * Flags @skipIn and @skipOut indicate whether the corresponding handle
	 * should be updated or not.
	 */
	public void updateHandles(boolean skipIn, boolean skipOut, int mode, float tension)
	{
		// Mode 1 weights the neighbour distances raised to the tension (default 0.5). Mode 2 sets
		// both handles along the previous-to-next chord (default tension 0.4). Any other mode
		// changes nothing.
		boolean updateIn = !skipIn;
		boolean updateOut = !skipOut;

		PathNode previousNode = getPreviousNode();
		PathNode nextNode = getNextNode();

		// Safe copy of nodes.
		Vec2 previousPoint = new Vec2(previousNode != null ? previousNode.point : point);
		Vec2 currentPoint = new Vec2(point);
		Vec2 nextPoint = new Vec2(nextNode != null ? nextNode.point : point);

		float dPrev = previousPoint.distanceTo(currentPoint);
		float dNext = currentPoint.distanceTo(nextPoint);

		if (mode == 1)
		{
			float a = tension != -1 ? tension : 0.5f;
			dPrev = (float)Math.pow(dPrev, a);
			float dPrev2 = dPrev * dPrev;
			dNext = (float)Math.pow(dNext, a);
			float dNext2 = dNext * dNext;
			if (updateIn && previousNode != null)
			{
				float k = 3 * dNext;
				float c = 2 * dNext2 + k * dPrev + dPrev2;
				float weight = k * (dNext + dPrev);

				// weight is zero when dNext is zero or both distances are zero. The handle then
				// collapses to zero instead of dividing by zero.
				if (weight != 0)
				{
					float vX = (previousPoint.x * dNext2 + c * currentPoint.x - nextPoint.x * dPrev2) / weight;
					float vY = (previousPoint.y * dNext2 + c * currentPoint.y - nextPoint.y * dPrev2) / weight;
					setInHandle(new Vec2(vX - currentPoint.x, vY - currentPoint.y));
				}
				else
				{
					setInHandle(new Vec2());
				}
			}

			if (updateOut && nextNode != null)
			{
				float k = 3 * dPrev;
				float c = 2 * dPrev2 + k * dNext + dNext2;
				float weight = k * (dPrev + dNext);

				if (weight != 0)
				{
					float vX = (nextPoint.x * dPrev2 + c * currentPoint.x - previousPoint.x * dNext2) / weight;
					float vY = (dPrev2 * nextPoint.y + c * currentPoint.y - dNext2 * previousPoint.y) / weight;
					setOutHandle(new Vec2(vX - currentPoint.x, vY - currentPoint.y));
				}
				else
				{
					setOutHandle(new Vec2());
				}
			}
		}
		else if (mode == 2)
		{
			// Both neighbours are needed, so the end nodes of an open path keep their handles.
			if (previousNode == null || nextNode == null)
			{
				return;
			}

			Vec2 v = previousPoint.subtract(nextPoint);

			if (tension == -1)
			{
				tension = 0.4f;
			}

			// Example: prev (0,0), next (10,0), equal distances, tension 0.4 give weight 0.2 and v
			// (-10,0). The in-handle is (-2,0) and the out-handle (2,0). If both distances are
			// zero, the weight is 0.
			float weight = (dPrev + dNext) != 0 ? tension * dPrev / (dPrev + dNext) : 0;

			if (updateIn)
			{
				setInHandle(v.scale(weight));
			}

			if (updateOut)
			{
				setOutHandle(v.scale(weight - tension));
			}
		}
	}


	/**
	 * Fills a vector with the point and its handles in absolute coordinates.
	 * The first 2 values correspond to the point, the next 2 to the inHandle and the
	 * last 2 to the outHandle. The matrix, if given, is applied to the 3 points.
	 */
	public void fillVector(Transform2D matrix, Vector<Float> vec)
	{
		// vec must already hold at least 6 elements, because Vector.set throws for an index at or
		// beyond its size.
		float vp[] = {point.x, point.y};
		vec.set(0, vp[0]);
		vec.set(1, vp[1]);
		vec.set(2, inHandle.x + vp[0]);
		vec.set(3, inHandle.y + vp[1]);
		vec.set(4, outHandle.x + vp[0]);
		vec.set(5, outHandle.y + vp[1]);

		if (matrix != null)
		{
			matrix.write(vec, 3);
		}
	}


	public PathInfo path;
	public SegmentNode handle; // Handle can be a SegmentNode

	public Vec2 point;
	public Vec2 inHandle;
	public Vec2 outHandle;

	public boolean fixed;
	public boolean hidden;
	public int index;    // Index of the node in path nodes array.
	public int subIndex;
}
