/*
 * Drives card payment from the wizard's price page through the card screen, its installment list
 * and the 3-D page, against a server whose approvesPayment answer is read from bankApproves.
 * cardScreen runs the wizard for one student to its price page, chooses a payment type and waits
 * for the card screen's dialog to close; fillCard types a card and chooses installments, pay adds
 * the pay button, threeDPage checks the URL the 3-D page loads, and finishPage fetches that URL
 * itself and hands the final URL to the page's WebViewClient. The tests then check the toast and
 * the server's payments and preRecords.
 */
package com.velvotro.serviscellbilgilendirme;

import static com.velvotro.serviscellbilgilendirme.PreRegistrationWizardTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.creditCard.ActivityCreditCard;
import com.velvotro.serviscellbilgilendirme.creditCard.ActivityCreditCard3d;
import com.velvotro.serviscellbilgilendirme.creditCard.ActivityCreditCardInstallment;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationList;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationStep;
import com.velvotro.serviscellbilgilendirme.view.NetworkDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.text.DecimalFormat;

import stubserver.State;
import stubserver.StubServer;

/** Job 31: card payment from the wizard's price page to the 3-D page's result. */
public class CardPaymentTest extends AppTest {

    /** What the bank stand-in answers on the 3-D page; the server alone never takes money. */
    private volatile boolean bankApproves;

    /**
     * Called by AppTest.startServer before each test, so the server of every test reads this
     * instance's bankApproves, which stays false unless a test sets it first.
     */
    @Override
    protected StubServer newServer() throws Exception {
        return new StubServer(0) {
            @Override
            protected boolean approvesPayment(State.Payment payment) {
                return bankApproves;
            }
        };
    }

