/*
 * Holds one education entry with id, school name, stage, course and date as JavaFX string
 * properties, each read and written through a plain accessor that delegates to get or set.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class EducationObject{
    public StringProperty id,schoolname,stage,course,date;
    
    /**
     * The name argument fills schoolname, and getName and setName also use schoolname.
     */
    public EducationObject(String id,String name,String stage,String course,String date){
        this.id = new SimpleStringProperty(id);
        this.schoolname = new SimpleStringProperty(name);
        this.stage = new SimpleStringProperty(stage);
        this.course = new SimpleStringProperty(course);
        this.date = new SimpleStringProperty(date);
    }
    //setters and getters
    
    public void setID(String value){
        id.set(value);
    }
    public String getID(){
        return id.get();
    }
    
    public void setName(String value){
        schoolname.set(value);
    }
    public String getName(){
        return schoolname.get();
    }
    
    public void setStage(String value){
        stage.set(value);
    }
    public String getStage(){
        return stage.get();
    }
    
    public void setDate(String value){
        date.set(value);
    }
    public String getDate(){
        return date.get();
    }
    
    public void setCourse(String value){
        course.set(value);
    }
    public String getCourse(){
        return course.get();
    }
}
