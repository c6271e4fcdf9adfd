/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core.impl.runtime;

import gsim.core.DefinitionEnvironment;
import gsim.core.objects.AgentClassIF;
import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectClassIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.EnvironmentIF;
import gsim.def.GSimDefException;
import gsim.def.objects.Frame;
import gsim.def.objects.Instance;
import gsim.def.objects.agent.GenericAgent;
import gsim.def.objects.attribute.DomainAttribute;
import gsim.sim.agent.RuntimeAgent;
import gsim.sim.behaviour.Rule;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An environment read from a definition file. The file is plain text, one declaration a line
 * ("#" starts a comment):
 * <pre>
 * object-class NAME [extends PARENT]      agent-class NAME [extends PARENT]
 *   list LIST                             the attribute list that the next attributes belong to
 *   numerical NAME MIN MAX DEFAULT
 *   interval NAME FROM TO
 *   string NAME [DEFAULT]
 *   set NAME [ENTRY,ENTRY...]
 *   object-list LIST ELEMENT-CLASS
 *   rule ...                              a behaviour entry, see Rule
 * application-agent NAME CLASS            a system agent registered under NAME
 * data-handler CLASS
 * </pre>
 * The agents are created with instanciateAgents; their method and svar arguments are ignored.
 */
public class AbstractEnv implements DefinitionEnvironment, EnvironmentIF, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private Map<String, Frame> classes = new LinkedHashMap<String, Frame>();

	private Map<String, GenericAgent> agents = new LinkedHashMap<String, GenericAgent>();

	private Map<String, Instance> objects = new LinkedHashMap<String, Instance>();

	private Map<String, String> applicationAgents = new LinkedHashMap<String, String>();

	private List<String> dataHandlers = new ArrayList<String>();

	public AbstractEnv(String name, InputStream definition) throws GSimDefException {
		this.name = name;
		BufferedReader reader = new BufferedReader(new InputStreamReader(definition));
		Frame frame = null;
		String list = null;
		int lineNumber = 0;
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				line = line.replaceAll("#.*", "").trim();
				if (line.isEmpty()) {
					continue;
				}
				String[] t = line.split("\\s+");
				String kind = t[0];
				if (kind.equals("object-class") || kind.equals("agent-class")) {
					frame = new Frame(t[1], t.length > 3 ? getFrame(t[3]) : null);
					classes.put(t[1], frame);
				} else if (kind.equals("list")) {
					list = t[1];
				} else if (kind.equals("numerical")) {
					frame.setAttribute(list, new DomainAttribute(t[1], DomainAttribute.KIND.NUMERICAL, new String[] { t[2], t[3] }, t[4]));
				} else if (kind.equals("interval")) {
					frame.setAttribute(list, new DomainAttribute(t[1], DomainAttribute.KIND.INTERVAL, new String[] { t[2], t[3] }, ""));
				} else if (kind.equals("string")) {
					frame.setAttribute(list, new DomainAttribute(t[1], DomainAttribute.KIND.STRING, new String[0], t.length > 2 ? t[2] : ""));
				} else if (kind.equals("set")) {
					String entries = t.length > 2 ? t[2] : "";
					frame.setAttribute(list, new DomainAttribute(t[1], DomainAttribute.KIND.SET, entries.split(","), entries));
				} else if (kind.equals("object-list")) {
					frame.addListType(t[1], getFrame(t[2]));
				} else if (kind.equals("rule")) {
					frame.addRule(new Rule(Arrays.copyOfRange(t, 1, t.length)));
				} else if (kind.equals("application-agent")) {
					applicationAgents.put(t[1], t[2]);
				} else if (kind.equals("data-handler")) {
					dataHandlers.add(t[1]);
				} else {
					throw new GSimDefException("Unknown declaration " + kind);
				}
			}
		} catch (GSimDefException e) {
			throw new GSimDefException("Definition line " + lineNumber + ": " + e.getMessage(), e);
		} catch (IOException e) {
			throw new GSimDefException("Definition could not be read", e);
		} catch (RuntimeException e) {
			throw new GSimDefException("Definition line " + lineNumber + " is not well formed", e);
		}
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getApplicationAgents() {
		return applicationAgents;
	}

	public List<String> getDataHandlers() {
		return dataHandlers;
	}

	public AbstractEnv getComplicatedInterface() {
		return this;
	}

	private Frame getFrame(String className) throws GSimDefException {
		Frame frame = classes.get(className);
		if (frame == null) {
			throw new GSimDefException("Unknown class " + className);
		}
		return frame;
	}

	public AgentClassIF getAgentClass(String className) throws GSimDefException {
		return getFrame(className);
	}

	public ObjectClassIF getObjectClass(String className) throws GSimDefException {
		return getFrame(className);
	}

	public Frame getObjectSubClass(String className) {
		return classes.get(className);
	}

	public void instanciateAgents(AgentClassIF agentClass, String namePrefix, int method, double svar, int count) {
		for (int i = 0; i < count; i++) {
			instanciateAgent(agentClass, namePrefix + i);
		}
	}

	public AgentInstanceIF instanciateAgent(AgentClassIF agentClass, String agentName) {
		RuntimeAgent agent = new RuntimeAgent(agentName, (Frame) agentClass);
		agents.put(agentName, agent);
		return agent;
	}

	public ObjectInstanceIF createObjectInstance(String objectName, ObjectClassIF objectClass) {
		Instance object = new Instance(objectName, (Frame) objectClass);
		objects.put(objectName, object);
		return object;
	}

	public RuntimeAgent[] getAgents(String className) {
		List<RuntimeAgent> result = new ArrayList<RuntimeAgent>();
		for (GenericAgent agent : agents.values()) {
			if (agent.inheritsFrom(className)) {
				result.add((RuntimeAgent) agent);
			}
		}
		return result.toArray(new RuntimeAgent[result.size()]);
	}

	RuntimeAgent[] getAllAgents() {
		return agents.values().toArray(new RuntimeAgent[agents.size()]);
	}

	public AgentInstanceIF[] getAgents(String className, int offset, int count) {
		AgentInstanceIF[] all = getAgents(className);
		return Arrays.copyOfRange(all, Math.min(offset, all.length), Math.min(offset + count, all.length));
	}

	public GenericAgent getAgent(String agentName) throws GSimObjectException {
		GenericAgent agent = agents.get(agentName);
		if (agent == null) {
			throw new GSimObjectException("No agent " + agentName);
		}
		return agent;
	}

	public void setAgent(GenericAgent agent) {
		agents.put(agent.getName(), agent);
	}

	public String[] getAgentNames(String className) {
		List<String> names = new ArrayList<String>();
		for (AgentInstanceIF agent : getAgents(className)) {
			names.add(agent.getName());
		}
		return names.toArray(new String[names.size()]);
	}

	public ObjectInstanceIF[] getObjects(String className) {
		List<Instance> result = getAllInstancesOfClass(classes.get(className));
		return result.toArray(new ObjectInstanceIF[result.size()]);
	}

	public List<Instance> getAllInstancesOfClass(Frame objectClass) {
		List<Instance> result = new ArrayList<Instance>();
		for (Instance object : objects.values()) {
			if (objectClass != null && object.inheritsFrom(objectClass.getName())) {
				result.add(object);
			}
		}
		return result;
	}

	public void destroy() {
		agents.clear();
		objects.clear();
	}

	/**
	 * A copy of everything, for one run.
	 */
	AbstractEnv copy() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (AbstractEnv) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new IllegalStateException("Environment " + name + " could not be copied", e);
		}
	}
}
