/*
 * Holds one deduction entry as six JavaFX string properties: id, sgid, title, category, amount and
 * stat. The constructor wraps each short-named argument in a new property and each accessor
 * delegates to get or set on it, so amount stays text until a caller parses it.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DeductionModel{
    public StringProperty id,sgid,title,category,amount,stat;

    
    /**
     * Arguments map by position: sgv to sgid, t to title, c to category, a to amount and s to
     * stat.
     */
    public DeductionModel(String id,String sgv,String t,String c,String a,String s){
       this.id = new SimpleStringProperty(id);
        this.sgid = new SimpleStringProperty(sgv);
       this.title = new SimpleStringProperty(t);
        this.category = new SimpleStringProperty(c);
        this.amount = new SimpleStringProperty(a);
        
        this.stat = new SimpleStringProperty(s);
    }
    //setters and getters
    
    public void setID(String value){
        id.set(value);
    }
    public String getID(){
        return id.get();
    }
    public void setSGID(String value){
        sgid.set(value);
    }
    public String getSGID(){
        return sgid.get();
    }
    
    public void setTitle(String value){
        title.set(value);
    }
    public String getTitle(){
        return title.get();
    }
    
    public void setCategory(String value){
        category.set(value);
    }
    public String getCategory(){
        return category.get();
    }
    
    public void setAmount(String value){
        amount.set(value);
    }
    public String getAmount(){
        return amount.get();
    }
    
    
    
    public void setStat(String value){
        stat.set(value);
    }
    public String getStat(){
        return stat.get();
    }
}
