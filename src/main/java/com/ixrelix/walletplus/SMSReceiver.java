/*
 * Watches incoming SMS for bank-style transaction messages and opens AddTransactionActivity
 * pre-filled with the amount. It works only while the smsExpense preference is 1, which is the
 * default when unset. The currency symbol and code come from the network country, falling back to
 * "IN" when TelephonyManager throws. Each message part is matched against four keyword patterns
 * from string resources. When any pattern hits, the part's whitespace-separated tokens are scanned
 * for the first one that starts with the currency symbol or code. An amount is taken from that
 * token or the token after it. Only the first amount found is sent on.
 */
package com.ixrelix.walletplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {
    ArrayList<Integer> mSelectedItems;
    String currencySymbol, currencyCode;
    String countryCode = "IN";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle myBundle = intent.getExtras();
        mSelectedItems = new ArrayList<>();
        // A missing preference reads as 1, so SMS capture is on until the user turns it off.
        if(context.getSharedPreferences("settings", 0).getInt("smsExpense", 1) == 1) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                countryCode = tm.getNetworkCountryIso();
            }catch (Exception e){
                //fall back to India
                countryCode = "IN";
            }
            // The network country code picks both the symbol and the code that amounts must be
            // prefixed with.
            currencySymbol = WalletPlusTools.getCurrencySymbol(context, countryCode);
            currencyCode = WalletPlusTools.getCurrencyCode(context, countryCode);
            if(myBundle!=null) {
                // The SMS broadcast carries one raw PDU per received part, so a long message
                // arrives as several parts.
                Object[] pdus = (Object[]) myBundle.get("pdus");
                if (pdus == null) {
                    return;
                }
                SmsMessage[] messages = new SmsMessage[pdus.length];
                for (int i = 0; i < messages.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                ArrayList<String> msgs = new ArrayList<>();
                for (int i = 0; i < messages.length; i++) {
                    // The body is lowercased before matching. Each keyword resource is compiled as
                    // a regular expression followed by ".", so a keyword needs at least one more
                    // character after it. A keyword at the very end of the body is not counted.
                    String msg = messages[i].getMessageBody().toLowerCase();
                    Pattern p = Pattern.compile(context.getResources().getString(R.string.transaction) + ".");
                    Matcher m = p.matcher(msg);
                    boolean isTransaction = m.find();
                    p = Pattern.compile(context.getResources().getString(R.string.txn) + ".");
                    m = p.matcher(msg);
                    boolean isTxn = m.find();
                    p = Pattern.compile(context.getResources().getString(R.string.credit) + ".");
                    m = p.matcher(msg);
                    boolean isCredit = m.find();
                    p = Pattern.compile(context.getResources().getString(R.string.debit) + ".");
                    m = p.matcher(msg);
                    boolean isDebit = m.find();
                    if (isTransaction || isTxn || isCredit || isDebit) {
                        String[] parts = msg.split("\\s+");
                        for (int j = 0; j < parts.length; j++){
                            // Tokens at least as long as the currency code are checked against
                            // both the symbol and code prefixes. With a three-letter code, a token
                            // made of the code followed by digits is caught here.
                            if(parts[j].length() >= currencyCode.length()) {
                                //check if the word starts with the currency symbol or code
                                if(parts[j].substring(0, currencySymbol.length()).equalsIgnoreCase(currencySymbol) ||
                                        parts[j].substring(0, currencyCode.length()).equalsIgnoreCase(currencyCode) ) {
                                    //check if the symbol contains the amount as well or only amount is there
                                    if(!WalletPlusTools.getAmount(parts[j]).equals("")) {
                                        msgs.add(WalletPlusTools.getAmount(parts[j]));
                                    } else if (j + 1 < parts.length) {
                                        //if not amount is in next token
                                        msgs.add(WalletPlusTools.getAmount(parts[j+1]));
                                    }
                                    // Pushing j to the end stops the scan, so each message part
                                    // yields at most one amount.
                                    j = parts.length;
                                }
                            } else {
                                //check if the symbol stands alone or holds a short amount, such as ₹5
                                if(parts[j].length() >= currencySymbol.length() &&
                                        parts[j].substring(0, currencySymbol.length()).equalsIgnoreCase(currencySymbol)){
                                    if(!WalletPlusTools.getAmount(parts[j]).equals("")) {
                                        msgs.add(WalletPlusTools.getAmount(parts[j]));
                                    } else if (j + 1 < parts.length) {
                                        //if not amount is in next token
                                        msgs.add(WalletPlusTools.getAmount(parts[j + 1]));
                                    }
                                    j = parts.length;
                                }
                            }
                        }
                    }
                }
                // Only the first amount found is used. The message extra is always the body of the
                // first part, even when the amount came from a later part.
                if(msgs.size() > 0) {
                    Intent start = new Intent(context, AddTransactionActivity.class);
                    // A receiver has no activity task of its own, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    start.putExtra("flag", 1);
                    start.putExtra("amount", msgs.get(0));
                    start.putExtra("message", messages[0].getMessageBody());
                    context.startActivity(start);
                }
            }
        }
    }
}
