/*
 * Lets the user place a photo into one of ten picture-in-picture frame layouts, decorate it with
 * image and text stickers, and save the composed screen as a JPEG. onCreate picks the layout and
 * starts CopyImageTask, which copies the incoming photo to a working file at tempImagePath. The
 * zoomable main view and a blurred background are then both loaded from that working file. Edit,
 * Change and blur actions read or overwrite that same file, so it is shared state between the
 * filter screen, the gallery picker and the views. Stickers are kept in two lists so their
 * selection handles can be toggled and hidden before the layout is rendered to a bitmap, written
 * to the PIPCollage folder, announced to the media scanner and handed to the share screen.
 */
package com.camera.beautycameraplus.pip;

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

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.io.FileUtils;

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
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import cn.pedant.SweetAlert.SweetAlertDialog;
import jp.wasabeef.picasso.transformations.BlurTransformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen that hosts one frame layout, chosen by the "position" extra, and keeps all collage state
 * (working photo, stickers, panel visibility, ads) in its fields.
 */
public class PIPFrame extends AppCompatActivity {

    Toolbar toolbar;
    SubsamplingScaleImageView mainImage;
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    ImageView blurBackground;
    RelativeLayout fullImageLayout;

    /**
     * Path of the photo passed in through the "Path" extra; it is only read once, as the source of
     * the copy into tempImagePath.
     */
    String imagePath;
    CategoryItem categoryItem;
    CollageOption optionItem;
    private ImageView backButton;

    ImageView blurLayer;
    FrameLayout textLayout;
    FrameLayout stickerLayout;

    /**
     * Becomes true after saveCollage writes a file; while false, a back press shows the
     * save-or-exit dialog instead of leaving.
     */
    Boolean saved = false;

    LinearLayout selectCard1;
    LinearLayout selectCard2;

    LinearLayout unselectCard1;
    LinearLayout unselectCard2;

    Animation imageJumpAnim;
    Animation cardJumpAnim;

    ImageView imageWithText;
    ImageView imageWithoutText;

    /**
     * Last values returned by the text editor; textColor 0 and font null mean that the sticker
     * keeps its own default color and font.
     */
    String text = null;
    String font = null;
    int textColor = 0;

    TextView idText;

    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    LinearLayout bannerContainer;
    RelativeLayout processLayout;

    ImageView bigGear;
    ImageView smallGear;

    /**
     * Backing lists for the two horizontal grids: categories fills categoryGrid and items fills
     * itemGrid with the options of the category that was tapped.
     */
    private ArrayList<CategoryItem> categories = new ArrayList<>();
    private ArrayList<CollageOption> items = new ArrayList<>();
    private ArrayList<String> resourceNames = new ArrayList<>();
    /**
     * Working copy of the photo in a hidden folder on external storage. CopyImageTask,
     * FilterActivity results and the gallery listener all write this one path, and the main view
     * and blur background read it, so the listener's own hand-built path must stay equal to this
     * string.
     */
    String tempImagePath = Environment.getExternalStorageDirectory()
            + File.separator + ".pipcollagetemp" +
            File.separator
            + "IMG1.jpeg";

    /**
     * Per-type counters used as view ids. Image and text stickers each count from 1, so ids are
     * unique only within their own list, which is where the click handlers search for them.
     */
    int stickerCounter = 0;
    int textCounter = 0;

    /**
     * Every sticker added to the screen is also kept here, so click handlers can deselect the
     * others and saving can hide all handles before capture.
     */
    private ArrayList<StickerImageView> imageStickers = new ArrayList<>();
    private ArrayList<TextStickerView> textStickers = new ArrayList<>();

    /**
     * Request code handed to the gallery picker and checked again in photoListener to accept only
     * its own results.
     */
    Integer galleryRequestCode;
    private List<PhotoInfo> galleryPhotos;

    CoreConfig galleryCoreConfig;
    ImageLoader imageLoader;
    ThemeConfig galleryTheme;
    GalleryConfig galleryOptions;
    FunctionConfig galleryFeatureConfig;

