/*
 * Shows commercial zones near the user on a Google map and in a snapping horizontal carousel, and
 * lets the user confirm one as the fake zone before the screen closes. onCreateView requests the
 * map. onMapReady places the camera and calls loadInfoProfile, which fetches the user and then
 * calls getZones. The zone list feeds print, which draws the markers, and then printCarousel,
 * which selects slot 0 through printMarket. Carousel flings drive printMarket, and camera idles
 * after a user drag drive getZones; cancel_getzones and ismove keep these two paths apart. A
 * selected company's video plays looped on a TextureView through the app's proxy URL.
 */
package com.renriza.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.adapters.NearZonesAdapter;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.model.Company;
import com.renriza.model.User;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.utils.Alert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Serves as its own surface listener for the video view, click listener for the two zone buttons,
 * and map-ready callback for the child map fragment.
 */
public class NearZonesFragment extends Fragment implements TextureView.SurfaceTextureListener, View.OnClickListener, OnMapReadyCallback {
    /**
     * Static, so every instance shares it. onCreateView clears it and a task posted by
     * printCarousel sets it 4000 ms later; while it is false, onClick shows a wait toast instead
     * of acting.
     */
    public static boolean isClick;
    /**
     * Rebuilt by each printCarousel call; the snap helper writes the chosen slot into its
     * lastTargetPosition.
     */
    NearZonesAdapter adapter;
    /**
     * Center image over the map: it shows the user's profile picture for slot 0 and the company
     * logo for other slots.
     */
    ImageView imageMerker;
    View image_background;
    View loader;
    ImageView logo;
    private GoogleMap mMap;
    private TextureView mTextureView;
    LinearLayoutManager horizontalLayoutManagaer;
    /**
     * Last known location at map-ready time, set once; the camera jumps back to it when a drag
     * goes more than 600 m away.
     */
    LatLng myLoc;
    /**
     * Proxied form of the current video URL, read by onSurfaceTextureAvailable and by loadVideo's
     * restart thread.
     */
    String proxyUrl;

