/*
 * Holds a name and amount pair as two JavaFX string properties, read and written through accessors
 * that start with a capital Set or Get, so they do not follow the usual bean naming pattern.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DetailsObject{
    public StringProperty name,amount;

    
    public DetailsObject(String name,String amount){
        this.name = new SimpleStringProperty(name);
        this.amount = new SimpleStringProperty(amount);
    }
    //setters and getters
    
    public void SetName(String value){
        name.set(value);
    }
    public String GetName(){
        return name.get();
    }
    
    public void SetAmount(String value){
        amount.set(value);
    }
    public String GetAmount(){
        return amount.get();
    }
    
}
