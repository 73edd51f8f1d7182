/*
 * Holds one record of id, name, occ, address and contact as Strings, each wrapped in a JavaFX
 * StringProperty that table columns can bind to. Each getter and setter pair reads or writes a
 * single property, and no value is validated or converted.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CRObject {

    public StringProperty id;
    public StringProperty name;
    public StringProperty occ;
    public StringProperty address;
    public StringProperty contact;

    /**
     * The arguments map one-to-one, in declaration order, to new SimpleStringProperty instances.
     */
    public CRObject(String id, String name, String occ, String address, String contact) {
        this.id = new SimpleStringProperty(id);
        this.name = new SimpleStringProperty(name);
        this.occ = new SimpleStringProperty(occ);
        this.address = new SimpleStringProperty(address);
        this.contact = new SimpleStringProperty(contact);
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

    public void setOcc(String value) {
        occ.set(value);
    }

    public String getOcc() {
        return occ.get();
    }

    public void setAddress(String value) {
        address.set(value);
    }

    public String getAddress() {
        return address.get();
    }

    public void setContact(String value) {
        contact.set(value);
    }

    public String getContact() {
        return contact.get();
    }

}
