/*
 * Shows a card where the user types an access code for a company. Tapping send stores the text in
 * a static field and hands the adapter position to the listener. The listener is expected to call
 * send with the company id, and send reads that static code, so the tap must come first. The
 * server reply is judged by JSONManager.permissionsView and reported as a toast. updateinfo
 * reloads MainActivity's data.
 */
package com.renriza.viewholders;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.customviews.OpenRegularEditText;
import com.renriza.decoder.JSONManager;
import com.renriza.model.Company;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;

public class TockPermissionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{



    public View itemView;
    protected ActionsTockPermissions Actions;
    public ImageView logo;
    /**
     * Shared by every instance: the text from the most recently tapped holder wins, and send reads
     * it from here.
     */
    private static String code;
    public OpenRegularEditText answer;

    public interface ActionsTockPermissions {
        void sendCode(int position);
    }

    public TockPermissionsViewHolder(View itemView, final RecyclerView.Adapter adapter) {
        super(itemView);
        this.itemView = itemView;
        logo = itemView.findViewById(R.id.logo);
        answer = itemView.findViewById(R.id.answer);
        itemView.findViewById(R.id.send).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // The code is stored before the listener runs, so a send call made from inside
                // sendCode already sees it.
                code = answer.getText().toString();
                Actions.sendCode(this.getAdapterPosition());
                break;
        }
    }

    public void setActionsListener(ActionsTockPermissions actionsListener) {
        this.Actions = actionsListener;
    }



    /**
     * Same sizing as the terms card: height is 0.62068 × screen width, then the company logo loads
     * asynchronously with quotes stripped.
     */
    public static void viewTockPermissionsView(final TockPermissionsViewHolder vh, final int position, final Company dc, final Activity a) {

        Display display = a.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        Float aux = (0.62068F * point.x);


        vh.itemView.getLayoutParams().height = aux.intValue();


        Ion.with(MyApplication.Companion.getAppContext())
                .load((dc.company_logo_url).replace("\"", ""))
                .withBitmap()
                .smartSize(false)
                .intoImageView(vh.logo);
    }


    /**
     * Service id 45 with type 4 carries the code. Uri.encode escapes characters such as '/' and
     * spaces, so the code stays a single path segment.
     */
    public static void send(final String company_id) {
        String dir = "https://backend.example/ws/index.php/service/ws/ws_id/45/uid/"
                + DataUser.Companion.getInstance().getUserId()
                + "/token/" + DataUser.Companion.getInstance().getToken()
                + "/vrs/2/company_id/" + company_id
                + "/type/4"
                + "/code/" + Uri.encode(code);

        Ion.with(MyApplication.Companion.getAppContext())
                .load(dir)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // There are three outcomes: an exception or a null result gives a
                        // connection error, permissionsView true gives the accepted message, and
                        // false gives the rejected one.
                        if (e != null || result == null) {
                            Toast.makeText(MyApplication.Companion.getAppContext(), "Error de conexión, inténtelo de nuevo.", Toast.LENGTH_LONG).show();
                        } else if (JSONManager.Companion.permissionsView(result)) {
                            Toast.makeText(MyApplication.Companion.getAppContext(), "Código correcto. \n Bienvanido a Academia Norte.", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(MyApplication.Companion.getAppContext(), "Código incorrecto, dirijase a su centro de estudios para validar el código", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Identical to the terms card's reload: resets contLoadInfo to 0 and calls loadInfo only when
     * the activity is MainActivity.
     */
    public static void updateinfo(final Activity a){
        if (a instanceof MainActivity){
            MainActivity.contLoadInfo = 0;

            ((MainActivity) a).loadInfo(DataLocation.Companion.getInstance().getMLastLocation(),"1","1","1");
        }
    }


}
