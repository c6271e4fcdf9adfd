/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.def.objects.agent;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.objects.Frame;
import gsim.def.objects.Instance;

/**
 * An agent of a definition environment.
 */
public class GenericAgent extends Instance implements AgentInstanceIF {

	private static final long serialVersionUID = 1L;

	public GenericAgent(String name, Frame definition) {
		super(name, definition);
	}

	public ObjectInstanceIF[] getObjects(String list) {
		return getChildInstances(list);
	}

	public ObjectInstanceIF getObject(String list, String objectName) {
		return getChildInstance(list, objectName);
	}

	public void addOrSetObject(String list, ObjectInstanceIF obj) {
		addChildInstance(list, (Instance) obj);
	}

	public void removeObject(String list, ObjectInstanceIF obj) throws GSimObjectException {
		if (obj == null) {
			throw new GSimObjectException(getName() + ": no object to remove from " + list);
		}
		removeChildInstance(list, obj.getName());
	}

	public void removeAllObjects(String list) {
		removeChildInstances(list);
	}

	public ObjectInstanceIF createObjectFromListType(String objectName, String list) throws GSimObjectException {
		Frame type = getDefinition().getListType(list);
		if (type == null) {
			throw new GSimObjectException(getName() + " has no object list " + list);
		}
		return new Instance(objectName, type);
	}

	/**
	 * "list/name" gives that element of the list; a bare name is looked for in every list.
	 */
	public Object resolveName(String path) {
		int slash = path.indexOf('/');
		if (slash >= 0) {
			return getChildInstance(path.substring(0, slash), path.substring(slash + 1));
		}
		return findChildInstance(path);
	}
}
