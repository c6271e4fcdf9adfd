package models.gp.messages;

import gsim.sim.communication.Message;

import java.util.Collection;
import java.util.HashSet;

/**
 * Sent from "Insurer" to a GP, carrying the capitation payment and one payment per service.
 */
public class PaymentResponseMessage extends Message {
	
	private static final long serialVersionUID = 1L;
	/**
	 * A HashSet lists each service name once, however often it is set, and in no fixed order.
	 */
	private HashSet<String> serviceList = new HashSet<String>();
	
	/**
	 * Constructor
	 * @param gpName the receiving GP
	 */
	public PaymentResponseMessage(String gpName) {
		super("Insurer", gpName, "PaymentResponseMessage");
	}

	/**
	 * @return the capitationPayment
	 */
	public double getCapitationPayment() {
		return (Double) super.getMessageContent("Capitation");
	}

	public Collection<String> getPerformedServices() {
		return serviceList;
	}
	
	/**
	 * @return the servicePayment
	 */
	public double getServicePayment(String serviceName) {
		// The service name is the key, next to the fixed key "Capitation".
		return (Double) super.getMessageContent(serviceName);
	}

	/**
	 * @param capitationPayment the capitationPayment to set
	 */
	public void setCapitationPayment(double capitationPayment) {
		super.addMessageContent("Capitation", capitationPayment);
	}


	/**
	 * @param serviceName the servicePayment to set
	 */
	public void setServicePayment(String serviceName, double payment) {
		super.addMessageContent(serviceName, payment);
		serviceList.add(serviceName);
	}

}
