/*
 * Builds, for every Consumer agent, a "network" list holding a number of randomly drawn other
 * Consumers plus the Consumers nearest to it by location x/y. Each neighbour is stored on the
 * agent as a list object carrying the neighbour's name and coordinates. Random neighbours are
 * drawn first and then passed to the nearest-agent search, which skips them, so the near set does
 * not repeat them. One variant pages through the environment for every agent. The other first
 * caches all locations in a name-keyed map, searches that, and logs distance sums. Helpers catch
 * definition and object exceptions, log them, and return what they hold so far.
 */
package models.gp.simulations;

import cern.jet.random.Uniform;

import gsim.core.DefinitionEnvironment;
import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.GSimDefException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import models.gp.common.Point;
import models.gp.common.Utils;

import org.apache.log4j.Logger;

public class NetworkBuilder {

	/**
	 * One logger shared by all instances; debug lines report counts and paging, info lines report
	 * per-agent results.
	 */
	private static Logger logger =  Logger.getLogger(NetworkBuilder.class);
	
	/**
	 * Create network, looking up close-by agents through the environment.
	 * 
	 * 
	 * @param env
	 * @param closeBy
	 * @param rand
	 * @throws GSimDefException
	 * @throws GSimObjectException
	 */
	public void createPatientOverlayNetwork(DefinitionEnvironment env, int closeBy, int rand) throws GSimDefException, GSimObjectException {
		// Pages through all Consumers once per agent via findCloseAgents, so the cost grows with
		// the square of the agent count; the in-memory variant below avoids the repeated paging.
		final String[] names = env.getAgentNames("Consumer");
		logger.debug("names.length:" + names.length);
		for (String name : names) {
			// Collects this agent's neighbours; getRandomAgent reads it to reject names already
			// drawn, and being a set it absorbs a repeated add.
			HashSet<AgentInstanceIF> val = new HashSet<AgentInstanceIF>();
			AgentInstanceIF self = env.getAgent(name);
			// Each of the rand draws needs a name that is not self and not yet in val, so rand
			// must stay below names.length for the draws to finish.
			for (int i = 0; i < rand; i++) {
				AgentInstanceIF n = getRandomAgent(self, env, names, val);
				val.add(n);
			}
			// findCloseAgents skips any agent that val already contains and self, so near agents
			// come on top of the random ones.
			List<AgentInstanceIF> closeAgents = findCloseAgents(env, self, names.length, closeBy, val);
			logger.info("findClose agents, count was " +closeBy+"/"+rand + ", returns " + closeAgents +" agents.");
			val.addAll(closeAgents);

			// Each neighbour becomes a "network" list object named after it, copying its location
			// and name, and is then stored on self through addOrSetObject.
			for (AgentInstanceIF ai : val) {
				ObjectInstanceIF o = self.createObjectFromListType(ai.getName(), "network");
				double x = ai.getNumericalAttribute("location", "x");
				double y = ai.getNumericalAttribute("location", "y");
				o.setNumericalAttributeValue("location", "x", x);
				o.setNumericalAttributeValue("location", "y", y);
				o.setStringAttributeValue("list", "name", ai.getName());
				self.addOrSetObject("network", o);
			}
		}
	}
		
