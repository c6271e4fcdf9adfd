/*
 * Patient-side reply to a finished consultation. Given a GPVisitOutcomeMessage, it records the
 * visited practice's effort, quality and waiting time in the patient's doctors list, marks that
 * entry updated and clears the patient's waiting flag. It then recomputes the patient's utility
 * from the alpha, beta and gamma weights, the waiting time, the distance to the practice and the
 * effort. The practice is looked up by the sender's name, so the sender must be a doctor already
 * in the patient's list. It never returns a reply message.
 */
package models.gp.patient.comm;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.communication.AgentType;
import gsim.sim.communication.CommunicationProtocolRespond;
import gsim.sim.communication.Message;

import models.gp.common.Point;
import models.gp.common.Utils;
import models.gp.messages.GPVisitOutcomeMessage;

import org.apache.log4j.Logger;

public class ConsultationProtocolPatient extends CommunicationProtocolRespond {

	private static final long serialVersionUID = 1L;

	
	private static transient Logger logger = Logger
			.getLogger(ConsultationProtocolPatient.class);
	
	
	 @Override
		public Message respond(Message msg) {
		 	// The message must be a GPVisitOutcomeMessage; the cast sits outside the try block.
		 	GPVisitOutcomeMessage gpvisitMsg = (GPVisitOutcomeMessage)msg;
		 	
			String senderName = gpvisitMsg.getSender();
			
			try {
				AgentType receiver = getAgent();
				AgentInstanceIF receiverAgent = null;
				if(receiver.isAgent()) {
					receiverAgent =  receiver.toAgent();
				}
				
				// The practice is resolved under doctors by the sender's name.
				ObjectInstanceIF doctor = (ObjectInstanceIF)receiverAgent.resolveName("doctors/"+senderName);
				// just update the utility / effort / quality / waiting-time
				doctor.setNumericalAttributeValue("list", "effort", gpvisitMsg.getEffort());
				doctor.setNumericalAttributeValue("list", "quality", gpvisitMsg.getQuality());
				doctor.setNumericalAttributeValue("list", "waiting-time", gpvisitMsg.getWaitingTime());
				// updated is set to 1 to flag this entry as refreshed by a visit.
				doctor.setNumericalAttributeValue("list", "updated",1);
				receiverAgent.setNumericalAttributeValue("internal-state", "waiting", 0.0);
				
				double a = receiverAgent.getNumericalAttribute("properties", "alpha");
				double b = receiverAgent.getNumericalAttribute("properties", "beta");
				double c = receiverAgent.getNumericalAttribute("properties", "gamma");
				
				double effort = gpvisitMsg.getEffort();
				Point gpLocation = new Point(
					doctor.getNumericalAttribute("location", "x"), 
					doctor.getNumericalAttribute("location", "y")
					);
				
				
				double distance = Utils.calculateDistance(new Point(receiverAgent.getNumericalAttribute("location", "x"), receiverAgent.getNumericalAttribute("location", "y")), gpLocation);
				// dis grows with waiting and distance and shrinks with effort; e.g. alpha 0.1,
				// wait 2, beta 0.05, distance 4, gamma 0.5 and effort 0.6 give 0.2 + 0.2 - 0.3 =
				// 0.1, so util = 0.9.
				double dis = a*gpvisitMsg.getWaitingTime() + b*distance  - c*effort;
				
				double util = 1.0-dis;
				
				logger.debug("patient"+  receiverAgent.getName()+ " visited GP "+ doctor.getName() + ", distance=" + distance +", effort=" + effort + ", wait="+gpvisitMsg.getWaitingTime() + ", dis="+dis+",util="+util);
				
				logger.debug("(this experience replaces all previous actual or heard experiences");
				// util goes to both the patient's rl-utility and the practice's
				// experienced-utility, while the patient's utility attribute receives dis, not
				// util.
				receiverAgent.setNumericalAttributeValue("internal-state", "rl-utility", util);
				doctor.setNumericalAttributeValue("list", "experienced-utility", util);
				receiverAgent.setNumericalAttributeValue("internal-state", "utility", dis);
				
				// The changed practice is stored back in the doctors list.
				receiverAgent.addOrSetObject("doctors", doctor);
			} catch (GSimObjectException e) {
				logger.error("GSimException", e);
			} catch (NullPointerException e) {
				logger.error("Exception", e);
				logger.error("Doctor name: "+ senderName);
				AgentType receiver = getAgent();
				AgentInstanceIF receiverAgent = null;
				if(receiver.isAgent()) {
					receiverAgent =  receiver.toAgent();
				}
				
				// Failures while gathering this diagnostic output are reduced to their message.
				try {
					ObjectInstanceIF doctor = (ObjectInstanceIF)receiverAgent.resolveName("doctors/"+senderName);
					logger.error("practice: "+ doctor);
					logger.error("known doctors: ");
					
					String s = "";
					for(ObjectInstanceIF doc : receiverAgent.getObjects("doctors")) {
						s+=doc.getName() +"\n";
					}
					logger.error(s);
					
					logger.error("chosen doctor:");
					for(ObjectInstanceIF doc : receiverAgent.getObjects("chosenDoctor")) {
						logger.error(doc.getName());
					}
					
				} catch (Exception e1) {
					logger.error("-->" +e1.getMessage());
				}
				
				logger.warn("retunr from consultation update without changed values in consumer!!!");
			}
			
			return null;
			
		}

}
