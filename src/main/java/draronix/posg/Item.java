package draronix.posg;

/**
 * One basket line, or one summary or text row of a receipt or report. Summary rows have quantity 0
 * and carry their amount as the unit price; a TEXT row carries its text instead.
 */
public class Item {
	int id;
	String name;
	int quantity;
	double unitPrice;
	double itemDiscount;
	double priceDeduct;
	String categoryId = "";
	String type = "";
	String text = "";
	double percentage;

	public Item(String name, int quantity, double unitPrice) {
		this.name = name;
		this.quantity = quantity;
		this.unitPrice = unitPrice;
	}

	public Item(String name, int quantity, double unitPrice, String type) {
		this(name, quantity, unitPrice);
		this.type = type;
	}

	public Item(String name, String text) {
		this(name, 0, 0.00, "TEXT");
		this.text = text;
	}

	/**
	 * Unit price times quantity, less the item discount percent, then less the price deduction, as
	 * ItemDetailActivity shows it.
	 */
	public double getTotalPrice() {
		double cp = unitPrice * quantity;
		if (itemDiscount > 0) {
			cp -= (itemDiscount/100)*cp;
		}
		if (priceDeduct > 0) {
			cp -= priceDeduct;
		}
		return cp;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getQuantity() {
		return quantity;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public double getItemDiscount() {
		return itemDiscount;
	}

	public void setItemDiscount(double itemDiscount) {
		this.itemDiscount = itemDiscount;
	}

	public double getPriceDeduct() {
		return priceDeduct;
	}

	public void setPriceDeduct(double priceDeduct) {
		this.priceDeduct = priceDeduct;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public double getPercentage() {
		return percentage;
	}
}
