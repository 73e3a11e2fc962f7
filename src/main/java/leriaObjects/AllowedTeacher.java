/*
 * Links a teacher id to a number or range of sessions, written as one teacher line inside
 * allowedTeachers.
 */
package leriaObjects;

import java.io.FileWriter;
import java.io.IOException;

import leriaTypes.IntegerRange;
import leriaTypes.UniqueId;

public class AllowedTeacher {

	private UniqueId refId;
	private IntegerRange nrSessions;

	public AllowedTeacher(String teacherId, IntegerRange nrSessions) {
		// find only returns ids made before, so the teacher must exist first; otherwise refId is
		// null and exportXML throws.
		this.refId = UniqueId.find(teacherId);
		this.nrSessions = nrSessions;
	}

	public UniqueId getRefId() {
		return this.refId;
	}

	public IntegerRange getNrSessions() {
		return this.nrSessions;
	}

	public void exportXML(FileWriter writer) throws IOException {
		writer.write("\t\t\t\t<teacher refId=\"" + this.refId.getId() + "\" nrSessions=\"" + this.nrSessions.getValue() + "\"/>\n");
	}
}
