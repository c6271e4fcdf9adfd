// Stand-in for the G 2D scene library (no.geosoft.cc.graphics), written for this project from its callers.
package no.geosoft.cc.graphics;

/** A text drawn centred on the first point of its segment; the position hint is kept but not interpreted. */
public class GText
{
	final String text_;
	final int positionHint_;

	public GText(String text, int positionHint)
	{
		text_ = text;
		positionHint_ = positionHint;
	}
}
