package leriaRule;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/** A rule of the instance: a constraint of the USP catalogue over the sessions of the selected parts. */
public class Rule {

	private String constraint;
	private String type;
	private List<String> partIds;

	public Rule(String constraint, String type, List<String> partIds) {
		this.constraint = constraint;
		this.type = type;
		this.partIds = partIds;
	}

	public void exportXML(FileWriter writer) throws IOException {
		writer.write("\t<rule>\n");
		for (String partId : this.partIds) {
			writer.write("\t\t<selector generator=\"(class,*)\" filters=\"(type,=,part)|(id,=," + partId + ")\"/>\n");
		}
		writer.write("\t\t<constraint name=\"" + this.constraint + "\" type=\"" + this.type + "\"/>\n");
		writer.write("\t</rule>\n");
	}
}
