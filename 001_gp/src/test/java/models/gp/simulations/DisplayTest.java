/*
 * Opens Display, finds its showing window and renders the canvas offscreen. Pixel counts on that
 * render check that each object's label and one connecting line are drawn, and that mouse events
 * change and then restore a label's background.
 */
package models.gp.simulations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Display opens its window showing objects 1-5 (run under xvfb-run -a). */
public class DisplayTest
{
	// world positions of objects 1-5 in Display.main, world extent (0,0,1,1)
	private static final double[][] OBJECTS = { { .5, .1 }, { .25, .25 }, { .5, .25 }, { .625, .25 }, { .15, .4 } };

	@Test
	public void opensWindowShowingObjects() throws Exception
	{
		Display.main(new String[0]);
		// If several Display windows are showing, the last one found is used.
		Display display = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof Display && f.isShowing())
				display = (Display) f;
		assertNotNull("a showing Display window", display);
		try
		{
			// The canvas is taken as the first child of the content pane's first component.
			Component canvas = ((Container) display.getContentPane().getComponent(0)).getComponent(0);
			BufferedImage image = render(canvas);
			// The pixel 5 px in from the bottom-right corner is taken as the background colour.
			int white = image.getRGB(image.getWidth() - 5, image.getHeight() - 5);
			for (double[] o : OBJECTS)
				assertTrue("label drawn at " + o[0] + "," + o[1], count(image, canvas, o, white, false) > 10);
			// the line from object 2 to its child 5
			assertTrue(count(image, canvas, new double[] { .2, .325 }, white, false) > 0);

			// button 1 on object 3 gives its label a new background, button 2 takes it back
			int before = count(image, canvas, OBJECTS[2], white, true);
			mouse(canvas, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, OBJECTS[2]);
			assertTrue(count(render(canvas), canvas, OBJECTS[2], white, true) < before);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON2, OBJECTS[2]);
			assertEquals(before, count(render(canvas), canvas, OBJECTS[2], white, true));
		}
		finally
		{
			// Disposing in finally closes the window even when an assertion fails.
			display.dispose();
		}
	}

	private static BufferedImage render(Component canvas) throws Exception
	{
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Painting runs on the event thread and invokeAndWait waits for it, so the image reflects
		// every event dispatched before.
		SwingUtilities.invokeAndWait(() -> canvas.paint(image.getGraphics()));
		return image;
	}

	/** Pixels within 5 px of the world point that are (or are not) the background colour. */
	private static int count(BufferedImage image, Component canvas, double[] world, int background, boolean same)
	{
		// World coordinates scale by the canvas size. On a 400 × 300 canvas, object 1 at (.5, .1)
		// is centred at (200, 30), and the 11 × 11 square around it holds 121 pixels.
		int cx = (int) Math.round(world[0] * canvas.getWidth()), cy = (int) Math.round(world[1] * canvas.getHeight());
		int n = 0;
		for (int x = cx - 5; x <= cx + 5; x++)
			for (int y = cy - 5; y <= cy + 5; y++)
				if ((image.getRGB(x, y) == background) == same)
					n++;
		return n;
	}

	private static void mouse(Component canvas, int id, int button, double[] world) throws Exception
	{
		int x = (int) Math.round(world[0] * canvas.getWidth()), y = (int) Math.round(world[1] * canvas.getHeight());
		// The event carries no modifiers and a click count of 1, and it is dispatched on the event
		// thread.
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
			0, x, y, 1, false, button)));
	}
}
