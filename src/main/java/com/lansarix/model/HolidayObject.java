/*
 * Holds one holiday row with id, date, day, description and category as JavaFX string properties.
 * The constructor builds one property per argument, and the accessors read or write those
 * properties so any bound view or listener is notified.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class HolidayObject {
	public StringProperty id;
	public StringProperty date;
	public StringProperty day;
	public StringProperty description;
	public StringProperty category;
	
	/**
	 * day is passed in separately rather than derived from date, so the caller must keep the two
	 * consistent; category is free text with no check on its value.
	 */
	public HolidayObject(String id,String date,String day,String description,String category){
		this.id	= new SimpleStringProperty(id);
		this.date	= new SimpleStringProperty(date);
		this.day  = new SimpleStringProperty(day);
		this.description = new SimpleStringProperty(description);
		this.category = new SimpleStringProperty(category);
	}

	
	
	public void setID(String id){
		this.id.set(id);
	}
	public String getID(){
		return this.id.get();
	}
	public void setDate(String date){
		this.date.set(date);
	}
	public String getDate(){
		return this.date.get();
	}
	
	public void setDay(String day){
		this.day.set(day);
	}
	public String getDay(){
		return this.day.get();
	}
	
	public void setDescription(String description){
		this.description.set(description);
	}
	public String getDescription(){
		return this.description.get();
	}
	
	public void setCategory(String category){
		this.category.set(category);
	}
	public String getCategory(){
		return this.category.get();
	}
}
