/*
 * Runs the OptConsultations search for the doctor agent, then stores its outcome. Each optimal
 * weight goes into the weight attribute of the treatment-pattern object with the same name. The
 * optimal number of consultations per day goes into internal-state optimal-consultations, which
 * OptimiseConsultations later reads.
 */
package models.gp.doctor.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.behaviour.SimAction;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Action for planning of consultations.
 * 
 *
 */
public class PlanNextPeriodConsultations extends SimAction {

	private static Logger logger = Logger
			.getLogger(PlanNextPeriodConsultations.class);

	/**
	 * Generated serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	public Object execute() {
		try {
			AgentInstanceIF agent = super.getContext().getAgentIF();
			logger.debug("Agent " + agent.getName()
					+ " is now planning next-period consultations.");

			OptConsultations opt = new OptConsultations();
			opt.findOpt(agent);

			int optimalConsultations = opt.getOptimalConsultationsPerDay();
			HashMap<String, Double> opWeights = opt.getOptimalWeights();
			String weightsLog = "\n";
			Iterator<String> iterator = opWeights.keySet().iterator();
			while (iterator.hasNext()) {
				String pattern = iterator.next();
				double weight = opWeights.get(pattern);
				weightsLog += " " + pattern + ":" + weight + "\n";
				// An exception while looking up or writing any pattern jumps to the catch, leaving
				// the later weights and optimal-consultations unchanged for this period.
				ObjectInstanceIF p = agent.getObject("treatment-pattern",
						pattern);
				p.setNumericalAttributeValue("list", "weight", weight);
			}

			// Written only after the loop, so this value is stored only when every weight was
			// stored first.
			agent.setNumericalAttributeValue("internal-state",
					"optimal-consultations", optimalConsultations);
			logger.debug("Optimal consultations for next period:"
					+ agent.getNumericalAttribute("internal-state",
							"optimal-consultations"));
			logger.debug("Optimal Weights:" + weightsLog);

		} catch (Exception e) {
			logger.error("Exception ", e);
		}

		return null;
	}
}
