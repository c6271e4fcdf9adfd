// Stand-in for the G 2D scene library (no.geosoft.cc.graphics), written for this project from its callers.
package no.geosoft.cc.graphics;

import java.awt.Color;
import java.awt.Font;
import java.util.function.Function;

/** Colours and font; an unset attribute is inherited from the nearest ancestor object whose style sets it. */
public class GStyle
{
	volatile Color foreground_;
	volatile Color background_;
	volatile Font font_;

	public GStyle()
	{
	}

	public void setForegroundColor(Color color) { foreground_ = color; }

	public void setBackgroundColor(Color color) { background_ = color; }

	public void unsetBackgroundColor() { background_ = null; }

	public void setFont(Font font) { font_ = font; }

	static <T> T inherited(GObject object, Function<GStyle, T> attribute, T fallback)
	{
		for (GObject o = object; o != null; o = o.parent_)
		{
			GStyle s = o.getStyle();
			T value = s == null ? null : attribute.apply(s);
			if (value != null)
				return value;
		}
		return fallback;
	}
}
