/*
 * Builds the regulator's reply to a request for service conditions. It takes the treatment list
 * from the responding application agent, cast to RegulatorInfo, and reads the capitation rate from
 * the state of the agent named "Insurer" through the coordinator. Any exception, such as a failed
 * lookup or a missing attribute, is logged and makes the reply null.
 */
package models.gp.regulator;

import gsim.core.objects.ObjectInstanceIF;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.sim.agent.ApplicationAgent;
import gsim.sim.communication.AgentType;
import gsim.sim.communication.CommunicationProtocolRespond;
import gsim.sim.communication.Message;

import models.gp.messages.ServiceInfoMessage;
import models.gp.systemagents.RegulatorInfo;

import org.apache.log4j.Logger;

/**
 * sending the treatments and the capitation rate to the requesting agent
 * 
 */
public class ServiceConditionProtocolResponse extends CommunicationProtocolRespond{

	private static transient Logger logger = Logger.getLogger(PaymentProtocolRegulator.class);
	private static final long serialVersionUID = 1L;

	public Message respond(Message message) 
	{
		ServiceInfoMessage response = new ServiceInfoMessage(super.getOwnName(), message.getSender());
		try 
		{
			AgentType agent = super.getAgent();
			ApplicationAgent aiif = null;
			// Only a non-agent side is converted to an application agent; otherwise aiif stays
			// null, the call on it below throws, and the reply ends up null.
			if(!agent.isAgent())
			  aiif = agent.toAppAgent();
			else
			  logger.error("This is not the regulator agent, but a "+agent.getName());
			
			logger.debug("Agent is: "+aiif);
			if(aiif != null && agent !=null)
			  logger.debug("--name:"+agent.getName()+"--"+aiif.getName());
			ObjectInstanceIF[] treatments = ((RegulatorInfo)aiif).getTreatments();
			   
			double rate = ((NumericalAttribute)aiif.getCoordinatorRef().getAgentState("Insurer").getAttribute("capitation-rate")).getValue();
			
			response.setTreatments(treatments);
			response.setCapitationRate(rate);
		}
		catch(Exception e) 
		{
			logger.error("Error",e);
			response = null;
		}
		return response;
	}
 }
