/*
 * Drives the deposit screens through Robolectric: the wallet's deposit row, paying by WeChat or
 * Alipay, the refund dialog, the reason list, the done screen and the dialogs ErrorCodeUtil raises
 * for error codes. Each test signs in through the shared ScreenTest helpers, sets the deposit on
 * the server object, starts screens and then checks toasts and the class of the activity started
 * next. Payment outcomes are set through the ForTest methods on PayTask and WXAPIFactory. Several
 * tests build a screen with a controller and call leaveAndReturn while a reply is pending, to
 * check the reply is still handled after the screen comes back.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.utils.ErrorCodeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Jobs #90-#97: paying the deposit, my deposit, the refund dialog, reason and done screen. */
public class DepositTest extends ScreenTest {

    /** Opens the wallet (which stores the signed-in user locally) and taps its deposit row. */
    private Class<?> walletDepositRow(int state) {
        // A new wallet is started on each call, and the wait on the deposit text holds the tap
        // back until the wallet shows the expected state, since the row's target differs with that
        // state.
        WalletActivity wallet = start(WalletActivity.class);
        waitUntil(() -> text(wallet, R.id.activity_wallet_my_deposit_tv).equals(wallet.getString(state)));
        click(wallet, R.id.activity_my_wallet_deposit_rl);
        // Returns the class the tap started, for example PutDepositActivity when state is
        // deposit_unpaid and DepositActivity when it is deposit_paid.
        return nextStartedClass();
    }

