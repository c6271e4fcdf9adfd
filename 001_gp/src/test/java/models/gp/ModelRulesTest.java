/*
 * Checks the rules of the GP market one action at a time. Each test gets a fresh environment from
 * conf/gp_2.definition and builds patients, GPs and an Insurer with the helpers. It then starts a
 * Simulation, runs single actions by class name through act, and asserts on the agents' attributes
 * and object lists. start must come before act, since act uses the sim it creates; agents may be
 * added before or after it.
 */
package models.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import gsim.core.CoreFactory;
import gsim.core.impl.runtime.AbstractEnv;
import gsim.core.impl.runtime.Simulation;
import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.agent.RuntimeAgent;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;

import models.gp.simulations.NetworkBuilder;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the simulations rest on, on a small market of conf/gp_2.definition whose agents run their
 * actions through the framework.
 */
public class ModelRulesTest {

	private static final String CONDITION = "treatable-condition-0";

	private static final String TREATMENT = "Treatment for " + CONDITION;

	private AbstractEnv env;

	private Simulation sim;

	@Before
	public void createMarket() throws Exception {
		env = (AbstractEnv) CoreFactory.getInstance().createCore().create("rules", new FileInputStream("conf/gp_2.definition"),
				Fixture.conf());
		// Emptying the data handlers keeps these runs from storing anything through them.
		env.getDataHandlers().clear();
	}

	/**
	 * Instantiates an agent of the named class and places it at (x, y) through its location
	 * attributes.
	 */
	private AgentInstanceIF agent(String className, String name, double x, double y) throws Exception {
		AgentInstanceIF agent = env.instanciateAgent(env.getAgentClass(className), name);
		agent.setNumericalAttributeValue("location", "x", x);
		agent.setNumericalAttributeValue("location", "y", y);
		return agent;
	}

	/**
	 * An ill patient who knows the GP practices (name, x, y, waiting-time).
	 */
	private AgentInstanceIF patient(String name, double x, Object... practices) throws Exception {
		// The patient sits at (x, 0) and has one condition, CONDITION. practices is read in groups
		// of four, so its length must be a multiple of four and each number a boxed Double, which
		// is why callers write 0d. For example, "near", 0.1, 0d, 0d gives a practice named near at
		// (0.1, 0) with waiting time 0.
		AgentInstanceIF patient = agent("Patient", name, x, 0);
		patient.addOrSetObject("conditions", patient.createObjectFromListType(CONDITION, "conditions"));
		for (int i = 0; i < practices.length; i += 4) {
			ObjectInstanceIF practice = patient.createObjectFromListType((String) practices[i], "doctors");
			practice.setNumericalAttributeValue("location", "x", (Double) practices[i + 1]);
			practice.setNumericalAttributeValue("location", "y", (Double) practices[i + 2]);
			practice.setNumericalAttributeValue("list", "waiting-time", (Double) practices[i + 3]);
			patient.addOrSetObject("doctors", practice);
		}
		return patient;
	}

	private AgentInstanceIF gp(String name, double weight) throws Exception {
		// Every GP stands at (0.5, 0) with one treatment pattern for CONDITION that offers
		// TREATMENT at effort 0.2. Only the weight varies: 1 in most tests, 0 in the referral
		// test.
		AgentInstanceIF gp = agent("Innovator", name, 0.5, 0);
		ObjectInstanceIF pattern = env.createObjectInstance(CONDITION, env.getObjectClass("Treateable-condition"));
		pattern.setSetAttributeValues("list", "treatments", new String[] { TREATMENT });
		pattern.setNumericalAttributeValue("list", "weight", weight);
		pattern.setNumericalAttributeValue("list", "effort", 0.2);
		gp.addOrSetObject("treatment-pattern", pattern);
		return gp;
	}

	private AgentInstanceIF insurer(double capitationRate, double fee) throws Exception {
		AgentInstanceIF insurer = env.instanciateAgent(env.getAgentClass("Insurer"), "Insurer");
		insurer.setNumericalAttributeValue("properties", "capitation-rate", capitationRate);
		// The Treatment is created in the environment with the given fee but is not added to the
		// Insurer's treatments list.
		ObjectInstanceIF treatment = env.createObjectInstance(TREATMENT, env.getObjectClass("Treatment"));
		treatment.setNumericalAttributeValue("list", "fee", fee);
		return insurer;
	}

	private void start() throws Exception {
		sim = new Simulation(env, 0, Fixture.conf());
		sim.start();
	}

	private void act(AgentInstanceIF agent, String action, String object) {
		// Action names are relative to models.gp. object is a path inside the agent, such as
		// "doctors/near" or "appointments/<name>", or null.
		sim.execute((RuntimeAgent) agent, "models.gp." + action, object);
	}

