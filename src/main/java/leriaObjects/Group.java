/*
 * A group holding its students and classes twice: as id strings, which exportXML writes as refIds,
 * and as objects, which it never writes. Each add method touches only its own list, so nothing
 * here keeps the two kinds in step.
 */
package leriaObjects;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Group {

	private String id;
	/** ids of the students */
	private ArrayList<String> students;
	private ArrayList<Student> studentsObj;
	/** ids of the classes */
	private ArrayList<String> classes = new ArrayList<>();
	private ArrayList<Class> classObj = new ArrayList<>();

	/**
	 * Both student lists are the caller's own references, so changes made through either side are
	 * shared; the class lists start empty.
	 */
	public Group(String id, ArrayList<String> students, ArrayList<Student> studentsObj) {
		this.id = id;
		this.students = students;
		this.studentsObj = studentsObj;
	}

	public ArrayList<String> getStudents() {
		return this.students;
	}

	public void addStudent(String student) {
		this.students.add(student);
	}

	public ArrayList<Student> getStudentsObj() {
		return this.studentsObj;
	}

	public void addStudentsObj(Student student) {
		this.studentsObj.add(student);
	}

	public ArrayList<String> getClasses() {
		return this.classes;
	}

	public void addClass(String c) {
		this.classes.add(c);
	}

	public ArrayList<Class> getClassObj() {
		return this.classObj;
	}

	public void addClassObj(Class c) {
		this.classObj.add(c);
	}

	/**
	 * Writes students and then classes inside a group element one tab deep, one refId line per id
	 * in list order. Empty lists still give empty students and classes elements.
	 */
	public void exportXML(FileWriter writer) throws IOException {
		writer.write("\t<group id=\"" + this.id + "\">\n");
		writer.write("\t\t<students>\n");
		for (String student : this.students) {
			writer.write("\t\t\t<student refId=\"" + student + "\"/>\n");
		}
		writer.write("\t\t</students>\n");
		writer.write("\t\t<classes>\n");
		for (String c : this.classes) {
			writer.write("\t\t\t<class refId=\"" + c + "\"/>\n");
		}
		writer.write("\t\t</classes>\n");
		writer.write("\t</group>\n");
	}
}
