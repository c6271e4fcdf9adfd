// Stand-in for the G 2D scene library (no.geosoft.cc.graphics), written for this project from its callers.
package no.geosoft.cc.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Root object of a tree, shown in a GWindow. The world extent (x0, y0, width, height) fills the canvas,
 * x to the right and y downwards (world y0 at the top edge).
 */
public class GScene extends GObject
{
	private static final double PICK_DISTANCE = 8;

	final GWindow window_;
	private volatile double[] extent_ = { 0, 0, 1, 1 };

	public GScene(GWindow window, String name)
	{
		window_ = window;
		window.scenes_.add(this);
	}

	public void setWorldExtent(double x0, double y0, double width, double height)
	{
		extent_ = new double[] { x0, y0, width, height };
		refresh();
	}

	/** The segment nearest to device point (x, y), within a few pixels, or null. */
	public GSegment findSegment(int x, int y)
	{
		GSegment best = null;
		double bestScore = Double.MAX_VALUE;
		for (GObject o : objects())
			for (GSegment s : o.segments_)
			{
				double[] p = toDevice(s.xy_);
				double d = Double.MAX_VALUE;
				if (p.length == 2)
					d = Math.hypot(p[0] - x, p[1] - y);
				for (int i = 0; i + 3 < p.length; i += 2)
					d = Math.min(d, Line2D.ptSegDist(p[i], p[i + 1], p[i + 2], p[i + 3], x, y));
				double score = d + (s.text_ == null ? 0.5 : 0);
				if (d <= PICK_DISTANCE && score < bestScore)
				{
					best = s;
					bestScore = score;
				}
			}
		return best;
	}

	public void refresh()
	{
		window_.canvas_.repaint();
	}

	List<GObject> objects()
	{
		List<GObject> all = new ArrayList<GObject>();
		collect(all);
		return all;
	}

	double[] toDevice(double[] xy)
	{
		double[] e = extent_;
		double[] p = new double[xy.length & ~1];
		for (int i = 0; i < p.length; i += 2)
		{
			p[i] = (xy[i] - e[0]) / e[2] * window_.canvas_.getWidth();
			p[i + 1] = (xy[i + 1] - e[1]) / e[3] * window_.canvas_.getHeight();
		}
		return p;
	}

	/** Calls draw() on every object, then paints all lines, then all texts on top. */
	void paint(Graphics2D g)
	{
		List<GObject> all = objects();
		for (GObject o : all)
			o.draw();
		g.setStroke(new BasicStroke(1.5f));
		for (GObject o : all)
			for (GSegment s : o.segments_)
			{
				double[] p = toDevice(s.xy_);
				g.setColor(GStyle.inherited(o, st -> st.foreground_, Color.BLACK));
				for (int i = 0; i + 3 < p.length; i += 2)
					g.draw(new Line2D.Double(p[i], p[i + 1], p[i + 2], p[i + 3]));
			}
		for (GObject o : all)
			for (GSegment s : o.segments_)
			{
				double[] p = toDevice(s.xy_);
				if (s.text_ == null || p.length < 2)
					continue;
				g.setFont(GStyle.inherited(o, st -> st.font_, g.getFont()));
				FontMetrics fm = g.getFontMetrics();
				int w = fm.stringWidth(s.text_.text_) + 8, h = fm.getAscent() + fm.getDescent() + 4;
				int x = (int) Math.round(p[0]) - w / 2, y = (int) Math.round(p[1]) - h / 2;
				g.setColor(GStyle.inherited(o, st -> st.background_, Color.WHITE));
				g.fillRect(x, y, w, h);
				g.setColor(GStyle.inherited(o, st -> st.foreground_, Color.BLACK));
				g.drawRect(x, y, w, h);
				g.drawString(s.text_.text_, x + 4, y + 2 + fm.getAscent());
			}
	}
}
