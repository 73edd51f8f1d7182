/*
 * Holds one repayment row (id, name, balance, repayment, new balance) as Strings, each in its own
 * JavaFX StringProperty so that table columns can bind to it. No arithmetic happens here:
 * newbalance is stored as passed and is never derived from balance and repayment.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CARemitObject {

    public StringProperty id;
    public StringProperty name;
    public StringProperty balance;
    public StringProperty repayment;
    public StringProperty newbalance;

    /**
     * The arguments follow the field declaration order, and each one gets its own new property.
     */
    public CARemitObject(String id, String name, String balance, String repayment, String newbalance) {
        this.id = new SimpleStringProperty(id);
        this.name = new SimpleStringProperty(name);
        this.balance = new SimpleStringProperty(balance);
        this.repayment = new SimpleStringProperty(repayment);
        this.newbalance = new SimpleStringProperty(newbalance);
    }

    public void setID(String value) {
        id.set(value);
    }

    public String getID() {
        return id.get();
    }

    public void setName(String value) {
        name.set(value);
    }

    public String getName() {
        return name.get();
    }

    public void setBalance(String value) {
        balance.set(value);
    }

    public String getBalance() {
        return balance.get();
    }

    public void setRepayment(String value) {
        repayment.set(value);
    }

    public String getRepayment() {
        return repayment.get();
    }

    public void setNewBalance(String value) {
        newbalance.set(value);
    }

    public String getNewBalance() {
        return newbalance.get();
    }

}
