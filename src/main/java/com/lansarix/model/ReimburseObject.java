/*
 * Holds one reimbursement entry with rbDate, rbDescription, rbCategory, rbCashAmount and
 * rbApproved as JavaFX string properties. The constructor creates each property from its argument.
 * The shorter-named accessors, getDescr, getAmount and getApproved, read and write the matching
 * rb-prefixed property, and each set notifies bound listeners.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ReimburseObject {
    public StringProperty id;
    public StringProperty rbDate;
    public StringProperty rbDescription;
    public StringProperty rbCategory;
    public StringProperty rbCashAmount;
    /**
     * rbApproved is a string, not a boolean, so whatever the caller stores, such as "1", "yes" or
     * null, comes back unchanged from getApproved.
     */
    public StringProperty rbApproved;

    public ReimburseObject(String id,String rbDate,String rbDescription,String rbCategory,String rbCashAmount, String rbApproved){

        this.id 		 	     = new SimpleStringProperty(id);
        this.rbDate 		     = new SimpleStringProperty(rbDate);
        this.rbDescription       = new SimpleStringProperty(rbDescription);
        this.rbCategory          = new SimpleStringProperty(rbCategory);
        // The amount stays text, so any summing must parse it outside this class; a null or
        // non-numeric value is accepted here.
        this.rbCashAmount        = new SimpleStringProperty(rbCashAmount);
        this.rbApproved        = new SimpleStringProperty(rbApproved);
    }

    public void setID(String id){
        this.id.set(id);
    }

    public String getID(){
        return this.id.get();
    }

    public void setDate(String rbDate){
        this.rbDate.set(rbDate);
    }

    public String getDate(){
        return this.rbDate.get();
    }

    public void setDescr(String rbDescription){
        this.rbDescription.set(rbDescription);
    }

    public String getDescr(){
        return this.rbDescription.get();
    }

    public void setCategory(String rbCategory){
        this.rbCategory.set(rbCategory);
    }

    public String getCategory(){
        return this.rbCategory.get();
    }

    public void setAmount(String rbCashAmount){
        this.rbCashAmount.set(rbCashAmount);
    }

    public String getAmount(){
        return this.rbCashAmount.get();
    }

    public void setApproved(String rbApproved){
        this.rbApproved.set(rbApproved);
    }

    public String getApproved(){
        return this.rbApproved.get();
    }
}
