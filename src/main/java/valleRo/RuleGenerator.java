package valleRo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import leriaObjects.Course;
import leriaObjects.Part;

import leriaRule.Rule;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Draws the rules of the courses. Each kind of rule of the file names a constraint of the USP catalogue, hard or soft,
 * the part types that it ties together and the chance that a course having parts of all these types gets it.
 */
public class RuleGenerator {

	private Random rand;
	private ArrayList<Element> kinds = new ArrayList<>();
	private ArrayList<Rule> rules = new ArrayList<>();

	public RuleGenerator(String ruleFile, int seed) {
		// A single Random serves every draw. A draw only happens when a course has all the part
		// types of a kind, so adding a course or kind shifts every later draw.
		this.rand = new Random(seed);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			NodeList kindsXML = factory.newDocumentBuilder().parse(new File(ruleFile)).getDocumentElement()
					.getElementsByTagName("rule");
			for (int i = 0; i < kindsXML.getLength(); i++) {
				this.kinds.add((Element) kindsXML.item(i));
			}
		} catch (Exception e) {
			System.out.println("Error while parsing configuration file");
			throw new IllegalArgumentException(e);
		}
	}

	public void generate(ArrayList<Course> courses) {
		for (Course course : courses) {
			for (Element kind : this.kinds) {
				// "CM,TD" gives ["CM", "TD"]. Nothing is trimmed, so a space becomes part of a
				// type.
				List<String> types = Arrays.asList(kind.getAttribute("parts").split(","));
				List<Part> parts = course.getParts().stream().filter(p -> types.contains(p.getModPedagogique())).toList();
				// The && order matters: every type must be present before a number is drawn.
				// nextDouble is in [0,1), so chance 1.0 always gives the rule and 0.0 never does.
				if (types.stream().allMatch(t -> parts.stream().anyMatch(p -> p.getModPedagogique().equals(t)))
						&& this.rand.nextDouble() < Double.parseDouble(kind.getAttribute("probability"))) {
					// The rule ties every part of a listed type, e.g. both TD parts when a course
					// has two.
					this.rules.add(new Rule(kind.getAttribute("constraint"), kind.getAttribute("type"),
							parts.stream().map(p -> p.getId().getId()).toList()));
				}
			}
		}
	}

	public ArrayList<Rule> getRules() {
		return this.rules;
	}
}
