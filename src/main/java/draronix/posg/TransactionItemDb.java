/*
 * Empty class; transaction item rows are read and written through TransactionDb.
 */
package draronix.posg;

public class TransactionItemDb {
}
