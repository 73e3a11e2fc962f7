/*
 * Keeps the daily slots, days and weeks as strings, with a session length, and writes them as an
 * allowedSlots element three tabs deep.
 */
package leriaObjects;

import java.io.FileWriter;
import java.io.IOException;

public class AllowedSlots {

	private String dailySlots;
	private String days;
	private String weeks;
	private int sessionLength;

	public AllowedSlots(String dailySlots, String days, String weeks, int sessionLength) {
		this.dailySlots = dailySlots;
		this.days = days;
		this.weeks = weeks;
		this.sessionLength = sessionLength;
	}

	public String getDailySlots() {
		return this.dailySlots;
	}

	public String getWeeks() {
		return this.weeks;
	}

	public int getSessionLength() {
		return this.sessionLength;
	}

	/**
	 * The three strings go between the tags exactly as given, so each must already be text that is
	 * valid inside an XML element; sessionLength becomes an attribute.
	 */
	public void exportXML(FileWriter writer) throws IOException {
		writer.write("\t\t\t<allowedSlots sessionLength=\"" + this.sessionLength + "\">\n");
		writer.write("\t\t\t\t<dailySlots>" + this.dailySlots + "</dailySlots>\n");
		writer.write("\t\t\t\t<days>" + this.days + "</days>\n");
		writer.write("\t\t\t\t<weeks>" + this.weeks + "</weeks>\n");
		writer.write("\t\t\t</allowedSlots>\n");
	}
}
