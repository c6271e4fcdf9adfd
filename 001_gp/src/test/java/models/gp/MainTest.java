package models.gp;

import static org.junit.Assert.assertEquals;

import java.io.FileNotFoundException;

import org.junit.Test;

public class MainTest {

	@Test
	public void buildsFifteenConditionsAndSimulatesOneStep() throws Exception {
		// Rows of an earlier run are removed first, so the counts of 1 and 10 below still hold
		// when the test is repeated.
		Fixture.sql("gp", "DELETE FROM gps WHERE simid = 'test-0'", "DELETE FROM patients WHERE simid = 'test-0'");
		Fixture log = Fixture.captureLog();
		try {
			Main.main(new String[0]);
		} finally {
			// The appender is removed even when main throws, so other tests do not see this run's
			// log.
			log.close();
		}
		// Matches entries that start with the Main logger name followed by "Condition ".
		assertEquals(15, log.messages("models.gp.Main Condition ").size());
		// the GP asks the Insurer for its service conditions and is paid without errors
		assertEquals("[]", log.errors.toString());
		// the data handler of conf/gp.definition stored the market at step 1
		assertEquals("1", Fixture.sql("gp", "SELECT count(*) FROM gps WHERE simid = 'test-0'"));
		assertEquals("10", Fixture.sql("gp", "SELECT count(*) FROM patients WHERE simid = 'test-0'"));
	}

	@Test(expected = FileNotFoundException.class)
	public void aSetupThatFailsStopsTheProgram() throws Exception {
		Main main = new Main();
		// The definition file is set before setup, and a missing file must surface as
		// FileNotFoundException.
		main.file = "conf/missing.definition";
		main.setup();
	}
}
