/*
 * Composes a post from a photo, GIF, local video or YouTube link, which arrives either as extras
 * from inside the app or as an ACTION_SEND share from another app. onCreate sizes the screen and
 * wires the views. If no location is cached it starts ServiceBoot, and it preloads thematics,
 * durations and followings into the DataLocation and DataUser singletons. It then branches on the
 * intent to showImage, loopingVideo with imageVideo, or functionShareTube. The fields urlImage,
 * urlVideo, urlGif, urlToSend and type hold the chosen media. The zone, following and private
 * buttons read that state when they build the Intent for PostOptionsActivity with to_publish "2",
 * "1" or "0". Photos get an EditImageFragment whose edited Uri replaces the original on send, and
 * which hides or shows the toolbars through the eventparent callbacks.
 */
package com.renriza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.fivehundredpx.android.blur.BlurringView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.compressor.Compressor;
import com.renriza.customviews.SoinLightEditText;
import com.renriza.customviews.SoinRomanEditText;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.fragment.EditImageFragment;
import com.renriza.model.DataManagerServiceBoot;
import com.renriza.services.ServiceBoot;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.utils.Alert;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own click listener for the audience buttons, the post button and the text
 * layout. Through eventparent, EditImageFragment can hide and restore the photo options and
 * toolbar while the user edits.
 */
public class PostTockActivity extends AppCompatActivity implements View.OnClickListener, EditImageFragment.eventparent{
    // Atributos de vistas
    protected RelativeLayout buttonPost, buttonNoSound, buttonYouTube;
    protected SoinRomanEditText postTockText;
    protected SoinLightEditText postTockTextAux;
    protected SoinRomanTextView postTockUrl;
    protected VideoView videoView;
    protected ImageView gifView;
    protected ImageView imageVideoView;
    protected BlurringView blurringView;
    private RelativeLayout buttonBack;
    /**
     * Screen size in pixels, filled by sizeScreen at the start of onCreate; showImage reads it to
     * scale the loaded bitmap so it fits the screen width or height.
     */
    static Point size = new Point();
    ImageView imgContent;
    Uri urlImage;
    Uri urlGif;
    Uri urlVideo;
    Uri urlToSend;
    /**
     * Stays null unless showImage received a URL without ".gif" or ".mp4"; every use checks for
     * null first, and when it is set its edited Uri replaces the original one when a photo is
     * sent.
     */
    EditImageFragment fragmentEditImage = null;
    String textToSend = "";
    /**
     * Holds "photo", "video", "gif" or "youtube" once a media branch runs, and stays empty
     * otherwise; the zone and following buttons rewrite "youtube" to "video" before sending, while
     * the private button sends it unchanged.
     */
    String type = "";
    /**
     * Static, so it outlives this activity; it is set to true only after a YouTube title has been
     * fetched.
     */
    public static boolean youtube = false;
    /**
     * Thumbnail address built by functionShareTube from the YouTube video id.
     */
    String url;
    /**
     * duration receives the VideoView length in milliseconds each time the video is prepared.
     */
    int duration = 0, current = 0, aux = 0;
    /**
     * Created during field initialisation on the main thread, so runnables posted to it run on the
     * UI thread after the current click has been handled.
     */
    Handler handler = new Handler();
    /**
     * Kept so the anonymous Runnables in onClick can use the activity as the Context for the
     * Intent and the snackbar.
     */
    Activity activity;
    /**
     * Static marker set to 2 on both the YouTube-extra path and the shared-text path.
     */
    public static int parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before any image can load, so the callbacks in showImage always see a filled size.
        sizeScreen();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(2130771990, 2130771996);
        setContentView(2131492929);
        activity = this;
        // Inicializando la variable de layout de botón de publicación
        buttonPost = (RelativeLayout) findViewById(R.id.button_post);
        // Inicializando las variables de vistas
        imgContent = (ImageView) findViewById(R.id.tock_image);
        videoView = (VideoView) findViewById(R.id.video_view);
        gifView = (ImageView) findViewById(R.id.gif_view);
        imageVideoView = (ImageView) findViewById(R.id.image_video_view);
        postTockText = (SoinRomanEditText) findViewById(R.id.post_tock_text);
        postTockTextAux = (SoinLightEditText) findViewById(R.id.tock_post_text);
        postTockUrl = (SoinRomanTextView) findViewById(R.id.tock_post_url);
        buttonNoSound = (RelativeLayout) findViewById(R.id.button_sound);
        buttonYouTube = (RelativeLayout) findViewById(R.id.button_youtube);
        // Seteando listener a los botones del menu de muro, siguiendo y privado para continuar con las publicaciones
        findViewById(R.id.button_following).setOnClickListener(this);
        findViewById(R.id.button_zone).setOnClickListener(this);
        findViewById(R.id.button_private).setOnClickListener(this);
        // Seteando el listener al layout padre de los botones de texto a publicar
        findViewById(R.id.post_text_layout).setOnClickListener(this);
        // Validando si la localizacion tiene zona y sus permisos para posteo tipo muro locales
        findViewById(R.id.button_zone).setVisibility(DataLocation.Companion.getInstance().getZone() == null ? View.VISIBLE : DataLocation.Companion.getInstance().getZone().company_permission_post.equals("1") ? View.VISIBLE : View.GONE);
        blurringView = (BlurringView) findViewById(R.id.rb_blur_view);

