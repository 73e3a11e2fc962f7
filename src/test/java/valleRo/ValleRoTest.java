package valleRo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ValleRoTest {

	@Test
	void readConfigFileReportsADistributionHoraireOfAnUnknownSlot() throws Exception {
		ValleRo mg = new ValleRo("configurationFormaquette.xml", 1, "configurationVolume.xml", 0, 0, 0, 0);
		Path bad = Path.of("target/unknownSlot.xml");
		Files.writeString(bad, Files.readString(Path.of("configurationFormaquette.xml")).replace("{h90:0.7}", "{h45:0.7}"));
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try {
			mg.readConfigFile(new File(bad.toString()));
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("Error while parsing configuration file"));
		assertTrue(printed.toString().contains("leriaTypes.HandledException: ExceptionIdSlotDontExist : h45 don't exist in allowedSlotsName"),
				printed.toString());
	}
}
