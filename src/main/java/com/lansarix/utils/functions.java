/*
 * Static helpers for a payroll desktop screen: they turn clock-in and clock-out strings into hours
 * worked, overtime, late deductions and pay amounts, map small integer codes to labels and column
 * names, and build SQL condition fragments for pay periods. They also set up JavaFX controls, file
 * pickers and background database tasks. Times move between methods as "HH:mm" strings, with
 * "----" or null marking a missing punch. getTotalWorkedHrs keeps state in static fields across
 * calls, so one employee's rows must arrive in date order for an in-only row to pair with the next
 * out-only row. These fields are shared by every caller without locking.
 */
package com.lansarix.utils;

import com.jfoenix.controls.JFXTimePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.RotateTransition;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.scene.Cursor;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Duration;
import javafx.util.StringConverter;

import javax.imageio.ImageIO;

import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.control.textfield.TextFields;

public class functions {

	/**
	 * Overwritten on every run of ExecuteUpdate and getDBRowValue with the connection DBConnection
	 * returns; each task reads it right after assigning it.
	 */
	private static Connection conn = null;
	/**
	 * Holds the timeline started by the latest userControlStatus call that had a positive
	 * duration.
	 */
	private static Timeline tl;

	/**
	 * Counts getTotalWorkedHrs calls while countOn is set; a stored in-only row pairs only while
	 * this is exactly 1, that is, on the very next call.
	 */
	private static int count = 0;
	/**
	 * Set by an in-only row and cleared once it pairs; while set, each getTotalWorkedHrs call
	 * increments count and records the employee id.
	 */
	private static boolean countOn = false;
	private static final String _sysVersion = "1.151.10.100";
	/**
	 * An out-only row pairs only when its empid equals this id from the previous counted call.
	 */
	private static String empID = null;
	private static String ratio = ":";
	/**
	 * Start kept from an in-only row as "yyyy/MM/dd HH:mm"; this and the end are reset to null
	 * after any out-only row, whether it paired or not.
	 */
	private static String x1LogsStart = null;
	private static String x1LogsEnd = null;
	/**
	 * Result of getTotalWorkedHrs. An in-only row does not write it, so that call returns whatever
	 * the previous call left here.
	 */
	private static String total = "";
	/**
	 * Reassigned on every call by getTotalLateDeduction and getTotalInOut; getTotalOvertime uses
	 * its own local formatter instead.
	 */
	private static SimpleDateFormat formatter = null;
	/**
	 * Scratch list for the all-four-punches case; cleared after summing, so it is empty between
	 * calls.
	 */
	private static ArrayList<String> summaryTotalHrs = new ArrayList<>();
	/**
	 * The instance getDateTimeDiff parses with, so the date-and-time strings built in
	 * getTotalWorkedHrs must follow this pattern.
	 */
	private static SimpleDateFormat formatDateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	public static String getSystemVersion() {
		return _sysVersion;
	}

	/**
	 * Writes the same field that getTotalWorkedHrs fills, so it also changes what a later in-only
	 * row returns.
	 */
	public static void setTotalHrsWorked(String value) {
		total = value;
	}

	public static String getTotalHrsWorked() {
		return total;
	}

	/**
	 * Returns the late deduction as a two-decimal string, or "0" when deducted is not 1 or no
	 * branch matches. No punch may be null, because equals is called on each one. The first branch
	 * whose in and out punches are present picks the comparison: morning rows compare aIn with
	 * shiftAmIn, and afternoon-only rows compare pIn with ShiftPmIn. rates is rounded to a whole
	 * number first, so "62.5" is charged as 63 per hour.
	 */
	public static String getLateDeduction(int deducted, String aIn, String pIn, String aOut, String pOut, String rates,
			String shiftAmIn, String ShiftPmIn) throws ParseException {
		String totalLateDeduct = "0";
		DecimalFormat separate = new DecimalFormat("###0.00");

		if (deducted == 1) {
			if (!aIn.equals("----") && !aOut.equals("----") && rates != null && shiftAmIn != null) {
				// am in | am out
				double hrsRate = Double.parseDouble(rates);
				// The raw double text from getTotalLateDeduction is parsed back and fixed at two
				// decimals, so "15.0" becomes "15.00".
				totalLateDeduct = separate
						.format(Double.parseDouble(getTotalLateDeduction(Math.round(hrsRate), shiftAmIn, aIn)));
			} else if (!aIn.equals("----") && !pOut.equals("----") && rates != null && shiftAmIn != null) {
				// am in | pm out
				double hrsRate = Double.parseDouble(rates);
				totalLateDeduct = separate
						.format(Double.parseDouble(getTotalLateDeduction(Math.round(hrsRate), shiftAmIn, aIn)));
			} else if (!pIn.equals("----") && !pOut.equals("----") && rates != null && ShiftPmIn != null) {
				// pm in | pm out
				double hrsRate = Double.parseDouble(rates);
				totalLateDeduct = separate
						.format(Double.parseDouble(getTotalLateDeduction(Math.round(hrsRate), ShiftPmIn, pIn)));
			} else if (!aIn.equals("----") && !aOut.equals("----") && !pIn.equals("----") && !pOut.equals("----")
					&& rates != null && shiftAmIn != null) {
				// am in | am out || pm in | pm out
				double hrsRate = Double.parseDouble(rates);
				totalLateDeduct = separate
						.format(Double.parseDouble(getTotalLateDeduction(Math.round(hrsRate), shiftAmIn, aIn)));
			} else {
				totalLateDeduct = "0";
			}
		}

		return totalLateDeduct;
	}

	/**
	 * Returns totalWorked minus regularWork. Regular "08:00" and worked "09:30" differ by 90
	 * minutes, which is built as "1:30" and re-parsed to "01:30". A difference of zero or less, or
	 * an input without a colon, gives "00:00".
	 */
	public static String getTotalOvertime(String regularWork, String totalWorked) throws ParseException {
		SimpleDateFormat formatter = null;
		long diffHours = 0;
		long diffMinutes = 0;
		String totalHours = "";

		if (regularWork.contains(":") && totalWorked.contains(":")) {
			formatter = new SimpleDateFormat("HH:mm");
			Date tin = formatter.parse(regularWork);
			Date tout = formatter.parse(totalWorked);
			long timeDiff = tout.getTime() - tin.getTime();
			diffHours = timeDiff / (60 * 60 * 1000) % 24;
			diffMinutes = timeDiff / (60 * 1000) % 60;

			if (timeDiff > 0) {
				totalHours = new SimpleDateFormat("HH:mm").format(formatter.parse(diffHours + ":" + diffMinutes));
			} else {
				totalHours = "00:00";
			}
		} else {
			totalHours = "00:00";
		}

		return totalHours;
	}

