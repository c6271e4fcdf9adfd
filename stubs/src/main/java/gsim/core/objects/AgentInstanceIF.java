/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core.objects;

import gsim.def.objects.attribute.Attribute;

/**
 * An agent: attribute lists and object lists.
 */
public interface AgentInstanceIF {

	String getName();

	double getNumericalAttribute(String list, String attr) throws GSimObjectException;

	void setNumericalAttributeValue(String list, String attr, double value) throws GSimObjectException;

	double getIntervalAttributeFrom(String list, String attr) throws GSimObjectException;

	double getIntervalAttributeTo(String list, String attr) throws GSimObjectException;

	Attribute[] getAttributes(String list);

	ObjectInstanceIF[] getObjects(String list);

	ObjectInstanceIF getObject(String list, String objectName);

	void addOrSetObject(String list, ObjectInstanceIF obj);

	void removeObject(String list, ObjectInstanceIF obj) throws GSimObjectException;

	void removeAllObjects(String list);

	ObjectInstanceIF createObjectFromListType(String objectName, String list) throws GSimObjectException;

	Object resolveName(String path);
}
