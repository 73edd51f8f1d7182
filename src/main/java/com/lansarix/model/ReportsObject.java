/*
 * Holds one report row: an id, a description, a date range, a single date, one value per calendar
 * month from jan to dec, and a monthpay value, all as JavaFX string properties. The constructor
 * maps each argument onto a new property, and the accessors pass through to those properties, so
 * changes reach any bound column or listener. No value is parsed or totalled, so monthpay is kept
 * as given rather than derived from the twelve monthly values.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ReportsObject {
	public StringProperty id;
	public StringProperty date;
	public StringProperty description;
	public StringProperty dateStart;
	public StringProperty dateEnd;
	/**
	 * The twelve month properties are separate fields, each set on its own, with no indexed
	 * access; code that loops over months must call each named accessor.
	 */
	public StringProperty jan;
	public StringProperty feb;
	public StringProperty mar;
	public StringProperty apr;
	public StringProperty may;
	public StringProperty jun;
	public StringProperty jul;
	public StringProperty aug;
	public StringProperty sep;
	public StringProperty  oct;
	public StringProperty nov;
	public StringProperty dec;
	public StringProperty monthpay;

	
	/**
	 * Takes eighteen Strings in a fixed order: id, description, sDate, eDate, the twelve months
	 * from jan to dec, monthpay, and then date last, even though the date field is declared
	 * second. sDate and eDate become dateStart and dateEnd. Because every parameter is a String,
	 * passing date where sDate belongs still compiles and silently shifts the values.
	 */
	public ReportsObject(String id,String description,String sDate
			,String eDate,String jan,String feb,String mar,String apr
			,String may,String jun,String jul,String aug
			,String sep,String oct,String nov,String dec ,String monthpay,String date){
		this.id	= new SimpleStringProperty(id);
		this.description	= new SimpleStringProperty(description);
		this.dateStart  = new SimpleStringProperty(sDate);
		this.dateEnd = new SimpleStringProperty(eDate);
		this.jan = new SimpleStringProperty(jan);
		this.feb = new SimpleStringProperty(feb);
		this.mar = new SimpleStringProperty(mar);
		this.apr = new SimpleStringProperty(apr);
		this.may = new SimpleStringProperty(may);
		this.jun = new SimpleStringProperty(jun);
		this.jul = new SimpleStringProperty(jul);
		this.aug = new SimpleStringProperty(aug);
		this.sep = new SimpleStringProperty(sep);
	  
		this.oct = new SimpleStringProperty(oct);
		
		this.nov = new SimpleStringProperty(nov);
		this.dec = new SimpleStringProperty(dec);
		this.monthpay =	new SimpleStringProperty(monthpay);
		this.date	= new SimpleStringProperty(date);
	}

	
	    /**
	     * Month accessors use lowercase names such as setjan and getjan, unlike setID and
	     * setDateStart below, so any lookup by name must use this exact spelling.
	     */
	    public void setjan(String jan){
	        this.jan.set(jan);
	    }

	    public String getjan(){
	        return this.jan.get();
	    }
	    public void setfeb(String feb){
	        this.feb.set(feb);
	    }

	    public String getfeb(){
	        return this.feb.get();
	    }
	    public void setmar(String mar){
	        this.mar.set(mar);
	    }

	    public String getmar(){
	        return this.mar.get();
	    }
	    public void setapr(String apr){
	        this.apr.set(apr);
	    }

	    public String getapr(){
	        return this.apr.get();
	    }
	    public void setmay(String may){
	        this.may.set(may);
	    }

	    public String getmay(){
	        return this.may.get();
	    }

	    public void setjun(String jun){
	        this.jun.set(jun);
	    }

	    public String getjun(){
	        return this.jun.get();
	    }
	

	    public void setjul(String jul){
	        this.jul.set(jul);
	    }

	    public String getjul(){
	        return this.jul.get();
	    }

	    public void setaug(String aug){
	        this.aug.set(aug);
	    }

	    public String getaug(){
	        return this.aug.get();
	    }

	    public void setsep(String sep){
	        this.sep.set(sep);
	    }

	    public String getsep(){
	        return this.sep.get();
	    }

	    public void setoct(String oct){
	        this.oct.set(oct);
	    }

	    public String getoct(){
	        return this.oct.get();
	    }

	    public void setnov(String nov){
	        this.nov.set(nov);
	    }

	    public String getnov(){
	        return this.nov.get();
	    }

	    public void setdec(String dec){
	        this.dec.set(dec);
	    }

	    public String getdec(){
	        return this.dec.get();
	    }

	    /**
	     * setmonthpay replaces only monthpay; the monthly values are not adjusted to match it.
	     */
	    public void setmonthpay(String monthpay){
	        this.monthpay.set(monthpay);
	    }

	    public String getmonthpay(){
	        return this.monthpay.get();
	    }
	
	public void setID(String id){
		this.id.set(id);
	}
	public String getID(){
		return this.id.get();
	}
	public void setDescription(String description){
		this.description.set(description);
	}
	public String getDescription(){
		return this.description.get();
	}
	public void setDateStart(String dateStart){
		this.dateStart.set(dateStart);
	}
	public String getDateStart(){
		return this.dateStart.get();
	}
	public void setDateEnd(String dateEnd){
		this.dateEnd.set(dateEnd);
	}
	public String getDateEnd(){
		return this.dateEnd.get();
	}
	
	/**
	 * date is a separate value from dateStart and dateEnd, and none of the three is checked
	 * against the others.
	 */
	public void setDate(String date){
		this.date.set(date);
	}
	public String getDate(){
		return this.date.get();
	}
}