	private static double[] periods(AgentInstanceIF gp) throws Exception {
		ObjectInstanceIF[] appointments = gp.getObjects("appointments");
		double[] periods = new double[appointments.length];
		for (int i = 0; i < periods.length; i++) {
			periods[i] = appointments[i].getNumericalAttribute("list", "scheduled-for-period");
		}
		return periods;
	}

	@Test
	public void appointmentsFillPeriodsOfPlannedConsultationsAndMoveUpDaily() throws Exception {
		AgentInstanceIF gp = gp("gp", 1);
		// With 2 planned consultations the five appointments fill periods two at a time: patients
		// 0 and 1 get period 1, patients 2 and 3 get period 2, and patient 4 gets period 3.
		gp.setNumericalAttributeValue("internal-state", "planned-consultations", 2);
		start();
		for (int i = 0; i < 5; i++) {
			AgentInstanceIF patient = patient("patient" + i, 0.5, "gp", 0.5, 0d, 0d);
			act(patient, "patient.actions.ChooseDoctor", null);
			assertEquals(1, patient.getNumericalAttribute("internal-state", "waiting"), 0);
		}
		assertArrayEquals(new double[] { 1, 1, 2, 2, 3 }, periods(gp), 0);
		assertEquals(2, gp.getObjects("consultations").length);
		assertEquals(5, gp.getObjects("patients").length);

		// Updating removes the two appointments of period 1 and moves the rest up one, so {2, 2,
		// 3} becomes {1, 1, 2}, and each remaining appointment counts one waited period.
		act(gp, "doctor.actions.UpdateAppointmentList", null);
		assertArrayEquals(new double[] { 1, 1, 2 }, periods(gp), 0);
		assertEquals(1, gp.getObjects("appointments")[0].getNumericalAttribute("list", "waited-for-periods"), 0);

		// no more due appointments are removed than planned, the others wait; done ones no longer count
		gp.setNumericalAttributeValue("internal-state", "planned-consultations", 1);
		// With 1 planned, one due appointment of {1, 1, 2} goes, the other due one stays at 1 and
		// the period-2 one moves up, giving {1, 1}.
		act(gp, "doctor.actions.UpdateAppointmentList", null);
		assertArrayEquals(new double[] { 1, 1 }, periods(gp), 0);
	}

	@Test
	public void plannedConsultationsAreTheOptimalConsultationsPerDayAtLeastTheLowerLimit() throws Exception {
		AgentInstanceIF gp = gp("gp", 1);
		start();
		// appointment-limit 2 10 in conf/gp_2.definition
		for (int optimal : new int[] { 5, 0 }) {
			// 5 is above the lower limit 2 and is kept; 0 is below it and becomes 2.
			gp.setNumericalAttributeValue("internal-state", "optimal-consultations", optimal);
			act(gp, "doctor.actions.OptimiseConsultations", null);
			assertEquals(Math.max(optimal, 2), gp.getNumericalAttribute("internal-state", "planned-consultations"), 0);
		}
	}

	@Test
	public void patientsChooseTheLeastDisutilityAmongShortWaitsAndLeaveTheirFormerGp() throws Exception {
		AgentInstanceIF near = gp("near", 1);
		AgentInstanceIF far = gp("far", 1);
		// patient at (0, 0) knows near at distance 0.1 and far at about 1.27, both without
		// waiting. busy knows the same practices, each with waiting time 5.
		AgentInstanceIF patient = patient("patient", 0, "near", 0.1, 0d, 0d, "far", 0.9, 0.9, 0d);
		AgentInstanceIF busy = patient("busy", 0, "near", 0.1, 0d, 5d, "far", 0.9, 0.9, 5d);
		start();
		act(patient, "patient.actions.ChooseDoctor", null);
		assertEquals("near", patient.getObjects("chosenDoctor")[0].getName());
		// beta * distance - gamma * effort with the class defaults beta 1, gamma 0.5, effort 0.5
		assertEquals(0.1 - 0.25, patient.getNumericalAttribute("internal-state", "utility"), 1e-9);

		// by rule or by a learned visit, a patient who changes GP leaves the former one's list
		for (String change : new String[] { "ChooseDoctor", "VisitDoctor" }) {
			// Each pass starts again with far chosen and holding a patient entry, so each action
			// has to move the patient to near and empty far's list.
			patient.removeAllObjects("chosenDoctor");
			patient.addOrSetObject("chosenDoctor", patient.getObject("doctors", "far"));
			far.addOrSetObject("patients", far.createObjectFromListType("patient", "patients"));
			act(patient, "patient.actions." + change, "doctors/near");
			assertEquals(0, far.getObjects("patients").length);
			assertEquals("near", patient.getObjects("chosenDoctor")[0].getName());
		}
		// One appointment comes from the first choice and one from each of the two changes.
		assertEquals(3, near.getObjects("appointments").length);

		// every known practice has a long wait: the closest one
		act(busy, "patient.actions.ChooseDoctor", null);
		assertEquals("near", busy.getObjects("chosenDoctor")[0].getName());
	}

