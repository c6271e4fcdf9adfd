/*
 * Runs TestClient once for the whole class, then checks its log and the statistics tables of
 * gp_model_2 for both capitation samples. The static helpers run, clear, count and
 * assertEveryStepOfEverySample are shared with BatchClientTest. Every simid starts with RUN, so
 * rows are found and removed by today's date.
 */
package models.gp.simulations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import models.gp.Fixture;
import models.gp.common.HibernateUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One run of TestClient (conf/experiments.properties: 3 GPs, 30 patients, 14 steps, capitation 0 and 1),
 * and the statistics that StatisticsAgent stored of it in gp_model_2.
 */
public class TestClientTest {

	static final String[] TABLES = { "rt_patient_detail", "rt_patient", "rt_doctor", "treatment_pattern", "fees",
			"condition_treatment", "treatment", "condition", "doctor", "patient" };

	/**
	 * DateFormat style 3 is SHORT, so with the German locale the date part reads as
	 * day.month.two-digit year and changes at midnight.
	 */
	static final String RUN = "RL-3_" + DateFormat.getDateInstance(3, Locale.GERMANY).format(new Date()) + "_gp=3_cap=";

	private static Fixture log;

	/**
	 * Removes what a run of the same day stored, so that the batch can run again that day.
	 */
	@AfterClass
	public static void clear() throws Exception {
		for (String table : TABLES) {
			Fixture.sql("gp_model_2", "DELETE FROM " + table + " WHERE simid LIKE '" + RUN + "%'");
		}
	}

	/**
	 * Removes what an earlier run of the same day stored, runs the program, keeps its log.
	 */
	static Fixture run(Runnable program) throws Exception {
		HibernateUtil.getSessionFactory(); // creates the tables on a new database
		clear();
		Fixture log = Fixture.captureLog();
		try {
			// The program runs on the calling thread, and whatever it throws passes on after the
			// appender is removed.
			program.run();
		} finally {
			log.close();
		}
		return log;
	}

	static String count(String table, String cap, String condition) throws Exception {
		// Matches one sample's exact id, for example RUN + 0.0 + _patients=30-0.
		return Fixture.sql("gp_model_2", "SELECT count(*) FROM " + table + " WHERE simid = '" + RUN + cap
				+ "_patients=30-0' AND (" + condition + ")");
	}

	static void assertEveryStepOfEverySample(Fixture log, String logger) {
		for (String cap : new String[] { "0.0", "1.0" }) {
			for (int step = 1; step <= 14; step++) {
				String message = logger + " Instance uid " + RUN + cap + "_patients=30-0, step " + step;
				// messages returns every entry that starts with the text; contains then demands
				// one entry exactly equal to it.
				assertTrue(message, log.messages(message).contains(message));
			}
			// The finished message is matched without the -0 suffix and must appear exactly once
			// per sample.
			assertEquals(1, log.messages(logger + " Simulation finished " + RUN + cap + "_patients=30").size());
		}
	}

	@BeforeClass
	public static void runTestClient() throws Exception {
		// @BeforeClass runs the batch only once; each test reads its log and rows, and @AfterClass
		// clears them.
		log = run(() -> {
			try {
				TestClient.main(new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void runsEveryStepOfEverySample() {
		assertEveryStepOfEverySample(log, "models.gp.simulations.LocalRun");
	}

	@Test
	public void gpsTreatReferAndArePaidByTheInsurer() throws Exception {
		for (String cap : new String[] { "0.0", "1.0" }) {
			assertTrue(Integer.parseInt(count("rt_doctor", cap, "treatmentcount > 0")) > 0);
			assertTrue(Integer.parseInt(count("rt_doctor", cap, "referralcount > 0")) > 0);
			assertTrue(Integer.parseInt(count("rt_doctor", cap, "income > 0")) > 0);
		}
		// pure capitation: one unit per listed patient, no fees
		assertEquals("0", count("rt_doctor", "1.0", "income <> listsize"));
	}

	@Test
	public void statisticsAgentStoresTheMarketAndItsWeeks() throws Exception {
		for (String cap : new String[] { "0.0", "1.0" }) {
			assertEquals("3", count("doctor", cap, "true"));
			assertEquals("30", count("patient", cap, "true"));
			assertEquals("10", count("condition_treatment", cap, "p_certainty > 0"));
			// Weeks end at times 7 and 14, giving 3 doctors × 2 = 6 rows and 30 patients × 2 = 60
			// rows.
			assertEquals("6", count("rt_doctor", cap, "time IN (7, 14)"));
			assertEquals("60", count("rt_patient", cap, "time IN (7, 14)"));
		}
		assertEquals("10", count("fees", "0.0", "fee > 0"));
		assertEquals("10", count("fees", "1.0", "fee = 0"));
	}

	@Test(timeout = 60000)
	public void aSampleWhoseMarketCannotBeBuiltDoesNotHoldUpTheNext() {
		// There is no assertion: the test passes when execute returns within 60 seconds without
		// throwing, even though the file does not exist.
		LocalRun sim = new LocalRun();
		sim.setFile("conf/missing.definition");
		sim.setSamplesDensityCount(1);
		sim.setSamplesCapitationCount(2);
		sim.setTypeCapitationSample(LocalRun.TYPES.INTERVAL);
		sim.execute();
	}

	@Test
	public void dataModelIsReadBack() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture what the two methods print and is restored in finally.
		System.setOut(new PrintStream(printed));
		try {
			new TestClient().testDataModel0();
			new TestClient().testDataModel();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Treatment for treatable-condition-9"));
		assertTrue(printed.toString().contains("patient29,14"));
	}
}
