/*
 * Pairs an employee record with a record keyed by dmid, holding both sides' names, rates and dwr
 * values plus shift-in and shift-out times, all as JavaFX string properties. Each accessor
 * delegates to get or set on one public property, so values can be read, replaced or bound.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DTREMPDMObject{
    /**
     * Rates and dwr values are kept as text, so any arithmetic on them needs parsing by the
     * caller.
     */
    public StringProperty empid,dmid,empname,dmname,emprates,
            dmrates,empdwr,dmdwr,shiftin,shiftout;
    
    /**
     * Parameter order is emprates, empdwr, dmrates, dmdwr, which differs from the field
     * declaration order emprates, dmrates, empdwr, dmdwr; positional callers must follow this
     * signature.
     */
    public DTREMPDMObject(String empid, String dmid,String empname,
            String dmname,String emprates,String empdwr,String dmrates,
            String dmdwr, String shiftin, String shiftout){
        this.empid = new SimpleStringProperty(empid);
        this.dmid = new SimpleStringProperty(dmid);
        this.empname = new SimpleStringProperty(empname);
        this.dmname = new SimpleStringProperty(dmname);
        this.emprates = new SimpleStringProperty(emprates);
        this.empdwr = new SimpleStringProperty(empdwr);
        this.dmrates = new SimpleStringProperty(dmrates);
        this.dmdwr = new SimpleStringProperty(dmdwr);
        this.shiftin = new SimpleStringProperty(shiftin);
        this.shiftout = new SimpleStringProperty(shiftout);
    }
    public void setShiftIn(String value){
        shiftin.set(value);
    }
    public String getShiftIn(){
        return shiftin.get();
    }
    public void setShiftOut(String value){
        shiftout.set(value);
    }
    public String getShiftOut(){
        return shiftout.get();
    }
    public void setEmpID(String value){
        empid.set(value);
    }
    public String getEmpID(){
        return empid.get();
    }
    public void setDmID(String value){
        dmid.set(value);
    }
    public String getDmID(){
        return dmid.get();
    }
    public void setEmpName(String value){
        empname.set(value);
    }
    public String getEmpName(){
        return empname.get();
    }
    public void setDmName(String value){
        dmname.set(value);
    }
    public String getDmName(){
        return dmname.get();
    }
    public void setDmRates(String value){
        dmrates.set(value);
    }
    public String getDmRates(){
        return dmrates.get();
    }
    public void setDmDWR(String value){
        dmdwr.set(value);
    }
    public String getDmDWR(){
        return dmdwr.get();
    }
    public void setEmpRates(String value){
        emprates.set(value);
    }
    public String getEmpRates(){
        return emprates.get();
    }
    public void setEmpDWR(String value){
        empdwr.set(value);
    }
    public String getEmpDWR(){
        return empdwr.get();
    }
}
