/*
 * Activity offering three purchasable packs plus an exit button; each pack button asks a
 * PurchasePresenter to start a purchase, and the presenter reports back through the
 * IPurchaseResultListener methods this class implements. Success closes the screen, cancellation
 * only shows a toast and leaves it open, and failure shows an alert whose OK button closes it.
 */
package com.quararix.android.apps.battleship.ui.purchase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.ui.BaseActivity;

public class PurchaseDialog extends BaseActivity implements View.OnClickListener, IPurchaseResultListener {

    /**
     * Starts this activity from any Context; no extras are passed.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, PurchaseDialog.class);
        context.startActivity(intent);
    }

    private Button pack1;
    private Button pack2;
    private Button pack3;
    private Button      exit;

    private PurchasePresenter presenter;

    @Override
    public void onClick(View view) {
        // Buttons are matched by reference against the fields set in onCreate, so each click goes
        // to exactly one branch or none.
        if (exit == view) {
            finish();
            return;
        }
        if (pack1 == view) {
            presenter.purchasePack(PurchasePresenter.Pack.PACK_1);
            return;
        }
        if (pack2 == view) {
            presenter.purchasePack(PurchasePresenter.Pack.PACK_2);
            return;
        }
        if (pack3 == view) {
            presenter.purchasePack(PurchasePresenter.Pack.PACK_3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);

        pack1 = (Button) findViewById(R.id.pack_1);
        pack2 = (Button) findViewById(R.id.pack_2);
        pack3 = (Button) findViewById(R.id.pack_3);
        exit = (Button) findViewById(R.id.exit);

        pack1.setOnClickListener(this);
        pack2.setOnClickListener(this);
        pack3.setOnClickListener(this);
        exit.setOnClickListener(this);

        // The activity serves both as the Activity the Plasma client needs and as the result
        // listener.
        presenter = new PurchasePresenter(this, this);
    }

    @Override
    public void purchaseCancelled() {
        Toast.makeText(this, R.string.purchase_cancelled, Toast.LENGTH_LONG).show();
    }

    @Override
    public void purchaseFailed(int errorCode) {
        // The error code is passed as a format argument to purchase_failed so it appears in the
        // message shown to the user.
        String errorMessageWithCode = getString(R.string.purchase_failed, errorCode);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(errorMessageWithCode);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public void purchaseSucceed() {
        finish();
    }
}
