/*
 * A patient picks a GP from the doctors it knows, then records that choice and starts an
 * appointment conversation with it. Each run first decays every stored waiting time by
 * forgetFactor. It then scores the doctors whose decayed wait is under 3 by a negative utility in
 * which lower is better. If none qualify, it takes the closest doctor with a wait under 3, and
 * failing that the closest doctor of all. When the choice differs from the doctor held in
 * chosenDoctor, an unregister conversation with that old doctor is started first. The waiting flag
 * it sets is what BecomeIll checks.
 */
package models.gp.patient.actions;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.behaviour.SimAction;
import gsim.sim.engine.GSimEngineException;

import java.util.ArrayList;

import models.gp.common.Point;
import models.gp.common.Utils;
import models.gp.patient.comm.AppointmentProtocolPatient;
import models.gp.patient.comm.UnregisterProtocolPatient;

import org.apache.log4j.Logger;

public class ChooseDoctor extends SimAction {

    private static Logger logger = Logger.getLogger(ChooseDoctor.class);

    private static final long serialVersionUID = 1L;

    /**
     * Fraction of each stored waiting time dropped per run: 5 becomes 4.5.
     */
    private double forgetFactor = .1;

    @Override
    public Object execute() {

        try {
            AgentInstanceIF me = this.getContext().getAgentIF();
            logger.debug("agent " + me.getName() + " is choosing a doctor.");
            Point myLocation = new Point(me.getNumericalAttribute("location", "x"), me.getNumericalAttribute("location", "y"));
            ObjectInstanceIF[] docs = me.getObjects("doctors");
            logger.debug("agent " + me.getName() + " knows " + docs.length);
            ObjectInstanceIF currentChoice = null;
            // Starting at Double.MAX_VALUE lets the first eligible doctor with a finite utility
            // replace it.
            double currentUtility = Double.MAX_VALUE; // negative utility - the
                                                        // lower, the better
            double minWaitingTime = Double.MAX_VALUE;
            double maxWaiting = me.getNumericalAttribute("properties", "max-waiting");
            for (ObjectInstanceIF of : docs) {

                // forget waiting times
                double wait = of.getNumericalAttribute("list", "waiting-time");
                // The decayed value is written back onto the doctor object, so repeated runs
                // compound: 10, then 9, then 8.1.
                double decreasedWaiting = wait - wait * forgetFactor;
                of.setNumericalAttributeValue("list", "waiting-time", decreasedWaiting);

                if (decreasedWaiting < minWaitingTime) {
                    minWaitingTime = decreasedWaiting;
                }
                // Only doctors whose decayed wait is below 3 are scored; a stored 3.2 decays to
                // 2.88 and qualifies.
                if (decreasedWaiting < 3) {
                    Point gpLoc = new Point(of.getNumericalAttribute("location", "x"), of.getNumericalAttribute("location", "y"));
                    double alpha = me.getNumericalAttribute("properties", "alpha");
                    double beta = me.getNumericalAttribute("properties", "beta");
                    double gamma = me.getNumericalAttribute("properties", "gamma");
                    double effort = of.getNumericalAttribute("list", "effort");
                    double distance = Utils.calculateDistance(myLocation, gpLoc);
                    // calculate utility
                    double utility = alpha * decreasedWaiting + beta * distance - gamma * effort;
                    logger.debug("(negative) utility: " + utility + ", waitingTime=" + decreasedWaiting + " distance:" + distance);

                    // Strict comparison keeps the earlier doctor on a tie. With alpha 1, beta 0.5
                    // and gamma 2, a wait of 2, distance 4 and effort 1 give 2 + 2 - 2 = 2.
                    if (utility < currentUtility) {
                        currentUtility = utility;
                        currentChoice = of;
                        // After the loop this attribute holds the utility of the chosen doctor.
                        me.setNumericalAttributeValue("internal-state", "utility", utility);
                    }
                }
            }

            // This fallback reads the waiting times already decayed and stored above. Its stored
            // utility divides the waiting term by max-waiting, unlike the main loop.
            if (currentChoice == null) {
                logger.debug("No doctor was found by standard procedure!!! Choosing smallest-distance doctor.");
                double closest = Double.MAX_VALUE;
                for (ObjectInstanceIF ogpd : docs) {
                    double currentDistance = Utils.calculateDistance(myLocation, new Point(ogpd.getNumericalAttribute("location", "x"),
                            ogpd.getNumericalAttribute("location", "y")));
                    double waitingTime = ogpd.getNumericalAttribute("list", "waiting-time");
                    if (currentDistance < closest && waitingTime < 3) {
                        closest = currentDistance;
                        currentChoice = ogpd;
                        me.setNumericalAttributeValue("internal-state", "utility",
                                me.getNumericalAttribute("properties", "alpha") * (1 / maxWaiting)
                                        * waitingTime + me.getNumericalAttribute("properties", "beta") * currentDistance
                                        - me.getNumericalAttribute("properties", "gamma")
                                        * ogpd.getNumericalAttribute("list", "effort"));
                    }
                }
            }
            // This pass ignores waiting time, so currentChoice stays null here only when the
            // patient knows no doctors.
            if (currentChoice == null) {
                logger.debug("Choosing smallest-distance doctor with wait<3 failed, choosing regardless of waiting-limit now.");
                double closest = Double.MAX_VALUE;
                for (ObjectInstanceIF ogpd : docs) {
                    double currentDistance = Utils.calculateDistance(myLocation, new Point(ogpd.getNumericalAttribute("location", "x"),
                            ogpd.getNumericalAttribute("location", "y")));

                    double waitingTime = ogpd.getNumericalAttribute("list", "waiting-time");

                    if (currentDistance < closest) {
                        closest = currentDistance;
                        currentChoice = ogpd;
                        me.setNumericalAttributeValue("internal-state", "utility",
                                me.getNumericalAttribute("properties", "alpha") * (1 / maxWaiting)
                                        * waitingTime + me.getNumericalAttribute("properties", "beta") * currentDistance
                                        - me.getNumericalAttribute("properties", "gamma")
                                        * ogpd.getNumericalAttribute("list", "effort"));
                    }
                }
            }

            // create list of conditions to be used in the appointment protocol
            ArrayList<String> listOfConditions = new ArrayList<String>();
            // Condition objects are reduced to their names, which is the form the appointment
            // protocol takes.
            ObjectInstanceIF[] conditionObjs = me.getObjects("conditions");

            for (ObjectInstanceIF co : conditionObjs) {
                listOfConditions.add(co.getName());
            }

            // The flag is set before it is known whether any doctor was found, so even a patient
            // with no doctors stops being made ill by BecomeIll.
            me.setNumericalAttributeValue("internal-state", "waiting", 1);
            ObjectInstanceIF[] previousDoctors = me.getObjects("chosenDoctor");

            // A first-ever choice, or staying with the same named doctor, sends no unregister.
            if (previousDoctors.length > 0 && currentChoice != null
                    && !currentChoice.getName().equals(previousDoctors[0].getName())) {
                logger.debug("Patient " + me.getName() + " is leaving doctor " + previousDoctors[0].getName() + " to "
                        + currentChoice.getName());

                sendChangeMessage(me.getName(), previousDoctors[0].getName());
            }

            // chosenDoctor is cleared in every case, so a patient with no doctors ends with none
            // and returns without an appointment.
            me.removeAllObjects("chosenDoctor");
            if (currentChoice != null) {
                me.addOrSetObject("chosenDoctor", currentChoice);
            } else {
                logger.warn("no doctor at all known to patient " + me.getName());
                return null;
            }

            // The appointment goes to the chosen doctor and carries the condition names collected
            // above.
            AppointmentProtocolPatient app = new AppointmentProtocolPatient(me.getName(), currentChoice.getName(), listOfConditions);
            this.getContext().startConversation(app);

        } catch (Exception ex) {
            // Any failure is printed and the action still returns null; steps already done, such
            // as the decayed waits, stay in place.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Starts the conversation that tells the named doctor the patient is leaving its practice.
     */
    private void sendChangeMessage(String patientName, String doctorName) throws GSimEngineException {
        /** unregister is actually a "leave practice" */
        UnregisterProtocolPatient upc = new UnregisterProtocolPatient(
                patientName, doctorName);

        super.getContext().startConversation(upc);
    }
}
