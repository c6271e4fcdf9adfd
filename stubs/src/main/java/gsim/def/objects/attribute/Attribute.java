/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.def.objects.attribute;

import java.io.Serializable;

/**
 * The value of one attribute of an instance.
 */
public abstract class Attribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	protected Attribute(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract Attribute copy();
}
