/*
 * Pairs a skill id with its name as two JavaFX string properties whose getters and setters pass
 * through to get and set, so listeners bound to them see each change.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class SkillsObject {
	public StringProperty id;
	public StringProperty name;
	public SkillsObject(String id,String name){
		this.id = new SimpleStringProperty(id);
		this.name  = new SimpleStringProperty(name);
	}
	public void setID(String id){
		this.id.set(id);
	}

	public String getID(){
		return this.id.get();
	}

	public void setName(String name){
		this.name.set(name);
	}

	public String getName(){
		return this.name.get();
	}
}
