/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.behaviour;

import gsim.core.objects.AgentInstanceIF;
import gsim.sim.agent.RuntimeAgent;
import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.engine.GSimEngineException;

/**
 * What an action sees: its agent, the objects it is applied to ("list/name"), and conversations.
 */
public interface SimContext {

	AgentInstanceIF getAgentIF();

	RuntimeAgent getAgent();

	String getObject(int index);

	/**
	 * Runs the conversation at once, until one side answers null.
	 */
	void startConversation(CommunicationProtocol protocol) throws GSimEngineException;
}
