/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.communication;

public interface MessagingComponent {

	void broadcast(BroadcastProtocol protocol);
}
