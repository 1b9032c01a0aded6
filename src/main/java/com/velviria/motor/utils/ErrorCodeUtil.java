/*
 * Maps server status codes and Volley failures to user feedback, all shown through the Context
 * passed to the constructor. showResult turns four status codes into dialogs or a forced logout,
 * and shows any other status as a toast of the given error text. showVolleyError picks a localized
 * toast message by error type. The logout path and the dialogs' confirm buttons cast the context
 * to Activity to open another screen, so those paths need an Activity.
 */
package com.velviria.motor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.velviria.motor.R;

/**
 * Turns server error codes and Volley errors into toasts or dialogs on the screen it was built
 * with.
 */
public class ErrorCodeUtil {
    private Context context;

    public ErrorCodeUtil(Context context) {
        this.context = context;
    }

    /**
     * 403002 asks for a deposit, 403003 for a top-up and 403004 for identity verification; 403005
     * ends the session.
     */
    public void showResult(int status, String error) {
        switch (status) {
            case 403002: {
                depositTip();
                break;
            }
            case 403003: {
                rechargeTip();
                break;
            }
            case 403004: {
                identityTip();
                break;
            }
            case 403005: {
                // Clears the stored token and sets the user id to -100 before opening the login
                // screen, so the session is dropped even if the user never logs in again.
                MyPreference.getInstance(context).putToken("");
                MyPreference.getInstance(context).putUserId(-100);
                Toast.makeText(context, context.getResources().getString(R.string.login_retry), Toast.LENGTH_SHORT).show();
                UIHelper.showLogin((Activity) context);
                break;
            }
            default:
                // Any other status, including a success code if one is passed, shows the error
                // text as given.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Volley's NoConnectionError is a subclass of NetworkError, so it must be tested first, or a
     * missing connection would show the generic network message. Any other error type, or null,
     * shows nothing.
     */
    public void showVolleyError(VolleyError error) {
        if (error instanceof NoConnectionError) {
            Toast.makeText(context, context.getResources().getString(R.string.NoConnectionError), Toast.LENGTH_SHORT).show();
        } else if (error instanceof NetworkError) {
            Toast.makeText(context, context.getResources().getString(R.string.NetworkError), Toast.LENGTH_SHORT).show();
        } else if (error instanceof ServerError) {
            Toast.makeText(context, context.getResources().getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(context, context.getResources().getString(R.string.AuthFailureError), Toast.LENGTH_SHORT).show();
        } else if (error instanceof ParseError) {
            Toast.makeText(context, context.getResources().getString(R.string.ParseError), Toast.LENGTH_SHORT).show();
        } else if(error instanceof TimeoutError) {
            Toast.makeText(context, context.getResources().getString(R.string.TimeoutError), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside tap; cancel only closes it,
     * while confirm opens the recharge screen.
     */
    private void rechargeTip() {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.lack_balance_title))
                .setMessage(context.getResources().getString(R.string.lack_balance_content))
                .setIcon(context.getResources().getDrawable(R.drawable.icon_input_attention))
                .setCancelable(false)
                .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                .setPositiveButton(context.getResources().getString(R.string.to_topup), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UIHelper.showRecharge((Activity) context);
                    }
                }).show();
    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside tap; cancel only closes it,
     * while confirm opens the deposit screen.
     */
    private void depositTip() {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.lack_deposit_title))
                .setMessage(context.getResources().getString(R.string.lack_deposit_content))
                .setIcon(context.getResources().getDrawable(R.drawable.icon_map_inform))
                .setCancelable(false)
                .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                .setPositiveButton(context.getResources().getString(R.string.to_deposit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UIHelper.showPutDeposit((Activity) context);
                    }
                }).show();
    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside tap; cancel only closes it,
     * while confirm opens the identity screen with true as its flag.
     */
    private void identityTip() {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.unauthorized_title))
                .setMessage(context.getResources().getString(R.string.unauthorized_content))
                .setIcon(context.getResources().getDrawable(R.drawable.icon_input_attention))
                .setCancelable(false)
                .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                .setPositiveButton(context.getResources().getString(R.string.to_auth), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UIHelper.showIdentity((Activity) context, true);
                    }
                }).show();
    }
}
