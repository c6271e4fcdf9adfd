/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.engine;

import java.io.Serializable;

/**
 * A job that a batch manager runs.
 */
public interface Executable extends Serializable {

	void execute();
}
