/*
 * Drives a Bluetooth serial printer. findBT picks the bonded device whose name equals printerName,
 * which starts as a preset default that setPrinterName can change. openBT connects an RFCOMM
 * socket and starts a reader thread. The send methods then lay text out for 32-column paper and
 * write it to mmOutputStream. While that stream is null, each send only logs. closeBT stops the
 * reader and closes the streams and socket, while close shuts only the socket. mmDevice, the
 * streams and socketConnected are shared between these calls, so findBT must run before openBT,
 * and openBT before any send.
 */
package draronix.posg;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import draronix.print.PrinterCommands;

public class BluetoothPrinter {
	
	Activity activity;
	
	public BluetoothPrinter(Activity activity) {
		this.activity = activity;
	}
	
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;
	byte[] readBuffer;
	int readBufferPosition;
    /**
     * This flag is volatile because closeBT and the reader thread set it while the reader loop
     * reads it from another thread.
     */
    volatile boolean stopWorker;
    
    /**
     * This format gives two decimals with no forced leading zero, so 3.5 prints as "3.50" and 0.5
     * as ".50".
     */
    DecimalFormat priceFormat = new DecimalFormat("#.00");
    /**
     * Percentages print as whole numbers, for example 10.0 as "10".
     */
    DecimalFormat discountFormat = new DecimalFormat("#");
    
    String printerName = "SGT-B58V";
    /**
     * openBT sets this to true and closeBT sets it back to false; openBT reconnects only while it
     * is false.
     */
    boolean socketConnected = false;
    
    public void setPrinterName(String printerName) {
    	this.printerName = printerName;
    }
    
    public String getPrinterName() {
    	return printerName;
    }
    
