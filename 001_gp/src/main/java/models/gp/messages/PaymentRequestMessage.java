package models.gp.messages;

import gsim.sim.communication.Message;

import java.util.ArrayList;

/**
 * This message reports on what services the gp offerred and
 * the patient list size.
 *     
 */
public class PaymentRequestMessage extends Message {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Service names are kept in this field and not in the message content, so getPerformedServices
	 * can list them.
	 */
	private ArrayList<String> serviceList = new ArrayList<String>();
	
	public PaymentRequestMessage(String gpName) {
		// The receiver is always the agent named "Insurer".
		super(gpName, "Insurer", "PaymentRequestMessage");
	}
	
	/**
	 * @return the patientListSize
	 */
	public int getPatientListSize() {
		return (Integer) super.getMessageContent("ListSize");
	}

	public ArrayList<String> getPerformedServices() {
		return serviceList;
	}
	
	/**
	 * @return the serviceFrequency
	 */
	public int getServiceFrequency(String serviceName) {
		// Each frequency is stored under the service name itself as its key.
		return (Integer) super.getMessageContent(serviceName);
	}

	/**
	 * @param patientListSize the patientListSize to set
	 */
	public void setPatientListSize(int patientListSize) {
		super.addMessageContent("ListSize", patientListSize);
	}


	/**
	 * @param serviceName the serviceFrequency to set
	 */
	public void setPerformedService(String serviceName, int freq) {
		super.addMessageContent(serviceName, freq);
		// If the same name is added again, it is listed twice.
		serviceList.add(serviceName);
	}

}
