/*
 * Pairs a teacher count with a room count; TeacherServices multiplies each allowed teacher's
 * session count by nrTeacher.
 */
package valleRo;

public class dimensionPart {
	
	public int nrTeacher;
	public int nrRooms;
	
	public dimensionPart(int t,int r) {
		this.nrTeacher=t;
		this.nrRooms=r;
	}
	
}
