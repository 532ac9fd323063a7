/*
 * Shows the answers to one interactive question as tappable text rows and reports the tapped
 * answer to a web service. A tap on a row's text goes through the holder's click listener to
 * sendAnswer, which shows the answer name in a toast. It then posts the user's shared service
 * parameters, a version field, the Base64-encoded answer id and the question type with Ion. When
 * the request finishes without an exception and the host is MainActivity, the adapter resets
 * MainActivity.contLoadInfo and asks it to reload with the last known location.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

/**
 * Basic RecyclerView adapter
 */
public class MultipleChoiseAdapter extends RecyclerView.Adapter<MultipleChoiseAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<DataTockInteractive.TockInteractiveAnswer> data;
    Activity activity;
    /**
     * Forwarded unchanged as tockInteractiveQuestionType in every answer post.
     */
    String tock_interactive_question_type;

    public MultipleChoiseAdapter(Activity activity, List<DataTockInteractive.TockInteractiveAnswer> data, String tock_interactive_question_type) {
        this.inflater = LayoutInflater.from(activity);
        this.data = data;
        this.activity = activity;
        this.tock_interactive_question_type = tock_interactive_question_type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.cell_multiple_choice, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name is bound; the answer id is read from data at click time.
        holder.text.setText(data.get(position).getAnswer_name());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
            // The listener sits on the text view, so only taps on the text send an answer.
            text.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is looked up at click time, so it follows the item's current place in
            // the adapter.
            sendAnswer(getAdapterPosition());
        }
    }

    public void sendAnswer(int position){
        Alert.INSTANCE.toast(data.get(position).getAnswer_name());

        // Ion runs the request asynchronously, so this method returns before the server answers.
        Ion.with(MyApplication.Companion.getAppContext())
                .load("https://service.example/ws/index.php/service/ws/ws_id/139")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs","2")
                .setBodyParameter("tock_interactive_answer", toBase64(data.get(position).getAnswer_id()))
                .setBodyParameter("tockInteractiveQuestionType", tock_interactive_question_type)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The response body is never read; success alone triggers the reload.
                        if(e == null){
                            if(activity instanceof MainActivity){
                                // The counter is zeroed before loadInfo is called with the last
                                // location and three "1" flags.
                                MainActivity.contLoadInfo = 0;
                                ((MainActivity)activity).loadInfo(DataLocation.Companion.getInstance().getMLastLocation(), "1", "1", "1");
                            }
                        }
                    }
                });
    }

    private String toBase64(String data) {
        // Base64.DEFAULT adds line breaks, so "12" encodes to "MTI=\n"; after
        // Base64ParseToUrl.ParseBase64, any remaining newline is removed so the value stays on one
        // line.
        return Base64ParseToUrl.ParseBase64(Base64.encodeToString(data.getBytes(), Base64.DEFAULT)).replace("\n", "");
    }

}
