/*
 * Write-only holder for one sold line: it has setters but no getters, and transactionId ties the
 * line to the id of the Transaction it belongs to.
 */
package draronix.posg;

/**
 * One row of the transactionitems table.
 */
public class TransactionItem {
	int id;
	int transactionId;
	String name;
	int quantity;
	double unitPrice;
	double price;
	String categoryId;

	public void setId(int id) {
		this.id = id;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
}
