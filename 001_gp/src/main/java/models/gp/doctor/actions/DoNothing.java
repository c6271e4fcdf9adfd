/*
 * Simulation action that only writes a debug line and returns null.
 */
package models.gp.doctor.actions;

import gsim.sim.behaviour.SimAction;

import org.apache.log4j.Logger;

public class DoNothing extends SimAction {

	private static Logger logger = Logger.getLogger(DoNothing.class);

	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() {

		try {
			logger.debug("DoNothing");
		}
		catch(Exception e)
		{
			logger.error("Error",e);
		}
		return null;
	}
}
