/*
 * A student with a registered id, a label and the ids of its courses. exportXML writes a student
 * element with one course refId per course, in list order. A static counter grows with every
 * student built.
 */
package leriaObjects;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import leriaTypes.UniqueId;

public class Student {

	/** number of students made so far */
	private static int count = 0;

	private UniqueId id;
	private String label;
	private ArrayList<UniqueId> coursesRefIds;

	public Student(String id, String label, ArrayList<UniqueId> coursesRefIds) {
		this.id = new UniqueId(id);
		this.label = label;
		this.coursesRefIds = coursesRefIds;
		count++;
	}

	/**
	 * Returns the same value as getCount: 0 before any student, 3 after three.
	 */
	public static int nextId() {
		return count;
	}

	public static int getCount() {
		return count;
	}

	public UniqueId getId() {
		return this.id;
	}

	public ArrayList<UniqueId> getCoursesRefIds() {
		return this.coursesRefIds;
	}

	/** registers the student to a course, once */
	public void addCourseRefId(UniqueId course) {
		// UniqueId does not override equals, so contains matches only the very same object; two
		// UniqueIds made from one string would both be kept.
		if (!this.coursesRefIds.contains(course)) {
			this.coursesRefIds.add(course);
		}
	}

	public void exportXML(FileWriter writer) throws IOException {
		writer.write("\t<student id=\"" + this.id.getId() + "\" label=\"" + this.label + "\">\n");
		writer.write("\t\t<courses>\n");
		for (UniqueId course : this.coursesRefIds) {
			writer.write("\t\t\t<course refId=\"" + course.getId() + "\"/>\n");
		}
		writer.write("\t\t</courses>\n");
		writer.write("\t</student>\n");
	}
}
