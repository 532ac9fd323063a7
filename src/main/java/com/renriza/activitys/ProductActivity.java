/*
 * Shows one product: onCreate sets up the icon font, views and click handlers, then reads
 * product_id and urlImage from the intent and calls getProduct, which fetches product and photo
 * data with Ion. When the response arrives, getProduct fills ListPhotos, the chat flag and
 * Product, and then printInfo binds the text. printInfo also starts a bitmap load whose Palette
 * sets rgb and the dot colours, builds one indicator dot per photo, and wires a horizontal photo
 * list that snaps to one photo at a time. selector repaints the dots whenever the visible photo
 * changes, and onClick hands ListPhotos and rgb to ProductPhotosActivity through its static fields
 * for the full-screen view.
 */
package com.renriza.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.adapters.ProductPhotoAdapter;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.model.Product;
import com.renriza.model.ProductPhoto;
import com.renriza.singletons.DataUser;

import java.util.ArrayList;
import java.util.Objects;

public class ProductActivity extends AppCompatActivity implements View.OnClickListener{

    String product_id,url_image;
    SoinRomanTextView product_name,product_description,product_price,product_website;
    RelativeLayout product_website_container;
    Product Product;
    /**
     * Set in getProduct when product_chatbox is "1"; printInfo then relabels the website row.
     */
    boolean isChatBot=false;
    ArrayList<ProductPhoto>ListPhotos=new ArrayList<>();
    LinearLayoutManager horizontalLayoutManagaer;
    /**
     * Horizontal scroll offset at the previous idle state, compared with the current offset to
     * tell which way the user scrolled.
     */
    int scrollPos=0;
    /**
     * Null until the palette callback in printInfo runs; while it is null, selector and the dot
     * builder use the dark indicator drawables.
     */
    public Palette palette;
    /**
     * Dominant swatch colour, 0 until the palette is ready; it is passed to the photo viewer as
     * its background colour.
     */
    int rgb=0;
    /**
     * Holds one dot per entry of ListPhotos in the same order, so selector can index both lists
     * with the same i.
     */
    ArrayList<ImageView>ViewIndicatorArray= new ArrayList<>();
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        Typeface mTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "icomoon.ttf");
        TextView backIcon = (TextView) findViewById(R.id.image_back);
        backIcon.setTypeface(mTypeface);
        backIcon.setText("\ue9f7");

        TextView chatIcon = (TextView) findViewById(R.id.image_chat);
        chatIcon.setTypeface(mTypeface);
        chatIcon.setText("\ue902");

        TextView full_image = (TextView) findViewById(R.id.image_full);
        full_image.setTypeface(mTypeface);
        full_image.setText("\ue9fd");

        Bundle bundle=getIntent().getExtras();
        product_name = (SoinRomanTextView)findViewById(R.id.product_name);
        product_description = (SoinRomanTextView)findViewById(R.id.product_description);
        product_price = (SoinRomanTextView)findViewById(R.id.product_price);
        product_website_container = (RelativeLayout)findViewById(R.id.product_website_container);
        product_website = (SoinRomanTextView)findViewById(R.id.product_website);
        product_website.setText(R.string.heigh_light);
        findViewById(R.id.product_website_container).setOnClickListener(this);
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_zoom).setOnClickListener(this);
        // Without extras neither id is set and no request is made, so the loader stays on screen.
        if(bundle!=null){
            product_id = bundle.getString("product_id");
            url_image = bundle.getString("urlImage");
            getProduct();
        }
    }

    public void getProduct() {
        // The request URL carries the user id and token from DataUser and the product id as path
        // segments.
        String url= "https://service.example/ws/index.php/service/ws/ws_id/111/uid/"+DataUser.Companion.getInstance().getUserId()+"/token/"+DataUser.Companion.getInstance().getToken()+"/vrs/2/data_product/1/data_photos/1/product_id/" + product_id;
        Ion.with(this).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>(){
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null) {
                    ListPhotos = JSONManager.Companion.productPhotos(result);
                    // fall back to the image passed in the intent when the product has no photos
                    if (Objects.requireNonNull(ListPhotos).size() == 0) {
                        ProductPhoto productPhoto = new ProductPhoto();
                        productPhoto.productphoto_image_url = url_image;
                        productPhoto.productphoto_id = "0";
                        productPhoto.productphoto_product_id = product_id;
                        ListPhotos.add(productPhoto);
                    }
                    // Reads ws_response.user.data_product.product.product_chatbox; only the exact
                    // string "1" turns on the chat label.
                    if (result.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_product").getAsJsonObject("product").get("product_chatbox").getAsString().equals("1"))
                        isChatBot = true;
                    Product = JSONManager.Companion.product(result);
                    printInfo();
                } else {
                    // On a network or parse failure the loader is hidden and a toast is shown, and
                    // the product views stay empty.
                    findViewById(R.id.service_loader_container).setVisibility(View.GONE);
                    Toast.makeText(ProductActivity.this, R.string.error_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void printInfo(){
        // Must run after Product and ListPhotos are set, because it reads both.
        findViewById(R.id.service_loader_container).setVisibility(View.GONE);
        product_name.setText(Product.product_name);
        product_description.setText(Product.product_description);
        // A null price hides the price row; an empty string is still set as the text.
        if(Product.product_price!=null)
            product_price.setText(Product.product_price);
        else
            product_price.setVisibility(View.GONE);

        // The website row is shown only for a non-empty link. With the chat flag its label
        // changes, while a tap still opens product_website.
        if(Product.product_website!=null&&!Product.product_website.equals("")){
            if(isChatBot)
                product_website.setText("Accede al ChatBot");
            product_website_container.setOnClickListener(this);
        }else{
            product_website_container.setVisibility(View.GONE);
        }

        String urlImage =Product.product_image_url;
        urlImage=urlImage.replace("https","http");
        Ion.with(MyApplication.Companion.getAppContext()).load(urlImage).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {
                if(e==null){
                    // Palette extraction runs asynchronously, so the dots built below start out
                    // with the dark drawables and are recoloured by the selector call once the
                    // dominant swatch is known.
                    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener(){
                        public void onGenerated(Palette palette) {
                            try {
                                ProductActivity.this.palette = palette;
                                // requireNonNull throws when there is no dominant swatch, and the
                                // catch then skips the recolouring. The position is clamped to 0
                                // because findFirstVisibleItemPosition returns -1 when no item is
                                // laid out.
                                rgb=Objects.requireNonNull(palette.getDominantSwatch()).getRgb();
                                selector(Math.max(0, horizontalLayoutManagaer.findFirstVisibleItemPosition()));
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        final LinearLayout indicator = (LinearLayout)findViewById(R.id.indicator);
        for(int i=0;i<ListPhotos.size();i++){
            ImageView view = new ImageView(ProductActivity.this);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Each dot is a square as tall as the indicator row's current height.
            view.setLayoutParams(new LinearLayout.LayoutParams(indicator.getHeight(),indicator.getHeight()));
            if(palette!=null){
                // A lightness below 0.5 means a dark dominant colour, so light dots are used; in
                // every branch the first dot starts active.
                if(Objects.requireNonNull(palette.getDominantSwatch()).getHsl()[2] < 0.5)
                    view.setImageResource(i==0?R.drawable.indicador_light_active:R.drawable.indicador_light_inactive);
                else
                    view.setImageResource(i==0?R.drawable.indicador_dark_active:R.drawable.indicador_dark_inactive);
            }else
                view.setImageResource(i==0?R.drawable.indicador_dark_active:R.drawable.indicador_dark_inactive);
            ViewIndicatorArray.add(view);
            indicator.addView(view);
        }

        horizontalLayoutManagaer= new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView horizontalRecyclerView = (RecyclerView)findViewById(R.id.list_photos);
        horizontalRecyclerView.setHasFixedSize(false);
        horizontalRecyclerView.setLayoutManager(horizontalLayoutManagaer);
        ProductPhotoAdapter horizontalAdapter = new ProductPhotoAdapter(ListPhotos,this);
        horizontalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    // snap to the photo in the direction of the last scroll
                    int pos;
                    // Example: with scrollPos 600 and an offset of 450 now, the list moved back,
                    // so the first visible photo is chosen; an offset of 750 picks the last
                    // visible photo instead.
                    int scroll = recyclerView.computeHorizontalScrollOffset();
                    if(scrollPos>scroll)
                        pos =horizontalLayoutManagaer.findFirstVisibleItemPosition();
                    else
                        pos =horizontalLayoutManagaer.findLastVisibleItemPosition();
                    try{
                        recyclerView.smoothScrollToPosition(pos);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // Marks the snapped photo's dot as active and stores the offset for the next
                    // comparison.
                    selector(pos);
                    scrollPos=scroll;
                }
            }
        });
        horizontalRecyclerView.setAdapter(horizontalAdapter);
    }
    /**
     * Makes the dot at index id active and every other dot inactive. It uses light drawables when
     * the swatch lightness is under 0.5, and dark ones otherwise or while palette is null. For
     * example, id 2 with three photos activates only the third dot.
     */
    public void selector(int id){
        for(int i=0;i<ListPhotos.size();i++){
            if(palette!=null && Objects.requireNonNull(palette.getDominantSwatch()).getHsl()[2] < 0.5)
                ViewIndicatorArray.get(i).setImageResource(id==i?R.drawable.indicador_light_active:R.drawable.indicador_light_inactive);
            else
                ViewIndicatorArray.get(i).setImageResource(id==i?R.drawable.indicador_dark_active:R.drawable.indicador_dark_inactive);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_back:{
                finish();
            }break;
            case R.id.button_zoom:{
                Intent intent = new Intent(this,ProductPhotosActivity.class);
                // The data goes through static fields rather than intent extras, so they are set
                // before startActivity; the viewer clears ListPhotos in its onPause.
                ProductPhotosActivity.ListPhotos=ListPhotos;
                ProductPhotosActivity.rgb=rgb;
                startActivity(intent);
            }break;
            case R.id.product_website_container:{
                if(Product!=null)
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Product.product_website.contains("http")?Product.product_website:"http://"+Product.product_website)));
            }
        }
    }
}
