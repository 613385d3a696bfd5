package draronix.posg;

/**
 * A paired Bluetooth device in the printer list; selected marks the chosen printer.
 */
public class Device {
	int id;
	String name;
	boolean selected;

	public Device(int id, String name, boolean selected) {
		this.id = id;
		this.name = name;
		this.selected = selected;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}
}
