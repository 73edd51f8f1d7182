/*
 * Holds a summary row with id, name, status, total posted, rate, day count and a withHP value,
 * each as a JavaFX string property behind plain get and set accessors.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DetachmentObject{
    public StringProperty id, dmName, status,withHP,totalPosted,rate,numofdays,totalAllowable;
    

    
    /**
     * Argument order is id, dmName, status, totalPosted, rate, numOfDays, withHP, which differs
     * from the field declaration order; withHP comes last.
     */
    public DetachmentObject(String id, String dmName,String status,
            String totalPosted, String rate,  String numOfDays,String withHP){
        
        this.id = new SimpleStringProperty(id);
        this.dmName = new SimpleStringProperty(dmName);
        this.status = new SimpleStringProperty(status);
        this.totalPosted = new SimpleStringProperty(totalPosted);
        this.rate = new SimpleStringProperty(rate);
        this.numofdays = new SimpleStringProperty(numOfDays);
        this.withHP = new SimpleStringProperty(withHP);
    }
    //setters and getters
    
     public void setID(String value){
        id.set(value);
    }
    public String getID(){
        return id.get();
    }
    public void setDmName(String value){
        dmName.set(value);
    }
    public String getDmName(){
        return dmName.get();
    }
    public void setStatus(String value){
         status.set(value);
    }
    public String getStatus(){
        return status.get();
    }
    /**
     * The Posted accessors read and write totalPosted.
     */
    public void setPosted(String value){
         totalPosted.set(value);
    }
    public String getPosted(){
        return totalPosted.get();
    }
    public void setRate(String value){
         rate.set(value);
    }
    public String getRate(){
        return rate.get();
    }
     /**
      * The TAPR accessors read and write withHP; no field of that name exists.
      */
     public void setTAPR(String value){
         withHP.set(value);
    }
    public String getTAPR(){
        return withHP.get();
    }
    public void setNumOfDays(String value){
         numofdays.set(value);
    }
    public String getNumOfDays(){
        return numofdays.get();
    }
   
    

}
