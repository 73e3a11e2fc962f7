/*
 * Holds one course of the instance and its parts, kept in the order they are added. exportXML
 * writes a course element and then has each part write itself inside it, in that same order.
 */
package leriaObjects;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import leriaTypes.UniqueId;

public class Course {

	private UniqueId id;
	private String label;
	private ArrayList<Part> parts;
	private String dpt;
	private String etape;

	public Course(String id, String label) {
		this.id = new UniqueId(id);
		this.label = label;
		this.parts = new ArrayList<>();
	}

	public UniqueId getId() {
		return this.id;
	}

	public ArrayList<Part> getParts() {
		return this.parts;
	}

	public void addPart(Part part) {
		this.parts.add(part);
	}

	public String getDpt() {
		return this.dpt;
	}

	public void setDpt(String dpt) {
		this.dpt = dpt;
	}

	public void setEtape(String etape) {
		this.etape = etape;
	}

	public void exportXML(FileWriter writer) throws IOException {
		// The ampersand is replaced first, so the entities added by the later replacements are not
		// escaped a second time. For example, a label R&D is written as R&amp;D, and an XML parser
		// reads it back as R&D.
		writer.write("\t<course id=\"" + this.id.getId() + "\" label=\"" + this.label.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "\">\n");
		for (Part part : this.parts) {
			part.exportXML(writer);
		}
		writer.write("\t</course>\n");
	}
}
