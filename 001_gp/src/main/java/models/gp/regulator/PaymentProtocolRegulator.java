/*
 * Answers a doctor's payment request on the regulator side. For each performed service, it takes
 * the fee from the regulator's "treatments" object for that service, multiplies it by how often
 * the service was performed and records the result in the response. It then adds a capitation
 * payment equal to the patient list size times the regulator's capitation rate. Both amounts are
 * added to the agent's running "payments" totals, fee-sum and capitation-sum. Any exception is
 * logged and yields a null response.
 */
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
		PaymentRequestMessage request = (PaymentRequestMessage) message;
		PaymentResponseMessage response = new PaymentResponseMessage(message.getSender());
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
			
			// Example: a fee of 10 for a service performed 3 times puts 30 into the response and
			// raises fee-sum by 30.
			for (String service :request.getPerformedServices()) {
			   int serviceFrequency = request.getServiceFrequency(service);
			   double payment = getPayment(aiif,service);
			   response.setServicePayment(service, payment*serviceFrequency);
			   feeSum += payment*serviceFrequency; 
		    }
			
		    // capitation payment
			double capitationPayment = request.getPatientListSize()*capitationRate;
			// For example, 200 listed patients at a capitation rate of 2.5 give a capitation
			// payment of 500.
			response.setCapitationPayment(capitationPayment);
			
			capitationSum+=capitationPayment;
			
			// The totals are written back only after every service has been priced, so a failure
			// partway through leaves the stored sums unchanged.
			aiif.setNumericalAttributeValue("payments", "fee-sum", feeSum);
			aiif.setNumericalAttributeValue("payments", "capitation-sum", capitationSum);
			
		}
		catch(Exception e)
		{
			logger.error("Error",e);
			response = null;
		}
		return response;
	}
	
    private double getPayment(AgentInstanceIF aiif,String service) throws GSimObjectException
    {
    	ObjectInstanceIF treatment = aiif.getObject("treatments", service);
    	return treatment.getNumericalAttribute("list", "fee");
    }

}