	/**
	 * 
	 * @param env
	 * @param closeBy
	 * @param rand
	 * @throws GSimDefException
	 * @throws GSimObjectException
	 */
	public void createPatientOverlayNetworkInMemory(DefinitionEnvironment env, int closeBy, int rand) throws GSimDefException, GSimObjectException {
		// Differs from createPatientOverlayNetwork in that every Consumer's location is read once
		// into a name-to-Point map, which the near search then scans without further paging. It
		// also sums self-to-neighbour distances per agent and in total.
		final String[] names = env.getAgentNames("Consumer");
		logger.debug("names.length:" + names.length);
		HashMap<String, Point> map = new HashMap<String, Point>();
		
		// cache pseud-geodat
		int offset = 0;
		int length = names.length;
		int batchSize = 25;

		// The offset advances by the number of agents actually returned, so a short last batch
		// ends the loop; with 60 names the batches are 25, 25 and 10.
		while (offset < length) {			
			AgentInstanceIF[] ai = env.getAgents("Consumer", offset, batchSize);
			for (AgentInstanceIF aiif : ai) {
				String n = aiif.getName();
				double x = aiif.getNumericalAttribute("location", "x");
				double y = aiif.getNumericalAttribute("location", "y");
				map.put(n, new Point(x, y));
			}	
			offset += ai.length;
		}
		logger.info("Map size is " + map.size() + ", offset is " + offset);
		double totalDistanceAll = 0;
		double totalDistanceAllClose = 0;
		// for all names
		for (String name : names) {
			double subTotalDistance = 0;
			// local cache of random agents
			Set<String> randomAgentNames = new HashSet<String>();
			// global cache of random agents
			HashSet<AgentInstanceIF> val = new HashSet<AgentInstanceIF>();
			AgentInstanceIF self = env.getAgent(name);
			double selfX = self.getNumericalAttribute("location", "x");
			double selfY = self.getNumericalAttribute("location", "y");
			
			// find random agents
			for (int i = 0; i < rand; i++) {
				// get one randomly
				AgentInstanceIF n = getRandomAgent(self, env, names, val);
				double randX = n.getNumericalAttribute("location", "x");
				double randY = n.getNumericalAttribute("location", "y");
				// The per-agent distance sum for random neighbours feeds both the logged mean and
				// the run-wide total.
				double distance = Utils.calculateDistance(selfX, selfY, randX, randY);
				subTotalDistance += distance;
				// add to global cache
				val.add(n);
				// add to local cache
				randomAgentNames.add(n.getName());
			}
			totalDistanceAll += subTotalDistance;
			// With rand of 0 this is 0.0/0 in double arithmetic, which logs NaN rather than
			// throwing.
			logger.info("avg distance of agent " + self.getName() + " to random agents: " + (subTotalDistance / rand));
			
			// The accumulator is reused for the near agents, so it must be zeroed here.
			subTotalDistance = 0;
			// find 'closeBy' agents
			List<AgentInstanceIF> closeAgents = findCloseAgentsInMemory(env, self, map, closeBy, randomAgentNames);
			for (AgentInstanceIF ai : closeAgents) {
				double x = ai.getNumericalAttribute("location", "x");
				double y = ai.getNumericalAttribute("location", "y");
				double distance = Utils.calculateDistance(selfX, selfY, x, y);
				subTotalDistance += distance;
			}
			totalDistanceAllClose += subTotalDistance;
			// Divides by closeBy even when the search returned fewer agents than that.
			logger.info("avg distance of agent " + self.getName() + " to close-by agents: " + (subTotalDistance / closeBy));
			
			val.addAll(closeAgents);
			logger.info("findClose agents, count was " +closeBy+"/"+rand + ", returns " + val.size() +" agents.");

			for (AgentInstanceIF ai : val) {
				ObjectInstanceIF o = self.createObjectFromListType(ai.getName(), "network");
				double x = ai.getNumericalAttribute("location", "x");
				double y = ai.getNumericalAttribute("location", "y");
				o.setNumericalAttributeValue("location", "x", x);
				o.setNumericalAttributeValue("location", "y", y);
				o.setStringAttributeValue("list", "name", ai.getName());
				self.addOrSetObject("network", o);
			}
		}
		// Both totals are plain sums over all agents, not divided by any count.
		logger.info("avg distance of agents to a random agent: " + totalDistanceAll);
		logger.info("avg distance of agents to near agents: " + totalDistanceAllClose);
	}

	/**
	 * Scans every cached location and keeps at most closeBy agents. Until the list is full, each
	 * candidate is appended. After that, the member farthest from self is replaced if it is
	 * strictly farther than the candidate. Example with closeBy 2, members at 3 and 7: a candidate
	 * at 5 removes 7 and gives {3, 5}, while a candidate at 8 is dropped. With closeBy 0 nothing
	 * is ever added. Candidates use cached map coordinates, but members' distances are reread from
	 * the agents each time.
	 */
	private List<AgentInstanceIF> findCloseAgentsInMemory(DefinitionEnvironment env, AgentInstanceIF self, HashMap<String, Point> map, int closeBy, Set<String> randomAgents) {
		List<AgentInstanceIF> agents = new ArrayList<AgentInstanceIF>();
		try {
			double selfX = self.getNumericalAttribute("location", "x");
			double selfY = self.getNumericalAttribute("location", "y");

			// going thru all agents
			for (Map.Entry<String, Point> entry : map.entrySet()) {
				double x = entry.getValue().getX();
				double y = entry.getValue().getY();
				String name = entry.getKey();
				
				// ignore random agents, and self
				if (randomAgents.contains(name) || name.equals(self.getName())) {
					continue;
				}
				
				double distance = Utils.calculateDistance(selfX, selfY, x, y);
				
				if (agents.size() == closeBy) {
					// drop the farthest agent, if it is farther than this one, and add this one instead
					ListIterator<AgentInstanceIF> it = agents.listIterator();
					AgentInstanceIF addAi = null;
					AgentInstanceIF farthest = null;
					// Starting from the candidate's own distance means only members strictly
					// farther than it can be chosen; ties keep the existing member.
					double farthestDistance = distance;
					while (it.hasNext()) {
						AgentInstanceIF ai = it.next();
						double otherX = ai.getNumericalAttribute("location", "x");
						double otherY = ai.getNumericalAttribute("location", "y");
						double otherDistance = Utils.calculateDistance(selfX, selfY, otherX, otherY);
						if (farthestDistance < otherDistance) {
							// The candidate agent is looked up only when some member is farther,
							// and this happens again for each farther member found.
							addAi = env.getAgent(name);
							farthest = ai;
							farthestDistance = otherDistance;
						}
					}
					if (addAi != null) {
						// remove drops the first element equal to farthest and add appends, so the
						// list is not kept in distance order.
						agents.remove(farthest);
						agents.add(addAi);
					}
				} else {
					agents.add(env.getAgent(name));
				}

			}
		} catch (GSimDefException ex) {
			logger.error("Error", ex);
		} catch (GSimObjectException e) {
			logger.error("Error", e);
		}

		return agents;
	}

