/*
 * Holds one key and value pair; BackOfficeTest finds a settings list row by comparing getKey with
 * a key such as get_product_list, and displayName is only set through its setter.
 */
package draronix.posg;

/**
 * One row of the settings table.
 */
public class Setting {
	int id;
	String key;
	String value;
	String displayName;

	public Setting(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
