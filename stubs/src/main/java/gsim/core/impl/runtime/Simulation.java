/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core.impl.runtime;

import gsim.core.DefinitionEnvironment;
import gsim.core.objects.AgentInstanceIF;
import gsim.sim.agent.ApplicationAgent;
import gsim.sim.agent.CoordinatorRef;
import gsim.sim.agent.RuntimeAgent;
import gsim.sim.agent.RuntimeAgentState;
import gsim.sim.behaviour.Rule;
import gsim.sim.behaviour.SimAction;
import gsim.sim.behaviour.SimContext;
import gsim.sim.communication.AgentType;
import gsim.sim.communication.BroadcastProtocol;
import gsim.sim.communication.BroadcastProtocolRespond;
import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.CommunicationProtocolRespond;
import gsim.sim.communication.Message;
import gsim.sim.communication.MessagingComponent;
import gsim.sim.engine.Saveable;
import gsim.sim.engine.SimulationID;
import gsim.sim.engine.common.DataHandler;
import gsim.sim.engine.common.DatabaseManagerPostgres;
import gsim.util.GSimProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * One run. Each step: the application agents' pre(), the behaviour of every agent in creation
 * order, the application agents' post(), then the data handlers' save().
 */
public class Simulation implements Saveable, CoordinatorRef, MessagingComponent {

	private static Logger logger = Logger.getLogger(Simulation.class);

	private AbstractEnv env;

	private SimulationID id;

	private HashMap<String, Object> config;

	private int step;

	private Map<String, ApplicationAgent> applicationAgents = new LinkedHashMap<String, ApplicationAgent>();

	private List<DataHandler> dataHandlers = new ArrayList<DataHandler>();

	private Connection connection;

	private Map<List<Object>, Object> learners = new HashMap<List<Object>, Object>();

	private Random random = new Random();

	public Simulation(AbstractEnv env, int run, HashMap<String, Object> config) {
		this.env = env;
		this.id = new SimulationID(env.getName(), run);
		this.config = config;
	}

	public void start() throws Exception {
		for (RuntimeAgent agent : env.getAllAgents()) {
			agent.setMessagingComponent(this);
		}
		for (Map.Entry<String, String> e : env.getApplicationAgents().entrySet()) {
			ApplicationAgent agent = (ApplicationAgent) Class.forName(e.getValue()).getDeclaredConstructor().newInstance();
			agent.init(e.getKey(), this);
			applicationAgents.put(e.getKey(), agent);
		}
		for (String handler : env.getDataHandlers()) {
			dataHandlers.add((DataHandler) Class.forName(handler).getDeclaredConstructor().newInstance());
		}
		if (!dataHandlers.isEmpty()) {
			connection = openConnection();
		}
	}

	/**
	 * DB_MANAGER "HSQL": an HSQL server, otherwise PostgreSQL; DB_HOST, DB_NAME, DB_USER, DB_PASSWORD.
	 */
	private Connection openConnection() {
		String host = String.valueOf(config.get(GSimProperties.DB_HOST));
		String db = String.valueOf(config.get(GSimProperties.DB_NAME));
		String user = String.valueOf(config.get(GSimProperties.DB_USER));
		String password = String.valueOf(config.get(GSimProperties.DB_PASSWORD));
		try {
			if ("HSQL".equals(config.get(GSimProperties.DB_MANAGER))) {
				return DriverManager.getConnection("jdbc:hsqldb:hsql://" + host + "/" + db, user, password);
			}
			return DatabaseManagerPostgres.getInstance().getConnection(host, db, user, password);
		} catch (Exception e) {
			logger.warn("No database connection for the data handlers of " + id + ": " + e.getMessage());
			return null;
		}
	}

