/*
 * Each run shrinks every known doctor's positive waiting time by forgetFactor and writes it back
 * onto that doctor.
 */
package models.gp.patient.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.behaviour.SimAction;

import org.apache.log4j.Logger;

public class ForgetWaitingTimes extends SimAction {
	private static Logger logger = Logger
	.getLogger(ForgetWaitingTimes.class);
		private static final long serialVersionUID = 1L;
		private double forgetFactor = .1;
		
		@Override
		public Object execute() {
	
			try {
				AgentInstanceIF me = this.getContext().getAgentIF();
				logger.debug("agent "+me.getName()+" is forgetting.");			
				ObjectInstanceIF[] docs = me.getObjects("doctors");
				for(ObjectInstanceIF of: docs ){
				double wait = of.getNumericalAttribute("list", "waiting-time");
				double decreasedWaiting=wait;
				// Only positive waits decay, so 2 becomes 1.8. Zero or negative values are written
				// back unchanged, because the setter below runs for every doctor.
				if(wait>0)
				/**forget waiting times.*/
					 decreasedWaiting = wait - wait*forgetFactor;
					 of.setNumericalAttributeValue("list", "waiting-time", decreasedWaiting);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}		
			return null;
		}
}
