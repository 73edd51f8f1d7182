/*
 * Holds one employment row with id, company, pos, dateFrom and dateTo as JavaFX string properties,
 * so listeners and bindings can observe each value. The constructor wraps every argument in a new
 * SimpleStringProperty, and each getter or setter passes straight through to that property's get
 * or set, which fires change notifications.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class EmploymentObject {
	public StringProperty id;
	public StringProperty company;
	public StringProperty pos;
	public StringProperty dateFrom;
	public StringProperty dateTo;
	
	
	/**
	 * Dates stay plain strings with no parsing or ordering check, so a dateTo earlier than
	 * dateFrom, or a null, is stored unchanged.
	 */
	public EmploymentObject(String id,String company,String pos,String dateFrom,String dateTo){
		this.id = new SimpleStringProperty(id);
		this.company  = new SimpleStringProperty(company);
		this.pos	  = new SimpleStringProperty(pos);
		this.dateFrom = new SimpleStringProperty(dateFrom);
		this.dateTo	  = new SimpleStringProperty(dateTo);
		
	}
	public void setID(String id){
		this.id.set(id);
	}

	public String getID(){
		return this.id.get();
	}

	public void setCompany(String company){
		this.company.set(company);
	}

	public String getCompany(){
		return this.company.get();
	}
	
	public void setPos(String pos){
		this.pos.set(pos);
	}

	public String getPos(){
		return this.pos.get();
	}
	public void setDateFrom(String dateFrom){
		this.dateFrom.set(dateFrom);
	}

	public String getDateFrom(){
		return this.dateFrom.get();
	}
	public void setDateTo(String dateTo){
		this.dateTo.set(dateTo);
	}

	public String getDateTo(){
		return this.dateTo.get();
	}
}
