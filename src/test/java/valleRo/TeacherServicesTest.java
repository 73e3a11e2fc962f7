/*
 * Checks that TeacherServices.randomNrteachers bases a part's teacher count on that part's
 * classes, using three classes so that the drawn interval holds only 4 and the result is fixed.
 */
package valleRo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import leriaObjects.Class;
import leriaObjects.Classes;
import leriaObjects.Part;

import org.junit.jupiter.api.Test;

class TeacherServicesTest {

	@Test
	void boundsOfTheIntervalAreSumsOfTheClassesOfThePart() {
		HashMap<String, Integer> formationDiscret = new HashMap<>();
		formationDiscret.put("L1", 0);
		TeacherServices ts = new TeacherServices(List.of(), new ArrayList<>(), "src/test/resources/teachers_plus.xml", 1, formationDiscret);
		Part part = new Part("p-TD", 12, "TD");
		part.setEtape("L1");
		part.setClasses(new Classes(new ArrayList<>(List.of(new Class("p-TD-c1", "TD,1"), new Class("p-TD-c2", "TD,2"),
				new Class("p-TD-c3", "TD,3"))), 40));
		// [$n+1,2+$n] with 3 classes: a number drawn in [4,5)
		assertEquals(4, ts.randomNrteachers(part));
	}
}
