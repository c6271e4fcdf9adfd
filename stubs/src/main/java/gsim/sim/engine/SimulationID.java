/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.engine;

import java.io.Serializable;

/**
 * The id of one run: the environment name (the global name space) and the run index.
 */
public class SimulationID implements Serializable {

	private static final long serialVersionUID = 1L;

	private String globalNS;

	private int run;

	public SimulationID(String globalNS, int run) {
		this.globalNS = globalNS;
		this.run = run;
	}

	public String getGlobalNS() {
		return globalNS;
	}

	public String toString() {
		return globalNS + "-" + run;
	}
}