	/**
	 * Same keep-the-closest rule as findCloseAgentsInMemory, but it reads agents from the
	 * environment in pages of at most 250 and replaces the farthest member in place. count
	 * advances by the requested page size and offset by the number returned. For total 600 it
	 * requests three pages at offsets 0, 250 and 500 when the pages are full; for total 100 it
	 * makes a single request of 100.
	 */
	private List<AgentInstanceIF> findCloseAgents(DefinitionEnvironment env, AgentInstanceIF self, int total, int closeBy, HashSet<AgentInstanceIF> randomAgents) {
		List<AgentInstanceIF> agents = new ArrayList<AgentInstanceIF>();
		try {
			int offset = 0;
			double selfX = self.getNumericalAttribute("location", "x");
			double selfY = self.getNumericalAttribute("location", "y");
			// going thru all agents
			int count = 0;

			while (count < total) {
				int max = total < 250 ? total : 250;
				AgentInstanceIF[] ai = env.getAgents("Consumer", offset, max);
				logger.debug("agents:" + ai.length + ", offset:" + offset + ", count:" + count + ", totalTypeCount:" + total);

				for (AgentInstanceIF aiif : ai) {
					if (randomAgents.contains(aiif) || aiif.getName().equals(self.getName())) {
						continue;
					}

					double x = aiif.getNumericalAttribute("location", "x");
					double y = aiif.getNumericalAttribute("location", "y");
					double distance = Utils.calculateDistance(selfX, selfY, x, y);

					if (agents.size() == closeBy) {
						// replace the farthest agent with this one, if it is farther
						ListIterator<AgentInstanceIF> it = agents.listIterator();
						int farthest = -1;
						// Only members strictly farther than the candidate can be replaced.
						double farthestDistance = distance;
						while (it.hasNext()) {
							AgentInstanceIF closeAgent = it.next();
							double otherX = closeAgent.getNumericalAttribute("location", "x");
							double otherY = closeAgent.getNumericalAttribute("location", "y");
							double otherDistance = Utils.calculateDistance(selfX, selfY, otherX, otherY);
							if (farthestDistance < otherDistance) {
								// After next(), previousIndex() is the index of the element just
								// returned.
								farthest = it.previousIndex();
								farthestDistance = otherDistance;
							}
						}
						if (farthest >= 0) {
							// set overwrites the slot, so the list size stays at closeBy.
							agents.set(farthest, aiif);
						}
					} else {
						agents.add(aiif);
					}

				}
				count += max;
				offset += ai.length;
			}
		} catch (GSimDefException ex) {
			logger.error("Error", ex);
		} catch (GSimObjectException e) {
			logger.error("Error", e);
		}

		return agents;
	}
	
	/**
	 * Draws uniformly from indexes 0 to names.length-1 inclusive and redraws while the name equals
	 * excludeAgent's or matches one already in val. The loop ends only once an eligible name
	 * exists and is drawn. It returns null if the environment lookup throws.
	 */
	private AgentInstanceIF getRandomAgent(AgentInstanceIF excludeAgent, DefinitionEnvironment env, String[] names, HashSet<AgentInstanceIF> val) {
		AgentInstanceIF ag = null;
		try {
			boolean flag = true;
			// draw until a name is found that is neither excluded nor already chosen
			while (flag) {
				int i = Uniform.staticNextIntFromTo(0, names.length - 1);
				flag = false;
				
				// Names are compared linearly against every agent picked so far, so each draw
				// costs time proportional to val's size.
				for (AgentInstanceIF aaif : val) {
					if (aaif.getName().equals(names[i])) {
						flag = true;
					}
				}
				if (excludeAgent.getName().equals(names[i])) {
					flag = true;
				}
				if (!flag) {
					ag = env.getAgent(names[i]);
				}
			}
		} catch (GSimDefException ex) {
			logger.error("Error", ex);
		} catch (GSimObjectException e) {
			logger.error("Error", e);
		}
		return ag;
	}
}
