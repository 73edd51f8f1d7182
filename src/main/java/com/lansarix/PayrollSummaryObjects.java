/*
 * Builds one employee's payroll summary from a single SQL row and returns it as an
 * ObjectCollection. getValues resets its totals, flags and lists, runs the caller's query and
 * reads only the first row. For a pending payroll it derives each earning as rate times tally,
 * mostly from formula strings evaluated by functions.eval. It then calls getDeductions twice, once
 * for government contributions and once for loans and other deductions, and getDeductions adds
 * each row's amounts into this object's running totals. For an approved payroll it copies the
 * stored amounts column by column. The two deduction lists stay on the public fields for the
 * caller to read afterwards.
 */
package com.lansarix;

import com.lansarix.utils.ObjectCollection;
import com.lansarix.utils.functions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Holds the working state of one summary computation. The instance is reused across calls, so one
 * call's results stay in its fields until the next getValues resets them.
 */
public class PayrollSummaryObjects {
    /**
     * Status text built as "created at ... - pending" for pending rows, or as "posted at" /
     * "approved at" plus a formatted date for approved rows.
     */
    private String prStatus = "";
    private String dmname = "";
    private String empNumber;
    private String empname = "";
    private String empstatus_remarks = "";
    private String date_start = "";
    private String date_end = "";
    private String atm_num;
    /**
     * Set from atm_status == 1 on pending rows and reset to true on each call. Together with
     * empstatus it decides whether net pay is released by ATM or in cash.
     */
    private boolean haveCardNumber;
    /**
     * True when the isExempt_thirty_month_pay column is 0. The pending path computes 13th-month
     * pay only while this is false, that is, when the column is nonzero.
     */
    private boolean isExempt_thirty_month_pay;
    private int dmid;
    private int empid;
    private int empstatus;
    /**
     * A value of 0 divides contribution shares by 4 and any other value divides them by 2. A value
     * of 1 also makes the allowance tally count per day.
     */
    private int payfreq;
    /**
     * Matched against the group column of gov_contribution_tbl when the contribution bracket is
     * looked up.
     */
    private int selectedBenefitsGroup;
    /**
     * The isAllowed_* values act as multipliers, not only as switches: 0 zeroes the item and 1
     * keeps it. isAllowed_restDayWorking and isAllowed_restDayNW are also used directly as day
     * counts, so a value of 2 pays two days.
     */
    private int isAllowed_service_incentive;
    private int isAllowed_restDayWorking;
    private int isAllowed_restDayNW;
    private int isAllowed_daysIncentive;
    private int isAllowed_regularOT;
    /**
     * A value of 1 scales overtime hours by the matching day tally and 0 uses the hours as they
     * are. Any other value leaves the regular-OT tally at 0.
     */
    private int is_static_ot;
    private int isAllowed_sundayHoldayOT;
    private int isAllowed_sundayResdayOT;
    private int isAllowed_regularHolidayOT;
    private int isAllowed_specialHolidayOT;
    private int isAllowed_nightDifferential;
    private int isAllowed_uniformAllowance;
    private int isAllowed_oicAllowance;
    private int isAllowed_MARGIN;
    /**
     * Read from the row on pending payrolls. Of these four, only noGovDeduction gates anything
     * here: a value of 1 skips the government contribution lookup.
     */
    private int noGovSSS;
    private int noGovPH;
    private int noGovHDMF;
    private int noGovDeduction;
    private double rates;
    private double dwr;
    private double basicpay;
    private double totalDays;
    private double totalOT;
    /**
     * Copy of totaldays taken before the rest-day adjustment. It keeps the unadjusted count used
     * by the per-day 13th-month rate and by static overtime.
     */
    private double regularDay_tally;
    /**
     * Number of days in the pay period (total_between_date). It is compared with worked days to
     * decide whether rest-day working days are added.
     */
    private double totalBetweenDays;
    private double totalNDiff;
    private double totalSIL;
    private double totalMARGIN;
    private double otherEarnings;
    private double regHoliday;
    private double specHoliday;
    private double thirtyMonthPay;
    private double totalAtm;
    private double totalCash;
    private double totalATMCASH;
    private double restDayWorking;
    private double restDayNW;
    private double serviceIncentive;
    private double daysIncentive;
    private double regularOT;
    private double sundayHoldayOT;
    private double nightDifferential;
    private double uniformAllowance;
    private double oicAllowance;
    private double margin;
    private double totalGP;
    private double totalATMCash;
    private double totalNetPay;
    private double totalDeduction;
    private double totalOtherDeduction;
    /**
     * Sum of type-2 deduction rows whose category is not "Other Deduction". getDeductions adds to
     * it.
     */
    private double totalFixedGovLoanDeduction;
    /**
     * Employee and employer contribution shares, accumulated row by row in getDeductions. They
     * start at 0 only because getValues resets them first.
     */
    private double totalEEBenefits;
    private double totalERBenefits;
    private double basicpay_rates;
    private double thirtyMonthPay_tally;
    private double thirtyMonthPay_rates;
    private double regHoliday_tally;
    private double regHoliday_rates;
    private double specHoliday_tally;
    private double specHoliday_rates;
    private double totalSIL_tally;
    private double totalSIL_rates;
    private double restDayWorking_tally;
    private double restDayWorking_rates;
    private double restDayNW_tally;
    private double restDayNW_rates;
    private double daysIncentive_tally;
    private double daysIncentive_rates;
    private double regularOT_tally;
    private double regularOT_rates;
    private double sundayHoldayOT_tally;
    private double sundayHoldayOT_rates;
    private double sundayRestdayOT_tally;
    private double sundayResdayOT_rates;
    private double sundayResdayOT;
    private double regularHolidayOT_tally;
    private double regularHolidayOT_rates;
    private double regularHolidayOT;
    private double specialHolidayOT_tally;
    private double specialHolidayOT_rates;
    private double specialHolidayOT;
    private double nightDifferential_tally;
    private double nightDifferential_rates;
    private double uniformAllowance_tally;
    private double uniformAllowance_rates;
    private double oicAllowance_tally;
    private double oicAllowance_rates;
    private double totalMARGIN_tally;
    private double totalMARGIN_rates;
    /**
     * Rows for the caller's tables. Both are null after the reset and are filled only on the
     * pending path; contributionList also stays null when noGovDeduction is 1.
     */
    public ArrayList<Object[]> otherDeductionList;
    public ArrayList<Object[]> contributionList;

