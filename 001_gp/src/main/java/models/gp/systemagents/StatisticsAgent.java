/*
 * Persists simulation data through Hibernate when the engine calls save: a one-off configuration
 * dump at step 1 and a runtime snapshot at every positive multiple of updateInterval. Both passes
 * page through the global agent state in batches of FETCH and dispatch each agent on the type it
 * inherits from, Consumer, GP, Insurer or Regulator. Each save helper opens its own session, runs
 * one transaction and logs any exception, so a failing agent does not stop the scan. The
 * configuration pass writes patients and doctors, a condition and treatment catalogue taken from
 * one GP, and the Insurer's service fees. The snapshot pass writes per-step patient, doctor and
 * treatment-pattern rows and sums GP and Regulator figures.
 */
package models.gp.systemagents;

import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.agent.RuntimeAgentState;
import gsim.sim.engine.GSimEngineException;
import gsim.sim.engine.Saveable;
import gsim.sim.engine.SimulationID;
import gsim.sim.engine.common.DataHandler;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import models.gp.common.HibernateUtil;
import models.gp.common.Point;
import models.gp.common.Utils;
import models.gp.data.Condition;
import models.gp.data.ConditionTreatment;
import models.gp.data.Doctor;
import models.gp.data.DoctorIF;
import models.gp.data.Patient;
import models.gp.data.RT_Doctor;
import models.gp.data.RT_Patient;
import models.gp.data.RT_Patient_Detail;
import models.gp.data.ServiceFee;
import models.gp.data.Treatment;
import models.gp.data.TreatmentPattern;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class StatisticsAgent implements DataHandler {

	/**
	 * Batch size for getGlobalState; the offset grows by this amount after each fetch: 0, 250, 500
	 * and so on.
	 */
	private static final int FETCH = 250;
	private static Logger logger = Logger.getLogger(StatisticsAgent.class);
	private static final long serialVersionUID = 1L;
	/**
	 * With 7, snapshots happen at steps 7, 14, 21 and so on.
	 */
	private int updateInterval = 7;
	private String name = this.getClass().getSimpleName();

	public StatisticsAgent() {
	}

	@Override
	public void post() {
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void save(Saveable sim, Connection con) {
		try {
			logger.info("update interval is " + updateInterval);
			int time = sim.getTimeStep();
			// Step 1 writes the configuration only, since 1 % 7 is not 0; step 7 writes a snapshot
			// only; step 0 writes nothing.
			if (time == 1) {
				saveConfiguration(sim, con);
			}
			if (time > 0 && time % updateInterval == 0) {
				saveGlobals(sim, con);
			}
		}
		catch (GSimEngineException e) {
			logger.error("Error", e);
		}
	}

	/**
	 * For each pattern inheriting Treateable-condition, saves one Condition and, for each name in
	 * its treatments set, a new Treatment carrying the pattern's effort plus a ConditionTreatment
	 * link carrying its certainty. A treatment name listed under two conditions therefore yields
	 * two Treatment rows. Everything shares one transaction, so an exception skips the commit and
	 * is only logged.
	 */
	private void saveConditions(SimulationID id, ObjectInstanceIF[] treatmentPattern, Connection con) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {

			session.beginTransaction();
			for (ObjectInstanceIF pattern : treatmentPattern) {
				if (pattern.inheritsFrom("Treateable-condition")) {
					String conditionName = pattern.getName();
					double p_certainty = pattern.getNumericalAttribute("list", "certainty");
					double effort = pattern.getNumericalAttribute("list", "effort");
					Condition condition = new Condition();
					condition.setName(conditionName);
					condition.setSimID(id.toString());
					// The condition is saved before the links that refer to it are created and
					// saved.
					session.save(condition);
					String[] treatments = pattern.getSetAttributeValues("list", "treatments");
					for (String treatmentName : treatments) {
						ConditionTreatment ct = new ConditionTreatment();
						ct.setCondition(condition);
						Treatment treatment = new Treatment();
						treatment.setSimID(id.toString());
						treatment.setName(treatmentName);
						treatment.setEffort(effort);
						ct.setTreatment(treatment);
						ct.setP_certainty(p_certainty);
						ct.setSimID(id.toString());
						ct.setConditionName(conditionName);
						ct.setTreatmentName(treatmentName);
						// Both sides of the association are filled, so the in-memory Condition and
						// Treatment list the same link.
						treatment.getConditionTreatments().add(ct);
						condition.getTreatments().add(ct);
						session.save(treatment);
						session.save(ct);
					}
				}
			}
			// save conditions & treatments
			session.getTransaction().commit();
		}
		catch (Exception e) {
			logger.error("Error", e);
		}
	}

	private void saveConfiguration(Saveable sim, Connection con) {
		try {
			if (sim.getTimeStep() != 1) {
				// read configuration, we only need to do this in timestep 1
			}

			// iterate over agent population
			boolean endOfList = false;
			// Flag that limits the catalogue to the treatment patterns of the first GP met in the
			// scan, so it is written once.
			int conditionsSaved = 0;
			int offset = 0;
			RuntimeAgentState insurerState = null;
			// The loop stops once a fetch returns an empty list. Every batch, the empty one
			// included, is followed by a 10-second pause: 600 agents means three full or partial
			// batches plus the empty one, four pauses, 40 seconds.
			while (endOfList == false) {
				List agentState = sim.getGlobalState(FETCH, offset);
				logger.debug("Fetched next " + agentState.size() + " agents, offset is now " + offset);
				offset += FETCH;
				if (agentState == null || (agentState != null && agentState.size() == 0)) {
					endOfList = true;
				}
				Iterator iter = agentState.iterator();
				while (iter.hasNext()) {
					RuntimeAgentState myAgentState = (RuntimeAgentState) iter.next();
					if (myAgentState.inheritsFrom("Consumer")) {
						// store patient data
						savePatient(sim.getSimulationID(), myAgentState, con);
					}
					else if (myAgentState.inheritsFrom("GP")) {
						// store doctor data
						saveDoctor(sim.getSimulationID(), myAgentState, con);
						// get treatment pattern data
						if (conditionsSaved == 0) {
							ObjectInstanceIF[] patternObjects = myAgentState.getObjects("treatment-pattern");
							saveConditions(sim.getSimulationID(), patternObjects, con);
							conditionsSaved = 1;
						}
					}
					else if (myAgentState.inheritsFrom("Insurer")) {
						// The last Insurer seen is kept so its fees are saved after the full scan;
						// with none found, insurerState stays null and saveTreatments fails inside
						// its own try, where the exception is logged.
						insurerState = myAgentState;
					}
				}
				// pause before fetching the next batch
				Thread.sleep(10000);

			}
			// save service fees
			saveTreatments(sim.getSimulationID(), insurerState, con);
		}
		catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Copies the GP's alpha, beta, gamma and x, y location into one Doctor row, in its own
	 * transaction.
	 */
	private void saveDoctor(SimulationID id, RuntimeAgentState myAgentState, Connection con) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {

			session.beginTransaction();
			String name = myAgentState.getName();
			logger.debug("save doctor:" + name);
			double alpha = myAgentState.getNumericalAttribute("properties", "alpha");
			double beta = myAgentState.getNumericalAttribute("properties", "beta");
			double gamma = myAgentState.getNumericalAttribute("properties", "gamma");
			double x = myAgentState.getNumericalAttribute("location", "x");
			double y = myAgentState.getNumericalAttribute("location", "y");
			DoctorIF doctor = new Doctor();
			doctor.setSimID(id.toString());
			doctor.setName(name);
			doctor.setAlpha(alpha);
			doctor.setBeta(beta);
			doctor.setGamma(gamma);
			doctor.setX(x);
			doctor.setY(y);
			session.save(doctor);
			session.getTransaction().commit();
		}
		catch (Exception e) {
			logger.error("Error", e);
		}
	}

	private void saveGlobals(Saveable sim, Connection con) {
		try {
			int time = sim.getTimeStep();
			// iterate over agent population
			boolean endOfList = false;
			int offset = 0;
			// Counters are doubles, so the divisions further down give NaN or Infinity on a zero
			// count instead of throwing.
			double patient_count = 0;
			double gp_count = 0;
			double total_patient_count = 0;
			double total_fee = 0;
			double total_capitation = 0;
			double treatment_count = 0;
			double referral_count = 0;
			double total_welfare = 0;
			double total_appointments = 0;
			double total_consultations = 0;
			double avg_appointments = 0;
			double avg_referral_count = 0;
			double avg_treatment_count = 0;
			double avg_welfare = 0;
			double avg_patient_count = 0;
			while (endOfList == false) {
				List agentState = sim.getGlobalState(FETCH, offset);
				logger.debug("Fetched next " + agentState.size() + " agents, offset is now " + offset);
				offset += FETCH;
				if (agentState == null || (agentState != null && agentState.size() == 0)) {
					endOfList = true;
				}
				Iterator iter = agentState.iterator();
				while (iter.hasNext()) {
					RuntimeAgentState myAgentState = (RuntimeAgentState) iter.next();
					// Each consumer gets two rows per snapshot: a summary RT_Patient and, if it
					// has conditions, an RT_Patient_Detail.
					if (myAgentState.inheritsFrom("Consumer")) {
						// store runtime patient data
						saveRuntimePatient(sim.getSimulationID(), time, myAgentState, con);
						saveRuntimePatientDetail(sim.getSimulationID(), time, myAgentState, con);
						patient_count++;
					}
					else if (myAgentState.inheritsFrom("GP")) {
						gp_count++;
						saveRuntimeDoctor(sim.getSimulationID(), time, myAgentState, con);
						// get treatment pattern data
						saveTreatmentPattern(sim.getSimulationID(), time, myAgentState, con);
						ObjectInstanceIF[] patients = myAgentState.getObjects("patients");
						// List sizes are summed across all GPs; appointments are summed the same
						// way just below.
						total_patient_count += patients.length;
						ObjectInstanceIF[] appointments = myAgentState.getObjects("appointments");
						total_appointments += appointments.length;
						double myWelfare = myAgentState.getNumericalAttribute("internal-state", "total-welfare");
						total_welfare += myWelfare;
						double myConsultations = myAgentState.getNumericalAttribute("internal-state", "total-consultations");
						total_consultations += myConsultations;
						ObjectInstanceIF[] treatments = myAgentState.getObjects("actual-treatments-statistics");
						for (int i = 0; i < treatments.length; i++) {
							ObjectInstanceIF oi = treatments[i];
							// Statistics entries whose name begins with "Referral" count as
							// referrals and every other entry as a treatment; each count is cut to
							// an int before it is added, so 2.7 adds 2.
							if (oi.getName().startsWith("Referral")) {
								int count = (int)oi.getNumericalAttribute("list", "count");
								referral_count += count;
							}
							else {
								int count = (int)oi.getNumericalAttribute("list", "count");
								treatment_count += count;
							}
						}
					}
					else if (myAgentState.inheritsFrom("Regulator")) {
						// sum up payments
						total_fee += myAgentState.getNumericalAttribute("payments", "fee-sum");
						// Fee and capitation sums are read from agents inheriting Regulator and
						// summed across all of them.
						total_capitation += myAgentState.getNumericalAttribute("payments", "capitation-sum");
					}
				} // while iter
				logger.debug("fetched " + patient_count + " patients and " + gp_count + " GPs so far");
			} // while list

			avg_appointments = total_appointments / gp_count;
			avg_referral_count = referral_count / gp_count;
			avg_treatment_count = treatment_count / gp_count;
			avg_welfare = total_welfare / patient_count;
			avg_patient_count = total_patient_count / gp_count;

		}
		catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Copies the consumer's alpha, beta, gamma and x, y location into one Patient row, in its own
	 * transaction.
	 */
	private void savePatient(SimulationID id, RuntimeAgentState myAgentState, Connection con) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {

			session.beginTransaction();
			String name = myAgentState.getName();
			double alpha = myAgentState.getNumericalAttribute("properties", "alpha");
			double beta = myAgentState.getNumericalAttribute("properties", "beta");
			double gamma = myAgentState.getNumericalAttribute("properties", "gamma");
			double x = myAgentState.getNumericalAttribute("location", "x");
			double y = myAgentState.getNumericalAttribute("location", "y");
			Patient patient = new Patient();
			patient.setSimID(id.toString());
			patient.setName(name);
			patient.setAlpha(alpha);
			patient.setBeta(beta);
			patient.setGamma(gamma);
			patient.setX(x);
			patient.setY(y);
			session.save(patient);
			session.getTransaction().commit();
		}
		catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Reads every value before the transaction begins: the waiting list is the number of
	 * appointments, the list size the number of patients, and referrals and treatments are split
	 * by name prefix as in saveGlobals.
	 */
	private void saveRuntimeDoctor(SimulationID id, int time, RuntimeAgentState doctorstate, Connection con) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {
			String name = doctorstate.getName();
			ObjectInstanceIF[] appointments = doctorstate.getObjects("appointments");
			int waitingList = appointments.length;
			ObjectInstanceIF[] patients = doctorstate.getObjects("patients");
			int patientList = patients.length;
			double utility = doctorstate.getNumericalAttribute("internal-state", "utility");
			double totalEffort = doctorstate.getNumericalAttribute("internal-state", "total-effort");
			double baseEffort = doctorstate.getNumericalAttribute("internal-state", "standard-effort");
			// Consultation counts are stored as ints, so fractional values are cut toward zero.
			int planned_consultations = (int)doctorstate.getNumericalAttribute("internal-state", "planned-consultations");
			int optimal_consultations = (int)doctorstate.getNumericalAttribute("internal-state", "optimal-consultations");
			double income = doctorstate.getNumericalAttribute("internal-state", "total-income");
			double welfare = doctorstate.getNumericalAttribute("internal-state", "total-welfare");
			ObjectInstanceIF[] actualTreatments = doctorstate.getObjects("actual-treatments-statistics");
			int treatmentCount = 0;
			int referralCount = 0;
			for (int i = 0; i < actualTreatments.length; i++) {
				ObjectInstanceIF oi = actualTreatments[i];
				if (oi.getName().startsWith("Referral")) {
					referralCount += (int) oi.getNumericalAttribute("list", "count");
				}
				else {
					treatmentCount += (int) oi.getNumericalAttribute("list", "count");
				}
			}

			session.beginTransaction();
			RT_Doctor rt_doc = new RT_Doctor();
			rt_doc.setTime(time);
			rt_doc.setName(name);
			rt_doc.setSimID(id.toString());
			rt_doc.setBaseEffort(baseEffort);
			rt_doc.setTotalEffort(totalEffort);
			rt_doc.setIncome(income);
			rt_doc.setPatientWelfare(welfare);
			rt_doc.setListSize(patientList);
			rt_doc.setWaitingList(waitingList);
			rt_doc.setOptimalConsultations(optimal_consultations);
			rt_doc.setPlannedConsultations(planned_consultations);
			rt_doc.setReferralCount(referralCount);
			rt_doc.setTreatmentCount(treatmentCount);
			session.save(rt_doc);
			session.getTransaction().commit();
		}
		catch (Exception e) {
			logger.error("Error", e);
		}

	}

	/**
	 * Writes one RT_Patient per consumer per snapshot; the doctor, distance, utility, waiting time
	 * and effort fields are filled only when the chosenDoctor list is non-empty, and then from its
	 * first entry.
	 */
	private void saveRuntimePatient(SimulationID id, int time, RuntimeAgentState myAgentState, Connection con) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {

			session.beginTransaction();
			String name = myAgentState.getName();
			ObjectInstanceIF[] conditions = myAgentState.getObjects("conditions");
			String sConditions = "";
			if (conditions.length > 0) {
				for (ObjectInstanceIF condition : conditions) {
					sConditions += condition.getName() + ",";
				}
			}
			else {
				String sIllnessState = "was not ill";
			}
			double x = myAgentState.getNumericalAttribute("location", "x");
			double y = myAgentState.getNumericalAttribute("location", "y");
			Point patLocation = new Point(x, y);
			ObjectInstanceIF[] doctors = myAgentState.getObjects("doctors");
			double chosenDistance = Double.MAX_VALUE;
			double chosenDoctorUtility = -1;
			double chosenConversationValue = -2;
			double chosenWaitingTime = Double.MAX_VALUE;
			ObjectInstanceIF closest_doc = null;
			ObjectInstanceIF utility_doc = null;
			ObjectInstanceIF wait_doc = null;
			ObjectInstanceIF conversation_doc = null;
			RT_Patient patient = new RT_Patient();
			patient.setName(name);
			patient.setSimID(id.toString());
			patient.setTime(time);
			ObjectInstanceIF actualDoc = null;
			if (myAgentState.getObjects("chosenDoctor").length > 0) {
				actualDoc = myAgentState.getObjects("chosenDoctor")[0];
				// get location
				x = actualDoc.getNumericalAttribute("location", "x");
				y = actualDoc.getNumericalAttribute("location", "y");
				Point chDocLocation = new Point(x, y);
				double chDocDistance = Utils.calculateDistance(chDocLocation, patLocation);
				double effort = actualDoc.getNumericalAttribute("list", "effort");
				double waitingTime = actualDoc.getNumericalAttribute("list", "waiting-time");
				// This utility is the patient's own internal-state value, whereas the detail row
				// takes the chosen doctor entry's experienced-utility.
				double utility = myAgentState.getNumericalAttribute("internal-state", "utility");
				patient.setDoctor(actualDoc.getName());
				patient.setDistance(chDocDistance);
				patient.setUtility(utility);
				// Waiting time is cut to an int, so 3.9 is stored as 3.
				patient.setWaitingTime((int) waitingTime);
				patient.setEffort(effort);
			}
			session.save(patient);
			session.getTransaction().commit();
		}
		catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Writes one RT_Patient_Detail per ill consumer per snapshot, with known doctors, network and
	 * the first chosen doctor.
	 */
	private void saveRuntimePatientDetail(SimulationID id, int time, RuntimeAgentState myAgentState, Connection con) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {
			// ignore well persons
			ObjectInstanceIF[] conditions = myAgentState.getObjects("conditions");
			if (conditions.length == 0) {
				// Returning here, before beginTransaction, still closes the session through
				// try-with-resources.
				return;
			}
			double waiting = myAgentState.getNumericalAttribute("internal-state", "waiting");

			session.beginTransaction();
			// get static data
			String name = myAgentState.getName();
			// get location
			double x = myAgentState.getNumericalAttribute("location", "x");
			double y = myAgentState.getNumericalAttribute("location", "y");
			Point patLocation = new Point(x, y);
			// get knownDoctors
			ObjectInstanceIF[] knownDoctors = myAgentState.getObjects("doctors");
			// get network
			ObjectInstanceIF[] network = myAgentState.getObjects("network");
			// build runtime patient instance
			RT_Patient_Detail rtPatientDetail = new RT_Patient_Detail();
			// The waiting flag is true only when the attribute is exactly 1.
			rtPatientDetail.setWaiting(waiting == 1);
			rtPatientDetail.setName(name);
			rtPatientDetail.setSimID(id.toString());
			rtPatientDetail.setTime(time);
			// Locations are stored as "x:y" text, so a patient at 3.0, 4.5 becomes "3.0:4.5".
			rtPatientDetail.setLocation(patLocation.getX() + ":" + patLocation.getY());
			String sKnownDoctors = "";
			// A comma is added only between names, giving "A,B,C"; an empty array leaves an empty
			// string.
			for (ObjectInstanceIF oiif : knownDoctors) {
				if (sKnownDoctors.length() > 0) {
					sKnownDoctors += ",";
				}
				sKnownDoctors += oiif.getName();
			}
			rtPatientDetail.setKnownDoctors(sKnownDoctors);
			String sNetwork = "";
			for (ObjectInstanceIF doc : network) {
				if (sNetwork.length() > 0) {
					sNetwork += ",";
				}
				sNetwork += doc.getName();
			}
			rtPatientDetail.setNetwork(sNetwork);

			// add information about chosen doctor
			ObjectInstanceIF actualDoc = null;
			if (myAgentState.getObjects("chosenDoctor").length > 0) {
				actualDoc = myAgentState.getObjects("chosenDoctor")[0];
				// get location
				Point chosenDocLocation = new Point(actualDoc.getNumericalAttribute("location", "x"), actualDoc.getNumericalAttribute(
						"location", "y"));
				double chDocDistance = Utils.calculateDistance(chosenDocLocation, patLocation);
				double effort = actualDoc.getNumericalAttribute("list", "effort");
				double waitingTime = actualDoc.getNumericalAttribute("list", "waiting-time");
				double experienced_utility = actualDoc.getNumericalAttribute("list", "experienced-utility");
				rtPatientDetail.setChosenDoctor(actualDoc.getName());
				rtPatientDetail.setChosenDoctorLocation(chosenDocLocation.getX() + ":" + chosenDocLocation.getY());
				rtPatientDetail.setDistance(chDocDistance);
				rtPatientDetail.setUtility(experienced_utility);
				rtPatientDetail.setWaitingTime((int) waitingTime);
				rtPatientDetail.setEffort(effort);
			}
			session.save(rtPatientDetail);
			session.getTransaction().commit();
		}
		catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Writes one TreatmentPattern row per treatment, per treatable condition, per GP and per
	 * snapshot; all treatments of a condition share that condition's weight as p_actual.
	 */
	private void saveTreatmentPattern(SimulationID id, int time, RuntimeAgentState myAgentState, Connection con) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {

			session.beginTransaction();
			ObjectInstanceIF[] treatmentPatterns = myAgentState.getObjects("treatment-pattern");
			for (ObjectInstanceIF pattern : treatmentPatterns) {
				if (pattern.inheritsFrom("Treateable-condition")) {
					double p_actual = pattern.getNumericalAttribute("list", "weight");
					String[] treatments = pattern.getSetAttributeValues("list", "treatments");
					for (String treatmentName : treatments) {
						TreatmentPattern tp = new TreatmentPattern();
						tp.setSimID(id.toString());
						tp.setTime(time);
						tp.setDoctorName(myAgentState.getName());
						tp.setP_actual(p_actual);
						tp.setTreatmentName(treatmentName);
						session.save(tp);
					}
				}
			}
			session.getTransaction().commit();
		}
		catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Writes one ServiceFee per treatment object held by the Insurer, with that object's fee.
	 */
	private void saveTreatments(SimulationID id, RuntimeAgentState insurerState, Connection con) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {

			session.beginTransaction();
			ObjectInstanceIF[] treatments = insurerState.getObjects("treatments");
			for (ObjectInstanceIF treatment : treatments) {
				String treatmentName = treatment.getName();
				double feeValue = treatment.getNumericalAttribute("list", "fee");
				ServiceFee sf = new ServiceFee();
				sf.setSimID(id.toString());
				sf.setTreatmentName(treatmentName);
				sf.setFee(feeValue);
				session.save(sf);
			}
			session.getTransaction().commit();
		}
		catch (Exception e) {
			logger.error("Error", e);
		}
	}

}
