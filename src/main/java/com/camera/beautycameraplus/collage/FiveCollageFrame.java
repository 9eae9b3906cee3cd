/*
 * Runs a five-slot photo collage editor: the "Position" extra picks one of eight frame layouts,
 * and the photos in the "Path" extra are copied into five fixed temp JPEG files that the slots
 * display. The bottom cards switch one shared pair of grids, a category grid and an item grid,
 * between background, overlay and sticker choices. The fourth card opens a text editor whose
 * result becomes a text sticker. Picking a photo, applying a filter or replacing a slot all write
 * back into the same temp file before that slot reloads. Saving captures fullImageLayout into a
 * timestamped JPEG, asks the media scanner to index it and passes its path to a share screen.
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
 * Implements the color picker listener so that onColorSelected can paint the background layer. The
 * picker is opened from category 1 of the background grid.
 */
public class FiveCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {
    // Members
    String[] imagePaths;
    /**
     * Placeholder views for empty slots. Each one is visible exactly when the
     * SubsamplingScaleImageView of the same index is hidden, and tapping it opens the single-photo
     * gallery picker for that slot.
     */
    private ImageView mainSelectImage1, mainSelectImage2, mainSelectImage3, mainSelectImage4, mainSelectImage5;
    private ImageView overlayImageView;
    private ImageView backButton;
    /**
     * Scratch references used by the category loops. Each loop iteration assigns a new object
     * before adding it, so no option or item is shared between grid entries.
     */
    CollageOption frameOption, overlayOption, stickerOption;
    CategoryItem frameCategoryItem, overlayCategoryItem, stickerCategoryItem;
    CoreConfig coreConfig;
    TextView idTextView;
    ThemeConfig themeConfig;
    FunctionConfig functionConfig;
    /**
     * All four animations are loaded from the same resource but are kept as separate instances.
     * Card 4 attaches a listener to unselectCardAnimation, so if another view shared that
     * instance, the end of that view's animation would also open the text editor.
     */
    Animation stickerAnimation, unselectCardAnimation, backgroundAnimation, overlayAnimation;
    private ImageView blurImageView;
    ImageView blurLayer, bigGearImage, smallGearImage;
    /**
     * Slot views. Index i pairs with tempImagePaths[i], mainSelectImage(i+1), requestCode(i+1) and
     * filter request code 11+i. Any change to one of these must keep the pairing intact.
     */
    SubsamplingScaleImageView mainImageView1, mainImageView2, mainImageView3, mainImageView4, mainImageView5;
    /**
     * Assigned 1000 to 5000 in onCreate before any picker listener is bound. The slot callback
     * compares the returned code against them to choose the slot; an int compared with these
     * Integer fields is unboxed, so they must not be null when a result arrives.
     */
    Integer requestCode1, requestCode2, requestCode3, requestCode4, requestCode5;
    /**
     * Holds the most recent picker result. Both callbacks clear and refill it, and only element 0
     * is read, because every picker here opens in single-selection mode.
     */
    private List<PhotoInfo> selectedMedia;
    /**
     * Separates the background-photo pick from the slot picks. Its results go to blurCallback,
     * which also checks this code.
     */
    private static int blurRequestCode = 150;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    RelativeLayout fullImageLayout, processLayout;
    LinearLayout selectCard1, selectCard2, selectCard3, selectCard4;
    LinearLayout unselectCard1, unselectCard2, unselectCard3, unselectCard4;
    ImageLoader imageLoader;
    GalleryConfig pictureOptions;
    /**
     * Last values returned by the text editor. They are overwritten on each result and copied into
     * the new TextStickerView.
     */
    String stickerText = null, stickerFont = null;
    /**
     * A value of 0 means the editor returned no "Color" extra. The sticker then keeps its own
     * default text color, because only non-zero values are applied.
     */
    int stickerColor = 0;
    /**
     * Read only by onBackPressed, which shows its save-or-exit dialog while this is false.
     */
    Boolean isSaved = false;
    Toolbar toolbar;
    /**
     * Used only as animation targets by the card handlers. Each panel has one view that animates
     * when it opens and one that animates when it closes.
     */
    ImageView imageWithoutTextSticker, imageWithTextSticker, imageWithoutTextBackground, imageWithTextBackground, imageWithoutTextOverlay, imageWithTextOverlay;
    LinearLayout bannerAdLayout;
    FrameLayout textLayout, stickerLayout;
    /**
     * Backing list for whichever background adapter is current. The item grid's click listener
     * indexes this list by position, so its contents must match the adapter that itemGrid is
     * showing.
     */
    private ArrayList<CategoryItem> frameItems = new ArrayList<CategoryItem>();
    private ArrayList<CollageOption> frameOptions = new ArrayList<CollageOption>();
    /**
     * Overlay counterpart of the frame lists. showOverlayCategories rebuilds these lists and
     * rebinds both grids, so their contents change only through that method.
     */
    private ArrayList<CategoryItem> overlayItems = new ArrayList<CategoryItem>();
    private ArrayList<CollageOption> overlayOptions = new ArrayList<CollageOption>();
    /**
     * Sticker counterpart. The item listener reads stickerOptions by position, so the list is
     * refilled before the new OptionAdapter is set.
     */
    private ArrayList<CategoryItem> stickerItems = new ArrayList<CategoryItem>();
    private ArrayList<CollageOption> stickerOptions = new ArrayList<CollageOption>();
    // Grid Elements
    private TwoWayGridView categoryGrid, itemGrid;

    // Color
    int selectedColor = 0;
    /**
     * Set to true by onColorSelected and back to false when a gallery background is chosen. It
     * records whether the background layer currently holds a solid color.
     */
    Boolean colorApplied = false;

    /**
     * The index must be 0 to 4, matching the slot order. The orientation steps forward a quarter
     * turn and wraps around: 270 + 90 = 360, and 360 % 360 = 0, so a fourth rotation returns the
     * slot to upright.
     */
    private void rotateImage(int i) {
        SubsamplingScaleImageView[] ssivs = new SubsamplingScaleImageView[]{mainImageView1, mainImageView2, mainImageView3, mainImageView4, mainImageView5};
        ssivs[i].setOrientation((ssivs[i].getOrientation() + 90) % 360);
    }

    /**
     * Called only from the last slot's image-loaded callback, so the interstitial starts loading
     * after the collage has appeared. The save and back paths show it only if isAdLoaded reports
     * true.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * Must run after bindViews, because every listener here dereferences those fields. A visible
     * select card means its panel is open; a visible unselect card is the closed state of the same
     * panel.
     */
    private void bindClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open panel is identified by whichever select card is visible. Calling its
                // show method rebuilds the category adapter and rebinds the item-grid listener, so
                // the item list shown before this is dropped.
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showFrameCategories();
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

