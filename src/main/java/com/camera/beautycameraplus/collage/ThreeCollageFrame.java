/*
 * Builds a three-photo collage screen. The "Position" extra picks one of eight frame layouts, and
 * a background task copies the photos named in the "Path" extra into fixed temp files, which three
 * zoomable views then show. A long press on a photo opens an options dialog that starts the filter
 * editor, reopens the gallery picker, blurs the photo into the background, hides it or rotates it;
 * the results come back through photoCallback, blurCallback and onActivityResult, each told apart
 * by request code. Four cards switch one shared category grid and item grid between background,
 * overlay and sticker choices, and the fourth card opens a text editor whose result becomes a text
 * sticker. Saving hides the handles of the sticker views held in the two sticker lists, draws the
 * collage layout into a bitmap, writes a time-named JPEG, asks the media scanner to index it and
 * moves on to the share screen.
 */
package com.camera.beautycameraplus.collage;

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

/**
 * Implements the color picker listener so that onColorSelected receives the color chosen from the
 * background category grid, once the dialog shown there closes with a pick.
 */
public class ThreeCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    /**
     * Request code used to start TextFormatActivity; onActivityResult matches on it to build a new
     * text sticker from the returned extras.
     */
    private static final int REQUEST_TEXT = 50;
    /**
     * Request code passed to GalleryFinal when a background picture is picked; blurCallback acts
     * only when the code it gets back equals this value.
     */
    private static int blurRequestCode = 150;
    /**
     * Set in onCreate: false for layout position 0 and true for every other position, and each
     * long-press handler reads it to choose between showPhotoOptions and showBasicPhotoOptions.
     */
    Boolean hasBackground;                                                                                                      // whether the photo options include setting a blur background
    /**
     * Request codes for FilterActivity, one per slot; onActivityResult uses them to know which
     * temp file in photoPaths receives the edited image.
     */
    private static final int EDIT_1 = 11;
    private static final int EDIT_2 = 12;
    private static final int EDIT_3 = 13;
    /**
     * onActivityResult loads the "ImageUri" extra of a result with this code straight into
     * blurView.
     */
    private static final int CROP = 10;
    /**
     * Read from the "Path" extra in onCreate; PreloadTask copies entry i to photoPaths[i], so
     * three entries at most fit the three slots.
     */
    String[] imagePaths;                                                                                                   // all paths for images passed in intent
    /**
     * Text, color and font come from the last TextFormatActivity result and are applied to the new
     * text sticker; a color of 0 leaves the sticker's own text color in place.
     */
    String textContent;
    String textFont;
    int textColor;

    /* GalleryFinal Variables */

    CoreConfig coreConfig;                                                      // gallery configuration
    /**
     * Set to a CollageThemeConfig in onCreate and passed to every CoreConfig.Builder.
     */
    ImageLoader imageLoader;
    GalleryConfig galleryOptions;
    /**
     * Both built once in onCreate and reused by every openGallerySingle call in this class.
     */
    ThemeConfig themeConfig;
    FunctionConfig functionConfig;

    /* UI Variables */
    RelativeLayout backgroundLayout;
    /**
     * New sticker views are added to stickerLayout and new text stickers to textLayout; both sit
     * inside the collage layout that captureView draws.
     */
    FrameLayout stickerLayout;
    FrameLayout textLayout;
    /**
     * Holds the banner ad view added in onCreate; the ad itself loads only once the last photo has
     * loaded.
     */
    LinearLayout bannerLayout;
    /**
     * Four separate instances of the same jump animation, so each card's icon animates on its own
     * and the listener attached to unselectAnim does not fire for the other cards.
     */
    Animation backgroundAnim;
    Animation overlayAnim;
    Animation stickerAnim;
    Animation unselectAnim;
    /**
     * Hidden once its slot holds a photo and shown again when the photo is deleted; a tap opens
     * the gallery for slot 1.
     */
    private ImageView selectButton1;                                                                                    // button to call for image gallery 1
    private ImageView selectButton2;                                                                                    // button to call for image gallery 2
    private ImageView selectButton3;                                                                                    // button to call for image gallery 3
    /**
     * saveCollage and the save path of onBackPressed draw exactly this layout into the saved
     * image, so anything outside it is left out.
     */
    RelativeLayout fullImageLayout;                                                                                     // Layout holding entire collage
    /**
     * Receives a picked gallery image, a blurred slot photo, a bundled background resource, a
     * cropped image or a plain color, whichever background choice was made last.
     */
    private ImageView blurView;                                                                                            //the background blur image
    private ImageView overlayView;                                                                                      // overlay image drawn over the collage
    private ImageView backButton;                                                                                       // button for going back from the item grid to the categories
    /**
     * Indexed by the "Position" extra in onCreate; index 0 (three_collage_frame1) also hides the
     * background layout and turns off the blur option in the photo dialog.
     */
    public Integer[] layoutIds = new Integer[]{R.layout.three_collage_frame1,
            R.layout.three_collage_frame2,
            R.layout.three_collage_frame3,
            R.layout.three_collage_frame4,
            R.layout.three_collage_frame5,
            R.layout.three_collage_frame6,
            R.layout.three_collage_frame7,
            R.layout.three_collage_frame8};
    /**
     * Given CollageResources.defaultBackground in onCreate.
     */
    ImageView backgroundBlurLayer;                                                                                      // Layer showing the blurred part of the background
    /**
     * Written by onColorSelected; blurCallback sets hasBackgroundColor back to false when a
     * picture replaces the color.
     */
    int backgroundColor = 0;
    Boolean hasBackgroundColor = false;

    /**
     * Card icons that play a jump animation: the "WithText" views when a category opens from its
     * unselect card, the "WithoutText" views when the category's select card is tapped or another
     * category opens and closes it.
     */
    ImageView stickerWithoutTextView;
    ImageView stickerWithTextView;
    ImageView backgroundWithoutTextView;
    ImageView backgroundWithTextView;
    ImageView overlayWithoutTextView;
    ImageView overlayWithTextView;

    /**
     * A visible selectCardN means category N is open and its unselectCardN is hidden; cards 1 to 3
     * are background, overlay and sticker, and card 4 leads to text. The back button checks select
     * cards 1 to 3 in that order to know which category to rebuild.
     */
    LinearLayout selectCard1;
    LinearLayout selectCard2;
    LinearLayout selectCard3;
    LinearLayout selectCard4;
    LinearLayout unselectCard1;
    LinearLayout unselectCard2;
    LinearLayout unselectCard3;
    LinearLayout unselectCard4;

    Toolbar toolbar;

    /* Variables for initiating callback after photo selection in GalleryFinal */
    Integer requestCode1;                                                                                               // to be used for difference with requestCodes from other galleries
    Integer requestCode2;                                                                                               // to be used for difference with requestCodes from other galleries
    Integer requestCode3;
    /**
     * Cleared and refilled by each gallery callback; only its first entry is read.
     */
    private List<PhotoInfo> selectedPhotos;                                                             // list to hold all selected photos


    /* Variables for Categories and Options */
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * One category grid and one item grid serve all three categories; each show*Categories call
     * replaces the adapters and click listeners, so the open category decides what a click does.
     */
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;

    /**
     * Holder objects reused on each pass of the option and category loops; a fresh instance is
     * created per pass before it is added to its list.
     */
    CollageOption backgroundOption;
    CollageOption overlayOption;
    CollageOption stickerOption;
    CategoryItem backgroundItem;
    CategoryItem overlayItem;
    CategoryItem stickerItem;


    /**
     * onBackPressed shows its save-or-exit dialog only while this is false.
     */
    Boolean isSaving = false;

    // ProgressBar
    RelativeLayout processLayout;
    ImageView bigGear;
    ImageView smallGear;


    /**
     * Set to the id text view of the tapped category cell on each category click.
     */
    TextView selectedIdText;

    /**
     * Lists for the overlay categories, filled by showOverlayCategories despite their names.
     */
    private ArrayList<CategoryItem> backgroundItems = new ArrayList<>();
    private ArrayList<CollageOption> backgroundOptions = new ArrayList<>();
    private ArrayList<CategoryItem> overlayItems = new ArrayList<>();
    private ArrayList<CollageOption> overlayOptions = new ArrayList<>();
    /**
     * Lists for the sticker categories, filled by showStickerCategories.
     */
    private ArrayList<CategoryItem> stickerItems = new ArrayList<>();
    private ArrayList<CollageOption> stickerOptions = new ArrayList<>();

    /**
     * Fixed temp files IMG1 to IMG3 in the hidden .pipcollagetemp folder on external storage. Each
     * slot view loads only from its own file, and picking, editing and preloading all overwrite
     * the file in place, so slot i shows whatever file i last received.
     */
    String[] photoPaths = new String[]{                                                             // paths of all the photos used in collage
            android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg"
    };
    /**
     * Incremented before each sticker is created and used as its view id, so the first sticker
     * gets id 1; the click handler finds the tapped sticker in stickerViews by this id.
     */
    int stickerIdCounter = 0;
    SubsamplingScaleImageView photoView1;                                                                               // ImageView for image 1
    SubsamplingScaleImageView photoView2;                                                                               // ImageView for image 2
    SubsamplingScaleImageView photoView3;                                                                               // ImageView for image 3
    /**
     * Holders and lists used by the background categories.
     */
    CategoryItem frameItem;                                                                                             // Each item in CategoryGrid
    CollageOption frameOption;                                                                                          // Each item in ItemGrid
    private ArrayList<CategoryItem> frameItems = new ArrayList<>();                                                     // List of Items for Grid
    private ArrayList<CollageOption> frameOptions = new ArrayList<>();                                                  // List of Options for Grid
    /**
     * Every sticker and text sticker added so far; used to show handles on only the tapped one and
     * to hide all handles before a capture.
     */
    private ArrayList<StickerImageView> stickerViews = new ArrayList<>();
    private ArrayList<TextStickerView> textStickerViews = new ArrayList<>();

    /**
     * Id source for text stickers, incremented before use so the first gets 1; text ids can equal
     * image sticker ids, but each list is searched on its own.
     */
    int textIdCounter = 0;
    /**
     * Handles the result of opening the gallery for a slot: the chosen file is decoded, re-encoded
     * as a JPEG at quality 100 into that slot's temp file, and the slot view reloads from the temp
     * file. For example a pick made with code 3000 writes IMG3.jpeg and shows it in photoView3.
     */
    private GalleryFinal.OnHanlderResultCallback photoCallback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {

            // GalleryFinal calls this when user has made a selection of a photo.

            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String imagePath = selectedPhotos.get(0).getPhotoPath();
            if(requestCode == requestCode1) {
                if(resultList != null){
                    // A file that cannot be decoded gives null, which shows a toast and leaves the
                    // slot as it was.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // mkdir creates only the last folder level, which is enough because its parent
                    // is the external storage root.
                    String path1 =android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File file1 = new File(path1);

                    if(!file1.exists()){
                        file1.mkdir();
                    }
                    // The name matches photoPaths[0], so the view loaded below picks up this new
                    // copy.
                    File file = new File(path1 + File.separator + "IMG1.jpeg");
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Writing through a decoded bitmap turns whatever format was picked into the
                    // JPEG the slot file name expects.
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectButton1.setVisibility(View.GONE);                                                              //hiding select button as image is present now
                    photoView1.setVisibility(View.VISIBLE);
                    // Resetting scale and center keeps the new photo from inheriting the zoom and
                    // pan of the previous one.
                    photoView1.resetScaleAndCenter();
                    photoView1.setImage(ImageSource.uri(photoPaths[0]));
                    // image selected for position 1 is placed in 1st position of collage

                }

            }

            else if(requestCode == requestCode2) {
                if(resultList != null){
                    // Same steps as slot 1, writing IMG2.jpeg for photoView2.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path1 =android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File file1 = new File(path1);

                    if(!file1.exists()){
                        file1.mkdir();
                    }
                    File file = new File(path1 + File.separator + "IMG2.jpeg");
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectButton2.setVisibility(View.GONE);                                                             //hiding select button as image is present now
                    photoView2.setVisibility(View.VISIBLE);
                    photoView2.resetScaleAndCenter();
                    photoView2.setImage(ImageSource.uri(photoPaths[1]));
                }

            }
            else if(requestCode == requestCode3) {
                if(resultList != null){
                    // Same steps as slot 1, writing IMG3.jpeg for photoView3.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path1 =android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File file1 = new File(path1);

                    if(!file1.exists()){
                        file1.mkdir();
                    }
                    File file = new File(path1 + File.separator + "IMG3.jpeg");
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectButton3.setVisibility(View.GONE);                                                             //hiding select button as image is present now
                    photoView3.setVisibility(View.VISIBLE);
                    photoView3.resetScaleAndCenter();
                    photoView3.setImage(ImageSource.uri(photoPaths[2]));
                    // image selected for position 3 is placed in 3rd position of collage

                }

            }

        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Shows the error message GalleryFinal passes back; the slot keeps its current photo.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles a background picture picked from the first background category. Picasso loads the
     * file into blurView with the memory cache skipped, so the image is read from the file on each
     * pick, and hasBackgroundColor drops to false because a picture now fills the background.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {

            // GalleryFinal calls this when user has made a selection of a photo.

            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String imagePath = selectedPhotos.get(0).getPhotoPath();
            if(requestCode == blurRequestCode) {
                if(resultList != null){
                    Picasso.with(getApplicationContext()).load(new File(imagePath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurView);
                    hasBackgroundColor = false;

                }

            }


        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };



    //--------------------------------------------------------------------Method for rotating images----------------------------------------------------------------------------//

    private void rotatePhoto(int photoNumber) {           // Method called by rotate option
        // function declaration and array holding number to denote which image
        SubsamplingScaleImageView[] photoViewList = new SubsamplingScaleImageView[]{photoView1, photoView2, photoView3};

        // Adds a quarter turn and wraps at 360: 0 becomes 90, 180 becomes 270, and 270 becomes 360
        // % 360 = 0, back to upright.
        int orientation = photoViewList[photoNumber].getOrientation() + 90;
        orientation %= 360;
        photoViewList[photoNumber].setOrientation(orientation);
    }

    /**
     * Binds every view field to its id in the inflated layout; it must run after setContentView,
     * and each layout in layoutIds needs all these ids or the field stays null and its first use
     * throws.
     */
    private void initViews() {
        photoView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        photoView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        photoView3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);

        blurView = (ImageView) findViewById(R.id.img_blur);
        selectButton1 = (ImageView) findViewById(R.id.img_main_select1);
        selectButton2 = (ImageView) findViewById(R.id.img_main_select2);
        selectButton3 = (ImageView) findViewById(R.id.img_main_select3);
        overlayView = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);

        selectCard1 = (LinearLayout)findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout)findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout)findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout)findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout)findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout)findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout)findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout)findViewById(R.id.card_view_unselect4);

        backgroundLayout = (RelativeLayout)findViewById(R.id.rlout_background);
        backgroundBlurLayer = (ImageView)findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout)findViewById(R.id.StickerLayout);

        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);

        bannerLayout = (LinearLayout)findViewById(R.id.BannerAd);
        stickerWithoutTextView = (ImageView)findViewById(R.id.ImageWithoutTextSticker);
        stickerWithTextView = (ImageView)findViewById(R.id.ImageWithTextSticker);
        backgroundWithoutTextView = (ImageView)findViewById(R.id.ImageWithoutTextBackground);
        backgroundWithTextView = (ImageView)findViewById(R.id.ImageWithTextBackground);
        overlayWithoutTextView = (ImageView)findViewById(R.id.ImageWithoutTextOverlay);
        overlayWithTextView = (ImageView)findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Wires the back button and the eight cards; it uses the views bound by initViews, and the
     * card taps use animations that onCreate loads before any tap can happen.
     */
    private void initCardListeners() {
        // Rebuilds the category grid of whichever category is open, found from the visible select
        // card; onCreate later sets a listener with the same steps, which replaces this one.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectCard1.getVisibility() == View.VISIBLE){
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundCategories();
                }
                else if(selectCard2.getVisibility() == View.VISIBLE){
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                }
                else if(selectCard3.getVisibility() == View.VISIBLE){
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerCategories();
                }

            }
        });

        // Closing the background category: the select card gives way to its unselect card,
        // unselect cards 1 to 4 show, and both grids and the back button hide.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundWithoutTextView.startAnimation(backgroundAnim);
                selectCard1.setVisibility(View.GONE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Closing the overlay category: unselect cards 2 to 4 show and both grids and the back
        // button hide.
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayWithoutTextView.startAnimation(overlayAnim);
                selectCard2.setVisibility(View.GONE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Closing the sticker category: unselect cards 2 to 4 show and both grids and the back
        // button hide.
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerWithoutTextView.startAnimation(stickerAnim);
                selectCard3.setVisibility(View.GONE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Opens the background category: any other open category's icon plays its closing jump,
        // card 1 switches to its select form, the category grid is rebuilt, and the other select
        // cards hide, so one category at most is open at a time.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectCard2.getVisibility() == View.VISIBLE){
                    overlayWithoutTextView.startAnimation(overlayAnim);

                }
                if(selectCard3.getVisibility() == View.VISIBLE){
                    stickerWithoutTextView.startAnimation(stickerAnim);
                }

                backgroundWithTextView.startAnimation(backgroundAnim);


                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showBackgroundCategories();

                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // Opens the overlay category in the same way as the background card, closing any open
        // background or sticker category first.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayWithoutTextView.startAnimation(overlayAnim);

                if(selectCard1.getVisibility() == View.VISIBLE){
                    backgroundWithoutTextView.startAnimation(backgroundAnim);


                }
                if(selectCard3.getVisibility() == View.VISIBLE){
                    stickerWithoutTextView.startAnimation(stickerAnim);
                }

                overlayWithTextView.startAnimation(overlayAnim);



                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayCategories();

                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // Opens the sticker category in the same way, closing any open background or overlay
        // category first.
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerWithTextView.startAnimation(stickerAnim);

                if(selectCard1.getVisibility() == View.VISIBLE){
                    backgroundWithoutTextView.startAnimation(backgroundAnim);


                }
                if(selectCard2.getVisibility() == View.VISIBLE){
                    overlayWithoutTextView.startAnimation(overlayAnim);
                }
                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerCategories();

                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // The text card jumps and, once the jump ends, closes every category and opens the text
        // editor. The listener is set on each tap after the animation starts, which is still
        // before it ends, so onAnimationEnd fires for this tap.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectCard4.startAnimation(unselectAnim);
                unselectAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Both grids are never visible together in normal use, so this reset
                        // only runs in that unusual state.
                        if(itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE){
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }

                        // Unselect cards 1 to 3 show and select cards 1 to 3 hide, leaving no
                        // category open while the text editor runs.
                        unselectCard2.setVisibility(View.VISIBLE);
                        unselectCard3.setVisibility(View.VISIBLE);
                        unselectCard1.setVisibility(View.VISIBLE);
                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);

                        // The editor's result returns through onActivityResult with REQUEST_TEXT.
                        addText();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        });
    }

    /**
     * Called from the last slot's onImageLoaded, so the interstitial starts loading only after the
     * photos are on screen.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * Runs from the save menu item: hides every handle, captures the collage layout, writes a JPEG
     * named from the current time, asks the media scanner to index it, opens the share screen with
     * the path, finishes, and shows the interstitial if it has loaded.
     */
    private void saveCollage() {

        // Handles must be hidden before captureView draws the layout, or they would appear in the
        // saved image.
        for (int i = 0; i <stickerViews.size(); i++){
            StickerImageView stickerView = stickerViews.get(i);

            if(stickerView != null){
                stickerView.setControlItemsHidden(true);
            }
        }

        for (int i = 0; i <textStickerViews.size(); i++){
            TextStickerView textStickerView = textStickerViews.get(i);
            if(textStickerView != null){
                textStickerView.setControlItemsHidden(true);
            }
        }

        FileOutputStream fileOutputStream = null;
        try {
            Bitmap bitmap;
            bitmap = captureView(fullImageLayout);           // Get the view as bitmap
            java.util.Date date = new java.util.Date();
            // The pattern changes once per second and sorts by time; two saves within the same
            // second get the same name, and the second write replaces the first file.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String dateString = dateFormat.format(date);
            String path = Environment.getExternalStorageDirectory()+"/PIPCollage/"+dateString+".jpeg";
            // mkdirs creates the PIPCollage folder and any missing parents before the stream
            // opens.
            new File(path).getParentFile().mkdirs();
            fileOutputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
            fileOutputStream.close();

            File file = new File(path);   // ask the media scanner to index the saved image
            // The scan broadcast lets gallery apps list the new image without waiting for a full
            // rescan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);


            Toast.makeText(getApplicationContext(),"Image Saved in " + file.getAbsolutePath(),Toast.LENGTH_LONG).show();

            Intent intentShare = new Intent(getApplicationContext(), ShareActivitySingle.class);
            intentShare.putExtra("ImagePath", path);
            startActivity(intentShare);

            // The activity finishes right after starting the share screen, so the interstitial, if
            // loaded, shows over it.
            finish();

            if(interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }   // function responsible for saving the image

    /**
     * Fills the category grid with the background icons, each id being its index as a string.
     * Category 0 opens the gallery for a picture that blurCallback places, 1 opens the color
     * picker, and 2 and 3 fill the item grid from index-aligned thumbnail and image arrays; an
     * item click puts the chosen image into blurView.
     */
    private void showBackgroundCategories() {
        frameItems.clear();
        frameOptions.clear();
        for(int i = 0; i < CollageResources.backgroundCategoryIcons.length; i++) {
            frameItem = new CategoryItem();
            frameItem.setIcon(CollageResources.backgroundCategoryIcons[i]);
            frameItem.setAvailable(true);
            frameItem.setId(i + "");
            {
                frameItems.add(frameItem);
            }
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), frameItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                frameOptions.clear();
                // The pick comes back through blurCallback, whose request code is blurRequestCode
                // rather than a slot code.
                if (position == 0) {
                    coreConfig = new CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                            .a(functionConfig)
                            .a(new GalleryConfig(false,true))
                            .a();

                    GalleryFinal.init(coreConfig);
                    GalleryFinal.openGallerySingle(blurRequestCode, functionConfig, blurCallback);
                }


            else if (position == 1) {

                    // The dialog reports back through onColorSelected on this activity.
                    ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.newInstance(0,null,null,Color.BLACK,true);
                    colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    // The chosen color arrives in onColorSelected on this activity.
                    colorPickerDialog.show(getFragmentManager(), "d");
                    Log.e("1","1");

            }

                else if (position == 2) {
                    // Thumbnail ii is what the grid shows and image ii is what an item click
                    // applies, so both arrays need the same length and order.
                    for(int ii = 0; ii < CollageResources.backgroundThumbs1.length; ii++) {
                        frameOption = new CollageOption();
                        frameOption.setCategoryId("0");
                        frameOption.setAvailable(true);
                        frameOption.setThumbnail(CollageResources.backgroundThumbs1[ii]);
                        frameOption.setResource(CollageResources.backgroundImages1[ii]);
                        {
                            frameOptions.add(frameOption);
                        }
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), frameOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }
           else if (position == 3) {
                // The grid swap runs inside this loop, so an empty backgroundThumbs2 leaves the
                // category grid showing; otherwise the item grid ends up holding the whole list.
                for(int ii = 0; ii < CollageResources.backgroundThumbs2.length; ii++) {
                    frameOption = new CollageOption();
                    frameOption.setCategoryId("1");
                    frameOption.setAvailable(true);
                    frameOption.setAvailable(true);
                    frameOption.setThumbnail(CollageResources.backgroundThumbs2[ii]);
                    frameOption.setResource(CollageResources.backgroundImages2[ii]);
                    {
                        frameOptions.add(frameOption);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), frameOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }
            }



            }
        });
        // frameOptions is cleared on each category click and refilled before the item grid shows
        // it, so a position here matches the list the grid was given.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                if(frameOptions.get(position).isAvailable())
                {
                    blurView.setImageDrawable(null);
                    blurView.setImageResource(frameOptions.get(position).getResource());
                }
            }
        });
    }

    /**
     * Fills the category grid with overlay icons. Category 0 clears the overlay by setting the
     * none drawable and keeps the category grid up; 1 and 2 fill the item grid from index-aligned
     * thumbnail and image arrays, and an item click sets that image on overlayView.
     */
    private void showOverlayCategories() {
        backgroundItems.clear();
        backgroundOptions.clear();
        for(int i = 0; i < CollageResources.overlayCategoryIcons.length; i++) {
            backgroundItem = new CategoryItem();
            backgroundItem.setIcon(CollageResources.overlayCategoryIcons[i]);
            backgroundItem.setAvailable(true);
            backgroundItem.setId(i + "");
            {
                backgroundItems.add(backgroundItem);
            }
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), backgroundItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                backgroundOptions.clear();
                if (position == 0) {
                    overlayView.setImageResource(R.drawable.none);

                }
                else if (position == 1) {
                    // The grid swap sits inside the loop, so an empty thumbnail array leaves the
                    // category grid showing.
                    for(int ii = 0; ii < CollageResources.overlayThumbs1.length; ii++) {
                        backgroundOption = new CollageOption();
                        backgroundOption.setCategoryId("0");
                        backgroundOption.setAvailable(true);
                        backgroundOption.setThumbnail(CollageResources.overlayThumbs1[ii]);
                        backgroundOption.setResource(CollageResources.overlayImages1[ii]);
                        {
                            backgroundOptions.add(backgroundOption);
                        }
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), backgroundOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
                else if (position == 2) {
                    for(int ii = 0; ii < CollageResources.overlayThumbs2.length; ii++) {
                        backgroundOption = new CollageOption();
                        backgroundOption.setCategoryId("1");
                        backgroundOption.setAvailable(true);
                        backgroundOption.setThumbnail(CollageResources.overlayThumbs2[ii]);
                        backgroundOption.setResource(CollageResources.overlayImages2[ii]);
                        {
                            backgroundOptions.add(backgroundOption);
                        }
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), backgroundOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // Sets the chosen overlay on top of the collage; overlayView is inside the captured
        // layout, so it is saved with the photos.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                if(backgroundOptions.get(position).isAvailable())
                {
                    overlayView.setImageResource(backgroundOptions.get(position).getResource());
                }            }
        });
    }

    /**
     * Fills the category grid with sticker icons. Categories 0 and 1 fill the item grid; any other
     * position leaves the list empty yet still swaps to the item grid and back button. An item
     * click adds a new sticker each time, so repeated clicks stack copies.
     */
    private void showStickerCategories() {
        stickerItems.clear();
        stickerOptions.clear();
        for(int i = 0; i < CollageResources.stickerCategoryIcons.length; i++) {
            stickerItem = new CategoryItem();
            stickerItem.setIcon(CollageResources.stickerCategoryIcons[i]);
            stickerItem.setAvailable(true);
            stickerItem.setId(i + "");
            {
                stickerItems.add(stickerItem);
            }
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                stickerOptions.clear();
            if (position == 0) {
                for( int ii = 0; ii < CollageResources.stickerThumbs1.length; ii++)    {
                    stickerOption = new CollageOption();
                    stickerOption.setCategoryId("0");
                    stickerOption.setAvailable(true);
                    stickerOption.setThumbnail(CollageResources.stickerThumbs1[ii]);
                    stickerOption.setResource(CollageResources.stickerImages1[ii]);
                    {
                        stickerOptions.add(stickerOption);
                    }
                }
            }
            else if (position == 1) {
                for( int ii = 0; ii < CollageResources.stickerThumbs2.length; ii++)   {
                    stickerOption = new CollageOption();
                    stickerOption.setCategoryId("1");
                    stickerOption.setAvailable(true);
                    stickerOption.setThumbnail(CollageResources.stickerThumbs2[ii]);
                    stickerOption.setResource(CollageResources.stickerImages2[ii]);
                    {
                        stickerOptions.add(stickerOption);
                    }
                }
            }
                // Runs after either branch, so the item grid shows even when the list stayed
                // empty.
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), stickerOptions));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
        }
        });
        // The counter moves before the availability check, so an unavailable item still uses up an
        // id.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, final int position, long id) {
                stickerIdCounter++;

                if(stickerOptions.get(position).isAvailable()){
                    // Each sticker starts with its handles hidden and is added both to
                    // stickerViews, for later lookup, and to stickerLayout, for display.
                    final StickerImageView sticker = new StickerImageView(getApplicationContext());
                    sticker.setId(stickerIdCounter);
                    sticker.setControlItemsHidden(true);
                    sticker.setImageResource(stickerOptions.get(position).getResource());


                    // A tap on a sticker whose handles show hides them; otherwise that sticker
                    // alone shows handles and comes to the front, and every other image and text
                    // sticker hides its handles. The match is by view id, which is why each
                    // sticker needs a distinct id.
                    sticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (sticker.isControlItemsShown()) {
                                sticker.setControlItemsHidden(true);
                            } else {
                                for (int i = 0; i < stickerViews.size(); i++) {


                                    if (stickerViews.get(i).getId() == v.getId()) {
                                        stickerViews.get(i).setControlItemsHidden(false);
                                        stickerViews.get(i).bringToFront();
                                    } else {
                                        stickerViews.get(i).setControlItemsHidden(true);

                                    }

                                }

                                for(int j = 0; j < textStickerViews.size(); j++){

                                    TextStickerView textStickerView = textStickerViews.get(j);
                                    if(textStickerView != null){
                                        textStickerView.setControlItemsHidden(true);
                                    }

                                }

                            }

                        }
                    });

                    stickerViews.add(sticker);
                    stickerLayout.addView(sticker);

                }


            }
        });
    }

    /** method to take snapshot for saving */
    public Bitmap captureView(View v){
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw. At 4 bytes per pixel a 1080 by 1080 layout
        // needs 1080 × 1080 × 4 = 4,665,600 bytes.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        // Wrapping in a BitmapDrawable and reading getBitmap back returns the same bitmap that was
        // drawn into.
        BitmapDrawable drawable = new BitmapDrawable(getResources(),bitmap);

        return drawable.getBitmap();
    }

    /**
     * Starts the text editor for a result; onActivityResult turns that result into a text sticker.
     */
    public void addText(){
        startActivityForResult(new Intent(getApplicationContext(),TextFormatActivity.class),REQUEST_TEXT);
    }

    /**
     * Required by the color picker listener; nothing happens when the dialog closes without a
     * pick.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Drops any picture in blurView and paints its background with the color, then records the
     * color and sets hasBackgroundColor; blurCallback sets the flag false again, while the other
     * background choices leave it as it is.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        blurView.setImageDrawable(null);
        blurView.setBackgroundColor(color);
        backgroundColor = color;
        hasBackgroundColor = true;

    }




    // function declaration and array holding number to denote which image for showing options
    public void showPhotoOptions(final int photoNumber) {
        // The click index follows the order added here: 0 Edit, 1 Change, 2 blur background, 3
        // Delete, 4 Rotate. The basic dialog leaves out the blur entry, so its Delete is 2 and
        // Rotate is 3.
        List<String> optionsList = new ArrayList<>();                                                                   // getting array of strings containing options

        optionsList.add("Edit");
        optionsList.add("Change");
        optionsList.add("Set as blur background");
        optionsList.add("Delete");
        optionsList.add("Rotate");

        CharSequence[] optionsSequence = optionsList.toArray(new String[optionsList.size()]);             // conversion to CharSequence

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(optionsSequence, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        // Edit
                        if(photoNumber == 0){
                            // Edit sends the slot's temp file path to FilterActivity under the
                            // EDIT code for that slot; onActivityResult copies the edited file
                            // back over the same temp file.
                            Intent intent1 = new Intent(getApplicationContext(), FilterActivity.class);
                            intent1.putExtra("image",photoPaths[0]);
                            startActivityForResult(intent1,EDIT_1);
                        }
                        else if(photoNumber == 1){
                            Intent intent2 = new Intent(getApplicationContext(), FilterActivity.class);
                            intent2.putExtra("image",photoPaths[1]);
                            startActivityForResult(intent2,EDIT_2);
                        }
                        else if(photoNumber == 2) {
                            Intent intent3 = new Intent(getApplicationContext(), FilterActivity.class);
                            intent3.putExtra("image",photoPaths[2]);
                            startActivityForResult(intent3,EDIT_3);
                        }
                        break;

                    case 1:
                        // Change
                        if(photoNumber == 0){
                            // Change reopens the gallery with the slot's own request code, so
                            // photoCallback writes the new pick into that slot's temp file.
                            coreConfig = new CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                                    .a(functionConfig)
                                    .a(new GalleryConfig(false,true))
                                    .a();

                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode1, functionConfig, photoCallback);
                        }
                        else if(photoNumber == 1){
                            coreConfig = new CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                                    .a(functionConfig)
                                    .a(new GalleryConfig(false,true))
                                    .a();

                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode2, functionConfig, photoCallback);
                        }
                        else if(photoNumber == 2){
                            coreConfig = new CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                                    .a(functionConfig)
                                    .a(new GalleryConfig(false,true))
                                    .a();

                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode3, functionConfig, photoCallback);
                        }
                        break;

                    case 2:
                        // Blurs the slot's temp file into the background; Delete only hides a
                        // slot's view, so a hidden slot's last file can still be blurred here.
                        blurView.setImageDrawable(null);
                        Picasso.with(getApplicationContext()).load(new File(photoPaths[photoNumber])).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(),5,5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurView);
                        break;

                    case 3:
                        // Delete
                        if(photoNumber == 0){
                            // Delete hides the photo view and brings back the select button; the
                            // temp file stays on disk until the slot gets a new picture.
                            photoView1.setVisibility(View.GONE);                                    // image isn't there any more, hiding to display options
                            selectButton1.setVisibility(View.VISIBLE);
                        }
                        else if(photoNumber == 1){
                            photoView2.setVisibility(View.GONE);                                    // image isn't there any more, hiding to display options
                            selectButton2.setVisibility(View.VISIBLE);
                        }
                        else if(photoNumber == 2) {
                            photoView3.setVisibility(View.GONE);                                    // image isn't there any more, hiding to display options
                            selectButton3.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 4:
                        // Rotate
                        rotatePhoto(photoNumber);
                        break;
                }
            }
        });               // setting dialog options to array of options through conversion
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    // function declaration and array holding number to denote which image for showing options
    public void showBasicPhotoOptions(final int photoNumber) {
        // Same dialog as showPhotoOptions without the blur entry, used for layout position 0,
        // which hides the background layout.
        List<String> optionsList = new ArrayList<>();                                                                   // getting array of strings containing options

        optionsList.add("Edit");
        optionsList.add("Change");
        optionsList.add("Delete");
        optionsList.add("Rotate");

        CharSequence[] optionsSequence = optionsList.toArray(new String[optionsList.size()]);             // conversion to CharSequence

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(optionsSequence, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        // Edit
                        if(photoNumber == 0){
                            // Same Edit step as in showPhotoOptions, keyed by the slot's EDIT
                            // code.
                            Intent intent1 = new Intent(getApplicationContext(), FilterActivity.class);
                            intent1.putExtra("image",photoPaths[0]);
                            startActivityForResult(intent1,EDIT_1);
                        }
                        else if(photoNumber == 1){
                            Intent intent2 = new Intent(getApplicationContext(), FilterActivity.class);
                            intent2.putExtra("image",photoPaths[1]);
                            startActivityForResult(intent2,EDIT_2);
                        }
                        else if(photoNumber == 2) {
                            Intent intent3 = new Intent(getApplicationContext(), FilterActivity.class);
                            intent3.putExtra("image",photoPaths[2]);
                            startActivityForResult(intent3,EDIT_3);
                        }
                        break;

                    case 1:
                        // Change
                        if(photoNumber == 0){
                            // Same Change step as in showPhotoOptions.
                            coreConfig = new CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                                    .a(functionConfig)
                                    .a(new GalleryConfig(false,true))
                                    .a();

                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode1, functionConfig, photoCallback);
                        }
                        else if(photoNumber == 1){
                            coreConfig = new CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                                    .a(functionConfig)
                                    .a(new GalleryConfig(false,true))
                                    .a();

                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode2, functionConfig, photoCallback);
                        }
                        else if(photoNumber == 2){
                            coreConfig = new CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                                    .a(functionConfig)
                                    .a(new GalleryConfig(false,true))
                                    .a();

                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode3, functionConfig, photoCallback);
                        }
                        break;

                    case 2:
                        // Delete
                        if(photoNumber == 0){
                            // Same Delete step as in showPhotoOptions: view hidden, select button
                            // shown, temp file kept.
                            photoView1.setVisibility(View.GONE);                                    // image isn't there any more, hiding to display options
                            selectButton1.setVisibility(View.VISIBLE);
                        }
                        else if(photoNumber == 1){
                            photoView2.setVisibility(View.GONE);                                    // image isn't there any more, hiding to display options
                            selectButton2.setVisibility(View.VISIBLE);
                        }
                        else if(photoNumber == 2) {
                            photoView3.setVisibility(View.GONE);                                    // image isn't there any more, hiding to display options
                            selectButton3.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 3:
                        // Rotate
                        rotatePhoto(photoNumber);
                        break;
                }
            }
        });               // setting dialog options to array of options through conversion
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //----------------------------------------------------------------------onActivityResult for text, crop and filter results-------------------------------------------------------------------------//

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not RESULT_OK is ignored for every request code; the rest are
        // dispatched by code.
        if(resultCode == RESULT_OK ) {

            if (requestCode == REQUEST_TEXT) {

                if(resultCode == RESULT_OK){
                        // The "Color" extra defaults to 0 when missing, and 0 skips setTextColor
                        // below; a missing "Font" extra gives null and skips setTextFamily.
                        textContent = data.getStringExtra("Text");
                        textColor = data.getIntExtra("Color",0);
                        textFont = data.getStringExtra("Font");

                        final TextStickerView textSticker = new TextStickerView(getApplicationContext());
                        // Incremented before setId, so the first text sticker gets id 1.
                        textIdCounter++;

                        textSticker.setId(textIdCounter);
                        textSticker.setText(textContent);
                        if(textColor != 0){
                            textSticker.setTextColor(textColor);
                        }


                        if(textFont != null){
                            textSticker.setTextFamily(textFont);
                        }

                        textStickerViews.add(textSticker);

                        textSticker.setControlItemsHidden(true);

                        // Same toggle as for image stickers: a tap hides shown handles, or shows
                        // handles on this text sticker alone, brings it to front and hides every
                        // image sticker's handles.
                        textSticker.setOnStickerClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (textSticker.isControlItemsShown()) {
                                    textSticker.setControlItemsHidden(true);
                                } else {
                                    for (int i = 0; i < textStickerViews.size(); i++) {
                                        if (textStickerViews.get(i).getId() == v.getId()) {
                                            textStickerViews.get(i).setControlItemsHidden(false);
                                            textStickerViews.get(i).bringToFront();
                                        } else {
                                            textStickerViews.get(i).setControlItemsHidden(true);
                                        }
                                    }

                                    for(int j = 0; j< stickerViews.size(); j++){
                                        StickerImageView stickerView = stickerViews.get(j);
                                        if(stickerView != null){
                                            stickerView.setControlItemsHidden(true);
                                        }
                                    }


                                }

                            }
                        });
                        textLayout.addView(textSticker);
                    // After adding the text, every category is closed and its lists emptied;
                    // onResume, which runs after this result, applies the same reset.
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);
                    frameOptions.clear();
                    frameItems.clear();
                    backgroundOptions.clear();
                    backgroundItems.clear();
                    stickerOptions.clear();
                    stickerItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }



            } else if (requestCode == CROP) {
                if (resultCode == RESULT_OK) {
                    // The result carries its image as a URI string in "ImageUri", loaded straight
                    // into blurView.
                    Uri returnedImageUri = Uri.parse(data.getStringExtra("ImageUri"));          // getting the Uri contained in the intent


                    blurView.setImageDrawable(null);
                    blurView.setImageURI(returnedImageUri);
                }

            }  else if (requestCode == EDIT_1) {
                if (resultCode == RESULT_OK) {
                    // The edited image's path is copied over the slot's temp file; the view
                    // reloads even when the copy fails, showing the file as it was.
                    String returnedImagePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File imgFile = new File(returnedImagePath);

                    String path1 = photoPaths[0];
                    File file1 = new File(path1);

                    try {
                        FileUtils.copyFile(imgFile,file1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    photoView1.setImage(ImageSource.uri(photoPaths[0]));
                }

            }  else if (requestCode == EDIT_2) {
                if (resultCode == RESULT_OK) {
                    // Same copy-back step for slot 2.
                    String returnedImagePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File imgFile = new File(returnedImagePath);

                    String path1 = photoPaths[1];
                    File file1 = new File(path1);

                    try {
                        FileUtils.copyFile(imgFile,file1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    photoView2.setImage(ImageSource.uri(photoPaths[1]));
                }

            }  else if (requestCode == EDIT_3) {
                if (resultCode == RESULT_OK) {
                    // Same copy-back step for slot 3.
                    String returnedImagePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File imgFile = new File(returnedImagePath);

                    String path1 = photoPaths[2];
                    File file1 = new File(path1);

                    try {
                        FileUtils.copyFile(imgFile,file1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    photoView3.setImage(ImageSource.uri(photoPaths[2]));
                }

            }
        }
    }

    @Override
    public void onBackPressed() {

        // Offers a save or an exit before leaving. Save captures and writes the collage like
        // saveCollage, then turns the same dialog into a success dialog offering Share or Not now;
        // both paths finish the activity and show the interstitial if it loaded.
        if(!isSaving){
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog dialog) {

                            // Handles are hidden before the capture so they stay out of the saved
                            // image.
                            for (int i = 0; i  <stickerViews.size(); i++){
                                StickerImageView stickerView = stickerViews.get(i);

                                if(stickerView != null){
                                    stickerView.setControlItemsHidden(true);
                                }
                            }

                            for (int i = 0; i <textStickerViews.size(); i++){
                                TextStickerView textStickerView = textStickerViews.get(i);
                                if(textStickerView != null){
                                    textStickerView.setControlItemsHidden(true);
                                }
                            }

                            FileOutputStream fileOutputStream = null;
                            Bitmap bitmap;
                            bitmap = captureView(fullImageLayout);           // Get the view as bitmap
                            java.util.Date date = new java.util.Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            String dateString = dateFormat.format(date);
                            String path = Environment.getExternalStorageDirectory()+"/PIPCollage/"+dateString+".jpeg";
                            // Creates the PIPCollage folder if missing; the name pattern is the
                            // same as in saveCollage.
                            new File(path).getParentFile().mkdirs();
                            try {
                                fileOutputStream = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                // Returning here leaves the dialog open with its original buttons
                                // after the toast.
                                return;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            File file = new File(path);   // ask the media scanner to index the saved image
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            sendBroadcast(intent);


                            Toast.makeText(getApplicationContext(),"Image Saved in " + file.getAbsolutePath(),Toast.LENGTH_LONG).show();

                            // Reusing the open dialog switches it to a success style with new text
                            // and buttons instead of stacking a second dialog.
                            dialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                                            // Share closes the dialog, opens the share screen with
                                            // the saved path, then finishes this activity.
                                            dialog.cancel();
                                            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            intent.putExtra("ImagePath", path);
                                            startActivity(intent);
                                            finish();
                                            if(interstitialAd.isAdLoaded()){
                                                interstitialAd.show();
                                            }

                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            finish();
                                            if(interstitialAd.isAdLoaded()){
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
                        public void onClick(SweetAlertDialog dialog) {
                            // Exit leaves without saving.
                            finish();
                            if(interstitialAd.isAdLoaded()){
                                interstitialAd.show();
                            }
                        }
                    })
                    .show();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so it comes first; the
        // flags make the window fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // A missing "Position" extra gives 0 and the first layout; a value outside 0 to 7 throws
        // when indexing layoutIds.
        setContentView(layoutIds[getIntent().getIntExtra("Position",0)]);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor( Color.WHITE );
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run.
        getSupportActionBar().setTitle("Photo Collage");
        // ------------------------------------------------Initialising and declaring values to variables--------------------------------------------------//
        initViews();

        // Card listeners use the views bound by initViews, so this call has to follow it.
        initCardListeners();

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        // Both ad placement ids come from string resources; the banner joins its layout now but
        // loads only after the photos show.
        interstitialAd = new InterstitialAd(getApplicationContext(),getResources().getString(R.string.ad_interstial));
        bannerAd = new com.facebook.ads.AdView(getApplicationContext(),getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        bannerLayout.addView(bannerAd);

        // A missing "Path" extra leaves this null, and PreloadTask reads its length.
        imagePaths = getIntent().getStringArrayExtra("Path");

        backgroundBlurLayer = (ImageView)findViewById(R.id.BackgroundBlurLayer);
        // The background layer starts with the bundled default image.
        backgroundBlurLayer.setImageResource(CollageResources.defaultBackground);

        // Position 0 hides the whole background layout and, with hasBackground false, drops the
        // blur option from the photo dialog.
        if(getIntent().getIntExtra("Position",0) == 0){
            backgroundLayout.setVisibility(View.GONE);

        }
        if(getIntent().getIntExtra("Position",0) ==0){
            hasBackground = false;
        }
        else{
            hasBackground = true;
        }

        // Copies the passed photos to the temp folder and shows them in the collage
        new PreloadTask().execute();


        // ------------------------------------------------Initialising GalleryFinal--------------------------------------------------//

        requestCode1 = 1000;
        // The codes get their values before any tap can open the gallery, so photoCallback
        // compares against set values.
        requestCode2 = 2000;
        requestCode3 = 3000;
        // Created before any gallery callback can run, since both callbacks clear and fill it.
        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();

        // All select cards start hidden, so no category is open when the screen first shows.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        // Theme passed to every CoreConfig built before a gallery opens.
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

        galleryOptions = new GalleryConfig(false,true);

        // Function settings shared by every openGallerySingle call in this class.
        functionConfig = new FunctionConfig
                .Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .a();

        // Each card gets its own instance of the same jump resource, keeping animations and the
        // unselectAnim listener apart.
        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        unselectAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);

        // Tapping an empty slot's button opens the gallery with that slot's code, so the pick
        // lands in that slot's temp file.
        selectButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                        .a(functionConfig)
                        .a(new GalleryConfig(false,true))
                        .a();

                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode1, functionConfig, photoCallback);
            }
        });

        // OnClick method for select new image for second collage part
        selectButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                        .a(functionConfig)
                        .a(new GalleryConfig(false,true))
                        .a();

                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode2, functionConfig, photoCallback);
            }
        });

        // Same step for slot 3 with requestCode3.
        selectButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                        .a(functionConfig)
                        .a(new GalleryConfig(false,true))
                        .a();

                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode3, functionConfig, photoCallback);
            }
        });


        // A long press on a slot opens its options. The dialog depends on hasBackground, and each slot
        // has its own detector with its own index.
        final GestureDetector gdt = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if(hasBackground){
                    showPhotoOptions(0);
                }
                else{
                    showBasicPhotoOptions(0);
                }

            }
        });

        final GestureDetector gdt1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if(hasBackground){
                    showPhotoOptions(1);
                }
                else{
                    showBasicPhotoOptions(1);
                }

            }
        });

        final GestureDetector gdt2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if(hasBackground){
                    showPhotoOptions(2);
                }
                else{
                    showBasicPhotoOptions(2);
                }
            }
        });

        // Each slot view passes its touches to its own detector; whatever the detector returns
        // decides whether the view's own touch handling, its pan and zoom, still gets the event.
        photoView1.setOnTouchListener( new View.OnTouchListener() {                  // adding onTouch Listener for ImageView
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                return gdt.onTouchEvent(event);
            }
        });

        photoView2.setOnTouchListener( new View.OnTouchListener() {                  // adding onTouch Listener for ImageView
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                return gdt1.onTouchEvent(event);
            }
        });

        photoView3.setOnTouchListener( new View.OnTouchListener() {                  // adding onTouch Listener for ImageView
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                return gdt2.onTouchEvent(event);
            }
        });

        // Replaces the back button listener set by initCardListeners with the same steps: rebuild
        // the open category's grid, found from the visible select card.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectCard1.getVisibility() == View.VISIBLE){
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundCategories();
                }
                else if(selectCard2.getVisibility() == View.VISIBLE){
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                }
                else if(selectCard3.getVisibility() == View.VISIBLE){
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerCategories();
                }
            }
        });
    }            // ONCREATE() method ends

        /**
         * Puts the save item in the toolbar; choosing it calls saveCollage.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.save, menu);
            return true;
        }

        /**
         * The save item runs saveCollage; any other item goes to the default handling.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            switch (id){
                case R.id.save:
                    saveCollage();
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }

            return false;
        }

    /**
     * Closes every category before the activity is paused: unselect cards show, select cards hide,
     * option lists empty and both grids hide. Leaving for the gallery or an editor therefore comes
     * back with no category open.
     */
    @Override
    protected void onPause() {
        Log.i("ON_PAUSE","CALLED-------------------------");
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        frameOptions.clear();
        frameItems.clear();
        backgroundOptions.clear();
        backgroundItems.clear();
        stickerOptions.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);


        super.onPause();
    }

    @Override
    protected void onResume() {
        // Same reset as onPause; it also runs after onActivityResult when returning from the text
        // editor or filter screen.
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        frameOptions.clear();
        frameItems.clear();
        backgroundOptions.clear();
        backgroundItems.clear();
        stickerOptions.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);


        super.onResume();
    }

    /**
     * onPreExecute shows the gear spinner on the UI thread, doInBackground copies the passed
     * photos to the temp files off the UI thread, and onPostExecute shows them; the last filled
     * slot's image load hides the spinner and starts the ads.
     */
    public class PreloadTask extends AsyncTask<Void,Void,Void>{

        /**
         * The arrays are built when the task is created in onCreate, after initViews, so they hold
         * the bound views in slot order.
         */
        SubsamplingScaleImageView[] photoViews = new SubsamplingScaleImageView[]{photoView1, photoView2,photoView3};
        ImageView[] selectButtons = new ImageView[]{selectButton1, selectButton2,selectButton3};

        protected Void copyPhotos(Void... arg0){                                                                 // This method runs in background
            // Path i is copied to temp file i, so more than three passed paths would run past
            // photoPaths.
            for(int i=0; i< imagePaths.length; i++){

                String path = imagePaths[i];
                File file = new File(path);

                String path1 = photoPaths[i];
                File file1 = new File(path1);

                try {
                    FileUtils.copyFile(file,file1);
                } catch (IOException e) {
                    e.printStackTrace();
                    file1.delete();                                                                     // no earlier photo stands in for it
                }

            }
            return null;
        }

        protected void showPhotos(Void... arg0){
            // Slots with an index below the number of passed paths get their temp file and hide
            // their select button; the rest keep the select button. With two paths, slots 1 and 2
            // show photos and slot 3 shows its button.
            for (int i = 0; i < selectButtons.length; i++) {
                if (i < imagePaths.length) {
                    photoViews[i].setImage(ImageSource.uri(photoPaths[i]));
                    photoViews[i].setVisibility(View.VISIBLE);
                    selectButtons[i].setVisibility(View.GONE);
                    // Only the last filled slot gets the listener, so its load ends the spinner;
                    // with no passed paths no listener is set and the spinner stays visible.
                    if(i == imagePaths.length -1){
                        photoViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {
                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {
                            }

                            @Override
                            public void onImageLoaded() {

                                // Gear animations stop before the process layout hides, and the
                                // ads load only now.
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();

                                processLayout.setVisibility(View.GONE);
                                bannerAd.loadAd();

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

        @Override
        protected Void doInBackground(Void... arg0) {
            // File copying runs here, off the UI thread.
            return copyPhotos(arg0);
        }

        @Override
        protected void onPostExecute(Void v){
            super.onPostExecute(v);

            // onPostExecute runs on the UI thread, which showPhotos needs because it changes
            // views.
            showPhotos();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The overlay and gears start before copying begins, covering the empty slots until
            // the photos load.
            processLayout.setVisibility(View.VISIBLE);

            Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_clockwise);
            Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_anticlockwise);

            bigGear.startAnimation(anim1);
            smallGear.startAnimation(anim2);


        }

    }     // background task for copying photos and placing them in view

} // CLASS end
