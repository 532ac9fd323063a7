/*
 * Lists a company's categories as rounded cover images with names, mixed with error rows, and
 * opens the matching screen when a category is tapped. A row is an error row whenever its
 * companycategory_error is non-null. getItemViewType, onCreateViewHolder and onBindViewHolder all
 * use that same test, which is what lets the bind step cast to ErrorViewHolder. Category rows load
 * their cover with Ion and round it in the callback. Taps go through each holder back to
 * openElement, which picks the target activity from the row's click flag.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.SelectProductActivity;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.activitys.ServiceActivity;
import com.renriza.costumview.CompanyCategoryPrint;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.model.CompanyCategory;

import java.util.List;

public class CompanyCategoriesAdapter extends RecyclerView.Adapter<CompanyCategoriesAdapter.ViewHolder> {

    public List<CompanyCategory> cont;

    /**
     * Replaces the backing list reference and rebinds every row; the list is used as given, not
     * copied.
     */
    public void Refresh(List<CompanyCategory> list){
        this.cont = list;
        notifyDataSetChanged();
    }

    /**
     * Extends the category holder so it can be returned from onCreateViewHolder and still receive
     * clicks, which openElement ignores for error rows.
     */
    public static class ErrorViewHolder extends ViewHolder{

        ImageView errorImage;
        SoinMediumTextView errorTitle;
        SoinRomanTextView errorText;

        ErrorViewHolder(View v,CompanyCategoriesAdapter adapter,Activity activ){
            super(v,adapter,activ);
            errorImage = (ImageView) v.findViewById(R.id.error_image);
            errorText = (SoinRomanTextView) v.findViewById(R.id.error_text);
            errorTitle  =  (SoinMediumTextView) v.findViewById(R.id.error_title);
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Activity activity;

        View itemView;

        TextView name_category;

        ImageView cover_category;

        CompanyCategoriesAdapter adapter;

        ViewHolder(View v,CompanyCategoriesAdapter mAdapter,Activity activ) {
            super(v);
            activity = activ;
            adapter = mAdapter;
            this.itemView = v;
            v.setOnClickListener(this);
            cover_category = (ImageView) v.findViewById(R.id.item_company_category_image);
            name_category = (TextView) v.findViewById(R.id.item_company_category_name);
        }

        @Override
        public void onClick(View view) {
            adapter.openElement(getAdapterPosition());
        }
    }

    Activity activity;

    public CompanyCategoriesAdapter(List<CompanyCategory> news, Activity a) {
        cont = news;
        activity = a;
    }

    @Override
    public int getItemCount() {
        return cont.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks an error row and 0 a category row; onCreateViewHolder maps these to the two
        // layouts.
        return cont.get(position).companycategory_error != null ? 1 : 0;
    }

    @Override
    public CompanyCategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if(i == 1){
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_company_error, viewGroup, false);
            ErrorViewHolder pvh = new ErrorViewHolder(v, this, activity);
            return pvh;
        }else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_company_category, viewGroup, false);
            ViewHolder pvh = new ViewHolder(v, this, activity);
            return pvh;
        }
    }

    private void placeError(ErrorViewHolder holder,int i){
        CompanyCategory category = cont.get(i);
        // Error rows reuse the id and name fields to carry the title and message text.
        holder.errorTitle.setText(category.companycategory_id);
        holder.errorText.setText(category.companycategory_name);

        // An empty error string selects hint_error; any other non-null value selects hint_sync.
        holder.errorImage.setImageDrawable(
                activity.getResources().getDrawable(
                category.companycategory_error.equals("")? R.drawable.hint_error:R.drawable.hint_sync));
    }

    @Override
    public void onBindViewHolder(CompanyCategoriesAdapter.ViewHolder viewHolder, int i) {
        if(cont.get(i).companycategory_error != null){
            placeError((ErrorViewHolder) viewHolder,i);
        }else{
            placeCategory(viewHolder,i);
        }
    }

    private void placeCategory(final ViewHolder holder, final int i) {
        holder.name_category.setText(cont.get(i).companycategory_name);
        // The tag is replaced on every bind, so comparing it with this token is how the callback
        // detects a rebind.
        final Object token = new Object();
        // Clearing first stops a recycled row from showing the previous category's cover while the
        // new one loads.
        holder.cover_category.setImageDrawable(null);
        holder.cover_category.setTag(token);
        Ion.with(MyApplication.Companion.getAppContext())
                .load(cont.get(i).companycategory_image_url)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    // The cover view is captured when the request starts; the bitmap is only
                    // applied if the view has not been rebound since.
                    final ImageView cover  = holder.cover_category;
                    @Override
                    public void onCompleted(Exception e, Bitmap bitmap) {
                        // On a failed load or a null bitmap the cover is left empty.
                        if((e == null)&&(bitmap!=null)&&(cover.getTag() == token)){
                            // draw the image with rounded corners
                            Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig() );
                            Canvas canvas = new Canvas(mutableBitmap);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            BitmapShader shader = new BitmapShader (bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                            paint.setShader(shader);
                            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            // The corner radius is a fixed 100 pixels in bitmap space, so the
                            // rounding depends on image size: a 200x200 bitmap becomes a full
                            // circle, while a 1000x600 one keeps mostly straight edges.
                            canvas.drawRoundRect(rect, 100, 100, paint);
                            cover.setImageBitmap(mutableBitmap);
                        }
                    }
                });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    private void openElement(int position){
        // Only non-error rows open anything. When click is true the row goes to product selection
        // with the company, subsidiary and category extras; when it is false the row goes to the
        // service screen.
        if((cont.get(position).companycategory_error == null)&&(cont.get(position).click)){
            Intent intent = new Intent(activity, SelectProductActivity.class);
            intent.putExtra("coid", cont.get(position).companycategory_company_id);
            // The subsidiary url and name come from static fields on CompanyCategoryPrint, so they
            // hold whatever was last stored there, not values taken from this row.
            intent.putExtra("companysubsidiary_url", CompanyCategoryPrint.companysubsidiary_url);
            intent.putExtra("companysubsidiary_name", CompanyCategoryPrint.companysubsidiary_name);
            // This branch requires the activity to be a MainProfileActivity, since the subsidiary
            // and user ids are read from its fields.
            intent.putExtra("companysubsidiary_id", ((MainProfileActivity)activity).idProfileToRequest);
            intent.putExtra("user_id", ((MainProfileActivity)activity).userAdvisorId);
            intent.putExtra("catid", cont.get(position).companycategory_id);
            intent.putExtra("name", cont.get(position).companycategory_name);
            intent.putExtra("fromCompany", cont.get(position).fromCompany);
            activity.startActivity(intent);
        }else if((cont.get(position).companycategory_error == null)&&(!cont.get(position).click)){
            // The service screen gets the row's company, category, image and name; no subsidiary
            // or user data is passed.
            final Intent mIntent = new Intent(activity, ServiceActivity.class);
            mIntent.putExtra("companyId",cont.get(position).companycategory_company_id);
            mIntent.putExtra("categoryId",cont.get(position).companycategory_id);
            mIntent.putExtra("imageUrl",cont.get(position).companycategory_image_url);
            mIntent.putExtra("serviceName",cont.get(position).companycategory_name);
            activity.startActivity(mIntent);
        }
    }
}