	@Test
	public void patientsWhoHearOfANewPracticeAddItWhileTheirListIsNotFull() throws Exception {
		gp("near", 1);
		AgentInstanceIF teller = patient("teller", 0, "near", 0.1, 0d, 0d);
		teller.getObject("doctors", "near").setNumericalAttributeValue("list", "effort", 0);
		AgentInstanceIF listener = patient("listener", 0, "far", 0.9, 0.9, 0d);
		// heard efforts are biased upwards, so the new practice, once added, is no worse than it was told
		listener.setNumericalAttributeValue("properties", "trusting", 1);
		// The network entry carries the listener's name in its name attribute, as NetworkBuilder's
		// entries do.
		ObjectInstanceIF friend = teller.createObjectFromListType("listener", "network");
		friend.setStringAttributeValue("list", "name", "listener");
		teller.addOrSetObject("network", friend);
		start();
		act(teller, "patient.actions.CommunicateExperiences", "doctors/near");
		assertEquals(2, listener.getObjects("doctors").length);
	}

	@Test
	public void consultationsArePaidAtTheInsurersFeePlusCapitation() throws Exception {
		AgentInstanceIF gp = gp("gp", 1);
		AgentInstanceIF insurer = insurer(0.5, 0.4);
		AgentInstanceIF patient = patient("patient", 0.5, "gp", 0.5, 0d, 0d);
		start();
		act(patient, "patient.actions.ChooseDoctor", null);
		act(gp, "doctor.actions.TreatOrNothing", "appointments/" + gp.getObjects("appointments")[0].getName());
		assertEquals(0, patient.getNumericalAttribute("internal-state", "waiting"), 0);
		assertEquals(1, patient.getObject("doctors", "gp").getNumericalAttribute("list", "updated"), 0);
		assertEquals(1, gp.getObject("actual-treatments", CONDITION).getNumericalAttribute("list", "count"), 0);
		assertEquals(1, gp.getObjects("historical-appointments").length);

		// without the treatment in its list the Insurer does not answer
		act(gp, "doctor.actions.CalculateUtilityParameters", null);
		assertEquals(0, gp.getNumericalAttribute("internal-state", "total-income"), 0);

		insurer.addOrSetObject("treatments", env.getObjects("Treatment")[0]);
		act(gp, "doctor.actions.CalculateUtilityParameters", null);
		// 0.9 is the fee 0.4 for the one treatment plus the capitation rate 0.5 for the one listed
		// patient. The Insurer books the same two parts in fee-sum and capitation-sum.
		assertEquals(0.4 + 0.5, gp.getNumericalAttribute("internal-state", "total-income"), 1e-9);
		assertEquals(0.4, insurer.getNumericalAttribute("payments", "fee-sum"), 1e-9);
		assertEquals(0.5, insurer.getNumericalAttribute("payments", "capitation-sum"), 1e-9);

		// at a capitation rate of 1 the fees are 0, and so is the income of each service
		insurer.getObject("treatments", TREATMENT).setNumericalAttributeValue("list", "fee", 0);
		act(gp, "doctor.actions.CalculateUtilityParameters", null);
		assertEquals(0, gp.getNumericalAttribute("internal-state", "income-0"), 0);
	}

	@Test
	public void untreatedPatientsAreReferred() throws Exception {
		// Here the treatment pattern has weight 0. With TreatOrRefer the case ends in the
		// Referrals entry rather than in one for CONDITION, and the patient stops waiting.
		AgentInstanceIF gp = gp("gp", 0);
		AgentInstanceIF patient = patient("patient", 0.5, "gp", 0.5, 0d, 0d);
		start();
		act(patient, "patient.actions.ChooseDoctor", null);
		act(gp, "doctor.actions.TreatOrRefer", "appointments/" + gp.getObjects("appointments")[0].getName());
		assertEquals(1, gp.getObject("actual-treatments", "Referrals").getNumericalAttribute("list", "count"), 0);
		assertEquals(null, gp.getObject("actual-treatments", CONDITION));
		assertEquals(0, patient.getNumericalAttribute("internal-state", "waiting"), 0);
	}