    RecyclerView rv;
    /**
     * Display size in pixels, measured in onCreateView and handed to each new adapter.
     */
    Point size;
    TextView title_zone;
    /**
     * Point that slot 0 centers on and the last query point. loadInfoProfile first sets it from
     * the last known location; after that, each user drag that ends sets it to the camera center.
     */
    double user_lat;
    double user_lon;
    View videoContent;
    /**
     * Zone list behind the carousel. After getZones, index 0 is null and indices 1..n are
     * companies, so a carousel position equals its list index.
     */
    ArrayList<Company> dataZones = new ArrayList();
    /**
     * Loaded once by loadInfoProfile; while it is null, that method fetches it instead of only
     * reloading the picture.
     */
    User user = null;
    /**
     * Zone handed to DataLocation if the change-zone dialog is confirmed. printMarket sets it to
     * the company shown, or to null for slot 0 or when the company shown is already the current
     * zone.
     */
    public Company fakezoneTemporal = null;
    /**
     * Created in onSurfaceTextureAvailable, then released and set to null in
     * onSurfaceTextureDestroyed; loadVideo restarts it only while it is non-null.
     */
    private MediaPlayer mMediaPlayer = null;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferringUpdate = new EmptyBufferingUpdateListener();
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChanged = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        }
    };
    /**
     * Runs when asynchronous preparation finishes: it loops and starts playback, then shows the
     * texture view that loadVideo hid during a restart.
     */
    private MediaPlayer.OnPreparedListener mOnPrepareListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            NearZonesFragment.this.mMediaPlayer.setLooping(true);
            NearZonesFragment.this.mMediaPlayer.start();
            NearZonesFragment.this.mTextureView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Set by a user-driven camera move and consumed by the next idle, so idles after moves the
     * user did not make do not refetch zones.
     */
    boolean ismove = false;
    /**
     * True from a carousel snap, or the map's first placement, until the next camera idle; while
     * true, camera moves neither clamp to the 600 m limit nor trigger getZones.
     */
    public boolean cancel_getzones = false;

    class EmptyBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
        EmptyBufferingUpdateListener() {
        }

        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    }

    /**
     * Builds a new player on the view's surface once the texture is ready, streaming proxyUrl.
     * prepareAsync returns at once and mOnPrepareListener starts playback later. Setup errors are
     * only logged, and the player is then left unstarted.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Surface surface = new Surface(surfaceTexture);
        try {
            this.mMediaPlayer = new MediaPlayer();
            this.mMediaPlayer.setDataSource(this.proxyUrl);
            this.mMediaPlayer.setSurface(surface);
            this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mMediaPlayer.prepareAsync();
            this.mMediaPlayer.setOnPreparedListener(this.mOnPrepareListener);
            this.mMediaPlayer.setOnBufferingUpdateListener(this.mOnBufferringUpdate);
            this.mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Stops and frees the player when the view's surface goes away. stop can throw
     * IllegalStateException in some player states; that is logged and ignored so that release
     * still runs. Returning true lets the view release the SurfaceTexture itself.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        try {
            this.mMediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        this.mMediaPlayer.release();
        // With the player null, the next loadVideo skips its restart branch and waits for a fresh
        // surface.
        this.mMediaPlayer = null;
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Posts the query point to the zones service. On success the parsed list replaces dataZones
     * and drives print; on any request error a snackbar appears and the hosting activity closes.
     */
    public void getZones(double lat, double lon) {
        // Ion.with(this) ties the request to this fragment. Coordinates go out as decimal strings
        // built by concatenation, so 4.5 becomes "4.5".
        Ion.with(this)
                .load("https://zones.example/ws/index.php/service/ws/ws_id/10")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2")
                .setBodyParameter("data_bigcompany", "1").setBodyParameter("user_latitude", lat + "")
                .setBodyParameter("user_longitude", lon + "").setBodyParameter("user_radio", "1.2").asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null) {
                    // If the parser yields null, the next line throws NullPointerException.
                    NearZonesFragment.this.dataZones = JSONManager.Companion.getZones(result, "whisperlist", "data_bigcompany");
                    // Slot 0 stands for the user's own position
                    Objects.requireNonNull(NearZonesFragment.this.dataZones).add(0, null);
                    // The loader stays visible until the first successful response.
                    NearZonesFragment.this.loader.setVisibility(View.GONE);
                    NearZonesFragment.this.print();
                    return;
                }
                // A failed request ends the screen rather than retrying.
                Alert.INSTANCE.snackBar(NearZonesFragment.this.getString(R.string.errorinput), Objects.requireNonNull(NearZonesFragment.this.getView()));
                Objects.requireNonNull(NearZonesFragment.this.getActivity()).finish();
            }
        });
    }

    /**
     * Runs once the map is ready. The first call fetches the user profile and then the zones
     * around the last known location. Later calls, with user already set, only reload the profile
     * picture into the center image.
     */
    public void loadInfoProfile() {
        if (this.user == null) {
            Ion.with(Objects.requireNonNull(getActivity()))
                    .load("https://zones.example/ws/index.php/service/ws/ws_id/111")
                    .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("user_id", DataUser.Companion.getInstance().getUserId())
                    .setBodyParameter("data_user", "1").setBodyParameter("data_location_last", "1")
                    .setBodyParameter("tst", StringExtensionsKt.getActualTime("")).asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                public void onCompleted(Exception e, JsonObject result) {
                    // On an error or an unsuccessful state nothing happens, so the loader keeps
                    // showing and no zones are fetched.
                    if (e == null && JSONManager.Companion.stateResult(result)) {
                        NearZonesFragment.this.user = JSONManager.Companion.user(result);
                        // Throws if no location is known yet; this is the same location that
                        // placed the camera in onMapReady.
                        NearZonesFragment.this.user_lat = Objects.requireNonNull(DataLocation.Companion.getInstance().getMLastLocation()).getLatitude();
                        NearZonesFragment.this.user_lon = DataLocation.Companion.getInstance().getMLastLocation().getLongitude();
                        NearZonesFragment.this.getZones(NearZonesFragment.this.user_lat, NearZonesFragment.this.user_lon);
                    }
                }
            });
            return;
        }
        Ion.with(Objects.requireNonNull(getActivity())).load(this.user.user_image_profile_url).intoImageView(this.imageMerker);
    }

    /**
     * Shows the video area and points proxyUrl at the proxy form of url. If a player exists, it is
     * restarted on a background thread. The listener set at the end creates the first player once
     * the texture becomes available.
     */
    public void loadVideo(String url) {
        this.videoContent.setVisibility(View.VISIBLE);
        this.proxyUrl = MyApplication.Companion.getProxy().getProxyUrl(url);
        if (this.mMediaPlayer != null) {
            // Hidden until mOnPrepareListener starts the new stream, so the previous video's frame
            // is not left showing.
            this.mTextureView.setVisibility(View.INVISIBLE);
            // stop, reset and setDataSource must run in this order, since setDataSource is only
            // valid on a player that has been reset.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        NearZonesFragment.this.mMediaPlayer.stop();
                        NearZonesFragment.this.mMediaPlayer.reset();
                        NearZonesFragment.this.mMediaPlayer.setDataSource(NearZonesFragment.this.proxyUrl);
                        NearZonesFragment.this.mMediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // Set on every call; when the view's surface is created, the view calls
        // onSurfaceTextureAvailable, which creates the first player.
        this.mTextureView.setSurfaceTextureListener(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, asks the child map fragment for the map (onMapReady carries on the
     * setup), wires the buttons and builds the carousel with its custom snapping.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_near_zones, container, false);
        // Throws if the layout holds no fragment with the near_map id.
        Objects.requireNonNull((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.near_map)).getMapAsync(this);
        root.findViewById(R.id.go_back).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // The screen closes on touch-down rather than on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Objects.requireNonNull(NearZonesFragment.this.getActivity()).finish();
                    NearZonesFragment.this.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                // Returning false leaves the touch unconsumed, so the view's normal handling still
                // runs.
                return false;
            }
        });
        // The buttons stay inactive until printCarousel's delayed task sets this again.
        isClick = false;
        root.findViewById(R.id.go_to_my_zone).setOnClickListener(this);
        root.findViewById(R.id.change_zone).setOnClickListener(this);
        this.imageMerker = (ImageView) root.findViewById(R.id.imageMerker);
        this.logo = (ImageView) root.findViewById(R.id.logo);
        this.mTextureView = (TextureView) root.findViewById(R.id.video_company);
        this.videoContent = root.findViewById(R.id.video_content);
        this.image_background = root.findViewById(R.id.image_background);
        this.title_zone = (TextView) root.findViewById(R.id.title_zone);
        this.loader = root.findViewById(R.id.loader);
        // Horizontal and not reversed, so position 0, the user's own slot, is the leftmost item.
        this.horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        this.horizontalLayoutManagaer.setSmoothScrollbarEnabled(false);
        Display display = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay();
        this.size = new Point();
        display.getSize(this.size);
        this.rv = (RecyclerView) root.findViewById(R.id.list_bottom);
        // The larger slop used for paged lists.
        this.rv.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        this.rv.setHasFixedSize(true);
        this.rv.setLayoutManager(this.horizontalLayoutManagaer);
        this.rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Moves exactly one item per fling, not by fling distance, and applies the new slot to map
        // and header at once.
        new LinearSnapHelper() {
            // Takes the item now at center and steps one item toward the fling: a negative
            // velocity goes back, zero or positive goes forward. With 4 items, center 3 and
            // velocityX 800, the target 4 is clamped to 3. With center 0 and velocityX -800, the
            // target -1 is clamped to 0. Returns -1 without touching the adapter or map when no
            // item is centered.
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                View centerView = findSnapView(layoutManager);
                if (centerView == null) {
                    return -1;
                }
                int position = layoutManager.getPosition(centerView);
                int targetPosition = -1;
                if (layoutManager.canScrollHorizontally()) {
                    if (velocityX < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }
                // For a vertical manager this replaces the horizontal choice; the horizontal
                // manager used here never enters this branch.
                if (layoutManager.canScrollVertically()) {
                    if (velocityY < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }
                targetPosition = Math.min(layoutManager.getItemCount() - 1, Math.max(targetPosition, 0));
                NearZonesFragment.this.adapter.lastTargetPosition = targetPosition;
                // Marks the coming camera animation as not user-driven, so its move and idle
                // callbacks neither clamp nor refetch zones.
                NearZonesFragment.this.cancel_getzones = true;
                // Updates title, center image, color and camera before the scroll settles.
                NearZonesFragment.this.printMarket(targetPosition);
                return targetPosition;
            }
        }.attachToRecyclerView(this.rv);
        return root;
    }

    /**
     * Styles the map, places the camera on the last known location, installs the camera callbacks
     * that clamp drags and refetch zones, then starts loading the user and zones.
     */
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(Objects.requireNonNull(getActivity()), R.raw.mapstyle));
        this.mMap = googleMap;
        UiSettings settings = this.mMap.getUiSettings();
        settings.setCompassEnabled(false);
        // Throws if no location is known; this point is also the fixed return point for the 600 m
        // clamp.
        this.myLoc = new LatLng(Objects.requireNonNull(DataLocation.Companion.getInstance().getMLastLocation()).getLatitude(), DataLocation.Companion.getInstance().getMLastLocation().getLongitude());
        // The initial view uses bearing 90 and tilt 30; zone previews later switch to bearing 0
        // and tilt 55.
        // Not a move of the user's: its camera callbacks fetch no zones before loadInfoProfile has
        // the user that the carousel's first slot shows.
        this.cancel_getzones = true;
        this.mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(this.myLoc).zoom(15.0f).bearing(90.0f).tilt(30.0f).build()));
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            public void onCameraMove() {
                // Skipped during snap animations and the initial placement.
                if (!NearZonesFragment.this.cancel_getzones) {
                    NearZonesFragment.this.ismove = true;
                    LatLng center = NearZonesFragment.this.mMap.getCameraPosition().target;
                    float[] ranges = new float[1];
                    // Distance is measured from the live last location, while the jump back goes
                    // to myLoc, which was fixed at map-ready time.
                    Location.distanceBetween(center.latitude, center.longitude, DataLocation.Companion.getInstance().getMLastLocation().getLatitude(), DataLocation.Companion.getInstance().getMLastLocation().getLongitude(), ranges);
                    // Keep the camera within 600 m of the user's last location
                    if (ranges[0] > 600.0f) {
                        // Jumps straight back to myLoc at zoom 15 and warns the user.
                        NearZonesFragment.this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NearZonesFragment.this.myLoc, 15.0f));
                        Alert.INSTANCE.snackBar("¡Ups!, " + NearZonesFragment.this.getString(R.string.errorlocationout), Objects.requireNonNull(NearZonesFragment.this.getView()));
                    }
                    if (NearZonesFragment.this.user != null) {
                        // Reloads the profile picture into the center image on every user move,
                        // replacing any company logo shown there.
                        Ion.with(Objects.requireNonNull(NearZonesFragment.this.getActivity())).load(NearZonesFragment.this.user.user_image_profile_url).intoImageView(NearZonesFragment.this.imageMerker);
                    }
                }
            }
        });
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            // Ends a drag by querying zones at the new center, which also becomes slot 0's point.
            // While cancel_getzones is set, an idle only clears the flag, so one move the user did
            // not make suppresses exactly one idle.
            public void onCameraIdle() {
                if (!NearZonesFragment.this.cancel_getzones) {
                    if (NearZonesFragment.this.ismove) {
                        LatLng center = NearZonesFragment.this.mMap.getCameraPosition().target;
                        // Overwrites user_lat and user_lon, so after a drag slot 0 centers on
                        // where the drag ended, not on the device location.
                        NearZonesFragment.this.user_lat = center.latitude;
                        NearZonesFragment.this.user_lon = center.longitude;
                        NearZonesFragment.this.getZones(NearZonesFragment.this.user_lat, NearZonesFragment.this.user_lon);
                        NearZonesFragment.this.ismove = false;
                    }
                    return;
                }
                NearZonesFragment.this.cancel_getzones = false;
            }
        });
        // Runs last, so the camera listeners exist before the zones arrive and the first carousel
        // selection animates the camera.
        loadInfoProfile();
    }

    /**
     * Redraws the zone markers and rebuilds the carousel from dataZones; onClick also calls it to
     * reset the selection to slot 0.
     */
    public void print() {
        // Builds one marker bitmap from the market_point layout, with a 10 by 10 pixel image, and
        // reuses that bitmap for each zone.
        View market = ((LayoutInflater) Objects.requireNonNull(Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.market_point, null);
        ImageView img = (ImageView) market.findViewById(R.id.img_id);
        img.setImageResource(R.drawable.merker);
        img.getLayoutParams().height = 10;
        img.getLayoutParams().width = 10;
        img.requestLayout();
        Bitmap mark = createDrawableFromView(getActivity(), market);
        // Clearing first keeps repeated calls from stacking markers.
        this.mMap.clear();
        for (Company zone : this.dataZones) {
            // Skips slot 0's null entry and any zone without a latitude.
            if (zone != null && zone.company_latitude != null) {
                this.mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(zone.company_latitude), Double.parseDouble(zone.company_longitude))).icon(BitmapDescriptorFactory.fromBitmap(mark)).flat(true));
                // Locks zoom at 15 once any zone gets a marker; with no markers, zoom stays free.
                this.mMap.setMaxZoomPreference(15.0f);
                this.mMap.setMinZoomPreference(15.0f);
            }
        }
        printCarousel();
    }

    /**
     * Shows carousel slot position on screen and records it as the pending fake zone. Slot 0 shows
     * the user's picture, centers on user_lat and user_lon and makes the background transparent.
     * Other slots show the company logo and color, center on the company and play its video if it
     * has one.
     */
    public void printMarket(int position) {
        // Hidden for each selection; loadVideo shows it again only for companies that have a
        // video.
        this.videoContent.setVisibility(View.GONE);
        if (this.dataZones.get(position) == null) {
            this.title_zone.setText(R.string.commercial_area_new);
            this.logo.setVisibility(View.GONE);
            // Expects user to be set, as it is when getZones was reached through loadInfoProfile.
            if (this.user.user_image_profile_url != null) {
                Ion.with(Objects.requireNonNull(getActivity())).load(this.user.user_image_profile_url).intoImageView(this.imageMerker);
            }
            LatLng ul = new LatLng(this.user_lat, this.user_lon);
            this.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(ul).zoom(15.0f).bearing(0.0f).tilt(55.0f).build()));
            this.fakezoneTemporal = null;
            ((GradientDrawable) ((LayerDrawable) this.image_background.getBackground()).findDrawableByLayerId(R.id.shape)).setColor(Color.parseColor("#00ffffff"));
            return;
        }
        this.title_zone.setText(getString(R.string.txt_copy_mention_create_zone_welcome_commercial));
        this.logo.setVisibility(View.VISIBLE);
        // The logo is loaded twice: into the center image over the map and into the separate logo
        // view.
        Ion.with(Objects.requireNonNull(getActivity())).load(this.dataZones.get(position).company_logo_url).withBitmap().smartSize(false).intoImageView(this.imageMerker);
        Ion.with(getActivity()).load(this.dataZones.get(position).company_logo_url).withBitmap().smartSize(false).intoImageView(this.logo);
        GradientDrawable drawable = (GradientDrawable) ((LayerDrawable) this.image_background.getBackground()).findDrawableByLayerId(R.id.shape);
        // The color is stored without the hash, so "ff8800" becomes "#ff8800", and a missing color
        // falls back to black. Color.parseColor throws on anything other than 6 or 8 hex digits.
        drawable.setColor(Color.parseColor("#" + (this.dataZones.get(position).company_picture_color != null ? this.dataZones.get(position).company_picture_color : "000000")));
        // Both coordinates must parse as doubles, or parseDouble throws.
        LatLng location = new LatLng(Double.parseDouble(this.dataZones.get(position).company_latitude), Double.parseDouble(this.dataZones.get(position).company_longitude));
        this.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(location).zoom(15.0f).bearing(0.0f).tilt(55.0f).build()));
        if (this.dataZones.get(position).company_video_url != null) {
            loadVideo(this.dataZones.get(position).company_video_url);
        }
        this.fakezoneTemporal = this.dataZones.get(position);
        // Selecting the zone the user is already in needs no change
        if (DataLocation.Companion.getInstance().getZone() != null && DataLocation.Companion.getInstance().getZone().company_id.equals(this.fakezoneTemporal.company_id)) {
            this.fakezoneTemporal = null;
        }
    }

    /**
     * Binds the current dataZones to a new adapter and selects slot 0. Then, 4000 ms later, it
     * enables the buttons and tells the user so.
     */
    public void printCarousel() {
        // Handler() binds to the calling thread's looper. Each call queues another delayed task,
        // and because isClick is static it enables the buttons for every instance.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Alert.INSTANCE.toast("Ya puede seleccionar la zona que desee.");
                NearZonesFragment.isClick = true;
            }
        }, 4000);
        this.adapter = new NearZonesAdapter(this.dataZones, getActivity(), this.user);
        this.adapter.size = this.size;
        this.rv.setAdapter(this.adapter);
        Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getSize(new Point());
        // Position 0 matches the printMarket call below.
        this.adapter.lastTargetPosition = 0;
        printMarket(0);
    }

    /**
     * Renders view offscreen into a new bitmap of the size the view measures to. context must be
     * an Activity, since it is cast to one to read the display metrics.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Raw pixel counts used as measure specs carry mode bits of zero, which is UNSPECIFIED, so
        // the view measures to its content and not to the screen.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // ARGB_8888 keeps the transparency around the marker image.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Both buttons act only once isClick is set. go_to_my_zone first resets to slot 0 through
     * print, which clears fakezoneTemporal, then falls into the change_zone dialog, so confirming
     * there stores null as the fake zone. change_zone on its own confirms whatever slot
     * printMarket last recorded.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_to_my_zone:
                if (isClick) {
                    print();
                } else {
                    // Without isClick, the fall-through also reaches the toast at the end of the
                    // change_zone branch, so this message shows twice.
                    Alert.INSTANCE.toast("Espere un momento, por favor.");
                }
                // falls through to the confirmation dialog
            case R.id.change_zone:
                if (isClick) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The Material alert theme exists only from API 21 on.
                        builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(getActivity());
                    }
                    builder.setTitle(getString(R.string.driveroption)).setMessage(getString(R.string.change_zone_question)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Sets the static flag and the shared fake zone, then closes the
                            // screen; a null fakezoneTemporal is stored as it is.
                            MainActivity.isFakeZone = true;
                            DataLocation.Companion.getInstance().setFakezone(NearZonesFragment.this.fakezoneTemporal);
                            Objects.requireNonNull(NearZonesFragment.this.getActivity()).finish();
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setIcon(R.drawable.ic_launcher).show();
                    return;
                }
                Alert.INSTANCE.toast("Espere un momento, por favor.");
                return;
            default:
                return;
        }
    }

    public void onDetach() {
        super.onDetach();
    }
}
