/*
 * Holds one collection deposit row (id, date, collRF, amount and balance) as JavaFX StringProperty
 * fields for table binding. Every value is a String, and the balance is stored as given rather
 * than computed from amounts.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CollectionDepositObject {

    public StringProperty id;
    public StringProperty collDate;
    public StringProperty collRF;
    public StringProperty collAmount;
    public StringProperty collBalance;

    public CollectionDepositObject(String id, String collDate, String collRF, String collAmount, String collBalance) {
        this.id = new SimpleStringProperty(id);
        this.collDate = new SimpleStringProperty(collDate);
        this.collRF = new SimpleStringProperty(collRF);
        this.collAmount = new SimpleStringProperty(collAmount);
        this.collBalance = new SimpleStringProperty(collBalance);
    }

    public void setID(String value) {
        id.set(value);
    }

    public String getID() {
        return id.get();
    }

    public void setCollDate(String value) {
        collDate.set(value);
    }

    public String getCollDate() {
        return collDate.get();
    }

    public void setCollRF(String value) {
        collRF.set(value);
    }

    public String getCollRF() {
        return collRF.get();
    }

    public void setCollAmount(String value) {
        collAmount.set(value);
    }

    public String getCollAmount() {
        return collAmount.get();
    }

    public void setCollBalance(String value) {
        collBalance.set(value);
    }

    /**
     * This is the only getter for collBalance, and its name ends in "t", so callers must use
     * getCollBalancet.
     */
    public String getCollBalancet() {
        return collBalance.get();
    }

}
