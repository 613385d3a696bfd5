/*
 * Runs the checkout screen of a point-of-sale app. It loads the cart from ItemDb and adds summary
 * rows for sales total, discounts, payable amount, rounding, paid amount, change, payment mode and
 * membership, then shows them in a list. The discount, give-less and payment dialogs store amounts
 * in fields and call displayItems, which rebuilds every row from those fields. A payment saves a
 * Transaction through TransactionDb and opens a summary dialog, from which a receipt is printed on
 * the Bluetooth printer. Discount amounts come from the category totals of the last getItems call,
 * so a list rebuild must come before any discount.
 */
package draronix.posg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckOutActivity extends Activity {
    /**
     * Kept so the anonymous dialog listeners and the inflaters can reach this activity as a
     * Context.
     */
    final Context context = this;
    ListView list;
    ItemListAdapter adapter;
    ItemDb itemDb;
    SettingDb settingDb;
    List<Item> items = new ArrayList<Item>();
    BluetoothPrinter printer;
    /**
     * Sums every cart item whatever its category, while the sales total shown uses only the three
     * category totals.
     */
    double totalPrice;
    double totalAlaCarte=0.00;
    double totalPackage=0.00;
    double totalRetail=0.00;
    /**
     * Sum of the S, P and R category totals from the last getItems call. It is the base for the
     * all-items discount.
     */
    double totalPriceBeforeDiscount;
    /**
     * The four percentages are kept only for the discount row labels; the matching amounts below
     * are the money actually subtracted.
     */
    double discountPercentage=0.00;
    double discountAlaCartePercentage=0.00;
    double discountPackagePercentage=0.00;
    double discountRetailPercentage=0.00;
    /**
     * Money amounts set by calculateOnDiscount and subtracted in getItems. They stay fixed until
     * the discount dialog is used again.
     */
    double discount=0.00;
    double discountAlaCarte=0.00;
    double discountPackage=0.00;
    double discountProduct=0.00;
    /**
     * Flat amount in money, not a percentage, taken off the payable after the percentage
     * discounts.
     */
    double giveLess=0.00;
    /**
     * Amount entered or charged for this sale; 0.00 means no payment yet, and printReceipt(View)
     * refuses to print in that case.
     */
    double payment=0.00;
    double gst=0.00;
    double totalSPrice=0.00;
    double totalZPrice=0.00;
    /**
     * Rounded payable set by getItems. Cash payments are checked against it and card payments
     * charge exactly this amount.
     */
    double totalPayment;
    double amountPaid;
    double amountChange;
    /**
     * Set by flushPayment; backToList clears the cart only when this is true.
     */
    boolean paymentDone = false;
    /**
     * Two fixed decimals with no forced integer digit, so 81.5 prints as "81.50" and 0.5 as ".50".
     */
    DecimalFormat f = new DecimalFormat("#.00");
    DecimalFormat rf = new DecimalFormat("####");
    /**
     * Empty until createReceiptNo takes a number; from then on it is reused for this screen.
     */
    String receiptNo = "";
    /**
     * Snapshot of all settings taken in onCreate. Later changes to settings are not seen by
     * printData or by the cashier id in flushPayment.
     */
    Map<String, String> settingMap;
    /**
     * Decides whether getItems adds a CHANGE row and which PAYMENT BY text it shows. makePayment
     * and makePaymentCard set it.
     */
    String paymentMode = "cash";
    /**
     * Shown as the PAYMENT BY value for card payments; the spinner in the summary dialog changes
     * it.
     */
    String cardType = "Visa";
    boolean hasGST=false;
    /**
     * Set by each getItems call; giveDiscount uses them to show only the category discount fields
     * that apply to the current cart.
     */
    boolean hasAlaCarte = false;
    boolean hasPackage = false;
    boolean hasRetail = false;
    /**
     * Read once in onCreate; a non-empty value adds a MEMBERSHIP NO. row.
     */
    String customerId = "";
    String customerName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        // The databases must exist before any setting is read below.
        itemDb = new ItemDb(this);
        settingDb = new SettingDb(this);

        // The screen title is changed only when a top_title setting exists.
        Setting titleSetting = settingDb.getData("top_title");
        if (titleSetting != null) {
            String value = titleSetting.getValue();
            TextView title = (TextView) findViewById(R.id.titleCheckOut);
            title.setText(value);
        }

        // The printer name is applied only when a printer_name setting is stored.
        printer = new BluetoothPrinter(this);
        Setting printerSetting = settingDb.getData("printer_name");
        if (printerSetting != null) {
            String value = printerSetting.getValue();
            Log.d("****", "Get Printer Name from Setting = " + value);
            printer.setPrinterName(value);
        }

        String gstId = "";
        Setting gstSetting = settingDb.getData("gst_id");
        if (gstSetting != null) {
            gstId = gstSetting.getValue();
        }
        // GST is assumed only when gst_id is stored and not blank.
        hasGST = !gstId.equals("");
        if (hasGST) {
            Log.d("****", "HAS GST = " + gstId);
        }
        else {
            Log.d("****", "WITHOUT GST");
        }

        Setting customerIdSetting = settingDb.getData("customer_id");
        if (customerIdSetting != null) {
            this.customerId = customerIdSetting.getValue();
        }

        Setting customerNameSetting = settingDb.getData("customer_name");
        if (customerNameSetting != null) {
            this.customerName = customerNameSetting.getValue();
        }

        // Caching all settings
        List<Setting> settings = settingDb.getSettings();
        // Each key maps to one value; if a key appeared twice, the later setting would replace the
        // earlier.
        settingMap = new HashMap<String, String>();
        for (Setting setting : settings) {
            settingMap.put(setting.getKey(), setting.getValue());
        }

        // Runs after the settings load, so the first list already uses the customer id.
        displayItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("****", "called onDestroy()");
        // Closes the printer connection that connectPrinter or openBT may have opened.
        printer.close();
    }

    /**
     * Called after every change of payment, discount, give-less or card type. It recomputes all
     * totals through getItems and attaches a new adapter each time.
     */
    private void displayItems() {
        List<Item> items = getItems();
        // Only writes a log line; the items pass through unchanged.
        processItems(items);
        list = (ListView) findViewById(R.id.checkOutList);
        adapter = new ItemListAdapter(this, items);
        list.setAdapter(adapter);
    }

    private void processItems(List<Item> items) {
        Log.d("***", "processItems");
    }

    /**
     * Returns the cart items followed by summary rows, and as a side effect resets and refills
     * every total and category flag. For example, S items worth 30.00, P worth 50.00 and R worth
     * 20.00 give TOT SALES 100.00.
     */
    private List<Item> getItems() {
        // IMPORTANT NOTE: make sure to get totalPrice from ItemDb at all times else latest value will not taking place
        List<Item> items = itemDb.getItems();
        // Totals are reset first, so repeated calls do not add the cart up twice.
        totalPrice=0.00;
        totalAlaCarte=0.00;
        totalPackage=0.00;
        totalRetail=0.00;
        totalSPrice=0.00;
        totalZPrice=0.00;

        hasAlaCarte = false;
        hasPackage = false;
        hasRetail = false;

        // Each item's category id must be non-null, because equals is called on it. Items outside
        // S, P and R still count in totalPrice but not in TOT SALES.
        for (Item i : items) {
            totalPrice += i.getTotalPrice();
            Log.d("****", "Category = " + i.getCategoryId());
            // Category wise
            if (i.getCategoryId().equals("S")) {
                hasAlaCarte = true;
                totalAlaCarte += i.getTotalPrice();
            }
            else if (i.getCategoryId().equals("P")) {
                hasPackage = true;
                totalPackage += i.getTotalPrice();
            }
            else if (i.getCategoryId().equals("R")) {
                hasRetail = true;
                totalRetail += i.getTotalPrice();
            }

            // Tax wise
            totalZPrice += i.getTotalPrice(); // ZERO price or DEFAULT for small store without GST
        }

        // Blank separator row between the cart lines and the summary.
        items.add(new Item("", 0, 0.00,"EMPTY_LINE"));

        totalPriceBeforeDiscount = totalAlaCarte+totalPackage+totalRetail;
        items.add(new Item("TOT SALES", 0, totalPriceBeforeDiscount,  "TOTAL_SALE"));

        // A discount row is added only when its amount is positive. All discount rows, including
        // give-less, use the DISCOUNT_PCT type.
        if (discount > 0.00) {
            String label = "DISC ALL (" + discountPercentage + "%)";
            items.add(new Item(label, 0, discount,  "DISCOUNT_PCT"));
        }
        // Discount percentage per group category (ala carte, packages etc)
        if (discountAlaCarte > 0.00) {
            String label = "DISC ALA CARTE (" + discountAlaCartePercentage + "%)";
            items.add(new Item(label, 0, discountAlaCarte,  "DISCOUNT_PCT"));
        }
        if (discountPackage > 0.00) {
            String label = "DISC PACKAGE (" + discountPackagePercentage + "%)";
            items.add(new Item(label, 0, discountPackage,  "DISCOUNT_PCT"));
        }
        if (discountProduct > 0.00) {
            String label = "DISC PRODUCT (" + discountRetailPercentage + "%)";
            items.add(new Item(label, 0, discountProduct,  "DISCOUNT_PCT"));
        }
        if (giveLess > 0.00) {
            String label = "LESS (RM)";
            items.add(new Item(label, 0, giveLess,"DISCOUNT_PCT"));
        }

        // The stored discount amounts are not recomputed here. With 100.00 in sales, a 10%
        // all-items discount (10.00) and 5.00 give-less, the payable is 85.00.
        double totalDue = totalPriceBeforeDiscount - discount - discountAlaCarte - discountPackage - discountProduct - giveLess;
        items.add(new Item("TOT PAYABLE", 0, totalDue, "TOTAL_PAYABLE"));
        // The rounded value, not totalDue, becomes totalPayment and is the amount a payment is
        // checked against.
        double roundedAmount = BNMRounded.getResult(totalDue);
        items.add(new Item("ROUNDED", 0, roundedAmount,  "ROUNDED_PAYABLE"));

        // totalPayment is used for Cash and Card payment
        totalPayment = roundedAmount;
        // Shows 0.00 until a payment is made.
        items.add(new Item("PAID AMOUNT", 0, payment,"PAID_AMOUNT")); // keyin by operator: cash and card
        amountPaid = payment;
        // Change is the entered payment minus the rounded amount. For example, paying 100.00
        // against 81.50 gives 18.50. makePayment refuses a cash payment below the rounded amount.
        amountChange = payment-roundedAmount;
        // Card payments charge exactly totalPayment, so only cash gets a CHANGE row.
        if ("cash".equals(paymentMode))
            items.add(new Item("CHANGE", 0, amountChange,"CHANGE_AMOUNT"));

        items.add(new Item("", 0, 0.00,"EMPTY_LINE"));

        Log.d("***", "Payment Mode = " + paymentMode);
        if ("cash".equals(paymentMode)) {
            items.add(new Item("PAYMENT BY", "CASH"));
        }
        else {
            Log.d("***", "Card Type = " + cardType);
            items.add(new Item("PAYMENT BY", cardType));
        }

        // The customer id comes from onCreate, so a change made after this screen opened is not
        // shown here.
        if (!"".equals(this.customerId)) {
            items.add(new Item("MEMBERSHIP NO.",this.customerId));
        }

        // flushPayment and printData both walk this list and tell rows apart by their type.
        return items;
    }

    /**
     * Returns to MainActivity and finishes this screen. An unpaid cart is kept for later; a paid
     * one is cleared along with its customer.
     */
    public void backToList(View v) {
        if (paymentDone) { // If payment is transacted then deleting all items
            deleteAllItems();
        }
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * After clearing, a new transaction uuid is stored so the next sale's flushPayment reads a
     * fresh one. customer_id and customer_name are blanked so the customer does not carry over.
     */
    private void deleteAllItems() {
        itemDb.clearItems();
        // Once transaction is completed, new transactionUuid is put into Settings
        String transactionUuid = Util.createTransactionID();
        settingDb.update("transaction_uuid", transactionUuid);
        // Cleared customer id and name if any
        settingDb.update("customer_id","");
        settingDb.update("customer_name","");
    }

    /**
     * Connects to the printer without printing. A failure only prints a stack trace.
     */
    public void openBT(View v) {
        try {
            printer.findBT();
            printer.openBT();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // This action function is used for RECEIPT button.
    // Actual payment (cash or card) is embedded on button with Receipt.
    public void printReceipt(View v) {
        // Connect to BT and process printReceipt()
        if (connectPrinter()) {
            // Connects before checking the payment. If the rounded total was 0.00 and paid by
            // card, payment stays 0.00 and printing is still refused.
            if (payment == 0.00) {
                Toast.makeText(getApplicationContext(), "Please make payment first!", Toast.LENGTH_LONG).show();
            }
            else {
                printReceipt();
            }
        }
        else {
            Toast.makeText(getApplicationContext(), "Connect to Bluetooth Printer failed!.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any IOException from printing is printed and swallowed, so the caller gets no signal that
     * printing failed.
     */
    private void printReceipt() {
        try {
            printData();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds and opens the printer on every call, so each print or test re-runs both steps. Only an
     * IOException turns the result false.
     */
    private boolean connectPrinter() {
        boolean result = true;
        try {
            printer.findBT();
            printer.openBT();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    // Action function to receive button event
    // This popup is used for total balance and paid amount. Change will be calculated
    public void makePayment(View v) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.payment_prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);

        final TextView totalPaymentInput = (TextView)promptView.findViewById(R.id.textViewDialogTotalPayment);
        totalPaymentInput.setText(f.format(this.totalPayment));

        final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogPaid);
        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
        .setPositiveButton("OK",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {
                    // get user input and set it to result
                    String value = userInput.getText().toString();
                    double valueDouble;
                    // A blank field becomes 0.00, which fails the check in makePayment(double)
                    // unless the total is 0.00. Non-numeric text makes parseDouble throw
                    // NumberFormatException.
                    if (!"".equals(value)) {
                        valueDouble = Double.parseDouble(value);
                    }
                    else {
                        valueDouble = 0.00;
                    }
                    makePayment(valueDouble);
                }
            })
            .setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {
                    // Cancelling changes no payment state.
                    dialog.cancel();
                }
            });

        // create an alert dialog
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
    }

    /**
     * A number is taken only while receiptNo is empty. Every later payment or print from this
     * screen reuses it, so the stored sale and its reprints carry the same number.
     */
    void createReceiptNo() {
        // The number is a yyMM- prefix from the current date and a counter padded to at least four
        // digits; a stored 41 becomes 42 and gives, for example, a suffix "0042". The counter is
        // not reset by month here, and values above 9999 print with five digits. A stored value
        // that is not an integer makes parseInt throw.
        if ("".equals(this.receiptNo)) {
            SimpleDateFormat d = new SimpleDateFormat("yyMM-");
            DecimalFormat f = new DecimalFormat("0000");

            String prefix = d.format(new Date());

            int number = 0;
            Setting setting = settingDb.getData("receipt_number");
            if (setting != null) {
                number = Integer.parseInt(setting.getValue());
            }
            ++number; // increment number by 1

            this.receiptNo = prefix + f.format(number);
            // The new counter is saved at once, so the number is used up even if the later save or
            // print fails.
            settingDb.update("receipt_number", Integer.toString(number));
        }
        Log.d("***", "Receipt No = " + this.receiptNo);
    }

    void makePayment(double paid) {
        // Cash is refused when it is below the rounded total. For example, paying 80.00 against
        // 81.50 only shows a toast and nothing changes.
        if (paid < this.totalPayment) {
            Toast.makeText(getApplicationContext(), "Paid amount is less than total!", Toast.LENGTH_LONG).show();
            return;
        }
        // The mode must be set before calculateOnPayment, because the list rebuild uses it for the
        // CHANGE row. flushPayment runs before the summary, so the dialog shows the values that
        // were saved.
        this.paymentMode = "cash";
        calculateOnPayment(paid);
        flushPayment();
        showPaymentSummaryDialog();
    }

    // Button to card payment
    public void makePaymentCard(View v) {
        // Card payments are charged exactly the rounded total, so the change works out to 0.00.
        this.paymentMode = "card";
        calculateOnPayment(this.totalPayment);
        flushPayment();
        showPaymentSummaryDialog();
    }

    /**
     * Shows values taken from the fields the last getItems call set: rounded total, paid and
     * change.
     */
    void showPaymentSummaryDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.payment_summary_prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);

        final TextView paymentMode = (TextView)promptView.findViewById(R.id.textPaymentMode);
        final TextView totalPaymentInput = (TextView)promptView.findViewById(R.id.textViewDialogSummaryTotal);
        totalPaymentInput.setText(f.format(this.totalPayment));
        final TextView paidInput = (TextView)promptView.findViewById(R.id.textViewDialogSummaryPaid);
        paidInput.setText(f.format(this.amountPaid));
        final TextView changeLabel = (TextView)promptView.findViewById(R.id.textViewDialogSummaryChangeLabel);
        final TextView changeInput = (TextView)promptView.findViewById(R.id.textViewDialogSummaryChange);
        changeInput.setText(f.format(this.amountChange));

        // This label and drop down is for CARD payment only.
        final TextView selectCard = (TextView)promptView.findViewById(R.id.textViewSelectCardLabel);
        // Choosing a card updates cardType and rebuilds the list, and printData reads the list
        // again, so the receipt shows the card. The transaction is not saved again, because
        // flushPayment has already run.
        String[] cardOptions = { "Visa", "MasterCard", "American Express" };
        final Spinner spCard = (Spinner)promptView.findViewById(R.id.selectCard);
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, cardOptions);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCard.setAdapter(aa);
        spCard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                String selected = (String)parent.getItemAtPosition(position);
                Log.d("****", "Selected = " + selected);
                cardType = selected;
                displayItems();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });


        // Depends what payment type
        if (this.paymentMode.equals("card")) {
            paymentMode.setText("PAY BY DBT/CDT CARD:");
            changeLabel.setVisibility(View.GONE);
            changeInput.setVisibility(View.GONE);
            selectCard.setVisibility(View.VISIBLE);
            spCard.setVisibility(View.VISIBLE);
        }
        else {
            paymentMode.setText("CASH PAYMENT:");
            changeLabel.setVisibility(View.VISIBLE);
            changeInput.setVisibility(View.VISIBLE);
            selectCard.setVisibility(View.GONE);
            spCard.setVisibility(View.GONE);
        }

        final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogPaid);
        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Receipt",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                // Skips the payment check of printReceipt(View), because this
                                // dialog opens only after a payment.
                                if (connectPrinter()) {
                                    printReceipt();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), "Connect to Bluetooth Printer failed!.", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                .setNegativeButton("Close",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
    }

    /**
     * Stores the amount and rebuilds the list, which recomputes amountPaid and amountChange from
     * it.
     */
    void calculateOnPayment(double paid) {
        this.payment = paid;
        Log.d("*** PAYMENT INPUT", Double.toString(payment));
        displayItems();
    }

    // This action function is for DISCOUNT button
    public void giveDiscount(View view) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.discount_prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);

        final TextView discountLabel = (TextView)promptView.findViewById(R.id.discountLabel);
        final TextView discountAlaCarteLabel = (TextView)promptView.findViewById(R.id.discountAlaCarteLabel);
        final TextView discountPackageLabel = (TextView)promptView.findViewById(R.id.discountPackageLabel);
        final TextView discountRetailLabel = (TextView)promptView.findViewById(R.id.discountRetailLabel);

        final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogDiscountPercentage);
        final EditText userInputAlaCarte = (EditText) promptView.findViewById(R.id.textDiscountPercentageAlaCarte);
        final EditText userInputPackage = (EditText) promptView.findViewById(R.id.textDiscountPercentagePackage);
        final EditText userInputRetail = (EditText) promptView.findViewById(R.id.textDiscountPercentageProduct);

        // If got ala carte
        if (hasAlaCarte) {
            discountAlaCarteLabel.setVisibility(View.VISIBLE);
            userInputAlaCarte.setVisibility(View.VISIBLE);
        }
        else {
            discountAlaCarteLabel.setVisibility(View.GONE);
            userInputAlaCarte.setVisibility(View.GONE);
        }
        // If package
        if (hasPackage) {
            discountPackageLabel.setVisibility(View.VISIBLE);
            userInputPackage.setVisibility(View.VISIBLE);
        }
        else {
            discountPackageLabel.setVisibility(View.GONE);
            userInputPackage.setVisibility(View.GONE);
        }
        // If product
        if (hasRetail) {
            discountRetailLabel.setVisibility(View.VISIBLE);
            userInputRetail.setVisibility(View.VISIBLE);
        }
        else {
            discountRetailLabel.setVisibility(View.GONE);
            userInputRetail.setVisibility(View.GONE);
        }

        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                // get user input and set it to result

                                String valueAll = userInput.getText().toString();
                                String valueAlaCarte = userInputAlaCarte.getText().toString();
                                String valuePackage = userInputPackage.getText().toString();
                                String valueRetail = userInputRetail.getText().toString();

                                // A blank field counts as 0, which clears that discount; hidden
                                // fields are still read the same way.
                                if (valueAll.equals("")) {
                                    valueAll = "0";
                                }
                                if (valueAlaCarte.equals("")) {
                                    valueAlaCarte = "0";
                                }
                                if (valuePackage.equals("")) {
                                    valuePackage = "0";
                                }
                                if (valueRetail.equals("")) {
                                    valueRetail = "0";
                                }

                                // Non-numeric text throws NumberFormatException here, before any
                                // discount changes.
                                double valueAllDouble = Double.parseDouble(valueAll);
                                double valueAlaCarteDouble = Double.parseDouble(valueAlaCarte);
                                double valuePackageDouble = Double.parseDouble(valuePackage);
                                double valueRetailDouble = Double.parseDouble(valueRetail);

                                calculateOnDiscount(valueAllDouble, valueAlaCarteDouble, valuePackageDouble, valueRetailDouble);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
    }

    /**
     * Each call replaces all four discounts rather than adding to them. With 100.00 in sales at
     * 10%, that discount is 10.00; with 30.00 of ala carte at 20%, that one is 6.00. Both are
     * subtracted, so the payable is 84.00.
     */
    void calculateOnDiscount(double discountPercentage, double discountAlaCartePercentage, double discountPackagePercentage, double discountRetailPercentage) {
        // setting percentage based on FORM element
        this.discountPercentage = discountPercentage;
        this.discountAlaCartePercentage = discountAlaCartePercentage;
        this.discountPackagePercentage = discountPackagePercentage;
        this.discountRetailPercentage = discountRetailPercentage;
        // this discount field will be the discount for showing
        this.discount = this.totalPriceBeforeDiscount * (discountPercentage/100.0);
        this.discountAlaCarte = this.totalAlaCarte * (discountAlaCartePercentage/100.0);
        this.discountPackage = this.totalPackage * (discountPackagePercentage/100.0);
        this.discountProduct = this.totalRetail * (discountRetailPercentage/100.0);
        Log.d("***", "Discount" + Double.toString(discount));
        Log.d("***", "Discount Ala Carte" + Double.toString(discountAlaCarte));
        Log.d("***", "Discount Package" + Double.toString(discountPackage));
        Log.d("***", "Discount Retail" + Double.toString(discountProduct));

        // The rebuild applies the new amounts and rounds the payable again.
        displayItems();
    }

    // This action function is for give more or give less
    public void giveLess(View view) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.give_less_prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);

        final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogGiveLess);
        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                // get user input and set it to result
                                String valueAll = userInput.getText().toString();
                                // A blank entry becomes 0, which removes any earlier give-less.
                                if (valueAll.equals("")) {
                                    valueAll = "0";
                                }
                                double valueAllDouble = Double.parseDouble(valueAll);
                                calculateOnGiveLess(valueAllDouble);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
    }

    /**
     * Replaces the previous give-less amount instead of adding to it.
     */
    void calculateOnGiveLess(double giveLess) {
        this.giveLess = giveLess;
        Log.d("*** DISCOUNT INPUT", Double.toString(giveLess));
        displayItems();
    }

    /**
     * Builds the receipt header from the settings snapshot, reads the rows fresh through getItems
     * and sends both to the printer. Any exception inside is caught and printed, which leaves the
     * receipt unprinted.
     */
    void printData() throws IOException {
        try
        {
            // Create a receipt number, or reuse the one the payment took
            createReceiptNo();

            // Receipt header settings
            String companyName = settingMap.get("company_name");
            String companyNo = settingMap.get("company_no");
            String gstId = settingMap.get("gst_id");
            String telNo = settingMap.get("tel_no");
            String address = settingMap.get("address");
            String cashierId = settingMap.get("cashier_id");

            // Receipt No and Date Time
            Date d = new Date();
            // hh with a gives a 12-hour clock with an AM/PM marker.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            String timestamp = sdf.format(d);

            // Header
            List<String> headers = new ArrayList<String>();
            headers.add(companyName);
            headers.add(companyNo);
            // Each line of the stored address becomes its own header line. An address setting must
            // exist, or split throws and the catch below ends the print.
            String[] addressLines = address.split("\n");
            for (String addressLine: addressLines) {
                headers.add(addressLine);
            }
            // The phone line is printed only when a number is stored.
            if (telNo != null && !"".equalsIgnoreCase(telNo)) {
                headers.add("Tel: " + telNo);
            }
            // A stored GST id changes the number label to TAX INVOICE and adds a GST ID line.
            if (gstId != null && !"".equals(gstId)) {  // HAS GST
                headers.add("GST ID: " + gstId);
                headers.add("TAX INVOICE: " + receiptNo);
            }
            else {
                headers.add("RECEIPT NO: " + receiptNo);
            }
            headers.add("CASHIER ID: " + cashierId);
            headers.add(timestamp);

            // Footer
            List<String> footers = new ArrayList<String>();
            footers.add("Thank You");

            // Item detail
            List<Item> items = getItems();

            // Sends header lines, item rows and footer lines together; the printer receives them
            // in that order.
            printer.sendData(headers, items, footers);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // Button action to flush transaction to DB
    public void flushPayment(View view) {
        // Lets a button save the transaction directly, without the payment dialogs.
        flushPayment();
    }

    // Flush transaction to DB
    public void flushPayment() {
        // Each call saves the sale under the current transaction uuid, so a second payment updates
        // the same record, and marks the sale as paid for backToList.
        this.paymentDone = true;
        Date d = new Date();
        String dateKey = new SimpleDateFormat("dd-MM-yyyy").format(d);
        // Uses the same date and time format as the printed receipt.
        String dateTime = new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(d);

        // Both values come straight from SettingDb, not from the snapshot, so this sale's current
        // uuid is used. Both settings must exist, or getValue is called on null.
        String transactionUuid = settingDb.getData("transaction_uuid").getValue(); // must pull this from SETTING

        String customerId = settingDb.getData("customer_id").getValue();
        Log.d("***", "Transaction Uuid = " + transactionUuid);
        Log.d("***", "Customer Id = " + customerId);

        // Creating Transaction
        Transaction transaction = new Transaction();
        // Rows with an empty type are cart lines; each typed summary row fills its matching
        // Transaction field.
        List<Item> items = new ArrayList<Item>();
        for (Item i: getItems()) {
            if("".equals(i.getType())) {
                items.add(i);
            }
            else if("GST_TAXABLE_AMOUNT".equals(i.getType())) {
                transaction.setGstTaxableAmount(i.getUnitPrice());
            }
            else if("GST_AMOUNT".equals(i.getType())) {
                transaction.setGstTaxableAmount(i.getUnitPrice());
            }
            else if("GST_AMOUNT".equals(i.getType())) {
                transaction.setGstAmount(i.getUnitPrice());
            }
            else if("ZERO_TAXABLE_AMOUNT".equals(i.getType())) {
                transaction.setZeroTaxableAmount(i.getUnitPrice());
            }
            else if("TOTAL_SALE".equals(i.getType())) {
                transaction.setTotalSale(i.getUnitPrice());
            }
            else if("DISCOUNT_PCT".equals(i.getType())) {
                // Each DISCOUNT_PCT row overwrites the one before, so with several discount rows
                // only the last is stored.
                transaction.setDiscountPct(i.getPercentage());
            }
            else if("TOTAL_PAYABLE".equals(i.getType())) {
                transaction.setTotalPayable(i.getUnitPrice());
            }
            else if("ROUNDED_PAYABLE".equals(i.getType())) {
                transaction.setRoundedPayable(i.getUnitPrice());
            }
            else if("PAID_AMOUNT".equals(i.getType())) {
                transaction.setPaidAmount(i.getUnitPrice());
            }
            else if("CHANGE_AMOUNT".equals(i.getType())) {
                transaction.setChangeAmount(i.getUnitPrice());
            }
        }

        transaction.setCashierId(this.settingMap.get("cashier_id"));
        transaction.setCustomerId(customerId);
        transaction.setDateTime(dateTime);
        // Taken before saving, so the stored transaction and the printed receipt share one number.
        createReceiptNo();
        transaction.setReceiptNo(this.receiptNo);
        transaction.setUuid(transactionUuid);

        TransactionDb transactionDb = new TransactionDb(this);
        transactionDb.saveTransaction(transaction);

        // Log saved transactions
        List<Transaction> transactions = transactionDb.getTransactions();
        int i=0;
        for (Transaction item: transactions) {
            i++;
            Log.d("***", i + ", " + item.getDateTime() + ", " + item.getRoundedPayable());
        }
    }

    /**
     * Prints a test line only if the printer connects; a failed connection shows nothing.
     */
    public void testPrint(View v) {
        if (connectPrinter()) {
            printer.sendLine();
        }
    }

    // Print format functions
    private static String space_left(String s, int width) {
        return puts(width - s.length()) + s;
    }

    /**
     * When a newline appears after the first character, padding is based on the last line. For
     * "AB\nCDE" at width 6, the token "\nCDE" has length 4, so 6-4+1 adds 3 spaces; the +1 makes
     * up for the newline in the token.
     */
    private static String space_right(String s, int width) {
        if (s.indexOf("\n") > 0) {
            // take last token
            String token = s.substring(s.lastIndexOf("\n"));
            return(s + puts(width - token.length() + 1));
        }
        else {
            return s + puts(width - s.length());
        }
    }

    /**
     * Centres by integer halves; for example, "THANK" at width 32 gets 16-2, so 14 leading spaces.
     */
    private static String place_center(String s, int width) {
        return puts(width/2 - s.length()/2) + s;
    }

    /**
     * Returns an empty string for zero or negative counts.
     */
    private static String puts(int count) {
        String str = "";
        for(int i=0; i < count; i++)
            str += " ";
        return str;
    }

    // Disable Android back button
    @Override
    public void onBackPressed() {
        // With back disabled, backToList is the only way out, and it clears the cart once the sale
        // is paid.
        Toast.makeText(getApplicationContext(), "Back press disabled!", Toast.LENGTH_SHORT).show();
    }
}
