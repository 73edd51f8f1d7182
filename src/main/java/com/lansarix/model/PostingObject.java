/*
 * Holds one posting record: dmname, first and last posting dates, a total number of days,
 * allowance settings, deduction and cash-basis values, and entries for month pay, government
 * contribution and other deductions, all as JavaFX string properties. The constructor wraps each
 * of its twelve String arguments in a new property. Each getter and setter delegates to one
 * property, so bound views or listeners see updates at once. Nothing is parsed, so fields such as
 * withAllowance or withMonthPay hold whatever text the caller passes.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class PostingObject {
    public StringProperty id;
    public StringProperty dmname;
    public StringProperty deduction;
    public StringProperty cashbasis;
    public StringProperty firstDatePosting;
    public StringProperty lastDatePosting;
    public StringProperty withAllowance;
    public StringProperty totalNODays;
    public StringProperty withMonthPay;
    public StringProperty NoGovContribution;
    public StringProperty noOtherDeduction;
    /**
     * No check links allowanceAmount to withAllowance; setting either one leaves the other
     * unchanged.
     */
    public StringProperty allowanceAmount;

    /**
     * All twelve parameters are positional Strings. totalNoDays fills totalNODays and
     * NoGovernmentContri fills NoGovContribution, so passing arguments out of order still compiles
     * and stores values under the wrong names.
     */
    public PostingObject(String id,String dmname,String deduction,String cashbasis,String firstDatePosting,String lastDatePosting,String withAllowance,String totalNoDays,String withMonthPay,String NoGovernmentContri,String noOtherDeduction, String allowanceAmount){

        this.id 		 	     = new SimpleStringProperty(id);
        this.dmname 		     = new SimpleStringProperty(dmname);
        this.deduction 			 = new SimpleStringProperty(deduction);
        this.cashbasis 			 = new SimpleStringProperty(cashbasis);
        this.firstDatePosting 	 = new SimpleStringProperty(firstDatePosting);
        this.lastDatePosting 	 = new SimpleStringProperty(lastDatePosting);
        this.withAllowance 		 = new SimpleStringProperty(withAllowance);
        this.totalNODays 		 = new SimpleStringProperty(totalNoDays);
        this.withMonthPay 		 = new SimpleStringProperty(withMonthPay);
        this.NoGovContribution 	 = new SimpleStringProperty(NoGovernmentContri);
        this.noOtherDeduction 	 = new SimpleStringProperty(noOtherDeduction);
        this.allowanceAmount     = new SimpleStringProperty(allowanceAmount);

    }

    public void setAllowanceAmount(String allowanceAmount){
        this.allowanceAmount.set(allowanceAmount);
    }

    public String getAllowanceAmount(){
        return this.allowanceAmount.get();
    }

    /**
     * setOtherDeduction and getOtherDeduction act on noOtherDeduction, and setNoGov and getNoGov
     * act on NoGovContribution; search for these accessor names when tracing those fields.
     */
    public void setOtherDeduction(String noOtherDeduction){
        this.noOtherDeduction.set(noOtherDeduction);
    }

    public String getOtherDeduction(){
        return this.noOtherDeduction.get();
    }

    public void setNoGov(String NoGovContribution){
        this.NoGovContribution.set(NoGovContribution);
    }

    public String getNoGov(){
        return this.NoGovContribution.get();
    }

    public void setWithMonthPay(String withMonthPay){
        this.withMonthPay.set(withMonthPay);
    }

    public String getWithMonthPay(){
        return this.withMonthPay.get();
    }

    /**
     * totalNODays is not derived from firstDatePosting and lastDatePosting; for example, dates a
     * week apart with totalNODays "3" are stored exactly as given.
     */
    public void setTotalNoDays(String totalNODays){
        this.totalNODays.set(totalNODays);
    }

    public String getTotalNoDays(){
        return this.totalNODays.get();
    }

    public void setID(String id){
        this.id.set(id);
    }

    public String getID(){
        return this.id.get();
    }

    public void setDMName(String dmname){
        this.dmname.set(dmname);
    }

    public String getDMName(){
        return this.dmname.get();
    }

    public void setDeduction(String deduction){
        this.deduction.set(deduction);
    }

    public String getDeduction(){
        return this.deduction.get();
    }

    public void setCashBasis(String cashbasis){
        this.cashbasis.set(cashbasis);
    }

    public String getCashBasis(){
        return this.cashbasis.get();
    }

    public void setFirstDate(String firstDatePosting){
        this.firstDatePosting.set(firstDatePosting);
    }

    public String getFirstDate(){
        return this.firstDatePosting.get();
    }

    public void setLastDate(String lastDatePosting){
        this.lastDatePosting.set(lastDatePosting);
    }

    public String getLastDate(){
        return this.lastDatePosting.get();
    }

    public void setWithAllowance(String withAllowance){
        this.withAllowance.set(withAllowance);
    }

    public String getWithAllowance(){
        return this.withAllowance.get();
    }
}