	/**
	 * Converts "H:mm" to decimal hours times the rate: "07:30" at 50 gives (7 + 30/60) × 50,
	 * returned as "375.0". A value without a colon, or one containing "-", returns "0".
	 */
	public static String getTotalAmountWorked(double totalRates, String totalHrsworked) {
		String totalAmount = "0";

		if (totalHrsworked.contains(ratio) && !totalHrsworked.contains("-")) {
			double hh = 0;
			double mm = 0;
			String[] arr = totalHrsworked.split(":");

			mm = Double.parseDouble(arr[1]);
			hh = Double.parseDouble(arr[0]);
			totalAmount = String.valueOf(Double.parseDouble(String.valueOf((hh + (mm / 60)) * totalRates)));
		}

		return totalAmount;
	}

	/**
	 * Charges the rate for each full hour, plus rate/60 for each extra minute, between the shift
	 * start and the time in. At rate 60, shift "08:00" and in "08:15" give 0 × 60 + (60/60.0) × 15
	 * = "15.0".
	 */
	public static String getTotalLateDeduction(long hrsRate, String shift, String timeIn) throws ParseException {
		long diffHours = 0;
		long diffMinutes = 0;
		String totalDeducted = "";

		formatter = new SimpleDateFormat("HH:mm");
		Date d2 = formatter.parse(shift);
		Date d1 = formatter.parse(timeIn);

		// in milliseconds; an early time in deducts nothing
		long timeDiff = Math.max(0, d1.getTime() - d2.getTime());
		diffHours = timeDiff / (60 * 60 * 1000) % 24;
		diffMinutes = timeDiff / (60 * 1000) % 60;
		totalDeducted = String.valueOf((hrsRate * diffHours) + ((hrsRate / 60.0) * diffMinutes));

		return totalDeducted;
	}

	/**
	 * Chooses how to total one attendance row from which punches are null. A morning pair, an
	 * afternoon pair, or morning-in with afternoon-out is timed directly, and a row with all four
	 * punches sums both halves. Other rows with no usable pair give "00:00", or "" when all four
	 * are null. An in-only row stores its start. If the very next call is an out-only row for the
	 * same empid, it returns the span as "(dd~dd)=HH:mm", for example "(05~06)=08:00" for 22:00 to
	 * 06:00.
	 */
	public static String getTotalWorkedHrs(String empid, String date, String amIn, String amOut, String pmIn,
			String pmOut) throws ParseException, SQLException {
		if (amIn != null && amOut != null && pmIn == null && pmOut == null) {
			total = getTotalInOut(amIn, amOut);
		} else if (pmIn != null && pmOut != null && amIn == null && amOut == null) {
			total = getTotalInOut(pmIn, pmOut);
		} else if (amIn != null && pmOut != null && pmIn == null && amOut == null) {
			total = getTotalInOut(amIn, pmOut);
		} else if (amIn != null && pmOut != null && amOut != null && pmIn != null) {
			summaryTotalHrs.add(getTotalInOut(amIn, amOut));
			summaryTotalHrs.add(getTotalInOut(pmIn, pmOut));
			total = getSumOfTime(summaryTotalHrs);
			summaryTotalHrs.clear();
		} else if ((amIn == null && pmIn == null) || (amOut != null || pmOut != null)) {
			// False only when both ins are null and some out is set; that out-only row is handled
			// in the else.
			if ((amOut == null && pmOut == null) || (amIn != null || pmIn != null)) {
				if (amIn != null || amOut != null || pmIn != null || pmOut != null) {
					total = "00:00";
				} else {
					total = "";
				}
			} else {
				// The out time is joined to this row's date so it can be measured against the
				// start stored by an earlier in-only row.
				String logOut1 = (amOut != null ? amOut : "");
				String logOut2 = (pmOut != null ? pmOut : "");

				x1LogsEnd = date + " " + logOut1 + logOut2;

				if (x1LogsStart != null && x1LogsEnd != null && count == 1 && empid.equals(empID)) {
					// The "dd" parts are the start and end days of the month; the hours come from
					// getDateTimeDiff and may exceed 24.
					total = "(" + new SimpleDateFormat("dd").format(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(
							x1LogsStart)) + "~" + new SimpleDateFormat("dd").format(
									new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(x1LogsEnd)) + ")="
							+ getDateTimeDiff(x1LogsStart, x1LogsEnd);
					count = 0;
					countOn = false;
				} else {
					total = "00:00";
				}

				// Cleared whether or not the pair matched, so a stored start is used at most once.
				x1LogsStart = null;
				x1LogsEnd = null;
			}
		} else {
			// In-only row: count is reset so that the increment below makes it 1.
			count = 0;

			String logIn1 = (amIn != null ? amIn : "");
			String logIn2 = (pmIn != null ? pmIn : "");

			x1LogsStart = date + " " + logIn1 + logIn2;
			countOn = true;
		}

		// Runs after every branch, so each call after an in-only row raises count past 1 until an
		// out-only row pairs and clears countOn.
		if (countOn) {
			count++;
			empID = empid;
		}

		return total;
	}

	/**
	 * Hours are not reduced modulo 24, so 22:00 on one day to 06:00 two days later gives "32:00".
	 * Either argument being null gives "".
	 */
	public static String getDateTimeDiff(String start, String end) throws ParseException {
		String totalHrs = "";
		java.util.Date d1 = null;
		java.util.Date d2 = null;

		if (start != null && end != null) {
			d1 = formatDateTime.parse(start);
			d2 = formatDateTime.parse(end);

			// Get msec from each, and subtract.
			long diff = d2.getTime() - d1.getTime();
			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000);
			long diffDays = diff / (24 * 60 * 60 * 1000);

			totalHrs = format(diffHours) + ":" + format(diffMinutes);
		}

