/*
 * Holds one deduction entry with id, name, amount and memo as JavaFX string properties created
 * from the constructor arguments. Each getter and setter goes straight to the matching property's
 * get or set, so listeners see every change.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class SGDeduction {
    public StringProperty id;
    public StringProperty name;
    public StringProperty amount;
    public StringProperty memo;

    public SGDeduction(String id,String name,String amount,String memo){
        this.id 		 	= new SimpleStringProperty(id);
        this.name 			= new SimpleStringProperty(name);
        // amount is kept as text without parsing; a value like "150.00" is stored unchanged, and
        // summing it is left to the caller.
        this.amount 		= new SimpleStringProperty(amount);
        this.memo 			= new SimpleStringProperty(memo);
    }

    public void setID(String id){
        this.id.set(id);
    }

    public String getID(){
        return this.id.get();
    }

    public void setName(String name){
        this.name.set(name);
    }

    public String getName(){
        return this.name.get();
    }

         public void setAmount(String amount){
            this.amount.set(amount);
          }

        public String getAmount(){
            return this.amount.get();
        }

    public void setMemo(String memo){
        this.memo.set(memo);
    }

    public String getMemo(){
        return this.memo.get();
    }
}
