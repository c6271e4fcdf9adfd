package models.gp.regulator;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.communication.AgentType;
import gsim.sim.communication.CommunicationProtocolRespond;
import gsim.sim.communication.Message;

import models.gp.messages.PaymentRequestMessage;
import models.gp.messages.PaymentResponseMessage;

import org.apache.log4j.Logger;

/**
 * respond method where the payment request of a doctor is resolved.
 * 
 */
public class PaymentProtocolRegulator extends CommunicationProtocolRespond {

	private static transient Logger logger = Logger
	.getLogger(PaymentProtocolRegulator.class);
	private static final long serialVersionUID = 1L;

	public Message respond(Message message) {
		PaymentRequestMessage wm = (PaymentRequestMessage) message;
		PaymentResponseMessage rm = new PaymentResponseMessage(message.getSender());
		try 
		{
			AgentType agent = super.getAgent();
			AgentInstanceIF aiif = null;
			if(agent.isAgent())
			  aiif = agent.toAgent();
			else
			  logger.error("This is not the regulator agent, but a "+agent.getName());
			
			double capitationRate = aiif.getNumericalAttribute("properties", "capitation-rate");
			double feeSum = aiif.getNumericalAttribute("payments", "fee-sum");
			double capitationSum = aiif.getNumericalAttribute("payments", "capitation-sum");
			
			for (String service :wm.getPerformedServices()) {
			   int serviceFrequency = wm.getServiceFrequency(service);
			   double payment = getPayment(aiif,service);
			   rm.setServicePayment(service, payment*serviceFrequency);
			   feeSum += payment*serviceFrequency; 
		    }
			
		    // capitation payment
			double capitationPayment = wm.getPatientListSize()*capitationRate;
			rm.setCapitationPayment(capitationPayment);
			
			capitationSum+=capitationPayment;
			
			aiif.setNumericalAttributeValue("payments", "fee-sum", feeSum);
			aiif.setNumericalAttributeValue("payments", "capitation-sum", capitationSum);
			
		}
		catch(Exception e)
		{
			logger.error("Error",e);
			rm = null;
		}
		return rm;
	}
	
    private double getPayment(AgentInstanceIF aiif,String service) throws GSimObjectException
    {
    	ObjectInstanceIF treatment = aiif.getObject("treatments", service);
    	return treatment.getNumericalAttribute("list", "fee");
    }

}
