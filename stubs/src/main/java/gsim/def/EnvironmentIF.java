/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.def;

import gsim.core.objects.GSimObjectException;
import gsim.def.objects.Frame;
import gsim.def.objects.Instance;
import gsim.def.objects.agent.GenericAgent;

import java.util.List;

/**
 * The environment's own view of its classes, objects and agents.
 */
public interface EnvironmentIF {

	Frame getObjectSubClass(String className);

	List<Instance> getAllInstancesOfClass(Frame objectClass);

	GenericAgent getAgent(String name) throws GSimDefException, GSimObjectException;

	void setAgent(GenericAgent agent);
}