        // Without a cached location, ServiceBoot is started with isInitInMain false. From Android
        // O on, a background start must use startForegroundService.
        if (DataManagerServiceBoot.getInstance().getLocation() == null) {
            Intent intent = new Intent(this, ServiceBoot.class);
            intent.putExtra("isInitInMain", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }

        // Actualizando las duraciones
        getDurations();
        // Inicializando el botón de retroceso y su listener
        buttonBack = (RelativeLayout) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Inicializando Intent y variables necearias para la validación de tipo de publicación a realizar
        Intent intent = getIntent();
        String action = intent.getAction();
        // This local type is the intent's MIME type and shadows the field, which is why the media
        // branches write this.type explicitly.
        String type = intent.getType();
        Bundle bund = intent.getExtras();
        // Validando si se intenta mostrar a partir de un intent
        if (bund != null && !Intent.ACTION_SEND.equals(action)) {
            // Validando si hay contenido de texto
            if (bund.getString("tock_content") != null && !bund.getString("tock_content").equals("")) {
                textToSend = bund.getString("tock_content");
                postTockText.setText(textToSend);
                postTockTextAux.setText(textToSend);
            }
            // Validando si tiene contenido en su url
            if (bund.getString("url") != null) {
                // Validando si el tipo es imagen
                if (bund.getString("url") != null&&!bund.getString("url").equals("")&&bund.getString("type").equals("photo")) {

                    urlToSend = urlImage = Uri.parse(bund.getString("url"));
                    // Tomando y mostrando imagen a editar
                    showImage(urlToSend);
                    this.type = "photo";
                }
                // Validando si el tipo es video
                else if(!bund.getString("url").equals("")&&bund.getString("url") != null&&bund.getString("type").equals("video")) {

                    // Haciendo visible el layout de texto de publicación
                    findViewById(R.id.post_text_layout).setVisibility(View.VISIBLE);
                    // Validando si el video es de youtube
                    if(bund.getString("url").contains("youtu")) {
                        parent = 2;
                        // Mostrando botones de layout y evaluando la comprobación de seleccion de sonido en false
                        findViewById(R.id.video_container).setVisibility(View.VISIBLE);
                        findViewById(R.id.video_options).setVisibility(View.VISIBLE);
                        findViewById(R.id.photo_options).setVisibility(View.GONE);
                        buttonNoSound.setVisibility(View.GONE);
                        buttonYouTube.setVisibility(View.VISIBLE);
                        // Tomando url e imagen
                        urlImage = Uri.parse(bund.getString("url"));
                        urlToSend = Uri.parse(bund.getString("url"));
                        urlVideo = Uri.parse(bund.getString("url"));
                        // Ocultando controles de reproducción de video
                        findViewById(R.id.video_controls).setVisibility(View.GONE);
                        // Envia a la función functionShareTube para aplicar servicio api de youtube y tomar el título
                        functionShareTube("https://youtu.be/" + urlImage.toString().replace("https://img.youtube.com/vi/","").replace("/0.jpg",""));
                    } else {
                        // Validando si el video no es de youtube
                        // Tomando urlVideo para reproducir el video
                        urlToSend = urlVideo = Uri.parse(bund.getString("url"));
                        // Reproduciendo el video en bucle
                        loopingVideo(urlToSend);
                        // Tomando y asignando la imagen del video
                        if(bund.getString("urlImage") != null && !bund.getString("urlImage").equals("")) {
                            Log.d("TOCKT: URLIMAGE","NEW URL: " + bund.getString("urlImage"));
                            urlImage = Uri.parse(bund.getString("urlImage"));
                            Ion.with(PostTockActivity.this).load(bund.getString("urlImage")).withBitmap().smartSize(false).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                                public void onCompleted(Exception e, Bitmap result1) {
                                    if (e == null) {
                                        ViewGroup.LayoutParams vlp = imgContent.getLayoutParams();
                                        vlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        vlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                        imgContent.setLayoutParams(vlp);
                                        imgContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        blurringView.setVisibility(View.VISIBLE);
                                        imgContent.setImageBitmap(result1);
                                        blurringView.setBlurredView(imgContent);
                                    }
                                }
                            });
                        }
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(getApplicationContext(), Uri.parse(bund.getString("url")));
                        try {
                            mediaMetadataRetriever.release();
                        } catch (IOException ignored) {
                        }
                        // Draws a frame of the local video into imgContent as the blurred
                        // background.
                        imageVideo(urlVideo);
                        this.type = "video";
                    }
                }
                else if(bund.getString("url") != null && !bund.getString("url").equals("") && bund.getString("type").equals("gif")) {
                    // Asigna el Uri
                    urlGif = Uri.parse(bund.getString("url"));
                    urlToSend = urlGif;
                    this.type = "gif";
                    // Hace visible el gifView
                    gifView.setVisibility(View.VISIBLE);
                    // smartSize(false) stops Ion from downsampling the image to the view size.
                    Ion.with(PostTockActivity.this).load(urlGif.toString().replace("https", "http")).withBitmap().smartSize(false).intoImageView(gifView);
                }
            }
        }
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // Validando si el intent trae texto
            if ("text/plain".equals(type)) {
                parent = 2;
                findViewById(R.id.video_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_options).setVisibility(View.VISIBLE);
                findViewById(R.id.photo_options).setVisibility(View.GONE);
                buttonNoSound.setVisibility(View.GONE);
                buttonYouTube.setVisibility(View.VISIBLE);
                findViewById(R.id.video_controls).setVisibility(View.GONE);
                // The shared text is treated as a possible link and parsed by functionShareTube.
                handleSendText(intent);
            }
            // Validando si el intent trae imagen
            else if (type.startsWith("image/")) {
                Log.d("TOCKT: SHARED IMAGE", getRealPathFromURI(Uri.parse(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString())));
                MainActivity.galeryTaken = true;
                urlToSend = urlImage = Uri.parse(getRealPathFromURI(Uri.parse(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString())));
                showImage(urlToSend);
                this.type = "photo";
            }
        }
        // Seteando el listener al botón de post para mostrar las opciones de publicación
        buttonPost.setOnClickListener(this);
    }

    /**
     * Asks the content resolver for the DATA column of the first row. If there is no cursor, no
     * row or no such column, it falls back to the Uri's own path. The cursor is closed on every
     * path where it exists.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        String result;
        if(cursor == null){
            result = contentUri.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = (cursor.moveToFirst() && idx >= 0) ? cursor.getString(idx) : contentUri.getPath();
            cursor.close();
        }
        return result;
    }

    /**
     * With a zone, two requests go out: one with the zone's company_id, whose thematics and
     * durations go to the zone-specific setters, and one with company_id "0" for the general ones.
     * Without a zone, only the general request is made. Both cases then call getFollowings.
     * Failures are only printed and leave the singletons unchanged.
     */
    public void getDurations() {
        if(DataLocation.Companion.getInstance().getZone() != null) {
            Ion.with(getApplicationContext())
                    .load("https://service.example/ws/index.php/service/ws/ws_id/178").setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("company_id", DataLocation.Companion.getInstance().getZone().company_id)
                    .setBodyParameter("data_thematic", "1").setBodyParameter("data_duration", "1")
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (e == null) {
                        DataLocation.Companion.getInstance().setThematicsZone(JSONManager.Companion.getThematics(result));
                        DataLocation.Companion.getInstance().setDurationsZone(JSONManager.Companion.getDurations(result));
                    } else {
                        e.printStackTrace();
                    }
                }
            });
            Ion.with(getApplicationContext())
                    .load("https://service.example/ws/index.php/service/ws/ws_id/178").setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("company_id", "0")
                    .setBodyParameter("data_thematic", "1").setBodyParameter("data_duration", "1")
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (e == null) {
                        DataLocation.Companion.getInstance().setThematics(JSONManager.Companion.getThematics(result));
                        DataLocation.Companion.getInstance().setDurations(JSONManager.Companion.getDurations(result));
                    } else {
                        e.printStackTrace();
                    }
                }
            });
            getFollowings();
        } else {
            Ion.with(getApplicationContext())
                    .load("https://service.example/ws/index.php/service/ws/ws_id/178").setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("company_id", "0")
                    .setBodyParameter("data_thematic", "1").setBodyParameter("data_duration", "1")
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (e == null) {
                        DataLocation.Companion.getInstance().setThematics(JSONManager.Companion.getThematics(result));
                        DataLocation.Companion.getInstance().setDurations(JSONManager.Companion.getDurations(result));
                    } else {
                        e.printStackTrace();
                    }
                }
            });
            getFollowings();
        }
    }

    // Función para obtener los usuarios seguidos por el usuario
    public void getFollowings() {
        Ion.with(this).load("https://service.example/ws/index.php/service/ws/ws_id/111").setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2")
                .setBodyParameter("user_id", DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("data_user", "1").setBodyParameter("data_following", "1")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null && JSONManager.Companion.stateResult(result)) {
                    // The profile sits at ws_response, then user, then data_user, while the
                    // followings are parsed by key from the whole result.
                    JsonObject ws_response = result.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_user");
                    DataUser.Companion.getInstance().setUser(JSONManager.Companion.getUser(ws_response));
                    DataUser.Companion.getInstance().setUserFollowings(JSONManager.Companion.users(result, "data_following"));
                }
            }
        });
    }

    // Función que procesa el texto compartido por otra aplicación
    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        functionShareTube(sharedText);
    }

    void functionShareTube(String url) {
        // Validando si la url no es nula
        if (url != null) {
            postTockText.setText("");
            // Validando si la url cuenta con alguno de estos filtros
            if ((url.contains("http://") || (url.contains("https://") || (url.contains("www."))))) {
                // Validando youtube
                if ((url.contains("youtu.be/"))||(url.contains("www.youtube.com"))) {
                    this.type = "youtube";
                    findViewById(R.id.post_text_layout).setVisibility(View.VISIBLE);
                    Matcher videoMatcher = Pattern.compile("(?:youtu\\.be/|[?&]v=)([\\w-]+)").matcher(url);
                    String videoId = videoMatcher.find() ? videoMatcher.group(1) : url.replace("https://youtu.be/", "");
                    // Both urlToSend and urlVideo are normalised to the short form, whatever link
                    // form came in.
                    urlToSend = Uri.parse("https://youtu.be/"+videoId);
                    urlVideo = Uri.parse("https://youtu.be/" + videoId);

                    // A YouTube Data API v3 videos request with part=snippet; the title is read
                    // from the first item's snippet.
                    String callUrl = "https://www.googleapis.com/youtube/v3/videos?id=" + videoId + "&key=YOUR_API_KEY" +
                            "&part=snippet";
                    Ion.with(PostTockActivity.this)
                            .load(callUrl).asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    if (e == null) {
                                        JsonObject items = result.getAsJsonArray("items").get(0).getAsJsonObject();
                                        String descrip = items.getAsJsonObject("snippet").get("title").getAsString();
                                        Log.d("title", descrip);
                                        // On success the title goes into postTockTextAux with the
                                        // cursor at the end, and the soft keyboard is requested so
                                        // the user can edit it.
                                        youtube = true;
                                        postTockTextAux.setText(descrip);
                                        postTockTextAux.requestFocus();
                                        postTockTextAux.setSelection(postTockTextAux.getText().length());
                                        // Mostrando el teclado
                                        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(postTockText,InputMethodManager.SHOW_IMPLICIT);
                                    }
                                }
                            });
                    // Thumbnail at img.youtube.com/vi/<id>/0.jpg. The same bitmap fills
                    // imgContent, which sits behind the blur view, and imageVideoView.
                    this.url = "https://img.youtube.com/vi/" + videoId + "/0.jpg";
                    Ion.with(PostTockActivity.this).load(this.url).withBitmap().smartSize(false).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                        public void onCompleted(Exception e, Bitmap result1) {
                            if (e == null) {
                                ViewGroup.LayoutParams vlp = imgContent.getLayoutParams();
                                vlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                vlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                imgContent.setLayoutParams(vlp);
                                imgContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageVideoView.setImageBitmap(result1);
                                blurringView.setVisibility(View.VISIBLE);
                                imgContent.setImageBitmap(result1);
                                blurringView.setBlurredView(imgContent);
                                imageVideoView.setImageBitmap(result1);
                            }
                        }
                    });
                } else {
                    postTockTextAux.setText(url);
                }
            }
            // The raw link is kept here because, for YouTube posts, the sent text is this link
            // followed by " - " and the title.
            postTockUrl.setText(url);
        }
    }

    public void imageVideo(Uri url) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(
                Uri.parse(url.toString().replace("file://","")).toString());
        videoView.setVideoURI(Uri.parse(url.toString().replace("file://","")));
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(videoView.getCurrentPosition() * 1000);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException ignored) {
        }
        ViewGroup.LayoutParams vlp = imgContent.getLayoutParams();
        vlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        vlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        imgContent.setLayoutParams(vlp);
        imgContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blurringView.setVisibility(View.VISIBLE);
        imgContent.setImageBitmap(bitmap);
        blurringView.setBlurredView(imgContent);
    }

    /**
     * Sets the video source and switches the layout to the video options. The prepared listener
     * records duration and starts playback. On completion the method calls itself with urlVideo,
     * which sets the source again and replays from the start, giving the loop.
     */
    public void loopingVideo(Uri url) {
        // Keeps the text cursor at the end of any pre-filled text.
        postTockTextAux.setSelection(postTockTextAux.getText().length());
        videoView.setVideoURI(Uri.parse(url.toString().replace("file://","")));
        findViewById(R.id.video_container).setVisibility(View.VISIBLE);
        findViewById(R.id.video_options).setVisibility(View.VISIBLE);
        findViewById(R.id.photo_options).setVisibility(View.GONE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                duration = videoView.getDuration();
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                loopingVideo(urlVideo);
            }
        });
    }

    /**
     * Clears the preview first. URLs without ".gif" or ".mp4" also get a new EditImageFragment
     * holding the URL, added to image_editing_actions. The bitmap is then loaded through the
     * application context and sized to fit the screen with FIT_XY.
     */
    public void showImage(final Uri url) {
        imgContent.setImageResource(android.R.color.transparent);
        if(!url.toString().contains(".gif") && !url.toString().contains(".mp4")){
            findViewById(R.id.image_editing_actions).setVisibility(View.VISIBLE);
            fragmentEditImage = new EditImageFragment();
            fragmentEditImage.addParenListener(this);
            fragmentEditImage.setUrlMedia(url);
            getSupportFragmentManager().beginTransaction().add(R.id.image_editing_actions, fragmentEditImage).commit();
        }
        Ion.with(MyApplication.Companion.getAppContext())
                .load(url.toString())
                .withBitmap()
                .smartSize(false)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    public void onCompleted(Exception e, Bitmap result1) {
                        if (e == null) {
                            Bitmap bitmap = result1;
                            // For a camera photo (photoTaken set, galeryTaken not set), the file
                            // is recompressed to a maximum height of 1040 px at quality 99 and
                            // galeryTaken is reset. For a gallery pick, photoTaken is cleared
                            // instead, and the loaded bitmap is used as is.
                            if(MainActivity.photoTaken && !MainActivity.galeryTaken) {
                                File actualImage = new File(url.toString().replace("file://", ""));
                                bitmap = new Compressor.Builder(MyApplication.Companion.getAppContext())
                                        .setMaxHeight((float)1040)
                                        .setQuality(99)
                                        .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                        .build()
                                        .compressToBitmap(actualImage);
                                MainActivity.galeryTaken = false;
                            } else if(MainActivity.galeryTaken) {
                                MainActivity.photoTaken = false;
                            }
                            ViewGroup.LayoutParams vlp = imgContent.getLayoutParams();
                            // Landscape or square images fill the width and portrait images fill
                            // the height, keeping the aspect ratio. For example, on a 1080×1920
                            // screen a 4000×3000 bitmap becomes 1080×810, and a 3000×4000 bitmap
                            // becomes 1440×1920.
                            if (bitmap.getWidth() >= bitmap.getHeight()) {//landscape
                                vlp.width = size.x;
                                vlp.height = (int) (bitmap.getHeight() * ((double)size.x/(double)bitmap.getWidth()));
                            } else {//portrait
                                vlp.height = size.y;
                                vlp.width = (int) (bitmap.getWidth() * ((double)size.y/(double)bitmap.getHeight()));
                            }
                            imgContent.setLayoutParams(vlp);
                            imgContent.setScaleType(ImageView.ScaleType.FIT_XY);
                            imgContent.setImageBitmap(bitmap);
                        } else e.printStackTrace();
                    }
                });
    }

    /**
     * Replaces size with a new Point filled with the default display's size in pixels.
     */
    public void sizeScreen() {
        Display display = getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.size_selector_button:
                // Toggles the size selector between VISIBLE and GONE.
                findViewById(R.id.size_selector).setVisibility(findViewById(R.id.size_selector).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            // Hides the photo options and shows bottom_content, where the zone, following and
            // private buttons are.
            case R.id.button_post:
                findViewById(R.id.photo_options).setVisibility(View.GONE);
                findViewById(R.id.bottom_content).setVisibility(View.VISIBLE);
                break;
            case R.id.button_zone:
                // The toast and the editor's progress indicator are shown first. The Intent is
                // built in a runnable posted to the handler, so that work runs after this click
                // returns.
                Alert.INSTANCE.toast(getString(2131755537));
                if(this.type.equals("photo") && fragmentEditImage != null) {
                    fragmentEditImage.showProgress();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Continues only if at least one media Uri is set. Otherwise a snackbar is
                        // shown and nothing is sent.
                        if((urlImage != null && !urlImage.equals(""))||(urlVideo != null && !urlVideo.equals(""))||(urlGif != null && !urlGif.equals(""))||(urlToSend != null && !urlToSend.equals(""))) {
                            Intent intent = new Intent(activity, PostOptionsActivity.class);
                                if (urlImage != null && !urlImage.equals("")) {
                                    Log.d("TOCKT: URLIMAGE", "NEW URL: " + urlImage.getPath());
                                    intent.putExtra("urlImage", urlImage.toString());
                                }
                                // YouTube posts are sent as type "video", with urlToSend holding
                                // the short link.
                                if(type.equals("youtube")) {
                                    type = "video";
                                    Log.d("TOCKT: URL ENVIADA",urlToSend.toString());
                                }
                                // For an edited photo, the fragment's output path is sent as both
                                // "url" and "urlImage", replacing the urlImage added just above.
                                if(type.equals("photo") && fragmentEditImage != null) {
                                    Uri uri = fragmentEditImage.getUri();
                                    intent.putExtra("urlImage", uri.getPath());
                                    intent.putExtra("url", uri.getPath());
                                } else {
                                    intent.putExtra("url", urlToSend.toString());
                                }
                                intent.putExtra("type", type);
                                intent.putExtra("tock_content",(type.equals("photo") || type.equals("gif")) ? postTockText.getText().toString() : urlToSend.toString().contains("you") ? postTockUrl.getText().toString() + " - " + postTockTextAux.getText().toString() : postTockTextAux.getText().toString());
                                // to_publish "2" marks the zone audience; the following and
                                // private buttons send "1" and "0".
                                intent.putExtra("to_publish", "2");
                                startActivity(intent);
                        } else {
                            Alert.INSTANCE.snackBar(getString(2131755607), activity.getWindow().getDecorView());
                        }
                    }
                });
                break;
            // Same flow as the zone button, except that a YouTube post also sets
            // MainActivity.videoTaken.
            case R.id.button_following:
                Alert.INSTANCE.toast(getString(2131755537));
                if(this.type.equals("photo") && fragmentEditImage != null) {
                    fragmentEditImage.showProgress();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if((urlImage != null && !urlImage.equals(""))||(urlVideo != null && !urlVideo.equals(""))||(urlGif != null && !urlGif.equals(""))||(urlToSend != null && !urlToSend.equals(""))) {
                            Intent intent = new Intent(activity, PostOptionsActivity.class);
                                if (urlImage != null && !urlImage.equals("")) {
                                    Log.d("TOCKT: URLIMAGE", "NEW URL: " +urlImage.toString());
                                    intent.putExtra("urlImage", urlImage.toString());
                                }
                                if(type.equals("youtube")) {
                                    type = "video";
                                    Log.d("TOCKT: URL ENVIADA",urlToSend.toString());
                                    MainActivity.videoTaken = true;
                                }
                                if(type.equals("photo") && fragmentEditImage != null) {
                                    Uri uri = fragmentEditImage.getUri();
                                    intent.putExtra("urlImage", uri.getPath() );
                                    intent.putExtra("url", uri.getPath());
                                } else {
                                    intent.putExtra("url", urlToSend.toString());
                                }
                                intent.putExtra("type", type);
                                intent.putExtra("tock_content",(type.equals("photo") || type.equals("gif")) ? postTockText.getText().toString() : urlToSend.toString().contains("you") ? postTockUrl.getText().toString() + " - " + postTockTextAux.getText().toString() : postTockTextAux.getText().toString());
                                intent.putExtra("to_publish", "1");
                                startActivity(intent);
                        } else {
                            Alert.INSTANCE.snackBar(getString(2131755607), activity.getWindow().getDecorView());
                        }
                    }
                });
                break;
            // Same flow again, but without the youtube-to-video rewrite, so a YouTube post goes
            // out with type "youtube".
            case R.id.button_private:
                Alert.INSTANCE.toast(getString(2131755537));
                if(this.type.equals("photo") && fragmentEditImage != null) {
                    fragmentEditImage.showProgress();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if((urlImage != null && !urlImage.equals(""))||(urlVideo != null && !urlVideo.equals(""))||(urlGif != null && !urlGif.equals(""))||(urlToSend != null && !urlToSend.equals(""))) {
                            Intent intent = new Intent(activity, PostOptionsActivity.class);
                                if (urlImage != null && !urlImage.equals("")) {
                                    Log.d("TOCKT: URLIMAGE", "NEW URL: "+urlImage.getPath());
                                    intent.putExtra("urlImage", urlImage.toString());
                                }
                                if(type.equals("photo") && fragmentEditImage != null) {
                                    Uri uri = fragmentEditImage.getUri();
                                    intent.putExtra("urlImage", uri.getPath());
                                    intent.putExtra("url", uri.getPath());
                                } else {
                                    intent.putExtra("url", urlToSend.toString());
                                }
                                intent.putExtra("type", type);
                                intent.putExtra("tock_content",(type.equals("photo") || type.equals("gif")) ? postTockText.getText().toString() : urlToSend.toString().contains("you") ? postTockUrl.getText().toString() + " - " + postTockTextAux.getText().toString() : postTockTextAux.getText().toString());
                                intent.putExtra("to_publish", "0");
                                startActivity(intent);
                        } else {
                            Alert.INSTANCE.snackBar(getString(2131755607), activity.getWindow().getDecorView());
                        }
                    }
                });
                break;
            // Tapping the text preview hides it and shows the audience buttons, like the post
            // button does.
            case R.id.post_text_layout:
                findViewById(R.id.post_text_layout).setVisibility(View.GONE);
                findViewById(R.id.bottom_content).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * While the editor's sticker panel is active, back closes that panel instead of leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if(fragmentEditImage != null && fragmentEditImage.isButtomSmileActive()){
            fragmentEditImage.hideStickers();
        }else
            super.onBackPressed();
    }

    /**
     * Called by EditImageFragment to clear the photo options and toolbar off the image while the
     * user edits.
     */
    @Override
    public void parentGoneElements() {
        findViewById(R.id.photo_options).setVisibility(View.GONE);
        findViewById(R.id.post_toolbar).setVisibility(View.GONE);
    }

    /**
     * The counterpart to parentGoneElements, restoring both views when editing ends.
     */
    @Override
    public void parentVisibleElements() {
        findViewById(R.id.photo_options).setVisibility(View.VISIBLE);
        findViewById(R.id.post_toolbar).setVisibility(View.VISIBLE);
    }
}
