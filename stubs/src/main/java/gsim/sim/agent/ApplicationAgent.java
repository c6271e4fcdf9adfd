/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.agent;

import gsim.sim.communication.AgentType;
import gsim.sim.engine.GSimEngineException;

import java.sql.Connection;
import java.util.HashMap;

/**
 * A system agent that the definition loads under a registered name; the simulation calls pre()
 * before and post() after the agents of each step.
 */
public abstract class ApplicationAgent implements AgentType {

	private String name;

	private CoordinatorRef coordinatorRef;

	public void init(String name, CoordinatorRef coordinatorRef) {
		this.name = name;
		this.coordinatorRef = coordinatorRef;
	}

	public CoordinatorRef getCoordinatorRef() throws GSimEngineException {
		if (coordinatorRef == null) {
			throw new GSimEngineException(getClass().getName() + " is not running in a simulation");
		}
		return coordinatorRef;
	}

	public String getName() {
		return name;
	}

	public boolean isAgent() {
		return false;
	}

	public abstract HashMap<String, Double> getServiceRates();

	public abstract void pre(HashMap<String, Object> inboundData);

	public abstract void post();

	public abstract void save(Connection conn);
}
