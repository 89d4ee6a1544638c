/*
 * Home screen widget provider that gives each widget four buttons, which open a language chooser,
 * a transaction form, a currency converter and a calculator. onUpdate passes every widget id to
 * updateAppWidget. That method builds one PendingIntent per button, sets them and the app name on
 * a RemoteViews layout, and pushes the layout to the AppWidgetManager.
 */
package com.ixrelix.walletplus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class WalletAppWidget extends AppWidgetProvider {



    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

       // Each id gets the same layout and target activities; only the widget id extra differs.
       final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }
    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Static, needing only a context, a manager and a widget id, with no provider state.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        Intent appIntent = new Intent(context, ChooseLanguageActivity.class);
        appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // NEW_TASK is needed because a widget click starts the activity from outside any activity.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras are ignored when PendingIntents are matched, so using the intent's own URI as its
        // data makes intents for different widget ids distinct; without this, FLAG_UPDATE_CURRENT
        // would make all widgets share one PendingIntent.
        appIntent.setData(Uri.parse(appIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Request code 0 is used for every button; the intents still differ by target activity.
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent transactionIntent = new Intent(context, AddTransactionActivity.class);
        transactionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        transactionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        transactionIntent.setData(Uri.parse(appIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent transactionPendingIntent = PendingIntent.getActivity(context, 0, transactionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent currencyIntent = new Intent(context, CurrencyConvertorActivity.class);
        currencyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        currencyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currencyIntent.setData(Uri.parse(currencyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent currencyPendingIntent = PendingIntent.getActivity(context, 0, currencyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent calculatorIntent = new Intent(context, CalculatorActivity.class);
        calculatorIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        calculatorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        calculatorIntent.setData(Uri.parse(calculatorIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent calculatorPendingIntent = PendingIntent.getActivity(context, 0, calculatorIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wallet_app_widget);
        // Each button id in the layout gets its own PendingIntent.
        views.setOnClickPendingIntent(R.id.app_launch, appPendingIntent);
        views.setOnClickPendingIntent(R.id.add_expense, transactionPendingIntent);
        views.setOnClickPendingIntent(R.id.currency,currencyPendingIntent );
        views.setOnClickPendingIntent(R.id.calculator, calculatorPendingIntent);
        // The title is set from the app_name string on every update.
        views.setTextViewText(R.id.title,  context.getResources().getString(R.string.app_name));

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
