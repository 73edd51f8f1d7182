/*
 * Pairs an origTitle with an odTitle and carries the matching odSubTotal and odTotal, each as a
 * JavaFX string property. The constructor wraps each argument in a new property, and the getters
 * and setters delegate to get and set so bindings follow every update.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ODBreakdownObject {
    public StringProperty origTitle;
    public StringProperty odTitle;
    public StringProperty odSubTotal;
    public StringProperty odTotal;
    
  

    /**
     * odTotal is stored exactly as passed and is not summed from odSubTotal, so a caller that
     * changes one figure must update the other itself.
     */
    public ODBreakdownObject(String origTitle,String odTitle,String odSubTotal,String odTotal){
        this.origTitle 		= new SimpleStringProperty(origTitle);
        this.odTitle 	= new SimpleStringProperty(odTitle);
        this.odSubTotal 	= new SimpleStringProperty(odSubTotal);
        this.odTotal  		= new SimpleStringProperty(odTotal);
    }

    public void setOrigTitle(String origTitle){
        this.origTitle.set(origTitle);
    }

    public String getOrigTitle(){
        return this.origTitle.get();
    }

    public void setODTitle(String odTitle){
        this.odTitle.set(odTitle);
    }

    public String getODTitle(){
        return this.odTitle.get();
    }

    public void setODSubTotal(String odSubTotal){
        this.odSubTotal.set(odSubTotal);
    }

    public String getODSubTotal(){
        return this.odSubTotal.get();
    }

    public void setODTotal(String odTotal){
        this.odTotal.set(odTotal);
    }

    public String getODTotal(){
        return this.odTotal.get();
    }
}