    /**
     * Computes one summary from the first row returned by query. isApproved selects between
     * deriving amounts from formulas (false) and copying stored ones (true). The query is run as
     * given, so it must expose every column the chosen branch reads, otherwise getString/getDouble
     * throws SQLException.
     */
    public ObjectCollection getValues(Connection conn, int type, boolean isApproved, String query) throws SQLException {
        // The reset comes first because the instance keeps values from the previous call.
        // getDeductions also adds into totalEEBenefits, totalERBenefits and the deduction totals
        // rather than assigning them.
        this.otherDeductionList = null;
        this.contributionList = null;
        this.atm_num = "";

        this.prStatus = "";
        this.date_start = "";
        this.date_end = "";
        this.empstatus = 0;
        this.empstatus_remarks = "";
        this.empNumber = "";
        this.selectedBenefitsGroup = 0;
        this.haveCardNumber = true;
        this.payfreq = 0;
        this.dmid = 0;
        this.empid = 0;
        this.rates = 0.0D;
        this.dwr = 0.0D;
        this.basicpay = 0.0D;
        this.regularDay_tally = 0.0D;
        this.totalDays = 0.0D;
        this.totalOT = 0.0D;
        this.totalBetweenDays = 0.0D;
        this.totalNDiff = 0.0D;
        this.totalSIL = 0.0D;
        this.totalMARGIN = 0.0D;
        this.otherEarnings = 0.0D;
        this.regHoliday = 0.0D;
        this.specHoliday = 0.0D;
        this.thirtyMonthPay = 0.0D;
        this.totalAtm = 0.0D;
        this.totalCash = 0.0D;
        this.restDayWorking = 0.0D;
        this.restDayNW = 0.0D;
        this.serviceIncentive = 0.0D;
        this.daysIncentive = 0.0D;
        this.regularOT = 0.0D;
        this.sundayHoldayOT = 0.0D;
        this.nightDifferential = 0.0D;
        this.uniformAllowance = 0.0D;
        this.oicAllowance = 0.0D;
        this.margin = 0.0D;
        this.totalGP = 0.0D;
        this.totalAtm = 0.0D;
        this.totalCash = 0.0D;
        this.totalATMCash = 0.0D;
        this.totalNetPay = 0.0D;
        // Defaults to true, so 13th-month pay stays 0 unless a pending row sets this to false.
        this.isExempt_thirty_month_pay = true;
        this.isAllowed_service_incentive = 0;
        this.isAllowed_restDayWorking = 0;
        this.isAllowed_restDayNW = 0;
        this.isAllowed_daysIncentive = 0;
        this.is_static_ot = 0;
        this.isAllowed_regularOT = 0;
        this.isAllowed_sundayHoldayOT = 0;
        this.isAllowed_sundayResdayOT = 0;
        this.isAllowed_regularHolidayOT = 0;
        this.isAllowed_specialHolidayOT = 0;
        this.isAllowed_nightDifferential = 0;
        this.isAllowed_uniformAllowance = 0;
        this.isAllowed_oicAllowance = 0;
        this.isAllowed_MARGIN = 0;
        this.totalDeduction = 0.0D;
        this.totalOtherDeduction = 0.0D;
        this.totalFixedGovLoanDeduction = 0.0D;
        this.totalEEBenefits = 0.0D;
        this.totalERBenefits = 0.0D;
        this.noGovSSS = 0;
        this.noGovPH = 0;
        this.noGovHDMF = 0;
        this.noGovDeduction = 0;

        this.basicpay_rates = 0.0D;
        this.thirtyMonthPay_tally = 0.0D;
        this.thirtyMonthPay_rates = 0.0D;
        this.regHoliday_tally = 0.0D;
        this.regHoliday_rates = 0.0D;
        this.specHoliday_tally = 0.0D;
        this.specHoliday_rates = 0.0D;
        this.totalSIL_tally = 0.0D;
        this.totalSIL_rates = 0.0D;
        this.restDayWorking_tally = 0.0D;
        this.restDayWorking_rates = 0.0D;
        this.restDayNW_tally = 0.0D;
        this.restDayNW_rates = 0.0D;
        this.daysIncentive_tally = 0.0D;
        this.daysIncentive_rates = 0.0D;
        this.regularOT_tally = 0.0D;
        this.regularOT_rates = 0.0D;
        this.sundayHoldayOT_tally = 0.0D;
        this.sundayHoldayOT_rates = 0.0D;
        this.sundayRestdayOT_tally = 0.0D;
        this.sundayResdayOT_rates = 0.0D;
        this.sundayResdayOT = 0.0D;
        this.regularHolidayOT_tally = 0.0D;
        this.regularHolidayOT_rates = 0.0D;
        this.regularHolidayOT = 0.0D;
        this.specialHolidayOT_tally = 0.0D;
        this.specialHolidayOT_rates = 0.0D;
        this.specialHolidayOT = 0.0D;
        this.nightDifferential_tally = 0.0D;
        this.nightDifferential_rates = 0.0D;
        this.uniformAllowance_tally = 0.0D;
        this.uniformAllowance_rates = 0.0D;
        this.oicAllowance_tally = 0.0D;
        this.oicAllowance_rates = 0.0D;
        this.totalMARGIN_tally = 0.0D;
        this.totalMARGIN_rates = 0.0D;
        this.totalATMCASH = 0.0;

        PreparedStatement pst = null;
        ResultSet rs = null;
        // The query is echoed to standard output, then prepared and executed before the try block.
        System.out.println(query);
        pst = conn.prepareStatement(query);
        rs = pst.executeQuery();

        try {
        // With no row, the reset values are returned, giving a summary of zeros and empty strings.
        // Only the first row is ever read; later rows are ignored.
        if ((rs == null) || (!rs.next())) {
            if (pst != null) {
                pst.close();
            }
            if (rs != null) {
                rs.close();
            }
            // dwr is passed twice, once after rates and again after regularDay_tally. The
            // ATM-plus-cash slot is computed inline from totalAtm and totalCash.
            return new ObjectCollection(this.empNumber, this.date_start, this.date_end, this.empstatus, this.empstatus_remarks,
                    this.dmid, this.empid, this.empname, this.dmname,
                    this.rates, this.dwr, this.regularDay_tally, this.dwr, this.basicpay,
                    this.thirtyMonthPay_tally, this.thirtyMonthPay_rates, this.thirtyMonthPay,
                    this.regHoliday_tally, this.regHoliday_rates, this.regHoliday,
                    this.specHoliday_tally, this.specHoliday_rates, this.specHoliday,
                    this.totalSIL_tally, this.totalSIL_rates, this.totalSIL,
                    this.restDayWorking_tally, this.restDayWorking_rates, this.restDayWorking,
                    this.restDayNW_tally, this.restDayNW_rates, this.restDayNW,
                    this.daysIncentive_tally, this.daysIncentive_rates, this.daysIncentive,
                    this.regularOT_tally, this.regularOT_rates, this.regularOT,
                    this.sundayHoldayOT_tally, this.sundayHoldayOT_rates, this.sundayHoldayOT,
                    this.sundayRestdayOT_tally, this.sundayResdayOT_rates, this.sundayResdayOT,
                    this.regularHolidayOT_tally, this.regularHolidayOT_rates, this.regularHolidayOT,
                    this.specialHolidayOT_tally, this.specialHolidayOT_rates, this.specialHolidayOT,
                    this.nightDifferential_tally, this.nightDifferential_rates, this.nightDifferential,
                    this.uniformAllowance_tally, this.uniformAllowance_rates, this.uniformAllowance,
                    this.oicAllowance_tally, this.oicAllowance_rates, this.oicAllowance,
                    this.totalMARGIN_tally, this.totalMARGIN_rates, this.totalMARGIN,
                    this.totalGP, this.totalAtm, this.totalCash, (this.totalAtm + this.totalCash),
                    this.totalNetPay, this.totalERBenefits, this.totalDeduction,
                    this.isAllowed_service_incentive, this.isAllowed_restDayWorking, this.isAllowed_restDayNW,
                    this.isAllowed_daysIncentive, this.isAllowed_regularOT,
                    this.isAllowed_sundayHoldayOT, this.isAllowed_sundayResdayOT,
                    this.isAllowed_regularHolidayOT, this.isAllowed_specialHolidayOT,
                    this.isAllowed_nightDifferential, this.isAllowed_uniformAllowance,
                    this.isAllowed_oicAllowance, this.isAllowed_MARGIN,
                    this.totalDays, this.totalOtherDeduction, this.prStatus, this.atm_num);
        }

        // Identity and period fields are read for both branches. getString can return null here,
        // replacing the empty-string defaults.
        this.empNumber = rs.getString("empnumber");
        this.atm_num = rs.getString("atm_num");
        this.empstatus = rs.getInt("empstatus");
        this.empstatus_remarks = rs.getString("empstatus_remarks");
        this.dmid = rs.getInt("dmid");
        this.empid = rs.getInt("empid");
        this.empname = rs.getString("empname");
        this.dmname = rs.getString("dmname");
        this.date_start = rs.getString("date");
        this.date_end = rs.getString("date_end");
        this.rates = rs.getDouble("rates");
        this.dwr = rs.getDouble("dwr");
        this.totalDays = rs.getDouble("totaldays");

        // BasicPay comes straight from the row; neither branch recomputes it from rates or days.
        this.basicpay = rs.getDouble("BasicPay");

        // Pending payroll: every earning is rate × tally, with most rates produced by evaluating
        // formula strings from the row.
        if (!isApproved) {
            this.haveCardNumber = (rs.getInt("atm_status") == 1);
            this.prStatus = "created at " + functions.getStringDateFormat("MMMM dd, yyyy", rs.getString("created_at")) + " - pending";

            // Captured before the adjustment below, so it keeps the raw totaldays value.
            this.regularDay_tally = this.totalDays;
            this.totalBetweenDays = rs.getDouble("total_between_date");
            this.totalOT = rs.getDouble("total_ot");
            this.totalNDiff = rs.getDouble("total_night_diff");
            this.selectedBenefitsGroup = rs.getInt("BenefitsGroup");
            this.payfreq = rs.getInt("PayFreq");

            this.noGovDeduction = rs.getInt("GovDeductionStat");
            this.noGovSSS = rs.getInt("GovSSSStat");
            this.noGovPH = rs.getInt("GovPHStat");
            this.noGovHDMF = rs.getInt("GovHDMFStat");
            this.isExempt_thirty_month_pay = (rs.getInt("isExempt_thirty_month_pay") == 0 ? true : false);
            
            this.isAllowed_service_incentive = rs.getInt("isAllowed_service_incentive");
            this.isAllowed_restDayWorking = rs.getInt("isAllowed_sunday_restday_working");
            this.isAllowed_restDayNW = rs.getInt("isAllowed_restday_non_working");
            this.isAllowed_daysIncentive = rs.getInt("isAllowed_days_incentive");
            this.is_static_ot = rs.getInt("is_static_ot");
            this.isAllowed_regularOT = rs.getInt("isAllowed_regular_ot");
            this.isAllowed_sundayHoldayOT = rs.getInt("isAllowed_sunday_holiday_ot");
            this.isAllowed_sundayResdayOT = rs.getInt("isAllowed_sunday_restday_ot");
            this.isAllowed_regularHolidayOT = rs.getInt("isAllowed_regular_holiday_ot");
            this.isAllowed_specialHolidayOT = rs.getInt("isAllowed_special_holiday_ot");
            this.isAllowed_nightDifferential = rs.getInt("isAllowed_night_differential");
            this.isAllowed_uniformAllowance = rs.getInt("isAllowed_uniform_allowance");
            this.isAllowed_oicAllowance = rs.getInt("isAllowed_oic_allowance");
            this.isAllowed_MARGIN = rs.getInt("isAllowed_margin");

            // When worked days do not exceed the days in the period, isAllowed_restDayWorking is
            // added as extra days. Example: totaldays 10, total_between_date 12 and flag 2 give
            // totalDays 12, while regularDay_tally stays 10. With totaldays 13 nothing is added.
            // The later per-day items (13th month, SIL, days incentive, uniform, margin) use the
            // adjusted count.
            if (this.totalDays <= this.totalBetweenDays ? true : false) {
                this.totalDays += this.isAllowed_restDayWorking;
            }

            // The thirty_month_pay formula is evaluated by functions.eval, then divided by
            // regularDay_tally when the decoded text contains "nod", and by 1 otherwise. Example:
            // a result of 833.33 over 10 regular days gives a per-day rate of 83.333.
            this.thirtyMonthPay_rates = functions.eval(true, rs.getString("thirty_month_pay"))
                    / (rs.getString("decoded_thirty_month_pay").contains("nod") ? this.regularDay_tally : 1);

            // This runs only when the isExempt_thirty_month_pay column was nonzero. The amount is
            // kept out of gross pay and added to the cash release further down.
            if (!this.isExempt_thirty_month_pay) {
                this.thirtyMonthPay_tally = this.totalDays;
                this.thirtyMonthPay = this.thirtyMonthPay_rates * this.thirtyMonthPay_tally;
            }
            // end 13th month pay
            
            // holiday
            this.regHoliday_tally = rs.getInt("RegularHoliday_tally");
            // Holiday tallies are read with getInt from the RegularHoliday_tally and
            // SpecialHoliday_tally columns. Each amount is the evaluated rate times that count.
            this.regHoliday_rates = functions.eval(false, rs.getString("RegularHoliday_rates"));
            this.regHoliday = this.regHoliday_rates * this.regHoliday_tally;

            this.specHoliday_tally = rs.getInt("SpecialHoliday_tally");
            this.specHoliday_rates = functions.eval(false, rs.getString("SpecialHoliday_rates"));
            this.specHoliday = this.specHoliday_rates * this.specHoliday_tally;
            // end holiday

            // Service Incentive Leave
            this.totalSIL_tally = this.totalDays * this.isAllowed_service_incentive;
            // The SIL tally equals the adjusted totalDays when the flag is 1 and is 0 when the
            // flag is 0. totalSIL must be set here because the margin formula below reads it.
            this.totalSIL_rates = functions.eval(false, rs.getString("service_incentive"));
            this.totalSIL = this.totalSIL_rates * this.totalSIL_tally;
            // END

            // Sunday Working
            this.restDayWorking_tally = this.isAllowed_restDayWorking;
            // The tally is the flag value itself, so the flag gives the number of rest days paid
            // at this rate.
            this.restDayWorking_rates = functions.eval(false, rs.getString("sunday_restday_working"));
            this.restDayWorking = this.restDayWorking_rates * this.restDayWorking_tally;
            // END

            // rest day non working
            this.restDayNW_tally = this.isAllowed_restDayNW;
            // The tally and the multiplier are the same flag value, so restDayNW equals
            // restDayNW_rates × restDayNW_tally.
            this.restDayNW_rates = functions.eval(false, rs.getString("restday_non_working"));
            this.restDayNW = this.restDayNW_rates * this.isAllowed_restDayNW;
            // END

            // days incentive
            this.daysIncentive_tally = this.totalDays * this.isAllowed_daysIncentive;
            // Days incentive is paid per adjusted day when the flag is 1.
            this.daysIncentive_rates = functions.eval(false, rs.getString("days_incentive"));
            this.daysIncentive = this.daysIncentive_rates * this.daysIncentive_tally;
            // END

            // regular ot
            if (this.is_static_ot == 1) {
                // Static overtime treats total_ot as hours per day and multiplies it by regular
                // days. Example: 10 regular days, total_ot 2 and flag 1 give a tally of 20; with
                // is_static_ot 0 the same inputs give 2.
                this.regularOT_tally = this.regularDay_tally * this.totalOT * this.isAllowed_regularOT;
            } else if (this.is_static_ot == 0) {
                this.regularOT_tally = this.totalOT * this.isAllowed_regularOT;
            }
            this.regularOT_rates = functions.eval(false, rs.getString("regular_ot"));
            this.regularOT = this.regularOT_rates * this.regularOT_tally;
            // END

            // Sunday/Holiday
            this.sundayHoldayOT_tally = (this.regHoliday_tally + this.restDayWorking_tally) * this.totalOT * this.isAllowed_sundayHoldayOT;
            // Sunday/holiday OT multiplies regular holiday days plus rest-day working days by
            // total_ot, whatever is_static_ot holds. Example: 1 holiday and 2 rest days with
            // total_ot 2 give a tally of 6.
            this.sundayHoldayOT_rates = functions.eval(false, rs.getString("sunday_holiday_ot"));
            this.sundayHoldayOT = this.sundayHoldayOT_rates * this.sundayHoldayOT_tally;
            // END

            // Sunday/Restday
            this.sundayRestdayOT_tally = (this.is_static_ot == 1 ? this.restDayWorking_tally * this.totalOT : this.totalOT) * this.isAllowed_sundayResdayOT;
            // The next three OT items share one pattern. Static OT multiplies total_ot by that
            // item's own day tally, otherwise total_ot is used whole, and the flag then zeroes or
            // keeps the result.
            this.sundayResdayOT_rates = functions.eval(false, rs.getString("sunday_restday_ot"));
            this.sundayResdayOT = this.sundayResdayOT_rates * this.sundayRestdayOT_tally;
            // END

            // regular holiday ot
            this.regularHolidayOT_tally = (this.is_static_ot == 1 ? this.regHoliday_tally * this.totalOT : this.totalOT) * this.isAllowed_regularHolidayOT;
            this.regularHolidayOT_rates = functions.eval(false, rs.getString("regular_holiday_ot"));
            this.regularHolidayOT = this.regularHolidayOT_rates * this.regularHolidayOT_tally;
            // END

            // special holiday ot
            this.specialHolidayOT_tally = (this.is_static_ot == 1 ? this.specHoliday_tally * this.totalOT : this.totalOT) * this.isAllowed_specialHolidayOT;
            this.specialHolidayOT_rates = functions.eval(false, rs.getString("special_holiday_ot"));
            this.specialHolidayOT = this.specialHolidayOT_rates * this.specialHolidayOT_tally;
            // END

            // night differential
            this.nightDifferential_tally = this.totalNDiff * this.isAllowed_nightDifferential;
            // Night differential uses total_night_diff directly, with no day multiplier.
            this.nightDifferential_rates = functions.eval(false, rs.getString("night_differential"));
            this.nightDifferential = this.nightDifferential_rates * this.nightDifferential_tally;
            // END

            // uniform allowance
            this.uniformAllowance_tally = this.totalDays * this.isAllowed_uniformAllowance;
            // The uniform allowance is paid per adjusted day when the flag is 1.
            this.uniformAllowance_rates = functions.eval(false, rs.getString("uniform_allowance"));
            this.uniformAllowance = this.uniformAllowance_rates * this.uniformAllowance_tally;
            // END

            // allowance
            this.oicAllowance_tally = (this.payfreq == 1 ? this.totalDays * this.isAllowed_oicAllowance : this.isAllowed_oicAllowance);
            // With payfreq 1 the allowance is paid per adjusted day; otherwise the flag value is
            // the tally. The rate is the plain Allowance column, not an evaluated formula.
            this.oicAllowance_rates = rs.getDouble("Allowance");
            this.oicAllowance = this.oicAllowance_rates * this.oicAllowance_tally;
            // END

            // Margin
            if (!(rs.getString("margin") == null)) {
                // Margin is computed only when the column is non-null; otherwise all three margin
                // values stay 0.
                this.totalMARGIN_tally = this.totalDays * this.isAllowed_MARGIN;
                // Every "sil" in the formula is replaced with SIL per day before evaluation, or
                // with 0 when there are no days. Example: totalSIL 500 over 10 days makes "sil"
                // read 50.0.
                this.totalMARGIN_rates = functions.eval(false, rs.getString("margin").replace("sil", String.valueOf(this.totalDays > 0 ? this.totalSIL / this.totalDays : 0)));
                this.totalMARGIN = this.totalMARGIN_rates * this.totalMARGIN_tally;
            }
            // END

            // gross pay
            this.otherEarnings = (this.regHoliday
                    + this.specHoliday
                    + this.totalSIL
                    + this.restDayWorking
                    + this.restDayNW
                    + this.daysIncentive
                    + this.regularOT
                    + this.sundayHoldayOT
                    + this.sundayResdayOT
                    + this.regularHolidayOT
                    + this.specialHolidayOT
                    + this.nightDifferential
                    + this.uniformAllowance
                    + this.oicAllowance
                    + this.totalMARGIN);

            // Gross pay is basic pay plus the fifteen earnings summed above; 13th-month pay is not
            // part of it. The contribution bracket lookup below uses this figure.
            this.totalGP = (this.basicpay + this.otherEarnings);
            // end gross pay

            // gov contributions
            if (!(this.noGovDeduction == 1)) {
                // The bracket is the row whose inclusive salary_from..salary_to range holds
                // totalGP for the employee's benefits group. ee and er are divided by 4 when
                // payfreq is 0 and by 2 otherwise, rounded to 2 places. Example: ee 900 with
                // payfreq 1 gives TotalEE 450. The numbers are concatenated into the SQL text.
                this.contributionList = getDeductions(conn, 1, "SELECT `id`, UPPER(`type`), "
                        + "(CASE WHEN "
                        + this.payfreq + "=0 THEN ROUND(`er` / 4, 2) "
                        + "ELSE ROUND(`er` / 2, 2) "
                        + "END) AS `TotalER`, "
                        + "(CASE WHEN "
                        + this.payfreq + "=0 THEN ROUND(`ee` / 4, 2) "
                        + "ELSE ROUND(`ee` / 2, 2) "
                        + "END) AS `TotalEE` "
                        + "FROM gov_contribution_tbl WHERE "
                        + this.totalGP + " >= `salary_from` AND "
                        + this.totalGP + " <= `salary_to` AND "
                        + this.selectedBenefitsGroup + "=`group`");
            }
            // end gov deductions
            
            // other deductions - loans and deductions
            this.otherDeductionList = getDeductions(conn, 2, "SELECT `id`, `type`, "
                    + "(CASE WHEN ROUND(`balance`, 2) < ROUND(`installment`, 2) AND ROUND(`installment`, 2) > 0 THEN ROUND(`balance`, 2) "
                    + "      WHEN ROUND(`installment`, 2) <= 0 THEN ROUND(`amount`, 2) "
                    + " ELSE ROUND(`installment`, 2) END) AS `amount`, "
                    + "(CASE WHEN ROUND(`installment`, 2) < ROUND(`balance`, 2) AND ROUND(`installment`, 2) > 0 THEN ROUND(`balance`, 2) - ROUND(`installment`, 2) "
                    + " WHEN ROUND(`installment`, 2) = ROUND(`balance`, 2) AND ROUND(`installment`, 2) > 0 THEN ROUND(`balance`, 2) - ROUND(`installment`, 2) "
                    + " WHEN ROUND(`installment`, 2) > ROUND(`balance`, 2) AND ROUND(`installment`, 2) > 0 THEN 0 "
                    + " ELSE ROUND(`balance`, 2) END) AS `balance`, "
                    + "IF((ROUND(`paid`,2) > 0), 1, 0) AS `isConsumed`, `installment`, `tags`, `category` "
                    + "FROM deductions_balance_view WHERE "
                    + "`balance` > 0 AND "
                    + "(IFNULL(`bin_status`, 0) = 0) AND "
                    + "(`dmid`=" + this.dmid + ") AND "
                    + "(`empid`=" + this.empid + ") AND "
                    + "(`date`<='" + this.date_end + "')");

            // The other-deductions query above charges the smaller of balance and installment when
            // installment is positive, and the whole amount when it is not. It reports the balance
            // left after that charge. Example: balance 300 with installment 500 gives amount 300
            // and balance 0; balance 1000 with installment 500 gives amount 500 and balance 500.
            // totalDeduction then includes the employer share as well.
            this.totalDeduction = (this.totalEEBenefits
                    + this.totalERBenefits
                    + this.totalOtherDeduction
                    + this.totalFixedGovLoanDeduction);
            // Net pay subtracts the employee share and both deduction totals, but not the employer
            // share. Example: gross 10000, EE 500, ER 1000, other 200 and loans 300 give
            // totalDeduction 2000 and totalNetPay 9000.
            this.totalNetPay = (this.totalGP
                    - (this.totalEEBenefits
                    + this.totalOtherDeduction
                    + this.totalFixedGovLoanDeduction));

            // A card holder with empstatus 1 gets net pay by ATM, and 13th-month pay plus
            // totalDeduction in cash. With the figures above and 800 of 13th-month pay, that is
            // 9000 by ATM and 2800 in cash.
            if (this.haveCardNumber && this.empstatus == 1) {
                this.totalAtm = this.totalNetPay;
                this.totalCash = (this.thirtyMonthPay + this.totalDeduction);

            } else if (this.haveCardNumber && this.empstatus == 0) {
                // Each remaining handled case releases nothing to ATM and puts net pay, 13th-month
                // pay and totalDeduction into cash. An empstatus other than 0 or 1 matches no
                // branch, so both stay at 0.
                this.totalAtm = 0.0D;
                this.totalCash = (this.totalNetPay + this.thirtyMonthPay + this.totalDeduction);
            } else if (!this.haveCardNumber && (this.empstatus == 1 || this.empstatus == 0)) {
                this.totalAtm = 0.0D;
                this.totalCash = (this.totalNetPay + this.thirtyMonthPay + this.totalDeduction);
            }
            // Stored on the field; the returned collection recomputes the same sum from totalAtm
            // and totalCash.
            this.totalATMCASH = this.totalAtm + this.totalCash;
        } else {
            // Approved payroll: each tally, rate and amount is copied from its column without
            // recomputation. The flags, deduction lists, totalEEBenefits and totalOtherDeduction
            // keep their reset values.
            this.regularDay_tally = rs.getDouble("regularpay_tally");

            this.thirtyMonthPay_tally = rs.getDouble("13monthpay_tally");
            this.thirtyMonthPay_rates = rs.getDouble("13monthpay_rates");
            this.thirtyMonthPay = rs.getDouble("13monthpay");

            this.regHoliday_tally = rs.getDouble("regularholiday_tally");
            this.regHoliday_rates = rs.getDouble("regularholiday_rates");
            this.regHoliday = rs.getDouble("regularholiday");

            this.specHoliday_tally = rs.getDouble("specialholiday_tally");
            this.specHoliday_rates = rs.getDouble("specialholiday_rates");
            this.specHoliday = rs.getDouble("specialholiday");

            this.totalSIL_tally = rs.getDouble("service_incentive_tally");
            this.totalSIL_rates = rs.getDouble("service_incentive_rates");
            this.totalSIL = rs.getDouble("service_incentive");

            this.restDayWorking_tally = rs.getDouble("sunday_restday_working_tally");
            this.restDayWorking_rates = rs.getDouble("sunday_restday_working_rates");
            this.restDayWorking = rs.getDouble("sunday_restday_working");

            this.restDayNW_tally = rs.getDouble("restday_non_working_tally");
            this.restDayNW_rates = rs.getDouble("restday_non_working_rates");
            this.restDayNW = rs.getDouble("restday_non_working");

            this.daysIncentive_tally = rs.getDouble("days_incentive_tally");
            this.daysIncentive_rates = rs.getDouble("days_incentive_rates");
            this.daysIncentive = rs.getDouble("days_incentive");

            this.regularOT_tally = rs.getDouble("regular_ot_tally");
            this.regularOT_rates = rs.getDouble("regular_ot_rates");
            this.regularOT = rs.getDouble("regular_ot");

            this.sundayHoldayOT_tally = rs.getDouble("sunday_holiday_ot_tally");
            this.sundayHoldayOT_rates = rs.getDouble("sunday_holiday_ot_rates");
            this.sundayHoldayOT = rs.getDouble("sunday_holiday_ot");

            this.sundayRestdayOT_tally = rs.getDouble("sunday_restday_ot_tally");
            this.sundayResdayOT_rates = rs.getDouble("sunday_restday_ot_rates");
            this.sundayResdayOT = rs.getDouble("sunday_restday_ot");

            this.regularHolidayOT_tally = rs.getDouble("regular_holiday_ot_tally");
            this.regularHolidayOT_rates = rs.getDouble("regular_holiday_ot_rates");
            this.regularHolidayOT = rs.getDouble("regular_holiday_ot");

            this.specialHolidayOT_tally = rs.getDouble("special_holiday_ot_tally");
            this.specialHolidayOT_rates = rs.getDouble("special_holiday_ot_rates");
            this.specialHolidayOT = rs.getDouble("special_holiday_ot");

            this.nightDifferential_tally = rs.getDouble("night_differential_tally");
            this.nightDifferential_rates = rs.getDouble("night_differential_rates");
            this.nightDifferential = rs.getDouble("night_differential");

            this.uniformAllowance_tally = rs.getDouble("uniform_allowance_tally");
            this.uniformAllowance_rates = rs.getDouble("uniform_allowance_rates");
            this.uniformAllowance = rs.getDouble("uniform_allowance");

            this.oicAllowance_tally = rs.getDouble("allowance_tally");
            this.oicAllowance_rates = rs.getDouble("allowance_rates");
            this.oicAllowance = rs.getDouble("allowance");

            this.totalMARGIN_tally = rs.getDouble("margin_tally");
            this.totalMARGIN_rates = rs.getDouble("margin_rates");
            this.totalMARGIN = rs.getDouble("margin");

            // Gross, ATM, cash and net come from stored columns. ATMCash is read into
            // totalATMCASH, but the returned collection uses ATMReleased + CashReleased instead.
            this.totalGP = rs.getDouble("GP");
            this.totalAtm = rs.getDouble("ATMReleased");
            this.totalCash = rs.getDouble("CashReleased");
            this.totalATMCASH = rs.getDouble("ATMCash");
            this.totalNetPay = rs.getDouble("NetPay");

            this.totalERBenefits = rs.getDouble("EmpShare");
            this.totalDeduction = rs.getDouble("TotalDeductions");

            // A null released_at reports the approval date as "posted"; otherwise the release date
            // is reported as "approved".
            if (rs.getString("released_at") == null) {
                this.prStatus = "posted at " + functions.getStringDateFormat("MMMM dd, yyyy", rs.getString("approved_at"));
            } else if (!(rs.getString("released_at") == null)) {
                this.prStatus = "approved at " + functions.getStringDateFormat("MMMM dd, yyyy", rs.getString("released_at"));
            }
        }
        if (pst != null) {
            pst.close();
        }
        if (rs != null) {
            rs.close();
        }

        // Arguments are positional, so their order must match ObjectCollection's constructor. The
        // empty-result return above passes the same list, so both must change together.
        return new ObjectCollection(this.empNumber, this.date_start, this.date_end, this.empstatus, this.empstatus_remarks,
                this.dmid, this.empid, this.empname, this.dmname,
                this.rates, this.dwr, this.regularDay_tally, this.dwr, this.basicpay,
                this.thirtyMonthPay_tally, this.thirtyMonthPay_rates, this.thirtyMonthPay,
                this.regHoliday_tally, this.regHoliday_rates, this.regHoliday,
                this.specHoliday_tally, this.specHoliday_rates, this.specHoliday,
                this.totalSIL_tally, this.totalSIL_rates, this.totalSIL,
                this.restDayWorking_tally, this.restDayWorking_rates, this.restDayWorking,
                this.restDayNW_tally, this.restDayNW_rates, this.restDayNW,
                this.daysIncentive_tally, this.daysIncentive_rates, this.daysIncentive,
                this.regularOT_tally, this.regularOT_rates, this.regularOT,
                this.sundayHoldayOT_tally, this.sundayHoldayOT_rates, this.sundayHoldayOT,
                this.sundayRestdayOT_tally, this.sundayResdayOT_rates, this.sundayResdayOT,
                this.regularHolidayOT_tally, this.regularHolidayOT_rates, this.regularHolidayOT,
                this.specialHolidayOT_tally, this.specialHolidayOT_rates, this.specialHolidayOT,
                this.nightDifferential_tally, this.nightDifferential_rates, this.nightDifferential,
                this.uniformAllowance_tally, this.uniformAllowance_rates, this.uniformAllowance,
                this.oicAllowance_tally, this.oicAllowance_rates, this.oicAllowance,
                this.totalMARGIN_tally, this.totalMARGIN_rates, this.totalMARGIN,
                this.totalGP, this.totalAtm, this.totalCash, (this.totalAtm + this.totalCash),
                this.totalNetPay, this.totalERBenefits, this.totalDeduction,
                this.isAllowed_service_incentive, this.isAllowed_restDayWorking, this.isAllowed_restDayNW,
                this.isAllowed_daysIncentive, this.isAllowed_regularOT,
                this.isAllowed_sundayHoldayOT, this.isAllowed_sundayResdayOT,
                this.isAllowed_regularHolidayOT, this.isAllowed_specialHolidayOT,
                this.isAllowed_nightDifferential, this.isAllowed_uniformAllowance,
                this.isAllowed_oicAllowance, this.isAllowed_MARGIN,
                this.totalDays, this.totalOtherDeduction, this.prStatus, this.atm_num
        );
        } finally {
            // The same statement and result set are closed again here after the explicit closes;
            // under the JDBC contract, closing an already-closed object has no effect.
            if (pst != null) {
                pst.close();
            }
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Runs q and turns each row into an Object[] of strings, adding amounts into this object's
     * running totals. Type 1 adds TotalEE and TotalER to the benefit totals; type 2 adds column 3
     * to either the other-deduction or the fixed-loan total, by category. Any other type reads
     * every row but adds nothing. Totals are added, not assigned, so callers must reset them
     * first, as getValues does.
     */
    public ArrayList<Object[]> getDeductions(Connection conn, int type, String q) throws SQLException {

        PreparedStatement ps;
        ResultSet result;
        ArrayList<Object[]> tableDataList = null;

        if (conn != null) {
            Object[] objArray;
            ps = conn.prepareStatement(q);
            result = ps.executeQuery();
            // The list is created before any row is read, so a query that matches nothing yields
            // an empty list rather than null.
            tableDataList = new ArrayList<>();
            try {

            while (result.next()) {
                switch (type) {
                    case 1: // gov benefit deductions
                        this.totalEEBenefits += result.getDouble("TotalEE");
                        this.totalERBenefits += result.getDouble("TotalER");

                        // Columns are taken by position in SELECT order (id, type, TotalER,
                        // TotalEE), so ER comes before EE in the array.
                        objArray = new Object[4];
                        objArray[0] = result.getString(1);
                        objArray[1] = result.getString(2);
                        objArray[2] = result.getString(3);
                        objArray[3] = result.getString(4);

                        tableDataList.add(objArray);

                        break;
                    case 2: // other deductions
                        // Column 8 is category in the other-deductions query. Only the exact text
                        // "Other Deduction" goes to totalOtherDeduction; anything else, including
                        // null, counts as a fixed government loan.
                        if (
                                ("Other Deduction").equals(result.getString(8))
                        ) {
                            this.totalOtherDeduction += result.getDouble(3);
                        } else if (
                                !("Other Deduction").equals(result.getString(8))
                        ) {
                            this.totalFixedGovLoanDeduction += result.getDouble(3);
                        }

                        // The eight slots follow the query: id, type, amount charged, balance
                        // after this run, isConsumed, installment, tags and category.
                        objArray = new Object[8];
                        objArray[0] = result.getString(1);
                        objArray[1] = result.getString(2);
                        objArray[2] = result.getString(3);
                        objArray[3] = result.getString(4); // balance
                        objArray[4] = result.getString(5);
                        objArray[5] = result.getString(6);
                        objArray[6] = result.getString(7);
                        objArray[7] = result.getString(8);

                        tableDataList.add(objArray);

                        break;
                }

            }
            } finally {
            // Closing in finally releases the statement and result set even when reading a column
            // throws.
            if (ps != null) {
                ps.close();
            }
            if (result != null) {
                result.close();
            }
            }
        }
        // Null only when conn was null.
        return tableDataList;
    }

}
