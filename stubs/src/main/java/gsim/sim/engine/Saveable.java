/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.engine;

import gsim.sim.agent.RuntimeAgentState;

import java.util.List;

/**
 * A running simulation as a data handler sees it.
 */
public interface Saveable {

	/**
	 * The step just done, from 1.
	 */
	int getTimeStep() throws GSimEngineException;

	/**
	 * At most count agents from offset on, in creation order; an empty list past the last one.
	 */
	List<RuntimeAgentState> getGlobalState(int count, int offset);

	SimulationID getSimulationID();
}
