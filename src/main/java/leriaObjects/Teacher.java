/*
 * A teacher with an id registered as a UniqueId, a label and a department set later. exportXML
 * writes only id and label, as a teacher element one tab deep.
 */
package leriaObjects;

import java.io.FileWriter;
import java.io.IOException;

import leriaTypes.UniqueId;

public class Teacher {

	private UniqueId id;
	private String label;
	/**
	 * Null until setDepartement is called, unlike Room's dpt, which starts empty.
	 */
	private String departement;
	/** position of the teacher in the list of teachers */
	public int count;

	public Teacher(String id, String label) {
		this.id = new UniqueId(id);
		this.label = label;
	}

	public UniqueId getId() {
		return this.id;
	}

	public String getDepartement() {
		return this.departement;
	}

	public void setDepartement(String departement) {
		this.departement = departement;
	}

	public void exportXML(FileWriter writer) throws IOException {
		writer.write("\t<teacher id=\"" + this.id.getId() + "\" label=\"" + this.label + "\"/>\n");
	}
}
