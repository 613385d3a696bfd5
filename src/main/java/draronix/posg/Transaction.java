/*
 * Holds one stored sale: the amounts of a checkout, who paid, and the identifiers that tie it to
 * the setting transaction_uuid and to its receipt number. Every field starts at 0 or null and is
 * filled through setters.
 */
package draronix.posg;

/**
 * One sale, a row of the transactions table.
 */
public class Transaction {
	int id;
	String cashierId;
	String customerId;
	/**
	 * Only settable; no getter reads it back, while dateTime is what the sales report sends as
	 * transaction_date.
	 */
	String date;
	String dateTime;
	double gstTaxableAmount;
	double gstAmount;
	double zeroTaxableAmount;
	/**
	 * Sum of line prices before any discount, e.g. 2 × 1.50 + 4.90 + 1.23 = 9.13.
	 */
	double totalSale;
	double discountPct;
	double totalPayable;
	/**
	 * Payable after rounding, as the checkout tests store it: 7.12 becomes 7.10 and 9.13 becomes
	 * 9.15.
	 */
	double roundedPayable;
	double paidAmount;
	/**
	 * Paid amount less the rounded payable, e.g. 10.00 - 7.10 = 2.90; a card payment stores it as
	 * 0.
	 */
	double changeAmount;
	String status;
	String uuid;
	/**
	 * The checkout test expects the current yyMM, a dash and a four-digit counter, so the first
	 * sale ends in 0001.
	 */
	String receiptNo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCashierId() {
		return cashierId;
	}

	public void setCashierId(String cashierId) {
		this.cashierId = cashierId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public double getGstTaxableAmount() {
		return gstTaxableAmount;
	}

	public void setGstTaxableAmount(double gstTaxableAmount) {
		this.gstTaxableAmount = gstTaxableAmount;
	}

	public double getGstAmount() {
		return gstAmount;
	}

	public void setGstAmount(double gstAmount) {
		this.gstAmount = gstAmount;
	}

	public double getZeroTaxableAmount() {
		return zeroTaxableAmount;
	}

	public void setZeroTaxableAmount(double zeroTaxableAmount) {
		this.zeroTaxableAmount = zeroTaxableAmount;
	}

	public double getTotalSale() {
		return totalSale;
	}

	public void setTotalSale(double totalSale) {
		this.totalSale = totalSale;
	}

	public double getDiscountPct() {
		return discountPct;
	}

	public void setDiscountPct(double discountPct) {
		this.discountPct = discountPct;
	}

	public double getTotalPayable() {
		return totalPayable;
	}

	public void setTotalPayable(double totalPayable) {
		this.totalPayable = totalPayable;
	}

	public double getRoundedPayable() {
		return roundedPayable;
	}

	public void setRoundedPayable(double roundedPayable) {
		this.roundedPayable = roundedPayable;
	}

	public double getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(double paidAmount) {
		this.paidAmount = paidAmount;
	}

	public double getChangeAmount() {
		return changeAmount;
	}

	public void setChangeAmount(double changeAmount) {
		this.changeAmount = changeAmount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getReceiptNo() {
		return receiptNo;
	}

	public void setReceiptNo(String receiptNo) {
		this.receiptNo = receiptNo;
	}
}
