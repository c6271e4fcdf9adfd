/*
 * Removes a patient from the GP's "patients" list when an unregister message arrives. The object
 * is looked up by the patient name carried in the message, which is the name
 * AppointmentProtocolDoctor gave it when the patient booked.
 */
package models.gp.doctor.comm;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.sim.communication.AgentType;
import gsim.sim.communication.CommunicationProtocolRespond;
import gsim.sim.communication.Message;

import models.gp.messages.UnregisterMessage;

import org.apache.log4j.Logger;

public class UnregisterProtocolDoctor extends CommunicationProtocolRespond{
	private static transient Logger logger = Logger.getLogger(UnregisterProtocolDoctor.class);

	private static final long serialVersionUID = 1L;
	
	public Message respond(Message message) {
		UnregisterMessage request = (UnregisterMessage)message;
		String patientName = request.getPatientName();
		
        try {
        	AgentType agent = super.getAgent();
			AgentInstanceIF aiif = null;
			// This relies on the responding party being an agent, because aiif is used right
			// after.
			if(agent.isAgent()){
				aiif = agent.toAgent();
			}
			aiif.removeObject("patients", aiif.getObject("patients", patientName));
			logger.debug("Removed "+patientName+" from GP "+aiif.getName()+"'s list.");
		}catch (GSimObjectException e) {
			e.printStackTrace();
		}
		// No reply is sent to the patient.
		return null;
	}
	
}
