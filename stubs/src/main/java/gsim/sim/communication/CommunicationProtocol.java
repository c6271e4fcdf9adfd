/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.communication;

import java.io.Serializable;

/**
 * The initiator's side of a conversation: the start message, then an answer to each reply of the
 * partner's responder, until one of them is null.
 */
public abstract class CommunicationProtocol implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ownName;

	private String partnerName;

	private CommunicationProtocolRespond partnerRespond;

	public CommunicationProtocol(String ownName, String partnerName, CommunicationProtocolRespond partnerRespond) {
		this.ownName = ownName;
		this.partnerName = partnerName;
		this.partnerRespond = partnerRespond;
	}

	public String getOwnName() {
		return ownName;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public CommunicationProtocolRespond getPartnerRespond() {
		return partnerRespond;
	}

	public abstract String getName();

	public abstract Message getStartMessage();

	public abstract Message respond(Message message);
}
