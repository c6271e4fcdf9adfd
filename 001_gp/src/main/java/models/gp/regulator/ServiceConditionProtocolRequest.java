package models.gp.regulator;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.Message;

import models.gp.messages.ServiceInfoMessage;

/**
 * the class produces a message for when a doctor agent requests information about services from the regulator.
 * In particular, information about the capitation rate and list of possible services. 
 */
public class ServiceConditionProtocolRequest extends CommunicationProtocol{

	private static final long serialVersionUID = 1L;
	private AgentInstanceIF senderAgent;
	
	public ServiceConditionProtocolRequest(AgentInstanceIF senderAgent) throws GSimObjectException {
		// The partner is "RegulatorInfo", and its side of the exchange is
		// ServiceConditionProtocolResponse.
		super(senderAgent.getName(),"RegulatorInfo",new ServiceConditionProtocolResponse());
		this.senderAgent = senderAgent;
		
	}
	
	public String getName() {
		return this.getClass().getSimpleName();
	}

	public Message getStartMessage() {		
		return new Message(super.getOwnName(),super.getPartnerName(),"GetServiceConditions");
	}

	/**
	 * Replaces the local treatment list with the regulator's. Old entries are removed first so
	 * treatments the regulator no longer offers do not linger. Nothing is sent back.
	 */
	public Message respond(Message message){
	    ServiceInfoMessage msg = (ServiceInfoMessage) message; 
		ObjectInstanceIF[] objs = msg.getTreatments();
		
		try {
			senderAgent.removeAllObjects("treatments");
			for(ObjectInstanceIF obj : objs)
				senderAgent.addOrSetObject("treatments", obj);
		    senderAgent.setNumericalAttributeValue("properties", "capitation-rate",msg.getCapitationRate());
		} catch (GSimObjectException e) {
			e.printStackTrace();
		}
		
		
		return null;
	}

}