    /**
     * Ten layouts indexed by the "position" extra, so valid positions are 0 to 9.
     */
    public Integer[] frameLayoutIds = {R.layout.pip_frame1, R.layout.pip_frame2,
            R.layout.pip_frame3, R.layout.pip_frame4, R.layout.pip_frame5,
            R.layout.pip_frame6, R.layout.pip_frame7, R.layout.pip_frame8,
            R.layout.pip_frame9, R.layout.pip_frame10};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this and the fullscreen
        // flag come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // For example, position 3 inflates R.layout.pip_frame4; a missing extra falls back to
        // index 0, while a value outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        setContentView(frameLayoutIds[
        getIntent().getIntExtra("position", 0)]);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("PIP Photo");

        // Views are looked up before listeners are attached, because every listener in
        // bindClickListeners dereferences these fields.
        bindViews();
        bindClickListeners();

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        // Both ads are created and the banner is placed in its container now, but neither loads
        // until the photo has finished loading in CopyImageTask.onImageLoaded.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.ad_interstial));
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(bannerAd);

        // The select cards start hidden, so both bottom buttons show in their unselected state,
        // and the photo copy then runs off the main thread while the gear overlay is shown.
        imagePath = getIntent().getStringExtra("Path");
        blurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        blurLayer.setImageResource(CollageResources.defaultBackground);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        new CopyImageTask().execute();

        //gallery finals adding

        galleryPhotos = new ArrayList<>();
        galleryPhotos.clear();
        galleryRequestCode = 1000;


        // Theme, image loader and feature config are built once here and reused each time Change
        // is chosen in showEditMenu, where the gallery core is initialised with them.
        galleryTheme = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable
                        (R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable
                        (R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .a();
        //Configure gallery
        imageLoader = new CollageThemeConfig();
        galleryOptions = new GalleryConfig(false, true);
        galleryFeatureConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .a();

        // A long press on the main photo opens the edit menu with option 0, the only option value
        // whose items do anything besides Rotate.
        final GestureDetector gestureDetector=new GestureDetector
                (this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showEditMenu(0);
            }
        });

        // Returning the detector's result instead of always true leaves the touches it does not
        // consume to the image view's own touch handling.
        mainImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Two separate Animation objects are loaded from the same resource, so the listener later
        // set on cardJumpAnim does not fire when the photo jumps.
        imageJumpAnim = AnimationUtils.
                loadAnimation(getApplicationContext(), R.anim.anim_jump);
        cardJumpAnim = AnimationUtils.
                loadAnimation(getApplicationContext(), R.anim.anim_jump);

    } //End of Oncreate

    /**
     * Wires the bottom panel, which is a two-level picker: categoryGrid lists sticker categories,
     * itemGrid lists the stickers of one category, and backButton returns from items to
     * categories.
     */
    private void bindClickListeners() {

        // Going back rebuilds the category list from scratch, which also clears items.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadCategories();
            }
        });

        // Tapping the selected sticker button collapses the panel: all grids and the back button
        // are hidden and both buttons return to their unselected state.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageWithoutText.startAnimation(imageJumpAnim);
                selectCard1.setVisibility(View.GONE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Opens the sticker panel: this button switches to its selected card, the category grid is
        // filled by loadCategories, and the text button is forced back to unselected.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageWithText.startAnimation(imageJumpAnim);

                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
            }
        });

        //Text Button Click
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unselectCard2.startAnimation(cardJumpAnim);

                // The listener is replaced on every tap, so each tap opens the text editor once,
                // only after the jump animation has ended; the result arrives in onActivityResult
                // with request code 1.
                cardJumpAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        openTextEditor();
                        itemGrid.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                        categoryGrid.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
    }

    /**
     * Called only from onImageLoaded, so the interstitial is requested after the photo has been
     * shown; the isAdLoaded checks elsewhere simply skip the ad until then.
     */
    private void loadInterstitialAd() {

        interstitialAd.loadAd();
    }

    /**
     * Every id must exist in each of the ten frame layouts, since any layout in frameLayoutIds can
     * be the content view.
     */
    private void bindViews() {

        mainImage = (SubsamplingScaleImageView) findViewById(R.id.img_main);
        blurBackground = (ImageView) findViewById(R.id.img_blur);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);

        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);

        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);

        blurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);

        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);

        imageWithoutText = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithText = (ImageView) findViewById(R.id.ImageWithTextSticker);

        bannerContainer = (LinearLayout) findViewById(R.id.BannerAd);
    }


    /**
     * Renders fullImageLayout, with the photo, background and sticker layers, into a JPEG,
     * registers it with the media scanner and moves on to the share screen.
     */
    private void saveCollage() {

        // Handles are hidden before capture because captureView draws whatever is visible at that
        // moment, so a selected sticker would otherwise appear with its controls in the saved
        // image.
        for (int i = 0; i < imageStickers.size(); i++) {

            StickerImageView stickerImageView = imageStickers.get(i);
            if (stickerImageView != null) {

                stickerImageView.setControlItemsHidden(true);
            }
        }

        for (int i = 0; i < textStickers.size(); i++) {

            TextStickerView textStickerView = textStickers.get(i);
            if (textStickerView != null) {

                textStickerView.setControlItemsHidden(true);
            }
        }

        try {
            Bitmap finalmap = captureView(fullImageLayout);

            // The file name is the current time to the second, for example yyyy-MM-dd_HH-mm-ss
            // followed by ".jpeg".
            Date currentTime = new Date();
            SimpleDateFormat sdf = new
                    SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String time = sdf.format(currentTime);
            String fileName = time + ".jpeg";

            // The PIPCollage folder is created first, so opening the stream does not fail on a
            // fresh device.
            String filePath = Environment.getExternalStorageDirectory()
                    + "/PIPCollage/" + fileName;
            new File(filePath).getParentFile().mkdirs();

            // A FileNotFoundException here, such as from missing storage permission, skips
            // everything below and shows "Image not saved"; an IOException from close is only
            // logged.
            FileOutputStream out = new FileOutputStream(filePath);
            finalmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            File imageFile = new File(filePath);

            // The scan broadcast adds the new file to the device's media index so gallery apps can
            // list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);

            Toast.makeText(getApplicationContext(),
                    "Image Saved in " +
                            imageFile.getAbsolutePath(),
                    Toast.LENGTH_LONG).show();

            // Setting saved keeps onBackPressed from offering to save again.
            saved = true;

            Intent nextActivity = new Intent(getApplicationContext(), ShareActivitySingle.class);
            nextActivity.putExtra("ImagePath", filePath);
            nextActivity.putExtra("FileName", fileName);
            startActivity(nextActivity);

            // The share screen receives both the full path and the bare file name; the activity
            // finishes before the interstitial is shown over the next screen.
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
     * Fills categoryGrid with one entry per sticker category icon and installs the click handlers
     * for both grids. Both lists are cleared first, so calling it again does not duplicate
     * entries.
     */
    private void loadCategories() {

        categories.clear();
        items.clear();

        for (int i = 0; i < CollageResources.stickerCategoryIcons.length; i++) {

            // categoryItem is a loop temporary. Each category's id is its index as a
            // string, for example "0" or "1".
            categoryItem = new CategoryItem();
            categoryItem.setIcon(CollageResources.stickerCategoryIcons[i]);
            categoryItem.setAvailable(true);
            categoryItem.setId(i + "");

            categories.add(categoryItem);
        }

        categoryGrid.setAdapter
                (new CategoryAdapter(getApplicationContext(), categories));


        // Category taps rebuild items for that category, then swap the category grid for the item
        // grid and show the back button.
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                idText = (TextView) view.findViewById(R.id.IDText);


                items.clear();

                // Only positions 0 and 1 have sticker sets; any other category leaves items empty
                // and shows an empty item grid. Thumbnail and image arrays are read with the same
                // index, so each image array must be at least as long as its thumbnail array.
                if (position == 0) {

                    for (int i = 0; i < CollageResources.stickerThumbs1.length; i++) {

                        optionItem = new CollageOption();
                        optionItem.setCategoryId("0");
                        optionItem.setAvailable(true);
                        optionItem.setThumbnail(CollageResources.stickerThumbs1[i]);
                        optionItem.setResource(CollageResources.stickerImages1[i]);
                        items.add(optionItem);
                    }
                } else if (position == 1) {

                    for (int i = 0; i < CollageResources.stickerThumbs2.length; i++) {

                        optionItem = new CollageOption();
                        optionItem.setCategoryId("1");
                        optionItem.setAvailable(true);
                        optionItem.setThumbnail(CollageResources.stickerThumbs2[i]);
                        optionItem.setResource(CollageResources.stickerImages2[i]);
                        items.add(optionItem);
                    }
                }

                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), items));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });

        // Item taps create a new image sticker from the tapped option and add it to stickerLayout
        // and imageStickers.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                // The counter advances before the availability check, so an unavailable item still
                // uses up an id; ids stay unique either way.
                stickerCounter++;

                if (items.get(position).isAvailable()) {

                    StickerImageView imageSticker = new StickerImageView(getApplicationContext());
                    imageSticker.setId(stickerCounter);
                    // New stickers start with their handles hidden; they appear only after the
                    // sticker itself is tapped.
                    imageSticker.setControlItemsHidden(true);
                    imageSticker.setImageResource(items.get(position).getResource());


                    // Tapping a selected sticker deselects it. Tapping an unselected one selects
                    // only it: the matching id in imageStickers gets its handles and is brought to
                    // the front, every other image sticker and all text stickers are deselected.
                    imageSticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (imageSticker.isControlItemsShown()) {

                                imageSticker.setControlItemsHidden(true);
                            } else {

                                for (int i = 0; i < imageStickers.size(); i++) {

                                    if (imageStickers.get(i).getId() == view.getId()) {

                                        imageStickers.get(i).setControlItemsHidden(false);
                                        imageStickers.get(i).bringToFront();
                                    } else {

                                        imageStickers.get(i).setControlItemsHidden(true);
                                    }
                                }

                                for (int i = 0; i < textStickers.size(); i++) {

                                    TextStickerView textStickerView = textStickers.get(i);
                                    if (textStickerView != null) {

                                        textStickerView.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });

                    // Registering the sticker in the list before adding it to the layout means its
                    // click handler and the save paths can already find it.
                    imageStickers.add(imageSticker);
                    stickerLayout.addView(imageSticker);
                }

            }

        });
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's current size, so the view must
     * already be laid out; a width or height of 0 makes createBitmap throw. At 4 bytes per pixel,
     * a 1080 × 1440 layout takes 1080 × 1440 × 4 = 6,220,800 bytes.
     */
    public Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(
                v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        // Wrapping in a BitmapDrawable and calling getBitmap hands back the same bitmap that was
        // drawn into.
        BitmapDrawable toReturn = new BitmapDrawable(getResources(), b);
        return toReturn.getBitmap();
    }

    /**
     * Request code 1 routes the editor's result to the text-sticker branch of onActivityResult.
     */
    public void openTextEditor() {

        Intent nextScreen = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(nextScreen, 1);
    }

    /**
     * Shows a four-item menu for the main photo. The option argument gates Edit, Change and blur,
     * which act only when it is 0; Rotate runs for any option.
     */
    public void showEditMenu(final int option) {

        List<String> optionNames = new ArrayList<>();
        optionNames.add("Edit");
        optionNames.add("Change");
        optionNames.add("Set as blur background");
        optionNames.add("Rotate");

        CharSequence[] cs = optionNames.toArray(new String[optionNames.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is the index of the tapped item in optionNames, so the case numbers follow
                // the order in which the names were added.
                switch (which) {

                    case 0:
                        // Edit
                        if (option == 0) {

                            // FilterActivity edits the working copy; its result comes back with
                            // request code 11, which copies the edited file over tempImagePath.
                            Intent nextScreen = new Intent(getApplicationContext(), FilterActivity.class);
                            nextScreen.putExtra("image", tempImagePath);
                            startActivityForResult(nextScreen, 11);
                        }
                        break;
                    case 1:
                        // Change

                        if (option == 0) {

                            // The gallery core is initialised again on each Change so it uses the
                            // shared theme and feature config; the picked photo arrives in
                            // photoListener with galleryRequestCode 1000.
                            galleryCoreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                                    .a(galleryFeatureConfig)
                                    .a(new GalleryConfig(false, true))
                                    .a();

                            GalleryFinal.init(galleryCoreConfig);
                            GalleryFinal.openGallerySingle(galleryRequestCode, galleryFeatureConfig, photoListener);

                        }
                        break;
                    case 2:
                        // Set as blur background
                        if (option == 0) {

                            // The old drawable is cleared first and NO_CACHE keeps Picasso from
                            // keeping a copy in memory, so the blur is computed from the working
                            // file as it is now, even after Edit or Change has rewritten it under
                            // the same path.
                            blurBackground.setImageDrawable(null);
                            Picasso.with(getApplicationContext())
                                    .load(new File(tempImagePath))
                                    .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .into(blurBackground);

                        }
                        break;
                    case 3:
                        // Starting from 0, repeated choices cycle 90, 180, 270 and back to 0,
                        // since (270 + 90) % 360 = 0.
                        mainImage.setOrientation((mainImage.getOrientation() + 90) % 360);
                        break;
                    default:
                        break;
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Handles three request codes and ignores results that are not RESULT_OK: 1 adds a text
     * sticker, 10 replaces the blur background from an image URI, 11 reloads an edited photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            if (requestCode == 1) {

                if (resultCode == RESULT_OK) {
                    // The text editor returns its text plus optional "Color" and "Font" extras; a
                    // missing color reads as 0.
                    text = data.getStringExtra("Text");
                    textColor = data.getIntExtra("Color", 0);
                    font = data.getStringExtra("Font");

                    // Text stickers get ids from their own counter, starting at 1, so they never
                    // collide with each other even though image sticker ids also start at 1.
                    final TextStickerView textSticker = new TextStickerView(getApplicationContext());
                    textCounter++;
                    textSticker.setId(textCounter);
                    textSticker.setText(text);

                    // 0 is skipped rather than applied, so both a missing color and a fully
                    // transparent color leave the sticker's default color.
                    if (textColor != 0) {

                        textSticker.setTextColor(textColor);
                    }

                    if (font != null) {

                        textSticker.setTextFamily(font);
                    }

                    textStickers.add(textSticker);
                    textSticker.setControlItemsHidden(true);

                    // Mirrors the image sticker handler: only the tapped text sticker shows
                    // handles and comes to the front, and every image sticker is deselected.
                    textSticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (textSticker.isControlItemsShown()) {

                                textSticker.setControlItemsHidden(true);
                            } else {

                                for (int i = 0; i < textStickers.size(); i++) {

                                    if (textStickers.get(i).getId() == view.getId()) {

                                        textStickers.get(i).setControlItemsHidden(false);
                                        textStickers.get(i).bringToFront();
                                    } else {

                                        textStickers.get(i).setControlItemsHidden(true);
                                    }
                                }

                                for (int i = 0; i < imageStickers.size(); i++) {

                                    StickerImageView stickerImageView = imageStickers.get(i);
                                    if (stickerImageView != null) {

                                        stickerImageView.setControlItemsHidden(true);
                                    }
                                }
                            }

                        }
                    });
                    // After adding the sticker the panel is reset to its collapsed state, with
                    // both buttons unselected and both grids hidden.
                    textLayout.addView(textSticker);
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    items.clear();
                    categories.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {

                // The returned URI string is parsed and shown directly in the blurred background
                // view, replacing the Picasso blur.
                String imageUri = data.getStringExtra("ImageUri");
                if (resultCode == RESULT_OK) {

                    blurBackground.setImageDrawable(null);
                    blurBackground.setImageURI(Uri.parse(imageUri));
                }
            } else if (requestCode == 11) {

                if (resultCode == RESULT_OK) {

                    // The edited image is copied over tempImagePath so that later Edit, blur and
                    // Change actions start from the edited version. If the copy fails, the view is
                    // still reloaded from the unchanged working file.
                    String uriString = data.getStringExtra("ImageUri");
                    Uri returnUri = Uri.parse(uriString);
                    String path = returnUri.getPath();

                    File source = new File(path);
                    File destination = new File(tempImagePath);

                    try {
                        FileUtils.copyFile(source, destination);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }

                    // Reloading from the same path is required because the view only reads the
                    // file when setImage is called.
                    mainImage.setImage(ImageSource.uri(tempImagePath));
                }
            }
        }
    }

    /**
     * While nothing has been saved, offers Save or Exit. Save repeats the capture done in
     * saveCollage, then turns the same dialog into a success prompt offering Share or Not now.
     */
    @Override
    public void onBackPressed() {

        if (!saved) {

            new SweetAlertDialog(PIPFrame.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(final SweetAlertDialog sweetAlertDialog) {

                            // Handles are hidden before capture, as in saveCollage, so they do not
                            // show in the saved image.
                            for (int i = 0; i < imageStickers.size(); i++) {

                                StickerImageView stickerImageView = imageStickers.get(i);
                                if (stickerImageView != null) {

                                    stickerImageView.setControlItemsHidden(true);
                                }
                            }

                            for (int i = 0; i < textStickers.size(); i++) {

                                TextStickerView textStickerView = textStickers.get(i);
                                if (textStickerView != null) {

                                    textStickerView.setControlItemsHidden(true);
                                }
                            }

                            Bitmap finalmap = captureView(fullImageLayout);

                            Date currentTime = new Date();
                            SimpleDateFormat sdf = new
                                    SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            String time = sdf.format(currentTime);


                            // If the stream cannot be opened, the handler returns after the toast
                            // and the warning dialog stays open, so the user can still pick Exit.
                            FileOutputStream out = null;
                            String filePath = Environment.getExternalStorageDirectory()
                                    + "/PIPCollage/" + time + ".jpeg";
                            new File(filePath).getParentFile().mkdirs();
                            try {
                                out = new FileOutputStream(filePath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }

                            finalmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            File imageFile = new File(filePath);

                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(imageFile);
                            mediaScanIntent.setData(contentUri);
                            PIPFrame.this.sendBroadcast(mediaScanIntent);

                            Toast.makeText(getApplicationContext(),
                                    "Image Saved in " +
                                            imageFile.getAbsolutePath(),
                                    Toast.LENGTH_LONG).show();

                            // The dialog is reused rather than replaced: its texts and buttons are
                            // swapped and changeAlertType switches it to the success style.
                            sweetAlertDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {

                                            sweetAlertDialog.cancel();

                                            // Unlike saveCollage, only "ImagePath" is passed here,
                                            // without "FileName".
                                            Intent nextActivity = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            nextActivity.putExtra("ImagePath", filePath);
                                            startActivity(nextActivity);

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

                                            // Not now closes the screen without sharing; the
                                            // interstitial appears only if it has already loaded.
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
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            // Exit discards the collage and closes the screen, showing the
                            // interstitial if it is ready.
                            finish();
                            if (interstitialAd.isAdLoaded()) {

                                interstitialAd.show();
                            }
                        }
                    })
                    .show();
        }
    }


    /**
     * Copies the incoming photo to the working path on a background thread and shows a
     * rotating-gear overlay until the main view reports the image loaded. onPreExecute and
     * onPostExecute run on the main thread, so only they touch views.
     */
    public class CopyImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Two gears spin in opposite directions while the overlay covers the screen; both are
            // stopped in onImageLoaded.
            processLayout.setVisibility(View.VISIBLE);

            Animation rotateClockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation rotateAntiClockWise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);

            bigGear.startAnimation(rotateClockwise);
            smallGear.startAnimation(rotateAntiClockWise);

        }

        @Override
        protected Void doInBackground(Void... params) {

            // The copy runs off the main thread because a full-size photo can take long enough to
            // block the UI.
            File source = new File(imagePath);
            File destination = new File(tempImagePath);

            try {
                FileUtils.copyFile(source, destination);
            } catch (IOException e) {
                e.printStackTrace();
                // An earlier session's working photo must not stand in for the missing one.
                destination.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The main view loads the working file and then reports through the listener; the
            // overlay stays up until onImageLoaded or onImageLoadError is called.
            mainImage.setImage(ImageSource.uri(tempImagePath));
            mainImage.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {

                }

                @Override
                public void onImageLoaded() {

                    // The blurred background is built from the same working file only after the
                    // main image has loaded, so both show the same photo.
                    Picasso.with(getApplicationContext())
                            .load(new File(tempImagePath))
                            .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurBackground);

                    bigGear.clearAnimation();
                    smallGear.clearAnimation();

                    processLayout.setVisibility(View.GONE);

                    // Both ads are requested only once the photo is on screen.
                    bannerAd.loadAd();
                    loadInterstitialAd();
                }

                @Override
                public void onTileLoadError(Exception e) {

                }

                @Override
                public void onPreviewLoadError(Exception e) {

                }

                @Override
                public void onImageLoadError(Exception e) {

                    // A photo that cannot be loaded still releases the screen and the ads.
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    onImageLoaded();
                }
            });
        }
    }
    /**
     * Adds the save item from R.menu.save to the toolbar set as the action bar in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        switch (item.getItemId()){

            // The save item runs saveCollage; any other item, such as home, is left to the
            // superclass.
            case R.id.save:
                saveCollage();
                handled = false;
                break;

            default:
                handled = super.onOptionsItemSelected(item);

        }

        return handled;

    }

    //gallery final code listener
    private GalleryFinal.OnHanlderResultCallback photoListener
            = new GalleryFinal.OnHanlderResultCallback() {
        // Receives the photo picked through Change. It decodes the first result, re-encodes it as
        // a JPEG at quality 100 over the working file and reloads the main view from it, so any
        // picked format ends up as JPEG at tempImagePath.
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {

            // galleryPhotos keeps a copy of the full result list, cleared first so results from
            // earlier picks do not pile up.
            galleryPhotos.clear();
            galleryPhotos.addAll(resultList);

            String theImagePath = resultList.get(0).getPhotoPath();

            if (requestCode == galleryRequestCode && resultList != null) {

                // Decoding to a bitmap first means a file that cannot be decoded leaves the
                // working file untouched and only shows a toast.
                Bitmap myBitmap = BitmapFactory.decodeFile(theImagePath);
                if (myBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }

                // mkdir creates a single level, which is enough here because the parent is the
                // external storage root.
                File rootDirectory = new File(Environment.getExternalStorageDirectory() +
                        File.separator + ".pipcollagetemp");

                if (!rootDirectory.exists()) {
                    rootDirectory.mkdir();
                }

                // This path is built by hand and must match tempImagePath, because the main view
                // is reloaded from tempImagePath below.
                File tempImageFile =
                        new File(Environment.getExternalStorageDirectory() +
                                File.separator + ".pipcollagetemp" +
                                File.separator + "IMG1.jpeg");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(tempImageFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The old zoom and position are reset before loading, so the new photo is not
                // shown at the previous photo's scale.
                mainImage.setVisibility(View.VISIBLE);
                mainImage.resetScaleAndCenter();
                mainImage.setImage(ImageSource.uri(tempImagePath));

            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {

            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Resets the bottom panel to its collapsed state when the screen is left, for example for the
     * text editor, filter screen or gallery, so no half-open picker is shown on return.
     */
    @Override
    protected void onPause() {

        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        items.clear();
        categories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Applies the same collapsed panel state on every resume, including the first one after
     * onCreate, so both buttons start unselected and both grids hidden.
     */
    @Override
    protected void onResume() {

        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        items.clear();
        categories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

}
