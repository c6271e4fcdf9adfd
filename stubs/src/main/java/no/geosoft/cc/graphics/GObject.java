// Stand-in for the G 2D scene library (no.geosoft.cc.graphics), written for this project from its callers.
package no.geosoft.cc.graphics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A node of the scene tree owning segments; draw() is called before each repaint to update their geometry. */
public class GObject
{
	volatile GObject parent_;
	private volatile GStyle style_;
	final List<GObject> children_ = new CopyOnWriteArrayList<GObject>();
	final List<GSegment> segments_ = new CopyOnWriteArrayList<GSegment>();

	public GObject()
	{
	}

	public GStyle getStyle() { return style_; }

	public void setStyle(GStyle style)
	{
		style_ = style;
		repaintScene();
	}

	public void addSegment(GSegment segment)
	{
		segment.owner_ = this;
		segments_.add(segment);
	}

	public void add(GObject child)
	{
		if (child.parent_ != null)
			child.parent_.children_.remove(child);
		child.parent_ = this;
		children_.add(child);
		repaintScene();
	}

	public void draw()
	{
	}

	void collect(List<GObject> into)
	{
		into.add(this);
		for (GObject c : children_)
			c.collect(into);
	}

	void repaintScene()
	{
		GObject o = this;
		while (o.parent_ != null)
			o = o.parent_;
		if (o instanceof GScene)
			((GScene) o).refresh();
	}
}
