/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.agent;

import gsim.core.DefinitionEnvironment;

/**
 * What an application agent sees of the running simulation.
 */
public interface CoordinatorRef {

	DefinitionEnvironment getDefinitionEnvironment();

	/**
	 * The live state of an agent, null if there is none of that name.
	 */
	RuntimeAgentState getAgentState(String agentName);

	void modifyAgentState(RuntimeAgentState state);
}
