/*
 * Holds one collection record as ten JavaFX string properties, so each value can be observed or
 * bound as well as read and written through plain accessors. The constructor wraps every argument
 * in a new SimpleStringProperty, and each setter or getter delegates to set or get on one
 * property, so a change made through a setter reaches any listener or binding attached to the
 * matching public field.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CollectionObject{
     /**
      * The fields are public, so code can bind to them directly; all values, including amounts,
      * dates and the approval value, are kept as text and are never parsed or checked here.
      */
     public StringProperty id,collDate,collType,collReceivedFrom,collChkNum,
             collDSNum,collDateDeposited,collAmount,collDepSlip,isApproved;
    public CollectionObject(String id,String collDate,String collType,
            String collReceivedFrom,String collChkNum,String collDSNum,
            String collDateDeposited,String collAmount,String collDepSlip,
            String isApproved) {
        this.id = new SimpleStringProperty(id);
        this.collDate = new SimpleStringProperty(collDate);
        this.collType = new SimpleStringProperty(collType);
        this.collReceivedFrom = new SimpleStringProperty(collReceivedFrom);
        this.collChkNum = new SimpleStringProperty(collChkNum);
        this.collDSNum = new SimpleStringProperty(collDSNum);
        this.collDateDeposited = new SimpleStringProperty(collDateDeposited);
        this.collAmount = new SimpleStringProperty(collAmount);
        this.collDepSlip = new SimpleStringProperty(collDepSlip);
        this.isApproved = new SimpleStringProperty(isApproved);
    }
    //setters and getters
    public void setID(String value){
        id.set(value);
    }
    public String getID(){
        return id.get();
    }
    public void setCollDate(String value){
        collDate.set(value);
    }
    public String getCollDate(){
        return collDate.get();
    }
    public void setCollType(String value){
        collType.set(value);
    }
    public String getCollType(){
        return collType.get();
    }
    public void setCollReceivedFrom(String value){
        collReceivedFrom.set(value);
    }
    public String getCollReceivedFrom(){
        return collReceivedFrom.get();
    }
    public void setCollChkNum(String value){
        collChkNum.set(value);
    }
    public String getCollChkNum(){
        return collChkNum.get();
    }
    public void setCollDSNum(String value){
        collDSNum.set(value);
    }
    public String getCollDSNum(){
        return collDSNum.get();
    }
    /**
     * Spelled Deposted; these accessors read and write the collDateDeposited property.
     */
    public void setCollDateDeposted(String value){
        collDateDeposited.set(value);
    }
    public String getCollDateDeposted(){
        return collDateDeposited.get();
    }
    public void setCollAmount(String value){
        collAmount.set(value);
    }
    public String getCollAmount(){
        return collAmount.get();
    }
    /**
     * The Memo accessors read and write collDepSlip, since the class has no separate memo field; a
     * value set here comes back from the collDepSlip property and from getCollMemo.
     */
    public void setCollMemo(String value){
        collDepSlip.set(value);
    }
    public String getCollMemo(){
        return collDepSlip.get();
    }
    public void setCollIsApproved(String value){
        isApproved.set(value);
    }
    public String getCollIsApproved(){
        return isApproved.get();
    }
}
