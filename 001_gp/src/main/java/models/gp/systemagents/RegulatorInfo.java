/*
 * An application agent that, at the start of each step, counts the step and resets the Insurer
 * agent's "payments" fee and capitation sums to zero, handing the changed state back through the
 * coordinator. Its two getters fetch values lazily and cache them: the defined Treatment objects,
 * and the Insurer's capitation rate.
 */
package models.gp.systemagents;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.GSimDefException;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.sim.agent.ApplicationAgent;
import gsim.sim.agent.RuntimeAgentState;
import gsim.sim.engine.GSimEngineException;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class RegulatorInfo extends ApplicationAgent {

	public static String name = "RegulatorInfo"; // Name of the agent

	private static Logger logger = Logger.getLogger(RegulatorInfo.class);
	private int time = 0;

	private ObjectInstanceIF[] treatments;

	/**
	 * A negative value marks the rate as not yet loaded, so getCapitationRate fetches it again on
	 * any call while it is below zero.
	 */
	private double rate = -100;

	public RegulatorInfo() {
	}

	@Override
	public HashMap<String, Double> getServiceRates() {
		return null;
	}

	public ObjectInstanceIF[] getTreatments() {
		// The lookup runs until it succeeds once; if it throws, null is returned and the lookup is
		// retried on the next call.
		if (treatments == null) {
			try {
				treatments = super.getCoordinatorRef()
						.getDefinitionEnvironment()
						.getObjects("Treatment");

			} catch (GSimDefException e) {
				e.printStackTrace();
			} catch (GSimEngineException e) {
				e.printStackTrace();
			}
		}
		return treatments;
	}

	public double getCapitationRate() {
		if (rate < 0) {
			try {
				NumericalAttribute att_rate = (NumericalAttribute) getCoordinatorRef()
						.getAgentState("Insurer")
						.getAttribute("capitation-rate");
				rate = att_rate.getValue();
			} catch (GSimEngineException e) {
				e.printStackTrace();
			}
		}
		return rate;
	}

	@Override
	public void post() {
	}

	@Override
	public void pre(HashMap inboundData) {
		try {
			time++;
			RuntimeAgentState insurer_state = super.getCoordinatorRef()
					.getAgentState("Insurer");
			// Both sums are set to 0.0 on the fetched state, and the change is only handed back to
			// the coordinator by modifyAgentState below.
			insurer_state.setNumericalAttributeValue("payments", "fee-sum", 0.0);
			insurer_state.setNumericalAttributeValue("payments", "capitation-sum", 0.0);
			super.getCoordinatorRef()
					.modifyAgentState(insurer_state);
		}
		catch (Exception e) {
			logger.error("Error", e);
		}
	}

	@Override
	public void save(Connection conn) {
	}


	@Override
	public AgentInstanceIF toAgent() throws ClassCastException {
		// This agent is not an AgentInstanceIF, so this conversion always fails, with the class
		// name as message.
		throw new ClassCastException(this.getClass().getName());
	}


	@Override
	public ApplicationAgent toAppAgent() throws ClassCastException {
		return this;
	}

}
