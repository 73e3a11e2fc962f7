package valleRo;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the volume file: for a formation (etape) and a composition of parts (e.g. CM-TD-TP), one or more sets of
 * sessions per week of each part type, each with its probability (e.g. {CM:1.5},{TD:1},{TP:1}).
 */
public class CreateDistributionForVolume {

	/** etape and composition -> drawing of one of their volume sets */
	private HashMap<String, DistributionGenerator> volumeSets = new HashMap<>();
	/** volume set -> sessions per week of each part type */
	private HashMap<String, PartsVolumeDistribution> volumes = new HashMap<>();

	public CreateDistributionForVolume(String volumeFile, int seed) {
		// One Random seeded once hands each etape and composition its own generator seed. Seeds
		// follow the order in which keys first appear in the file, so the same file and seed give
		// the same draws.
		Random rand = new Random(seed);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities of the file are neither fetched nor expanded.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			Element root = factory.newDocumentBuilder().parse(new File(volumeFile)).getDocumentElement();
			// "{CM:1.5}" gives group 1 "CM" and group 2 "1.5". Both sides of the dot are optional,
			// so "{CM:}" also matches, and parsing its empty number throws.
			Pattern pattern = Pattern.compile("\\{(\\w+):(\\d*\\.?\\d*)\\}");
			NodeList volumesXML = root.getElementsByTagName("volume");
			for (int i = 0; i < volumesXML.getLength(); i++) {
				Element volume = (Element) volumesXML.item(i);
				// Key such as "L1:CM-TD-TP". getIDFormation rebuilds it the same way.
				String key = volume.getAttribute("etape") + ":" + volume.getAttribute("composition");
				if (!this.volumeSets.containsKey(key)) {
					this.volumeSets.put(key, new DistributionGenerator(rand.nextInt()));
				}
				// The volume's index in the file is its id in both maps. A missing or non-numeric
				// probability throws and is rethrown below.
				this.volumeSets.get(key).addID(i + "", Double.parseDouble(volume.getAttribute("probability")));
				HashMap<String, Double> sessions = new HashMap<>();
				Matcher m = pattern.matcher(volume.getTextContent());
				while (m.find()) {
					// A type written twice in one volume keeps its last value.
					sessions.put(m.group(1), Double.parseDouble(m.group(2)));
				}
				this.volumes.put(i + "", new PartsVolumeDistribution(sessions));
			}
		} catch (Exception e) {
			System.out.println("Error while parsing configuration file");
			// Any read, parse or number failure ends construction, with the cause attached.
			throw new IllegalArgumentException(e);
		}
	}

	/** @return the sessions per week of a course of this etape and composition of parts, drawn among the sets of the file */
	public PartsVolumeDistribution getIDFormation(String etape, String composition) {
		// An etape and composition pair absent from the file has no generator here, and the call
		// fails on null.
		return this.volumes.get(this.volumeSets.get(etape + ":" + composition).getRandomID());
	}
}
