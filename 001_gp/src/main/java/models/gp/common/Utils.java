package models.gp.common;

import gsim.def.objects.Instance;
import gsim.def.objects.attribute.Attribute;
import gsim.def.objects.attribute.IntervalAttribute;
import gsim.def.objects.attribute.NumericalAttribute;

public class Utils {

	public static double calculateDistance(double x1, double y1, double x2, double y2) {

		double a, b, c;

		a = x1;
		b = y1;
		c = x2;

		if (a == c && b != y2)
			return Math.abs(b - y2);

		if (a != c && b == y2)
			return Math.abs(a - c);

		if (a != c && b != y2) {
			double d1 = Math.abs(a - c);
			double d2 = Math.abs(b - y2);

			return Math.sqrt((d1 * d1) + (d2 * d2));
		}

		return 0d;

	}

	public static double calculateDistance(Instance i1, Instance i2) {

		double a, b, c, y2;

		a = numericalValue(i1, "location-coordinates", "x");
		b = numericalValue(i1, "location-coordinates", "y");
		c = numericalValue(i2, "location-coordinates", "x");
		y2 = numericalValue(i2, "location-coordinates", "y");

		if (a == c && b != y2)
			return Math.abs(b - y2);

		if (a != c && b == y2)
			return Math.abs(a - c);

		if (a != c && b != y2) {
			double d1 = Math.abs(a - c);
			double d2 = Math.abs(b - y2);

			return Math.sqrt((d1 * d1) + (d2 * d2));
		}

		return 0d;

	}

	public static double calculateDistance(Point a, Point b) {
		return calculateDistance(a.getX(), a.getY(), b.getX(), b.getY());
	}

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
