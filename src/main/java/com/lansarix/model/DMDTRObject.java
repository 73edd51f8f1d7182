/*
 * Holds one row of daily time data for an employee under a dmid, mixing string properties for ids,
 * names, day and overtime totals, shift times, rates and pay frequency with boolean properties for
 * flags such as posted, present, rest day and approved. Each accessor delegates to get or set on
 * one property. Three of the flags (rest day, posted and withHP) also return the property object
 * itself, so a caller can listen on it or bind to it instead of polling the getter.
 */
package com.lansarix.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DMDTRObject{
    
    /**
     * Numeric values such as totalDays, ndiff and totalOT are stored as text, and isReliever is a
     * string rather than a boolean, unlike the flags declared below.
     */
    public StringProperty dmid, empid,empname,totalDays,ndiff,shiftin
            ,shiftout,customrates,customdwr,isReliever, totalOT,payFreq;
    
    /**
     * isRD is the rest-day flag; its accessors use the name RestDay rather than RD.
     */
    public BooleanProperty withHP,isPosted,isNewPosted,isPresent,isRD,isApproved;
    
    /**
     * Argument order differs from field order: customrates and customdwr come before shiftin and
     * shiftout, and isReliever, totalOT and payFreq sit between isRD and isApproved, so positional
     * calls must follow this signature and not the field list.
     */
    public DMDTRObject(String dmid,String empid,String empname,
            String totalDays,String ndiff,String customrates,String customdwr
            ,String shiftin, String shiftout,boolean withHP,boolean isPosted,
            boolean isNewPosted,boolean isPresent,boolean isRD
            ,String isReliever, String totalOT,String payFreq,boolean isApproved) {
        
        this.dmid = new SimpleStringProperty(dmid);
        this.empid = new SimpleStringProperty(empid);
        this.empname = new SimpleStringProperty(empname);
        this.totalDays = new SimpleStringProperty(totalDays);
        this.ndiff = new SimpleStringProperty(ndiff);
        this.customrates = new SimpleStringProperty(customrates);
        this.customdwr = new SimpleStringProperty(customdwr);
        this.shiftin = new SimpleStringProperty(shiftin);
        this.shiftout = new SimpleStringProperty(shiftout);
        this.withHP = new SimpleBooleanProperty(withHP);
        this.isPosted = new SimpleBooleanProperty(isPosted);
        this.isNewPosted = new SimpleBooleanProperty(isNewPosted);
        this.isPresent = new SimpleBooleanProperty(isPresent);
        this.isRD = new SimpleBooleanProperty(isRD);
        this.isReliever = new SimpleStringProperty(isReliever);
        this.totalOT = new SimpleStringProperty(totalOT);
        this.payFreq = new SimpleStringProperty(payFreq);
        this.isApproved = new SimpleBooleanProperty(isApproved);
    }
    
    //-----------------Setters and Getters-------------------------------------
    public void setIsReliever(String value){
        isReliever.set(value);
    }
    /**
     * Returns the stored string, not a boolean, despite the is prefix, so it cannot be used
     * directly as a condition.
     */
    public String isReliever(){
        return isReliever.get();
    }
    public void setTotalOT(String value){
        totalOT.set(value);
    }
    public String getTotalOT(){
        return totalOT.get();
    }
    public void setisNewPosted(boolean value){
        isNewPosted.set(value);
    }
    public boolean isNewPosted(){
        return isNewPosted.get();
    }
    public void setisPresent(boolean value){
        isPresent.set(value);
    }
    public boolean isPresent(){
        return isPresent.get();
    }
    public void setisApproved(boolean value){
        isApproved.set(value);
    }
    public boolean isApproved(){
        return isApproved.get();
    }
    public void setIsRestDay(boolean value){
        isRD.set(value);
    }
    public boolean isRestDay(){
        return isRD.get();
    }
    /**
     * Returns the live property rather than its value, so a binding made on it sees later
     * setIsRestDay calls, and a bidirectional binding can also change the flag.
     */
    public BooleanProperty isRestDayProperty(){
        return isRD;
    }
    public void setisPosted(boolean value){
        isPosted.set(value);
    }
    public boolean isPosted(){
        return isPosted.get();
    }
    /**
     * Same pattern as isRestDayProperty: listeners on the returned property fire when setisPosted
     * changes the value.
     */
    public BooleanProperty isPostedProperty(){
        return isPosted;
    }
    public void setWithHP(boolean value){
        withHP.set(value);
    }
    public boolean isWithHP(){
        return withHP.get();
    }
    public BooleanProperty withHPProperty(){
        return withHP;
    }
    public void setTotalDays(String totaldays){
        totalDays.set(totaldays);
    }
    public String getTotalDays(){
        return totalDays.get();
    }
    /**
     * The TotalNDiff accessors read and write the ndiff field.
     */
    public void setTotalNDiff(String value){
        ndiff.set(value);
    }
    public String getTotalNDiff(){
        return ndiff.get();
    }
    public void setDmID(String value){
        dmid.set(value);
    }
    public String getDmID(){
        return dmid.get();
    }
    public void setEmpID(String value){
        empid.set(value);
    }
    public String getEmpID(){
        return empid.get();
    }
    public void setEmpName(String value){
        empname.set(value);
    }
    public String getEmpName(){
        return empname.get();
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
    public void setCustomRates(String value){
        customrates.set(value);
    }
    public String getCustomRates(){
        return customrates.get();
    }
    public void setCustomDWR(String value){
        customdwr.set(value);
    }
    public String getCustomDWR(){
        return customdwr.get();
    }
    public void setPayFreq(String value){
         payFreq.set(value);
    }
    public String getPayFreq(){
        return payFreq.get();
    }
    
}
