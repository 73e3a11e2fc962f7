/*
 * Groups the teachers allowed for a set of sessions with a sessionTeachers range. exportXML writes
 * the allowedTeachers element, and each AllowedTeacher writes its own child line.
 */
package leriaObjects;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import leriaTypes.IntegerRange;

public class AllowedTeachers {

	private List<AllowedTeacher> allowedTeachers;
	private IntegerRange sessionTeachers;

	public AllowedTeachers(List<AllowedTeacher> allowedTeachers, IntegerRange sessionTeachers) {
		this.allowedTeachers = allowedTeachers;
		this.sessionTeachers = sessionTeachers;
	}

	public List<AllowedTeacher> getAllowedTeachers() {
		return this.allowedTeachers;
	}

	public void exportXML(FileWriter writer) throws IOException {
		// With no teacher nothing is written, so the element never appears empty.
		if (this.allowedTeachers.isEmpty()) {
			return;
		}
		writer.write("\t\t\t<allowedTeachers sessionTeachers=\"" + this.sessionTeachers.getValue() + "\">\n");
		for (AllowedTeacher teacher : this.allowedTeachers) {
			teacher.exportXML(writer);
		}
		writer.write("\t\t\t</allowedTeachers>\n");
	}
}
