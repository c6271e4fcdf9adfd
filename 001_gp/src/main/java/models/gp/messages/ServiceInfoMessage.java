package models.gp.messages;

import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.communication.Message;

import java.util.ArrayList;

/**
 * The message contains the information related to service costs and patients.
 * 
 * 
 * 
 */
public class ServiceInfoMessage extends Message {

	private static final long serialVersionUID = 1L;

	/**
	 * Service names are kept here and not in the message content, so getPerformedServices can list
	 * them.
	 */
	private ArrayList<String> serviceList = new ArrayList<String>();
	
	public ServiceInfoMessage(String meName, String receiverName) {
		super(meName, receiverName, "ServiceInfoMessage");
	}

	/**
	 * @return the capitationRate
	 */
	public double getCapitationRate() {
		// The key is lower-case and hyphenated, unlike the other keys.
		return (Double) super.getMessageContent("capitation-rate");
	}

	public ArrayList<String> getPerformedServices() {
		return serviceList;
	}
	
	/**
	 * This returns the value setServiceConditions stored under the service name.
	 */
	public double getServiceCondition(String serviceName) {
		return (Double) super.getMessageContent(serviceName);
	}

	public ObjectInstanceIF[] getTreatments() {
		// The cast holds because setTreatments always stores an ObjectInstanceIF array.
		return (ObjectInstanceIF[])super.getMessageContent("Treatments");
	}
	
	/**
	 * @param capitationRate the capitationRate to set
	 */
	public void setCapitationRate(double capitationRate) {
		super.addMessageContent("capitation-rate", capitationRate);
	}

	
	/**
	 * @param quality the quality for a service to set
	 */
	public void setServiceConditions(String serviceName, double quality) {
		super.addMessageContent(serviceName, quality);
		serviceList.add(serviceName);
	}
	
	/**
	 * Because this takes varargs, a call with no arguments stores an empty array.
	 */
	public void setTreatments(ObjectInstanceIF... treatments) {
		super.addMessageContent("Treatments", treatments);
	}
	
}
