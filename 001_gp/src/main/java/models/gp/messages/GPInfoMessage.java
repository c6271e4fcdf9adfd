package models.gp.messages;

import gsim.sim.communication.Message;

import models.gp.common.Point;

/**
 * Provides information about GP.
 * 
 * 
 */
public class GPInfoMessage extends Message {

	private static final long serialVersionUID = 1L;

	/**
	 * This takes an existing Message instead of sender, receiver and type names.
	 */
	public GPInfoMessage(Message content) {
		super(content);
	}
	
	public GPInfoMessage(String senderName, String receiverName) {
		super(senderName, receiverName, "GPInfoMessage");
	}

	/**
	 * @return the gpLocation
	 */
	public Point getGPLocation() {
		// The key "Location" is shared with ExperienceMessage.
		return (Point) super.getMessageContent("Location");
	}

	/**
	 * @return the gpName
	 */
	public String getGPName() {
		return (String) super.getMessageContent("GPName");
	}

	/**
	 * @param gpLocation the gpLocation to set
	 */
	public void setGPLocation(Point gpLocation) {
		super.addMessageContent("Location", gpLocation);
	}

	/**
	 * @param gpName the gpName to set
	 */
	public void setGPName(String gpName) {
		super.addMessageContent("GPName", gpName);
	}

}
