/*
 * Carries one payroll line as JavaFX properties: ids, period dates, detachment, employee name,
 * days, the GP, NP, month pay, share and deduction amounts, the cash and ATM amounts, the ATM
 * number, approval and release stamps, and a selectedAsPublish flag. Every value except the flag
 * is a string, so no arithmetic or format check happens here. The constructor builds one property
 * per argument, the accessors pass through to those properties, and isSelectedProperty exposes the
 * flag itself so a control can bind to it.
 */
package com.lansarix.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class PayrollObject {
	 /**
	  * id is read and written through setPRID and getPRID rather than through a getID/setID pair.
	  */
	 public StringProperty id;
	    public StringProperty prApprovedAt;
	    public StringProperty prDateStart;
	    public StringProperty prDateEnd;
	    public StringProperty prDetachment;
	    public StringProperty prCash;
	    public StringProperty prAtm;
	    public StringProperty prGP;
	    public StringProperty prNP;
	    public StringProperty prTotalDeduction;
	    public StringProperty prEmpName;
	    public StringProperty prEmpID;
	    public StringProperty prDmID;
	    public StringProperty prTotalDays;
	    public StringProperty prEmpShare;
	    public StringProperty prOtherDeduction;
	    public StringProperty prMonthPay;
	    public StringProperty prATMNum;
	    public StringProperty prReleasedAt;
	    /**
	     * selectedAsPublish is the only non-string field; it is a BooleanProperty, so the
	     * selection state can be bound or observed instead of being copied.
	     */
	    public BooleanProperty selectedAsPublish;
	    /**
	     * The parameter order differs from the field order above: id, prEmpID, prDmID,
	     * prDateStart, prDateEnd, prDetachment, prEmpName, prTotalDays, prGP, prMonthPay,
	     * prEmpShare, prOtherDeduction, prTotalDeduction, prNP, prAtm, prCash, the boolean, then
	     * prATMNum, prReleasedAt and prApprovedAt. Because all but one argument are String, a
	     * swapped pair still compiles and its values silently land in the wrong properties.
	     */
	    public PayrollObject(String id,String prEmpID,
	    						String prDmID,
	    						String prDateStart,
	    						String prDateEnd,
	    						String prDetachment,
	    						String prEmpName,
	    						String prTotalDays,
	    						String prGP,
	    						String prMonthPay,
	    						String prEmpShare,
	    						String prOtherDeduction,
	    						String prTotalDeduction,
	    						String prNP,
	    						String prAtm,
	    						String prCash,
	    						boolean selectedAsPublish,
	    						String prATMNum,
	    						String prReleasedAt,
	    						String prApprovedAt){
	    	this.id 		     	= new SimpleStringProperty(id);

	    	this.prEmpID 		    = new SimpleStringProperty(prEmpID);
	    	this.prDmID 		    = new SimpleStringProperty(prDmID);
	    	this.prDateStart 		= new SimpleStringProperty(prDateStart);
	    	this.prDateEnd 			= new SimpleStringProperty(prDateEnd);
	    	this.prDetachment 		= new SimpleStringProperty(prDetachment);
	    	this.prEmpName 			= new SimpleStringProperty(prEmpName);
	    	this.prTotalDays 		= new SimpleStringProperty(prTotalDays);
	    	this.prGP 				= new SimpleStringProperty(prGP);
	    	this.prMonthPay 		= new SimpleStringProperty(prMonthPay);
	    	this.prEmpShare 		= new SimpleStringProperty(prEmpShare);
	    	this.prOtherDeduction 	= new SimpleStringProperty(prOtherDeduction);
	    	// prTotalDeduction and prNP are taken as given; nothing here recomputes them from
	    	// prGP, prEmpShare or prOtherDeduction, so callers must keep those figures in
	    	// agreement.
	    	this.prTotalDeduction 	= new SimpleStringProperty(prTotalDeduction);
	    	this.prNP 				= new SimpleStringProperty(prNP);
	    	// prAtm and prCash are separate strings, and this class does not check that they add
	    	// up to prNP.
	    	this.prAtm 				= new SimpleStringProperty(prAtm);
	    	this.prCash 			= new SimpleStringProperty(prCash);
	    	this.selectedAsPublish	= new SimpleBooleanProperty(selectedAsPublish);
	    	this.prATMNum 			= new SimpleStringProperty(prATMNum);
	    	this.prReleasedAt 		= new SimpleStringProperty(prReleasedAt);
	    	this.prApprovedAt 		= new SimpleStringProperty(prApprovedAt);
	    }
	    public void setPRID(String id){
	        this.id.set(id);
	    }
	    public String getPRID(){
	        return this.id.get();
	    }
	    public void setPREmpID(String prEmpID){
	        this.prEmpID.set(prEmpID);
	    }
	    public String getPREmpID(){
	        return this.prEmpID.get();
	    }
	    
	    public void setPRATMNum(String prATMNum){
	    	this.prATMNum.set(prATMNum);
	    }
	    public String getPRATMNum(){
	    	return this.prATMNum.get();
	    }
	    /**
	     * setDmID and getDmID drop the PR prefix that most accessors use, but they still act on
	     * prDmID.
	     */
	    public void setDmID(String prDmID){
	        this.prDmID.set(prDmID);
	    }
	    public String getDmID(){
	        return this.prDmID.get();
	    }
	    public void setPRDateStart(String prDateStart){
	        this.prDateStart.set(prDateStart);
	    }
	    public String getPRDateStart(){
	        return this.prDateStart.get();
	    }
	    public void setPRDateEnd(String prDateEnd){
	        this.prDateEnd.set(prDateEnd);
	    }
	    public String getPRDateEnd(){
	        return this.prDateEnd.get();
	    }
	    
	    public void setOtherDeduction(String prOtherDeduction){
	        this.prOtherDeduction.set(prOtherDeduction);
	    }
	    public String getOtherDeduction(){
	        return this.prOtherDeduction.get();
	    }
	    
	    public void setMonthPay(String prMonthPay){
	        this.prMonthPay.set(prMonthPay);
	    }
	    public String getMonthPay(){
	        return this.prMonthPay.get();
	    }
	    public void setEmpShare(String prEmpShare){
	        this.prEmpShare.set(prEmpShare);
	    }
	    public String getEmpShare(){
	        return this.prEmpShare.get();
	    }
	    public void setPRTotalDays(String prTotalDays){
	        this.prTotalDays.set(prTotalDays);
	    }
	    public String getPRTotalDays(){
	        return this.prTotalDays.get();
	    }
	
	    public void setEmpname(String prEmpName){
	        this.prEmpName.set(prEmpName);
	    }
	    public String getEmpname(){
	        return this.prEmpName.get();
	    }
	    public void setDetachment(String prDetachment){
	        this.prDetachment.set(prDetachment);
	    }

	    public String getDetachment(){
	        return this.prDetachment.get();
	    }

	    public void setPRCash(String prCash){
	        this.prCash.set(prCash);
	    }

	    public String getPRCash(){
	        return this.prCash.get();
	    }

	    public void setPRATM(String prAtm){
	    	this.prAtm.set(prAtm);
	    }

	    public String getPRATM(){
	        return this.prAtm.get();
	    }

	    public void setPRGP(String prGP){
	        this.prGP.set(prGP);
	    }

	    public String getPRGP(){
	        return this.prGP.get();
	    }
	    public void setPRTotalDeduction(String prTotalDeduction){
	        this.prTotalDeduction.set(prTotalDeduction);
	    }

	    public String getPRTotalDeduction(){
	        return this.prTotalDeduction.get();
	    }

	    public void setPRNP(String prNP){
	        this.prNP.set(prNP);
	    }

	    public String getPRNP(){
	        return this.prNP.get();
	    }
	   
		/**
		 * Returns the live property rather than its value, so a bound checkbox or listener sees
		 * setIsSelected calls, and a bidirectional binding writes the user's toggles back into
		 * this flag.
		 */
		public BooleanProperty isSelectedProperty() {
			 return selectedAsPublish;
		}
	    public void setIsSelected(boolean selectedAsPublish){
	        this.selectedAsPublish.set(selectedAsPublish);
	    }

	    public boolean getIsSelected(){
	        return this.selectedAsPublish.get();
	    }
	    
	    /**
	     * The accessor names say ReleaseAt while the field is prReleasedAt; both refer to the same
	     * property.
	     */
	    public void setPrReleaseAt(String prReleasedAt){
	        this.prReleasedAt.set(prReleasedAt);
	    }

	    public String getPrReleaseAt(){
	        return this.prReleasedAt.get();
	    }
	    
	    public void setPrApprovedAt(String prApprovedAt){
	        this.prApprovedAt.set(prApprovedAt);
	    }

	    public String getPrApprovedAt(){
	        return this.prApprovedAt.get();
	    }
}