    @Test
    public void unpaidDepositIsShownAndPaidByWeChatOrAlipay() throws Exception {
        // The id signIn returns is the one server.setDeposit takes further down.
        int userId = signIn("13900000011");
        assertEquals(PutDepositActivity.class, walletDepositRow(R.string.deposit_unpaid));
        PutDepositActivity screen = start(PutDepositActivity.class);
        // The screen shows the stored amount in hundredths: setDeposit takes 29900 for the same
        // deposit, and 29900 / 100 gives "299.00".
        waitUntil(() -> text(screen, R.id.activity_put_deposit_money_tv).equals("299.00"));

        // WeChat (the default) not installed: nothing is asked of the backend.
        click(screen, R.id.activity_put_deposit_ok_btn);
        assertEquals(screen.getString(R.string.uninstalled_wechat_client), lastToast());
        // Once the support level is set, the same tap must reach a WeChat request. The request is
        // only read after waitUntil sees it, because it is not made during the click itself.
        WXAPIFactory.setSupportAPIForTest(570425345);
        click(screen, R.id.activity_put_deposit_ok_btn);
        waitUntil(() -> WXAPIFactory.getLastReqForTest() != null);
        assertEquals("Sign=WXPay", WXAPIFactory.getLastReqForTest().packageValue);

        // The other-methods text reveals the Alipay row, which must be chosen before OK pays by
        // Alipay.
        click(screen, R.id.activity_put_deposit_other_tv);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_put_deposit_alipay_rl).getVisibility());
        click(screen, R.id.activity_put_deposit_alipay_rb);
        click(screen, R.id.activity_put_deposit_ok_btn);
        // No PayTask result has been set yet in this test, so the payment ends as cancelled and
        // the screen stays open.
        waitForToast(screen.getString(R.string.pay_cancel));
        assertFalse(screen.isFinishing());

        // With resultStatus 9000 in this string, the success path runs: the screen finishes, shows
        // the success toast and starts IdentityActivity.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={paid}");
        click(screen, R.id.activity_put_deposit_ok_btn);
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.pay_success), lastToast());
        assertEquals(IdentityActivity.class, nextStartedClass());

        // Paid once: a second order is refused with the backend's message.
        server.setDeposit(userId, 29900);
        // The PayTask result is cleared so the success result set above cannot carry into the new
        // screen.
        PayTask.setResultForTest(null);
        PutDepositActivity again = start(PutDepositActivity.class);
        click(again, R.id.activity_put_deposit_other_tv);
        click(again, R.id.activity_put_deposit_alipay_rb);
        click(again, R.id.activity_put_deposit_ok_btn);
        waitForToast("deposit already paid");
    }

    @Test
    public void alipayDepositLeftWhileWaitingWithNoLocalUserEndsTheScreen() throws Exception {
        // No wallet is opened here, so nothing has stored the user locally; the pay flow must
        // still finish without a local user.
        signIn("13900000016");
        PayTask.setResultForTest("resultStatus={9000};memo={};result={paid}");
        // Built with a controller rather than start() so leaveAndReturn can pause and resume this
        // same instance while the Alipay result is pending.
        ActivityController<PutDepositActivity> screen = Robolectric.buildActivity(PutDepositActivity.class).setup();
        click(screen.get(), R.id.activity_put_deposit_other_tv);
        click(screen.get(), R.id.activity_put_deposit_alipay_rb);
        screen.get().findViewById(R.id.activity_put_deposit_ok_btn).performClick();
        leaveAndReturn(screen);
        // After the return, the success path still runs: the screen finishes and the success toast
        // is the last one shown.
        waitUntil(screen.get()::isFinishing);
        assertEquals(screen.get().getString(R.string.pay_success), lastToast());
    }

    @Test
    public void refundAnsweredWhileAwayClosesItsDialog() throws Exception {
        // A paid deposit on the server gives the reasons screen something to refund.
        server.setDeposit(signIn("13900000017"), 29900);
        ActivityController<RefundResonActivity> screen = Robolectric.buildActivity(RefundResonActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        // Picks the reason at position 1 and taps refund before leaving, so the refund's reply
        // arrives while the screen is paused.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_refund_reason_rb).performClick();
        screen.get().findViewById(R.id.activity_refund_btn).performClick();
        leaveAndReturn(screen);
        // After the return, the reply must still lead to RefundActivity.
        assertEquals(RefundActivity.class, nextStartedClass());
    }

    @Test
    public void paidDepositIsRefundedForAChosenReason() throws Exception {
        int userId = signIn("13900000012");
        server.setDeposit(userId, 29900);
        assertEquals(DepositActivity.class, walletDepositRow(R.string.deposit_paid));
        DepositActivity deposit = start(DepositActivity.class);
        assertEquals("299.00", text(deposit, R.id.activity_my_deposit_amount_tv));

        click(deposit, R.id.refund_deposit_agreement_tv);
        // The agreement link starts a page whose "url" extra ends with the refund agreement path.
        assertTrue(nextStarted().getStringExtra("url").endsWith("/static/agreement/deposit_refund.html"));

        // The refund dialog: OK only closes it, the cancel text leads to the reasons.
        click(deposit, R.id.activity_my_deposit_refund_btn);
        // ShadowDialog.getLatestDialog gives the most recently shown dialog, so it is fetched
        // again after the refund button is tapped a second time.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_refund_action_ok_btn).performClick();
        assertFalse(dialog.isShowing());
        // OK only dismisses the dialog; no activity is started.
        assertEquals(null, nextStarted());
        click(deposit, R.id.activity_my_deposit_refund_btn);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_refund_action_cancel_tv).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(RefundResonActivity.class, nextStartedClass());

        RefundResonActivity reasons = start(RefundResonActivity.class);
        // The refund button starts disabled and is only usable once a reason is picked.
        assertFalse(reasons.findViewById(R.id.activity_refund_btn).isEnabled());
        RecyclerView list = reasons.findViewById(R.id.recyclerView);
        // Seven reasons are listed; position 5 is the sixth of them.
        assertEquals(7, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.item_refund_reason_rb).performClick();
        click(reasons, R.id.activity_refund_btn);
        waitUntil(reasons::isFinishing);
        assertEquals(RefundActivity.class, nextStartedClass());

        RefundActivity done = start(RefundActivity.class);
        click(done, R.id.activity_refund_action_ok_btn);
        assertTrue(done.isFinishing());

        // Refunded: the wallet now shows the deposit unpaid and its row leads to paying it.
        assertEquals(PutDepositActivity.class, walletDepositRow(R.string.deposit_unpaid));
    }

    @Test
    public void businessErrorDialogsLeadToDepositAndIdentity() {
        // No sign-in is needed, because the codes are handed straight to the helper.
        WalletActivity screen = start(WalletActivity.class);
        // Codes and targets pair by index: 403002 must lead to PutDepositActivity, and 403004 to
        // IdentityActivity with addIdentity set to true.
        int[] codes = {403002, 403004};
        Class<?>[] targets = {PutDepositActivity.class, IdentityActivity.class};
        for (int i = 0; i < codes.length; i++) {
            new ErrorCodeUtil(screen).showResult(codes[i], "");
            // The positive button of the dialog showResult opened is pressed, and that press must
            // start the paired target.
            pressDialog(DialogInterface.BUTTON_POSITIVE);
            android.content.Intent next = nextStarted(targets[i]);
            // Only the identity target is expected to carry the addIdentity flag.
            if (i == 1) {
                assertTrue(next.getBooleanExtra("addIdentity", false));
            }
        }
    }

    /** A screen's helper keeps that screen when a later screen builds its own and is closed. */
    @Test
    public void businessErrorDialogShowsOnTheScreenThatAsked() {
        WalletActivity screen = start(WalletActivity.class);
        ErrorCodeUtil helper = new ErrorCodeUtil(screen);
        // A second wallet with its own ErrorCodeUtil is created and destroyed before the first
        // helper is used; the dialog must still open on the first screen.
        ActivityController<WalletActivity> later = Robolectric.buildActivity(WalletActivity.class).setup();
        new ErrorCodeUtil(later.get());
        later.pause().stop().destroy();
        helper.showResult(403003, "");
        Context shownOn = ShadowDialog.getLatestDialog().getContext();
        // The dialog's context can wrap the activity, for example in a themed context, so base
        // contexts are unwrapped until an Activity is reached.
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertSame(screen, shownOn);
    }
}
