/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.communication;

import java.io.Serializable;

/**
 * A message that is handed to the responders of every agent.
 */
public abstract class BroadcastProtocol implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String sender;

	private BroadcastProtocolRespond[] responds;

	public BroadcastProtocol(String senderName, BroadcastProtocolRespond[] responds) {
		this.sender = senderName;
		this.responds = responds;
	}

	public BroadcastProtocolRespond[] getResponds() {
		return responds;
	}

	public abstract Message broadcast();
}
