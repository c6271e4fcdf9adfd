/*
 * Opens a consultation exchange from the GP to a patient. The opening GPVisitOutcomeMessage
 * carries the waiting time, quality and effort given to the constructor. The patient's side is
 * handled by ConsultationProtocolPatient, and the doctor sends no reply.
 */
package models.gp.doctor.comm;

import gsim.core.objects.GSimObjectException;
import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.Message;

import models.gp.messages.GPVisitOutcomeMessage;
import models.gp.patient.comm.ConsultationProtocolPatient;

public class ConsultationProtocolDoctor extends CommunicationProtocol{

	private static final long serialVersionUID = 1L;

	private int waitingTime;
	private double quality;
	private double effort;

	public ConsultationProtocolDoctor(String ownName, String partnerName, int waitingTime,
			double quality, double effort) throws GSimObjectException {
		super(ownName, partnerName, new ConsultationProtocolPatient());
		this.waitingTime = waitingTime;
		this.quality = quality;
		this.effort = effort;
	}

	/**
	 * The protocol is identified by its simple class name.
	 */
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public Message getStartMessage() {
		GPVisitOutcomeMessage start = new GPVisitOutcomeMessage(super.getOwnName(), super.getPartnerName());
		start.setQuality(quality);
		start.setWaitingTime(waitingTime);
		start.setEffort(effort);
		return start;
	}

	@Override
	public Message respond(Message message) {
		// The doctor adds nothing after the start message, so any reply from the patient ends the
		// exchange.
		return null;
	}

}
