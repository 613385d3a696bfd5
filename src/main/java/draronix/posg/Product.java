/*
 * Carries one catalog product between the database and the screens: the constructor sets the code,
 * name, description, category and price, and the row id, status, both sequence numbers and the
 * image file name are set afterwards through setters, so until then they stay 0 or null.
 */
package draronix.posg;

/**
 * One row of the itemlist table.
 */
public class Product {
	/**
	 * Database row id; the constructor leaves it 0 until setId is called.
	 */
	int id;
	/**
	 * Product code such as BA, the value getItemByID looks a product up by.
	 */
	String productId;
	String name;
	String description;
	String categoryId;
	double unitPrice;
	String status;
	int itemSeq;
	int categorySeq;
	String imageFileName;

	public Product(String productId, String name, String description, String categoryId, double unitPrice) {
		this.productId = productId;
		this.name = name;
		this.description = description;
		this.categoryId = categoryId;
		this.unitPrice = unitPrice;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getItemSeq() {
		return itemSeq;
	}

	public void setItemSeq(int itemSeq) {
		this.itemSeq = itemSeq;
	}

	public int getCategorySeq() {
		return categorySeq;
	}

	public void setCategorySeq(int categorySeq) {
		this.categorySeq = categorySeq;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}
}
