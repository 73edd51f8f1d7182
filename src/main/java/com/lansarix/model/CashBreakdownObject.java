/*
 * Holds one cash-breakdown line as four JavaFX StringProperty fields: an original title, a display
 * title, a subtotal and a total. Values stay as Strings with no arithmetic, so cbTotal is stored
 * as given, not summed from subtotals.
 */
package com.lansarix.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CashBreakdownObject {

    public StringProperty cbOrigTitle;
    public StringProperty cbTitle;
    public StringProperty cbSubTotal;
    public StringProperty cbTotal;

    /**
     * cbOrigTitle and cbTitle are separate properties, so changing the title through setCBTitle
     * leaves the original title as it was.
     */
    public CashBreakdownObject(String cbOrigTitle, String cbTitle, String cbSubTotal, String cbTotal) {
        this.cbOrigTitle = new SimpleStringProperty(cbOrigTitle);
        this.cbTitle = new SimpleStringProperty(cbTitle);
        this.cbSubTotal = new SimpleStringProperty(cbSubTotal);
        this.cbTotal = new SimpleStringProperty(cbTotal);
    }

    public void setOrigTitle(String value) {
        cbOrigTitle.set(value);
    }

    public String getOrigTitle() {
        return cbOrigTitle.get();
    }

    public void setCBTitle(String value) {
        cbTitle.set(value);
    }

    public String getCBTitle() {
        return cbTitle.get();
    }

    public void setCBSubTotal(String value) {
        cbSubTotal.set(value);
    }

    public String getCBSubTotal() {
        return cbSubTotal.get();
    }

    public void setCBTotal(String value) {
        cbTotal.set(value);
    }

    public String getCBTotal() {
        return cbTotal.get();
    }

}
