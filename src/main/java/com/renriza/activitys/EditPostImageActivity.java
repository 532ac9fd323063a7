/*
 * Lets the user crop, rotate and adjust the brightness and contrast of an image passed in as a URI
 * string extra, then saves the edit and hands the saved URI to a static callback before closing.
 * onCreate loads the image into the crop view. It wires four tool icons, three seek bars and an
 * aspect-ratio list to this activity, which is the single listener for all of them. Tapping a tool
 * icon shows only that tool's panel and tints its icon. Seek bars update the preview on every step
 * and pass the value to the bitmap when the drag ends. Saving crops into the same URI the image
 * was loaded from.
 */
package com.renriza.activitys;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.renriza.R;
import com.renriza.adapters.AspectRatioPreviewAdapter;
import com.renriza.cropiwa.AspectRatio;
import com.renriza.cropiwa.CropIwaView;
import com.renriza.cropiwa.config.ConfigChangeListener;
import com.renriza.cropiwa.config.CropIwaSaveConfig;
import com.renriza.utils.Alert;

/*
Activity para realizar modificaciones a la imagen del post a enviar
 */
public class EditPostImageActivity extends AppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, AspectRatioPreviewAdapter.OnNewSelectedListener, ConfigChangeListener
{

    /**
     * Static, so every instance shares it, and the caller must set it before this activity saves;
     * when it is null the saved URI is dropped and the activity still finishes.
     */
    public static ListenerCorppedImage listenerAfterCrop;

    //imagen recibida para editar
    Uri imageUri = null;
    /**
     * Every tool, seek bar and the save button act on this view, so it must be looked up before
     * any listener can fire.
     */
    private CropIwaView cropView;
    //vista con los radios para cambiar la forma de la imagen
    RecyclerView aspectRecyclerView;
    //seeks de contraste y brillo
    @SuppressLint("StaticFieldLeak")
    public static SeekBar contrastSeekBar;
    /**
     * The midpoint of this bar's range is the neutral value the brightness revert button restores.
     */
    private SeekBar brightnessSeekBar;
    //botones de las herramientas de edicion
    ImageView cropImage;
    ImageView rotateImage;
    ImageView brightnessImage;
    ImageView contrastImage;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id looked up below; a missing id gives null and the
        // later calls on it would throw.
        setContentView(2131492907);

        aspectRecyclerView = findViewById(R.id.fixed_ratio_list);

        SeekBar rotateSeekBar = findViewById(R.id.edit_image_seek_rotate);
        // This assigns the static field, so the bar from the most recently created instance
        // replaces any earlier one.
        contrastSeekBar = findViewById(R.id.edit_image_seek_contrast);
        brightnessSeekBar = findViewById(R.id.edit_image_seek_brightness);

        //recuperar la imagen del intent
        Bundle extras = getIntent().getExtras();
        // With no extras imageUri stays null, and the check below closes the screen.
        if(extras!=null)
        {
            // The image location arrives as a string under the key urlImage and is parsed into a
            // Uri.
            this.imageUri = Uri.parse(extras.getString("urlImage"));
        }


        //verificamos si la imagen es valida
        cropView = findViewById(R.id.crop_view);

        // Both null and an empty URI string are rejected. finish() does not return from onCreate,
        // so the adapter and listener setup below still runs on a screen that is closing.
        if(imageUri==null || imageUri.toString().equals(""))
        {
            Alert.INSTANCE.toast("Ocurrio un error al obtener imagen!");
            finish();
        }
        else
        {
            cropView.setImageUri(imageUri);

        }

