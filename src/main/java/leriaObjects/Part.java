/*
 * Holds one part of a course: its id, its number of sessions and its label, plus optional class,
 * slot, room and teacher sections that are set after construction. It also carries fields that
 * other code reads, such as modPedagogique, which RuleGenerator matches against the part types of
 * a rule kind. exportXML writes a part element and nests inside it each section that has been set,
 * in the order classes, slots, rooms, teachers.
 */
package leriaObjects;

import java.io.FileWriter;
import java.io.IOException;

import leriaTypes.UniqueId;
import valleRo.dimensionPart;

public class Part {

	private UniqueId id;
	private int nrSessions;
	private String label;
	private Classes classes;
	private AllowedSlots allowedSlots;
	private AllowedRooms allowedRooms;
	private AllowedTeachers allowedTeachers;
	private String modPedagogique;
	private String etape;
	private String dpt;
	/** id of the parent part, "" when there is none */
	private String parent = "";
	private dimensionPart dp;
	private boolean sameTeacherBroken;

	/**
	 * The four sections start as null, so a part exported before its setters are called is written
	 * with no nested sections.
	 */
	public Part(String id, int nrSessions, String label) {
		this.id = new UniqueId(id);
		this.nrSessions = nrSessions;
		this.label = label;
	}

	public UniqueId getId() {
		return this.id;
	}

	public String getLabel() {
		return this.label;
	}

	public int getNrSessions() {
		return this.nrSessions;
	}

	public Classes getClasses() {
		return this.classes;
	}

	public void setClasses(Classes classes) {
		this.classes = classes;
	}

	public AllowedSlots getAllowedSlots() {
		return this.allowedSlots;
	}

	public void setAllowedSlots(AllowedSlots allowedSlots) {
		this.allowedSlots = allowedSlots;
	}

	public AllowedRooms getAllowedRooms() {
		return this.allowedRooms;
	}

	public void setAllowedRooms(AllowedRooms allowedRooms) {
		this.allowedRooms = allowedRooms;
	}

	public AllowedTeachers getAllowedTeachers() {
		return this.allowedTeachers;
	}

	public void setAllowedTeachers(AllowedTeachers allowedTeachers) {
		this.allowedTeachers = allowedTeachers;
	}

	public String getModPedagogique() {
		return this.modPedagogique;
	}

	/**
	 * RuleGenerator keeps only the parts whose value is one of a rule kind's types. A part left at
	 * null is therefore never selected by any rule.
	 */
	public void setModPedagogique(String modPedagogique) {
		this.modPedagogique = modPedagogique;
	}

	public String getEtape() {
		return this.etape;
	}

	public void setEtape(String etape) {
		this.etape = etape;
	}

	public String getDpt() {
		return this.dpt;
	}

	public void setDpt(String dpt) {
		this.dpt = dpt;
	}

	public String getParent() {
		return this.parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public dimensionPart getDp() {
		return this.dp;
	}

	public void setDp(dimensionPart dp) {
		this.dp = dp;
	}

	public void setSameTeacherBroken(boolean sameTeacherBroken) {
		this.sameTeacherBroken = sameTeacherBroken;
	}

	/**
	 * A section is written only when it is non-null. An unset section is left out of the part
	 * element rather than raising an error, and the rest keep their fixed relative order.
	 */
	public void exportXML(FileWriter writer) throws IOException {
		writer.write("\t\t<part id=\"" + this.id.getId() + "\" nrSessions=\"" + this.nrSessions + "\" label=\"" + this.label + "\">\n");
		if (this.classes != null) {
			this.classes.exportXML(writer);
		}
		if (this.allowedSlots != null) {
			this.allowedSlots.exportXML(writer);
		}
		if (this.allowedRooms != null) {
			this.allowedRooms.exportXML(writer);
		}
		if (this.allowedTeachers != null) {
			this.allowedTeachers.exportXML(writer);
		}
		writer.write("\t\t</part>\n");
	}
}