		return totalHrs;
	}

	/**
	 * Sums the "H:mm" entries as seconds and splits the total back: "03:30" plus "04:45" is 12600
	 * + 17100 = 29700 seconds, which gives "08:15". Hours are not capped, and an empty list gives
	 * "00:00". Every entry needs numbers on both sides of a colon, or parsing throws.
	 */
	public static String getSumOfTime(ArrayList<String> timestampsList) {
		long tm = 0;
		for (String tmp : timestampsList) {
			String[] arr = tmp.split(":");
			tm += 60 * Integer.parseInt(arr[1]);
			tm += 3600 * Integer.parseInt(arr[0]);
		}
		long hh = tm / 3600;
		tm %= 3600;
		long mm = tm / 60;
		tm %= 60;

		return format(hh) + ":" + format(mm);
	}

	/**
	 * Pads only values below 10, so 7 becomes "07" and 123 stays "123".
	 */
	private static String format(long s) {
		if (s < 10) {
			return "0" + s;
		} else {
			return "" + s;
		}
	}

	/**
	 * Elapsed time within one day as zero-padded "HH:mm": "08:00" to "12:30" gives "04:30". An
	 * input without a colon gives "00:00".
	 */
	public static String getTotalInOut(String in, String out) throws ParseException {
		long diffHours = 0;
		long diffMinutes = 0;
		String totalHours = "";

		if (in.contains(":") && out.contains(":")) {
			formatter = new SimpleDateFormat("HH:mm");
			Date tin = formatter.parse(in);
			Date tout = formatter.parse(out);
			long timeDiff = tout.getTime() - tin.getTime();
			diffHours = timeDiff / (60 * 60 * 1000) % 24;
			diffMinutes = timeDiff / (60 * 1000) % 60;
			totalHours = new SimpleDateFormat("HH:mm").format(formatter.parse(diffHours + ":" + diffMinutes));
		} else {
			totalHours = "00:00";
		}

		return totalHours;
	}

	/**
	 * Runs a query with no parameters and returns the open result set. closeOnCompletion ties the
	 * statement to that result set, so the caller owns it, and closing it also closes the
	 * statement.
	 */
	public static ResultSet getListResult(Connection conn, String query) throws SQLException {
		ResultSet rs = null;
		PreparedStatement pst = null;

		pst = conn.prepareStatement(query);
		rs = pst.executeQuery();

		if (pst != null) {
			pst.closeOnCompletion(); // closed when the caller closes the result set
		}

		return rs;
	}

	/**
	 * Codes 0 to 3 have role names; 4 and every other code give null.
	 */
	public static String getUserType(int type) {
		String returnValue = null;
		switch (type) {
		case 0:
			returnValue = "ADMINISTRATOR";
			break;
		case 1:
			returnValue = "MANAGER";
			break;
		case 2:
			returnValue = "PAYROLL AUDITOR";
			break;
		case 3:
			returnValue = "PAYROLL CLERK";
			break;
		case 4:
			break;
		default:
			break;
		}
		return returnValue;
	}

	/**
	 * "10/3" gives 3.33 when rounded through roundTwoDecimal, and 3.333… otherwise.
	 */
	public static double eval(boolean isRoundedOff, final String str) {
		return isRoundedOff ? roundTwoDecimal(evalExp(str)) : evalExp(str);
	}

	/**
	 * Recursive descent evaluator in which pos and ch track the current character. parseExpression
	 * handles + and -, parseTerm handles * and /, and parseFactor handles signs, brackets,
	 * numbers, sqrt, sin, cos and tan (in degrees), plus ^. Precedence comes from this nesting:
	 * "2+3*4^2" takes 4^2 = 16, then 3 × 16 = 48, then 2 + 48 = 50. Null gives 0; an empty string,
	 * or any leftover text, throws RuntimeException.
	 */
	public static double evalExp(final String expression) {
		return expression == null ? 0 : new Object() {
			int pos = -1, ch;

			void nextChar() {
				ch = (++pos < expression.length()) ? expression.charAt(pos) : -1;
			}

			// This is where spaces are skipped, and parseFactor calls it before reading a number
			// or name, so "2 + 3" parses.
			boolean eat(int charToEat) {
				while (ch == ' ') {
					nextChar();
				}
				if (ch == charToEat) {
					nextChar();
					return true;
				}
				return false;
			}

			double parse() {
				nextChar();
				double x = parseExpression();
				// pos reaches the length only when every character was consumed, so "2)" or "2 3"
				// throws here.
				if (pos < expression.length()) {
					throw new RuntimeException("Unexpected: " + ((char) ch));
				}
				return x;
			}

			double parseExpression() {
				double x = parseTerm();
				for (;;) {
					if (eat('+')) {
						x += parseTerm(); // addition
					} else if (eat('-')) {
						x -= parseTerm(); // subtraction
					} else {
						return x;
					}
				}
			}

			double parseTerm() {
				double x = parseFactor();
				for (;;) {
					if (eat('*')) {
						x *= parseFactor(); // multiplication
					} else if (eat('/')) {
						x /= parseFactor(); // division
					} else {
						return x;
					}
				}
			}

			double parseFactor() {
				if (eat('+')) {
					// Signs recurse, so "--2" is 2 and "-2^2" is -(2^2) = -4, because the exponent
					// is taken in the inner call.
					return parseFactor();
				}// unary plus
				if (eat('-')) {
					return -parseFactor();
				}// unary minus

				double x;
				int startPos = this.pos;
				if (eat('(')) { // parentheses
					x = parseExpression();
					eat(')');
				} else if ((ch >= '0' && ch <= '9') || ch == '.') { // numbers
					while ((ch >= '0' && ch <= '9') || ch == '.') {
						nextChar();
					}
					x = Double.parseDouble(expression.substring(startPos, this.pos));
				} else if (ch >= 'a' && ch <= 'z') { // functions
					while (ch >= 'a' && ch <= 'z') {
						nextChar();
					}
					String func = expression.substring(startPos, this.pos);
					// The argument is the next factor, so "sqrt16" and "sqrt(16)" both give 4,
					// while "sqrt 16+9" gives 4 + 9 = 13.
					x = parseFactor();
					if (func.equals("sqrt")) {
						x = Math.sqrt(x);
					} else if (func.equals("sin")) {
						x = Math.sin(Math.toRadians(x));
					} else if (func.equals("cos")) {
						x = Math.cos(Math.toRadians(x));
					} else if (func.equals("tan")) {
						x = Math.tan(Math.toRadians(x));
					} else {
						throw new RuntimeException("Unknown function: " + func);
					}
				} else {
					throw new RuntimeException("Unexpected: " + ((char) ch));
				}

				if (eat('^')) {
					// Calls parseFactor again, so "2^3^2" nests to the right: 3^2 = 9, then 2^9 =
					// 512.
					x = Math.pow(x, parseFactor());
				} // exponentiation

				return x;
			}
		}.parse();
	}

	/**
	 * Returns true for anything Double.parseDouble accepts, including exponents, NaN, Infinity and
	 * surrounding whitespace; null gives false.
	 */
	public static boolean isNumeric(final String strNum) {
		if (strNum == null) {
			return false;
		}
		try {
			double d = Double.parseDouble(strNum);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * A paste of "abcdefg" with a limit of 5 leaves "abcde". The setText fires the listener again,
	 * but the shorter text then passes the check.
	 */
	public static void addTextLimiter(final TextField tf, final int maxLength) {
		tf.textProperty().addListener((ObservableValue<? extends String> observable, final String oldValue,
				final String newValue) -> {
			if (tf.getText() != null && tf.getText().length() > maxLength) {
				String s = tf.getText().substring(0, maxLength);
				tf.setText(s);
			}
		});
	}

	/**
	 * Updates the label on the JavaFX thread via runLater, so it may be called from a background
	 * task. img names a PNG in resources without its extension. A positive duration clears the
	 * label after that many seconds. A null img clears the label at once and ignores msg.
	 */
	public static void userControlStatus(Label lbl, String msg, String img, int duration) {
		try {
			Platform.runLater(() -> {
				if (img != null) {
					lbl.setGraphic(new ImageView("/com/lansarix/resources/" + img + ".png"));
					lbl.setText(msg);
					if (duration > 0) {
						tl = new Timeline(new KeyFrame(Duration.seconds(duration), e -> {
							lbl.setGraphic(null);
							lbl.setText("");
							tl.stop();
						}));
						tl.play();
					}
				} else {
					lbl.setGraphic(null);
					lbl.setText("");
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Codes 2 to 4 share one name, and every code above 4 or below 0 falls to "Other Deduction".
	 */
	public static String getSelectedDeductionCategory(int category) {
		String returnValue = null;
		switch (category) {
		case 0:
			returnValue = "Maxicare";
			break;
		case 1:
			returnValue = "Cash Bond";
			break;
		case 2:
		case 3:
		case 4:
			returnValue = "Gov Loans";
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		default:
			returnValue = "Other Deduction";
			break;
		}
		return returnValue;
	}

	/**
	 * Arrays.asList gives a fixed-size list, so add or remove throws
	 * UnsupportedOperationException; the other list getters here behave the same way.
	 */
	public static List<String> getBenefitsGroups() {
		List<String> lst = null;
		lst = Arrays.asList("GROUP A", "GROUP B", "GROUP C", "GROUP D", "GROUP E", "GROUP F", "GROUP G");
		return lst;
	}

	/**
	 * Category 1 gives the three loan entries and 2 the fifteen entries from "Cash Loan" on; 0 or
	 * any other value gives all 20.
	 */
	public static List<String> getDeductionsList(int category) {
		List<String> lst = null;
		switch (category) {
		case 0:
			lst = Arrays.asList("Maxicare", "Cash Bond", "SSS Loan", "SSS Calamity Loan", "HDMF Loan", "Cash Loan",
					"Cash Advance", "Clients Charges", "Uniform", "License", "Logo", "Patches", "Shirt", "Cap", "ID",
					"Vest", "Meat Collection", "Egg Collection", "St. Peter", "Other");
			break;
		case 1:
			lst = Arrays.asList("SSS Loan", "SSS Calamity Loan", "HDMF Loan");
			break;
		case 2:
			lst = Arrays.asList("Cash Loan", "Cash Advance", "Clients Charges", "Uniform", "License", "Logo", "Patches",
					"Shirt", "Cap", "ID", "Vest", "Meat Collection", "Egg Collection", "St. Peter", "Other");
			break;
		default:
			lst = Arrays.asList("Maxicare", "Cash Bond", "SSS Loan", "SSS Calamity Loan", "HDMF Loan", "Cash Loan",
					"Cash Advance", "Clients Charges", "Uniform", "License", "Logo", "Patches", "Shirt", "Cap", "ID",
					"Vest", "Meat Collection", "Egg Collection", "St. Peter", "Other");
			break;
		}

		return lst;
	}

	/**
	 * Codes 0 to 19 give column names, and any other code gives null. The order is its own: code 7
	 * is "Uniform" here, while index 7 of getDeductionsList(0) is "Clients Charges".
	 */
	public static String getColumnDeduction(int type) {
		String returnValue = null;
		switch (type) {
		case 0:
			returnValue = "Maxicare";
			break;
		case 1:
			returnValue = "Cashbond";
			break;
		case 2:
			returnValue = "SSSLoans";
			break;
		case 3:
			returnValue = "SSSCalamityLoan";
			break;
		case 4:
			returnValue = "HDMFLoans";
			break;
		case 5:
			returnValue = "Cash Loan";
			break;
		case 6:
			returnValue = "Cash Advance";
			break;
		case 7:
			returnValue = "Uniform";
			break;
		case 8:
			returnValue = "License";
			break;
		case 9:
			returnValue = "Clients Charges";
			break;
		case 10:
			returnValue = "Vest";
			break;
		case 11:
			returnValue = "Logo";
			break;
		case 12:
			returnValue = "Patches";
			break;
		case 13:
			returnValue = "Shirt";
			break;
		case 14:
			returnValue = "Cap";
			break;
		case 15:
			returnValue = "I.D.";
			break;
		case 16:
			returnValue = "Meat Collection";
			break;
		case 17:
			returnValue = "Egg Collection";
			break;
		case 18:
			returnValue = "St. Peter";
			break;
		case 19:
			returnValue = "Other";
			break;
		default:
			break;
		}
		return returnValue;
	}

	/**
	 * Each group's code is its index in getBenefitsGroups plus one; 8 and any code outside 0 to 7
	 * give null.
	 */
	public static String getSelectedbenefitsGroup(int groupId) {
		String returnValue = null;
		switch (groupId) {
		case 0:
			returnValue = "Detachment\'s Contribution Value";
			break;
		case 1:
			returnValue = "GROUP A";
			break;
		case 2:
			returnValue = "GROUP B";
			break;
		case 3:
			returnValue = "GROUP C";
			break;
		case 4:
			returnValue = "GROUP D";
			break;
		case 5:
			returnValue = "GROUP E";
			break;
		case 6:
			returnValue = "GROUP F";
			break;
		case 7:
			returnValue = "GROUP G";
			break;
		case 8:
			break;
		default:
			break;
		}

		return returnValue;
	}

	/**
	 * Unlike userControlStatus, icon must include its file extension. A null tooltip leaves any
	 * existing tooltip in place.
	 */
	public static Label setupButtonRow(Label lbl, String tooltip, String icon) {
		lbl.setCursor(Cursor.HAND);
		if (tooltip != null) {
			lbl.setTooltip(new Tooltip(tooltip));
		}
		lbl.setGraphic(new ImageView("/com/lansarix/resources/" + icon));
		return lbl;
	}

	/**
	 * DateFormatSymbols returns a thirteenth, empty month name, which the check skips. Each name
	 * is parsed in the default locale and rewritten as an English abbreviation, such as "Jan. ",
	 * followed by yr. A name that fails to parse is logged and left out.
	 */
	public static List<String> getMonths(int yr) {
		List<String> monthsList = new ArrayList<>();
		String months[] = new DateFormatSymbols().getMonths();

		for (String month : months) {
			if (!month.equals("")) {
				try {
					monthsList
							.add(getDateFormatted(month, "MMMM", "MMM. ") + String.valueOf(yr));
				} catch (ParseException ex) {
					Logger.getLogger(functions.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}

		return monthsList;
	}

	public static List<String> getListOfMonths() {
		List<String> monthsList = new ArrayList<>();
		String months[] = new DateFormatSymbols().getMonths();

		for (String month : months) {
			if (!month.equals("")) {
				monthsList.add(month);
			}
		}

		return monthsList;
	}

	/**
	 * Indexes 0 and 1 match the payfreq codes of getWeekDatePeriod and the type argument of
	 * getWeekPeriods.
	 */
	public static List<String> getPayFreqs() {
		List<String> freq = Arrays.asList("Weekly", "Semi-Monthly");
		return freq;
	}

	public static List<String> getWeekPeriods(int type) {
		List<String> wp;

		if (type == 0) {
			wp = Arrays.asList("1st Week", "2nd Week", "3rd Week", "4th Week");
		} else {// Semi-Monthly
			wp = Arrays.asList("1st Half", "2nd Half");
		}

		return wp;
	}

	/**
	 * typeOfPeriod 0 compares `date` and `date_end` with the given bounds. Otherwise releasePeriod
	 * picks fixed day ranges, where month is zero-based. Cases 1 and 3 join two alternatives with
	 * OR and no outer parentheses, so a caller adding AND conditions must wrap the fragment. An
	 * unknown releasePeriod gives null.
	 */
	public static String getReleaseDate(int typeOfPeriod, String dateFrom, String dateTo, int releasePeriod, int month,
			int yr) {
		String returnValue = null;
		int _month = (month + 1);

		if (typeOfPeriod == 0) {
			returnValue = "`date`>='" + dateFrom + "' AND `date_end`<='" + dateTo + "'";
		} else { // month
			switch (releasePeriod) {
			// 1st week (01-07)
			case 0:
				returnValue = " (`date`='" + yr + "-" + String.format("%02d", _month) + "-01' AND `date_end`='" + yr
						+ "-" + String.format("%02d", _month) + "-07') ";
				break;
			// previous month: 4th week (22-end) or 2nd half (16-end)
			case 1:
				// _month already holds month + 1, so subtracting one gives the previous month;
				// month 0 becomes December of yr - 1.
				_month = (month == 0 ? 12 : (_month - 1));
				int _yr = (month == 0 ? yr - 1 : yr);
				returnValue = " (`date`='" + _yr + "-" + String.format("%02d", _month) + "-22' AND `date_end`='" + _yr
						+ "-" + String.format("%02d", _month) + "-" + String.valueOf(YearMonth.of(_yr, _month).lengthOfMonth())
						+ "') "
						+ "OR (`date`='" + _yr + "-" + String.format("%02d", _month) + "-16' AND `date_end`='" + _yr
						+ "-" + String.format("%02d", _month) + "-" + String.valueOf(YearMonth.of(_yr, _month).lengthOfMonth())
						+ "') ";
				break;
			// 3rd week (15-21)
			case 2:
				returnValue = " (`date`='" + yr + "-" + String.format("%02d", _month) + "-15' AND `date_end`='" + yr
						+ "-" + String.format("%02d", _month) + "-21') ";
				break;
			// 2nd week (08-14) or 1st half (01-15)
			case 3:
				returnValue = " (`date`='" + yr + "-" + String.format("%02d", _month) + "-08' AND `date_end`='" + yr
						+ "-" + String.format("%02d", _month) + "-14') " + "OR (`date`='" + yr + "-"
						+ String.format("%02d", _month) + "-01' AND `date_end`='" + yr + "-"
						+ String.format("%02d", _month) + "-15') ";
				break;
			}
		}

		return returnValue;
	}

	/**
	 * Returns one period bound as "yyyy-MM-dd"; dateFromTo 0 picks the start and any other value
	 * the end. Here month is 1-based and goes straight to YearMonth.of, which throws outside 1 to
	 * 12. Payfreq 1, period 1 and month 2 of a leap year give day 16 and day 29. An unknown
	 * payfreq or period gives null.
	 */
	public static String getWeekDatePeriod(int yr, int payfreq, int month, int selectedPeriod, int dateFromTo) {
		String returnValue = null;

		if (payfreq == 0) { // WEEKLY
			switch (selectedPeriod) {
			case 0:
				returnValue = String.valueOf(yr) + "-" + String.format("%02d", month)
						+ (dateFromTo == 0 ? "-01" : "-07");
				break;
			case 1:
				returnValue = String.valueOf(yr) + "-" + String.format("%02d", month)
						+ (dateFromTo == 0 ? "-08" : "-14");
				break;
			case 2:
				returnValue = String.valueOf(yr) + "-" + String.format("%02d", month)
						+ (dateFromTo == 0 ? "-15" : "-21");
				break;
			case 3:
				returnValue = String.valueOf(yr) + "-" + String.format("%02d", month)
						+ (dateFromTo == 0 ? "-22" : "-" + String.valueOf(YearMonth.of(yr, month).lengthOfMonth()));
				break;
			}
		} else if (payfreq == 1) { // SEMI-MONTHLY
			switch (selectedPeriod) {
			case 0:
				returnValue = String.valueOf(yr) + "-" + String.format("%02d", month)
						+ (dateFromTo == 0 ? "-01" : "-15");
				break;
			case 1:
				returnValue = String.valueOf(yr) + "-" + String.format("%02d", month)
						+ (dateFromTo == 0 ? "-16" : "-" + String.valueOf(YearMonth.of(yr, month).lengthOfMonth()));
				break;
			}
		}

		return returnValue;
	}

	/**
	 * Calls ControlsFX's non-public TextFields.setupClearButtonField through reflection to put a
	 * clear button on the field's right node. If the call fails, the stack trace is printed and
	 * the field has no button.
	 */
	public static void makeClearable(final CustomTextField customTextField) throws IllegalArgumentException, InvocationTargetException {
		try {
			Method method = TextFields.class.getDeclaredMethod("setupClearButtonField",
					new Class[] { TextField.class, ObjectProperty.class });
			method.setAccessible(true);
			method.invoke(null, new Object[] { customTextField, customTextField.rightProperty() });
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * String.matches tests the whole inserted text, so these one-character patterns check typed
	 * characters one at a time and leave longer inserted text as it is. Replacing a selection with
	 * a non-digit keeps the selection. A '.' is accepted only while the field has none.
	 */
	public static UnaryOperator<TextFormatter.Change> setTextFormat() {
		UnaryOperator<TextFormatter.Change> filter = t -> {
			if (t.isReplaced()) {
				if (t.getText().matches("[^0-9]")) {
					t.setText(t.getControlText().substring(t.getRangeStart(),
							t.getRangeEnd()));
				}
			}

			if (t.isAdded()) {
				if (t.getControlText().contains(".")) {
					if (t.getText().matches("[^0-9]")) {
						t.setText("");
					}
				} else if (t.getText().matches("[^0-9.]")) {
					t.setText("");
				}
			}

			return t;
		};

		return filter;
	}

	// An amount: digits with at most one decimal point, checked on the whole new text
	public static UnaryOperator<TextFormatter.Change> setTextFormatAmount() {
		UnaryOperator<TextFormatter.Change> filter = t -> {
			if (t.isReplaced()) {
				if (t.getText().matches("[^0-9]")) {
					t.setText(t.getControlText().substring(t.getRangeStart(), t.getRangeEnd()));
				}
			}
			if (t.isAdded()) {
				// getControlNewText is the field text after the change, so "12.5" and "" pass; a
				// second '.' empties the added text and leaves the field unchanged.
				if (!t.getControlNewText().matches("[0-9]*\\.?[0-9]*")) {
					t.setText("");
				}
			}
			return t;
		};

		return filter;
	}

	/**
	 * Both added branches reject any single non-digit, so '.' is refused even when the field has
	 * none.
	 */
	public static UnaryOperator<TextFormatter.Change> setTextFormatNumbersOnly() {
		UnaryOperator<TextFormatter.Change> filter = t -> {
			if (t.isReplaced()) {
				if (t.getText().matches("[^0-9]")) {
					t.setText(t.getControlText().substring(t.getRangeStart(),
							t.getRangeEnd()));
				}
			}

			if (t.isAdded()) {
				if (t.getControlText().contains(".")) {
					if (t.getText().matches("[^0-9]")) {
						t.setText("");
					}
				} else if (t.getText().matches("[^0-9]")) {
					t.setText("");
				}
			}

			return t;
		};

		return filter;
	}

	/**
	 * Days from d2 to d1, positive when d1 is later; a d1 seven days after d2 gives 7. Text that
	 * is not "yyyy-MM-dd" makes valueOf throw IllegalArgumentException.
	 */
	public static int getTotalDaysBetween(String d1, String d2) {
		return (int) ((java.sql.Date.valueOf(d1).getTime() - java.sql.Date.valueOf(d2).getTime()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * oldFormat is parsed in the default locale and newFormat is written with English names; null
	 * or empty gives "".
	 */
	public static String getDateFormatted(String date, String oldFormat, String newFormat) throws ParseException {
		return (date == null || "".equals(date) ? ""
				: new SimpleDateFormat(newFormat, Locale.ENGLISH).format(new SimpleDateFormat(oldFormat).parse(date)));
	}

	/**
	 * "13:05:00" becomes "01:05 PM", with AM/PM markers from the default locale; null or empty
	 * gives "--:--".
	 */
	public static String set12HrTimeFormat(String time) throws ParseException {
		return (time == null || "".equals(time) ? "--:--"
				: new SimpleDateFormat("hh:mm a").format(new SimpleDateFormat("HH:mm:ss").parse(time)));
	}

	/**
	 * Nothing runs until the caller starts the task on a thread or executor. A failure makes the
	 * task fail with that exception rather than throwing to the caller.
	 */
	public static Task<Void> ExecuteUpdate(final String sql) {
		return new Task<Void>() {
			@Override
			protected Void call() throws ClassNotFoundException, SQLException, Exception {
				PreparedStatement pst = null;
				conn = DBConnection.mysqlConnect(true);
				pst = conn.prepareStatement(sql);
				pst.executeUpdate();;

				if (pst != null) {
					pst.close();
				}

				return null;
			}
		};
	}

	/**
	 * Copies in 1024-byte chunks until read reports the end; FileOutputStream replaces any
	 * existing dest. Both streams are closed in finally.
	 */
	public static void CopyFile(final File source, final File dest) throws IOException {
		InputStream is = null;
		OutputStream os = null;

		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		} finally {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * ImageIO.read returns null when no installed reader knows the format, and any exception also
	 * gives false.
	 */
	public static boolean isImage(final File file) {
		try {
			return ImageIO.read(file) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * If the image exists under the working directory and decodes, a file URL is built with
	 * backslashes turned to forward slashes. Otherwise the classpath path of the default account
	 * picture is returned.
	 */
	public static String getImageURL(final String foldername, final String imgName) {
		String imgURL = null;
		File imgFile = new File(System.getProperty("user.dir") + "/files/" + foldername + "/" + imgName);

		if (imgFile.exists() && isImage(imgFile)) {
			imgURL = "file:///" + System.getProperty("user.dir").replace("\\", "/") + "/files/" + foldername + "/"
					+ imgName;
		} else {
			imgURL = "/com/lansarix/resources/account-circle.png";
		}

		return imgURL;
	}

	/**
	 * mkdirs also creates missing parents; returns false when the folder neither exists nor can be
	 * created.
	 */
	public static boolean checkFolder(final String foldername) {
		boolean returnValue = false;

		if (new File(System.getProperty("user.dir") + "/files/" + foldername).exists()) {
			returnValue = true;
		} else if (new File(System.getProperty("user.dir") + "/files/" + foldername).mkdirs()) {
			returnValue = true;
		}

		return returnValue;
	}

	/**
	 * Type "Image", "File" or "ExcelFile" picks the extension filters; any other type gets one
	 * catch-all filter. The dialog's owner is a new Stage that is never shown. The call blocks and
	 * returns the chosen file, or null on cancel, and must run on the JavaFX thread.
	 */
	public static File getFilePathString(final String title, final String type) {
		File returnValue = null;

		final FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(title);

		switch (type) {
		case "Image":
			fileChooser.getExtensionFilters().addAll(
					new FileChooser.ExtensionFilter("JPG", "*.jpg"),
					new FileChooser.ExtensionFilter("JPEG", "*.jpeg"),
					new FileChooser.ExtensionFilter("BITMAP", "*.bmp"),
					new FileChooser.ExtensionFilter("PNG", "*.png")
			);
			break;
		case "File":
			fileChooser.getExtensionFilters().addAll(
					new FileChooser.ExtensionFilter("Portable Document Format", "*.pdf"),
					new FileChooser.ExtensionFilter("HyperText Markup Language", "*.html"),
					new FileChooser.ExtensionFilter("Microsoft Excel 2016", "*.xlsx"),
					new FileChooser.ExtensionFilter("Microsoft Excel 2007", "*.xls")
			);
			break;
		case "ExcelFile":
			fileChooser.getExtensionFilters().addAll(
					new FileChooser.ExtensionFilter("Microsoft Excel 2016", "*.xlsx"),
					new FileChooser.ExtensionFilter("Microsoft Excel 2007", "*.xls")
			);
			break;
		default:
			fileChooser.getExtensionFilters().addAll(
					new FileChooser.ExtensionFilter("All Types", "*.*")
			);
			break;
		}

		returnValue = fileChooser.showOpenDialog(new Stage());
		return returnValue;
	}

	/**
	 * With attrib set, the task reads the first row whose dm_name matches, with attrib bound as a
	 * parameter. Without it, the task reads the row with the largest value in the column. No row
	 * gives null. columnName is also the label passed to getString, so it must be a plain column
	 * name.
	 */
	public static Task<String> getDBRowValue(final String columnName, final String tableName, final String attrib) {
		return new Task<String>() {
			@Override
			protected String call() throws SQLException, ClassNotFoundException, IOException, Exception {
				String returnValue = null;
				ResultSet rs = null;
				PreparedStatement pstm = null;
				conn = DBConnection.mysqlConnect(false);

				if (attrib != null) {
					pstm = conn.prepareStatement("SELECT " + columnName + " FROM " + tableName + " WHERE dm_name=? LIMIT 1");
					pstm.setString(1, attrib);
				} else {
					pstm = conn.prepareStatement("SELECT " + columnName + " FROM " + tableName + " ORDER BY " + columnName + " DESC LIMIT 1");
				}

				rs = pstm.executeQuery();

				if (rs.next()) {
					returnValue = rs.getString(columnName);
				}

				rs.close();
				pstm.close();

				return returnValue;
			}
		};
	}

	/**
	 * Most exceptions give getMessage, which may be null. A NullPointerException gets a prefix,
	 * and a non-Exception throwable gives toString, which includes the class name.
	 */
	public static String getBugReportMessage(final Throwable thr) {
		String errorMessage = null;

		if (thr instanceof SQLException) {
			errorMessage = thr.getMessage();
		} else if (thr instanceof ClassNotFoundException) {
			errorMessage = thr.getMessage();
		} else if (thr instanceof IOException) {
			errorMessage = thr.getMessage();
		} else if (thr instanceof NullPointerException) {
			errorMessage = "Null Pointer Exception: " + thr.getMessage();
		} else if (thr instanceof Exception) {
			errorMessage = thr.getMessage();
		} else {
			errorMessage = thr.toString();
		}

		thr.printStackTrace();
		return errorMessage;
	}

	/**
	 * Input must be "yyyy-MM-dd"; text that does not parse prints a stack trace and returns null.
	 */
	public static String getStringDateFormat(final String desireFormat, final String inputDate) {
		String formattedDate = null;
		SimpleDateFormat fromInput = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat = new SimpleDateFormat(desireFormat);

		try {
			formattedDate = dateFormat.format(fromInput.parse(inputDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return formattedDate;
	}

	public static LocalDate getDateYesterday() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return stringToLocalDate(dateFormat.format(cal.getTime()));
	}

	public static LocalDate getDateStartOfMonth() {
		YearMonth yearMonth = YearMonth.now();
		return yearMonth.atDay(1);
	}

	public static LocalDate getDateEndOfMonth() {
		YearMonth yearMonth = YearMonth.now();
		return yearMonth.atEndOfMonth();
	}

	/**
	 * firstMonthOfQuarter moves to January, April, July or October, and then to day 1, so any day
	 * in May gives April 1. The end method below adds two months and takes the last day, giving
	 * June 30.
	 */
	public static LocalDate getDateStartOfQuarter() {
		LocalDate localDate = LocalDate.now();
		return localDate.with(localDate.getMonth().firstMonthOfQuarter()).with(TemporalAdjusters.firstDayOfMonth());
	}

	public static LocalDate getDateEndOfQuarter() {
		LocalDate localDate = LocalDate.now();
		return localDate.with(localDate.getMonth().firstMonthOfQuarter()).with(TemporalAdjusters.firstDayOfMonth())
				.plusMonths(2).with(TemporalAdjusters.lastDayOfMonth());
	}

	/**
	 * The transition makes one full turn per duration milliseconds, forever, at constant speed;
	 * the caller must play and stop it.
	 */
	public static RotateTransition rotateImageView(ImageView iv, final int duration) {
		RotateTransition rt = new RotateTransition(Duration.millis(duration), iv);
		rt.setByAngle(360);
		rt.setCycleCount(Timeline.INDEFINITE);
		rt.setInterpolator(Interpolator.LINEAR);
		return rt;
	}

	/**
	 * A null date gives "" and empty text gives null; text not matching pattern makes fromString
	 * throw DateTimeParseException.
	 */
	public static StringConverter setDatePickerProperties(final String pattern) {
		StringConverter converter = new StringConverter<LocalDate>() {

			DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(pattern);

			@Override
			public String toString(LocalDate date) {
				if (date != null) {
					return dateFormatter.format(date);
				} else {
					return "";
				}
			}

			@Override
			public LocalDate fromString(String string) {
				if (string != null && !string.isEmpty()) {
					return LocalDate.parse(string, dateFormatter);
				} else {
					return null;
				}
			}
		};

		return converter;
	}

	public static LocalDate stringToLocalDate(final String date) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		LocalDate localDate = LocalDate.parse(date, formatter);
		return localDate;
	}

	/**
	 * Going through "hh:mm a" passes only hours and minutes to the picker, dropping seconds and
	 * any date part; a null value clears the picker.
	 */
	public static void setTimePickerValue(JFXTimePicker timepicker, final String format, final String value) throws ParseException {
		// Extract the time portion from the given string time
		timepicker.setValue(
				value != null
				? LocalTime.parse(
						new SimpleDateFormat("hh:mm a").format(new SimpleDateFormat(format).parse(value)),
						DateTimeFormatter.ofPattern("hh:mm a"))
				: null
		);
	}

	public static String getDateTimeNow(final String format) {
		String returnValue = null;
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern(format);
		LocalDateTime now = LocalDateTime.now();
		returnValue = dtf.format(now);
		return returnValue;
	}
	
	//yyyy-MM-dd
	public static String getDatePickerValue(DatePicker date) {
		return date.getValue() != null ? date.getValue().toString() : null;
	}

	/**
	 * Index 0 groups by date and empid, and 1 by date and dmid; any other index, including -1 for
	 * no selection, groups by all three columns.
	 */
	public static String getGroupBy(ComboBox cmbx) {
		String returnValue = null;
		switch (cmbx.getSelectionModel().getSelectedIndex()) {
		case 0:
			returnValue = "GROUP BY `date`, `empid`";
			break;
		case 1:
			returnValue = "GROUP BY `date`, `dmid`";
			break;
		default:
			returnValue = "GROUP BY `date`, `dmid`, `empid` ";
			break;
		}
		return returnValue;
	}

	/**
	 * "HH:mm:ss" is the format set12HrTimeFormat reads; a null picker or value gives null.
	 */
	public static String getTimePickerValue(JFXTimePicker timepicker) {
		return timepicker != null && timepicker.getValue() != null ? timepicker.getValue().format(DateTimeFormatter.ofPattern("HH:mm:ss")) : null;
	}

	/**
	 * Rows are compared by getName only.
	 */
	public static boolean isContainsInTv(final TableView<CustomObject> table, final CustomObject obj) {
		return table.getItems().stream().anyMatch((item) -> (item.getName().equals(obj.getName())
				&& item.getName().equals(obj.getName())));
	}

	/**
	 * Strips whitespace, rounds to two decimals and parses; null or empty text gives 0, and
	 * grouping commas make parseDouble throw.
	 */
	public static double getLblValue(Label lbl) {
		return Double.parseDouble(lbl.getText() != null && !"".equals(lbl.getText()) ? formatTxtbxDecimal(lbl.getText().replaceAll("\\s+", "")) : "0");
	}

	public static double getTxtbxValue(TextField tf) {
		return Double.parseDouble(tf.getText() != null && !"".equals(tf.getText()) ? formatTxtbxDecimal(tf.getText().replaceAll("\\s+", "")) : "0");
	}

	public static double getStringToDouble(final String value) {
		return Double.parseDouble(value != null && !"".equals(value) ? formatTxtbxDecimal(value) : "0");
	}

	public static String formatTxtbxDecimal(final String value) {
		return new DecimalFormat("###0.00")
				.format(Double.parseDouble(value.replaceAll("\\s+", "")));
	}

	/**
	 * DecimalFormat rounds half-even by default, so 0.125 becomes 0.12 while 0.375 becomes 0.38.
	 */
	public static double roundTwoDecimal(double value) {
		return Double.parseDouble(new DecimalFormat("###0.00").format(value));
	}

	/**
	 * Cuts toward zero: 1.239 becomes 1.23 and -1.239 becomes -1.23.
	 */
	public static double roundDownTwoDecimal(double value) {
		DecimalFormat df = new DecimalFormat("###0.00");
		df.setRoundingMode(RoundingMode.DOWN);
		return Double.parseDouble(df.format(value));
	}

	/**
	 * "1234.5" gives "1,234.50", and null or empty counts as 0. The regex removes a minus only
	 * when the rest is zero, so -0.001, formatted as "-0.00", returns "0.00".
	 */
	public static String formatPhpDecimal(final String value) {
		return new DecimalFormat("#,##0.00")
				.format(Double.parseDouble(value != null && !"".equals(value) ? value : "0"))
				.replaceAll("^-(?=0(\\.0*)?$)", "");
	}

}
