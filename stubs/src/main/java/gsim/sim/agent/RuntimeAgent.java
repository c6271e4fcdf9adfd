/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.agent;

import gsim.core.objects.AgentInstanceIF;
import gsim.def.objects.Frame;
import gsim.def.objects.agent.GenericAgent;
import gsim.sim.communication.AgentType;
import gsim.sim.communication.MessagingComponent;

/**
 * An agent as it runs in a simulation.
 */
public class RuntimeAgent extends GenericAgent implements AgentType {

	private static final long serialVersionUID = 1L;

	private transient MessagingComponent messagingComponent;

	public RuntimeAgent(String name, Frame definition) {
		super(name, definition);
	}

	public MessagingComponent getMessagingComponent() {
		return messagingComponent;
	}

	public void setMessagingComponent(MessagingComponent messagingComponent) {
		this.messagingComponent = messagingComponent;
	}

	public boolean isAgent() {
		return true;
	}

	public AgentInstanceIF toAgent() {
		return this;
	}

	public ApplicationAgent toAppAgent() {
		throw new ClassCastException(getName() + " is not an application agent");
	}
}
