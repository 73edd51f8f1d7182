/*
 * Holds a user row with id, un and role as JavaFX string properties, each created in the
 * constructor and reached through pass-through accessors.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class UsersObject {
	public StringProperty id;
	public StringProperty un;
	public StringProperty role;
	public UsersObject(String id,String un,String role){
		this.id = new SimpleStringProperty(id);
		this.un  = new SimpleStringProperty(un);
		this.role = new SimpleStringProperty(role);
	}
	
	/**
	 * The accessors here are spelled with a capital first letter, such as SetID and GetUN, so
	 * callers must use these exact names.
	 */
	public void SetID(String id){
		this.id.set(id);
	}
	public String GetID(){
		return this.id.get();
	}
	public void SetUN(String un){
		this.un.set(un);
	}
	public String GetUN(){
		return this.un.get();
	}
	public void SetRole(String role){
		this.role.set(role);
	}
	public String GetRole(){
		return this.role.get();
	}
}
