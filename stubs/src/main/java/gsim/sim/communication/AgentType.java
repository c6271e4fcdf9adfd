/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.communication;

import gsim.core.objects.AgentInstanceIF;
import gsim.sim.agent.ApplicationAgent;

/**
 * A party of a conversation: an agent or an application agent.
 */
public interface AgentType {

	String getName();

	boolean isAgent();

	AgentInstanceIF toAgent();

	ApplicationAgent toAppAgent();
}
