/*
 * Takes the doctor object named by the context's first object, clears its updated flag, and stores
 * it among the patient's doctors. It then starts one experience conversation about that doctor for
 * each entry in the patient's network.
 */
package models.gp.patient.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.behaviour.SimAction;
import gsim.sim.engine.GSimEngineException;

import models.gp.patient.comm.ExperienceProtocolSend;

import org.apache.log4j.Logger;

/** Stores the doctor data the patient got and passes it on
 *  to the patient's network.
 	* 
	*/
public class CommunicateExperiences extends SimAction {

	
		
	private static Logger logger = Logger.getLogger(ChooseDoctor.class);	
	private static final long serialVersionUID = 1L;
	
	public Object execute() {
		
		try {
			AgentInstanceIF me = super.getContext().getAgentIF();
			// The context object is resolved against the patient's own objects to get the doctor
			// entry.
			ObjectInstanceIF receivedDoctorData = (ObjectInstanceIF) me.resolveName(super.getContext().getObject(0));
			// reset updated flag
			receivedDoctorData.setNumericalAttributeValue("list", "updated", 0);
			// The doctor is stored before it is forwarded, so the patient's own record matches
			// what its friends receive.
			me.addOrSetObject("doctors", receivedDoctorData);
			communicateExperience(me,receivedDoctorData);
			
		} catch (Exception e) {
		// Errors are logged and swallowed; no conversations start after a failure.
		logger.error("Error",e);}
		
		return null;
	}
/** Send the experience to the agent's friends */	
private void communicateExperience(AgentInstanceIF me, ObjectInstanceIF doc)
throws GSimObjectException, GSimEngineException{
	
	ObjectInstanceIF[] nb = me.getObjects("network");
	for (ObjectInstanceIF a: nb){
		// The receiver is the name held in each network entry's list, and entries without a name
		// are skipped by the check below.
		String receiverName = a.getStringAttribute("list", "name");
		ExperienceProtocolSend ep = new ExperienceProtocolSend(me.getName(), receiverName, doc);
		if(ep != null && receiverName != null && doc != null)
			super.getContext().startConversation(ep);
		
	}
	
}
}
