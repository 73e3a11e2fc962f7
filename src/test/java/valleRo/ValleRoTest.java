/*
 * Runs ValleRo on copies of configurationFormaquette.xml with one string swapped by plain text
 * substitution. The first copy names a slot outside the allowed slots in a distribution horaire,
 * and readConfigFile must then throw an IllegalArgumentException whose message carries the
 * HandledException text. The second copy makes MATH share 5 courses with probability 1.0, and
 * every L1 formation must then hold exactly 5 non-null courses.
 */
package valleRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import leriaObjects.FormationUA;

import org.junit.jupiter.api.Test;

class ValleRoTest {

	/**
	 * String.replace changes every occurrence, and the copy is written under target/; if from
	 * never occurs, the copy matches the original and the test no longer covers its case.
	 */
	static String maquette(String name, String from, String to) throws Exception {
		Path variant = Path.of("target/" + name);
		Files.writeString(variant, Files.readString(Path.of("configurationFormaquette.xml")).replace(from, to));
		return variant.toString();
	}

	@Test
	void readConfigFileStopsOnADistributionHoraireOfAnUnknownSlot() throws Exception {
		ValleRo mg = new ValleRo("configurationFormaquette.xml", 1, "configurationVolume.xml", 0, 0, 0, 0);
		File bad = new File(maquette("unknownSlot.xml", "{h90:0.7}", "{h45:0.7}"));
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> mg.readConfigFile(bad));
		assertTrue(e.getMessage().contains("leriaTypes.HandledException: ExceptionIdSlotDontExist : h45 don't exist in allowedSlotsName"),
				e.getMessage());
	}

	@Test
	void aFormationKeepsAllItsSharedCoursesWhenTheyOutnumberItsDrawnCourses() throws Exception {
		// L1 draws 3 or 4 courses, and MATH now shares 5 with every L1 formation
		String shared = maquette("shared.xml", "<commun id=\"MATH\" nrCours=\"1\" probability=\"0.5\">",
				"<commun id=\"MATH\" nrCours=\"5\" probability=\"1.0\">");
		ValleRo mg = new ValleRo(shared, 1, "configurationVolume.xml", 0, 0, 0, 0);
		FormationUA[] l1 = Arrays.stream(mg.getFormations()).filter(f -> f.getEtape().equals("L1")).toArray(FormationUA[]::new);
		assertTrue(l1.length > 0);
		for (FormationUA formation : l1) {
			// Only non-null entries are counted, and the formation id becomes the failure message.
			assertEquals(5, Arrays.stream(formation.getCourses()).filter(Objects::nonNull).count(), formation.getId());
		}
	}
}
