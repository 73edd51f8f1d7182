/*
 * Holds one attendance row as JavaFX StringProperty fields so that table columns can bind to them
 * and show edits made through the setters. Every value is kept as a String, including dates,
 * hours, overtime and the approval flag, and nothing is parsed or computed here. Each getter and
 * setter pair reads or writes one property.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class AttendanceObject {

    /**
     * The fields are public, so callers can bind to the property objects directly. Assigning a new
     * object to a field would leave existing bindings attached to the old one.
     */
    public StringProperty id;
    public StringProperty date;
    public StringProperty totalDays;
    public StringProperty shiftin;
    public StringProperty shiftout;
    public StringProperty timein;
    public StringProperty timeout;
    public StringProperty am_out;
    public StringProperty pm_in;
    public StringProperty totalhrs;
    public StringProperty hrslate;
    public StringProperty ot;
    public StringProperty isApproved;

    /**
     * The parameter order differs from the field order: am_out and pm_in come before timeout.
     * Callers must pass timein, am_out, pm_in, timeout in that sequence; for example, the seventh
     * argument becomes am_out, not timeout.
     */
    public AttendanceObject(String id, String date, String totalDays, String shiftin, String shiftout, String timein, String am_out,
            String pm_in, String timeout, String totalhrs, String hrslate, String ot, String isApproved) {
        this.id = new SimpleStringProperty(id);
        this.date = new SimpleStringProperty(date);
        this.totalDays = new SimpleStringProperty(totalDays);
        this.shiftin = new SimpleStringProperty(shiftin);
        this.shiftout = new SimpleStringProperty(shiftout);
        this.timein = new SimpleStringProperty(timein);
        this.am_out = new SimpleStringProperty(am_out);
        this.pm_in = new SimpleStringProperty(pm_in);
        this.timeout = new SimpleStringProperty(timeout);
        this.totalhrs = new SimpleStringProperty(totalhrs);
        this.hrslate = new SimpleStringProperty(hrslate);
        this.ot = new SimpleStringProperty(ot);
        this.isApproved = new SimpleStringProperty(isApproved);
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

    public void setTotalDays(String value) {
        totalDays.set(value);
    }

    public String getTotalDays() {
        return totalDays.get();
    }

    public void setShiftIn(String value) {
        shiftin.set(value);
    }

    public String getShiftIn() {
        return shiftin.get();
    }

    public void setShiftOut(String value) {
        shiftout.set(value);
    }

    public String getShiftOut() {
        return shiftout.get();
    }

    /**
     * The Tm accessors map as follows: TmIN to timein, TmAMOUT to am_out, TmPMIn to pm_in, and
     * TmOUT to timeout.
     */
    public void setTmIN(String value) {
        timein.set(value);
    }

    public String getTmIN() {
        return timein.get();
    }

    public void setTmAMOUT(String value) {
        am_out.set(value);
    }

    public String getTmAMOUT() {
        return am_out.get();
    }

    public void setTmPMIn(String value) {
        pm_in.set(value);
    }

    public String getTmPMIn() {
        return pm_in.get();
    }

    public void setTmOUT(String value) {
        timeout.set(value);
    }

    public String getTmOUT() {
        return timeout.get();
    }

    public void setOT(String value) {
        ot.set(value);
    }

    public String getOT() {
        return ot.get();
    }

    public String getTotalHrs() {
        return totalhrs.get();
    }

    public void setTotalHrs(String value) {
        totalhrs.set(value);
    }

    public String getHrsLate() {
        return hrslate.get();
    }

    public void setHrsLate(String value) {
        hrslate.set(value);
    }

    /**
     * The approval value is stored exactly as given; no boolean conversion takes place.
     */
    public void setApproved(String value) {
        isApproved.set(value);
    }

    public String getApproved() {
        return isApproved.get();
    }

}
