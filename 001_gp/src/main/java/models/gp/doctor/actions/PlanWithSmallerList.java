/*
 * Re-plans the doctor's daily consultations when fewer patients are expected. The expected count
 * is the waiting appointments plus the day's new consultations, capped at the top of the
 * appointment-limit interval. That count narrows the search range handed to
 * OptConsultations.findOpt. Its optimal weights are written into the matching treatment-pattern
 * objects, and its per-day result, raised to at least 1, becomes planned-consultations.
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
public class PlanWithSmallerList extends SimAction {

	private static Logger logger = Logger.getLogger(PlanWithSmallerList.class);

	/**
	 * Generated serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	public Object execute() {
		try {
			AgentInstanceIF agent = super.getContext().getAgentIF();
			int currentLimit = (int) agent.getNumericalAttribute("properties",
					"appointment-limit");
			// newLimit and currentLimit are only used in the log line.
			int newLimit = (int) agent.getNumericalAttribute("internal-state",
					"optimal-consultations");
			int intervalFrom = (int) agent.getIntervalAttributeFrom(
					"properties", "appointment-limit");
			int intervalTo = (int) agent.getIntervalAttributeTo("properties",
					"appointment-limit");

			int historic = agent.getObjects("appointments").length;
			int newPatients = (int) agent.getNumericalAttribute("internal-state",
					"total-consultations-day");
			int totalConsultationsLast = historic + newPatients;
			
			// ePatients is the smaller of the expected total and intervalTo; with an interval of
			// 10 to 40, 5 waiting and 12 new, it is 17.
			int ePatients = 0;
			if (totalConsultationsLast <= intervalTo) {
				ePatients = totalConsultationsLast;
			} else {
				ePatients = intervalTo;
			}

			logger.debug("Agent " + agent.getName()
					+ " is adapting his planned consultations based on new expected patients in next period. Expected patients:"
					+ ePatients);

			// The range starts as the full interval and shrinks to the expected patients: in the
			// example above rMin is 10 and rMax 17, and with only 6 patients both become 6.
			int rMin = intervalFrom;
			int rMax = intervalTo;
			if (ePatients < intervalTo) {
				rMax = ePatients;
			}
			if (ePatients < intervalFrom) {
				rMin = ePatients;
			}

			OptConsultations opt = new OptConsultations();
			opt.findOpt(agent, rMin, rMax);

			int optimalConsultationsPerDay = opt.getOptimalConsultationsPerDay();
			HashMap<String, Double> opWeights = opt.getOptimalWeights();
			String weightsLog = "\n";
			Iterator<String> iterator = opWeights.keySet().iterator();
			while (iterator.hasNext()) {
				String pattern = iterator.next();
				double weight = opWeights.get(pattern);
				ObjectInstanceIF p = agent.getObject("treatment-pattern",
						pattern);
				double certainty = p.getNumericalAttribute("list", "certainty");
				// The logged ratio of weight to certainty is informational only; certainty itself
				// is not changed.
				weightsLog += " " + pattern + ":" + weight + ", certainty="
						+ certainty + " (" + (weight / certainty) + ")" + "\n";
				p.setNumericalAttributeValue("list", "weight", weight);
			}

			if (optimalConsultationsPerDay == 0) {
				optimalConsultationsPerDay = 1;
			}

			agent.setNumericalAttributeValue("internal-state",
					"planned-consultations", optimalConsultationsPerDay);
			logger.debug("Optimal consultations for next period:"
					+ newLimit + " planned=" + optimalConsultationsPerDay
					+ ", currentLimit=" + currentLimit);
			logger.debug("Adapted Weights:" + weightsLog);

		} catch (Exception e) {
			logger.error("Exception ", e);
		}

		return null;
	}
}
