/*
 * Holds one cash payroll row (id and the sg-prefixed name, posting, reason and amount) as JavaFX
 * StringProperty fields that table columns can bind to. The amount stays a String and is never
 * parsed here. Each accessor pair reads or writes exactly one property.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CashPayrollObject {

    public StringProperty id;
    public StringProperty sgName;
    public StringProperty sgPosting;
    public StringProperty sgReason;
    public StringProperty sgAmount;

    /**
     * Each argument is wrapped in a new SimpleStringProperty, in declaration order.
     */
    public CashPayrollObject(String id, String sgName, String sgPosting, String sgReason, String sgAmount) {
        this.id = new SimpleStringProperty(id);
        this.sgName = new SimpleStringProperty(sgName);
        this.sgPosting = new SimpleStringProperty(sgPosting);
        this.sgReason = new SimpleStringProperty(sgReason);
        this.sgAmount = new SimpleStringProperty(sgAmount);
    }

    public void setID(String value) {
        id.set(value);
    }

    public String getID() {
        return id.get();
    }

    public void setSGName(String value) {
        sgName.set(value);
    }

    public String getSGName() {
        return sgName.get();
    }

    public void setSGPosting(String value) {
        sgPosting.set(value);
    }

    public String getSGPosting() {
        return sgPosting.get();
    }

    public void setSGReason(String value) {
        sgReason.set(value);
    }

    public String getSGReason() {
        return sgReason.get();
    }

    public void setSGAmount(String value) {
        sgAmount.set(value);
    }

    public String getSGAmount() {
        return sgAmount.get();
    }

}
