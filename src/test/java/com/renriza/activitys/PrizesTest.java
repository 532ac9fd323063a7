/*
 * Robolectric tests of the prize screen against the StandIn service: each test seeds its own
 * users, prizes or collections through StandIn, opens PrizeActivity logged in as one user, drives
 * the UI by tapping shown text, and waits for the screen and the service to agree. The private
 * helpers build the JSON rows the service stores, and prizes and collectionState read the
 * service's current state back for assertions. The tap and find helpers locate views by exact
 * visible text, so every tapped label must be on screen at that moment. StandIn is started once
 * for the class, and tests share it, which is why each test makes fresh users.
 */
package com.renriza.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renriza.R;
import com.renriza.fragments.PrizeActivityFragment;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrizesTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /**
     * Builds a flat object from alternating name and value pairs; an odd trailing name is dropped,
     * e.g. ("a","1","b") gives {"a":"1"} because at i=2 the check 3 < 3 fails.
     */
    private static JsonObject object(String... fields) {
        JsonObject row = new JsonObject();
        for (int i = 0; i + 1 < fields.length; i += 2) row.addProperty(fields[i], fields[i + 1]);
        return row;
    }

    /** A prize the service holds for a user, with the place, branch and advisor it is redeemed with. */
    static JsonObject prize(String[] owner, String title, String... more) throws Exception {
        // The owner's id doubles as the advisor id, and every prize starts in state 1, the state
        // the later queries for "1,3" count as still open.
        JsonObject row = object("prize_user_id", owner[0], "prize_title", title, "prize_state_id", "1",
                "prize_title_captured", "¡Ganaste " + title + "!", "prize_description_captured", "Enséñalo en caja",
                "prize_address_redeemed", "Av. Juárez 10", "prize_phone_redeemed", "5550001111", "prize_advisor_id", owner[0],
                "prize_object_type", "7", "prize_object_class", "1");
        // Extra pairs are added after the defaults, so a repeated name such as prize_state_id
        // overrides them; the collection test uses this to attach prize_parent_id and
        // prize_sequence.
        for (int i = 0; i + 1 < more.length; i += 2) row.addProperty(more[i], more[i + 1]);
        row.add("companysubsidiary", object("companysubsidiary_name", "Café Centro", "companysubsidiary_image_url", ""));
        row.add("advisor", object("advisor_name_privacity", "Rosa", "advisor_role", "Gerente", "advisor_image_profile_url", "", "advisor_image_cover_url", ""));
        row.add("place", object("place_area_name", "Planta baja", "place_name_id", "Local 3"));
        // The returned row carries the id StandIn assigns under prize_id, which the redeem test
        // reads back.
        return StandIn.add("prizes", "prize_id", row);
    }

    /** The user's prizes in the given states, as the service now holds them. */
    static JsonArray prizes(String[] user, String states) {
        try {
            // The comma list of states is encoded before sending, e.g. "2,4" or "1,3", and the
            // answer is the data_prize array nested under ws_response.user.
            return StandIn.call(111, "uid", user[0], "token", user[1], "user_id", user[0], "data_prize", "1", "prize_state_id", StandIn.encode(states))
                    .getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonArray("data_prize");
        } catch (Exception e) {
            // Checked failures become AssertionError so this helper can run inside waitFor
            // conditions, which the tests write as lambdas without throws.
            throw new AssertionError(e);
        }
    }

    /** The state of the user's first collection, as the service now holds it. */
    static String collectionState(String[] user) {
        try {
            // Reads only the first entry of data_prizeparent, which suffices because each
            // collection test user has exactly one collection progress row.
            return StandIn.call(111, "uid", user[0], "token", user[1], "data_prizeparent", "1").getAsJsonObject("ws_response").getAsJsonObject("user")
                    .getAsJsonArray("data_prizeparent").get(0).getAsJsonObject().getAsJsonObject("prizeparentuser").get("prizeparentuser_state_id").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the list row or button that shows this text. */
    static void tap(Activity activity, String text) {
        // The text must be visible; find yields null otherwise and the walk below cannot start.
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs from the matched text view to the first clickable ancestor, but stops at a direct
        // child of a RecyclerView, which is the list row itself, or at the root.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView) && view.getParent() instanceof View && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Hidden branches are pruned, so text in a view that is not shown, such as an unselected
        // tab page, is never matched.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) return null;
        // Matches the whole text exactly; the search is depth-first in child order and the first
        // hit wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static PrizeActivity open(String[] user) {
        // Login must happen before the activity is built, since setup runs create, start and
        // resume and the screen loads on that path.
        Screens.logIn(user);
        return Robolectric.buildActivity(PrizeActivity.class).setup().get();
    }

    @Test
    public void thePrizeListShowsThePrizesTheServiceHoldsForTheUser() throws Exception {
        String[] me = StandIn.newUser("Lucía Mora");
        prize(me, "Café gratis");
        prize(me, "Postre 2x1");
        // A prize for a different user, which must stay off this user's list.
        prize(StandIn.newUser("Otro Cliente"), "Pastel ajeno");
        PrizeActivity prizes = open(me);
        StandIn.waitFor(() -> Screens.shows(prizes, "Café gratis") && Screens.shows(prizes, "Postre 2x1"));
        assertFalse(Screens.shows(prizes, "Pastel ajeno"));
    }

    @Test
    public void redeemingAPrizeMarksItRedeemedAndASecondRedeemIsRefused() throws Exception {
        String[] me = StandIn.newUser("Tomás Vega");
        // The prize id is kept for the direct service call at the end of the test.
        String id = prize(me, "Jugo verde").get("prize_id").getAsString();
        PrizeActivity prizes = open(me);
        StandIn.waitFor(() -> Screens.shows(prizes, "Jugo verde"));
        tap(prizes, "Jugo verde");
        StandIn.waitFor(() -> Screens.shows(prizes, "¡Ganaste Jugo verde!"));
        tap(prizes, "Canjear");
        // the redeem screen tells where and with whom
        StandIn.waitFor(() -> Screens.shows(prizes, "Av. Juárez 10") && prizes(me, "2,4").size() == 1);
        // No prize remains in states 1 or 3 once the redeem has moved it to state 2 or 4.
        assertEquals(0, prizes(me, "1,3").size());
        // back on the list, the prize is in the history, redeemed
        prizes.onBackPressed();
        StandIn.waitFor(() -> Screens.shows(prizes, prizes.getString(R.string.title_activity_prize_tab_section_history)));
        tap(prizes, prizes.getString(R.string.title_activity_prize_tab_section_history));
        StandIn.waitFor(() -> Screens.shows(prizes, "Jugo verde") && Screens.shows(prizes, prizes.getString(R.string.prize_recover)));

        // Repeats the call directly with the stored prize id; it must now answer ERROR.
        JsonObject again = StandIn.call(72, "uid", me[0], "token", me[1], "vrs", "2", "action", "4", "prize_id", id);
        assertEquals("ERROR", again.get("ws_result").getAsString());
    }

    @Test
    public void refusingAPrizeRemovesItFromTheList() throws Exception {
        String[] me = StandIn.newUser("Inés Campos");
        prize(me, "Helado doble");
        prize(me, "Galleta");
        PrizeActivity prizes = open(me);
        StandIn.waitFor(() -> Screens.shows(prizes, "Helado doble"));
        tap(prizes, "Helado doble");
        StandIn.waitFor(() -> Screens.shows(prizes, "¡Ganaste Helado doble!"));
        // The first Rechazar opens the refuse screen; the second, once the detail title is gone,
        // confirms it.
        tap(prizes, "Rechazar");
        // the refuse screen asks again
        StandIn.waitFor(() -> !Screens.shows(prizes, "¡Ganaste Helado doble!"));
        tap(prizes, "Rechazar");
        StandIn.waitFor(() -> ShadowToast.showedToast(prizes.getString(R.string.acept_prize)));
        // back on the list, which reloads as it resumes; the refusal and the reload race, so the
        // list is pulled once more after the refusal is answered
        ((PrizeActivityFragment) prizes.getSupportFragmentManager().findFragmentByTag(PrizeActivityFragment.class.getName())).loadInfo();
        StandIn.waitFor(() -> Screens.shows(prizes, "Galleta") && !Screens.shows(prizes, "Helado doble"));
        // Only the untouched Galleta prize is still in state 1 or 3.
        assertEquals(1, prizes(me, "1,3").size());
    }

    @Test
    public void aCollectionIsRedeemedOnlyWhenEverySlotIsCollected() throws Exception {
        String[] me = StandIn.newUser("Raúl Pinto");
        // A collection that needs 2 slots; the test user gets one progress row for it and at first
        // holds only the prize with sequence 1.
        JsonObject parent = object("prizeparent_title", "Colección de sellos", "prizeparent_description", "Junta 2 sellos",
                "prizeparent_quantity", "2", "prizeparent_advisor_id", me[0], "prizeparent_address_redeemed", "Calle 5", "prizeparent_phone_redeemed", "555");
        parent.add("companysubsidiary", object("companysubsidiary_name", "Café Centro", "companysubsidiary_image_url", ""));
        parent.add("advisor", object("advisor_name_privacity", "Rosa", "advisor_role", "Gerente", "advisor_image_profile_url", "", "advisor_image_cover_url", ""));
        parent.add("place", object("place_area_name", "Planta baja", "place_name_id", "Local 3"));
        String parentId = StandIn.add("prizeparents", "prizeparent_id", parent).get("prizeparent_id").getAsString();
        String progress = StandIn.add("prizeparentusers", "prizeparentuser_id", object("prizeparentuser_user_id", me[0],
                "prizeparentuser_prizeparent_id", parentId)).get("prizeparentuser_id").getAsString();
        prize(me, "Sello uno", "prize_parent_id", parentId, "prize_sequence", "1");

        PrizeActivity prizes = open(me);
        StandIn.waitFor(() -> Screens.shows(prizes, prizes.getString(R.string.title_activity_prize_tab_section_special)));
        tap(prizes, prizes.getString(R.string.title_activity_prize_tab_section_special));
        StandIn.waitFor(() -> Screens.shows(prizes, "Colección de sellos"));
        tap(prizes, "Colección de sellos");
        // a redeem tap before the slots have loaded does nothing
        prizes.getSupportFragmentManager().executePendingTransactions();
        prizes.findViewById(R.id.redeem_prize).performClick();
        // the collected slot and the missing one
        StandIn.waitFor(() -> Screens.shows(prizes, "Sello uno") && Screens.shows(prizes, prizes.getString(R.string.mission) + "2"));
        prizes.findViewById(R.id.redeem_prize).performClick();
        // With 2 needed and 1 held, the toast is formatted with 1 missing coupon.
        StandIn.waitFor(() -> ShadowToast.showedToast(String.format(prizes.getString(R.string.prize_redeem_missing_coupons), 1)));
        // The direct call on this progress row answers ERROR while a slot is still missing.
        assertEquals("ERROR", StandIn.call(129, "uid", me[0], "token", me[1], "prizeparentuser_id", progress).get("ws_result").getAsString());

        // Adds the second slot on the service while the detail screen is open; going back and
        // reopening the collection loads it.
        prize(me, "Sello dos", "prize_parent_id", parentId, "prize_sequence", "2");
        prizes.onBackPressed();
        StandIn.waitFor(() -> !Screens.shows(prizes, "Sello uno"));
        tap(prizes, "Colección de sellos");
        StandIn.waitFor(() -> Screens.shows(prizes, "Sello dos"));
        prizes.findViewById(R.id.redeem_prize).performClick();
        // The redeem screen shows the collection's address and the service moves the progress row
        // to state 4.
        StandIn.waitFor(() -> Screens.shows(prizes, "Calle 5") && collectionState(me).equals("4"));
        assertEquals("ERROR", StandIn.call(129, "uid", me[0], "token", me[1], "prizeparentuser_id", progress).get("ws_result").getAsString());
    }
}
