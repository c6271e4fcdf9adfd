/*
 * Builds the GP's advertisement for a broadcast. The message carries the agent's name and its
 * current x and y location, read at send time. The recipient is null, and responses go to the
 * responders passed to the constructor.
 */
package models.gp.doctor.comm;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.sim.communication.BroadcastProtocol;
import gsim.sim.communication.BroadcastProtocolRespond;
import gsim.sim.communication.Message;

import models.gp.common.Point;
import models.gp.messages.GPInfoMessage;

import org.apache.log4j.Logger;

public class AdvertiseBroadcast extends BroadcastProtocol{
	private static transient Logger logger = Logger.getLogger(AdvertiseBroadcast.class);

	private static final long serialVersionUID = 1L;

	/**
	 * The agent is kept so the location is read when the broadcast is built, not when the protocol
	 * is constructed.
	 */
	private AgentInstanceIF agent;

	public AdvertiseBroadcast(AgentInstanceIF agent, BroadcastProtocolRespond[] responds) throws GSimObjectException {
		super(agent.getName(), responds);
		this.agent = agent;
	}

	public Message broadcast() {
		try{
			GPInfoMessage broadcast = new GPInfoMessage(super.sender, null);
			double x = agent.getNumericalAttribute("location", "x");
			double y = agent.getNumericalAttribute("location", "y");
			broadcast.setGPLocation(new Point(x, y));
			broadcast.setGPName(agent.getName());
			return broadcast;
		}catch(Exception e){
			// If reading the attributes fails, the error is logged and null is returned in place
			// of a message.
			logger.error("Error", e);			
		}
		return null;
	}

}
