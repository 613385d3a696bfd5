package draronix.print;

/**
 * ESC/POS commands for the receipt printer.
 */
public class PrinterCommands {
	/**
	 * GS ( A with n=0, m=2: the printer's self-test page (status print).
	 */
	public static final byte[] PRINT_TEST = {0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02};
}
