package models.gp.messages;

import gsim.sim.communication.Message;

import java.util.ArrayList;

/**
 * This message is a patient's request for an appointment.
 * It carries the patient name and the names of the patient's conditions.
 * 
 *
 */
public class AppointmentRequestMessage extends Message {
	
	private static final long serialVersionUID = 1L;
	
	public AppointmentRequestMessage(String senderName,
			String receiverName) {
		// The type string passed to the base class is the class name.
		super(senderName, receiverName, "AppointmentRequestMessage");
	}

	@SuppressWarnings("unchecked")
	public void addCondition(String conditionName) {
		// All conditions share one list under the key "Conditions"; if no list is stored yet, a
		// new one is started.
		ArrayList<String> conditions = (ArrayList<String>) super
				.getMessageContent("Conditions");

		if (conditions == null) {
			conditions = new ArrayList<String>();
		}
		conditions.add(conditionName);
		// Storing the list again makes sure a newly created list ends up in the message.
		super.addMessageContent("Conditions", conditions);
	}

	/**
	 * @return the conditions
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<String> getConditions() {
		return (ArrayList<String>) super.getMessageContent("Conditions");
	}

	/**
	 * @return the patientName
	 */
	public String getPatientName() {
		return (String) super.getMessageContent("PatientName");
	}

	/**
	 * @param conditions
	 *            the conditions to set
	 */
	public void setConditions(ArrayList<String> conditions) {
		// This replaces the list built by earlier addCondition calls; later calls add to this one.
		super.addMessageContent("Conditions", conditions);
	}
	
	public void setPatientName(String patientName) {
		super.addMessageContent("PatientName", patientName);
	}
}
