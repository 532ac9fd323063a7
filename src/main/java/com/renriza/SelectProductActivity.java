/*
 * Shows a two-column product grid for a company subsidiary, headed by a blurred image, a name and
 * an optional category, all taken from intent extras. onCreate copies the subsidiary id, user id,
 * company flag and catid into AdapterSelectProduct's fields, then attaches the adapter to the
 * GridView and calls setupgrid, so the adapter already holds those values when it fills the grid.
 * The back button finishes the screen.
 */
package com.renriza;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.renriza.adapters.AdapterSelectProduct;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.utils.FilterImage;

public class SelectProductActivity extends Activity implements View.OnClickListener {

    static int pag = 1;
    ImageView imgContent;
    RelativeLayout backButton;
    AdapterSelectProduct AdpGr;

    String coid,bid,companysubsidiary_url="",companysubsidiary_name="";
    SoinMediumTextView companyName,subCategoryName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
        setContentView(R.layout.activity_select_product);


        // The back label uses an icon font from assets; the character set below is a glyph in that
        // font, not readable text.
        Typeface fonts = Typeface.createFromAsset(getApplicationContext().getAssets(), "icomoon.ttf");
        TextView backIcon = (TextView) findViewById(R.id.text_back);
        backIcon.setTypeface(fonts);
        backIcon.setText("\ue9f7");

        Bundle extras = getIntent().getExtras();


        imgContent = findViewById(R.id.img_content);
        companyName = findViewById(R.id.company_name);
        subCategoryName = findViewById(R.id.company_category);
        subCategoryName.setText("");
        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        // The adapter is created even without extras, but it is attached and filled only inside
        // the extras branch.
        AdpGr = new AdapterSelectProduct(this);

        if (extras != null) {
            coid= extras.getString("coid");
            // These adapter fields must be set before setupgrid runs further down.
            AdpGr.companysubsidiary_id= extras.getString("companysubsidiary_id");
            AdpGr.user_id= extras.getString("user_id","");
            companysubsidiary_url= extras.getString("companysubsidiary_url");
            companysubsidiary_name= extras.getString("companysubsidiary_name");
            AdpGr.fromCompany= extras.getBoolean("fromCompany");
            AdpGr.catid = extras.getString("catid");
            // bid falls back to null when absent.
            bid = extras.getString("bid",null);

            // The header image loads only for a non-empty URL; otherwise imgContent keeps its
            // layout default.
            if (companysubsidiary_url!=null && !companysubsidiary_url.equals("")){
                Log.d("URL", companysubsidiary_url);
                printImage(companysubsidiary_url);
            }
            if (companysubsidiary_name!=null && !companysubsidiary_name.equals("")){
                Log.d("NAME", companysubsidiary_name);
                companyName.setText(companysubsidiary_name);
            }

            // The category row is hidden when the extra is missing or empty and shown with its
            // text otherwise.
            if (extras.getString("companysubsidiary_category")!=null){
                if (!extras.getString("companysubsidiary_category").equals("")){
                    subCategoryName.setText(extras.getString("companysubsidiary_category"));
                }
                else{
                    subCategoryName.setVisibility(View.GONE);
                }
            }
            else{
                subCategoryName.setVisibility(View.GONE);
            }

            GridView GV=(GridView) findViewById(R.id.grid);
            GV.setNumColumns(2);
            GV.setAdapter(AdpGr);
            // Called after setAdapter so the grid is attached when the adapter loads its items.
            AdpGr.setupgrid();
        }

    }

    public void printImage(String fotourl){


        // Loads the bitmap asynchronously. In the callback it passes the bitmap and 25 to
        // FilterImage.getBlurredBitmap and shows the result in imgContent.
        Ion.with(this)
                .load(fotourl)
                .withBitmap()
                .smartSize(true)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        Bitmap bmp = FilterImage.getBlurredBitmap(SelectProductActivity.this,result,25);
                        imgContent.setImageBitmap(bmp);
                    }
                });

    }

    @Override
    protected void onPause(){
        // Exit animation matches the slide set in onCreate.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_left);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button is handled. It calls onBackPressed and then finish.
        if (id == R.id.button_back) {
            onBackPressed();
            finish();
        }
    }
}
