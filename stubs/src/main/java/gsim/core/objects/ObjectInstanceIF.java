/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core.objects;

import gsim.def.objects.attribute.Attribute;

/**
 * An object: an element of an agent's object list, or an object of the environment.
 */
public interface ObjectInstanceIF {

	String getName();

	boolean inheritsFrom(String className);

	double getNumericalAttribute(String list, String attr) throws GSimObjectException;

	void setNumericalAttributeValue(String list, String attr, double value) throws GSimObjectException;

	String getStringAttribute(String list, String attr) throws GSimObjectException;

	void setStringAttributeValue(String list, String attr, String value);

	String[] getSetAttributeValues(String list, String attr) throws GSimObjectException;

	void setSetAttributeValues(String list, String attr, String[] values);

	Attribute getAttribute(String attr);

	ObjectInstanceIF copy();
}
