/*
 * Each run clears the patient's conditions and, with probability prob, gives it one condition
 * drawn at random from its known conditions. Patients whose waiting flag is nonzero are skipped
 * entirely, so they keep whatever conditions they already had.
 */
package models.gp.patient.actions;

import cern.jet.random.Uniform;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.behaviour.SimAction;

import org.apache.log4j.Logger;

public class BecomeIll extends SimAction {

	private static Logger logger = Logger
			.getLogger(BecomeIll.class);

	private static double prob = 0.90d;

	private static final long serialVersionUID = 1L;

	public Object execute() {
		try {

			AgentInstanceIF me = super.getContext().getAgentIF();
			if (me.getNumericalAttribute("internal-state", "waiting") == 0)
				/** enough time has passed since last visit to become ill again */
			{

				// Old conditions are dropped first, so this action leaves the patient with at most
				// one condition.
				me.removeAllObjects("conditions");

				double rand = Uniform.staticNextDoubleFromTo(0d, 1d);

				// rand is uniform in [0, 1], so with prob 0.9 this passes when rand is at least
				// 0.1: a draw of 0.05 leaves the patient healthy.
				if (rand >= (1d - prob)) {
					me.addOrSetObject("conditions", this.createIllness());
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	private ObjectInstanceIF createIllness() throws GSimObjectException {
		ObjectInstanceIF[] objif = super.getContext().getAgentIF().getObjects(
				"known-conditions");

		// Both bounds are inclusive, so every known condition can be picked.
		int i = Uniform.staticNextIntFromTo(0, objif.length - 1);
		return objif[i];
	}

}
