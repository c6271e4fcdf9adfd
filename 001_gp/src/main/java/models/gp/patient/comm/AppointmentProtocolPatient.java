/*
 * Starts a patient's appointment request to a doctor, with AppointmentProtocolDoctor as the
 * partner side; the start message carries the patient's own name and its conditions, and the
 * patient sends no reply to incoming messages.
 */
package models.gp.patient.comm;

import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.Message;

import java.util.ArrayList;

import models.gp.doctor.comm.AppointmentProtocolDoctor;
import models.gp.messages.AppointmentRequestMessage;

public class AppointmentProtocolPatient extends CommunicationProtocol {

	private static final long serialVersionUID = 1L;
	
	private ArrayList<String> conditions;

	public AppointmentProtocolPatient(String ownName, String partnerName, ArrayList<String> conditions) {
		super(ownName, partnerName, new AppointmentProtocolDoctor());
		
		// Keeps the caller's list itself, so changes the caller makes before getStartMessage runs
		// are seen by it.
		this.conditions = conditions;
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public Message getStartMessage() {
		AppointmentRequestMessage msg = new AppointmentRequestMessage(super.getOwnName(), super.getPartnerName());
		
		msg.setPatientName(super.getOwnName());
		msg.setConditions(conditions);
		
		return msg;
	}

	@Override
	public Message respond(Message msg) {
		return null;
	}


}
