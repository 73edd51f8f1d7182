/*
 * Represents one contribution bracket row: a span from rangeFrom to rangeTo with er, ee and total
 * values, each held in its own JavaFX StringProperty. The constructor creates a fresh property per
 * argument, and every getter and setter delegates to get() or set(), so bound listeners see each
 * change at once.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class GovContriObject {
    public StringProperty id;
    public StringProperty rangeFrom;
    public StringProperty rangeTo;
    public StringProperty er;
    public StringProperty ee;
    public StringProperty total;
    
  

    /**
     * All values stay text, and total is stored as given rather than computed from er and ee, so a
     * caller that changes er or ee must update total itself to keep the row consistent.
     */
    public GovContriObject(String id,String rangeFrom,String rangeTo,String er,String ee,String total){
        this.id 		= new SimpleStringProperty(id);
        this.rangeFrom 	= new SimpleStringProperty(rangeFrom);
        this.rangeTo 	= new SimpleStringProperty(rangeTo);
        this.er  		= new SimpleStringProperty(er);
        this.ee  		= new SimpleStringProperty(ee);
        this.total  	= new SimpleStringProperty(total);
    }

    public void setTotal(String total){
        this.total.set(total);
    }

    public String getTotal(){
        return this.total.get();
    }

    public void setEE(String ee){
        this.ee.set(ee);
    }

    public String getEE(){
        return this.ee.get();
    }

    public void setER(String er){
        this.er.set(er);
    }

    public String getER(){
        return this.er.get();
    }

    /**
     * No check ties rangeTo to rangeFrom; for example, rangeFrom "1000" with rangeTo "500" is
     * accepted unchanged.
     */
    public void setRangeTo(String rangeTo){
        this.rangeTo.set(rangeTo);
    }

    public String getRangeTo(){
        return this.rangeTo.get();
    }

    public void setRangeFrom(String rangeFrom){
        this.rangeFrom.set(rangeFrom);
    }

    public String getRangeFrom(){
        return this.rangeFrom.get();
    }

    public void setID(String id){
        this.id.set(id);
    }

    public String getID(){
        return this.id.get();
    }
}
