/*
 * Sends a patient's experience with one known practice to another agent, with
 * ExperienceProtocolReceive as the partner side. getStartMessage packs the practice's location,
 * list name, effort and waiting time into an ExperienceMessage. Quality is not carried, and the
 * receiver records it as -1. The protocol expects no reply.
 */
package models.gp.patient.comm;

import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.Message;

import models.gp.common.Point;
import models.gp.messages.ExperienceMessage;

import org.apache.log4j.Logger;

public class ExperienceProtocolSend extends CommunicationProtocol {

	private static final long serialVersionUID = 1L;
	
	private static Logger logger = Logger.getLogger(ExperienceProtocolSend.class);
	
	/**
	 * The practice entry is read when getStartMessage runs, not when the protocol is built, so the
	 * values it holds at that moment are the ones sent.
	 */
	private ObjectInstanceIF practice;

	public ExperienceProtocolSend(String ownName, String partnerName, ObjectInstanceIF practice ) {
		super(ownName, partnerName,  new ExperienceProtocolReceive());
		
		this.practice = practice;
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public Message getStartMessage() {
		try {
			ExperienceMessage msg = new ExperienceMessage(super.getOwnName(), super.getPartnerName());
			
			double partnerX = practice.getNumericalAttribute("location", "x");
			double partnerY = practice.getNumericalAttribute("location", "y");
			
			msg.setLocation( new Point(partnerX, partnerY) );		
			msg.setDoctorName(practice.getStringAttribute("list", "name"));
			msg.setEffort(practice.getNumericalAttribute("list", "effort"));
			msg.setWaitingTime(practice.getNumericalAttribute("list","waiting-time"));
			
			logger.debug("Agent "+getOwnName()+" send experience to "+getPartnerName()+ " about doctor "+msg.getDoctorName() +"; effort: "+msg.getEffort() + ", wait:"+msg.getWaitingTime());
			return msg;
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public Message respond(Message msg) {
		return null;
	}

}