    /**
     * If Bluetooth is off, this asks the user to enable it but reads the bonded devices at once
     * without waiting. Any exception is printed, and the names gathered so far are returned, so
     * the list can be empty.
     */
    public List<String> listPairedDevices() {
    	
    	List<String> deviceNames = new ArrayList<String>();
    	
    	try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(enableBluetooth, 0);
			}
			
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					Log.d("Check Bluetooth Device", "*** Bluetooth Device Name = " + device.getName());
					deviceNames.add(device.getName());
				}
			}
		
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}

    	return deviceNames;
    }
    
    void findBT() {

		try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					activity.startActivityForResult(enableBluetooth, 0);
				}
	
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						// Only an exact, case-sensitive name match counts, and the first match
						// wins. With no match, mmDevice keeps its previous value.
						if (device.getName().equals(printerName)) {
							mmDevice = device;
							break;
						}
					}
				}
				Log.e("*****", "Bluetooth Device Found... " + mmDevice.getName());
			} else {
				Log.e("*****", "Bluetooth Device NOT Found... ");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * A missing printer or a failed connect is logged and thrown as an IOException, and leaves
	 * socketConnected false. The UUID is the standard Serial Port Profile id.
	 */
	void openBT() throws IOException {

		try {
			if (mmDevice != null) {
				// While a socket is already marked connected, repeated calls do nothing, which
				// avoids opening a second socket and reader thread.
				if (!socketConnected) {
					UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // Standard SerialPortService ID
					mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
					mmSocket.connect();
					mmOutputStream = mmSocket.getOutputStream();
					mmInputStream = mmSocket.getInputStream();
					socketConnected = true;		
					beginListenForData();
					Log.e("***", "BT opened...");
				}
			} else {
				throw new IOException("Printer not found: " + printerName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IOException(ex);
		}
	}

	/**
	 * Polls the input stream on a worker thread and collects bytes into readBuffer until a
	 * newline. readBuffer holds at most 1024 bytes of one line; later bytes of that line are dropped.
	 */
	void beginListenForData() {

		try {
			// The Handler binds to the thread that calls this method, so that thread needs a
			// Looper.
			final Handler handler = new Handler();
			final byte delimiter = 10; // This is the ASCII code for a newline character

			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];
			workerThread = new Thread(new Runnable() {
				public void run() {
					while (!Thread.currentThread().isInterrupted() && !stopWorker) {
						try {
							int bytesAvailable = mmInputStream.available();
							if (bytesAvailable > 0) {
								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);
								for (int i = 0; i < bytesAvailable; i++) {
									byte b = packetBytes[i];
									if (b == delimiter) {
										byte[] encodedBytes = new byte[readBufferPosition];
										System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
										@SuppressWarnings("unused")
										final String data = new String(encodedBytes, "US-ASCII");
										// After each newline the position resets, so the next line
										// overwrites readBuffer from the start.
										readBufferPosition = 0;
										handler.post(new Runnable() {
											public void run() {
											}
										});
									} else if (readBufferPosition < readBuffer.length) {
										readBuffer[readBufferPosition++] = b;
									}
								}
							}
						} catch (IOException ex) {
							// A read error ends the loop by setting the same flag that closeBT
							// sets.
							stopWorker = true;
						}
					}
				}
			});

			workerThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void closeBT() throws IOException {

		try {
			// The stop flag is set before the streams are closed, so the reader loop can exit on
			// its next check. Any exception during closing is only printed, and socketConnected
			// then stays true.
			stopWorker = true;
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();
			socketConnected = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the whole receipt as one string and writes it in a single call. The order is centered
	 * header lines wrapped to 32 columns, a 32-dash rule, a blank line, the item lines, two blank
	 * lines, the centered footer, and three newlines to feed the paper.
	 */
	void sendData(List<String> headerMsg, List<Item> items, List<String> footerMsg) throws IOException {
		
		try {
			String mTextMsg = "";

			for (String line : headerMsg) {
				String[] lines = Util.wrapText(line, 32);
				for (int i=0; i<lines.length; i++) {
					mTextMsg = mTextMsg + place_center(lines[i],32) + "\n";
				}
			}
			mTextMsg = mTextMsg + "--------------------------------" + "\n";
			mTextMsg = mTextMsg + "" + "\n";	
			
			List<String> lines = new ArrayList<String>();
			
			for (Item item: items) {
				
				String name = "";
				if (item.getName() != null) {
					name = item.getName();
				}
					
				String qty = "";
				if (item.getQuantity() > 0) {
					qty = Integer.toString(item.getQuantity());
				}
				
				String total = "";
				// The right column shows, in priority order, the percentage, then the total price,
				// then the unit price. A TEXT item replaces it with its own text.
				if (item.getPercentage() > 0) {
					total = this.discountFormat.format(item.getPercentage()) + "%";
				} else if (item.getTotalPrice() > 0) {
					total = this.priceFormat.format(item.getTotalPrice());
				} else if (item.getUnitPrice() > 0) {
					total = this.priceFormat.format(item.getUnitPrice());
				}
				
				if (item.getType().equals("TEXT")) {
					total = item.getText();
				}
				
				// An item with no name becomes a blank line, even if it has a quantity or price.
				if (name.equals("")) {
					lines.add("");
					continue;
				}
				
				if (name.length() < 21) {
					// The columns are name 20, quantity 2 and amount 8, which makes 30, plus an
					// optional 2-column category mark for 32. For example, "Tea" with quantity 2
					// and total 3.5 becomes "Tea" and 17 spaces, then " 2", then "    3.50".
					String line = space_right(name, 20) + space_left(qty,2) + space_left(total,8);
					if (item.getCategoryId() != null && !"".equals(item.getCategoryId())) {
						line = line + space_left(showCategory(item.getCategoryId()),2);
					}
					lines.add(line);
				} else {
					// Names longer than 20 characters wrap onto several lines. Only the first line
					// carries the quantity, amount and category.
					String[] parts = Util.wrapText(name, 20);
					for (int i=0; i<parts.length; i++) {
						String line = "";
						if (i==0) {
							line = space_right(parts[i], 20) + space_left(qty,2) + space_left(total,8);
							if (item.getCategoryId() != null && !"".equals(item.getCategoryId())) {
								line = line + space_left(showCategory(item.getCategoryId()),2);
							}
						} else {
							line = space_right(parts[i], 20);
						}
						lines.add(line);
					}
				}
			}
			
			for (String item: lines) {
				mTextMsg = mTextMsg + item;
				mTextMsg = mTextMsg + "\n";
			}
			mTextMsg = mTextMsg + "\n";
			mTextMsg = mTextMsg + "\n";
			
			for (String line : footerMsg) {
				String[] footerLines = Util.wrapText(line, 32);
				for (int i=0; i<footerLines.length; i++) {
					mTextMsg = mTextMsg + place_center(footerLines[i],32) + "\n";
				}
			}
			
			mTextMsg = mTextMsg + "\n";
			mTextMsg = mTextMsg + "\n";
			mTextMsg = mTextMsg + "\n";
			
			if (mmOutputStream != null) {
				mmOutputStream.write(mTextMsg.getBytes());
			} else {
				Log.d("****", "Printer output is NULL.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Maps "S" to "A" and "P" to "P"; any other id gives an empty string, which still takes two
	 * padded columns.
	 */
	private String showCategory(String categoryId) {
		String result = "";
		if (categoryId.equals("S")) {
			result = "A";
		} else if (categoryId.equals("P")) {
			result = "P";
		}
		return result;
	}
	
	public void sendLine() {
		
		Log.d("***", "sendLine");
		
		try {
			if (mmOutputStream != null) {
				mmOutputStream.write("\n".getBytes());
			} else {
				Log.d("****", "Printer output is NULL.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Prints each entry wrapped to 32 columns and centered, with one leading newline and two
	 * trailing newlines.
	 */
	public void sendMessage(String[] msg) {
		
		Log.d("***", "sendMessage");
		
		String msgText = "\n";
		for (String line : msg) {
			String[] lines = Util.wrapText(line, 32);
			for (int i=0; i<lines.length; i++) {
				msgText = msgText + place_center(lines[i],32) + "\n";
			}
		}
		msgText = msgText + "\n";
		msgText = msgText + "\n";
		
		try {
			if (mmOutputStream != null) {
				mmOutputStream.write(msgText.getBytes());
			} else {
				Log.d("****", "Printer output is NULL.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Writes the text as given, with no wrapping or padding, using the platform default charset
	 * from getBytes.
	 */
	public void sendMessage(String msg) {
		
		Log.d("***", "sendMsg");
		
		try {
			if (mmOutputStream != null) {
				mmOutputStream.write(msg.getBytes());
			} else {
				Log.d("****", "Printer output is NULL.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void sendTest() {

		try {
			if (mmOutputStream != null) {
				mmOutputStream.write(PrinterCommands.PRINT_TEST);
			} else {
				Log.d("****", "Printer output is NULL.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Unlike closeBT, this leaves the streams, stopWorker and socketConnected as they are.
	 */
	public void close() {
		if (mmSocket != null) {
			try {
				mmSocket.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private static String space_left(String s, int len) {
		// When s is longer than len, the count is negative and puts adds nothing, so the text
		// overflows its column.
		return puts(len - s.length()) + s;
	}
		
	private static String space_right(String s, int len) {
		// The check is indexOf > 0, so a newline at index 0 takes the plain branch.
		if (s.indexOf("\n") > 0) {
			String lastLine = s.substring(s.lastIndexOf("\n"));
			// The substring keeps the newline, hence the +1. For example, "ab\ncd" with len 5
			// gives lastLine of length 3 and 3 spaces, filling "cd" to 5 columns.
			s = s + puts(len - lastLine.length() + 1);
		} else {
			s = s + puts(len - s.length());
		}
		return s;
	}
			
	/**
	 * A zero or negative count gives an empty string.
	 */
	private static String puts(int i) {
		String s = "";
		for (int j=0; j<i; j++) s = s + " ";
		return s;
	}
	
	private static String place_center(String s, int len) {
		// Adds left padding only. For example, "HELLO" in 32 columns gets 16 - 2 = 14 spaces.
		return puts(len/2 - s.length()/2) + s;
	}

}
