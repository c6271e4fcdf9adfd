// Stand-in for the G 2D scene library (no.geosoft.cc.graphics), written for this project from its callers.
package no.geosoft.cc.graphics;

/** A polyline in world coordinates, optionally carrying a text drawn at its first point. */
public class GSegment
{
	volatile GObject owner_;
	volatile double[] xy_ = new double[0];
	volatile GText text_;

	public GSegment()
	{
	}

	public GObject getOwner() { return owner_; }

	public void setText(GText text) { text_ = text; }

	public void setGeometry(double x0, double y0, double x1, double y1)
	{
		xy_ = new double[] { x0, y0, x1, y1 };
	}

	public void setGeometryXy(double[] xy)
	{
		xy_ = xy.clone();
	}
}
