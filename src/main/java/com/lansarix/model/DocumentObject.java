/*
 * Holds one document record with title, reference number, issue and expiry dates, an attached-file
 * value and an archived value, each as a JavaFX string property. The constructor wraps each
 * argument in a new property and each accessor delegates to get or set on it, so dates and the
 * archived value stay text and are never parsed or compared here.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DocumentObject{
     public StringProperty id,docTitle,refNumber,dateIssued,
            expiryDate,attach_file,archived;
    /**
     * issued, expiry and file fill dateIssued, expiryDate and attach_file, in that order.
     */
    public DocumentObject(String id,String docTitle,String refNumber,String issued,
            String expiry,String file,String archived){
        this.id = new SimpleStringProperty(id);
        this.docTitle = new SimpleStringProperty(docTitle);
        this.refNumber = new SimpleStringProperty(refNumber);
        this.dateIssued = new SimpleStringProperty(issued);
        this.expiryDate = new SimpleStringProperty(expiry);
        this.attach_file = new SimpleStringProperty(file);
        this.archived = new SimpleStringProperty(archived);
    }
    //setters and getters
    
    public void setID(String value){
        id.set(value);
    }
    public String getID(){
        return id.get();
    }
    
    public void setDocTitle(String value){
        docTitle.set(value);
    }
    public String getDocTitle(){
        return docTitle.get();
    }
    
    public void setRefNumber(String value){
        refNumber.set(value);
    }
    public String getRefNumber(){
        return refNumber.get();
    }
    
    public void setDateIssued(String value){
        dateIssued.set(value);
    }
    public String getDateIssued(){
        return dateIssued.get();
    }
    public void setExpiryDate(String value){
        expiryDate.set(value);
    }
    public String getExpiryDate(){
        return expiryDate.get();
    }
    
    /**
     * The AttachFile accessors read and write the attach_file field.
     */
    public void setAttachFile(String value){
        attach_file.set(value);
    }
    public String getAttachFile(){
        return attach_file.get();
    }
    
    public void setArchived(String value){
        archived.set(value);
    }
    public String getArchived(){
        return archived.get();
    }
}
