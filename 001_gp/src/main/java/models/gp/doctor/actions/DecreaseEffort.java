/*
 * Simulation action that lowers the doctor's standard-effort by 0.1, with a floor of 0.3.
 */
package models.gp.doctor.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.sim.behaviour.SimAction;

import org.apache.log4j.Logger;

public class DecreaseEffort extends SimAction {

	private static Logger logger = Logger.getLogger(DecreaseEffort.class);
	
	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() 
	{
		try {
			AgentInstanceIF agentInst = super.getContext().getAgentIF();
			
			double effort = agentInst.getNumericalAttribute("internal-state", "standard-effort");
			// Example: 0.35 − 0.1 = 0.25, which is below the floor and becomes 0.3. A starting
			// value of 0.3 therefore stays at 0.3.
			double newEffort = effort - 0.1;
			
			if (newEffort < 0.3)
			{
				newEffort = 0.3;
			}
			
			logger.debug("Agent "+agentInst.getName()+" is DECREASING effort from "+effort+" to "+newEffort);
			agentInst.setNumericalAttributeValue("internal-state", "standard-effort",newEffort);
			
		} catch (Exception e) {
			logger.error("Exception ",e);  
		} 
	
		return null;
		
	}
}
