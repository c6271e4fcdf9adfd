/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core.objects;

import gsim.def.objects.attribute.DomainAttribute;

/**
 * An agent class of a definition. Changes reach the instances that exist already.
 */
public interface AgentClassIF {

	DomainAttribute getAttribute(String list, String attr) throws GSimObjectException;

	void setAttribute(String list, DomainAttribute attr);

	void setDefaultAttributeValue(String list, String attr, String value) throws GSimObjectException;
}
