/*
 * Static helpers for straight-line distance and for reading numbers from gsim definition
 * instances. The Instance overload reads x and y from the "location-coordinates" group, and the
 * Point overload takes them from getX and getY. numericalValue turns a numerical attribute into
 * its value and an interval attribute into its midpoint, and gives -1 otherwise.
 */
package models.gp.common;

import gsim.def.objects.Instance;
import gsim.def.objects.attribute.Attribute;
import gsim.def.objects.attribute.IntervalAttribute;
import gsim.def.objects.attribute.NumericalAttribute;

public class Utils {

	/**
	 * The three branches and the fallback together give the Euclidean distance. Same x gives the y
	 * gap, and same y gives the x gap. Otherwise (0,0) to (3,4) gives sqrt(9+16) = 5, and
	 * identical points give 0.
	 */
	public static double calculateDistance(double x1, double y1, double x2, double y2) {

		if (x1 == x2 && y1 != y2)
			return Math.abs(y1 - y2);

		if (x1 != x2 && y1 == y2)
			return Math.abs(x1 - x2);

		if (x1 != x2 && y1 != y2) {
			double d1 = Math.abs(x1 - x2);
			double d2 = Math.abs(y1 - y2);

			return Math.sqrt((d1 * d1) + (d2 * d2));
		}

		return 0d;

	}

	/**
	 * Same calculation as above on coordinates read with numericalValue. A missing coordinate
	 * reads as -1 and enters the sum as that value.
	 */
	public static double calculateDistance(Instance i1, Instance i2) {

		double x1, y1, x2, y2;

		x1 = numericalValue(i1, "location-coordinates", "x");
		y1 = numericalValue(i1, "location-coordinates", "y");
		x2 = numericalValue(i2, "location-coordinates", "x");
		y2 = numericalValue(i2, "location-coordinates", "y");

		if (x1 == x2 && y1 != y2)
			return Math.abs(y1 - y2);

		if (x1 != x2 && y1 == y2)
			return Math.abs(x1 - x2);

		if (x1 != x2 && y1 != y2) {
			double d1 = Math.abs(x1 - x2);
			double d2 = Math.abs(y1 - y2);

			return Math.sqrt((d1 * d1) + (d2 * d2));
		}

		return 0d;

	}

	public static double calculateDistance(Point a, Point b) {
		return calculateDistance(a.getX(), a.getY(), b.getX(), b.getY());
	}

	/**
	 * Returns the attribute value, or for an interval the midpoint, so 2 to 6 gives 4. It returns
	 * -1 when the attribute is absent, of another type, or attrib is null.
	 */
	public static double numericalValue(Instance inst, String attrib) {
		Attribute at = inst.getAttribute(attrib);

		if (attrib != null && at instanceof NumericalAttribute)
			return ((NumericalAttribute) at).getValue();

		if (attrib != null && at instanceof IntervalAttribute) {
			IntervalAttribute iat = ((IntervalAttribute) at);
			return (iat.getFrom() + iat.getTo()) / 2d;
		}

		return -1;
	}

	/**
	 * Same as the single-name version, but looks the attribute up within the named group.
	 */
	public static double numericalValue(Instance inst, String group, String attrib) {
		Attribute at = inst.getAttribute(group, attrib);

		if (attrib != null && at instanceof NumericalAttribute)
			return ((NumericalAttribute) at).getValue();

		if (attrib != null && at instanceof IntervalAttribute) {
			IntervalAttribute iat = ((IntervalAttribute) at);
			return (iat.getFrom() + iat.getTo()) / 2d;
		}

		return -1;

	}
}
