package models.gp.messages;

import gsim.sim.communication.Message;

/**
 * The message tells a GP that a patient leaves its practice.
 * 
 * 
 * 
 */
public class UnregisterMessage extends Message {

	private static final long serialVersionUID = 1L;

	public UnregisterMessage(String senderName, String receiverName) {
		super(senderName, receiverName, "UnregisterMessage");
	}
	
	/**
	 * @return the patient name
	 */
	public String getPatientName() {
		// The patient name is read from the content under "PatientName", not from the sender.
		return (String) super.getMessageContent("PatientName");
	}

	/**
	 * @param patientName the name of the patient
	 */
	public void setPatientName(String patientName) {
		super.addMessageContent("PatientName", patientName);
	}
}
