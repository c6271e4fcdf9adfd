/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.communication;

import java.io.Serializable;

/**
 * The partner's side of a conversation; getAgent() is the partner.
 */
public abstract class CommunicationProtocolRespond implements Serializable {

	private static final long serialVersionUID = 1L;

	private AgentType agent;

	public AgentType getAgent() {
		return agent;
	}

	public void setAgent(AgentType agent) {
		this.agent = agent;
	}

	public String getOwnName() {
		return agent.getName();
	}

	public abstract Message respond(Message message);
}
