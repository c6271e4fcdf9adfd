/*
 * Simulation action that starts a ServiceConditionProtocolRequest conversation for this doctor
 * agent.
 */
package models.gp.doctor.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.sim.behaviour.SimAction;

import models.gp.regulator.ServiceConditionProtocolRequest;

import org.apache.log4j.Logger;

public class GetServiceConditions extends SimAction {

	private static Logger logger = Logger.getLogger(GetServiceConditions.class);
	
	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() {

		try {
			logger.debug("GetServiceConditions");
			
			AgentInstanceIF agentInst = super.getContext().getAgentIF();
	
			// The request gets the agent instance itself, so the protocol can read or write its
			// attributes.
			ServiceConditionProtocolRequest serviceConditionsInit = new ServiceConditionProtocolRequest(agentInst);
			super.getContext().startConversation(serviceConditionsInit);
		}
		catch(Exception e)
		{
			logger.error("Error",e);
		}
		return null;
	}
}
