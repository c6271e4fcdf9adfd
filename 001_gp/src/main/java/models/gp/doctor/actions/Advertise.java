/*
 * Simulation action that makes the running doctor agent broadcast an advertisement. Each receiver
 * answers through AdvertiseProtocolReceive.
 */
package models.gp.doctor.actions;

import gsim.sim.agent.RuntimeAgent;
import gsim.sim.behaviour.SimAction;
import gsim.sim.communication.BroadcastProtocolRespond;

import models.gp.doctor.comm.AdvertiseBroadcast;
import models.gp.patient.comm.AdvertiseProtocolReceive;

import org.apache.log4j.Logger;

public class Advertise extends SimAction {

	private static Logger logger = Logger.getLogger(Advertise.class);
	
	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() 
	{
		
		try { 
			RuntimeAgent agentRt = super.getContext().getAgent();
			
			logger.debug("Agent "+agentRt.getName()+": advertise...");
			
			// The broadcast carries this agent's interface and exactly one responder type. The
			// messaging component then delivers it.
			AdvertiseBroadcast broadcastInit = new AdvertiseBroadcast(super.getContext().getAgentIF(),new BroadcastProtocolRespond[]{new AdvertiseProtocolReceive()});
			agentRt.getMessagingComponent().broadcast(broadcastInit);
			
		} catch (Exception e) {
			// Failures are only logged, and execute returns null whether or not the broadcast went
			// out.
			logger.error("Exception ",e);  
		} 
	
		return null;
	}
}
