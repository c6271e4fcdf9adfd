package models.gp.common;

import java.io.Serializable;

/**
 * A location in the plane; travels inside messages.
 */
public class Point implements Serializable {

	private static final long serialVersionUID = 1L;

	private double x;

	private double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
