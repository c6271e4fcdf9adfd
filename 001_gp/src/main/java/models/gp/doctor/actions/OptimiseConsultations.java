/*
 * Turns the doctor agent's stored optimal-consultations estimate into the planned-consultations
 * value for the next period, rounding it and raising it to at least the lower bound of the
 * appointment-limit interval and to at least 1. It reads optimal-consultations as
 * PlanNextPeriodConsultations writes it, so that action has to run first for the value to be
 * fresh.
 */
package models.gp.doctor.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.sim.behaviour.SimAction;

import org.apache.log4j.Logger;

/**
 * Action for optimization of planned consultations for next period.
 * 
 *
 */
public class OptimiseConsultations extends SimAction {

	private static Logger logger = Logger
			.getLogger(OptimiseConsultations.class);

	/**
	 * Generated serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	public Object execute() {
		try {
			AgentInstanceIF agent = super.getContext().getAgentIF();
			logger.debug("Agent " + agent.getName()
					+ " is now setting optimal consultations for next period.");

			int currentLimit = (int) agent.getNumericalAttribute("properties",
					"appointment-limit");
			int intervalFrom = (int) agent.getIntervalAttributeFrom(
					"properties", "appointment-limit");
			int currentPlanned = (int) agent.getNumericalAttribute(
					"internal-state", "planned-consultations");
			// Math.round gives the nearest whole number, so an estimate of 2.6 becomes 3 and 2.4
			// becomes 2.
			int optimalConsultationsPerDay = (int) Math.round(agent
					.getNumericalAttribute("internal-state",
							"optimal-consultations"));
			if (optimalConsultationsPerDay < intervalFrom) {
				optimalConsultationsPerDay = intervalFrom;
			}
			// Zero can only remain here when the interval's lower bound is zero or below; this
			// keeps the plan at one consultation at least.
			if (optimalConsultationsPerDay == 0) {
				optimalConsultationsPerDay = 1;
			}
			agent.setNumericalAttributeValue("internal-state",
					"planned-consultations", optimalConsultationsPerDay);
			logger.debug("Optimal consultations for next period:"
					+ optimalConsultationsPerDay + ", limit was: "
					+ currentLimit + ", old was " + currentPlanned);

		} catch (Exception e) {
			logger.error("Exception ", e);
		}

		return null;
	}
}
