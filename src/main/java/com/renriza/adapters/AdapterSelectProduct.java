/*
 * A BaseAdapter for the product grid of SelectProductActivity that loads products page by page
 * from service 111. The caller sets the public filter fields, then calls setupgrid once. getView
 * asks for the next page when it draws the last item and the previous page has been handled. page
 * and page_aux track the requested page and the responses accepted so far. Tapping an item opens
 * ProductActivity for that product.
 */
package com.renriza.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.renriza.R;
import com.renriza.SelectProductActivity;
import com.renriza.activitys.ProductActivity;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.model.Product;
import com.renriza.singletons.DataUser;

import java.util.ArrayList;
import java.util.Objects;

public class AdapterSelectProduct extends BaseAdapter {

    /**
     * page is the page last requested, and page_aux counts accepted responses. Only when they
     * match does getView request more, so at most one load is in flight.
     */
    private int page = 1;
    private int page_aux = 0;
    private ArrayList<Product> items=new ArrayList<>();
    private SelectProductActivity context;
    /**
     * Passed unchanged as the "Section" extra to ProductActivity.
     */
    private String Section = "1";

    public boolean fromCompany = false;
    public String companysubsidiary_id = "";
    public String catid = "";
    public String user_id = "";

    public AdapterSelectProduct(SelectProductActivity context) {
        this.context = context;

    }
    /**
     * user_id wins if it is non-empty; otherwise fromCompany picks company_id and the default
     * picks companysubsidiary_id. catid is always appended, and the page goes as a body parameter.
     */
    public void setupgrid(){
        String urltraffic;
        if(!user_id.equals("")){
            urltraffic = "https://service.example/ws/index.php/service/ws/ws_id/111/data_products/"+1+"/uid/"+ DataUser.Companion.getInstance().getUserId()+"/token/"+DataUser.Companion.getInstance().getToken()+"/vrs/2/user_id/"+user_id+"/category_id/"+catid;
        }else if(fromCompany){
            urltraffic = "https://service.example/ws/index.php/service/ws/ws_id/111/data_products/"+1+"/uid/"+ DataUser.Companion.getInstance().getUserId()+"/token/"+DataUser.Companion.getInstance().getToken()+"/vrs/2/company_id/"+companysubsidiary_id+"/category_id/"+catid;
        }else{
            urltraffic = "https://service.example/ws/index.php/service/ws/ws_id/111/data_products/"+1+"/uid/"+ DataUser.Companion.getInstance().getUserId()+"/token/"+DataUser.Companion.getInstance().getToken()+"/vrs/2/companysubsidiary_id/"+companysubsidiary_id+"/category_id/"+catid;
        }
        Ion.with(context)
                .load(urltraffic)
                .setBodyParameter("page",""+page)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if(e==null) {
                    // The progress bar is hidden on both success and error.
                    context.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                    ArrayList<Product> cont = JSONManager.Companion.getProductsCompanySubsidiary(result,"user");
                    // Trace: page 1 with items sets page_aux to 1 and replaces the list. An empty
                    // page 2 still passes because page_aux is 1, which sets page_aux to 2 and
                    // leads to a request for page 3. An empty page 3 then fails the check, so
                    // page_aux stays 2 and loading stops. An empty first page leaves the list
                    // empty.
                    if(Objects.requireNonNull(cont).size()>0 || page_aux==1) {
                        page_aux++;
                        if(page_aux==1)
                            items.clear();
                        items.addAll(cont);
                        if(cont.size()>0)
                            context.printImage(cont.get(0).product_image_url);
                        notifyDataSetChanged();
                    }

                }else{
                    e.printStackTrace();
                    context.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                    // Moving page back makes it equal page_aux again, so drawing the last item
                    // later retries the failed page; page never drops below 1.
                    if(page>1)
                        page--;

                }
            }
        });

    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Product getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; reused views skip this step.
            convertView = LayoutInflater.from(context).inflate(R.layout.product_item_adapter_select, null);
        }

        final Product product = getItem(position);

        String _productName = product.product_name;
        SoinMediumTextView productName = convertView.findViewById(R.id.name);
        productName.setText(_productName);

        // Price is made visible first because a reused view may have been hidden for an item
        // without a price; a null or empty price hides it.
        convertView.findViewById(R.id.price).setVisibility(View.VISIBLE);
        if(product.product_price!=null) {
            if (product.product_price.equals("")) {
                convertView.findViewById(R.id.price).setVisibility(View.GONE);
            } else
                ((SoinMediumTextView) convertView.findViewById(R.id.price)).setText(product.product_price);
        }else
            convertView.findViewById(R.id.price).setVisibility(View.GONE);

        String _productImageUrl = product.product_image_url;

        ImageView productImage = convertView.findViewById(R.id.image);
        // The placeholder is set before the load so a reused view does not show the previous
        // product's image while the new one arrives.
        productImage.setImageResource(R.drawable.default_image);
        Ion.with(context)
                .load(_productImageUrl.replace("https","http"))
                .withBitmap()
                .smartSize(false)
                .intoImageView(productImage);
        // A new listener is set on every call so it captures this position's product, not one from
        // an earlier bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToProductDetail = new Intent(context,ProductActivity.class);
                String prid = product.product_id;

                goToProductDetail.putExtra("Section",Section);
                goToProductDetail.putExtra("prid",prid);
                goToProductDetail.putExtra("product_id",prid);
                goToProductDetail.putExtra("urlImage",product.product_image_url);
                goToProductDetail.putExtra("name",product.product_name);

                context.startActivity(goToProductDetail);
            }
        });
        // Loads the next page when the last item is shown and the previous page has arrived
        if(position == getCount()-1) {
            // page++ makes page differ from page_aux until the response arrives, so drawing the
            // last item again does not start a second load.
            if (page == page_aux) {
                page++;
                setupgrid();
            }
        }
        return convertView;
    }
}
