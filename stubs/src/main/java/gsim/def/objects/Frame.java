/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.def.objects;

import gsim.core.objects.AgentClassIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectClassIF;
import gsim.def.objects.attribute.DomainAttribute;
import gsim.sim.behaviour.Rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A class of a definition: attribute lists, object lists with their element class and, for agent
 * classes, the behaviour. A subclass inherits everything of its parent.
 */
public class Frame implements AgentClassIF, ObjectClassIF, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private Frame parent;

	private Map<String, Map<String, DomainAttribute>> attributes = new LinkedHashMap<String, Map<String, DomainAttribute>>();

	private Map<String, Frame> listTypes = new LinkedHashMap<String, Frame>();

	private List<Rule> behaviour = new ArrayList<Rule>();

	public Frame(String name, Frame parent) {
		this.name = name;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public boolean inheritsFrom(String className) {
		return name.equals(className) || (parent != null && parent.inheritsFrom(className));
	}

	public Frame getListType(String listName) {
		Frame type = listTypes.get(listName);
		return type == null && parent != null ? parent.getListType(listName) : type;
	}

	public void addListType(String listName, Frame elementClass) {
		listTypes.put(listName, elementClass);
	}

	public void addRule(Rule rule) {
		behaviour.add(rule);
	}

	/**
	 * The behaviour entries of the parent classes, then those of this class.
	 */
	public List<Rule> getBehaviour() {
		List<Rule> rules = parent == null ? new ArrayList<Rule>() : parent.getBehaviour();
		rules.addAll(behaviour);
		return rules;
	}

	/**
	 * The declared attributes of a list, inherited ones included; null if not declared.
	 */
	public DomainAttribute findAttribute(String list, String attr) {
		Map<String, DomainAttribute> own = attributes.get(list);
		if (own != null && own.containsKey(attr)) {
			return own.get(attr);
		}
		return parent == null ? null : parent.findAttribute(list, attr);
	}

	/**
	 * list name -> attribute names, inherited ones first.
	 */
	public Map<String, List<String>> getAttributeNames() {
		Map<String, List<String>> names = parent == null ? new LinkedHashMap<String, List<String>>() : parent.getAttributeNames();
		for (Map.Entry<String, Map<String, DomainAttribute>> e : attributes.entrySet()) {
			if (!names.containsKey(e.getKey())) {
				names.put(e.getKey(), new ArrayList<String>());
			}
			for (String attr : e.getValue().keySet()) {
				if (!names.get(e.getKey()).contains(attr)) {
					names.get(e.getKey()).add(attr);
				}
			}
		}
		return names;
	}

	public DomainAttribute getAttribute(String list, String attr) throws GSimObjectException {
		DomainAttribute a = findAttribute(list, attr);
		if (a == null) {
			throw new GSimObjectException("Class " + name + " has no attribute " + list + "/" + attr);
		}
		return a.copy();
	}

	public void setAttribute(String list, DomainAttribute attr) {
		if (!attributes.containsKey(list)) {
			attributes.put(list, new LinkedHashMap<String, DomainAttribute>());
		}
		attributes.get(list).put(attr.getName(), attr);
	}

	public void setDefaultAttributeValue(String list, String attr, String value) throws GSimObjectException {
		DomainAttribute a = getAttribute(list, attr);
		a.setDefault(value);
		setAttribute(list, a);
	}
}
