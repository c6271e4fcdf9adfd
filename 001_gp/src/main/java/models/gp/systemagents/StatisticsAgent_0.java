/*
 * Writes statistics from a running simulation into SQL tables over JDBC. The engine calls save,
 * which on its first call runs saveConfiguration and after that calls saveGlobals at time step 0
 * and at every updateInterval-th step. Both page through all agents FETCH at a time and split them
 * by inherited type: Consumer, GP or Regulator. saveConfiguration writes one static row per agent,
 * plus the condition and treatment lists. saveGlobals writes one runtime row per patient and GP,
 * then one summary row built from totals over all agents. Every helper prepares its own statement
 * and logs failures instead of throwing them.
 */
package models.gp.systemagents;

import gsim.core.objects.ObjectInstanceIF;
import gsim.sim.agent.RuntimeAgentState;
import gsim.sim.engine.GSimEngineException;
import gsim.sim.engine.Saveable;
import gsim.sim.engine.SimulationID;
import gsim.sim.engine.common.DataHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import models.gp.common.Point;
import models.gp.common.Utils;

import org.apache.log4j.Logger;

public class StatisticsAgent_0 implements DataHandler {

	/**
	 * Set on the first save call so that saveConfiguration is tried only once, whatever time step
	 * that call falls on.
	 */
	private boolean init = false;
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(StatisticsAgent_0.class);
	/**
	 * Step spacing for summary rows: with 5, steps 0, 5, 10 and so on are written, and step 7 is
	 * skipped because 7 % 5 is 2.
	 */
	private int updateInterval = 5;
	private String name = this.getClass().getSimpleName();
	/**
	 * Page size passed to getGlobalState; offsets run 0, 250, 500 and so on until a page comes
	 * back empty.
	 */
	private static final int FETCH = 250;

