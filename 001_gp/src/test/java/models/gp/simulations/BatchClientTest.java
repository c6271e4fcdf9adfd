/*
 * Runs BatchClient against localhost and checks its LocalRun log and its rt_doctor rows. The
 * shared cleanup removes the day's rows afterwards.
 */
package models.gp.simulations;

import static org.junit.Assert.assertEquals;

import models.gp.Fixture;

import org.junit.AfterClass;
import org.junit.Test;

public class BatchClientTest {

	@AfterClass
	public static void clear() throws Exception {
		TestClientTest.clear();
	}

	@Test
	public void runsTheBatchSubmittedToLocalhost() throws Exception {
		Fixture log = TestClientTest.run(() -> {
			try {
				BatchClient.main(new String[] { "localhost" });
			} catch (Exception e) {
				// Runnable.run cannot throw checked exceptions, so they are wrapped.
				throw new IllegalStateException(e);
			}
		});
		TestClientTest.assertEveryStepOfEverySample(log, "models.gp.simulations.LocalRun");
		assertEquals("6", TestClientTest.count("rt_doctor", "0.0", "time IN (7, 14)"));
	}
}
