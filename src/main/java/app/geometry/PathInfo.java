package app.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * One subpath as a list of PathNode, each with handles relative to its point. An open subpath of
 * n nodes has n-1 curves; a closed one has n, the last running back to node 0. version grows on
 * every change of the node list, so cached curves and SegmentNode caches can tell they are old.
 */
public class PathInfo
{
	public PathBuilder owner;
	public ArrayList<PathNode> nodes;
	public boolean closed;
	public int version;
	// order of this subpath within its builder, used to sort crossings
	public float sortKey;

	private ArrayList<Curve> curves;


	public PathInfo(PathBuilder owner)
	{
		this.owner = owner;
		nodes = new ArrayList<PathNode>();
		closed = false;
		version = 0;
		sortKey = 0;
	}


	/**
	 * Starts the subpath at x, y, dropping any nodes it held.
	 */
	public void startAt(float x, float y)
	{
		nodes.clear();
		closed = false;
		addNode(new PathNode(x, y));
	}


	public void addLine(float x, float y)
	{
		addNode(new PathNode(x, y));
	}


	/**
	 * Adds a cubic from the last node through controls c1 and c2 to end.
	 */
	public void addCurve(Vec2 c1, Vec2 c2, Vec2 end)
	{
		if (nodes.size() > 0)
		{
			PathNode last = nodes.get(nodes.size() - 1);
			last.setOutHandle(c1.subtract(last.point));
		}
		PathNode node = new PathNode(end.x, end.y);
		node.setInHandle(c2.subtract(end));
		addNode(node);
	}


	/**
	 * Closes the subpath. A last node within tolerance of the first is merged into it, its in
	 * handle kept by the first node.
	 */
	public void finish(float tolerance)
	{
		if (nodes.size() > 1)
		{
			PathNode first = nodes.get(0);
			PathNode last = nodes.get(nodes.size() - 1);
			if (first.point.isWithin(last.point, tolerance))
			{
				first.setInHandle(last.inHandle);
				nodes.remove(nodes.size() - 1);
			}
		}
		closed = true;
		changed();
	}


	public void setClosed(boolean closed)
	{
		this.closed = closed;
		changed();
	}


	public boolean isClosed()
	{
		return closed;
	}


	public boolean isValidIndex(int index)
	{
		return index >= 0 && index < nodes.size();
	}


	/**
	 * Fewer than two nodes, or no length.
	 */
	public boolean isDegenerate()
	{
		return nodes.size() < 2 || getLength() <= FloatMath.EPSILON;
	}


	/**
	 * True when the subpath has at least two nodes and no two of its curves cross each other.
	 * Curves that follow each other may share their common end.
	 */
	public boolean isValid()
	{
		if (nodes.size() < 2)
			return false;
		List<Curve> list = getCurves();
		int n = list.size();
		for (int i = 0; i < n; ++i)
		{
			for (int j = i + 1; j < n; ++j)
			{
				boolean adjacent = j == i + 1 || (closed && i == 0 && j == n - 1);
				ArrayList<float[]> hits = new ArrayList<float[]>();
				PathBuilder.intersectValues(list.get(i).getValues(), 0, 1, list.get(j).getValues(), 0, 1, 0, hits);
				for (float[] hit : hits)
				{
					boolean sharedEnd = adjacent && ((hit[0] > 1 - 1e-3f && hit[1] < 1e-3f) || (hit[0] < 1e-3f && hit[1] > 1 - 1e-3f));
					if (!sharedEnd)
						return false;
				}
			}
		}
		return true;
	}


	public List<Curve> getCurves()
	{
		if (curves == null)
		{
			curves = new ArrayList<Curve>();
			int n = nodes.size();
			int count = closed ? n : n - 1;
			for (int i = 0; i < count && n > 1; ++i)
			{
				curves.add(new Curve(this, nodes.get(i), nodes.get((i + 1) % n), i));
			}
		}
		return curves;
	}


	public float getLength()
	{
		float length = 0;
		List<Curve> list = getCurves();
		for (int i = 0; i < list.size(); ++i)
		{
			length += list.get(i).getLength();
		}
		return length;
	}


	/**
	 * The point at distance dist along the subpath, or null past its end.
	 */
	public SegmentNode segmentAt(float dist)
	{
		List<Curve> list = getCurves();
		float length = 0;
		for (int i = 0; i < list.size(); ++i)
		{
			float start = length;
			Curve curve = list.get(i);
			length += curve.getLength();
			if (length > dist)
			{
				return new SegmentNode(curve, curve.timeAt(dist - start));
			}
		}
		if (list.size() > 0 && dist <= length)
		{
			return new SegmentNode(list.get(list.size() - 1), 1);
		}
		return null;
	}


	/**
	 * Splits the subpath at the location of seg (its curve index and t). This subpath keeps the
	 * part before that point and the part from it to the end is returned as a new subpath, put
	 * after this one in the owner (PathData.intersectAndCut keeps that rest, or cuts it off). A
	 * closed subpath is opened at its first node first.
	 */
	public PathInfo splitAt(SegmentNode seg)
	{
		int index = seg.getIndex();
		float t = seg.getT();
		if (closed && nodes.size() > 1)
		{
			PathNode first = nodes.get(0);
			PathNode end = new PathNode(first.point, first.inHandle, new Vec2());
			first.setInHandle(new Vec2());
			nodes.add(end);
			closed = false;
			changed();
		}
		PathInfo front = new PathInfo(owner);
		List<Curve> list = getCurves();
		if (index < 0 || index >= list.size())
		{
			index = 0;
			t = 0;
		}
		if (t >= 1 - 4e-7f)
		{
			index++;
			t = 0;
		}
		if (t > 4e-7f)
		{
			float[][] parts = Curve.subdivide(list.get(index).getValues(), t);
			PathNode a = nodes.get(index), b = nodes.get(index + 1);
			Vec2 p = new Vec2(parts[0][6], parts[0][7]);
			a.setOutHandle(new Vec2(parts[0][2] - a.point.x, parts[0][3] - a.point.y));
			b.setInHandle(new Vec2(parts[1][4] - b.point.x, parts[1][5] - b.point.y));
			PathNode mid = new PathNode(p, new Vec2(parts[0][4] - p.x, parts[0][5] - p.y), new Vec2(parts[1][2] - p.x, parts[1][3] - p.y));
			nodes.add(index + 1, mid);
			index++;
		}
		for (int i = index; i < nodes.size(); ++i)
		{
			front.addNode(nodes.get(i).clone());
		}
		if (front.nodes.size() > 0)
		{
			front.nodes.get(0).setInHandle(new Vec2());
		}
		while (nodes.size() > index + 1)
		{
			nodes.remove(nodes.size() - 1);
		}
		if (nodes.size() > 0)
		{
			nodes.get(nodes.size() - 1).setOutHandle(new Vec2());
		}
		changed();
		if (owner != null)
		{
			int at = owner.subpaths.indexOf(this);
			owner.insertSubpath(front, at + 1);
		}
		return front;
	}


	public void addNode(PathNode node)
	{
		node.path = this;
		node.index = nodes.size();
		nodes.add(node);
		curves = null;
		version++;
	}


	/**
	 * Renumbers the nodes, drops the cached curves and bumps version.
	 */
	public void changed()
	{
		for (int i = 0; i < nodes.size(); ++i)
		{
			PathNode node = nodes.get(i);
			node.path = this;
			node.index = i;
		}
		curves = null;
		version++;
	}
}
