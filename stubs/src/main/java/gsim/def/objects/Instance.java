/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.def.objects;

import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.objects.attribute.Attribute;
import gsim.def.objects.attribute.DomainAttribute;
import gsim.def.objects.attribute.IntervalAttribute;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.def.objects.attribute.SetAttribute;
import gsim.def.objects.attribute.StringAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An instance of a class. It holds the attributes that were set or fetched; the others are read
 * from the class defaults when asked for, so a changed default reaches existing instances.
 * Object lists hold copies of what is added to them.
 */
public class Instance implements ObjectInstanceIF, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private Frame definition;

	private Map<String, Map<String, Attribute>> values = new LinkedHashMap<String, Map<String, Attribute>>();

	private Map<String, List<Instance>> children = new LinkedHashMap<String, List<Instance>>();

	public Instance(String name, Frame definition) {
		this.name = name;
		this.definition = definition;
	}

	public String getName() {
		return name;
	}

	public Frame getDefinition() {
		return definition;
	}

	public boolean inheritsFrom(String className) {
		return definition != null && definition.inheritsFrom(className);
	}

	/**
	 * The attribute itself (changes to it stick), or null if the list does not hold it.
	 */
	public Attribute getAttribute(String list, String attr) {
		Map<String, Attribute> own = values.get(list);
		if (own != null && own.containsKey(attr)) {
			return own.get(attr);
		}
		DomainAttribute d = definition == null ? null : definition.findAttribute(list, attr);
		if (d == null) {
			return null;
		}
		Attribute a = d.createAttribute();
		setAttribute(list, a);
		return a;
	}

	/**
	 * The attribute of that name in any list.
	 */
	public Attribute getAttribute(String attr) {
		for (Map.Entry<String, Map<String, Attribute>> e : values.entrySet()) {
			if (e.getValue().containsKey(attr)) {
				return e.getValue().get(attr);
			}
		}
		if (definition != null) {
			for (Map.Entry<String, List<String>> e : definition.getAttributeNames().entrySet()) {
				if (e.getValue().contains(attr)) {
					return getAttribute(e.getKey(), attr);
				}
			}
		}
		return null;
	}

	public void setAttribute(String list, Attribute attr) {
		if (!values.containsKey(list)) {
			values.put(list, new LinkedHashMap<String, Attribute>());
		}
		values.get(list).put(attr.getName(), attr);
	}

	public Attribute[] getAttributes(String list) {
		List<Attribute> result = new ArrayList<Attribute>();
		List<String> declared = definition == null ? null : definition.getAttributeNames().get(list);
		if (declared != null) {
			for (String attr : declared) {
				result.add(getAttribute(list, attr));
			}
		}
		if (values.containsKey(list)) {
			for (Attribute a : values.get(list).values()) {
				if (!result.contains(a)) {
					result.add(a);
				}
			}
		}
		return result.toArray(new Attribute[result.size()]);
	}

	private Attribute value(String list, String attr) throws GSimObjectException {
		Map<String, Attribute> own = values.get(list);
		if (own != null && own.containsKey(attr)) {
			return own.get(attr);
		}
		DomainAttribute d = definition == null ? null : definition.findAttribute(list, attr);
		if (d == null) {
			throw new GSimObjectException(name + " has no attribute " + list + "/" + attr);
		}
		return d.createAttribute();
	}

	public double getNumericalAttribute(String list, String attr) throws GSimObjectException {
		Attribute a = value(list, attr);
		if (a instanceof IntervalAttribute) {
			return (((IntervalAttribute) a).getFrom() + ((IntervalAttribute) a).getTo()) / 2d;
		}
		if (!(a instanceof NumericalAttribute)) {
			throw new GSimObjectException(list + "/" + attr + " of " + name + " is not numerical");
		}
		return ((NumericalAttribute) a).getValue();
	}

	public void setNumericalAttributeValue(String list, String attr, double value) throws GSimObjectException {
		setAttribute(list, new NumericalAttribute(attr, value));
	}

	public double getIntervalAttributeFrom(String list, String attr) throws GSimObjectException {
		return interval(list, attr).getFrom();
	}

	public double getIntervalAttributeTo(String list, String attr) throws GSimObjectException {
		return interval(list, attr).getTo();
	}

	private IntervalAttribute interval(String list, String attr) throws GSimObjectException {
		Attribute a = value(list, attr);
		if (!(a instanceof IntervalAttribute)) {
			throw new GSimObjectException(list + "/" + attr + " of " + name + " is not an interval");
		}
		return (IntervalAttribute) a;
	}

	public String getStringAttribute(String list, String attr) throws GSimObjectException {
		Attribute a = value(list, attr);
		if (!(a instanceof StringAttribute)) {
			throw new GSimObjectException(list + "/" + attr + " of " + name + " is not a string");
		}
		return ((StringAttribute) a).getValue();
	}

	public void setStringAttributeValue(String list, String attr, String value) {
		setAttribute(list, new StringAttribute(attr, value));
	}

	public String[] getSetAttributeValues(String list, String attr) throws GSimObjectException {
		Attribute a = value(list, attr);
		if (!(a instanceof SetAttribute)) {
			throw new GSimObjectException(list + "/" + attr + " of " + name + " is not a set");
		}
		return ((SetAttribute) a).getEntries();
	}

	public void setSetAttributeValues(String list, String attr, String[] values) {
		setAttribute(list, new SetAttribute(attr, values));
	}

	/**
	 * The live elements of an object list.
	 */
	public Instance[] getChildInstances(String list) {
		List<Instance> l = children.get(list);
		return l == null ? new Instance[0] : l.toArray(new Instance[l.size()]);
	}

	public Instance getChildInstance(String list, String childName) {
		for (Instance i : getChildInstances(list)) {
			if (i.getName().equals(childName)) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Adds a copy of the child, in place of an element of the same name.
	 */
	public void addChildInstance(String list, Instance child) {
		if (!children.containsKey(list)) {
			children.put(list, new ArrayList<Instance>());
		}
		List<Instance> l = children.get(list);
		Instance old = getChildInstance(list, child.getName());
		if (old == null) {
			l.add(child.copy());
		} else {
			l.set(l.indexOf(old), child.copy());
		}
	}

	public void removeChildInstance(String list, String childName) {
		Instance old = getChildInstance(list, childName);
		if (old != null) {
			children.get(list).remove(old);
		}
	}

	protected Instance findChildInstance(String childName) {
		for (String list : children.keySet()) {
			Instance i = getChildInstance(list, childName);
			if (i != null) {
				return i;
			}
		}
		return null;
	}

	protected void removeChildInstances(String list) {
		children.remove(list);
	}

	public Instance copy() {
		Instance c = new Instance(name, definition);
		for (Map.Entry<String, Map<String, Attribute>> e : values.entrySet()) {
			for (Attribute a : e.getValue().values()) {
				c.setAttribute(e.getKey(), a.copy());
			}
		}
		for (Map.Entry<String, List<Instance>> e : children.entrySet()) {
			for (Instance i : e.getValue()) {
				c.addChildInstance(e.getKey(), i);
			}
		}
		return c;
	}
}
