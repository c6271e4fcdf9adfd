/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.behaviour;

import java.io.Serializable;

/**
 * An action of an agent's behaviour.
 */
public abstract class SimAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient SimContext context;

	public void setContext(SimContext context) {
		this.context = context;
	}

	protected SimContext getContext() {
		return context;
	}

	public abstract Object execute();
}