    @Test
    public void refusedCardEndsAtTheErrorPageUnpaid() throws Exception {
        ActivityCreditCard card = cardScreen("Kredi Kartı");
        // The total is shown with a " TL" suffix; text such as "200 TL" becomes 200.0.
        double price = Double.parseDouble(((TextView) card.findViewById(R.id.textViewTotal)).getText().toString().replace(" TL", ""));

        click(card.getWindow().getDecorView(), R.id.buttonInstallmentdOptions);
        ActivityCreditCardInstallment options = start(ActivityCreditCardInstallment.class,
                waitForStarted(card, ActivityCreditCardInstallment.class));
        ListView list = options.findViewById(R.id.listView);
        // The list has nine rows: row 0 carries the bank's name and row 2 the three-installment
        // option.
        assertEquals(9, list.getCount());
        View bank = list.getAdapter().getView(0, null, list);
        assertEquals("Ziraat Bankası", ((TextView) bank.findViewById(R.id.textViewBankName)).getText().toString());
        View threeInstallments = list.getAdapter().getView(2, null, list);
        assertEquals("3", ((TextView) threeInstallments.findViewById(R.id.textviewInstallment)).getText().toString());
        // The three-installment total is the price plus 2.5%: for a price of 200 it is 200 + 5 =
        // 205, shown as "205.00".
        assertEquals(new DecimalFormat("#.00").format(price + price * 2.5 / 100.0),
                ((TextView) threeInstallments.findViewById(R.id.textviewTotalPay)).getText().toString());

        // A card of no bank of the firm has no installments.
        type(card.getWindow().getDecorView(), R.id.textCreditCardNo, "1111112222223333");
        // Asking for installments with this card number gives the snackbar rather than the list.
        click(card.getWindow().getDecorView(), R.id.buttonInstallmentChoise);
        waitFor(() -> snackbarText(card) != null);
        assertEquals("Taksit seçeneği bulunamadı", snackbarText(card));

        // fillCard types the firm's card number again, replacing the number typed above.
        ActivityCreditCard3d page = pay(card, "3 Taksit");
        State.Payment payment = server.state().payments.get(0);
        // The charged amount carries the same 2.5%, so price * 1.025 again.
        assertEquals(price * 1.025, payment.amount, 0.001);
        assertEquals(3, (int) payment.installmentCount);
        // Only the first six and the last four digits of the typed number are kept.
        assertEquals("454360******0001", payment.maskedCardNo);

        finishPage(page);
        // bankApproves is still false here, so the 3-D page ends with the refusal toast.
        assertEquals("Ödeme işlemi yapılamamıştır", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertEquals("unpaid", payment.status);
        // The record at index 1 of preRecords is the one the payment applies to, as the approved
        // test shows; here it stays unpaid.
        assertFalse(server.state().preRecords.get(1).paid);
    }

    @Test
    public void approvedCardPaysTheRecord() throws Exception {
        bankApproves = true;
        ActivityCreditCard card = cardScreen("Kredi Kartı");
        ActivityCreditCard3d page = pay(card, "1 Taksit");
        finishPage(page);
        assertEquals("Ödemeniz alınmıştır, kaydınız tamamlanmıştır", ShadowToast.getTextOfLatestToast());
        // After an approved payment the page goes on to the pre-registration list.
        waitForStarted(page, ActivityPreRegistrationList.class);
        State.PreRecord record = server.state().preRecords.get(1);
        assertEquals("paid", server.state().payments.get(0).status);
        assertTrue(record.paid);
        // A single installment pays the record's whole discounted price.
        assertEquals(record.discountPrice, record.paidMoney, 0.001);
    }

    @Test
    public void monthlyCardPaymentPaysTheTypedAmountOnTheChosenDay() throws Exception {
        bankApproves = true;
        ActivityCreditCard card = cardScreen("Kart ile aylık taksit ödeme");
        View form = card.getWindow().getDecorView();
        // In the monthly mode the amount comes from the typed field, not from the wizard's price.
        type(form, R.id.textManuelPrice, "300");
        fillCard(card, "3 Taksit");
        // The mail order switch is shown in this mode; turning it on makes the pay button offer a
        // choice of pay day.
        assertTrue(card.findViewById(R.id.switchMailOrder).isShown());
        card.findViewById(R.id.switchMailOrder).performClick();
        choose(form, R.id.buttonCreditCard, "15. gün");
        finishPage(threeDPage(card));
        State.PreRecord record = server.state().preRecords.get(1);
        // Three installments on the typed 300 charge 300 * 1.025 = 307.5, while the record only
        // notes the 300 paid, stays unpaid and keeps day 15 as its pay day.
        assertEquals(307.5, server.state().payments.get(0).amount, 0.001);
        assertEquals(300, record.paidMoney, 0.001);
        assertFalse(record.paid);
        assertEquals(15, (int) record.payDay);
    }

    /** The wizard for one student up to its price, then the card payment type. */
    private static ActivityCreditCard cardScreen(String payType) {
        ActivityPreRegistrationStep step = PreRegistrationWizardTest.openWizard("CNK001");
        choose(PreRegistrationWizardTest.toPricePage(step), R.id.buttonPaymentType, payType);
        ActivityCreditCard card = start(ActivityCreditCard.class, waitForStarted(step, ActivityCreditCard.class));
        // Waits until the dialog the card screen shows as it opens is gone, so that the form can
        // be used.
        waitFor(() -> !latestDialog().isShowing());
        return card;
    }

    /** A card of the firm's first bank with the chosen installments. */
    private static void fillCard(ActivityCreditCard card, String installments) {
        View form = card.getWindow().getDecorView();
        type(form, R.id.textCreditCardNo, "4543600000000001");
        choose(form, R.id.buttonInstallmentChoise, installments);
        type(form, R.id.textCreditCardName, "ELIF SAHIN");
        type(form, R.id.textMonth, "12");
        // Two-digit year, as the form takes it.
        type(form, R.id.textYear, "39");
        type(form, R.id.textCVC, "123");
    }

    private ActivityCreditCard3d pay(ActivityCreditCard card, String installments) {
        fillCard(card, installments);
        click(card.getWindow().getDecorView(), R.id.buttonCreditCard);
        return threeDPage(card);
    }

    /** The 3-D page the record's reply opened, loading the bank's URL for this payment. */
    private ActivityCreditCard3d threeDPage(ActivityCreditCard card) {
        ActivityCreditCard3d page = start(ActivityCreditCard3d.class, waitForStarted(card, ActivityCreditCard3d.class));
        WebView webView = page.findViewById(R.id.webview3d);
        // The 3-D page loads PAYMENT_ROOT plus /api/CreditCard3d with the id of the first payment
        // on the server.
        assertEquals(StubServer.PAYMENT_ROOT + "/api/CreditCard3d?paymentId=" + server.state().payments.get(0).id,
                shadowOf(webView).getLastLoadedUrl());
        return page;
    }

    /** Loads the 3-D page as the WebView would (following the bank's redirect) and tells the page's client. */
    private static void finishPage(ActivityCreditCard3d page) throws Exception {
        WebView webView = page.findViewById(R.id.webview3d);
        // Robolectric's WebView loads nothing, so the test fetches the URL itself;
        // HttpURLConnection follows redirects, so after getResponseCode getURL() is the address
        // the redirect ended at.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        assertEquals(200, connection.getResponseCode());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, connection.getURL().toString());
        // A condition that already holds still idles the main looper once, handling what
        // onPageFinished posted.
        waitFor(() -> true);
    }

    @Test
    public void installmentsThatCouldNotLoadAreOfferedAgainAndNotChosenFrom() throws Exception {
        ActivityPreRegistrationStep step = PreRegistrationWizardTest.openWizard("CNK001");
        View pricePage = PreRegistrationWizardTest.toPricePage(step);
        // The socket only borrows a free port and is closed at once, leaving a root on which every
        // request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Helper.setBaseURL(step, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        choose(pricePage, R.id.buttonPaymentType, "Kredi Kartı");
        ActivityCreditCard card = start(ActivityCreditCard.class, waitForStarted(step, ActivityCreditCard.class));
        // The card screen's loading fails against that root and shows a NetworkDialog; its
        // negative button declines the retry.
        waitFor(() -> latestDialog() instanceof NetworkDialog && latestDialog().isShowing());
        ((NetworkDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With the right root set again, the installment button does not load anything anew and
        // reports that the card data could not be fetched.
        Helper.setBaseURL(card, baseUrl());
        View form = card.getWindow().getDecorView();
        type(form, R.id.textCreditCardNo, "4543600000000001");
        click(form, R.id.buttonInstallmentChoise);
        assertEquals("Kredi kartı bilgileri çekilemedi", snackbarText(card));
    }

    @Test
    public void typedAmountMustBeANumberAndChangingItUndoesTheInstallmentChoice() {
        ActivityCreditCard card = cardScreen("Kart ile aylık taksit ödeme");
        View form = card.getWindow().getDecorView();
        // A lone "." is not an amount, so the installment button stops before asking for
        // installments.
        type(form, R.id.textManuelPrice, ".");
        type(form, R.id.textCreditCardNo, "4543600000000001");
        click(form, R.id.buttonInstallmentChoise);
        assertEquals("Lütfen ücret bilgisi giriniz önce", snackbarText(card));

        type(form, R.id.textManuelPrice, "300");
        fillCard(card, "3 Taksit");
        // Changing the amount after choosing installments clears that choice, so paying is refused
        // and no payment reaches the server.
        type(form, R.id.textManuelPrice, "200");
        click(form, R.id.buttonCreditCard);
        assertEquals("Lütfen taksit miktarı seçiniz", snackbarText(card));
        assertTrue(server.state().payments.isEmpty());
    }
}