	@Test
	public void gpUtilityIsCobbDouglasAndZeroPastTheMaximumEffort() throws Exception {
		AgentInstanceIF gp = gp("gp", 1);
		gp.setNumericalAttributeValue("internal-state", "total-income", 4);
		gp.setNumericalAttributeValue("internal-state", "total-effort", 2);
		gp.setNumericalAttributeValue("internal-state", "total-welfare", 1);
		gp.setNumericalAttributeValue("internal-state", "total-decisions", 5);
		gp.addOrSetObject("actual-treatments", gp.createObjectFromListType(CONDITION, "actual-treatments"));
		start();
		act(gp, "doctor.actions.UpdateUtility", null);
		// Income 4, decisions minus welfare 5 - 1 = 4, and 10 minus effort 10 - 2 = 8 are raised
		// to 0.4, 0.3 and 0.3, giving about 1.74 × 1.52 × 1.87 ≈ 4.92. The actual treatments are
		// then moved into one statistics entry.
		assertEquals(Math.pow(4, 0.4) * Math.pow(5 - 1, 0.3) * Math.pow(10 - 2, 0.3),
				gp.getNumericalAttribute("internal-state", "utility"), 1e-9);
		assertEquals(0, gp.getObjects("actual-treatments").length);
		assertEquals(1, gp.getObjects("actual-treatments-statistics").length);

		// Effort 11 leaves 10 - 11 = -1 as the last factor, and the utility is then 0.
		gp.setNumericalAttributeValue("internal-state", "total-effort", 11);
		act(gp, "doctor.actions.UpdateUtility", null);
		assertEquals(0, gp.getNumericalAttribute("internal-state", "utility"), 0);
	}

	@Test
	public void regulatorInfoHandsOutServiceConditionsAndResetsThePaymentSumsEachStep() throws Exception {
		AgentInstanceIF gp = gp("gp", 1);
		AgentInstanceIF insurer = insurer(0.3, 0.4);
		// A nonzero fee-sum of 7 makes the reset at the step visible.
		insurer.setNumericalAttributeValue("payments", "fee-sum", 7);
		start();
		// One step hands the GP the Insurer's treatment with its fee 0.4 and the capitation rate
		// 0.3, even though the Treatment was never put into the Insurer's list.
		sim.step(1);
		assertEquals(TREATMENT, gp.getObjects("treatments")[0].getName());
		assertEquals(0.4, gp.getObjects("treatments")[0].getNumericalAttribute("list", "fee"), 0);
		assertEquals(0.3, gp.getNumericalAttribute("properties", "capitation-rate"), 0);
		assertEquals(0, insurer.getNumericalAttribute("payments", "fee-sum"), 0);
	}

	@Test
	public void closeNeighboursAreTheNearestPatients() throws Exception {
		double[] xs = { 0, 0.1, 0.25, 0.9 };
		for (int i = 0; i < xs.length; i++) {
			agent("Patient", "p" + i, xs[i], 0);
		}
		// With one friend each, p0 gets p1 (0.1 away), p1 gets p0 (0.1 against 0.15), p2 gets p1
		// (0.15 against 0.25) and p3 gets p2 (0.65).
		new NetworkBuilder().createPatientOverlayNetworkInMemory(env, 1, 0);
		String[] nearest = { "p1", "p0", "p1", "p2" };
		for (int i = 0; i < xs.length; i++) {
			ObjectInstanceIF[] network = env.getAgent("p" + i).getObjects("network");
			assertEquals(1, network.length);
			assertEquals(nearest[i], network[0].getStringAttribute("list", "name"));
		}
		// The rebuild with a third argument of 2 is checked only for self-links.
		new NetworkBuilder().createPatientOverlayNetworkInMemory(env, 1, 2);
		for (int i = 0; i < xs.length; i++) {
			for (ObjectInstanceIF friend : env.getAgent("p" + i).getObjects("network")) {
				assertFalse(friend.getName().equals("p" + i));
			}
		}

		// a nearer patient met once the list is full replaces the farthest one only
		createMarket();
		// createMarket above gave a new environment, so only these five patients exist.
		double[] xs2 = { 0, 0.9, 0.8, 0.1, 0.95 };
		for (int i = 0; i < xs2.length; i++) {
			agent("Patient", "p" + i, xs2[i], 0);
		}
		// With room for two, p0 keeps the nearest pair, p3 at 0.1 and p2 at 0.8, and leaves out p1
		// at 0.9 and p4 at 0.95.
		new NetworkBuilder().createPatientOverlayNetworkInMemory(env, 2, 0);
		ObjectInstanceIF[] network = env.getAgent("p0").getObjects("network");
		assertEquals(2, network.length);
		assertEquals(new HashSet<String>(Arrays.asList("p2", "p3")),
				new HashSet<String>(Arrays.asList(network[0].getName(), network[1].getName())));
	}
}
