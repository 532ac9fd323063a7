/*
 * Binds an interactive card that asks a question and lists its choices. The constructor finds the
 * views and sets up the choice list once, and the static view() fills them from one
 * DataTockInteractive each time the card is bound. A new MultipleChoiseAdapter, given the question
 * type, shows the choices.
 */
package com.renriza.viewholders;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriza.R;
import com.renriza.adapters.MultipleChoiseAdapter;
import com.renriza.model.tock.DataTockInteractive;
import com.renriza.utils.FilterImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Interactive tock whose question is answered by picking one of its choices. The choices are
 * listed by MultipleChoiseAdapter, which sends the picked answer.
 */
public class AskingQuestionsMultipleChoiceViewHolder extends RecyclerView.ViewHolder {

    public View itemView;
    public ImageView background;
    public TextView question;
    private RecyclerView answers;

    public AskingQuestionsMultipleChoiceViewHolder(View itemView, final RecyclerView.Adapter adapter) {
        super(itemView);
        this.itemView = itemView;
        background = itemView.findViewById(R.id.background);
        question = itemView.findViewById(R.id.question);
        answers = itemView.findViewById(R.id.answers);
        answers.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        // Nested scrolling is off, so the choice list moves with the outer list instead of
        // scrolling on its own.
        answers.setNestedScrollingEnabled(false);
    }


    public static void view(final AskingQuestionsMultipleChoiceViewHolder vh, final int position, final DataTockInteractive data, final Activity a) {
        Display display = a.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // at least as high as the other interactive cards; more choices make it grow
        Float aux = (0.62068F * point.x);
        vh.itemView.setMinimumHeight(aux.intValue());

        vh.question.setText(data.getTock_interactive_question());
        // Background "1" gets dark blue text and every other value gets white; Objects.equals
        // keeps a null background from throwing.
        vh.question.setTextColor(Objects.equals(data.getTock_interactive_background(), "1") ? 0xFF07406B : Color.WHITE);

        // The background drawable is looked up by a name built from the background value.
        vh.background.setImageResource(FilterImage.getResourseDrawable("background_interative_tock_" + data.getTock_interactive_background()));

        List<DataTockInteractive.TockInteractiveAnswer> choices = data.getTock_interactive_answers();
        // Null answers become an empty list, so the card shows no choices instead of failing.
        if (choices == null) {
            choices = new ArrayList<>();
        }
        vh.answers.setAdapter(new MultipleChoiseAdapter(a, choices, data.getTock_interactive_question_type()));
    }

}
