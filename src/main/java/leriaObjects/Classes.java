/*
 * An ordered list of classes sharing one maxHeadCount. addClass appends to the very list given to
 * the constructor, and exportXML writes the classes in that order inside a classes element.
 */
package leriaObjects;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Classes {

	private ArrayList<Class> classes;
	private int maxHeadCount;

	public Classes(ArrayList<Class> classes, int maxHeadCount) {
		this.classes = classes;
		this.maxHeadCount = maxHeadCount;
	}

	public ArrayList<Class> getClasses() {
		return this.classes;
	}

	public void addClass(Class c) {
		this.classes.add(c);
	}

	public void exportXML(FileWriter writer) throws IOException {
		writer.write("\t\t\t<classes maxHeadCount=\"" + this.maxHeadCount + "\">\n");
		for (Class c : this.classes) {
			c.exportXML(writer);
		}
		writer.write("\t\t\t</classes>\n");
	}
}
