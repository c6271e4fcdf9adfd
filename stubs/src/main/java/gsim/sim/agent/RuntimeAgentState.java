/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.agent;

import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.objects.agent.GenericAgent;
import gsim.def.objects.attribute.Attribute;

/**
 * The state of an agent, read from and written to the agent itself.
 */
public class RuntimeAgentState {

	private GenericAgent agent;

	public RuntimeAgentState(GenericAgent agent) {
		this.agent = agent;
	}

	public Attribute getAttribute(String attr) {
		return agent.getAttribute(attr);
	}

	public void setNumericalAttributeValue(String list, String attr, double value) throws GSimObjectException {
		agent.setNumericalAttributeValue(list, attr, value);
	}

	public double getNumericalAttribute(String list, String attr) throws GSimObjectException {
		return agent.getNumericalAttribute(list, attr);
	}

	public ObjectInstanceIF[] getObjects(String list) {
		return agent.getObjects(list);
	}

	public boolean inheritsFrom(String className) {
		return agent.inheritsFrom(className);
	}

	public String getName() {
		return agent.getName();
	}
}
