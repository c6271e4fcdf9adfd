/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core;

import gsim.core.objects.AgentClassIF;
import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectClassIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.GSimDefException;

/**
 * The classes, agents and objects of a model. Agents and objects of a class include those of its
 * subclasses.
 */
public interface DefinitionEnvironment {

	AgentClassIF getAgentClass(String className) throws GSimDefException;

	ObjectClassIF getObjectClass(String className) throws GSimDefException;

	/**
	 * Creates count agents named namePrefix plus their index, with the class defaults.
	 */
	void instanciateAgents(AgentClassIF agentClass, String namePrefix, int method, double svar, int count);

	AgentInstanceIF instanciateAgent(AgentClassIF agentClass, String name);

	ObjectInstanceIF createObjectInstance(String name, ObjectClassIF objectClass);

	AgentInstanceIF[] getAgents(String className);

	AgentInstanceIF[] getAgents(String className, int offset, int count) throws GSimDefException, GSimObjectException;

	AgentInstanceIF getAgent(String name) throws GSimDefException, GSimObjectException;

	String[] getAgentNames(String className);

	ObjectInstanceIF[] getObjects(String className) throws GSimDefException;

	void destroy();
}