        // The ratio list scrolls horizontally, and its adapter reports each pick back through
        // onNewAspectRatioSelected.
        AspectRatioPreviewAdapter adapter = new AspectRatioPreviewAdapter();
        adapter.setListener(this);
        aspectRecyclerView.setLayoutManager(new LinearLayoutManager(cropView.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        aspectRecyclerView.setAdapter(adapter);

        // Makes onConfigChanged run whenever the crop view's image configuration changes.
        cropView.configureImage().addConfigChangeListener(this);

        findViewById(R.id.button_save).setOnClickListener(this);
        cropImage = findViewById(R.id.edit_image_crop);
        // The crop tool starts highlighted with the same tint that onClick gives to whichever tool
        // is active.
        cropImage.setColorFilter(Color.parseColor("#FF009EA7"));
        rotateImage = findViewById(R.id.edit_image_rotate);
        brightnessImage = findViewById(R.id.edit_image_brightness);
        contrastImage = findViewById(R.id.edit_image_contrast);

        // Every button routes to onClick, which tells them apart by view id.
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.edit_image_crop).setOnClickListener(this);
        findViewById(R.id.edit_image_rotate).setOnClickListener(this);
        findViewById(R.id.edit_image_brightness).setOnClickListener(this);
        findViewById(R.id.edit_image_contrast).setOnClickListener(this);
        findViewById(R.id.edit_image_button_rotate).setOnClickListener(this);
        findViewById(R.id.edit_image_button_revert_contrast).setOnClickListener(this);
        findViewById(R.id.edit_image_button_revert_brightness).setOnClickListener(this);

        // All three bars share this activity as listener; onProgressChanged and
        // onStopTrackingTouch switch on the bar's id.
        rotateSeekBar.setOnSeekBarChangeListener(this);

        contrastSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);


    }



    @Override
    public void onNewAspectRatioSelected(AspectRatio aspectRatio)
    {
        // Called by the adapter registered in onCreate; the new ratio reaches the overlay only
        // once apply() runs.
        cropView.configureOverlay().setAspectRatio(aspectRatio).apply();
    }

    @Override
    public void onConfigChanged() {
        Math.max(1, cropView.configureImage().getScale() * 100);
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.button_save:
                // The crop targets the same Uri the image was loaded from, written as a PNG at
                // quality 100.
                Uri saveUri = this.imageUri;
                cropView.crop(new CropIwaSaveConfig.Builder(saveUri)
                        .setCompressFormat(Bitmap.CompressFormat.PNG)
                        .setQuality(100).build());

                // On success the saved Uri goes to the static callback; any exception it throws is
                // printed and swallowed so finish() is still reached.
                cropView.setCropSaveCompleteListener(new CropIwaView.CropSaveCompleteListener() {
                    @Override
                    public void onCroppedRegionSaved(Uri bitmapUri)
                    {
                        if(listenerAfterCrop!=null)
                        {
                            try {
                                listenerAfterCrop.onCroppedImage(bitmapUri);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        finish();
                    }
                });

                // On failure the screen stays open, so the user can try again, and a toast shows a
                // string resource.
                cropView.setErrorListener(new CropIwaView.ErrorListener() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Alert.INSTANCE.toast(getString(2131755203));
                    }
                });

                break;
            case R.id.edit_image_crop:
                // Each tool case shows exactly one panel (the ratio list or one of the three
                // seek-bar layouts), hides the other three and tints only its own icon, so all
                // four cases must be changed together when a tool is added.
                aspectRecyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.edit_image_rotation_layout).setVisibility(View.GONE);
                findViewById(R.id.edit_image_contrast_layout).setVisibility(View.GONE);
                findViewById(R.id.edit_image_brightness_layout).setVisibility(View.GONE);
                cropImage.setColorFilter(Color.parseColor("#FF009EA7"));
                rotateImage.setColorFilter(Color.parseColor("#FFFFFF"));
                brightnessImage.setColorFilter(Color.parseColor("#FFFFFF"));
                contrastImage.setColorFilter(Color.parseColor("#FFFFFF"));
                // Only crop mode draws the grid, in white; the other modes turn it off.
                cropView.configureOverlay().setShouldDrawGrid(true).apply();
                cropView.configureOverlay().setGridColor(Color.parseColor("#FFFFFF")).apply();
                break;
            case R.id.edit_image_rotate:
                aspectRecyclerView.setVisibility(View.GONE);
                findViewById(R.id.edit_image_rotation_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_image_contrast_layout).setVisibility(View.GONE);
                findViewById(R.id.edit_image_brightness_layout).setVisibility(View.GONE);
                cropImage.setColorFilter(Color.parseColor("#FFFFFF"));
                rotateImage.setColorFilter(Color.parseColor("#FF009EA7"));
                brightnessImage.setColorFilter(Color.parseColor("#FFFFFF"));
                contrastImage.setColorFilter(Color.parseColor("#FFFFFF"));
                cropView.configureOverlay().setShouldDrawGrid(false).apply();
                cropView.configureOverlay().setGridColor(2131099913).apply();
                break;
            case R.id.edit_image_button_rotate:
                // Passes a fixed 90 degrees, regardless of where the rotation seek bar stands.
                cropView.setRotationByAngle(90);
                break;
            case R.id.edit_image_brightness:
                aspectRecyclerView.setVisibility(View.GONE);
                findViewById(R.id.edit_image_rotation_layout).setVisibility(View.GONE);
                findViewById(R.id.edit_image_contrast_layout).setVisibility(View.GONE);
                findViewById(R.id.edit_image_brightness_layout).setVisibility(View.VISIBLE);
                cropImage.setColorFilter(Color.parseColor("#FFFFFF"));
                rotateImage.setColorFilter(Color.parseColor("#FFFFFF"));
                brightnessImage.setColorFilter(Color.parseColor("#FF009EA7"));
                contrastImage.setColorFilter(Color.parseColor("#FFFFFF"));
                cropView.configureOverlay().setShouldDrawGrid(false).apply();
                cropView.configureOverlay().setGridColor(2131099913).apply();
                break;
            case R.id.edit_image_contrast:
                aspectRecyclerView.setVisibility(View.GONE);
                findViewById(R.id.edit_image_rotation_layout).setVisibility(View.GONE);
                findViewById(R.id.edit_image_contrast_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_image_brightness_layout).setVisibility(View.GONE);
                cropImage.setColorFilter(Color.parseColor("#FFFFFF"));
                rotateImage.setColorFilter(Color.parseColor("#FFFFFF"));
                brightnessImage.setColorFilter(Color.parseColor("#FFFFFF"));
                contrastImage.setColorFilter(Color.parseColor("#FF009EA7"));
                cropView.configureOverlay().setShouldDrawGrid(false).apply();
                cropView.configureOverlay().setGridColor(2131099913).apply();
                break;
            // A programmatic setProgress never triggers onStopTrackingTouch, so the revert cases
            // call the bitmap methods themselves.
            case R.id.edit_image_button_revert_contrast:
                // Neutral contrast is the bar's midpoint scaled like onProgressChanged: with a max
                // of 200, 200/2 = 100 in integer math, then 100/100.0f = 1.0. The setProgress that
                // follows also fires onProgressChanged when the value changes.
                cropView.setContrast(contrastSeekBar.getMax()/2/100.0f);
                cropView.contrastBitmap(contrastSeekBar.getMax()/2/100.0f);
                contrastSeekBar.setProgress(brightnessSeekBar.getMax()/2);
                break;
            case R.id.edit_image_button_revert_brightness:
                // Brightness is passed unscaled, so the neutral value is the raw midpoint, e.g.
                // 100 for a max of 200.
                cropView.setBrightness(brightnessSeekBar.getMax()/2);
                cropView.brightnessBitmap((brightnessSeekBar.getMax()/2));
                brightnessSeekBar.setProgress(brightnessSeekBar.getMax()/2);
                break;
        }

    }




    /**
     * Runs on every step of a drag and on programmatic setProgress calls; it updates only the live
     * values and leaves the bitmap calls to onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
    {
        switch (seekBar.getId())
        {
            case R.id.edit_image_seek_rotate:
                cropView.setRotationByAngle(progress);
                break;
            case R.id.edit_image_seek_contrast:
                // Contrast progress is divided by 100, so progress 150 becomes 1.5f; rotation and
                // brightness use the raw progress.
                cropView.setContrast(progress/100.0f);
                break;
            case R.id.edit_image_seek_brightness:
                cropView.setBrightness(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Runs once when the finger lifts, passing the bar's final progress to the bitmap with the
     * same scaling as onProgressChanged.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        switch (seekBar.getId())
        {
            case R.id.edit_image_seek_rotate:
                cropView.rotateBitmap(seekBar.getProgress());
                break;
            case R.id.edit_image_seek_contrast:
                cropView.contrastBitmap((seekBar.getProgress()/100.0f));
                break;
            case R.id.edit_image_seek_brightness:
                cropView.brightnessBitmap(seekBar.getProgress());
                break;
        }
    }


    /**
     * Receives the Uri of the saved crop from onCroppedRegionSaved, just before this activity
     * finishes.
     */
    public interface ListenerCorppedImage
    {
        //se ejecuta una vez se corto la imagen
        void onCroppedImage(Uri uri);
    }


}
