/*
 * Binds an interactive question card whose layout depends on a background id. Small switch tables
 * pick the item height, text colour, background drawable and spacer weights from that id, and the
 * height is scaled to the screen width. Tapping send Base64-encodes the typed answer into a GET
 * URL built with the user's id and token. On success the hosting MainActivity is asked to reload
 * its data. view runs on every bind and attaches a fresh click listener each time.
 */
package com.renriza.viewholders;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.model.tock.DataTockInteractive;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.utils.Alert;
import com.renriza.decoder.Base64ParseToUrl;
import com.renriza.utils.FilterImage;

import java.util.Objects;

/**
 * View references are looked up once in the constructor; the static view method fills them for
 * each bound item.
 */
public class AskingWithInputTextViewHolder extends RecyclerView.ViewHolder {

    public View itemView;
    public ImageView logo, background;
    public TextView question;
    private EditText answer;
    private Space right_space, left_space, botton_space;
    private LinearLayout space_rv;

    public AskingWithInputTextViewHolder(View itemView, final RecyclerView.Adapter adapter) {
        super(itemView);
        this.itemView = itemView;
        logo = itemView.findViewById(R.id.logo);
        background = itemView.findViewById(R.id.background);
        question = itemView.findViewById(R.id.question);
        answer = itemView.findViewById(R.id.answer);
        right_space = itemView.findViewById(R.id.right_space);
        left_space = itemView.findViewById(R.id.left_space);
        botton_space = itemView.findViewById(R.id.botton_space);
        space_rv = itemView.findViewById(R.id.space_rv);


    }


    /**
     * Reads the screen size from the default display and derives every layout value from the
     * background id, so items with the same id always look the same.
     */
    public static void view(final AskingWithInputTextViewHolder vh, final int position, final DataTockInteractive data, final Activity a) {
        Display display = a.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // item height follows the background image's aspect ratio
        Float aux = (Scale(Objects.requireNonNull(data.getTock_interactive_background())) * point.x);

        // Example: a 1080 px wide screen with background "9" gives 0.73041 × 1080 = 788.8, which
        // intValue truncates to 788. requireNonNull throws before any view changes if the
        // background id is null.
        vh.itemView.getLayoutParams().height = aux.intValue();


        vh.question.setText(data.getTock_interactive_question());
        vh.question.setTextColor(colortext(data.getTock_interactive_background()));

        vh.background.setImageResource(FilterImage.getResourseDrawable("background_interative_tock_"+data.getTock_interactive_background()));

        // Each spacer gets a 0 size along the parent's axis plus a weight, so it takes a share of
        // the leftover space. The default left and right weights of 3 and 3 centre the content,
        // while id "12" shifts it with 2 and 9.
        vh.botton_space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, SpaceBottom(data.getTock_interactive_background())));
        vh.left_space.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, SpaceLeft(data.getTock_interactive_background())));
        vh.right_space.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, SpaceRight(data.getTock_interactive_background())));
        vh.space_rv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, SizeRV(data.getTock_interactive_background())));



        // Only question type "3" switches to the phone keypad; other types keep whatever input
        // type the field already has.
        if (Objects.equals(data.getTock_interactive_question_type(), "3")) {
            vh.answer.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        // The listener captures the current vh and data, so a recycled holder sends the answer for
        // the item it now shows.
        vh.itemView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toast appears before the request starts, whatever its outcome.
                Alert.INSTANCE.toast("salvando información");
                sendAnswer(a, data.getTock_interactive_question_type(), vh.answer.getText().toString());
            }
        });


    }


    /**
     * The path carries service id 139, the user id and token from DataUser, the encoded answer and
     * the question type passed in as id_ask. Ion runs the request asynchronously and invokes the
     * callback on completion.
     */
    private static void sendAnswer(final Activity a, final String id_ask, String answer) {
        String dir = "http://backend.example/ws/index.php/service/ws/ws_id/139/uid/"
                + DataUser.Companion.getInstance().getUserId()
                + "/token/" + DataUser.Companion.getInstance().getToken()
                + "/vrs/2/tock_interactive_answer/" + AskingWithInputTextViewHolder.toBase64(answer)
                + "/tock_interactive_question_type/" + id_ask;

        Ion.with(MyApplication.Companion.getAppContext())
                .load(dir)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Success means only that no exception occurred; the JSON body is not
                        // read. contLoadInfo is reset to 0 before loadInfo is called with the last
                        // known location, and activities other than MainActivity get no reload.
                        if (e == null) {
                            if (a instanceof MainActivity){
                                MainActivity.contLoadInfo = 0;
                                ((MainActivity) a).loadInfo(DataLocation.Companion.getInstance().getMLastLocation(), "1", "1", "1");
                            }
                        } else {
                            Alert.INSTANCE.toast("no se pudo salvar la información");
                        }

                    }
                });


    }


    /**
     * Base64.DEFAULT wraps output at 76 characters and ends it with a newline. The text is passed
     * through ParseBase64 and then every newline is stripped, so the value fits in one path
     * segment. getBytes uses the platform default charset.
     */
    private static String toBase64(String str) {
        return Base64ParseToUrl.ParseBase64(Base64.encodeToString(str.getBytes(), Base64.DEFAULT)).replace("\n", "");
    }

    /**
     * Weight for space_rv: id "11" gets 2, every other id gets 1.
     */
    private static float SizeRV(String id) {
        switch (id) {
            case "11":

                return 2.0F;
            default:
                return 1F;
        }
    }

    private static float SpaceLeft(String id) {
        switch (id) {
            case "12":
                return 2F;
            default:
                return 3F;
        }
    }

    private static float SpaceRight(String id) {
        switch (id) {
            case "12":
                return 9F;
            default:
                return 3F;
        }
    }

    /**
     * Bottom spacer weight: ids "9" and "10" get 2.3, everything else falls through to 0.8.
     */
    private static float SpaceBottom(String id) {
        switch (id) {
            case "9":
            case "10":
                return 2.3F;
        }
        return 0.8F;
    }

    /**
     * Id "1" gets an opaque ARGB colour (alpha byte FF); all other ids get white text.
     */
    private static int colortext(String id) {
        switch (id) {
            case "1":
                return 0xFF07406B;
        }

        return Color.WHITE;
    }

    /**
     * Height-to-width ratio of the card: ids "9", "10" and "11" get 0.73041, all others get
     * 0.62068, the same fixed ratio the other card holders use.
     */
    private static float Scale(String id) {
        switch (id) {
            case "11":
            case "10":
            case "9":

                return (0.73041F);
        }

        return (0.62068F);
    }

}
