/*
 * Starts a patient's unregistration from a doctor, paired with UnregisterProtocolDoctor on the
 * partner side; the start message names the patient by its own name, and incoming messages get no
 * reply.
 */
package models.gp.patient.comm;

import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.Message;

import models.gp.doctor.comm.UnregisterProtocolDoctor;
import models.gp.messages.UnregisterMessage;

public class UnregisterProtocolPatient extends CommunicationProtocol {

	private static final long serialVersionUID = 1L;
	

	public UnregisterProtocolPatient(String ownName, String partnerName) {
		super(ownName, partnerName, new UnregisterProtocolDoctor());
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public Message getStartMessage() {
		UnregisterMessage msg = new UnregisterMessage(super.getOwnName(), super.getPartnerName());
		
		msg.setPatientName(super.getOwnName());
		
		return msg;
	}

	@Override
	public Message respond(Message msg) {
		return null;
	}


}
