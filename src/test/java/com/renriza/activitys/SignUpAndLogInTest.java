/*
 * Robolectric tests that walk the sign-up and log-in screens against the service that
 * StandIn.start brings up once for the class. Each test builds an activity, clicks a control and
 * reads the Intent that activity started through shadowOf. It then builds the next screen from
 * that Intent, so the chain of screens follows the app's own navigation. The DataUser singleton
 * carries the session between screens, so most tests clear its storage first to begin logged out.
 */
package com.renriza.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renriza.MainActivity;
import com.renriza.R;
import com.renriza.kotlin.login.forgotPasswordActivity;
import com.renriza.singletons.DataUser;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SignUpAndLogInTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test in the class, which is why the method has to be static.
        StandIn.start();
    }

    @Before
    public void device() {
        Screens.device();
    }

    @Test
    public void theLauncherWithoutASessionLeadsToTheLoginScreen() {
        // Clears the stored session first, so a user left by an earlier test cannot change which
        // screen the launcher leads to.
        DataUser.Companion.getInstance().deleteStorage();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        init.findViewById(R.id.init_login).performClick();
        // getNextStartedActivity removes the Intent it returns, so a second call here would not
        // return the same one.
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aNewUserSignsUpThenLogsInAndReachesTheHome() throws Exception {
        DataUser.Companion.getInstance().deleteStorage();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        init.findViewById(R.id.init_register).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        // Eight characters of a random UUID give each run a fresh address, so registration never
        // meets a user made by an earlier run.
        String email = UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        ((TextView) register.findViewById(R.id.registration_name)).setText("Ana Pérez");
        ((TextView) register.findViewById(R.id.registration_email)).setText(email);
        ((TextView) register.findViewById(R.id.registration_pass)).setText("clave-segura");
        register.findViewById(R.id.register_button).performClick();

        // Registration answers asynchronously; peekNextStartedActivity checks without consuming,
        // so the get on the next line still finds the Intent.
        StandIn.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent toLogin = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Nothing is typed into this screen: the test only waits for it to move on to MainActivity
        // with what the register step passed or stored.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        StandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A token stored in DataUser shows the login reached the service and was kept.
        assertNotNull(DataUser.Companion.getInstance().getToken());
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void theFacebookButtonLogsInTheDevicesAccountThroughTheService() throws Exception {
        DataUser.Companion.getInstance().deleteStorage();
        com.facebook.LocalAccount.set(RuntimeEnvironment.getApplication(), "9876501", "Sara Ortiz", null);
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        init.findViewById(R.id.init_facebook).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        StandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Kept to compare with the user id after the second login below.
        String first = DataUser.Companion.getInstance().getUserId();

        // the same Facebook account logs in to the same user
        DataUser.Companion.getInstance().deleteStorage();
        // The clickfacebook extra makes LoginActivity start the Facebook login itself, without
        // passing through InitActivity.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("clickfacebook", true);
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        StandIn.waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        // An equal id means the second login with the same account reached the existing user
        // rather than creating a new one.
        assertEquals(first, DataUser.Companion.getInstance().getUserId());
    }

    @Test
    public void aForgottenPasswordIsAskedForFromTheLoginScreen() throws Exception {
        // newUser returns an array whose third element is used as the email address.
        String[] user = StandIn.newUser("Olga Paz");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.change_pass).performClick();
        forgotPasswordActivity forgot = Robolectric.buildActivity(forgotPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((TextView) forgot.findViewById(R.id.registration_email)).setText(user[2]);
        forgot.findViewById(R.id.registration_button).performClick();
        // The forgot-password screen finishing is taken as the sign that the request completed.
        StandIn.waitFor(forgot::isFinishing);
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServicesMessage() throws Exception {
        DataUser.Companion.getInstance().deleteStorage();
        String[] user = StandIn.newUser("Luis Gómez");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.email)).setText(user[2]);
        ((EditText) login.findViewById(R.id.password)).setText("otra-clave");
        login.findViewById(R.id.email_sign_in_button).performClick();

        // Both conditions are awaited together, so the snackbar is read only once the form is
        // visible again.
        StandIn.waitFor(() -> login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE
                && login.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        TextView message = login.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals("La contraseña no es correcta", message.getText().toString());
        // After the refused login the stored user id is still "-1", so no session was saved.
        assertEquals("-1", DataUser.Companion.getInstance().getUserId());
    }
}
