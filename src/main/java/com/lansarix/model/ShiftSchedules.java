/*
 * Holds one shift with shiftin, shiftout and a shiftDisplay text, each wrapped in a JavaFX
 * StringProperty and reached through pass-through accessors.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ShiftSchedules {
	public StringProperty id;
	public StringProperty shiftin;
	public StringProperty shiftout;
	public StringProperty shiftDisplay;
	/**
	 * shiftDisplay is supplied separately rather than built from shiftin and shiftout. Changing
	 * either time through setShiftIn or setShiftOut leaves the display text as it was until
	 * setShiftDisplay is called.
	 */
	public ShiftSchedules(String id,String shiftin,String shiftout,String shiftDisplay){
		this.id	= new SimpleStringProperty(id);
		this.shiftin  = new SimpleStringProperty(shiftin);
		this.shiftout = new SimpleStringProperty(shiftout);
		this.shiftDisplay = new SimpleStringProperty(shiftDisplay);
	}

	
	
	public void setID(String id){
		this.id.set(id);
	}
	public String getID(){
		return this.id.get();
	}
	public void setShiftIn(String shiftin){
		this.shiftin.set(shiftin);
	}
	public String getShiftIn(){
		return this.shiftin.get();
	}
	
	public void setShiftOut(String shiftout){
		this.shiftout.set(shiftout);
	}
	public String getShiftOut(){
		return this.shiftout.get();
	}
	
	public void setShiftDisplay(String shiftDisplay){
		this.shiftDisplay.set(shiftDisplay);
	}
	public String getShiftDisplay(){
		return this.shiftDisplay.get();
	}
}
