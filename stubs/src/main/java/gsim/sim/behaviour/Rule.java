/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.behaviour;

import gsim.core.impl.runtime.Simulation;
import gsim.def.objects.Instance;
import gsim.sim.agent.RuntimeAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * One entry of an agent class's behaviour, read from a "rule" line of the definition:
 * <pre>
 * rule [every N] [if LIST/ATTR = VALUE]... [if-not-empty LIST]...
 *      [for-each LIST [where LIST/ATTR = VALUE]]
 *      (do ACTION | choose ACTION ACTION... reward LIST/ATTR | choose-element LIST ACTION reward LIST/ATTR)
 * </pre>
 * "every N" runs at the steps that N divides; the guards test a numerical attribute of the agent
 * or that an object list is not empty; "for-each" runs once per element of an object list,
 * with "LIST/NAME" as the action's object. "choose" learns which action to take, "choose-element"
 * which element of a list to hand the action: epsilon-greedy over the agent's own estimates,
 * updated at the next choice from the reward attribute; untried alternatives start at MAX_REWARD.
 */
public class Rule implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final double EPSILON = 0.1;

	private static Logger logger = Logger.getLogger(Rule.class);

	private int every;

	private List<String[]> equals = new ArrayList<String[]>();

	private List<String> notEmpty = new ArrayList<String>();

	private String forEach;

	private String[] where;

	private String chooseElement;

	private List<String> actions = new ArrayList<String>();

	private String reward;

	public Rule(String[] t) {
		int i = 0;
		while (i < t.length) {
			if (t[i].equals("every")) {
				every = Integer.parseInt(t[i + 1]);
				i += 2;
			} else if (t[i].equals("if")) {
				equals.add(new String[] { t[i + 1], t[i + 3] });
				i += 4;
			} else if (t[i].equals("if-not-empty")) {
				notEmpty.add(t[i + 1]);
				i += 2;
			} else if (t[i].equals("for-each")) {
				forEach = t[i + 1];
				i += 2;
				if (i < t.length && t[i].equals("where")) {
					where = new String[] { t[i + 1], t[i + 3] };
					i += 4;
				}
			} else if (t[i].equals("do")) {
				actions.add(t[i + 1]);
				i += 2;
			} else if (t[i].equals("choose-element")) {
				chooseElement = t[i + 1];
				actions.add(t[i + 2]);
				reward = t[i + 4];
				i += 5;
			} else if (t[i].equals("choose")) {
				for (i++; !t[i].equals("reward"); i++) {
					actions.add(t[i]);
				}
				reward = t[i + 1];
				i += 2;
			} else {
				throw new IllegalArgumentException("Unknown rule part " + t[i]);
			}
		}
		if (actions.isEmpty()) {
			throw new IllegalArgumentException("Rule without an action");
		}
	}

	public void apply(Simulation sim, RuntimeAgent agent, int step) {
		if (every > 0 && step % every != 0) {
			return;
		}
		try {
			for (String[] e : equals) {
				if (numerical(agent, e[0]) != Double.parseDouble(e[1])) {
					return;
				}
			}
			for (String list : notEmpty) {
				if (agent.getChildInstances(list).length == 0) {
					return;
				}
			}
			if (forEach == null) {
				run(sim, agent, null);
				return;
			}
			for (Instance element : agent.getChildInstances(forEach)) {
				if (where == null || numerical(element, where[0]) == Double.parseDouble(where[1])) {
					run(sim, agent, forEach + "/" + element.getName());
				}
			}
		} catch (Exception e) {
			logger.error(agent.getName() + ": rule not applied", e);
		}
	}

	private static double numerical(Instance instance, String path) throws Exception {
		String[] p = path.split("/");
		return instance.getNumericalAttribute(p[0], p[1]);
	}

	private void run(Simulation sim, RuntimeAgent agent, String object) throws Exception {
		if (reward == null) {
			sim.execute(agent, actions.get(0), object);
		} else if (chooseElement == null) {
			sim.execute(agent, choose(sim, agent, actions), object);
		} else {
			List<String> elements = new ArrayList<String>();
			for (Instance element : agent.getChildInstances(chooseElement)) {
				elements.add(element.getName());
			}
			if (!elements.isEmpty()) {
				sim.execute(agent, actions.get(0), chooseElement + "/" + choose(sim, agent, elements));
			}
		}
	}

	/**
	 * Rewards the agent's previous choice of this entry, then picks one of the alternatives.
	 */
	private String choose(Simulation sim, RuntimeAgent agent, List<String> alternatives) throws Exception {
		Learner learner = (Learner) sim.getLearner(agent, this);
		if (learner == null) {
			learner = new Learner();
			sim.setLearner(agent, this, learner);
		}
		if (learner.last != null) {
			double[] estimate = learner.estimates.get(learner.last);
			estimate[1]++;
			estimate[0] += (numerical(agent, reward) - estimate[0]) / estimate[1];
		}
		String choice = alternatives.get(sim.getRandom().nextInt(alternatives.size()));
		if (sim.getRandom().nextDouble() >= EPSILON) {
			double best = Double.NEGATIVE_INFINITY;
			for (String a : alternatives) {
				double value = learner.estimates.containsKey(a) ? learner.estimates.get(a)[0] : sim.getMaxReward();
				if (value > best) {
					best = value;
					choice = a;
				}
			}
		}
		if (!learner.estimates.containsKey(choice)) {
			learner.estimates.put(choice, new double[] { sim.getMaxReward(), 0 });
		}
		learner.last = choice;
		return choice;
	}

	private static class Learner {

		private Map<String, double[]> estimates = new HashMap<String, double[]>();

		private String last;
	}
}
