/*
 * Feeds a list of Transaction objects to a ListView, one row per transaction, holding the caller's
 * list reference. Each row shows the receipt number, the stored date-time text, the customer id,
 * and the rounded payable formatted to two decimals. Item ids are the transactions' database ids,
 * so ListView callbacks get those rather than positions.
 */
package draronix.posg;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TransactionsListAdapter extends BaseAdapter {

    // Declare Variables
    Activity activity;
    DecimalFormat amountFormat = new DecimalFormat("#.00");
    DecimalFormat integerFormat = new DecimalFormat("#");

    List<Transaction> items;
    /**
     * Each adapter holds its own activity's inflater.
     */
    LayoutInflater inflater = null;
    List<Integer> ids = new ArrayList<Integer>();

    public TransactionsListAdapter(Activity activity, List<Transaction> items ) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the transaction's database id, not its position in the list.
        return this.items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row view is inflated on every call; convertView is not reused.
        Transaction transaction = items.get(position);

        // inflate view first, then populate views
        View vi = inflater.inflate(R.layout.transactions_row, null);

        // get the views
        TextView textReceiptNo = (TextView) vi.findViewById(R.id.textReceiptNo);
        TextView textTransactionDate = (TextView) vi.findViewById(R.id.textTransactionDate);
        TextView textCustomerId = (TextView) vi.findViewById(R.id.textCustomerId);
        TextView textTransactionAmount = (TextView) vi.findViewById(R.id.textTransactionAmount);

        // set values to views
        textReceiptNo.setText( transaction.getReceiptNo() );
        textTransactionDate.setText( transaction.getDateTime() );
        // An empty customer id is shown as Walk-In.
        textCustomerId.setText( (transaction.getCustomerId().equals("") ? "Walk-In" : transaction.getCustomerId()));

        // "#.00" gives two decimals without a leading zero, so 0.5 shows as ".50".
        textTransactionAmount.setText( amountFormat.format(transaction.getRoundedPayable()) );

        return vi;
    }
}
