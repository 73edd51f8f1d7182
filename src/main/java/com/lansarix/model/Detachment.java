/*
 * Holds one record with status, name, type, client name and pay totals, plus a second set of
 * sg-prefixed totals, all as nineteen JavaFX string properties. The constructor fills eighteen of
 * them from its arguments, and each accessor pair delegates to get or set on one property, so
 * changes made through setters reach any listener or binding on the public fields. Amounts such as
 * gross pay, deduction and net pay are stored as text and are not computed from one another here.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Detachment{
    public StringProperty id,dmNum,dmStatus,dmName,dmType
            ,dmClientName,dmAtmCash,dmGrossPay,dmNetPay,dmDeduction,
            monthPay,allowance,cashbasis,sgGP,customGP,sgNP,sgAtm
            ,sgCash,sgTotalAC;

    
    /**
     * Arguments go by position: stat to dmStatus, name to dmName, type to dmType, atmcash to
     * dmAtmCash, gp to dmGrossPay, deduct to dmDeduction, np to dmNetPay, mp to monthPay, alw to
     * allowance, cb to cashbasis, gpv to sgGP, totalgp to customGP, then sgnp, sgatm, sgcash and
     * totalac to sgNP, sgAtm, sgCash and sgTotalAC.
     */
    public Detachment(String id,String stat,String name,
            String type,String clientname,String atmcash,String gp,
            String deduct,String np,String mp,String alw,String cb,String gpv, String totalgp,
             String sgnp,
             String sgatm,String sgcash,String totalac){
        this.id = new SimpleStringProperty(id);
        // dmNum takes no constructor argument, so it holds null until setDmID is called.
        this.dmNum = new SimpleStringProperty();
        this.dmStatus = new SimpleStringProperty(stat);
        this.dmType = new SimpleStringProperty(type);
        this.dmName = new SimpleStringProperty(name);
        this.dmClientName = new SimpleStringProperty(clientname);
        this.dmAtmCash = new SimpleStringProperty(atmcash);
        this.dmGrossPay = new SimpleStringProperty(gp);
        this.dmDeduction = new SimpleStringProperty(deduct);
        this.dmNetPay = new SimpleStringProperty(np);
        this.monthPay = new SimpleStringProperty(mp);
        this.allowance = new SimpleStringProperty(alw);
        this.cashbasis = new SimpleStringProperty(cb);
        this.sgGP = new SimpleStringProperty(gpv);
        this.customGP = new SimpleStringProperty(totalgp);
        this.sgNP = new SimpleStringProperty(sgnp);
        this.sgAtm = new SimpleStringProperty(sgatm);
        this.sgCash = new SimpleStringProperty(sgcash);
        this.sgTotalAC = new SimpleStringProperty(totalac);
    }
    //setters and getters
    
    public void setID(String value){
        id.set(value);
    }
    public String getID(){
        return id.get();
    }
    public void setDmStatus(String value){
        dmStatus.set(value);
    }
    public String getDmStatus(){
        return dmStatus.get();
    }
    /**
     * The DmID accessors read and write dmNum, not id; getID returns the separate id property.
     */
    public void setDmID(String value){
        dmNum.set(value);
    }
    public String getDmID(){
        return dmNum.get();
    }
    public void setDmName(String value){
        dmName.set(value);
    }
    public String getDmName(){
        return dmName.get();
    }
    public void setDmType(String value){
        dmType.set(value);
    }
    public String getDmType(){
        return dmType.get();
    }
    public void setDmClientName(String value){
        dmClientName.set(value);
    }
    public String getDmClientName(){
        return dmClientName.get();
    }
    public void setDmAtmCash(String value){
        dmAtmCash.set(value);
    }
    public String getDmAtmCash(){
        return dmAtmCash.get();
    }
    /**
     * GP, Deduction and NP map to dmGrossPay, dmDeduction and dmNetPay; setting one does not
     * update the others.
     */
    public void setGP(String value){
        dmGrossPay.set(value);
    }
    public String getGP(){
        return dmGrossPay.get();
    }
    public void setDeduction(String value){
        dmDeduction.set(value);
    }
    public String getDeduction(){
        return dmDeduction.get();
    }
    public void setNP(String value){
        dmNetPay.set(value);
    }
    public String getNP(){
        return dmNetPay.get();
    }
    public void setMonthPay(String value){
        monthPay.set(value);
    }
    public String getMonthPay(){
        return monthPay.get();
    }
    public void setAllowance(String value){
        allowance.set(value);
    }
    public String getAllowance(){
        return allowance.get();
    }
    public void setCashBasis(String value){
        cashbasis.set(value);
    }
    public String getCashBasis(){
        return cashbasis.get();
    }
    //setters and getters
    public void setSGGP(String value){
        sgGP.set(value);
    }
    public String getSGGP(){
        return sgGP.get();
    }
    /**
     * customGP is the field filled from the totalgp constructor argument.
     */
    public void setCustomGP(String value){
        customGP.set(value);
    }
    public String getCustomGP(){
        return customGP.get();
    }
    public void setSgNP(String value){
        sgNP.set(value);
    }
    public String getSgNP(){
        return sgNP.get();
    }
    public void setSgAtm(String value){
        sgAtm.set(value);
    }
    public String getSgAtm(){
        return sgAtm.get();
    }
    public void setSgCash(String value){
        sgCash.set(value);
    }
    public String getSgCash(){
        return sgCash.get();
    }
    public void setSgTotalAC(String value){
        sgTotalAC.set(value);
    }
    public String getSgTotalAC(){
        return sgTotalAC.get();
    }
    
}
