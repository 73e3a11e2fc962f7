/*
 * Builds courses in memory, runs RuleGenerator on a test rule file and compares the exported rules
 * with the expected XML text, character for character.
 */
package valleRo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import leriaObjects.Course;
import leriaObjects.Part;

import org.junit.jupiter.api.Test;

class RuleGeneratorTest {

	/**
	 * Each part gets the id <course>-p<type>, 12 sessions, and its type as both label and
	 * modPedagogique, which is the field the generator matches.
	 */
	static Course course(String id, String... types) {
		Course course = new Course(id, "INFO,L1");
		for (String type : types) {
			Part part = new Part(id + "-p" + type, 12, type);
			part.setModPedagogique(type);
			course.addPart(part);
		}
		return course;
	}

	@Test
	void aKindOfChanceOneGoesToEveryCourseWithItsPartTypesAndOfChanceZeroToNone() throws Exception {
		RuleGenerator rg = new RuleGenerator("src/test/resources/rules_1_0.xml", 3);
		// Only c1 and c4 have both a CM and a TD part. c2 lacks TD and c3 has no parts, so neither
		// can match a kind that ties CM to TD.
		rg.generate(new ArrayList<>(List.of(course("c1", "CM", "TD", "TP"), course("c2", "CM", "TP"), course("c3"),
				course("c4", "CM", "TD"))));
		Path out = Path.of("target/rules.xml");
		try (FileWriter writer = new FileWriter(out.toFile())) {
			for (leriaRule.Rule rule : rg.getRules()) {
				rule.exportXML(writer);
			}
		}
		// Rules come out in course order, and within a rule the parts keep their order in the
		// course. c1's TP part is not selected because the kind names only CM and TD.
		assertEquals("\t<rule>\n"
				+ "\t\t<selector generator=\"(class,*)\" filters=\"(type,=,part)|(id,=,c1-pCM)\"/>\n"
				+ "\t\t<selector generator=\"(class,*)\" filters=\"(type,=,part)|(id,=,c1-pTD)\"/>\n"
				+ "\t\t<constraint name=\"same_rooms\" type=\"hard\"/>\n"
				+ "\t</rule>\n"
				+ "\t<rule>\n"
				+ "\t\t<selector generator=\"(class,*)\" filters=\"(type,=,part)|(id,=,c4-pCM)\"/>\n"
				+ "\t\t<selector generator=\"(class,*)\" filters=\"(type,=,part)|(id,=,c4-pTD)\"/>\n"
				+ "\t\t<constraint name=\"same_rooms\" type=\"hard\"/>\n"
				+ "\t</rule>\n", Files.readString(out));
	}
}
