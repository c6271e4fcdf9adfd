// Stand-in for the G 2D scene library (no.geosoft.cc.graphics), written for this project from its callers.
package no.geosoft.cc.graphics;

/** Receives mouse events of a GWindow: code 5 = button 1 pressed, 9 = button 2 released; x, y in device pixels. */
public interface GInteraction
{
	void event(GScene scene, int event, int x, int y);
}
