/*
 * Holds one cash-advance row as fourteen JavaFX StringProperty fields: ids and names on both the
 * dm and employee sides, amount, paid, balance, installment, type, tags, approval and status. All
 * values, including amounts and the approval flag, stay as Strings. Because no figures are parsed
 * or recomputed, balance is not kept in step with amount and paid.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CashAdvanceObject {

    public StringProperty id;
    public StringProperty date;
    public StringProperty dmid;
    public StringProperty empid;
    public StringProperty dmname;
    public StringProperty empname;
    public StringProperty amount;
    public StringProperty paid;
    public StringProperty balance;
    public StringProperty installment;
    public StringProperty type;
    public StringProperty tags;
    public StringProperty isApproved;
    public StringProperty status;

    /**
     * The argument order does not follow the field order: dmname is the thirteenth argument, after
     * isApproved, and status comes last. Passing values in field order would put the approval flag
     * into dmname.
     */
    public CashAdvanceObject(String id, String date, String dmid, String empid, String empname, String amount, String paid,
            String balance, String installment, String type, String tags, String isApproved, String dmname, String status) {
        this.id = new SimpleStringProperty(id);
        this.date = new SimpleStringProperty(date);
        this.dmid = new SimpleStringProperty(dmid);
        this.empid = new SimpleStringProperty(empid);
        this.empname = new SimpleStringProperty(empname);
        this.amount = new SimpleStringProperty(amount);
        this.paid = new SimpleStringProperty(paid);
        this.balance = new SimpleStringProperty(balance);
        this.installment = new SimpleStringProperty(installment);
        this.type = new SimpleStringProperty(type);
        this.tags = new SimpleStringProperty(tags);
        this.isApproved = new SimpleStringProperty(isApproved);
        this.dmname = new SimpleStringProperty(dmname);
        this.status = new SimpleStringProperty(status);
    }

    public void setStatus(String value) {
        status.set(value);
    }

    public String getStatus() {
        return status.get();
    }

    public void setDmName(String value) {
        dmname.set(value);
    }

    public String getDmName() {
        return dmname.get();
    }

    public void setType(String value) {
        type.set(value);
    }

    public String getType() {
        return type.get();
    }

    public void setInstallment(String value) {
        installment.set(value);
    }

    public String getInstallment() {
        return installment.get();
    }

    /**
     * The TotalBalance accessors read and write the balance property.
     */
    public void setTotalBalance(String value) {
        balance.set(value);
    }

    public String getTotalBalance() {
        return balance.get();
    }

    /**
     * The TotalPaid accessors read and write the paid property.
     */
    public void setTotalPaid(String value) {
        paid.set(value);
    }

    public String getTotalPaid() {
        return paid.get();
    }

    public void setDmID(String value) {
        dmid.set(value);
    }

    public String getDmID() {
        return dmid.get();
    }

    public void setID(String value) {
        id.set(value);
    }

    public String getID() {
        return id.get();
    }

    public void setDate(String value) {
        date.set(value);
    }

    public String getDate() {
        return date.get();
    }

    public void setEmpID(String value) {
        empid.set(value);
    }

    public String getEmpID() {
        return empid.get();
    }

    public void setEmpName(String value) {
        empname.set(value);
    }

    public String getEmpName() {
        return empname.get();
    }

    public void setAmount(String value) {
        amount.set(value);
    }

    public String getAmount() {
        return amount.get();
    }

    public void setTags(String value) {
        tags.set(value);
    }

    public String getTags() {
        return tags.get();
    }

    public void setApproved(String value) {
        isApproved.set(value);
    }

    public String getApproved() {
        return isApproved.get();
    }

}
