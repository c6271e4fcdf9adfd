/*
 * Runs LocalTest for 14 steps with 30 patients, three GPs and capitation rates 0.0 and 1.0 through
 * the framework's batch manager. It then counts the rows each sample stored in the database gp.
 */
package models.gp.simulations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gsim.core.CoreFactory;
import gsim.util.GSimProperties;

import models.gp.Fixture;

import org.junit.Test;

/**
 * LocalTest through the batch manager, as TestClient hands over LocalRun; StatisticsAgent_0 stores its rows
 * in the database gp of conf/conf.properties.
 */
public class LocalTestTest {

	private static final String[] TABLES = { "treatable_conditions", "gps", "patients", "service_conditions",
			"globals", "doctors_runtime", "treatment_patterns", "patients_runtime" };

	private static String count(String table, String cap, String condition) throws Exception {
		// Rows are matched on one sample's exact id, such as 0904_gp=3_cap=0.0_patients=30-0. The
		// condition is parenthesised so that an OR inside it stays within the AND.
		return Fixture.sql("gp", "SELECT count(*) FROM " + table + " WHERE simid = '0904_gp=3_cap=" + cap
				+ "_patients=30-0' AND (" + condition + ")");
	}

	@Test
	public void rulesBasedBatchRunsAndStoresItsRows() throws Exception {
		for (String table : TABLES) {
			// The LIKE pattern clears the rows of every capitation sample before the run.
			Fixture.sql("gp", "DELETE FROM " + table + " WHERE simid LIKE '0904_gp=3_cap=%'");
		}
		GSimProperties<String, Object> conf = Fixture.conf();
		LocalTest sim = new LocalTest();
		sim.setSteps(14);
		sim.setPatientCount(30);
		sim.setPatientAlpha(0.2);
		sim.setPatientBeta(1.0);
		sim.setPatientGamma(0.5);
		sim.setDoctorAlpha(0.4);
		sim.setDoctorBeta(0.3);
		sim.setDoctorGamma(0.3);
		sim.setConditionCount(10);
		// One density sample starting at 3 GPs and two capitation samples on an interval up to 1.0
		// give exactly the two ids the loop below checks, cap=0.0 and cap=1.0.
		sim.setSamplesDensityCount(1);
		sim.setSamplesDensityMin(3);
		sim.setSamplesCapitationCount(2);
		sim.setTypeCapitationSample(LocalTest.TYPES.INTERVAL);
		sim.setSamplesCapitationMax(1.0);
		sim.setConf(conf);
		CoreFactory.getInstance().createCore().createBatchManager(sim, conf).start();

		for (String cap : new String[] { "0.0", "1.0" }) {
			assertEquals("3", count("gps", cap, "true"));
			assertEquals("30", count("patients", cap, "true"));
			assertEquals("10", count("treatable_conditions", cap, "true"));
			// Times 5 and 10 give one globals row each, 3 × 2 = 6 doctors rows, and 30 patient
			// rows per time.
			assertEquals("2", count("globals", cap, "time IN (5, 10)"));
			assertEquals("6", count("doctors_runtime", cap, "time IN (5, 10)"));
			assertEquals("30", count("patients_runtime", cap, "time = 5"));
			assertEquals("30", count("patients_runtime", cap, "time = 10"));
			assertEquals("60", count("treatment_patterns", cap, "true"));
			assertTrue(Integer.parseInt(count("doctors_runtime", cap, "treatments > 0")) > 0);
			assertTrue(Integer.parseInt(count("doctors_runtime", cap, "referrals > 0")) > 0);
			assertTrue(Integer.parseInt(count("doctors_runtime", cap, "income > 0")) > 0);
		}
		// Each of the 10 conditions has a positive fee at capitation 0 and a fee of 0 at
		// capitation 1.
		assertEquals("10", count("service_conditions", "0.0", "fee > 0"));
		assertEquals("10", count("service_conditions", "1.0", "fee = 0"));
	}
}