	public void post() {
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	

	/**
	 * Entry point for each step. The one-time configuration pass runs before the periodic check,
	 * so on the first call both can write.
	 */
	public void save(Saveable env, Connection conn) {

		if (!init) {
			init = true;
			saveConfiguration(env, conn);
		}
		
		try {
			
			int time = env.getTimeStep();
			// A GSimEngineException from reading the step is logged and the step is skipped; it
			// does not reach the engine.
			if (time == 0 || time%updateInterval == 0 ) {
				saveGlobals(env, conn);
			}
		} catch (GSimEngineException e) {
			logger.error("Error", e);
		}

	}

	/**
	 * Writes one treatable_conditions row for each entry that inherits from
	 * "Treateable-condition"; other entries are skipped. The "weight" attribute fills the sixth
	 * column. One prepared statement is reused, with all six parameters reset for each row.
	 */
	private void saveConditions(SimulationID simId,
			ObjectInstanceIF[] conditions, Connection conn) {
		try {
			PreparedStatement statement = conn
					.prepareStatement("Insert into treatable_conditions values (?,?,?,?,?,?)");
			for (ObjectInstanceIF treatableCondition : conditions) {
				if (treatableCondition.inheritsFrom("Treateable-condition")) {
					String condition = treatableCondition.getName();
					double certainty = treatableCondition.getNumericalAttribute(
							"list", "certainty");
					double effort = treatableCondition.getNumericalAttribute(
							"list", "effort");
					double stigma = treatableCondition.getNumericalAttribute(
							"list", "weight");
					statement.setString(1, simId.toString());
					statement.setString(2, simId.getGlobalNS());
					statement.setString(3, condition);
					statement.setDouble(4, certainty);
					statement.setDouble(5, effort);
					statement.setDouble(6, stigma);
					statement.executeUpdate();
				}
			}
			statement.close();
		} catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Writes the static description of the model, but only when the current step is 1; on any
	 * other step it returns and, because init is already set, never runs again.
	 */
	private void saveConfiguration(Saveable env, Connection conn) {
		try {
			if (env.getTimeStep() != 1) {
				return;
			}
			boolean finished = false;
			int offset = 0;
			boolean doneConditions = false;
			while (!finished) {
				List<RuntimeAgentState> list = env.getGlobalState(FETCH,
						offset);
				logger.debug("Fetched next "+list.size()+" agents, offset is now "+offset);
				offset += FETCH;
				// An empty page ends the loop after this pass; the for loop below runs zero times
				// on it, so no agent is missed or repeated.
				if (list == null || (list != null && list.size() == 0)) {
					finished = true;
				}
				for (RuntimeAgentState agentState : list) {
					if (agentState.inheritsFrom("Consumer")) {
						savePatient(env.getSimulationID(), agentState, conn);
					} else if (agentState.inheritsFrom("GP")) {
						saveDoctor(env.getSimulationID(), agentState, conn);
						// Conditions come only from the first GP met while paging; the patterns of
						// later GPs are not written here.
						if (!doneConditions) {
							saveConditions(env.getSimulationID(),
									agentState.getObjects("treatment-pattern"),
									conn);
							doneConditions = true;
						}
					} else if (agentState.inheritsFrom("Regulator")) {
						saveTreatments(env.getSimulationID(), agentState, conn);
					}
				}
			}
		} catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Writes one static gps row per GP: simulation id, namespace, name, the alpha, beta and gamma
	 * properties, and the x and y location.
	 */
	private void saveDoctor(SimulationID simId, RuntimeAgentState agentState,
			Connection conn) {
		try {
			PreparedStatement statement = conn
					.prepareStatement("Insert into gps values (?,?,?,?,?,?,?,?)");
			String name = agentState.getName();
			double alpha = agentState.getNumericalAttribute("properties",
					"alpha");
			double beta = agentState.getNumericalAttribute("properties", "beta");
			double gamma = agentState.getNumericalAttribute("properties",
					"gamma");
			double x = agentState.getNumericalAttribute("location", "x");
			double y = agentState.getNumericalAttribute("location", "y");
			statement.setString(1, simId.toString());
			statement.setString(2, simId.getGlobalNS());
			statement.setString(3, name);
			statement.setDouble(4, alpha);
			statement.setDouble(5, beta);
			statement.setDouble(6, gamma);
			statement.setDouble(7, x);
			statement.setDouble(8, y);
			statement.executeUpdate();
			statement.close();
		} catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Pages through all agents once. It writes a runtime row for each patient and GP and adds each
	 * GP's figures and each regulator's fee and capitation sums into running totals. At the end it
	 * writes one globals row for the step. The counters are doubles so the averages below use
	 * floating-point division.
	 */
	private void saveGlobals(Saveable env, Connection conn) {
		try {
		int time = env.getTimeStep();
		boolean finished = false;
		int offset = 0;
		double patients = 0;
		double gps = 0;
		double patientsTotal = 0;
		double payments = 0;
		double capitation = 0;
		double treatments = 0;
		double referrals = 0;
		double welfare = 0;
		double appointments = 0;
		double consultations = 0;
		double avgAppointments = 0;
		double avgReferrals = 0;
		double avgTreatments = 0;
		double avgWelfare = 0;
		double avgPatients = 0;
		while (!finished) {
			List<RuntimeAgentState> list = env.getGlobalState(FETCH,
					offset);
			logger.debug("Fetched next "+list.size()+" agents, offset is now "+offset);
			offset += FETCH;
			if (list == null || (list != null && list.size() == 0)) {
				finished = true;
			}
			for (RuntimeAgentState agentState : list) {
				if (agentState.inheritsFrom("Consumer")) {
					patients++;
					saveRuntimePatient(env.getSimulationID(), time, agentState, conn);
				} else if (agentState.inheritsFrom("GP")) {
					gps++;
					saveRuntimeDoctor(env.getSimulationID(), time, agentState,
							conn);
					saveTreatmentPattern(env.getSimulationID(), time, agentState, conn);
					// Sums the sizes of the GPs' patient and appointment lists, not the number of
					// Consumer agents; patients counts those separately.
					patientsTotal += agentState.getObjects("patients").length;
					appointments += agentState.getObjects("appointments").length;
					welfare += agentState.getNumericalAttribute("internal-state",
 "total-welfare");
					consultations += agentState.getNumericalAttribute(
							"internal-state", "total-consultations");

					ObjectInstanceIF[] treatmentStats = agentState
							.getObjects("actual-treatments-statistics");
					for (ObjectInstanceIF treat : treatmentStats) {
						// Statistics whose name starts with "Referral" count as referrals and all
						// others as treatments. Each count is cast to int before it is added, so a
						// count of 2.7 adds 2.
						if (treat.getName().startsWith("Referral")) {
							referrals += (int) treat.getNumericalAttribute(
									"list", "count");
						} else {
							treatments +=
 (int) treat.getNumericalAttribute(
									"list", "count");
						}
					}

				} else if (agentState.inheritsFrom("Regulator")) {
					payments += agentState.getNumericalAttribute("payments",
							"fee-sum");
					capitation += agentState.getNumericalAttribute("payments",
							"capitation-sum");
				}
			}
			logger.debug("fetched "+patients+" patients and "+gps+" GPs so far");
		}
		
		// Per-GP averages, for example 15 appointments over 3 GPs gives 5.0. avgWelfare divides
		// the GPs' summed welfare by the number of Consumer agents. With doubles, zero GPs makes
		// the GP averages 0/0 = NaN rather than raising an exception.
		avgAppointments = appointments / gps;
		avgReferrals = referrals / gps;
		avgTreatments = treatments / gps;
		avgWelfare = welfare / patients;
		avgPatients = patientsTotal / gps;
		// The inner catch covers only the insert, so a database failure is logged here. A failure
		// while paging or reading attributes goes to the outer catch and no globals row is
		// written.
		try {
			PreparedStatement st = conn
					.prepareStatement("Insert into globals values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			st.setString(1, env.getSimulationID().toString());
			st.setString(2, env.getSimulationID().getGlobalNS());
			st.setInt(3, time);
			// Counts are stored as int columns, while money and welfare stay double.
			st.setInt(4, ((int) patients));
			st.setInt(5, ((int) gps));
			st.setInt(6, ((int) patientsTotal));
			st.setDouble(7, payments);
			st.setDouble(8, capitation);
			st.setInt(9, ((int) treatments));
			st.setInt(10, ((int) referrals));
			st.setDouble(11, welfare);
			st.setInt(12, ((int) appointments));
			st.setInt(13, (int) consultations);
			st.setDouble(14, avgAppointments);
			st.setDouble(15, avgReferrals);
			st.setDouble(16, avgTreatments);
			st.setDouble(17, avgWelfare);
			st.setDouble(18, avgPatients);
			st.execute();
			st.close();
		} catch (Exception e) {
			logger.error("Error", e);
		}
		} catch (Exception e2) {
			logger.error("Error", e2);
		}
	}

	/**
	 * Writes one static patients row per Consumer: name, alpha and beta properties, and x and y
	 * location; unlike saveDoctor there is no gamma.
	 */
	private void savePatient(SimulationID simId, RuntimeAgentState agentState,
			Connection conn) {
		try {
			PreparedStatement statement = conn
					.prepareStatement("Insert into patients values (?,?,?,?,?,?,?)");
			String name = agentState.getName();
			double alpha = agentState.getNumericalAttribute("properties",
					"alpha");
			double beta = agentState.getNumericalAttribute("properties", "beta");
			double x = agentState.getNumericalAttribute("location", "x");
			double y = agentState.getNumericalAttribute("location", "y");
			statement.setString(1, simId.toString());
			statement.setString(2, simId.getGlobalNS());
			statement.setString(3, name);
			statement.setDouble(4, alpha);
			statement.setDouble(5, beta);
			statement.setDouble(6, x);
			statement.setDouble(7, y);
			statement.executeUpdate();
			statement.close();
		} catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Writes one doctors_runtime row per GP per summary step. Consultation counts are truncated to
	 * int. The "standard-effort" attribute goes into the increment column. Treatment and referral
	 * totals are split by the same "Referral" name prefix as in saveGlobals.
	 */
	private void saveRuntimeDoctor(SimulationID simId, int time,
			RuntimeAgentState agentState, Connection conn) {

		try {
			PreparedStatement stat = conn
					.prepareStatement("Insert into doctors_runtime values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			String name = agentState.getName();
			int appointments = agentState.getObjects("appointments").length;
			int consultations = (int) agentState.getNumericalAttribute(
					"internal-state", "total-consultations");
			int patients = agentState.getObjects("patients").length;
			double utility = agentState.getNumericalAttribute("internal-state",
					"utility");
			double effort = agentState.getNumericalAttribute("internal-state",
					"total-effort");
			double increment = agentState.getNumericalAttribute(
					"internal-state", "standard-effort");
			int base = (int) agentState.getNumericalAttribute(
					"internal-state", "planned-consultations");
			int optimal = (int) agentState.getNumericalAttribute(
					"internal-state", "optimal-consultations");
			double income = agentState.getNumericalAttribute("internal-state",
					"total-income");
			double welfare = agentState.getNumericalAttribute("internal-state",
					"total-welfare");

			ObjectInstanceIF[] treatmentStats = agentState
					.getObjects("actual-treatments-statistics");
			int treatments = 0;
			int referrals = 0;
			for (ObjectInstanceIF treat : treatmentStats) {
				if (treat.getName().startsWith("Referral")) {
					referrals += (int) treat.getNumericalAttribute("list", "count");
				} else {
					treatments += (int) treat.getNumericalAttribute("list", "count");
				}
			}
			stat.setString(1, simId.toString());
			stat.setString(2, simId.getGlobalNS());
			stat.setInt(3, time);
			stat.setString(4, name);
			stat.setInt(5, patients);
			stat.setInt(6, appointments);
			stat.setInt(7, consultations);
			stat.setDouble(8, utility);
			// Income is bound before effort, so the column order differs from the order the values
			// were read in.
			stat.setDouble(9, income);
			stat.setDouble(10, effort);
			stat.setDouble(11, increment);
			stat.setInt(12, base);
			stat.setInt(13, optimal);
			stat.setDouble(14, welfare);
			stat.setInt(15, treatments);
			stat.setInt(16, referrals);

			stat.execute();
			stat.close();
		} catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Writes one patients_runtime row per Consumer per summary step. It records current
	 * conditions, utility, waiting, the chosen doctor and, from the patient's known doctors, the
	 * closest one, the highest quality, and the lowest and highest waiting times.
	 */
	private void saveRuntimePatient(SimulationID simId, int time,
			RuntimeAgentState agentState, Connection conn) {

		try {
			PreparedStatement stat = conn
					.prepareStatement("Insert into patients_runtime values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			String name = agentState.getName();
			ObjectInstanceIF[] conditions = agentState.getObjects("conditions");
			String conds = "";
			// Condition names are joined with a trailing comma, for example "flu,cold,"; a patient
			// with no conditions gets the text "was not ill".
			if (conditions.length > 0) {
				for (ObjectInstanceIF cond : conditions) {
					conds += cond.getName() + ",";
				}
			} else {
				conds = "was not ill";
			}
			Point patientLoc = new Point(agentState.getNumericalAttribute(
					"location", "x"), agentState.getNumericalAttribute(
					"location", "y"));
			ObjectInstanceIF[] doctors = agentState.getObjects("doctors");
			double minDistance = Double.MAX_VALUE;
			double maxQuality = -1;
			double maxWaitingTime = -2;
			double minWaitingTime = Double.MAX_VALUE;
			ObjectInstanceIF chosenDoc = null;
			ObjectInstanceIF closestDoctor = null;
			ObjectInstanceIF best = null;
			ObjectInstanceIF waiting = null;
			// One pass finds four extremes. Strict comparisons keep the first doctor on ties.
			// Quality starts at -1, so a doctor is picked as best only if its quality is above -1.
			for (ObjectInstanceIF doc : doctors) {
				Point docLoc = new Point(doc.getNumericalAttribute("location",
						"x"), doc.getNumericalAttribute("location", "y"));
				double distance = Utils.calculateDistance(docLoc, patientLoc);
				if (distance < minDistance) {
					minDistance = distance;
					closestDoctor = doc;
				}
				double quality = doc.getNumericalAttribute("list", "quality");
				if (quality > maxQuality) {
					maxQuality = quality;
					best = doc;
				}
				double w = doc.getNumericalAttribute("list", "waiting-time");
				if (w < minWaitingTime) {
					minWaitingTime = w;
					waiting = doc;
				}
				if (w > maxWaitingTime) {
					maxWaitingTime = w;
				}
			}
			double utility = agentState.getNumericalAttribute("internal-state",
					"utility");
			int timeW = (int) agentState.getNumericalAttribute(
					"internal-state", "waiting");
			ObjectInstanceIF[] chosenDoctors = agentState
					.getObjects("chosenDoctor");
			// Only the first chosen doctor is recorded, and "---" stands in when there is none.
			if (chosenDoctors.length > 0) {
				chosenDoc = chosenDoctors[0];
			}
			String chosenDocName;
			if (chosenDoc != null) {
				chosenDocName = chosenDoc.getName();
			} else {
				chosenDocName = "---";
			}
			stat.setString(1, simId.toString());
			stat.setString(2, simId.getGlobalNS());
			stat.setInt(3, time);
			stat.setString(4, name);
			stat.setString(5, conds);
			stat.setDouble(6, utility);
			stat.setString(7, chosenDocName);
			stat.setDouble(8, minWaitingTime);
			stat.setString(9, closestDoctor.getName());
			stat.setString(10, waiting.getName());
			stat.setDouble(11, maxQuality);
			stat.setString(12, best != null ? best.getName() : "---");
			stat.setInt(13, timeW);
			stat.setDouble(14, maxWaitingTime);
			stat.execute();
			stat.close();
		} catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Writes one treatment_patterns row per GP, per step and per pattern that inherits from
	 * "Treateable-condition". This repeats the columns of saveConditions and adds the doctor name
	 * and time, so a GP's patterns can be followed over time.
	 */
	private void saveTreatmentPattern(SimulationID simId, int time,
			RuntimeAgentState agentState, Connection conn) {
		try {
			PreparedStatement statement = conn
					.prepareStatement("Insert into treatment_patterns values (?,?,?,?,?,?,?,?)");
			ObjectInstanceIF[] treatmentPatterns = agentState
					.getObjects("treatment-pattern");
			String doc = agentState.getName();
			for (ObjectInstanceIF pattern : treatmentPatterns) {
				if (pattern.inheritsFrom("Treateable-condition")) {
					String condition = pattern.getName();
					double certainty = pattern.getNumericalAttribute("list",
							"certainty");
					double effort = pattern.getNumericalAttribute("list",
							"effort");
					double stigma = pattern.getNumericalAttribute("list",
							"weight");
					statement.setString(1, simId.toString());
					statement.setString(2, simId.getGlobalNS());
					statement.setString(3, doc);
					statement.setInt(4, time);
					statement.setString(5, condition);
					statement.setDouble(6, certainty);
					statement.setDouble(7, effort);
					statement.setDouble(8, stigma);
					statement.executeUpdate();

				}
			}
			statement.close();
		} catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Writes one service_conditions row per entry in a regulator's "treatments" list, holding its
	 * name and fee. Runs from saveConfiguration, so only at step 1.
	 */
	private void saveTreatments(SimulationID simId,
			RuntimeAgentState agentState, Connection conn) {
		try {

			ObjectInstanceIF[] services = agentState.getObjects("treatments");
			PreparedStatement statement = conn
					.prepareStatement("Insert into service_conditions values (?,?,?,?)");
			for (ObjectInstanceIF treatment : services) {
				String name = treatment.getName();
				double fee = treatment.getNumericalAttribute("list", "fee");

				statement.setString(1, simId.toString());
				statement.setString(2, simId.getGlobalNS());
				statement.setString(3, name);
				statement.setDouble(4, fee);
				statement.executeUpdate();
			}
			statement.close();
		} catch (Exception e) {
			logger.error("Error", e);
		}
	}
}
