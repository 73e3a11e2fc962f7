/*
 * Holds a part label with a count, a list of room names and a probability, readable through public
 * fields or getters, and printed by toString as <label, count, rooms, probability>.
 */
package valleRo;

import java.util.ArrayList;

public class departementRoomSpecify {
	public ArrayList<String> rooms;
	public int count;
	public String partLabel;
	public double probability;
	
	/**
	 * Keeps the given room list by reference, so later changes to that list show through getRooms.
	 */
	public departementRoomSpecify(String label,int count,ArrayList<String> rooms, double proba) {
		this.rooms=rooms;
		this.count=count;
		this.partLabel=label;
		this.probability=proba;
	}
	
	public ArrayList<String> getRooms() {
		return this.rooms;
	}
	
	public int getCount() {
		return this.count;
	}
	
	public String getPartLabel(){
		return this.partLabel;
	}
	
	public double getProbability() {
		return this.probability;
	}
	
	@Override
	public String toString() {
		return "<"+this.partLabel+", "+this.count+", "+this.rooms+", "+this.probability+">";
	}
	
}
