/*
 * Shows a list of colours as round swatches and reports the colour of a tapped one. Each swatch is
 * an oval GradientDrawable with a 2dp ring whose shade depends on the colour's brightness; the
 * ViewHolder turns a tap into the colour at its current adapter position and passes it to the
 * listener set with setOnColorPickerClickListener.
 */
package com.renriza.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renriza.R;

import java.util.List;

/**
 * A row of round colour swatches; tapping one hands its colour to the listener.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }

    private final Context context;
    private final List<Integer> colorPickerColors;
    /**
     * May stay null; taps are then ignored.
     */
    private OnColorPickerClickListener onColorPickerClickListener;

    public ColorPickerAdapter(Context context, List<Integer> colorPickerColors) {
        this.context = context;
        this.colorPickerColors = colorPickerColors;
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener listener) {
        this.onColorPickerClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.color_picker_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(colorPickerColors.get(position));
        // A light ring keeps dark colours visible, a dark one light colours.
        int color = colorPickerColors.get(position);
        // Brightness uses the 299/587/114 weights on a 0–255 scale. Yellow (255, 255, 0) gives
        // (76245 + 149685) / 1000 = 225, above 160, so the ring is dark grey; blue (0, 0, 255)
        // gives 29070 / 1000 = 29, so the ring is white.
        boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 160;
        // 2dp is converted to pixels for the screen and rounded: at a density of 3 the ring is 6px
        // wide.
        int stroke = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics()));
        swatch.setStroke(stroke, light ? Color.DKGRAY : Color.WHITE);
        holder.colorView.setBackground(swatch);
    }

    @Override
    public int getItemCount() {
        return colorPickerColors.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final View colorView;

        ViewHolder(View itemView) {
            super(itemView);
            colorView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes up while the item is being removed or the list updated; such a tap
            // is dropped instead of reading a wrong index.
            if (position != RecyclerView.NO_POSITION && onColorPickerClickListener != null) {
                onColorPickerClickListener.onColorPickerClickListener(colorPickerColors.get(position));
            }
        }
    }
}
