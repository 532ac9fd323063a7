/*
 * Robolectric tests of a place's profile and the AR screen it opens. Each test seeds a company, a
 * branch and a place, then opens MainProfileActivity as a place through openPlace. It clicks the
 * button that starts UnityPlayerActivity and checks the messages that class's static methods send
 * to SceneController, read from UnityPlayer's recorded list. add, company, next and profile are
 * shared from CompanyProfileTest.
 */
package com.renriza.fragments.profiles.company;

import static com.renriza.fragments.profiles.company.CompanyProfileTest.add;
import static com.renriza.fragments.profiles.company.CompanyProfileTest.company;
import static com.renriza.fragments.profiles.company.CompanyProfileTest.next;
import static com.renriza.fragments.profiles.company.CompanyProfileTest.profile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.activitys.PrizeActivity;
import com.renriza.testing.StandIn;
import com.renriza.unity.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceARViewTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs before any test, since company and add write to the server started here.
        StandIn.start();
    }

    /** The user at a position opens a place's profile as the places list opens it. */
    static MainProfileActivity openPlace(String[] me, double latitude, double longitude, String zone, String[] company,
                                         String branch, String place, String image360) throws Exception {
        // Opens with profileType 5. latitude and longitude serve both as the device position and
        // as the String extras latitud and longitud. bigCompanyId carries the zone id, empty when
        // the place belongs to no zone.
        MainProfileActivity profile = profile(me, latitude, longitude, "profileType", 5, "idProfileCompany", branch,
                "companyId", company[0], "bigCompanyId", zone, "idPlace", place, "bigCompanyLevel", "2", "companySubsidiaryTabs", "2",
                "placeImage360", image360, "latitud", String.valueOf(latitude), "longitud", String.valueOf(longitude));
        // A place's profile counts as open when its spinner is GONE, not the loader container that
        // openProfile waits on.
        StandIn.waitFor(() -> profile.findViewById(R.id.spinner).getVisibility() == View.GONE);
        return profile;
    }

    @Test
    public void theARViewOfAPlaceAnswersTheSceneWithThePlaceAndTheUserAndOpensThePrizes() throws Exception {
        String[] company = company("Museo del Agua", "2");
        String branch = add("companysubsidiaries", "companysubsidiary_id", "companysubsidiary_company_id", company[0],
                "companysubsidiary_name", "Sala Lluvia");
        String place = add("places", "place_id", "place_companysubsidiary_id", branch, "place_category_name", "Museo",
                "place_image_360_url", "http://media.example/media/sala-360.jpg");
        String[] me = StandIn.newUser("Marco Paz");
        MainProfileActivity profile = openPlace(me, 20.67, -103.35, "", company, branch, place, "http://media.example/media/sala-360.jpg");

        // With a 360 image URL in both the place row and placeImage360, button_360 is expected to
        // be VISIBLE.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.button_360).getVisibility());
        profile.findViewById(R.id.button_360).performClick();
        UnityPlayerActivity ar = next(profile, UnityPlayerActivity.class);
        // Clears the messages sent while the AR activity started, so the list holds only the two
        // calls below, in call order.
        UnityPlayer.clearSentMessages();
        UnityPlayerActivity.get_place_id();
        UnityPlayerActivity.get_u_id();
        assertEquals("[SceneController.u_get_place_id(" + place + "), SceneController.u_get_u_id(" + me[0] + ")]",
                UnityPlayer.getSentMessages().toString());

        // getMyPrizes takes the AR activity and must start PrizeActivity from it.
        UnityPlayerActivity.getMyPrizes(ar);
        assertEquals(PrizeActivity.class.getName(), shadowOf(ar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goingToAPlaceInAnARZoneHandsItsBranchToTheScene() throws Exception {
        String[] owner = StandIn.newUser("Plaza Las Fuentes");
        String zone = add("companies", "company_id", "company_user_id", owner[0], "company_name", "Plaza Las Fuentes",
                "company_latitude", "21.12", "company_longitude", "-101.68", "rad", "500", "company_augmented_reallity", "1", "company_tabs", "2");
        String[] company = company("Zapatería Paso", "2");
        String branch = add("companysubsidiaries", "companysubsidiary_id", "companysubsidiary_company_id", company[0],
                "companysubsidiary_name", "Paso Fuentes");
        String place = add("places", "place_id", "place_companysubsidiary_id", branch, "place_company_id", zone);
        MainProfileActivity profile = openPlace(StandIn.newUser("Nora Celis"), 21.12, -101.68, zone, company, branch, place, "");

        // The AR screen is started by button_place here; this place has no 360 image (image360 is
        // empty).
        profile.findViewById(R.id.button_place).performClick();
        next(profile, UnityPlayerActivity.class);
        UnityPlayer.clearSentMessages();
        UnityPlayerActivity.get_company_sub();
        UnityPlayerActivity.get_place_id();
        // The branch id must reach the scene through get_company_sub and the place id through
        // get_place_id, in that order.
        assertEquals("[SceneController.u_get_company_sub(" + branch + "), SceneController.u_get_place_id(" + place + ")]",
                UnityPlayer.getSentMessages().toString());
    }
}
