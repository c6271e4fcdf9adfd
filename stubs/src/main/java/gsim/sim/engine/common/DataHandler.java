/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.engine.common;

import gsim.sim.engine.Saveable;

import java.io.Serializable;
import java.sql.Connection;

/**
 * Stores what a simulation produced: save() after every step, post() at the end of a run.
 */
public interface DataHandler extends Serializable {

	void save(Saveable sim, Connection con);

	void post();
}
