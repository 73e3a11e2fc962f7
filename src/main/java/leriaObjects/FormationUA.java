/*
 * Gathers a formation's courses in an array that grows by one on each addCourse, with its student
 * count and a list of its groups.
 */
package leriaObjects;

import java.util.ArrayList;
import java.util.Arrays;

/** A formation (a year of a degree) of the university: its courses, its students and their groups. */
public class FormationUA {

	private String id;
	private String etape;
	private Course[] courses;
	private int nrStudents;
	private ArrayList<Group> groups = new ArrayList<>();

	/**
	 * The array starts with nrCourses null slots, and addCourse appends after them rather than
	 * filling them: with nrCourses 2, the first addCourse gives length 3 with the course at index
	 * 2.
	 */
	public FormationUA(String id, String etape, int nrCourses) {
		this.id = id;
		this.etape = etape;
		this.courses = new Course[nrCourses];
	}

	public String getId() {
		return this.id;
	}

	public String getEtape() {
		return this.etape;
	}

	public Course[] getCourses() {
		return this.courses;
	}

	public void setCourses(Course[] courses) {
		this.courses = courses;
	}

	/**
	 * Each call copies the whole array one longer, so the reference returned earlier by getCourses
	 * no longer sees new courses.
	 */
	public void addCourse(Course course) {
		this.courses = Arrays.copyOf(this.courses, this.courses.length + 1);
		this.courses[this.courses.length - 1] = course;
	}

	public int getNrStudents() {
		return this.nrStudents;
	}

	public void setNrStudents(int nrStudents) {
		this.nrStudents = nrStudents;
	}

	public ArrayList<Group> getGroups() {
		return this.groups;
	}

	public void addGroup(Group group) {
		this.groups.add(group);
	}
}
