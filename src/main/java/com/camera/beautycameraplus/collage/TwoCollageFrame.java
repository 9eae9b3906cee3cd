/*
 * Builds a two-photo collage screen. The layout chosen by the Position extra holds two zoomable
 * image slots, a background area, an overlay image and separate layers for image stickers and text
 * stickers, and the finished view tree is flattened into a JPEG. Photos reach the slots three
 * ways: PhotoCopyTask copies the Path extra at start-up, saveCallback re-encodes a newly chosen
 * photo, and edit results under request codes 10 and 11 are copied back. All three write the two
 * files in savedImagePaths, which the slots, the edit screen and the blur option also read. Four
 * bottom cards switch panels. The visible select card records which panel is open. The two shared
 * grids take their adapter and listeners from whichever panel method ran last.
 */
package com.camera.beautycameraplus.collage;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.toolsfinal.io.FileUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.camera.beautycameraplus.R;
import com.camera.beautycameraplus.ShareActivitySingle;
import com.camera.beautycameraplus.TextFormatActivity;
import com.camera.beautycameraplus.adapter.CategoryAdapter;
import com.camera.beautycameraplus.adapter.CategoryItem;
import com.camera.beautycameraplus.adapter.CollageOption;
import com.camera.beautycameraplus.adapter.CollageResources;
import com.camera.beautycameraplus.adapter.OptionAdapter;
import com.camera.beautycameraplus.gallery.CollageThemeConfig;
import com.camera.beautycameraplus.gallery.GalleryConfig;
import com.camera.beautycameraplus.sticker.StickerImageView;
import com.camera.beautycameraplus.sticker.TextStickerView;
import com.camera.beautycameraplus.edit.FilterActivity;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TwoCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    /**
     * Layout per collage style, indexed by the Position intent extra, so that extra must be 0 to
     * 7. Position 5, for example, inflates two_collage_frame6.
     */
    public Integer[] layoutIds = {R.layout.two_collage_frame1, R.layout.two_collage_frame2, R.layout.two_collage_frame3,
            R.layout.two_collage_frame4, R.layout.two_collage_frame5, R.layout.two_collage_frame6, R.layout.two_collage_frame7,
            R.layout.two_collage_frame8};
    /**
     * Runs parallel to layoutIds. True for positions 3 to 7, which keep backgroundLayout visible
     * and give both slots the long-press menu with the extra "Set as blur background" item. For
     * positions 0 to 2 the flag is false: the background area is hidden and the four-item menu is
     * used.
     */
    Boolean[] layoutHasBackground = {false, false, false, true, true, true, true, true};
    /**
     * The two working files, slot 0 then slot 1. The start-up copy, the select callback, the
     * edit-result copy, the Edit menu item and the blur item all read or write these exact paths.
     * Any change must keep them matching the folder and names built in saveCallback.
     */
    String savedImagePaths[] = {Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg", Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg"};

    /**
     * Set to 1000 and 2000 in onCreate. saveCallback compares the code it receives against these
     * to decide which slot the chosen photo replaces.
     */
    Integer requestCode1;
    Integer requestCode2;
    /**
     * Placeholders shown while a slot has no photo. Tapping one starts a selection for that slot,
     * and the Delete menu item makes it visible again.
     */
    private ImageView selectView1;
    private ImageView selectView2;
    /**
     * Zoomable slot views. They stay hidden until a photo is set, and long-pressing one opens that
     * slot's menu.
     */
    SubsamplingScaleImageView mainImageView1;
    SubsamplingScaleImageView mainImageView2;
    /**
     * Target of every background choice. It receives a chosen photo, a built-in image, a solid
     * colour or a slot's own photo, and each path first clears the drawable that was there before.
     */
    private ImageView blurBackgroundView;
    /**
     * Root of the area that captureView draws when the collage is saved, so only views inside it
     * end up in the output JPEG.
     */
    RelativeLayout fullImageLayout;
    private ImageView overlayView;
    /**
     * Containers for image stickers and text stickers. New sticker views are appended here and
     * also recorded in stickerViews or textViews.
     */
    FrameLayout stickerLayout;
    FrameLayout textLayout;
    Toolbar toolBar;
    /**
     * Shared by all three panels. Each show method replaces the adapter and the click listener on
     * both grids, so an item click always acts on the panel that was opened last.
     */
    private TwoWayGridView itemGrid;
    private TwoWayGridView categoryGrid;
    private ImageView backButton;
    TextView selectedIdText;

    RelativeLayout backgroundLayout;
    ImageView backgroundBlurLayer;


    /**
     * Overlay with two counter-rotating gears. It is shown in PhotoCopyTask.onPreExecute and
     * hidden once the last slot image reports back.
     */
    RelativeLayout processLayout;
    ImageView smallGearView;
    ImageView bigGearView;
    LinearLayout bannerAdContainer;
    /**
     * Each select card pairs with an unselect card of the same number. Exactly one of the pair is
     * meant to be visible. A visible selectCard1, 2 or 3 is how the back button knows which panel
     * it is in.
     */
    LinearLayout selectCard1;
    LinearLayout selectCard2;
    LinearLayout selectCard3;
    LinearLayout cardSelect4;
    LinearLayout cardUnselect1;
    LinearLayout cardUnselect2;
    LinearLayout cardUnselect3;
    LinearLayout cardUnselect4;
    ImageView imageWithoutTextSticker;
    ImageView imageWithTextSticker;
    ImageView imageWithoutTextBackground;
    ImageView imageWithTextBackground;
    ImageView imageWithoutTextOverlay;
    ImageView imageWithTextOverlay;


    Animation stickerAnim, cardSelectAnim, backgroundAnim, overlayAnim, idleAnim, idleAnim2;
    /**
     * Running view ids for new stickers and new text stickers. Both start at 0 and are incremented
     * before use, so the first ids are 1. The two counts are independent, so an image sticker and
     * a text sticker may share an id. This causes no clash because each toggle loop only compares
     * ids within its own list.
     */
    int stickerCounter = 0;
    int textCounter = 0;
    CategoryItem stickerModel;
    CollageOption stickerOption;
    /**
     * Written when the colour dialog returns a colour (blurSet true) and reset to false when a
     * photo is chosen as the background. Nothing in this class reads these fields.
     */
    int blurColor = 0;
    Boolean blurSet = false;
    /**
     * Checked by onBackPressed. While it is false, the back key opens the save-or-exit dialog
     * instead of closing the screen.
     */
    Boolean exitDisabled = false;

    CategoryItem overlayModel;
    CollageOption overlayOption;
    CategoryItem backgroundModel;
    CollageOption backgroundOption;
    /**
     * Copy of layoutHasBackground for the chosen position. It decides which long-press menu each
     * slot opens.
     */
    Boolean hasBackground;

    /**
     * Built once in onCreate and passed into every selection session that this screen creates,
     * whether for a slot or for the background.
     */
    FunctionConfig functionConfig;
    ImageLoader imageLoader;
    ThemeConfig themeConfig;
    CoreConfig coreConfig;
    /**
     * Source paths from the Path extra. PhotoCopyTask pairs entry i with savedImagePaths[i], so at
     * most two entries fit.
     */
    String[] imagePaths;
    /**
     * Holds the latest result list from either callback. It is cleared and refilled on every
     * result, and only its first entry is used.
     */
    private List<PhotoInfo> selectedMedia;
    String textContent = null;
    String fontFamily = null;
    int textColor = 0;
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    /**
     * Each panel keeps a category list and an option list. Item clicks index the option list by
     * grid position, so the adapter set on itemGrid must be built from that same list.
     */
    private ArrayList<CategoryItem> stickerItems = new ArrayList<>();
    private ArrayList<CollageOption> stickerOptions = new ArrayList<>();
    private ArrayList<CategoryItem> overlayItems = new ArrayList<>();
    private ArrayList<CollageOption> overlayOptions = new ArrayList<>();
    private ArrayList<CategoryItem> backgroundItems = new ArrayList<>();
    private ArrayList<CollageOption> backgroundOptions = new ArrayList<>();
    /**
     * Every sticker and text sticker added so far. Their controls are hidden before a capture and
     * in the toggle listeners, so only one view shows its controls at a time.
     */
    private ArrayList<StickerImageView> stickerViews = new ArrayList<>();
    private ArrayList<TextStickerView> textViews = new ArrayList<>();

    /**
     * Request code for choosing a background photo. blurCallback ignores results under any other
     * code.
     */
    private static int blurRequestCode = 150;

    /**
     * Receives the selection result for the two photo slots. The string variant only shows the
     * error message in a toast.
     */
    private GalleryFinal.OnHanlderResultCallback saveCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int reqeustCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            FileOutputStream outputStream = null;
            // The list is replaced before the code is checked. A result for either slot code, or
            // any other code, still overwrites selectedMedia.
            selectedMedia.clear();
            selectedMedia.addAll(resultList);
            String path = selectedMedia.get(0).getPhotoPath();
            // Integer field compared with an int parameter, so the field is unboxed and the
            // comparison is by value: 1000 selects slot 0 and 2000 selects slot 1.
            if (reqeustCode == requestCode1) {
                if (resultList != null) {
                    Bitmap myBitmap1 = BitmapFactory.decodeFile(path);
                    if (myBitmap1 == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //Write file
                    String filename = "IMG1.jpeg";
                    String storagePath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File pathFile = new File(storagePath);
                    // Creates only the last folder level under external storage. The file write
                    // below depends on this folder existing.
                    if (!pathFile.exists()) {
                        pathFile.mkdir();
                    }

                    File outfilePath = new File(storagePath + File.separator + filename);

                    try {
                        outputStream = new FileOutputStream(outfilePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Re-encodes whatever format was chosen into a JPEG at quality 100. This
                    // overwrites IMG1.jpeg, so any earlier edit of slot 0 is replaced.
                    myBitmap1.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Swaps the placeholder for the zoomable view and loads the file just written.
                    // This step must come after the stream is closed so the complete file is read.
                    selectView1.setVisibility(View.GONE);
                    mainImageView1.setVisibility(View.VISIBLE);
                    mainImageView1.resetScaleAndCenter();
                    mainImageView1.setImage(ImageSource.uri(savedImagePaths[0]));
                }
            } else if (reqeustCode == requestCode2) {
                // Same steps as slot 0, writing IMG2.jpeg and showing it in mainImageView2.
                Bitmap myBitmap1 = BitmapFactory.decodeFile(path);
                if (myBitmap1 == null) {
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                //Write file
                String filename = "IMG2.jpeg";
                String storagePath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                File pathFile = new File(storagePath);
                if (!pathFile.exists()) {
                    pathFile.mkdir();
                }

                File outfilePath = new File(storagePath + File.separator + filename);

                try {
                    outputStream = new FileOutputStream(outfilePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                myBitmap1.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                selectView2.setVisibility(View.GONE);
                mainImageView2.setVisibility(View.VISIBLE);
                mainImageView2.resetScaleAndCenter();
                mainImageView2.setImage(ImageSource.uri(savedImagePaths[1]));
            }
        }

    };

    /**
     * Receives the result when a photo is chosen for the background from the background panel.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int reqeustCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            selectedMedia.clear();
            selectedMedia.addAll(resultList);
            String path = selectedMedia.get(0).getPhotoPath();
            // Acts only on blurRequestCode (150). Any other code leaves the background unchanged
            // but still replaces selectedMedia.
            if (reqeustCode == blurRequestCode) {
                if (resultList != null) {
                    // Loads the chosen file into blurBackgroundView with Picasso and MemoryPolicy.NO_CACHE.
                    // The file is used in place, not copied into the temp folder.
                    Picasso.with(getApplicationContext()).load(new File(path)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurBackgroundView);
                    // A photo now defines the background, so the solid-colour flag set by onColorSelected
                    // is cleared.
                    blurSet = false;
                }
            }

        }
    };


    /**
     * Sets up the screen, chooses the layout, starts the photo copy and wires the slot taps and
     * long presses. The order matters: views must be bound before listeners are attached and
     * before PhotoCopyTask captures the slot views in its field initialisers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call and the
        // fullscreen flags come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Without a Position extra the default is 0, giving two_collage_frame1 and a false
        // hasBackground.
        setContentView(layoutIds[getIntent().getIntExtra("Position", 0)]);
        hasBackground = layoutHasBackground[getIntent().getIntExtra("Position", 0)];
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("Photo Collage");
        bindViews();
        bindClickListeners();
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.ad_interstial));
        bannerAdView = new AdView(getApplicationContext(), getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        bannerAdContainer.addView(bannerAdView);
        // Read before PhotoCopyTask starts, because the task loops over this array. The intent
        // must therefore carry the Path extra.
        imagePaths = getIntent().getStringArrayExtra("Path");
        backgroundBlurLayer.setImageResource(CollageResources.defaultBackground);
        // For the three layouts whose flag is false, the whole background area is hidden.
        if (!layoutHasBackground[getIntent().getIntExtra("Position", 0)]) {
            backgroundLayout.setVisibility(View.GONE);
        }
        selectedMedia = new ArrayList<>();
        selectedMedia.clear();
        // Runs the copy in the background while the gear overlay spins. The slot views were bound
        // just above, so the task's view arrays hold real views.
        new PhotoCopyTask().execute();
        // Assigned after the task starts but before any click can fire. saveCallback only compares
        // against them once the user has picked a photo.
        requestCode1 = 1000;
        requestCode2 = 2000;
        // All panels start closed; only the unselect cards, shown by default, can be tapped.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        themeConfig = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .a();
        imageLoader = new CollageThemeConfig();

        functionConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .a();

        // All six animations load the same jump resource. Each Animation object is separate, so
        // cardSelectAnim can hold its own listener without affecting the other cards.
        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        cardSelectAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        idleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        idleAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // Tapping an empty slot builds a new session from the stored configs, hands it to GalleryFinal, and
        // then registers requestCode1 with saveCallback. saveCallback is where the result is
        // written into slot 0.
        selectView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .a(functionConfig)
                        .a(new GalleryConfig(false, true))
                        .a();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode1, functionConfig, saveCallback);
            }
        });

        selectView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .a(functionConfig)
                        .a(new GalleryConfig(false, true))
                        .a();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode2, functionConfig, saveCallback);
            }
        });

        // Only the long press is handled. It opens the menu with the blur item when
        // hasBackground is true and the shorter menu otherwise, passing the slot index, 0 here
        // and 1 below.
        final GestureDetector detector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (hasBackground) {
                    showBlurEditMenu(0);
                } else {
                    showEditMenu(0);
                }
            }
        });

        final GestureDetector detector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (hasBackground) {
                    showBlurEditMenu(1);
                } else {
                    showEditMenu(1);
                }
            }
        });

        // Returns what the detector returns, so events the detector does not consume are left to
        // the view.
        mainImageView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector1.onTouchEvent(event);
            }
        });

        mainImageView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector2.onTouchEvent(event);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.save:
                saveCollage();

                result = false;

                break;
            default:
                result = super.onOptionsItemSelected(item);

                break;
        }
        return result;
    }

    /**
     * Turns a slot clockwise by 90 degrees, wrapping at 360. For example, 270 becomes (270 + 90) %
     * 360 = 0. Position must be 0 or 1 to index the two-element array.
     */
    private void rotateView(int position) {
        SubsamplingScaleImageView[] views = new SubsamplingScaleImageView[]{mainImageView1, mainImageView2};
        int orientation = views[position].getOrientation();
        views[position].setOrientation((orientation + 90) % 360);
    }

    /**
     * Wires the back button and the four card pairs. Tapping an unselect card opens its panel and
     * resets the other cards. Tapping a select card closes its panel.
     */
    private void bindClickListeners() {
        // Goes from the item grid back to the category grid of whichever panel is open. It
        // rebuilds that panel through its show method so the grid adapters and listeners belong to
        // it again. If no select card is visible, it does nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundCategories();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerCategories();
                }
            }
        });
        // Closes the open panel: both grids and the back button are hidden and the unselect cards
        // are shown again.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextBackground.startAnimation(backgroundAnim);
                selectCard1.setVisibility(View.GONE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextOverlay.startAnimation(overlayAnim);
                selectCard2.setVisibility(View.GONE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextSticker.startAnimation(stickerAnim);
                selectCard3.setVisibility(View.GONE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        // Opens the background panel, which offers a selected photo, a colour, or built-in images
        // for blurBackgroundView. It plays the jump animation on any other card that was selected,
        // then leaves only selectCard1 in the selected state.
        cardUnselect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectCard2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(overlayAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(stickerAnim);
                }
                imageWithTextBackground.startAnimation(backgroundAnim);
                cardUnselect1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showBackgroundCategories();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);


            }
        });
        // Opens the overlay panel, whose items set the image of overlayView. Any other selected
        // card animates before it is reset to unselected.
        cardUnselect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageWithoutTextOverlay.startAnimation(overlayAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(backgroundAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(stickerAnim);
                }
                imageWithTextOverlay.startAnimation(overlayAnim);

                cardUnselect2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayCategories();
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);


            }
        });
        // Opens the sticker panel, whose items add new StickerImageView instances to
        // stickerLayout.
        cardUnselect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithTextSticker.startAnimation(stickerAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(backgroundAnim);
                }
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(overlayAnim);
                }
                cardUnselect3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerCategories();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });

        // Plays the jump animation and waits for it to finish before resetting the other cards and
        // launching the text editor. The editor is only started from onAnimationEnd.
        cardUnselect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardUnselect4.startAnimation(cardSelectAnim);
                // The listener is attached after the animation starts, and each tap replaces the
                // previous one. Only one listener is active, so repeated taps do not stack editor
                // launches.
                cardSelectAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The grids are reset only when both show at once. In every other state,
                        // grid visibility is left unchanged here.
                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        cardUnselect2.setVisibility(View.VISIBLE);
                        cardUnselect3.setVisibility(View.VISIBLE);
                        cardUnselect1.setVisibility(View.VISIBLE);
                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);
                        openTextEditor();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        });
    }

    /**
     * Called only from the image-ready callback in PhotoCopyTask, so the interstitial is requested
     * once the last slot has loaded.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * Resolves every view used by this screen from the current layout. All eight collage layouts
     * must define these ids, or the fields stay null and later calls on them fail.
     */
    private void bindViews() {
        mainImageView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImageView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        blurBackgroundView = (ImageView) findViewById(R.id.img_blur);
        selectView1 = (ImageView) findViewById(R.id.img_main_select1);
        selectView2 = (ImageView) findViewById(R.id.img_main_select2);
        overlayView = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        cardSelect4 = (LinearLayout) findViewById(R.id.card_view_select4);
        cardUnselect1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardUnselect2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        cardUnselect3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        cardUnselect4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearView = (ImageView) findViewById(R.id.bigGear);
        smallGearView = (ImageView) findViewById(R.id.smallGear);
        bannerAdContainer = (LinearLayout) findViewById(R.id.BannerAd);
        imageWithoutTextSticker = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithTextSticker = (ImageView) findViewById(R.id.ImageWithTextSticker);
        imageWithoutTextBackground = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        imageWithTextBackground = (ImageView) findViewById(R.id.ImageWithTextBackground);
        imageWithoutTextOverlay = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        imageWithTextOverlay = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Saves from the toolbar. It hides all sticker controls, captures fullImageLayout, writes a
     * JPEG, announces it to the media scanner and opens the share screen with the file path.
     */
    private void saveCollage() {
        // The controls must be hidden before the capture below, or their handles would be drawn
        // into the saved image.
        for (int i = 0; i < stickerViews.size(); i++) {
            StickerImageView tempView = stickerViews.get(i);
            if (tempView != null)
                tempView.setControlItemsHidden(true);
        }

        for (int i = 0; i < textViews.size(); i++) {
            TextStickerView tempView = textViews.get(i);
            if (tempView != null)
                tempView.setControlItemsHidden(true);
        }

        try {
            // The capture is taken on the calling thread from the current view state, so whatever
            // is visible in the layout now is what gets saved.
            Bitmap saveBitmap = captureView(fullImageLayout);
            Date date = new Date();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The name comes from the current time in yyyy-MM-dd_HH-mm-ss form, inside a
            // PIPCollage folder at the root of external storage. Two saves within the same second
            // share a name.
            String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf1.format(date) + ".jpeg";
            new File(path).getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(path);
            saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            File photo = new File(path);
            // Asks the media scanner to index the new file so it appears in the device gallery.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(photo));
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + photo.getAbsolutePath(), Toast.LENGTH_LONG).show();
            Intent intent2 = new Intent(getApplicationContext(), ShareActivitySingle.class);
            intent2.putExtra("ImagePath", path);
            startActivity(intent2);
            // The screen finishes before the interstitial is shown, and the interstitial appears
            // only if it had already finished loading.
            finish();
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the background panel. Categories come from
     * CollageResources.backgroundCategoryIcons, and every choice here changes blurBackgroundView. The
     * id of each item is its index as a string.
     */
    private void showBackgroundCategories() {
        stickerItems.clear();
        stickerOptions.clear();
        for (int i = 0; i < CollageResources.backgroundCategoryIcons.length; i++) {
            stickerModel = new CategoryItem();
            stickerModel.setIcon(CollageResources.backgroundCategoryIcons[i]);
            stickerModel.setAvailable(true);
            stickerModel.setId("" + i);
            stickerItems.add(stickerModel);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerItems));
        // Each category position has a fixed meaning: 0 chooses a photo, 1 opens a colour dialog,
        // 2 and 3 list built-in images. Any later position only clears stickerOptions.
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                stickerOptions.clear();
                // Starts a new selection session under blurRequestCode, so the result goes to
                // blurCallback rather than to a photo slot.
                if (position == 0) {
                    coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                            .a(functionConfig)
                            .a(new GalleryConfig(false, true))
                            .a();
                    GalleryFinal.init(coreConfig);
                    GalleryFinal.openGallerySingle(blurRequestCode, functionConfig, blurCallback);
                } else if (position == 1) {
                    ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    colorPickerDialog.show(getFragmentManager(), "d");
                } else if (position == 2) {
                    for (int j = 0; j < CollageResources.backgroundThumbs1.length; j++) {
                        stickerOption = new CollageOption();
                        stickerOption.setCategoryId("0");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageResources.backgroundThumbs1[j]);
                        stickerOption.setResource(CollageResources.backgroundImages1[j]);
                        stickerOptions.add(stickerOption);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), stickerOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    for (int j = 0; j < CollageResources.backgroundThumbs2.length; j++) {
                        stickerOption = new CollageOption();
                        stickerOption.setCategoryId("1");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageResources.backgroundThumbs2[j]);
                        stickerOption.setResource(CollageResources.backgroundImages2[j]);
                        stickerOptions.add(stickerOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), stickerOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Replaces the background with the built-in image at the tapped index. The current
        // drawable is cleared first.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                if (stickerOptions.get(position).isAvailable()) {
                    blurBackgroundView.setImageDrawable(null);
                    blurBackgroundView.setImageResource(stickerOptions.get(position).getResource());
                }
            }
        });
    }

    /**
     * Builds the overlay panel from CollageResources.overlayCategoryIcons. Choices here change only
     * overlayView.
     */
    private void showOverlayCategories() {
        overlayItems.clear();
        overlayOptions.clear();
        for (int i = 0; i < CollageResources.overlayCategoryIcons.length; i++) {
            overlayModel = new CategoryItem();
            overlayModel.setIcon(CollageResources.overlayCategoryIcons[i]);
            overlayModel.setAvailable(true);
            overlayModel.setId("" + i);
            overlayItems.add(overlayModel);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                overlayOptions.clear();
                // Category 0 puts R.drawable.none on the overlay and opens no item list.
                if (position == 0) {
                    overlayView.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    // Options for the first overlay set are built with a grid switch on each pass.
                    // After the loop the item grid shows all of them.
                    for (int j = 0; j < CollageResources.overlayThumbs1.length; j++) {
                        overlayOption = new CollageOption();
                        overlayOption.setCategoryId("0");
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(CollageResources.overlayThumbs1[j]);
                        overlayOption.setResource(CollageResources.overlayImages1[j]);
                        overlayOptions.add(overlayOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int j = 0; j < CollageResources.overlayThumbs2.length; j++) {
                        overlayOption = new CollageOption();
                        overlayOption.setCategoryId("1");
                        overlayOption.setAvailable(true);
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(CollageResources.overlayThumbs2[j]);
                        overlayOption.setResource(CollageResources.overlayImages2[j]);
                        overlayOptions.add(overlayOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Sets the tapped overlay image, indexing overlayOptions by the grid position.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                if (overlayOptions.get(position).isAvailable()) {
                    overlayView.setImageResource(overlayOptions.get(position).getResource());
                }
            }
        });
    }

    /**
     * Builds the sticker panel from CollageResources.stickerCategoryIcons.
     * Each item tap adds a new StickerImageView rather than changing the background.
     */
    private void showStickerCategories() {
        backgroundItems.clear();
        backgroundOptions.clear();
        for (int i = 0; i < CollageResources.stickerCategoryIcons.length; i++) {
            backgroundModel = new CategoryItem();
            backgroundModel.setIcon(CollageResources.stickerCategoryIcons[i]);
            backgroundModel.setAvailable(true);
            backgroundModel.setId("" + i);
            backgroundItems.add(backgroundModel);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), backgroundItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                backgroundOptions.clear();
                // Positions 0 and 1 fill the option list from the first and second sticker sets.
                // For any other position the list stays empty.
                if (position == 0) {
                    for (int j = 0; j < CollageResources.stickerThumbs1.length; j++) {
                        backgroundOption = new CollageOption();
                        backgroundOption.setCategoryId("0");
                        backgroundOption.setAvailable(true);
                        backgroundOption.setThumbnail(CollageResources.stickerThumbs1[j]);
                        backgroundOption.setResource(CollageResources.stickerImages1[j]);
                        backgroundOptions.add(backgroundOption);
                    }
                } else if (position == 1) {
                    for (int j = 0; j < CollageResources.stickerThumbs2.length; j++) {
                        backgroundOption = new CollageOption();
                        backgroundOption.setCategoryId("1");
                        backgroundOption.setAvailable(true);
                        backgroundOption.setThumbnail(CollageResources.stickerThumbs2[j]);
                        backgroundOption.setResource(CollageResources.stickerImages2[j]);
                        backgroundOptions.add(backgroundOption);
                    }
                }
                // Always switches to the item grid, even when the category matched neither branch
                // and the grid is therefore empty.
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), backgroundOptions));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
        // Each tap adds a new sticker; earlier ones are never replaced. The sticker starts with
        // its controls hidden and is given the next stickerCounter id.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // The counter rises before the availability check, so a skipped option still uses
                // up an id. Ids stay unique either way.
                stickerCounter = stickerCounter + 1;
                if (backgroundOptions.get(position).isAvailable()) {

                    final StickerImageView stickerImageView = new StickerImageView(getApplicationContext());
                    stickerImageView.setId(stickerCounter);
                    stickerImageView.setControlItemsHidden(true);
                    stickerImageView.setImageResource(backgroundOptions.get(position).getResource());
                    // Tapping a sticker whose controls are showing hides them. Otherwise it shows
                    // its controls, brings it to the front, and hides the controls of every other
                    // sticker and every text sticker. This keeps at most one set of controls
                    // visible.
                    stickerImageView.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (stickerImageView.isControlItemsShown()) {
                                stickerImageView.setControlItemsHidden(true);
                            } else {
                                // Matches by view id rather than by object. This works because
                                // each sticker gets a distinct stickerCounter id within this list.
                                for (int i = 0; i < stickerViews.size(); i++) {
                                    StickerImageView iconTemp = stickerViews.get(i);
                                    if (iconTemp.getId() == view.getId()) {
                                        iconTemp.setControlItemsHidden(false);
                                        iconTemp.bringToFront();
                                    } else {
                                        iconTemp.setControlItemsHidden(true);
                                    }
                                }
                                for (int j = 0; j < textViews.size(); j++) {
                                    TextStickerView textTemp = textViews.get(j);
                                    if (textTemp != null)
                                        textTemp.setControlItemsHidden(true);
                                }
                            }
                        }
                    });
                    // Recorded in stickerViews so saving can hide its controls, then added to the
                    // layer that fullImageLayout captures.
                    stickerViews.add(stickerImageView);
                    stickerLayout.addView(stickerImageView);
                }
            }
        });
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap the size of the view. The view must already be laid
     * out, since a zero width or height cannot produce a bitmap.
     */
    public Bitmap captureView(View view) {

        Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        view.draw(canvas);

        // Wrapping the bitmap and reading it back returns the same bitmap, so the caller gets the
        // drawn pixels directly.
        BitmapDrawable viewDrawable = new BitmapDrawable(getResources(), viewBitmap);
        return viewDrawable.getBitmap();

    }

    /**
     * Starts TextFormatActivity under request code 50. onActivityResult turns its Text, Color and
     * Font extras into a text sticker.
     */
    public void openTextEditor() {
        Intent i = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(i, 50);

    }

    /**
     * Required by the colour-picker interface; nothing happens here.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Applies the chosen colour as a solid background: the image drawable is cleared so the colour
     * is not hidden behind it, and blurSet marks the colour as the current choice.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        blurBackgroundView.setImageDrawable(null);
        blurBackgroundView.setBackgroundColor(color);
        blurColor = color;
        blurSet = true;
    }


    /**
     * Long-press menu for the layouts with a background area. Item indexes are Edit 0, Change 1,
     * Set as blur background 2, Delete 3 and Rotate 4. The switch below depends on that order.
     */
    public void showBlurEditMenu(final int position) {
        List<String> mainMenu = new ArrayList<>();
        mainMenu.add("Edit");
        mainMenu.add("Change");
        mainMenu.add("Set as blur background");
        mainMenu.add("Delete");
        mainMenu.add("Rotate");
        CharSequence[] mainOption = mainMenu.toArray(new String[mainMenu.size()]);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Choose Option");
        builder1.setItems(mainOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Sends the slot's temp file to FilterActivity. Codes 10 and 11 tell
                        // onActivityResult which slot file to overwrite with the edited image.
                        if (position == 0) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[0]);
                            startActivityForResult(intent, 10);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[1]);
                            startActivityForResult(intent, 11);
                        }
                        break;
                    case 1:
                        // Starts a new selection for the same slot with that slot's request code.
                        // saveCallback then overwrites the slot file, which discards earlier
                        // edits.
                        if (position == 0) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .a(functionConfig)
                                    .a(new GalleryConfig(false, true))
                                    .a();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode1, functionConfig, saveCallback);
                        } else {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .a(functionConfig)
                                    .a(new GalleryConfig(false, true))
                                    .a();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode2, functionConfig, saveCallback);
                        }

                        break;
                    case 2:
                        // Loads the slot's own temp file into blurBackgroundView through Picasso,
                        // adding a BlurTransformation with arguments 5 and 5 and
                        // MemoryPolicy.NO_CACHE. The current drawable is cleared first.
                        blurBackgroundView.setImageDrawable(null);
                        Picasso.with(getApplicationContext())
                                .load(new File(savedImagePaths[position]))
                                .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(TwoCollageFrame.this.getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurBackgroundView);
                        break;

                    case 3:
                        // Delete only hides the slot view and shows the placeholder again. The
                        // temp file stays on disk and is replaced on the next selection.
                        if (position == 0) {
                            mainImageView1.setVisibility(View.GONE);
                            selectView1.setVisibility(View.VISIBLE);
                        } else {
                            mainImageView2.setVisibility(View.GONE);
                            selectView2.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 4:
                        rotateView(position);
                        break;
                }
            }
        });
        AlertDialog mainDialog = builder1.create();
        mainDialog.show();
    }

    /**
     * Menu for layouts without a background area. It has the same actions without the blur item,
     * so Delete and Rotate move to indexes 2 and 3.
     */
    public void showEditMenu(final int position) {
        List<String> mainMenu = new ArrayList<>();
        mainMenu.add("Edit");
        mainMenu.add("Change");
        mainMenu.add("Delete");
        mainMenu.add("Rotate");
        CharSequence[] mainOption = mainMenu.toArray(new String[mainMenu.size()]);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Choose Option");
        builder1.setItems(mainOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (position == 0) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[0]);
                            startActivityForResult(intent, 10);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[1]);
                            startActivityForResult(intent, 11);
                        }
                        break;
                    case 1:
                        if (position == 0) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .a(functionConfig)
                                    .a(new GalleryConfig(false, true))
                                    .a();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode1, functionConfig, saveCallback);
                        } else {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .a(functionConfig)
                                    .a(new GalleryConfig(false, true))
                                    .a();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode2, functionConfig, saveCallback);
                        }

                        break;

                    case 2:
                        if (position == 0) {
                            mainImageView1.setVisibility(View.GONE);
                            selectView1.setVisibility(View.VISIBLE);
                        } else {
                            mainImageView2.setVisibility(View.GONE);
                            selectView2.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 3:
                        rotateView(position);
                        break;
                }
            }
        });
        AlertDialog mainDialog = builder1.create();
        mainDialog.show();
    }

    /**
     * Handles returns from the text editor (50) and the edit screen (10 for slot 0, 11 for slot
     * 1). Anything not returned with RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 50) {
                if (resultCode == Activity.RESULT_OK) {
                    // Stores the editor's extras in fields. Each new text sticker is built from
                    // these values.
                    textContent = data.getStringExtra("Text");
                    textColor = data.getIntExtra("Color", 0);
                    fontFamily = data.getStringExtra("Font");
                    final TextStickerView textStickerView = new TextStickerView(getApplicationContext());

                    // Ids come from their own counter starting at 1. The toggle listener matches
                    // ids only against textViews.
                    textCounter = textCounter + 1;
                    textStickerView.setId(textCounter);
                    textStickerView.setText(textContent);

                    // A colour of 0 leaves the view's default text colour. A missing Color extra
                    // has the same effect, as does a fully transparent colour.
                    if (textColor != 0) {
                        textStickerView.setTextColor(textColor);
                    }

                    if (fontFamily != null) {
                        textStickerView.setTextFamily(fontFamily);
                    }

                    textViews.add(textStickerView);
                    textStickerView.setControlItemsHidden(true);
                    // Same toggle as image stickers, in reverse: it shows this text sticker's
                    // controls, hides those of other text stickers, and hides the controls of
                    // every image sticker.
                    textStickerView.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (textStickerView.isControlItemsShown()) {
                                textStickerView.setControlItemsHidden(true);
                            } else {
                                for (int i = 0; i < textViews.size(); i++) {
                                    TextStickerView textTemp = textViews.get(i);
                                    if (textTemp.getId() == view.getId()) {
                                        textTemp.setControlItemsHidden(false);
                                        textTemp.bringToFront();
                                    } else {
                                        textTemp.setControlItemsHidden(true);
                                    }
                                }
                                for (int j = 0; j < stickerViews.size(); j++) {
                                    StickerImageView stickerTemp = stickerViews.get(j);
                                    if (stickerTemp != null)
                                        stickerTemp.setControlItemsHidden(true);
                                }
                            }
                        }
                    });
                    textLayout.addView(textStickerView);
                    // After adding text, all panels close and their lists are cleared, leaving the
                    // screen in the same state onResume sets.
                    cardUnselect1.setVisibility(View.VISIBLE);
                    cardUnselect2.setVisibility(View.VISIBLE);
                    cardUnselect3.setVisibility(View.VISIBLE);
                    cardUnselect4.setVisibility(View.VISIBLE);
                    stickerOptions.clear();
                    stickerItems.clear();
                    overlayOptions.clear();
                    overlayItems.clear();
                    backgroundOptions.clear();
                    backgroundItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == Activity.RESULT_OK) {
                    // The edit screen returns a URI string in ImageUri. Its path is copied over
                    // the slot 0 temp file and the slot reloads from that file, so later edits
                    // start from the edited image.
                    String file_uri = data.getStringExtra("ImageUri");
                    Uri uri = Uri.parse(file_uri);
                    String path = uri.getPath();
                    File sourceFile = new File(path);
                    File destFile = new File(savedImagePaths[0]);
                    try {
                        FileUtils.copyFile(sourceFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    mainImageView1.setImage(ImageSource.uri(savedImagePaths[0]));

                }
            } else if (requestCode == 11) {
                if (resultCode == Activity.RESULT_OK) {
                    // Same as code 10, for slot 1 and IMG2.jpeg.
                    String file_uri = data.getStringExtra("ImageUri");
                    Uri uri = Uri.parse(file_uri);
                    String path = uri.getPath();
                    File sourceFile = new File(path);
                    File destFile = new File(savedImagePaths[1]);
                    try {
                        FileUtils.copyFile(sourceFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    mainImageView2.setImage(ImageSource.uri(savedImagePaths[1]));

                }
            }
        }
    }

    /**
     * When exitDisabled is false, the back key opens a dialog with a Save branch and an Exit
     * branch instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        if (!exitDisabled) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {

                            // Same save steps as saveCollage. Controls are hidden before
                            // capturing so their handles do not appear in the JPEG.
                            for (int i = 0; i < stickerViews.size(); i++) {
                                StickerImageView tempView = stickerViews.get(i);
                                if (tempView != null)
                                    tempView.setControlItemsHidden(true);
                            }

                            for (int i = 0; i < textViews.size(); i++) {
                                TextStickerView tempView = textViews.get(i);
                                if (tempView != null)
                                    tempView.setControlItemsHidden(true);
                            }

                            Bitmap saveBitmap = captureView(fullImageLayout);
                            Date date = new Date();
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            // Built with the same timestamp format and folder as saveCollage.
                            // The path is final because the share listener below reads it.
                            final String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf1.format(date) + ".jpeg";
                            new File(path).getParentFile().mkdirs();
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            final File photo = new File(path);

                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(photo));
                            sendBroadcast(intent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + photo.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // After saving, the same dialog is reused with new text. One listener
                            // opens the share screen with the saved path, and the other only
                            // closes the screen.
                            sDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            // Cancels the dialog before leaving. The share screen
                                            // starts first, then this screen finishes and an
                                            // already loaded interstitial is shown.
                                            sDialog.cancel();
                                            Intent intent1 = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            intent1.putExtra("ImagePath", path);
                                            startActivity(intent1);
                                            finish();
                                            if (interstitialAd.isAdLoaded()) {
                                                interstitialAd.show();
                                            }
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            finish();
                                            if (interstitialAd.isAdLoaded()) {
                                                interstitialAd.show();
                                            }
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Leaves without saving. Any edits exist only in the temp files and on
                            // screen.
                            finish();
                            if (interstitialAd.isAdLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    })
                    .show();
        }
    }

    // Copies the chosen photos into the temp folder and shows them while the gear animation runs.
    public class PhotoCopyTask extends AsyncTask<Void, Void, Void> {

        /**
         * Captured when the task object is created, so bindViews must already have run. In
         * onCreate the task is built after bindViews for this reason.
         */
        SubsamplingScaleImageView mainViews[] = new SubsamplingScaleImageView[]{mainImageView1, mainImageView2};
        ImageView placeholderViews[] = new ImageView[]{selectView1, selectView2};

        @Override
        protected Void doInBackground(Void... params) {

            // Entry i of the intent paths goes to savedImagePaths[i]. A failed copy clears that
            // temp file, so the slot loads nothing rather than an earlier photo.
            for (int i = 0; i < imagePaths.length; i++) {
                String path = imagePaths[i];
                File sourceFile = new File(path);
                File destFile = new File(savedImagePaths[i]);
                try {
                    FileUtils.copyFile(sourceFile, destFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    destFile.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Fills only as many slots as paths were given. With one path, slot 1 keeps its
            // placeholder. With none, nothing is shown and no listener is attached.
            for (int i = 0; i < placeholderViews.length; i++) {
                if (i < imagePaths.length) {
                    mainViews[i].setImage(ImageSource.uri(savedImagePaths[i]));
                    mainViews[i].setVisibility(View.VISIBLE);
                    placeholderViews[i].setVisibility(View.GONE);
                    // Only the last slot to be filled gets the listener. The gear overlay is
                    // dismissed once that slot reports onImageLoaded().
                    if (i == (imagePaths.length - 1)) {
                        mainViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {

                            }

                            @Override
                            public void onImageLoaded() {
                                // Stops both gear animations, removes the overlay, then starts
                                // loading the banner and interstitial ads. Ads are requested only
                                // after the images are on screen.
                                bigGearView.clearAnimation();
                                smallGearView.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                                bannerAdView.loadAd();
                                loadInterstitialAd();
                            }

                            @Override
                            public void onImageLoadError(Exception e) {
                                // A photo that cannot be loaded still releases the screen.
                                Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                                onImageLoaded();
                            }

                            @Override
                            public void onTileLoadError(Exception e) {

                            }
                        });
                    }
                }
            }

        }

        /**
         * Runs on the main thread before the copy starts. It shows the overlay and spins the two
         * gears in opposite directions until the last slot image reports back.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            Animation bigAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation smallAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearView.startAnimation(bigAnim);
            smallGearView.startAnimation(smallAnim);
        }

    }

    /**
     * Every return to this screen, including returns from the editor, edit screen or selection,
     * resets all cards, clears the panel lists and hides both grids. An open panel therefore never
     * survives a trip away.
     */
    @Override
    protected void onResume() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        stickerOptions.clear();
        stickerItems.clear();
        overlayOptions.clear();
        overlayItems.clear();
        backgroundOptions.clear();
        backgroundItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }


    /**
     * Applies the same reset as onResume when leaving, so the panel state is already closed before
     * another screen appears.
     */
    @Override
    protected void onPause() {
        Log.i("ON_PAUSE", "CALLED-------------------------");
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        stickerOptions.clear();
        stickerItems.clear();
        overlayOptions.clear();
        overlayItems.clear();
        backgroundOptions.clear();
        backgroundItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }


}
