/*
 * Robolectric tests that drive the main activity through its menu and dialogs. They type into
 * fields, tap actions by their text and wait for toasts. Then they check what the app stored under
 * login_detail and which intents it started. The helpers here find the newest showing dialog by
 * its text, tap an action and return the toast it caused, open and drag the list modals, and pick
 * rows.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.myutils.AppSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Pattern;

/** Sign-in and the session it opens, sign-up, passwords, profile, About and logout. */
public class AccountTest extends AppTest {

    /**
     * The fallback "false" doubles as the signed-out value: after a refused login or a logout, the
     * tests expect this reading.
     */
    private static String stored() {
        return new AppSettings(RuntimeEnvironment.getApplication()).getString("login_detail", "false");
    }

    /** Whether the app's settings hold that value under any key. */
    private static boolean kept(String value) {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the same file AppSettings uses, but all of it, so a value under any key is found.
        return app.getSharedPreferences(app.getPackageName() + "_settings", Context.MODE_PRIVATE).getAll().containsValue(value);
    }

    /** The latest shown dialog that shows the given text. */
    private static Dialog form(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the newest shown dialog and skips closed ones, so a form opened over
        // another is found first when both contain the text.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && findText(shown.get(i).getWindow().getDecorView(), text) != null) {
                return shown.get(i);
            }
        }
        // Null lets callers poll for a form that is not open yet, as with the cart form.
        return null;
    }

    /** Taps the dialog's action and returns the toast it gives. */
    private static String reply(Dialog dialog, String action) {
        // Counting toasts before the tap makes the wait end only on a new toast, even one whose
        // text matches the last, as with a repeated login refusal.
        int toasts = ShadowToast.shownToastCount();
        click(dialog.getWindow().getDecorView(), action);
        waitFor(action, () -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens a select modal with its button and waits for its first page. */
    private static ListView modal(Dialog form, int button, String title, int rows) {
        form.findViewById(button).performClick();
        idle();
        ListView list = (ListView) form(title).findViewById(R.id.listView);
        // Exactly rows items means the first page has arrived, such as 10 for the city and
        // province lists.
        waitFor(title, () -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** Drags the list up by hand to its end, as the customer scrolls down. */
    private static void scrollDown(ListView list) {
        waitFor("rows", () -> list.getChildCount() > 0);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With a height of 505, y is 500, and each of the 20 moves steps 50 px up, ending at -500.
        // That is a drag of twice the list's height, far past touch slop, so the list enters a
        // scrolling state before it reaches its end.
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * y / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 2 * y, 0));
        idle();
    }

    /** Taps the row that shows the name. */
    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for any position, so rows off
            // screen are searched too; each row is assumed to be a TextView.
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            if (name.contentEquals(row.getText())) {
                // Runs the list's item click listener, with both position and id set to the index.
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        fail("no row shows " + name);
    }

    /**
     * A wrong password is refused on submit and again with an empty field, while nothing is stored
     * and the form stays open. The right password closes the form and stores a login with the
     * expected user id. A product opened from the home list then reaches the cart form with its
     * name and an amount of 1.
     */
    @Test
    public void signingInOpensASessionTheCartUsesAndBadLoginsAreRefused() {
        EqiozMainActivity main = startMain();
        menu(main, "Login");
        Dialog login = submitLogin(EMAIL, "salah");
        waitFor("refusal", () -> "Email atau password salah".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.edtPassword, "");
        assertEquals("Email atau password salah", reply(login, "LOGIN"));
        assertEquals("false", stored());
        assertTrue(login.isShowing());

        type(login, R.id.edtPassword, PASSWORD);
        assertEquals("Selamat datang, Budi Santoso", reply(login, "LOGIN"));
        assertFalse(login.isShowing());
        assertEquals("USR_01", new LoginDetail(stored()).getUserUxid());

        waitFor("home", () -> "Toko Sinar Jaya".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        RecyclerView products = (RecyclerView) main.findViewById(R.id.recyclerView);
        // The holder stays null until the first row is bound and laid out.
        waitFor("products", () -> products.findViewHolderForAdapterPosition(0) != null);
        View item = products.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) item.findViewById(R.id.name)).getText().toString();
        item.findViewById(R.id.image).performClick();
        idle();
        // The image opens a dialog with a BELI action, which in turn opens the cart form, found by
        // its SIMPAN action.
        click(form("BELI").getWindow().getDecorView(), "BELI");
        waitFor("cart form", () -> form("SIMPAN") != null);
        assertEquals(name, text(form("SIMPAN"), R.id.txtProductName));
        assertEquals("1", text(form("SIMPAN"), R.id.edtCrtAmount));
    }

    /**
     * Login is held back twice without leaving the form. First the unchecked privacy box gives a
     * toast. After consent, a fine-location permission request follows. The privacy link opens
     * WebActivity at the privacy text, with a numeric ts query.
     */
    @Test
    public void loginAsksForConsentThenLocationAndShowsThePrivacyText() {
        EqiozMainActivity main = startMain();
        menu(main, "Login");
        Dialog login = dialog();
        type(login, R.id.edtEmail, EMAIL);
        type(login, R.id.edtPassword, PASSWORD);
        assertEquals("Silahkan setujui Kebijakan Privasi terlebih dahulu", reply(login, "LOGIN"));
        assertSame(login, dialog());

        ((CheckBox) login.findViewById(R.id.checkBoxPrivacy)).setChecked(true);
        click(login.getWindow().getDecorView(), "LOGIN");
        assertSame(login, dialog());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        login.findViewById(R.id.txtPrivacy).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Pattern.quote keeps the host's dots literal; only the ts value may vary, and it must be
        // all digits.
        assertTrue(web.getStringExtra("openURL").matches(
                Pattern.quote(EqiozConfig.APP_HOST + "onlineshop_privacy.txt?ts=") + "\\d+"));
    }

    /**
     * Sign-up is held back while the name is empty and refused for an already registered email.
     * With a new email, it closes both forms and stores the new login. After logout, the same
     * password signs in again, and the password is never a stored value.
     */
    @Test
    public void signUpFromTheLoginFormStoresAndSignsInTheNewCustomer() {
        EqiozMainActivity main = startMain();
        menu(main, "Login");
        Dialog login = dialog();
        click(login.getWindow().getDecorView(), "DAFTAR");
        Dialog signup = form("Form Pendaftaran");
        type(signup, R.id.edtEmail, EMAIL);
        type(signup, R.id.edtPassword, "kunci");
        click(signup.getWindow().getDecorView(), "OK");
        assertSame(signup, dialog());

        type(signup, R.id.edtRealname, "Siti Aminah");
        assertEquals("Email budi@mail.example sudah terdaftar", reply(signup, "OK"));
        assertEquals("false", stored());

        type(signup, R.id.edtEmail, "siti@mail.example");
        assertEquals("Pendaftaran berhasil", reply(signup, "OK"));
        assertFalse(signup.isShowing());
        assertFalse(login.isShowing());
        assertEquals("Siti Aminah", new LoginDetail(stored()).getUserRealname());
        // kept compares whole values, so this rules out a setting equal to the password, not one
        // that contains it.
        assertFalse("the password is not kept", kept("kunci"));

        menu(main, "Logout");
        menu(main, "Login");
        Dialog again = submitLogin("siti@mail.example", "kunci");
        waitFor("login", () -> !again.isShowing());
        assertEquals("siti@mail.example", new LoginDetail(stored()).getUserEmail());
        assertFalse("the password is not kept", kept("kunci"));
    }

    /**
     * Reset is held back with an empty email. An unknown email gets a not-registered toast, and a
     * known one gets a toast saying instructions were sent to it.
     */
    @Test
    public void lostPasswordTellsKnownFromUnknownEmails() {
        EqiozMainActivity main = startMain();
        menu(main, "Lupa Password");
        Dialog lost = dialog();
        click(lost.getWindow().getDecorView(), "RESET");
        assertSame(lost, dialog());
        type(lost, R.id.edtEmail, "nina@mail.example");
        assertEquals("Email nina@mail.example tidak terdaftar", reply(lost, "RESET"));

        menu(main, "Lupa Password");
        type(dialog(), R.id.edtEmail, EMAIL);
        assertEquals("Petunjuk mengganti password telah dikirim ke budi@mail.example", reply(dialog(), "RESET"));
    }

    /**
     * The change waits for a new password and refuses a wrong old one while the form stays open,
     * then saves. After logout clears the stored login, the new password signs the same user in.
     */
    @Test
    public void changePasswordNeedsTheOldOneAndLogoutSignsOut() {
        EqiozMainActivity main = startMain();
        signIn(main);
        menu(main, "Ganti Password");
        Dialog change = dialog();
        type(change, R.id.edtOldPassword, "salah");
        click(change.getWindow().getDecorView(), "SIMPAN");
        assertSame(change, dialog());
        type(change, R.id.edtNewPassword, "baru123");
        assertEquals("Password lama salah", reply(change, "SIMPAN"));
        assertTrue(change.isShowing());
        type(change, R.id.edtOldPassword, PASSWORD);
        assertEquals("Password telah diganti", reply(change, "SIMPAN"));
        assertFalse(change.isShowing());

        menu(main, "Logout");
        assertEquals("false", stored());
        menu(main, "Login");
        Dialog login = submitLogin(EMAIL, "baru123");
        waitFor("login", () -> !login.isShowing());
        assertEquals("USR_01", new LoginDetail(stored()).getUserUxid());
    }

    /**
     * The form shows the stored city. The city modal loads more rows when dragged to its end and
     * filters by the search box. Picking a city fills in its province and postal code. Picking a
     * province clears the city. The saved profile holds the chosen location id, province and
     * postal code, and a province change with no city saves an empty location id.
     */
    @Test
    public void profileEditPicksProvinceAndCityFromTheModalsAndStoresThem() {
        EqiozMainActivity main = startMain();
        signIn(main);
        menu(main, "Ubah Profil");
        Dialog profile = form("Edit Profil");
        assertEquals("Budi Santoso", text(profile, R.id.edtUserRealname));
        assertEquals("Bandung", text(profile, R.id.buttonDestinationCity));

        ListView cities = modal(profile, R.id.buttonDestinationCity, "Kabupaten/Kota", 10);
        // Dragging to the end loads the next page, so 10 rows become 15.
        scrollDown(cities);
        waitFor("next cities", () -> cities.getAdapter().getCount() == 15);
        // Typed on while the first search runs: the list ends up matching the box.
        type(form("Kabupaten/Kota"), R.id.edtSearch, "s");
        type(form("Kabupaten/Kota"), R.id.edtSearch, "sura");
        waitFor("found cities", () -> cities.getAdapter().getCount() == 2);
        pick(cities, "Surakarta");
        assertEquals("Jawa Tengah", text(profile, R.id.buttonDestinationProvince));
        assertEquals("57113", text(profile, R.id.edtUserAddress5));

        ListView provinces = modal(profile, R.id.buttonDestinationProvince, "Pilih Provinsi", 10);
        scrollDown(provinces);
        waitFor("next provinces", () -> provinces.getAdapter().getCount() == 12);
        type(form("Pilih Provinsi"), R.id.edtSearch, "j");
        type(form("Pilih Provinsi"), R.id.edtSearch, "jawa");
        waitFor("found provinces", () -> provinces.getAdapter().getCount() == 3);
        pick(provinces, "Jawa Timur");
        assertEquals("Jawa Timur", text(profile, R.id.edtUserAddress4));
        // The new province resets the city button to its prompt and empties the city text field.
        assertEquals("PILIH KABUPATEN/KOTA", text(profile, R.id.buttonDestinationCity));
        assertEquals("", text(profile, R.id.edtUserAddress3));

        pick(modal(profile, R.id.buttonDestinationCity, "Kabupaten/Kota", 2), "Malang");
        assertEquals("Malang", text(profile, R.id.edtUserAddress3));
        assertEquals("Profil telah disimpan", reply(profile, "SIMPAN"));
        assertFalse(profile.isShowing());
        LoginDetail saved = new LoginDetail(stored());
        assertEquals("256", saved.getUserLocationId());
        assertEquals("Jawa Timur", saved.getUserLocationProvince());
        assertEquals("65112", saved.getUserAddress5());

        menu(main, "Ubah Profil");
        Dialog again = form("Edit Profil");
        assertEquals("Malang", text(again, R.id.buttonDestinationCity));

        // A new province without a city keeps no city's location.
        pick(modal(again, R.id.buttonDestinationProvince, "Pilih Provinsi", 10), "Jawa Tengah");
        assertEquals("Profil telah disimpan", reply(again, "SIMPAN"));
        assertEquals("", new LoginDetail(stored()).getUserLocationId());
        assertEquals("Jawa Tengah", new LoginDetail(stored()).getUserLocationProvince());
    }

    /**
     * About shows the shop's name and address. Its call action starts a dial intent to the shop's
     * number. Its message action starts an SMS view intent. Once a package with the expected name
     * is installed, the message action instead starts an intent carrying, as EXTRA_INTENT, a smsto
     * intent aimed at that package.
     */
    @Test
    public void aboutShowsTheShopAndDialsOrMessagesIt() {
        EqiozMainActivity main = startMain();
        menu(main, "Tentang");
        Dialog about = dialog();
        assertNotNull(findText(about.getWindow().getDecorView(), "Toko Sinar Jaya"));
        assertNotNull(findText(about.getWindow().getDecorView(), "Jl. Merdeka No. 45"));

        click(about.getWindow().getDecorView(), "TELEPON");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:022-2034567", dial.getDataString());

        click(about.getWindow().getDecorView(), "PESAN");
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("022-2034567", sms.getStringExtra("address"));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Adding the package to the shadow package manager changes which intent the message action
        // builds.
        shadowOf(main.getPackageManager()).installPackage(whatsapp);
        click(about.getWindow().getDecorView(), "PESAN");
        Intent chat = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:022-2034567", chat.getDataString());
        assertEquals("com.whatsapp", chat.getPackage());
    }
}