        // Closes the background panel. Both grids are hidden and all four unselect cards are
        // shown, so the bar returns to its closed layout.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextBackground.startAnimation(backgroundAnimation);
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

        // Closes the overlay panel with the same steps as the background panel.
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextOverlay.startAnimation(overlayAnimation);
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

        // Closes the sticker panel with the same steps as the other panels.
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextSticker.startAnimation(stickerAnimation);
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

        // Opens the background panel. Any other panel that is still open plays its closing
        // animation first, then is forced shut by the select-card hides below, so only this panel
        // stays open.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are two independent ifs rather than an else-if chain. Each panel whose
                // select card is still visible gets its own closing animation.
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(overlayAnimation);
                } if (selectCard3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(stickerAnimation);
                }
                imageWithTextBackground.startAnimation(backgroundAnimation);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showFrameCategories();
                // Restores the closed cards of the other panels and hides their open cards,
                // regardless of which panel was open before.
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // Opens the overlay panel. The steps mirror the background handler, with the overlay
        // categories loaded into the shared category grid.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextOverlay.startAnimation(overlayAnimation);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(backgroundAnimation);
                } if (selectCard3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(stickerAnimation);
                }
                imageWithTextOverlay.startAnimation(overlayAnimation);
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

        // Opens the sticker panel. The steps mirror the background handler, with the sticker
        // categories loaded into the shared category grid.
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithTextSticker.startAnimation(stickerAnimation);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(backgroundAnimation);
                } if (selectCard2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(overlayAnimation);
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

        // The text card waits for its animation to finish before it acts. The editor therefore
        // opens only after the animation ends, not on the tap itself.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectCard4.startAnimation(unselectCardAnimation);
                // An Animation holds a single listener, so setting a new one on every tap replaces
                // the previous listener instead of adding to it. Repeated taps therefore open the
                // editor at most once per finished animation.
                unselectCardAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        // Closes every panel before the text editor is launched, so the bar
                        // returns to its closed layout.
                        unselectCard2.setVisibility(View.VISIBLE);
                        unselectCard3.setVisibility(View.VISIBLE);
                        unselectCard1.setVisibility(View.VISIBLE);
                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);
                        // The result comes back through onActivityResult under request code 50 and
                        // is turned into a text sticker there.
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
     * Must run after setContentView. Every layout in frameLayouts needs each of these ids, because
     * later code calls methods on these fields without checking for null.
     */
    private void bindViews() {
        // Images
        mainImageView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImageView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        mainImageView3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        mainImageView4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        mainImageView5 = (SubsamplingScaleImageView) findViewById(R.id.img_main5);
        blurImageView = (ImageView) findViewById(R.id.img_blur);
        mainSelectImage1 = (ImageView) findViewById(R.id.img_main_select1);
        mainSelectImage2 = (ImageView) findViewById(R.id.img_main_select2);
        mainSelectImage3 = (ImageView) findViewById(R.id.img_main_select3);
        mainSelectImage4 = (ImageView) findViewById(R.id.img_main_select4);
        mainSelectImage5 = (ImageView) findViewById(R.id.img_main_select5);
        overlayImageView = (ImageView) findViewById(R.id.Overlay);
        // GridView
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        // Layouts
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        blurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearImage = (ImageView) findViewById(R.id.bigGear);
        smallGearImage = (ImageView) findViewById(R.id.smallGear);
        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAd);
        imageWithoutTextSticker = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithTextSticker = (ImageView) findViewById(R.id.ImageWithTextSticker);
        imageWithoutTextBackground = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        imageWithTextBackground = (ImageView) findViewById(R.id.ImageWithTextBackground);
        imageWithoutTextOverlay = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        imageWithTextOverlay = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Called from the Save menu item. It hides sticker controls, captures the collage, writes it
     * to a JPEG, asks the media scanner to index the file, opens the share screen and ends this
     * activity.
     */
    private void saveCollage() {
        // Control handles are hidden before the capture, so the handles of a selected sticker are
        // not drawn into the saved bitmap.
        for (int i = 0; i < imageStickers.size(); i++) {
            StickerImageView iv = imageStickers.get(i);
            if (iv != null) {
                iv.setControlItemsHidden(true);
            }
        }
        for (int i = 0; i < textStickers.size(); i++) {
            TextStickerView tv = textStickers.get(i);
            if (tv != null) {
                tv.setControlItemsHidden(true);
            }
        }
        try {
            // The capture is the current on-screen drawing of fullImageLayout at its laid-out
            // pixel size, including whatever it contains at this moment.
            Bitmap bitmap = captureView(fullImageLayout);

            Date dt = new Date();
            // The pattern contains no slashes or colons, so the formatted time forms a single
            // file-name component inside PIPCollage.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String strDate = formatter.format(dt);

            // The file name is a timestamp at seconds resolution, so two saves in the same second
            // write to the same file. The PIPCollage folder is created first if it is missing.
            String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + strDate + ".jpeg";
            new File(path).getParentFile().mkdirs();
            // An IOException thrown while compressing or closing the stream skips the media scan,
            // the share screen and every toast; it is only printed to the log.
            FileOutputStream out = new FileOutputStream(path);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            // A new File is built for the same path so that its URI and absolute path can be
            // reported.
            File imageFile = new File(path);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            // The scan broadcast lets gallery apps list the new file without waiting for a full
            // media rescan.
            sendBroadcast(mediaScanIntent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // The share screen receives the saved file's path in the "ImagePath" extra.
            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareIntent.putExtra("ImagePath", path);
            startActivity(shareIntent);
            // finish runs after startActivity, so the share screen replaces this editor, and back
            // from there does not return here. The interstitial is shown only if it has already
            // finished loading.
            finish();
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        } catch (FileNotFoundException e) {
            // An output file that cannot be opened, for example because the folder is missing or
            // unwritable, ends the save with this toast and leaves the editor open.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // Only I/O failures after the file was opened reach this point. They are logged with
            // no message to the user.
            e.printStackTrace();
        }
    }

    /**
     * Indexed by the "Position" extra in onCreate. There are eight layouts, so valid positions are
     * 0 to 7, and a missing extra selects the first layout.
     */
    public Integer[] frameLayouts = {R.layout.five_collage_frame1,
            R.layout.five_collage_frame2,
            R.layout.five_collage_frame3,
            R.layout.five_collage_frame4,
            R.layout.five_collage_frame5,
            R.layout.five_collage_frame6,
            R.layout.five_collage_frame7,
            R.layout.five_collage_frame8,};

    /**
     * Fills the shared category grid with background categories, using each category's index as
     * its id. Categories 0 and 1 trigger actions directly, while 2 and 3 open image sets in the
     * item grid.
     */
    private void showFrameCategories() {
        frameItems.clear();
        frameOptions.clear();
        // The number of categories comes from the icon array, so the click positions handled below
        // assume at least four icons in the order used there.
        for (int i = 0; i < CollageResources.backgroundCategoryIcons.length; i++) {
            frameCategoryItem = new CategoryItem();
            frameCategoryItem.setIcon(CollageResources.backgroundCategoryIcons[i]);
            frameCategoryItem.setAvailable(true);
            frameCategoryItem.setId(i + "");
            frameItems.add(frameCategoryItem);
        }
        // A new adapter replaces the grid's previous contents, which may belong to another panel.
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), frameItems));
        // This replaces the category listener left by another panel, so a tap is always read
        // against the background categories.
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
            idTextView = (TextView) view.findViewById(R.id.IDText);
            // Cleared first, so each tap shows only the set for that category and never one
            // appended to an earlier set.
            frameOptions.clear();
            // Category 0 opens the gallery for a background picture, using the blur request code.
            // Category 1 opens the color picker, whose result comes back through onColorSelected
            // below.
            if (position == 0) {
                // A new CoreConfig is built and GalleryFinal is initialized again before every
                // open, in the same way the slot pickers do it, so each pick starts from this
                // activity's loader, theme and function settings.
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).a(functionConfig)
                        .a(new GalleryConfig(false, true))
                        .a();
                GalleryFinal.init(coreConfig);
                // The result reaches blurCallback with blurRequestCode, not slotCallback.
                GalleryFinal.openGallerySingle(blurRequestCode, functionConfig, blurCallback);
            } else if (position == 1) {
                ColorPickerDialogFragment dialogFragment;
                // Dialog id 0 is passed back unchanged to onColorSelected and onDialogDismissed.
                dialogFragment = ColorPickerDialogFragment.newInstance(0, null,
                        null, Color.BLACK, true);
                dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                // Uses the platform fragment manager, to match the platform DialogFragment style
                // constant used above.
                dialogFragment.show(getFragmentManager(), "d");
            } else if (position == 2) {
                // Thumbnails and full images are read in parallel by the same index.
                // backgroundImages1 must be at least as long as backgroundThumbs1, or the loop
                // throws ArrayIndexOutOfBoundsException.
                for (int i = 0; i < CollageResources.backgroundThumbs1.length; i++) {
                    frameOption = new CollageOption();
                    frameOption.setCategoryId("0");
                    frameOption.setAvailable(true);
                    frameOption.setThumbnail(CollageResources.backgroundThumbs1[i]);
                    frameOption.setResource(CollageResources.backgroundImages1[i]);
                    frameOptions.add(frameOption);
                }
                // The category grid is swapped for the item grid, and the back button appears so
                // the category list can be reached again.
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), frameOptions));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            } else if (position == 3) {
                // Same pairing rule as set 1, using backgroundImages2. Here the grid swap is
                // repeated on every iteration, so an empty thumbnail array leaves the category
                // grid in place.
                for (int i = 0; i < CollageResources.backgroundThumbs2.length; i++) {
                    frameOption = new CollageOption();
                    frameOption.setCategoryId("1");
                    frameOption.setAvailable(true);
                    frameOption.setThumbnail(CollageResources.backgroundThumbs2[i]);
                    frameOption.setResource(CollageResources.backgroundImages2[i]);
                    frameOptions.add(frameOption);
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), frameOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }
            }
        }
    });
        // Replaces the listener of any other panel. A position from this grid always refers to
        // frameOptions, the list passed to the current adapter.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Every option above is created as available, so this check passes for all items
                // built by this method.
                if (frameOptions.get(position).isAvailable()) {
                    // The drawable is cleared before the new resource is set. A background color
                    // set by onColorSelected is a separate property and is not reset here.
                    blurImageView.setImageDrawable(null);
                    blurImageView.setImageResource(frameOptions.get(position).getResource());
                }
            }
        });

    }

    /**
     * Rebuilds the shared grids for overlays. Category 0 applies a fixed drawable at once, and
     * categories 1 and 2 open their image sets in the item grid.
     */
    private void showOverlayCategories() {
        overlayItems.clear();
        overlayOptions.clear();
        for (int i = 0; i < CollageResources.overlayCategoryIcons.length; i++) {
            overlayCategoryItem = new CategoryItem();
            overlayCategoryItem.setIcon(CollageResources.overlayCategoryIcons[i]);
            overlayCategoryItem.setAvailable(true);
            overlayCategoryItem.setId(i + "");
            overlayItems.add(overlayCategoryItem);
        }
        // Replaces the category adapter, so whatever panel last used the grid is discarded.
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                idTextView = (TextView) view.findViewById(R.id.IDText);
                overlayOptions.clear();
                // Category 0 does not switch to the item grid. It applies the drawable named none
                // to the overlay view and leaves the category list showing.
                if (position == 0) {
                    overlayImageView.setImageResource(R.drawable.none);
                } else if (position == 1) {
                // Uses the same parallel-array rule as the backgrounds: overlayImages1 must be at
                // least as long as overlayThumbs1. The grid swap sits inside the loop, so an empty
                // array keeps the category grid visible.
                for (int i = 0; i < CollageResources.overlayThumbs1.length; i++) {
                    overlayOption = new CollageOption();
                    overlayOption.setCategoryId("0");
                    overlayOption.setAvailable(true);
                    overlayOption.setThumbnail(CollageResources.overlayThumbs1[i]);
                    overlayOption.setResource(CollageResources.overlayImages1[i]);
                    overlayOptions.add(overlayOption);
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), overlayOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }
                } else if (position == 2) {
                    // Set 2 follows the same steps as set 1, reading the second thumbnail and
                    // image arrays.
                    for (int i = 0; i < CollageResources.overlayThumbs2.length; i++) {
                overlayOption = new CollageOption();
                overlayOption.setCategoryId("1");
                overlayOption.setAvailable(true);
                overlayOption.setThumbnail(CollageResources.overlayThumbs2[i]);
                overlayOption.setResource(CollageResources.overlayImages2[i]);
                overlayOptions.add(overlayOption);
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), overlayOptions));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        }
        }
        });
        // Tapping an overlay item sets the overlay view's image. Items are always available as
        // built here.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(TwoWayAdapterView<?> parent, View view,int position, long id){
                        if (overlayOptions.get(position).isAvailable()) {
                            overlayImageView.setImageResource(overlayOptions.get(position).getResource());
                        }
                    }
                });

    }

    /**
     * Rebuilds the shared grids for stickers. Unlike the other panels, every category tap switches
     * to the item grid, even when no set matches the position.
     */
    private void showStickerCategories () {
        stickerItems.clear();
        stickerOptions.clear();
        for (int i = 0; i < CollageResources.stickerCategoryIcons.length; i++) {
            stickerCategoryItem = new CategoryItem();
            stickerCategoryItem.setIcon(CollageResources.stickerCategoryIcons[i]);
            stickerCategoryItem.setAvailable(true);
            stickerCategoryItem.setId(i + "");
            stickerItems.add(stickerCategoryItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view,int position, long id){
                idTextView = (TextView) view.findViewById(R.id.IDText);
                // Cleared before filling, so a category position other than 0 or 1 shows an empty
                // item grid.
                stickerOptions.clear();
                if (position == 0) {
                    for (int x = 0; x < CollageResources.stickerThumbs1.length; x++) {
                        stickerOption = new CollageOption();
                        stickerOption.setCategoryId("0");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageResources.stickerThumbs1[x]);
                        stickerOption.setResource(CollageResources.stickerImages1[x]);
                        stickerOptions.add(stickerOption);
                        Log.e("1", "1");
                    }
                } else if (position == 1) {
                    for (int x = 0; x < CollageResources.stickerThumbs2.length; x++) {
                        stickerOption = new CollageOption();
                        stickerOption.setCategoryId("1");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageResources.stickerThumbs2[x]);
                        stickerOption.setResource(CollageResources.stickerImages2[x]);
                        stickerOptions.add(stickerOption);
                        Log.e("2", "2");
                    }
                }
                // These steps are outside the branches, so they run once for any category
                // position.
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new OptionAdapter(getApplicationContext(), stickerOptions));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
        // Each item tap adds a new sticker. Tapping the same thumbnail twice creates two
        // independent stickers with different ids.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(TwoWayAdapterView<?> parent, View view,final int position, long id){
                        // The id increases before the availability check, so the first sticker
                        // gets id 1. Image and text stickers use separate counters, so ids can
                        // repeat between the two kinds; each lookup loop searches only its own
                        // list.
                        imageStickerId++;
                        if (stickerOptions.get(position).isAvailable()) {
                            // Starts with controls hidden, so a new sticker does not take the
                            // selection away from another sticker.
                            final StickerImageView sticker = new StickerImageView(getApplicationContext());
                            sticker.setId(imageStickerId);
                            sticker.setControlItemsHidden(true);
                            sticker.setImageResource(stickerOptions.get(position).getResource());
                            // A tap hides the controls if they are showing. Otherwise only this
                            // sticker's controls are shown, it is brought to the front, and every
                            // other image and text sticker is deselected.
                            sticker.setOnStickerClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (sticker.isControlItemsShown()) {
                                        sticker.setControlItemsHidden(true);
                                    } else {
                                        // The tapped sticker is matched by id. For example, with
                                        // stickers 1, 2 and 3, tapping sticker 2 shows its
                                        // controls and raises it, while stickers 1 and 3 are
                                        // hidden.
                                        for (int x = 0; x < imageStickers.size(); x++) {
                                            if (imageStickers.get(x).getId() == v.getId()) {
                                                imageStickers.get(x).setControlItemsHidden(false);
                                                imageStickers.get(x).bringToFront();
                                            } else {
                                                imageStickers.get(x).setControlItemsHidden(true);
                                            }
                                        }
                                        // Text stickers are deselected as well, so at most one
                                        // sticker of either kind shows its controls after this
                                        // tap.
                                        for (int y = 0; y < textStickers.size(); y++) {
                                            TextStickerView tv = textStickers.get(y);
                                            if (tv != null) {
                                                tv.setControlItemsHidden(true);
                                            }
                                        }
                                    }
                                }
                            });
                            // The list keeps insertion order, and saving relies on it to hide
                            // every sticker's controls. bringToFront changes the drawing order
                            // inside the layout but not the order of this list.
                            imageStickers.add(sticker);
                            stickerLayout.addView(sticker);
                        }
                    }
                });
    }

    private GalleryFinal.OnHanlderResultCallback slotCallback = new GalleryFinal.OnHanlderResultCallback() {
        // A failed pick shows the picker's message, and the slot stays unchanged.
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg){
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        // One callback serves all five slots, and the returned request code selects the slot. Each
        // branch decodes the picked file and re-encodes it at quality 100 into that slot's fixed
        // temp file, then shows it. The decode and encode both run on the UI thread.
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            FileOutputStream out = null;
            // Holds the single picked photo. Only index 0 is read below.
            selectedMedia.clear();
            selectedMedia.addAll(resultList);
            String path = selectedMedia.get(0).getPhotoPath();
            // requestCode1 is unboxed for this comparison, so the codes assigned in onCreate must
            // still be set.
            if (requestCode == requestCode1) {
                if (resultList != null) {
                    // Decoding to a bitmap first means only an image that Android can read is
                    // written to the slot's temp file.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // When decoding fails, the slot, its temp file and its current image are left
                    // unchanged.
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                // mkdir creates only the last folder level, which is enough because the external
                // storage root already exists.
                String baseDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                File directory = new File(baseDir);
                if (!directory.exists()) {
                    directory.mkdir();
                }
                // Writing IMG1.jpeg replaces the slot's copy, including any filter edit saved
                // there. The picked source photo itself is never modified.
                File file = new File(baseDir + File.separator + "IMG1.jpeg");
                try {
                    out = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Quality 100 is the highest JPEG quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The placeholder is hidden and the image view shown, which covers the case where
                // this slot was empty or deleted.
                mainSelectImage1.setVisibility(View.GONE);
                mainImageView1.setVisibility(View.VISIBLE);
                // Clears the previous photo's zoom and pan, so the new photo starts from the
                // view's default fit.
                mainImageView1.resetScaleAndCenter();
                // Loads from the temp path written just above, so the slot shows the re-encoded
                // copy rather than the picked file.
                mainImageView1.setImage(ImageSource.uri(tempImagePaths[0]));

            }
            } else if (requestCode == requestCode2) {
                // Slot 2 repeats the steps of slot 1, writing IMG2.jpeg and showing it in
                // mainImageView2.
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String deviceBaseDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File f2 = new File(deviceBaseDir);
                    if (!f2.exists()) {
                        f2.mkdir();
                    }
                    File file = new File(deviceBaseDir + File.separator + "IMG2.jpeg");
                    try {
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainSelectImage2.setVisibility(View.GONE);
                    mainImageView2.setVisibility(View.VISIBLE);
                    mainImageView2.resetScaleAndCenter();
                    mainImageView2.setImage(ImageSource.uri(tempImagePaths[1]));

                }
            } else if (requestCode == requestCode3) {
                // Slot 3 repeats the same steps with IMG3.jpeg and mainImageView3.
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String deviceBaseDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File f2 = new File(deviceBaseDir);
                    if (!f2.exists()) {
                        f2.mkdir();
                    }
                    File file = new File(deviceBaseDir + File.separator + "IMG3.jpeg");
                    try {
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainSelectImage3.setVisibility(View.GONE);
                    mainImageView3.setVisibility(View.VISIBLE);
                    mainImageView3.resetScaleAndCenter();
                    mainImageView3.setImage(ImageSource.uri(tempImagePaths[2]));

                }
            } else if (requestCode == requestCode4) {
                // Slot 4 repeats the same steps with IMG4.jpeg and mainImageView4.
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String deviceBaseDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File f2 = new File(deviceBaseDir);
                    if (!f2.exists()) {
                        f2.mkdir();
                    }
                    File file = new File(deviceBaseDir + File.separator + "IMG4.jpeg");
                    try {
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainSelectImage4.setVisibility(View.GONE);
                    mainImageView4.setVisibility(View.VISIBLE);
                    mainImageView4.resetScaleAndCenter();
                    mainImageView4.setImage(ImageSource.uri(tempImagePaths[3]));

                }
            } else if (requestCode == requestCode5) {
                // Slot 5 repeats the same steps with IMG5.jpeg and mainImageView5.
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                String deviceBaseDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                File f2 = new File(deviceBaseDir);
                if (!f2.exists()) {
                    f2.mkdir();
                }
                File file = new File(deviceBaseDir + File.separator + "IMG5.jpeg");
                try {
                    out = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainSelectImage5.setVisibility(View.GONE);
                mainImageView5.setVisibility(View.VISIBLE);
                mainImageView5.resetScaleAndCenter();
                mainImageView5.setImage(ImageSource.uri(tempImagePaths[4]));

            }
        }
        }
    };

    /**
     * Handles the photo picked from background category 0. Unlike a slot pick, no temp copy is
     * written and no blur is applied: the photo is loaded directly into the background view.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg){
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            selectedMedia.clear();
            selectedMedia.addAll(resultList);
            // Only element 0 is used, because the picker was opened in single-selection mode.
            String path = selectedMedia.get(0).getPhotoPath();
            if (requestCode == blurRequestCode) {
                if (resultList != null) {
                    // NO_CACHE skips Picasso's memory cache, so picking a file at a path that was
                    // loaded before decodes it again instead of reusing an earlier bitmap.
                    Picasso.with(getApplicationContext())
                            .load(new File(path))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImageView);
                    // Marks the background as a photo rather than a picked color.
                    colorApplied = false;

                }
            }
        }
    };

    /**
     * Draws the view into a new ARGB_8888 bitmap of the same size, using 4 bytes per pixel. A 1080
     * by 1080 view therefore needs 1080 × 1080 × 4 = 4,665,600 bytes.
     */
    public Bitmap captureView(View v){
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // draw renders the view and all its children in their current state, including sticker
        // controls that are still visible.
        v.draw(canvas);
        // Wrapping the bitmap in a BitmapDrawable and unwrapping it returns the same bitmap object
        // that was drawn into.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), returnedBitmap);
        return drawable.getBitmap();
    }

    /**
     * Request code 50 routes the editor's result to the text-sticker branch of onActivityResult.
     */
    public void openTextEditor () {
        Intent intent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(intent, 50);
    }

    @Override
    public void onDialogDismissed(int dialogId){
    }

    /**
     * Clears the background image so that the chosen background color shows through. The color is
     * also stored in selectedColor.
     */
    @Override
    public void onColorSelected(int dialogId,int color){
        blurImageView.setImageDrawable(null);
        blurImageView.setBackgroundColor(color);
        selectedColor = color;
        colorApplied = true;
    }

    /**
     * Runs on the first start and on every return from the picker, filter or text editor. Each
     * return closes all panels and empties every grid list.
     */
    @Override
    protected void onResume () {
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
        overlayOptions.clear();
        overlayItems.clear();
        stickerOptions.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        // The reset happens before the superclass call, so the bar is already closed when resuming
        // finishes.
        super.onResume();
    }

    /**
     * The same reset as onResume, applied when leaving the screen.
     */
    @Override
    protected void onPause () {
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
        overlayOptions.clear();
        overlayItems.clear();
        stickerOptions.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    private ArrayList<String> stringList1 = new ArrayList<String>();
    private ArrayList<String> stringList2 = new ArrayList<String>();
    private ArrayList<String> stringList3 = new ArrayList<String>();
    private ArrayList<String> stringList4 = new ArrayList<String>();
    private ArrayList<String> stringList5 = new ArrayList<String>();
    private ArrayList<String> stringList6 = new ArrayList<String>();
    private ArrayList<String> stringList7 = new ArrayList<String>();
    private ArrayList<String> stringList8 = new ArrayList<String>();
    private ArrayList<String> stringList9 = new ArrayList<String>();
    private ArrayList<String> stringList10 = new ArrayList<String>();
    private ArrayList<String> stringList11 = new ArrayList<String>();
    private ArrayList<String> stringList12 = new ArrayList<String>();
    private ArrayList<String> stringList13 = new ArrayList<String>();
    private ArrayList<String> stringList14 = new ArrayList<String>();
    private ArrayList<String> stringList15 = new ArrayList<String>();
    private ArrayList<String> stringList16 = new ArrayList<String>();
    private ArrayList<String> stringList17 = new ArrayList<String>();
    private ArrayList<String> stringList18 = new ArrayList<String>();
    private ArrayList<String> stringList19 = new ArrayList<String>();
    private ArrayList<String> stringList20 = new ArrayList<String>();
    private ArrayList<String> stringList21 = new ArrayList<String>();

    /**
     * Fixed temp files, one per slot by index. They are shared by the copy task, slot picks,
     * filter results, Edit and blur-background, and every opening of this activity overwrites the
     * files from the previous run.
     */
    String[] tempImagePaths = {Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG5.jpeg"};

    /**
     * Both counters start at 0 and increase before use, so the first image sticker and the first
     * text sticker each get id 1.
     */
    int imageStickerId = 0, textStickerId = 0;
    /**
     * Keeps every image sticker ever added, so that selection toggling and saving can hide all
     * control handles.
     */
    private ArrayList<StickerImageView> imageStickers = new ArrayList<StickerImageView>();
    private ArrayList<TextStickerView> textStickers = new ArrayList<TextStickerView>();

    /**
     * Order matters here. Window features come before content is set, the layout comes before
     * bindViews, bindViews comes before listeners and the copy task, and request codes are set
     * before any picker can open.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState){
        // requestWindowFeature must be called before any content view is set, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // A "Position" value outside 0 to 7 throws ArrayIndexOutOfBoundsException before any view
        // exists.
        setContentView(frameLayouts[getIntent().getIntExtra("Position", 0)]);
        // The toolbar id must exist in every frame layout, because setSupportActionBar is given
        // this view directly.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        // bindViews must come before bindClickListeners and before ImageCopyTask is constructed,
        // because both capture or dereference the view fields.
        bindViews();
        bindClickListeners();
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // Both ad units come from string resources. The banner is added to the layout now but only
        // starts loading after the last slot image reports loaded.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.ad_interstial));
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        bannerAdLayout.addView(bannerAd);
        // The array must not be null and must hold at most five paths, because ImageCopyTask
        // indexes tempImagePaths with the same index; a sixth path would run past the end.
        imagePaths = getIntent().getStringArrayExtra("Path");
        // blurLayer shows the default background image, separately from blurImageView, which takes
        // the picked backgrounds and colors.
        blurLayer.setImageResource(CollageResources.defaultBackground);
        // onPreExecute runs synchronously here, so the processing overlay appears before onCreate
        // returns. Copying then continues on a background thread.
        new ImageCopyTask().execute();

        // Each code is a multiple of 1000, which keeps it apart from the filter codes 11 to 15,
        // the text code 50 and blurRequestCode.
        requestCode1 = 1000;
        requestCode2 = 2000;
        requestCode3 = 3000;
        requestCode4 = 4000;
        requestCode5 = 5000;
        // Created before any picker can return, because both callbacks clear and refill this list.
        selectedMedia = new ArrayList<PhotoInfo>();
        selectedMedia.clear();
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        // The theme, function and loader configs built here are reused for every GalleryFinal open
        // in this activity.
        themeConfig = new ThemeConfig.Builder().a(getApplicationContext().getResources()
                .getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources()
                        .getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent).c(Color.BLACK)
                .a();

        // Separate instances of the same jump animation, one per card group.
        stickerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        unselectCardAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // The loader passed to every CoreConfig built in this activity.
        imageLoader = new CollageThemeConfig();
        pictureOptions = new GalleryConfig(false, true);

        // Every picker open in this activity passes this FunctionConfig together with its request
        // code.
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

        // Tapping an empty slot opens the picker for slot 1. The result reaches slotCallback with
        // requestCode1.
        mainSelectImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).a(functionConfig)
                        .a(new GalleryConfig(false, true))
                        .a();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode1, functionConfig, slotCallback);
            }
        });

        // Slots 2 to 5 repeat the same steps, each with its own request code.
        mainSelectImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).a(functionConfig)
                        .a(new GalleryConfig(false, true))
                        .a();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode2, functionConfig, slotCallback);
            }
        });

        mainSelectImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).a(functionConfig)
                        .a(new GalleryConfig(false, true))
                        .a();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode3, functionConfig, slotCallback);
            }
        });

        mainSelectImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).a(functionConfig)
                        .a(new GalleryConfig(false, true))
                        .a();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode4, functionConfig, slotCallback);
            }
        });

        mainSelectImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).a(functionConfig)
                        .a(new GalleryConfig(false, true))
                        .a();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode5, functionConfig, slotCallback);
            }
        });
        // One detector per slot, each bound to a fixed slot index, so a long press opens the
        // options dialog for that slot.
        GestureDetector gd1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptionsDialog(0);
            }
        });
        GestureDetector gd2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptionsDialog(1);
            }
        });
        GestureDetector gd3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptionsDialog(2);
            }
        });
        GestureDetector gd4 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptionsDialog(3);
            }
        });
        GestureDetector gd5 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptionsDialog(4);
            }
        });
        // When the detector returns false, the SubsamplingScaleImageView's own pan and zoom
        // handling still receives the event, because Android only skips a view's onTouchEvent when
        // its touch listener returns true.
        mainImageView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd1.onTouchEvent(event);
            }
        });
        mainImageView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd2.onTouchEvent(event);
            }
        });
        mainImageView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd3.onTouchEvent(event);
            }
        });
        mainImageView4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd4.onTouchEvent(event);
            }
        });
        mainImageView5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd5.onTouchEvent(event);
            }
        });
    }

    /**
     * Copies the incoming photos into the temp files off the UI thread, then shows them. While it
     * runs, a gear overlay covers the screen until the last filled slot reports that its image
     * loaded.
     */
    public class ImageCopyTask extends AsyncTask<Void, Void, Void> {
        /**
         * These arrays capture the view fields when the task is constructed, so the task must be
         * created after bindViews.
         */
        SubsamplingScaleImageView[] mainImageViews = {mainImageView1, mainImageView2, mainImageView3, mainImageView4, mainImageView5};
        ImageView[] selectImageViews = {mainSelectImage1, mainSelectImage2, mainSelectImage3, mainSelectImage4, mainSelectImage5};
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the copy starts. The two gears spin in opposite
            // directions until onImageLoaded clears them.
            processLayout.setVisibility(View.VISIBLE);
            Animation aniRotateClk = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_clockwise);
            Animation aniRotateAntiClk = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_anticlockwise);
            bigGearImage.startAnimation(aniRotateClk);
            smallGearImage.startAnimation(aniRotateAntiClk);
        }

        /**
         * Copies photo i to tempImagePaths[i], so the order of the "Path" extra decides which slot
         * each photo fills.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // A copy that throws IOException clears that temp path. The slot is still shown in
            // onPostExecute, with no earlier photo standing in for the missing one.
            for (int i = 0; i < imagePaths.length; i++) {
                String srcPath = imagePaths[i];
                File src = new File(srcPath);
                String tgtPath = tempImagePaths[i];
                File tgt = new File(tgtPath);
                try {
                    // Each photo is copied rather than referenced, so later edits change only the
                    // copy and never the caller's file.
                    FileUtils.copyFile(src, tgt);
                } catch (IOException e) {
                    e.printStackTrace();
                    tgt.delete();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after every copy has finished.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Covers all five slots. Slots at or beyond imagePaths.length keep their placeholder.
            // For example, with 3 paths, slots 0 to 2 show photos, slots 3 and 4 stay empty, and
            // the listener goes on slot 2.
            for (int i = 0; i < selectImageViews.length; i++) {
                if (i < imagePaths.length ) {
                    // Each slot loads from its temp path, which is the copy written in
                    // doInBackground.
                    mainImageViews[i].setImage(ImageSource.uri(tempImagePaths[i]));
                    mainImageViews[i].setVisibility(View.VISIBLE);
                    selectImageViews[i].setVisibility(View.GONE);
                    // Only the last filled slot gets the listener, because releasing the
                    // processing overlay depends on that single image.
                    if (i == imagePaths.length -1) {
                        mainImageViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {
                            }

                            @Override
                            public void onImageLoaded() {
                                // onImageLoaded() clears the gear spin, hides the overlay and starts
                                // both ad loads. A load error runs it too, so the overlay stays up
                                // only if this image never reports.
                                bigGearImage.clearAnimation();
                                smallGearImage.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                                bannerAd.loadAd();
                                loadInterstitialAd();
                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {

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
    }

    /**
     * The position is the slot index from 0 to 4. The option strings must stay in the same order
     * as the switch cases below, because the dialog reports the index of the tapped entry.
     */
    public void showImageOptionsDialog(final int position) {
        List<String> list = new ArrayList<>();
        list.add("Edit");
        list.add("Change");
        list.add("Set as blur background");
        list.add("Delete");
        list.add("Rotate");
        // The dialog's setItems takes an array, so the list is converted with a correctly sized
        // typed array.
        CharSequence[] optionsArray = list.toArray(new String[list.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(optionsArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // The index of the tapped option selects the action: 0 edit, 1 change, 2 blur
                // background, 3 delete, 4 rotate.
                switch (which) {
                    case 0:
                        // Edit sends the slot's temp file to FilterActivity with request code 11 +
                        // position. onActivityResult copies the result back into the same temp
                        // file.
                        if (position == 0) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(intent, 11);
                        } else if (position == 1) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(intent, 12);
                        } else if (position == 2) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[2]);
                            startActivityForResult(intent, 13);
                        } else if (position == 3) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[3]);
                            startActivityForResult(intent, 14);
                        } else if (position == 4) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[4]);
                            startActivityForResult(intent, 15);
                        } else if (position == 5) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[5]);
                            startActivityForResult(intent, 16);
                        }
                        break;

                    // Change opens the same picker as tapping an empty slot, so the new photo
                    // overwrites that slot's temp file.
                    case 1:
                        if (position == 0) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).a(functionConfig)
                                    .a(new GalleryConfig(false, true))
                                    .a();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode1, functionConfig, slotCallback);
                        } else if (position == 1) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).a(functionConfig)
                                    .a(new GalleryConfig(false, true))
                                    .a();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode2, functionConfig, slotCallback);
                        } else if (position == 2) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).a(functionConfig)
                                    .a(new GalleryConfig(false, true))
                                    .a();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode3, functionConfig, slotCallback);
                        } else if (position == 3) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).a(functionConfig)
                                    .a(new GalleryConfig(false, true))
                                    .a();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode4, functionConfig, slotCallback);
                        } else if (position == 4) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).a(functionConfig)
                                    .a(new GalleryConfig(false, true))
                                    .a();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode5, functionConfig, slotCallback);
                        }
                        break;

                    case 2:
                        // Blur Layer
                        blurImageView.setImageDrawable(null);
                        // The blurred background is built from the slot's temp file, so it
                        // reflects any filter already applied. NO_CACHE makes Picasso decode that
                        // same path again, rather than reusing an earlier bitmap of it.
                        Picasso.with(getApplicationContext())
                                .load(new File(tempImagePaths[position]))
                                .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImageView);
                        break;

                    case 3:
                        // Delete
                        if (position == 0) {
                            // Delete only swaps the views back to the placeholder. The temp file
                            // stays until a new pick overwrites it.
                            mainImageView1.setVisibility(View.GONE);
                            mainSelectImage1.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            mainImageView2.setVisibility(View.GONE);
                            mainSelectImage2.setVisibility(View.VISIBLE);
                        } else if  (position == 2) {
                            mainImageView3.setVisibility(View.GONE);
                            mainSelectImage3.setVisibility(View.VISIBLE);
                        } else if  (position == 3) {
                            mainImageView4.setVisibility(View.GONE);
                            mainSelectImage4.setVisibility(View.VISIBLE);
                        } else if (position == 4) {
                            mainImageView5.setVisibility(View.GONE);
                            mainSelectImage5.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 4:
                        // Rotate
                        rotateImage(position);
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Only RESULT_OK results are handled. Code 50 creates a text sticker, code 10 sets the
     * background image from a URI, and codes 11 to 15 copy filter output into slots 1 to 5.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            if (requestCode == 50) {
                if (resultCode == RESULT_OK) {
                    // Reads the editor's "Text", "Color" and "Font" extras. A missing color comes
                    // back as 0, which the check below treats as no color set.
                    stickerText = data.getStringExtra("Text");
                    stickerColor = data.getIntExtra("Color", 0);
                    stickerFont = data.getStringExtra("Font");

                    // Created with the application context and added to textLayout. Its id comes
                    // from the separate text-sticker counter.
                    final TextStickerView textSticker = new TextStickerView(getApplicationContext());
                    textStickerId++;
                    textSticker.setId(textStickerId);
                    textSticker.setText(stickerText);
                    // A color of 0 keeps the sticker's default text color.
                    if (stickerColor != 0) {
                        textSticker.setTextColor(stickerColor);
                    }
                    if (stickerFont != null) {
                        textSticker.setTextFamily(stickerFont);
                    }
                    textStickers.add(textSticker);
                    textSticker.setControlItemsHidden(true);
                    // The same toggle rule as image stickers. Only the tapped text sticker shows
                    // its controls and is raised, and all other text and image stickers are
                    // deselected.
                    textSticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textSticker.isControlItemsShown()) {
                                textSticker.setControlItemsHidden(true);
                            } else {
                                for (int x = 0; x < textStickers.size(); x++) {
                                    if (textStickers.get(x).getId() == v.getId()) {
                                        textStickers.get(x).setControlItemsHidden(false);
                                        textStickers.get(x).bringToFront();
                                    } else {
                                        textStickers.get(x).setControlItemsHidden(true);
                                    }
                                }
                                for (int y = 0; y < imageStickers.size(); y++) {
                                    StickerImageView iv = imageStickers.get(y);
                                    if (iv != null) {
                                        iv.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    // After the sticker is added, the bar is put back in its closed layout and
                    // every grid list is emptied, as in onResume.
                    textLayout.addView(textSticker);
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);
                    frameOptions.clear();
                    frameItems.clear();
                    overlayOptions.clear();
                    overlayItems.clear();
                    stickerOptions.clear();
                    stickerItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                // Sets the background view directly from the returned "ImageUri" string, clearing
                // the old drawable first.
                if (resultCode == RESULT_OK) {
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    blurImageView.setImageDrawable(null);
                    blurImageView.setImageURI(uri);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    // FilterActivity returns a URI string, and getPath turns it into the file path
                    // to copy from.
                    String imageUri = data.getStringExtra("ImageUri");
                    imageUri = Uri.parse(imageUri).getPath();
                    String srcPath = imageUri;
                    File src = new File(srcPath);
                    String tgtPath = tempImagePaths[0];
                    File tgt = new File(tgtPath);
                    try {
                        // Overwrites slot 1's temp file. If the copy fails, a toast is shown and
                        // the slot reloads its previous temp file.
                        FileUtils.copyFile(src, tgt);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    // Reloads from the temp path rather than the filter's own file, so a later
                    // Change or Edit keeps working on slot 1's copy.
                    mainImageView1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            } else if (requestCode == 12) {
                // Slot 2 repeats the steps used for slot 1, using tempImagePaths[1] and
                // mainImageView2.
                if (resultCode == RESULT_OK) {
                    String imageUri = data.getStringExtra("ImageUri");
                    imageUri = Uri.parse(imageUri).getPath();
                    String srcPath = imageUri;
                    File src = new File(srcPath);
                    String tgtPath = tempImagePaths[1];
                    File tgt = new File(tgtPath);
                    try {
                        FileUtils.copyFile(src, tgt);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    mainImageView2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            } else if (requestCode == 13) {
                // Slot 3 repeats the same steps with tempImagePaths[2] and mainImageView3.
                if (resultCode == RESULT_OK) {
                    String imageUri = data.getStringExtra("ImageUri");
                    imageUri = Uri.parse(imageUri).getPath();
                    String srcPath = imageUri;
                    File src = new File(srcPath);
                    String tgtPath = tempImagePaths[2];
                    File tgt = new File(tgtPath);
                    try {
                        FileUtils.copyFile(src, tgt);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    mainImageView3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            } else if (requestCode == 14) {
                // Slot 4 repeats the same steps with tempImagePaths[3] and mainImageView4.
                if (resultCode == RESULT_OK) {
                    String imageUri = data.getStringExtra("ImageUri");
                    imageUri = Uri.parse(imageUri).getPath();
                    String srcPath = imageUri;
                    File src = new File(srcPath);
                    String tgtPath = tempImagePaths[3];
                    File tgt = new File(tgtPath);
                    try {
                        FileUtils.copyFile(src, tgt);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    mainImageView4.setImage(ImageSource.uri(tempImagePaths[3]));
                }
            } else if (requestCode == 15) {
                // Slot 5 repeats the same steps with tempImagePaths[4] and mainImageView5.
                if (resultCode == RESULT_OK) {
                    String imageUri = data.getStringExtra("ImageUri");
                    imageUri = Uri.parse(imageUri).getPath();
                    String srcPath = imageUri;
                    File src = new File(srcPath);
                    String tgtPath = tempImagePaths[4];
                    File tgt = new File(tgtPath);
                    try {
                        FileUtils.copyFile(src, tgt);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    mainImageView5.setImage(ImageSource.uri(tempImagePaths[4]));
                }}
        }
    }

    /**
     * Back always asks for confirmation unless isSaved is true, and nothing in this class sets it to
     * true. Save uses the same capture-and-write steps as saveCollage, and then turns the same
     * dialog into a share prompt.
     */
    @Override
    public void onBackPressed () {
        // super.onBackPressed is never called, so the activity only closes through the finish
        // calls in this dialog's listeners.
        if (!isSaved) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("Won't be able to recover this file!")
                .setConfirmText("Save")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sweetAlertDialog) {
                        // Sticker controls are hidden before the capture, as in saveCollage, so no
                        // handles are drawn into the saved image.
                        for (int i = 0; i < imageStickers.size(); i++) {
                            StickerImageView iv = imageStickers.get(i);
                            if (iv != null) {
                                iv.setControlItemsHidden(true);
                            }
                        }
                        for (int i = 0; i < textStickers.size(); i++) {
                            TextStickerView tv = textStickers.get(i);
                            if (tv != null) {
                                tv.setControlItemsHidden(true);
                            }
                        }
                        Bitmap bitmap = captureView(fullImageLayout);
                        Date dt = new Date();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                        String strDate = formatter.format(dt);
                        // Declared final because the nested Share listener reads it after this
                        // method returns.
                        final String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + strDate + ".jpeg";
                        new File(path).getParentFile().mkdirs();
                        FileOutputStream out = null;
                        try {
                            // If the file cannot be opened, a toast is shown and the method
                            // returns, leaving the dialog in its original Save and Exit state.
                            out = new FileOutputStream(path);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                            return;
                        }
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A new File for the written path provides the URI sent to the media
                        // scanner and the path shown in the toast.
                        final File file = new File(path);
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);
                        Toast.makeText(getApplicationContext(), "Image Saved in " +file.getAbsolutePath(),Toast.LENGTH_LONG).show();
                        // The same dialog is switched to its success type and its buttons are
                        // rebound. Its confirm and cancel buttons now mean Share and Not now
                        // instead of Save and Exit.
                        sweetAlertDialog
                                .setTitleText("Image Saved")
                                .setContentText("Share Image?")
                                .setConfirmText("Share")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Dismisses the dialog before leaving for the share
                                        // screen, which receives the saved path in "ImagePath".
                                        sweetAlertDialog.cancel();
                                        Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                        shareIntent.putExtra("ImagePath", path);
                                        startActivity(shareIntent);
                                        finish();
                                        if (interstitialAd.isAdLoaded()) {
                                            interstitialAd.show();
                                        }
                                    }
                                })
                                .setCancelText("Not now")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Closes the editor without sharing. The file has already
                                        // been saved and scanned at this point.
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
                        // Exit closes the editor without saving. Tapping outside the dialog is not
                        // handled here, so the editor stays open in that case.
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
     * Adds the save menu resource to the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        int id = item.getItemId();
        // The Save item runs saveCollage and reports false. All other items go to the superclass.
        if (id == R.id.save) {
            saveCollage();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
