/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.def.objects.attribute;

import java.io.Serializable;

/**
 * The declaration of an attribute in a class: its kind, its fillers ({min, max} of a numerical,
 * {from, to} of an interval attribute) and its default value.
 */
public class DomainAttribute implements Serializable {

	public enum KIND {
		NUMERICAL, INTERVAL, STRING, SET
	}

	private static final long serialVersionUID = 1L;

	private String name;

	private KIND kind;

	private String[] fillers;

	private String defaultValue;

	public DomainAttribute(String name, KIND kind, String[] fillers, String defaultValue) {
		this.name = name;
		this.kind = kind;
		this.fillers = fillers;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public String[] getFillers() {
		return fillers.clone();
	}

	public void setDefault(String value) {
		this.defaultValue = value;
	}

	public DomainAttribute copy() {
		return new DomainAttribute(name, kind, fillers, defaultValue);
	}

	/**
	 * A new attribute holding the default value.
	 */
	public Attribute createAttribute() {
		switch (kind) {
		case NUMERICAL:
			return new NumericalAttribute(name, Double.parseDouble(defaultValue));
		case INTERVAL:
			return new IntervalAttribute(name, Double.parseDouble(fillers[0]), Double.parseDouble(fillers[1]));
		case SET:
			return new SetAttribute(name, defaultValue.isEmpty() ? new String[0] : defaultValue.split(","));
		default:
			return new StringAttribute(name, defaultValue);
		}
	}
}
