/*
 * Simulation action that clears the doctor's per-period data. It zeroes total-consultations and
 * removes every historical appointment.
 */
package models.gp.doctor.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.sim.behaviour.SimAction;

import org.apache.log4j.Logger;

public class Clean extends SimAction {

	private static Logger logger = Logger.getLogger(Clean.class);
	
	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() 
	{
		try {
			AgentInstanceIF agentInst = super.getContext().getAgentIF();
			logger.debug("Agent "+agentInst.getName()+": cleaning temp data...");
			
			// Both values feed CalculateUtilityParameters and OptConsultations. After this runs,
			// the per-day rate reads 0 and OptConsultations.findOpt returns early on the empty
			// history.
			agentInst.setNumericalAttributeValue("internal-state", "total-consultations", 0.0);
			agentInst.removeAllObjects("historical-appointments");
				
		} catch (Exception e) {
			logger.error("Exception ",e);  
		} 
	
		return null;
	}
}
