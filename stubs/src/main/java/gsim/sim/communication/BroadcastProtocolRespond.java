/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.communication;

import java.io.Serializable;

public abstract class BroadcastProtocolRespond implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract void onMessage(AgentType receiver, Message message);
}
