/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.def.objects.attribute;

public class IntervalAttribute extends Attribute {

	private static final long serialVersionUID = 1L;

	private double from;

	private double to;

	public IntervalAttribute(String name, double from, double to) {
		super(name);
		this.from = from;
		this.to = to;
	}

	public double getFrom() {
		return from;
	}

	public double getTo() {
		return to;
	}

	public Attribute copy() {
		return new IntervalAttribute(getName(), from, to);
	}
}
