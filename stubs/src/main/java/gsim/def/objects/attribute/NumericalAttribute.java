/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.def.objects.attribute;

public class NumericalAttribute extends Attribute {

	private static final long serialVersionUID = 1L;

	private double value;

	public NumericalAttribute(String name, double value) {
		super(name);
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public Attribute copy() {
		return new NumericalAttribute(getName(), value);
	}
}
