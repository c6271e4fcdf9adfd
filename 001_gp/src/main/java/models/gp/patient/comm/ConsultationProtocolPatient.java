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
		 	GPVisitOutcomeMessage gpvisitMsg = (GPVisitOutcomeMessage)msg;
		 	
			String senderName = gpvisitMsg.getSender();
			
			try {
				AgentType sender = getAgent();
				AgentInstanceIF senderAgent = null;
				if(sender.isAgent()) {
					senderAgent =  sender.toAgent();
				}
				
				ObjectInstanceIF doctor = (ObjectInstanceIF)senderAgent.resolveName("doctors/"+senderName);
				// just update the utility / effort / quality / waiting-time
				doctor.setNumericalAttributeValue("list", "effort", ((GPVisitOutcomeMessage)msg).getEffort());
				doctor.setNumericalAttributeValue("list", "quality", ((GPVisitOutcomeMessage)msg).getQuality());
				doctor.setNumericalAttributeValue("list", "waiting-time", ((GPVisitOutcomeMessage)msg).getWaitingTime());
				doctor.setNumericalAttributeValue("list", "updated",1);
				senderAgent.setNumericalAttributeValue("internal-state", "waiting", 0.0);
				
				double a = senderAgent.getNumericalAttribute("properties", "alpha");
				double b = senderAgent.getNumericalAttribute("properties", "beta");
				double c = senderAgent.getNumericalAttribute("properties", "gamma");
				
				double effort = ((GPVisitOutcomeMessage)msg).getEffort();
				Point gpLocation = new Point(
					doctor.getNumericalAttribute("location", "x"), 
					doctor.getNumericalAttribute("location", "y")
					);
				
				
				double distance = Utils.calculateDistance(new Point(senderAgent.getNumericalAttribute("location", "x"), senderAgent.getNumericalAttribute("location", "y")), gpLocation);
				double maxWaiting = senderAgent.getNumericalAttribute("properties", "max-waiting");
				double dis = a*((GPVisitOutcomeMessage)msg).getWaitingTime() + b*distance  - c*effort;
				
				double util = 1.0-dis;
				
				logger.debug("patient"+  senderAgent.getName()+ " visited GP "+ doctor.getName() + ", distance=" + distance +", effort=" + effort + ", wait="+((GPVisitOutcomeMessage)msg).getWaitingTime() + ", dis="+dis+",util="+util);
				
				logger.debug("(this experience replaces all previous actual or heard experiences");
				senderAgent.setNumericalAttributeValue("internal-state", "rl-utility", util);
				doctor.setNumericalAttributeValue("list", "experienced-utility", util);
				senderAgent.setNumericalAttributeValue("internal-state", "utility", dis);
				
				senderAgent.addOrSetObject("doctors", doctor);
			} catch (GSimObjectException e) {
				logger.error("GSimException", e);
			} catch (NullPointerException e) {
				logger.error("Exception", e);
				logger.error("Doctor name: "+ senderName);
				AgentType sender = getAgent();
				AgentInstanceIF senderAgent = null;
				if(sender.isAgent()) {
					senderAgent =  sender.toAgent();
				}
				
				try {
					ObjectInstanceIF doctor = (ObjectInstanceIF)senderAgent.resolveName("doctors/"+senderName);
					logger.error("practice: "+ doctor);
					logger.error("known doctors: ");
					
					String s = "";
					for(ObjectInstanceIF doc : senderAgent.getObjects("doctors")) {
						s+=doc.getName() +"\n";
					}
					logger.error(s);
					
					logger.error("chosen doctor:");
					for(ObjectInstanceIF doc : senderAgent.getObjects("chosenDoctor")) {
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
