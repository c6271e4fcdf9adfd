// Stand-in for the G 2D scene library (no.geosoft.cc.graphics), written for this project from its callers.
package no.geosoft.cc.graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

/** A Swing canvas painting its scenes; mouse button 1 press and button 2 release go to the interaction. */
public class GWindow
{
	final List<GScene> scenes_ = new CopyOnWriteArrayList<GScene>();

	final JComponent canvas_ = new JComponent()
	{
		@Override
		protected void paintComponent(Graphics graphics)
		{
			Graphics2D g = (Graphics2D) graphics.create();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(scenes_.isEmpty() ? Color.WHITE
				: GStyle.inherited(scenes_.get(0), st -> st.background_, Color.WHITE));
			g.fillRect(0, 0, getWidth(), getHeight());
			for (GScene scene : scenes_)
				scene.paint(g);
			g.dispose();
		}
	};

	public GWindow()
	{
		canvas_.setPreferredSize(new Dimension(500, 500));
	}

	public Component getCanvas()
	{
		return canvas_;
	}

	public void startInteraction(GInteraction interaction)
	{
		// Only button-1 presses and button-2 releases are passed on; the G library also reports
		// drags and motion.
		canvas_.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.getButton() == MouseEvent.BUTTON1)
					deliver(interaction, 5, e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				if (e.getButton() == MouseEvent.BUTTON2)
					deliver(interaction, 9, e);
			}
		});
	}

	private void deliver(GInteraction interaction, int code, MouseEvent e)
	{
		if (!scenes_.isEmpty())
			interaction.event(scenes_.get(scenes_.size() - 1), code, e.getX(), e.getY());
	}
}
