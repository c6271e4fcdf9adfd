package models.gp.messages;

import gsim.sim.communication.Message;

/**
 * The message the GP creates to share the quality of treatment.
 * 
 */
public class GPVisitOutcomeMessage extends Message {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The GP is the sender and the patient is the receiver.
	 */
	public GPVisitOutcomeMessage(String GPName, String patientName) {
		super(GPName, patientName, "GPVisitOutcomeMessage");
	}

	/**
	 * @return the effort
	 */
	public double getEffort() {
		return (Double)super.getMessageContent("Effort");
	}

	/**
	 * @return the quality
	 */
	public double getQuality() {
		return (Double)super.getMessageContent("Quality");
	}
	
	/**
	 * This is an int, unlike the double in ExperienceMessage. Call setWaitingTime first, because
	 * the Integer is unboxed.
	 */
	public int getWaitingTime() {
		return (Integer)super.getMessageContent("WaitingTime");
	}
	
	/**
	 * @param effort the effort to set
	 */
	public void setEffort(double effort) {
		super.addMessageContent("Effort", effort);
	}

	/**
	 * @param quality the quality to set
	 */
	public void setQuality(double quality) {
		super.addMessageContent("Quality", quality);
	}
	
	public void setWaitingTime(int time) {
		super.addMessageContent("WaitingTime", time);
	}
}
