package models.gp.messages;

import gsim.sim.communication.Message;

import models.gp.common.Point;

/**
 * This message contains the performance information
 * 
 */
public class ExperienceMessage extends Message {
	
	private static final long serialVersionUID = 1L;
	
	public ExperienceMessage(String senderName, String receiverName) {
		super(senderName, receiverName, "ExperienceMessage");
	}

	/**
	 * @return the doctorName
	 */
	public String getDoctorName() {
		return (String) super.getMessageContent("DoctorName");
	}

	/**
	 * @param doctorName the doctorName to set
	 */
	public void setDoctorName(String doctorName) {
		super.addMessageContent("DoctorName", doctorName);
	}


	/**
	 * @return the effort of the GP relayed by its friend
	 */
	public double getEffort() {
		// Call setEffort before this, because the stored value is cast to Double and unboxed.
		return (Double)super.getMessageContent("Effort");
	}

	/**
	 * @param effort the effort to set
	 */
	public void setEffort(double effort) {
		super.addMessageContent("Effort", effort);
	}
	
	public double getWaitingTime() {
		// The waiting time is a double stored under "Wait", while GPVisitOutcomeMessage uses an
		// int under "WaitingTime".
		return (Double)super.getMessageContent("Wait");
	}

	/**
	 * @param waitingTime the waiting time to set
	 */
	public void setWaitingTime(double waitingTime) {
		super.addMessageContent("Wait", waitingTime);
	}
	
	/**
	 * @param loc location of the GP
	 */
	public void setLocation(Point loc) {
		// "Location" is the same key that GPInfoMessage uses for the GP location.
		super.addMessageContent("Location", loc);
	}

	/**
	 * @return the location of the doctor relayed by a friend
	 */
	public Point getLocation() {
		return (Point) super.getMessageContent("Location");
	}
	
}