	public void step(int step) {
		this.step = step;
		for (ApplicationAgent agent : applicationAgents.values()) {
			agent.pre(new HashMap<String, Object>());
		}
		for (RuntimeAgent agent : env.getAllAgents()) {
			for (Rule rule : agent.getDefinition().getBehaviour()) {
				rule.apply(this, agent, step);
			}
		}
		for (ApplicationAgent agent : applicationAgents.values()) {
			agent.post();
		}
		for (DataHandler handler : dataHandlers) {
			handler.save(this, connection);
		}
	}

	public void finish() throws Exception {
		for (DataHandler handler : dataHandlers) {
			handler.post();
		}
		if (connection != null) {
			connection.close();
		}
	}

	/**
	 * Runs an action of the agent on the object "list/name" (or none).
	 */
	public void execute(RuntimeAgent agent, String actionClass, String object) {
		try {
			SimAction action = (SimAction) Class.forName(actionClass).getDeclaredConstructor().newInstance();
			action.setContext(new Context(agent, object));
			action.execute();
		} catch (Exception e) {
			logger.error(agent.getName() + ": action " + actionClass + " failed", e);
		}
	}

	/**
	 * Learning state of one agent for one behaviour entry.
	 */
	public Object getLearner(RuntimeAgent agent, Rule rule) {
		return learners.get(Arrays.asList(agent, rule));
	}

	public void setLearner(RuntimeAgent agent, Rule rule, Object learner) {
		learners.put(Arrays.asList(agent, rule), learner);
	}

	public Random getRandom() {
		return random;
	}

	public double getMaxReward() {
		Object max = config.get(GSimProperties.MAX_REWARD);
		return max == null ? 1d : Double.parseDouble(String.valueOf(max));
	}

	public void broadcast(BroadcastProtocol protocol) {
		Message message = protocol.broadcast();
		if (message == null) {
			return;
		}
		for (RuntimeAgent agent : env.getAllAgents()) {
			for (BroadcastProtocolRespond respond : protocol.getResponds()) {
				respond.onMessage(agent, message);
			}
		}
	}

	private void converse(CommunicationProtocol protocol) {
		AgentType partner = applicationAgents.get(protocol.getPartnerName());
		try {
			if (partner == null) {
				partner = (RuntimeAgent) env.getAgent(protocol.getPartnerName());
			}
		} catch (Exception e) {
			logger.warn(protocol.getName() + " of " + protocol.getOwnName() + ": unknown partner " + protocol.getPartnerName());
			return;
		}
		CommunicationProtocolRespond respond = protocol.getPartnerRespond();
		respond.setAgent(partner);
		Message message = protocol.getStartMessage();
		while (message != null) {
			Message reply = respond.respond(message);
			message = reply == null ? null : protocol.respond(reply);
		}
	}

	public DefinitionEnvironment getDefinitionEnvironment() {
		return env;
	}

	public RuntimeAgentState getAgentState(String agentName) {
		try {
			return new RuntimeAgentState(env.getAgent(agentName));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Agent states are live: nothing to write back.
	 */
	public void modifyAgentState(RuntimeAgentState state) {
	}

	public int getTimeStep() {
		return step;
	}

	public List<RuntimeAgentState> getGlobalState(int count, int offset) {
		List<RuntimeAgentState> states = new ArrayList<RuntimeAgentState>();
		RuntimeAgent[] agents = env.getAllAgents();
		for (int i = offset; i < Math.min(offset + count, agents.length); i++) {
			states.add(new RuntimeAgentState(agents[i]));
		}
		return states;
	}

	public SimulationID getSimulationID() {
		return id;
	}

	private class Context implements SimContext {

		private RuntimeAgent agent;

		private String object;

		Context(RuntimeAgent agent, String object) {
			this.agent = agent;
			this.object = object;
		}

		public AgentInstanceIF getAgentIF() {
			return agent;
		}

		public RuntimeAgent getAgent() {
			return agent;
		}

		public String getObject(int index) {
			return object;
		}

		public void startConversation(CommunicationProtocol protocol) {
			converse(protocol);
		}
	}
}
