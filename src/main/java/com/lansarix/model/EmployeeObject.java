/*
 * Holds one employee summary row: a record id, an employee id, three name parts, designation,
 * archive, status and a LicStatus value, all as JavaFX string properties. The constructor wraps
 * each argument, and every accessor delegates to get or set on one public property, so updates
 * through a setter reach any binding or listener on that field.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class EmployeeObject{
    
    public StringProperty id,empid,lastname,firstname,middlename,
            designation,archive,status,lictatus;
    
    /**
     * name1, name2 and name3 fill lastname, firstname and middlename in that order, so callers
     * pass the last name first.
     */
    public EmployeeObject(String id,String emp,String name1,
            String name2,String name3,String desig,String archive,String stat,
            String licstat){
        this.id = new SimpleStringProperty(id);
        this.empid = new SimpleStringProperty(emp);
        this.lastname = new SimpleStringProperty(name1);
        this.firstname = new SimpleStringProperty(name2);
        this.middlename = new SimpleStringProperty(name3);
        this.designation = new SimpleStringProperty(desig);
        this.archive = new SimpleStringProperty(archive);
        this.status = new SimpleStringProperty(stat);
        this.lictatus = new SimpleStringProperty(licstat);
        
    }
    //setters and getters
    public void setID(String value){
        id.set(value);
    }
    public String getID(){
        return id.get();
    }
    public void setEmpID(String value){
        empid.set(value);
    }
    public String getEmpID(){
        return empid.get();
    }
    public void setEmpLastName(String value){
        lastname.set(value);
    }
    public String getEmpLastName(){
        return lastname.get();
    }
    public void setEmpFirstName(String value){
        firstname.set(value);
    }
    public String getEmpFirstName(){
        return firstname.get();
    }
    public void setEmpMiddleName(String value){
        middlename.set(value);
    }
    public String getEmpMiddleName(){
        return middlename.get();
    }
    public void setDesignation(String value){
        designation.set(value);
    }
    public String getDesignation(){
        return designation.get();
    }
    /**
     * The ArchiveAt accessors read and write the archive field, keeping its value as text.
     */
    public void setArchiveAt(String value){
        archive.set(value);
    }
    public String getArchiveAt(){
        return archive.get();
    }
    public void setStatus(String value){
        status.set(value);
    }
    public String getStatus(){
        return status.get();
    }
    /**
     * The LicStatus accessors read and write the lictatus field.
     */
    public void setLicStatus(String value){
        lictatus.set(value);
    }
    public String getLicStatus(){
        return lictatus.get();
    }
}
