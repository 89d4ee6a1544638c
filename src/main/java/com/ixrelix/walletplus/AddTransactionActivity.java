package com.ixrelix.walletplus;

/**
 * The target of SMSReceiver and of the widget's add button: the expense manager opened on its
 * form (page 0), whose AddTransactionFragment fills the value and notes from the extras flag 1,
 * amount and message when they are given.
 */
public class AddTransactionActivity extends ExpenseManagerActivity {
}
