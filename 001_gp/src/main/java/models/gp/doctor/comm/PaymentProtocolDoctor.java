/*
 * Runs the GP's payment round with "Insurer", answered by PaymentProtocolRegulator. The request
 * lists each performed service with its count and the patient list size. The reply is turned into
 * per-service "income-<code>" values, a "capitation-income" value, and "total-income", which is
 * capitation plus all service payments. UpdateUtility then reads these values.
 */
package models.gp.doctor.comm;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.Message;

import java.util.HashMap;
import java.util.Map;

import models.gp.messages.PaymentRequestMessage;
import models.gp.messages.PaymentResponseMessage;
import models.gp.regulator.PaymentProtocolRegulator;

public class PaymentProtocolDoctor extends CommunicationProtocol {
	private static final long serialVersionUID = 1L;
	/**
	 * The map is read when the start message is built, so its entries at that moment are the ones
	 * sent.
	 */
	private HashMap<String, Integer> performedServices;
	private int listSize;
	private AgentInstanceIF doctor;

	public PaymentProtocolDoctor(AgentInstanceIF doctor, HashMap<String, Integer> performedServices, int listSize) throws GSimObjectException {
		super(doctor.getName(), "Insurer", new PaymentProtocolRegulator());
		this.performedServices = performedServices;
		this.listSize = listSize;
		this.doctor = doctor;
	}
	
	public String getName() {		
		return this.getClass().getSimpleName();
	}

	@Override
	public Message getStartMessage() {
		PaymentRequestMessage message = new PaymentRequestMessage(super.getOwnName());
		for(Map.Entry<String, Integer> entry: performedServices.entrySet()){
			message.setPerformedService(entry.getKey(), entry.getValue());
		}
		message.setPatientListSize(listSize);
		return message;
	}

	@Override
	public Message respond(Message message) {
		PaymentResponseMessage response = (PaymentResponseMessage) message;
		
		try {
			double totalPayments = getTotalPayments(response);
			
			//Loop over all performed services, to calculate their income values
			for(String service: response.getPerformedServices()){
				// A service such as "treatable-condition-7" becomes "income-7", the name
				// UpdateUtility maps back to that condition.
				String code = service.substring(service.lastIndexOf("-")+1);
				String incomeAttribute = "income-"+code ;
				double servicePayment = response.getServicePayment(service);
				// Each value is overwritten, not added to, so it holds only the latest payment
				// round.
				doctor.setNumericalAttributeValue("internal-state", incomeAttribute, servicePayment);
			}
			
			double capitationPayment = response.getCapitationPayment();
			// Example: capitation 50 plus service payments 30 and 20 gives a total-income of 100.
			doctor.setNumericalAttributeValue("internal-state", "total-income", capitationPayment + totalPayments);
			doctor.setNumericalAttributeValue("internal-state", "capitation-income", capitationPayment);
		} catch (GSimObjectException e) {
			e.printStackTrace();
		}
		return null;
	}

	private double getTotalPayments(PaymentResponseMessage message){
		double total = 0;
		for(String service: message.getPerformedServices()){
			total += message.getServicePayment(service);
		}
		return total;
	}
}
