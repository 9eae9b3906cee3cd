/*
 * Builds a collage of four photos and exports it as one image. The layout is chosen by an index in
 * the intent. Each incoming photo path is copied into a working JPEG file, and each slot shows its
 * working file in a scalable image view. A long press on a slot opens a menu to edit, replace,
 * hide or rotate that photo, or to use it as a blurred background. The edit and replace flows
 * write back into the same working file and reload the slot. Four bottom cards switch one shared
 * pair of grids between backgrounds, overlays and stickers, and the fourth card opens a text
 * editor whose result becomes a text sticker. Saving hides sticker controls, draws the collage
 * layout into a bitmap, writes it as JPEG under a PIPCollage folder, tells the media scanner and
 * moves on to a share screen.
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
 * Implements the colour picker listener so that a colour chosen in the background picker arrives
 * in onColorSelected. onDialogDismissed is left empty, so closing the picker without a choice
 * changes nothing.
 */
public class FourCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {
    Toolbar toolbar;
    private AdView bannerAdView;
    /**
     * Created in onCreate but loaded only once the last initial photo has finished loading. Every
     * exit path shows it only when isAdLoaded reports true, so an ad that never loaded is skipped.
     */
    private InterstitialAd interstitialAd;
    /**
     * The photo paths read from the "Path" extra in onCreate. Its length decides how many slots
     * LoadImagesTask fills. Later edits and replacements never touch these paths; they go to
     * tempImagePaths.
     */
    String[] imagePaths;
    /**
     * The four photo slots. Slot index 0 to 3 matches tempImagePaths, the requestCode fields, the
     * select icons and the position passed to showPhotoMenu.
     */
    SubsamplingScaleImageView mainImage1;
    SubsamplingScaleImageView mainImage2;
    SubsamplingScaleImageView mainImage3;
    SubsamplingScaleImageView mainImage4;
    /**
     * The background layer behind the photos. It can receive a picked photo, a blurred slot photo,
     * a solid colour or a preset background resource, and most of these paths clear the current
     * drawable first so the new content replaces the old one.
     */
    private ImageView blurImageView;
    /**
     * Set once in onCreate to the default background resource and not changed again in this class.
     */
    ImageView backgroundBlurLayer;
    /**
     * The view that saveCollage and the back-press save draw into the exported bitmap, so anything
     * outside this layout does not appear in the saved file.
     */
    RelativeLayout fullImageLayout;
    /**
     * Placeholders for empty or hidden slots. Each icon's visibility is kept opposite to its slot
     * image: picking a photo hides the icon, and the Delete menu entry shows it again. Tapping an
     * icon opens the gallery for that slot.
     */
    private ImageView mainSelectIcon1;
    private ImageView mainSelectIcon2;
    private ImageView mainSelectIcon3;
    private ImageView mainSelectIcon4;
    private ImageView overlayImageView;
    private ImageView backButton;
    /**
     * Both grids are shared by the background, overlay and sticker tools. Each load method swaps
     * in a new adapter and new click listeners, so the tool loaded last decides what a tap does.
     */
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    ImageView imageWithoutTextSticker;
    ImageView imageWithTextSticker;
    ImageView imageWithoutTextBackground;
    ImageView imageWithTextBackground;
    ImageView imageWithoutTextOverlay;
    ImageView imageWithTextOverlay;
    /**
     * Each tool has a pair of cards. The select card is shown while the tool is active and the
     * unselect card otherwise. The back button reads which select card is visible to know which
     * tool's categories to reload.
     */
    LinearLayout selectCard1;
    LinearLayout selectCard2;
    LinearLayout selectCard3;
    LinearLayout selectCard4;
    LinearLayout unselectCard1;
    LinearLayout unselectCard2;
    LinearLayout unselectCard3;
    LinearLayout unselectCard4;
    LinearLayout bannerAdContainer;
    /**
     * Containers that receive new text stickers and image stickers. Both must lie inside
     * fullImageLayout for stickers to be exported.
     */
    FrameLayout textLayout;
    FrameLayout stickerLayout;
    /**
     * A progress overlay with two gear images. It is shown by LoadImagesTask before copying and
     * hidden when the last photo reports loaded.
     */
    RelativeLayout processLayout;
    ImageView bigGearImage;
    ImageView smallGearImage;
    TextView idText;
    /**
     * One CategoryItem or CollageOption reference is reused per tool while building its list. The
     * option lists are read by position in the item click listeners, so each list must stay in
     * step with the adapter last given to itemGrid.
     */
    CategoryItem effectItem;
    private ArrayList<CategoryItem> effectItems=new ArrayList<>();
    private ArrayList<CollageOption> effectOptions=new ArrayList<>();
    CollageOption effectOption;
    CategoryItem overlayItem;
    private ArrayList<CategoryItem> overlayItems=new ArrayList<>();
    private ArrayList<CollageOption> overlayOptions=new ArrayList<>();
    CollageOption overlayOption;
    CategoryItem stickerItem;
    private ArrayList<CategoryItem> stickerItems=new ArrayList<>();
    private ArrayList<CollageOption> stickerOptions=new ArrayList<>();
    CollageOption stickerOption;
    /**
     * All four animations load the same jump resource but as separate instances. cardAnimation
     * gets a new listener on every tap of the fourth card.
     */
    Animation backgroundAnimation;
    Animation overlayAnimation;
    Animation stickerAnimation;
    Animation cardAnimation;
    /**
     * Request code for picking a background photo. It differs from the slot codes 1000 to 4000, so
     * blurCallback's check never matches a slot pick.
     */
    private static int blurRequestCode = 150;
    /**
     * Set to 1000, 2000, 3000 and 4000 in onCreate. imageCallback compares the returned code with
     * each one to pick the slot. Comparing an int with a null Integer throws, so these must be set
     * before any gallery opens.
     */
    Integer requestCode1;
    Integer requestCode2;
    Integer requestCode3;
    Integer requestCode4;
    /**
     * Holds the last gallery result. Both callbacks clear and refill it and then use only the
     * first photo, because each picker is opened in single mode.
     */
    private List<PhotoInfo> galleryPhotos;
    /**
     * coreConfig is rebuilt before every gallery launch from imageLoader, themeConfig and
     * galleryOptions, which are built once in onCreate.
     */
    CoreConfig coreConfig;
    ImageLoader imageLoader;
    GalleryConfig pickerOptions;
    FunctionConfig galleryOptions;
    ThemeConfig themeConfig;
    /**
     * Indexed by the "Position" intent extra, which defaults to 0. A value outside 0 to 7 throws
     * before any view exists. Every listed layout must contain all the ids that bindViews and
     * onCreate look up.
     */
    public Integer[] layoutIds ={
            R.layout.four_collage_frame1,
            R.layout.four_collage_frame2,
            R.layout.four_collage_frame3,
            R.layout.four_collage_frame4,
            R.layout.four_collage_frame5,
            R.layout.four_collage_frame6,
            R.layout.four_collage_frame7,
            R.layout.four_collage_frame8
    };
    /**
     * Set by onColorSelected. hasBackgroundColor turns false again when a background photo is
     * picked through blurCallback.
     */
    int backgroundColor = 0;
    Boolean hasBackgroundColor = false;
    /**
     * Read by onBackPressed. The save-or-exit dialog appears only while this is false.
     */
    Boolean isSaved = false;
    /**
     * The last result of the text editor. A colour of 0 keeps the sticker's own text colour, and a
     * null font keeps its own font.
     */
    String stickerText = null;
    String stickerFont = null;
    int stickerColor = 0;
    private ArrayList<String> stringList1 = new ArrayList<>();
    private ArrayList<String> stringList2 = new ArrayList<>();
    private ArrayList<String> stringList3 = new ArrayList<>();
    private ArrayList<String> stringList4 = new ArrayList<>();
    private ArrayList<String> stringList5 = new ArrayList<>();
    private ArrayList<String> stringList6 = new ArrayList<>();
    private ArrayList<String> stringList7 = new ArrayList<>();
    private ArrayList<String> stringList8 = new ArrayList<>();
    private ArrayList<String> stringList9 = new ArrayList<>();
    private ArrayList<String> stringList10 = new ArrayList<>();
    private ArrayList<String> stringList11 = new ArrayList<>();
    private ArrayList<String> stringList12 = new ArrayList<>();
    private ArrayList<String> stringList13 = new ArrayList<>();
    private ArrayList<String> stringList14 = new ArrayList<>();
    private ArrayList<String> stringList15 = new ArrayList<>();
    private ArrayList<String> stringList16 = new ArrayList<>();
    private ArrayList<String> stringList17 = new ArrayList<>();
    private ArrayList<String> stringList18 = new ArrayList<>();
    private ArrayList<String> stringList19 = new ArrayList<>();
    private ArrayList<String> stringList20 = new ArrayList<>();
    private ArrayList<String> stringList21 = new ArrayList<>();
    // Working copies of the four collage photos
    String[] tempImagePaths = {
            android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg",
            android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg"
    };
    /**
     * Each new sticker takes the next value as its view id, starting at 1. The click handlers find
     * the tapped sticker by id within their own list. Image and text ids can overlap with each
     * other, but each handler only compares ids inside one list.
     */
    int stickerIdCounter = 0;
    int textIdCounter = 0;
    /**
     * Every sticker added so far. The lists are used to hide all controls before export and to
     * keep the controls of only one sticker visible at a time.
     */
    private ArrayList<StickerImageView> stickerViews = new ArrayList<>();
    private ArrayList<TextStickerView> textViews = new ArrayList<>();
    /**
     * Handles a replacement photo picked for one slot. The four branches differ only in slot index
     * and file name. Each one decodes the picked file, writes it as the slot's working JPEG, swaps
     * the placeholder icon for the image, resets zoom and loads the working file.
     */
    private GalleryFinal.OnHanlderResultCallback imageCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int reqCode, String msg) {
            // The picker's failure message is shown as is, and no slot changes.
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int reqCode, List<PhotoInfo> imageList) {
            FileOutputStream stream=null;
            galleryPhotos.clear();
            galleryPhotos.addAll(imageList);
            // Only the first photo is used, since every slot picker opens in single mode.
            String filePath = galleryPhotos.get(0).getPhotoPath();
            // A code that matches none of the four slot codes falls through every branch and
            // changes nothing.
            if (reqCode==requestCode1){
                if (imageList != null) {
                    // The whole picked file is decoded into memory. A null result stops here,
                    // before the working file is touched, so the slot keeps its earlier photo.
                    Bitmap srcBitmap = BitmapFactory.decodeFile(filePath);
                    if (srcBitmap == null) {Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show(); return;}
                    // The working folder is created when it is missing. mkdir creates only this
                    // last level and does not create missing parents.
                    File dir = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File file = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg");
                    // If the working file cannot be opened, a toast is shown and the slot stays as
                    // it was.
                    try {stream = new FileOutputStream(file);} catch (FileNotFoundException e) {e.printStackTrace(); Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show(); return;}
                    // Quality 100 keeps the working copy as close to the picked photo as JPEG
                    // allows.
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    // A failing close is only logged, and the slot is still reloaded.
                    try {stream.close();} catch (IOException e) {e.printStackTrace();}
                    mainSelectIcon1.setVisibility(View.GONE);
                    mainImage1.setVisibility(View.VISIBLE);
                    // The zoom and position are reset before the new photo loads, so it does not
                    // appear at the previous photo's scale.
                    mainImage1.resetScaleAndCenter();
                    // The slot loads the working copy rather than the picked file. The edit and
                    // blur menu entries read this same path, so they see the replacement.
                    mainImage1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            }
            else if (reqCode==requestCode2){
                if (imageList != null) {
                    Bitmap srcBitmap = BitmapFactory.decodeFile(filePath);
                    if (srcBitmap == null) {Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show(); return;}
                    File dir = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File file = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg");
                    try {stream = new FileOutputStream(file);} catch (FileNotFoundException e) {e.printStackTrace(); Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show(); return;}
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    try {stream.close();} catch (IOException e) {e.printStackTrace();}
                    mainSelectIcon2.setVisibility(View.GONE);
                    mainImage2.setVisibility(View.VISIBLE);
                    mainImage2.resetScaleAndCenter();
                    mainImage2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            }
            else if (reqCode==requestCode3){
                if (imageList != null) {
                    Bitmap srcBitmap = BitmapFactory.decodeFile(filePath);
                    if (srcBitmap == null) {Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show(); return;}
                    File dir = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File file = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg");
                    try {stream = new FileOutputStream(file);} catch (FileNotFoundException e) {e.printStackTrace(); Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show(); return;}
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    try {stream.close();} catch (IOException e) {e.printStackTrace();}
                    mainSelectIcon3.setVisibility(View.GONE);
                    mainImage3.setVisibility(View.VISIBLE);
                    mainImage3.resetScaleAndCenter();
                    mainImage3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            }
            else if (reqCode==requestCode4){
                if (imageList != null) {
                    Bitmap srcBitmap = BitmapFactory.decodeFile(filePath);
                    if (srcBitmap == null) {Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show(); return;}
                    File dir = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File file = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg");
                    try {stream = new FileOutputStream(file);} catch (FileNotFoundException e) {e.printStackTrace(); Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show(); return;}
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    try {stream.close();} catch (IOException e) {e.printStackTrace();}
                    mainSelectIcon4.setVisibility(View.GONE);
                    mainImage4.setVisibility(View.VISIBLE);
                    mainImage4.resetScaleAndCenter();
                    mainImage4.setImage(ImageSource.uri(tempImagePaths[3]));
                }
            }

        }

    };

    /**
     * Handles a background photo picked from the first background category. Picasso loads the
     * picked file directly, without blur, into the background layer.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int reqCode, String msg) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int reqCode, List<PhotoInfo> imageList) {
            galleryPhotos.clear();
            galleryPhotos.addAll(imageList);
            String filePath = galleryPhotos.get(0).getPhotoPath();
            if (reqCode==blurRequestCode){
                if (imageList != null) {
                    Picasso.with(getApplicationContext())
                            .load(new File(filePath))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImageView);
                    // A picked photo now stands for the background, so the colour flag is cleared.
                    // A colour set earlier stays as the view's background colour underneath the
                    // image.
                    hasBackgroundColor = false;
                }

            }
        }
    };
    /**
     * Turns one slot a quarter turn by stepping its orientation by 90 and wrapping at 360. For
     * example, 270 becomes (270 + 90) % 360 = 0. position must be 0 to 3.
     */
    private void rotateImage(final int position){
        // The array is built on each call because the slot fields are only assigned in bindViews,
        // after construction.
        SubsamplingScaleImageView[] mainImages = {mainImage1,mainImage2,mainImage3,mainImage4};
        int currentOrientation = mainImages[position].getOrientation();
        int nextOrientation = (currentOrientation+90)%360;
        mainImages[position].setOrientation(nextOrientation);
    }
    /**
     * Wires the tool cards and the back button. It must run after bindViews, because every
     * listener here uses fields that bindViews assigns.
     */
    private void setupListeners() {
        // Goes from the item grid back to the category grid of the active tool and reloads its
        // categories, which also reinstalls both grid listeners. When no select card is visible,
        // nothing happens.
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadEffectCategories();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadOverlayCategories();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadStickerCategories();
                }
            }
        });
        // Tapping the active background card closes that tool: all unselect cards are shown and
        // both grids and the back button are hidden.
        selectCard1.setOnClickListener(new View.OnClickListener(){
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
        // Closes the overlay tool in the same way as the background card.
        selectCard2.setOnClickListener(new View.OnClickListener(){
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
        // Closes the sticker tool in the same way as the background card.
        selectCard3.setOnClickListener(new View.OnClickListener(){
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
        // Opens the background tool. Any other tool that was active plays its card animation, only
        // the first select card stays visible, and the category grid is filled with background
        // categories.
        unselectCard1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (selectCard2.getVisibility()==View.VISIBLE){
                    imageWithoutTextOverlay.startAnimation(overlayAnimation);
                }
                if (selectCard3.getVisibility()==View.VISIBLE){
                    imageWithoutTextSticker.startAnimation(stickerAnimation);
                }
                imageWithTextBackground.startAnimation(backgroundAnimation);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadEffectCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });
        // Opens the overlay tool. It hides the other select cards and fills the category grid with
        // overlay categories.
        unselectCard2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                imageWithoutTextOverlay.startAnimation(overlayAnimation);
                if (selectCard1.getVisibility()==View.VISIBLE){
                    imageWithoutTextBackground.startAnimation(backgroundAnimation);
                }
                if (selectCard3.getVisibility()==View.VISIBLE){
                    imageWithoutTextSticker.startAnimation(stickerAnimation);
                }
                imageWithTextOverlay.startAnimation(overlayAnimation);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadOverlayCategories();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });
        // Opens the sticker tool. It hides the other select cards and fills the category grid with
        // sticker categories.
        unselectCard3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                imageWithTextSticker.startAnimation(stickerAnimation);
                if (selectCard1.getVisibility()==View.VISIBLE){
                    imageWithoutTextBackground.startAnimation(backgroundAnimation);
                }
                if (selectCard2.getVisibility()==View.VISIBLE){
                    imageWithoutTextOverlay.startAnimation(overlayAnimation);
                }
                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadStickerCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });
        // The text card opens the editor only after its jump animation ends. The listener is
        // replaced on each tap, so one tap leads to one editor launch.
        unselectCard4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                unselectCard4.startAnimation(cardAnimation);
                cardAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When both grids are visible, it falls back to the category grid before
                        // the other tools are shown as unselected.
                        if (itemGrid.getVisibility()==View.VISIBLE&&categoryGrid.getVisibility()==View.VISIBLE){
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        unselectCard2.setVisibility(View.VISIBLE);
                        unselectCard3.setVisibility(View.VISIBLE);
                        unselectCard1.setVisibility(View.VISIBLE);
                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);
                        // The result of the editor comes back in onActivityResult with request
                        // code 50.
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
     * Looks up every view of the current layout. It must run after setContentView, and each of the
     * eight layouts must define these ids, or the later calls on them fail.
     */
    private void bindViews(){
        mainImage1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImage2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        mainImage3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        mainImage4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        blurImageView = (ImageView) findViewById(R.id.img_blur);
        mainSelectIcon1 = (ImageView) findViewById(R.id.img_main_select1);
        mainSelectIcon2 = (ImageView) findViewById(R.id.img_main_select2);
        mainSelectIcon3 = (ImageView) findViewById(R.id.img_main_select3);
        mainSelectIcon4 = (ImageView) findViewById(R.id.img_main_select4);
        overlayImageView = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearImage = (ImageView) findViewById(R.id.bigGear);
        smallGearImage = (ImageView) findViewById(R.id.smallGear);
        bannerAdContainer =(LinearLayout) findViewById(R.id.BannerAd);
        imageWithoutTextSticker = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithTextSticker = (ImageView) findViewById(R.id.ImageWithTextSticker);
        imageWithoutTextBackground = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        imageWithTextBackground = (ImageView) findViewById(R.id.ImageWithTextBackground);
        imageWithoutTextOverlay = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        imageWithTextOverlay = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }
    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }
    /**
     * Copies the incoming photos into the working files on a background thread, then loads them
     * into the slots on the main thread. The gear overlay covers the screen for the whole run.
     */
    public class LoadImagesTask extends AsyncTask<Void,Void,Void> {
        /**
         * These arrays are filled when the task is created, so the task must be created after
         * bindViews, as onCreate does.
         */
        SubsamplingScaleImageView[] mainImageViews = {mainImage1,mainImage2,mainImage3,mainImage4};
        ImageView[] selectIconViews = {mainSelectIcon1,mainSelectIcon2,mainSelectIcon3,mainSelectIcon4};
        @Override
        protected Void doInBackground(Void... params) {
            // Each incoming path i is copied onto tempImagePaths[i]. Only four working paths
            // exist, so at most four paths can be passed in. A copy that fails clears that working
            // path, so the slot shows nothing rather than an earlier photo.
            for (int i = 0;i<imagePaths.length;i++){
                String srcFilePath = imagePaths[i];
                File srcFile = new File(srcFilePath);
                File destFile = new File(tempImagePaths[i]);
                try {
                    FileUtils.copyFile(srcFile, destFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    destFile.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Walks all four slots but fills only the first imagePaths.length of them. The
            // remaining slots keep their select icons so the user can pick photos for them.
            for (int i=0;i<selectIconViews.length;i++){
                if (i < imagePaths.length) {
                    mainImageViews[i].setImage(ImageSource.uri(tempImagePaths[i]));
                    mainImageViews[i].setVisibility(View.VISIBLE);
                    selectIconViews[i].setVisibility(View.GONE);
                    // Hide the progress overlay once the last photo is ready
                    if (i == imagePaths.length-1) {
                        // Only the last filled slot gets this listener, so the overlay hides and
                        // the ads load when that slot reports its image loaded. With an empty path
                        // array no slot gets the listener, and the overlay stays up.
                        mainImageViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onImageLoaded() {
                                bigGearImage.clearAnimation();
                                smallGearImage.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                                // Both ads are requested only from here, so no ad loads while the
                                // progress overlay is showing.
                                bannerAdView.loadAd();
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the overlay and turns the two gears in opposite directions. The animations are
            // cleared in onImageLoaded.
            processLayout.setVisibility(View.VISIBLE);
            Animation rotate_clockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation rotate_anticlockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearImage.startAnimation(rotate_clockwise);
            smallGearImage.startAnimation(rotate_anticlockwise);
        }
    }
    /**
     * The colour dialog id is ignored because this class opens only one colour picker. The image
     * drawable is cleared so the new background colour is not hidden under an earlier photo or
     * preset.
     */
    @Override
    public void onColorSelected(int colorPickerDialogId, int color) {
        blurImageView.setImageDrawable(null);
        blurImageView.setBackgroundColor(color);
        backgroundColor = color;
        hasBackgroundColor = true;
    }
    /**
     * Request code 50 is the one onActivityResult turns into a text sticker.
     */
    public void openTextEditor(){
        startActivityForResult(new Intent(getApplicationContext(),TextFormatActivity.class),50);
    }
    @Override
    public void onDialogDismissed(int dialogId) {
    }
    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap, at 4 bytes per pixel. For
     * example, a 1080 by 1080 layout needs 1080 × 1080 × 4 = 4,665,600 bytes. The view must
     * already be laid out, because createBitmap throws when the width or height is 0. The
     * BitmapDrawable wrapper returns the same bitmap.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        return drawable.getBitmap();
    }
    /**
     * Hides all sticker controls first, so their handles are not drawn into the exported image.
     */
    private void saveCollage(){
        for (int i = 0; i< stickerViews.size(); i++){
            StickerImageView stickerImageView = stickerViews.get(i);
            if (stickerImageView != null){
                stickerImageView.setControlItemsHidden(true);
            }
        }
        for (int i = 0; i< textViews.size(); i++){
            TextStickerView textStickerView = textViews.get(i);
            if (textStickerView != null){
                textStickerView.setControlItemsHidden(true);
            }
        }
        try {
            Bitmap collageBitmap = viewToBitmap(fullImageLayout);
            java.util.Date date= new java.util.Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // Names resolve to the second, so two saves within the same second target the same
            // file. The PIPCollage folder is created first if it does not exist yet; a failure
            // to write is caught below and reported, and then nothing is saved or shared.
            String filePath = Environment.getExternalStorageDirectory() + "/PIPCollage/"  + sdf.format(date) + ".jpeg";
            new File(filePath).getParentFile().mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            // Quality 100 keeps the exported JPEG as close to the drawn layout as the format
            // allows.
            collageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            File file = new File(filePath);
            // The media scanner broadcast makes the new file visible to gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            // The share screen receives the saved path under "ImagePath". This screen then
            // finishes, and the interstitial is shown only if it has loaded.
            Intent intent2 = new Intent(getApplicationContext(), ShareActivitySingle.class);
            intent2.putExtra("ImagePath",filePath);
            startActivity(intent2);
            finish();
            if (interstitialAd.isAdLoaded()){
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
     * Fills the category grid with background categories, using each index as the item id.
     * Position 0 opens the gallery, 1 opens the colour picker, and 2 and 3 show preset sets. Any
     * other position only clears the option list.
     */
    private void loadEffectCategories(){
        effectItems.clear();
        effectOptions.clear();
        for (int i = 0; i< CollageResources.backgroundCategoryIcons.length;i++) {
            effectItem = new CategoryItem();
            effectItem.setIcon(CollageResources.backgroundCategoryIcons[i]);
            effectItem.setAvailable(true);
            effectItem.setId(i + "");
            effectItems.add(effectItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(),effectItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                idText = (TextView) v.findViewById(R.id.IDText);
                effectOptions.clear();
                if (position == 0){
                    // The gallery is set up again before this launch, as it is before every
                    // gallery launch in this class, and the result goes to blurCallback.
                    coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                            .a(galleryOptions).a(new GalleryConfig(false, true)).a();
                    GalleryFinal.init(coreConfig);
                    GalleryFinal.openGallerySingle(blurRequestCode, galleryOptions, blurCallback);
                }
                else if (position == 1){
                    // The picker opens with black preselected. Its result arrives in the colour
                    // callback onColorSelected above.
                    ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    colorPickerDialog.show(getFragmentManager(), "d");
                }
                else if (position == 2){
                    // Thumbnails and images are paired by index, so backgroundImages1 must be at
                    // least as long as backgroundThumbs1.
                    for (int j = 0; j< CollageResources.backgroundThumbs1.length;j++) {
                        effectOption = new CollageOption();
                        effectOption.setCategoryId("0");
                        effectOption.setAvailable(true);
                        effectOption.setThumbnail(CollageResources.backgroundThumbs1[j]);
                        effectOption.setResource(CollageResources.backgroundImages1[j]);
                        effectOptions.add(effectOption);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new OptionAdapter(getApplicationContext(),effectOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }
                else if (position == 3){
                    // The grid switch sits inside this loop, so it runs once per entry. With an
                    // empty set the category grid stays showing.
                    for (int j = 0; j< CollageResources.backgroundThumbs2.length;j++) {
                        effectOption = new CollageOption();
                        effectOption.setCategoryId("1");
                        effectOption.setAvailable(true);
                        effectOption.setAvailable(true);
                        effectOption.setThumbnail(CollageResources.backgroundThumbs2[j]);
                        effectOption.setResource(CollageResources.backgroundImages2[j]);
                        effectOptions.add(effectOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(),effectOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                // position indexes effectOptions, which must be the list that fed the current item
                // adapter. Setting a preset leaves any colour chosen earlier as the view's
                // background colour.
                if (effectOptions.get(position).isAvailable()){
                    blurImageView.setImageDrawable(null);
                    blurImageView.setImageResource(effectOptions.get(position).getResource());
                }
            }
        });
    }
    /**
     * Fills the category grid with overlay categories. Position 0 sets the overlay to the "none"
     * drawable without opening the item grid, while positions 1 and 2 show preset overlay sets.
     */
    private void loadOverlayCategories(){
        overlayItems.clear();
        overlayOptions.clear();
        for (int i = 0; i< CollageResources.overlayCategoryIcons.length;i++) {
            overlayItem = new CategoryItem();
            overlayItem.setIcon(CollageResources.overlayCategoryIcons[i]);
            overlayItem.setAvailable(true);
            overlayItem.setId(i + "");
            overlayItems.add(overlayItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(),overlayItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                idText = (TextView) v.findViewById(R.id.IDText);
                overlayOptions.clear();
                if (position == 0){
                    overlayImageView.setImageResource(R.drawable.none);
                }
                else if (position == 1){
                    // As in the second background set, the grid switch runs once per entry, so an
                    // empty overlay set keeps the category grid showing.
                    for (int j = 0; j< CollageResources.overlayThumbs1.length;j++) {
                        overlayOption = new CollageOption();
                        overlayOption.setCategoryId("0");
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(CollageResources.overlayThumbs1[j]);
                        overlayOption.setResource(CollageResources.overlayImages1[j]);
                        overlayOptions.add(overlayOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(),overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
                else if (position == 2){
                    for (int j = 0; j< CollageResources.overlayThumbs2.length;j++) {
                        overlayOption = new CollageOption();
                        overlayOption.setCategoryId("1");
                        overlayOption.setAvailable(true);
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(CollageResources.overlayThumbs2[j]);
                        overlayOption.setResource(CollageResources.overlayImages2[j]);
                        overlayOptions.add(overlayOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new OptionAdapter(getApplicationContext(),overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                // The chosen overlay replaces the previous one, because only one overlay view
                // exists.
                if (overlayOptions.get(position).isAvailable()){
                    overlayImageView.setImageResource(overlayOptions.get(position).getResource());
                }
            }
        });
    }
    /**
     * Fills the category grid with sticker categories. Unlike the other tools, the switch to the
     * item grid runs for any tapped position, so a position other than 0 or 1 shows an empty item
     * grid.
     */
    private void loadStickerCategories(){
        stickerItems.clear();
        stickerOptions.clear();
        for (int i = 0; i< CollageResources.stickerCategoryIcons.length;i++) {
            stickerItem = new CategoryItem();
            stickerItem.setIcon(CollageResources.stickerCategoryIcons[i]);
            stickerItem.setAvailable(true);
            stickerItem.setId(i + "");
            stickerItems.add(stickerItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(),stickerItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                idText = (TextView) v.findViewById(R.id.IDText);
                stickerOptions.clear();
                if (position == 0){
                    for (int j = 0; j< CollageResources.stickerThumbs1.length;j++) {
                        stickerOption = new CollageOption();
                        stickerOption.setCategoryId("0");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageResources.stickerThumbs1[j]);
                        stickerOption.setResource(CollageResources.stickerImages1[j]);
                        stickerOptions.add(stickerOption);
                    }
                }
                else if (position == 1){
                    for (int j = 0; j< CollageResources.stickerThumbs2.length;j++) {
                        stickerOption = new CollageOption();
                        stickerOption.setCategoryId("1");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageResources.stickerThumbs2[j]);
                        stickerOption.setResource(CollageResources.stickerImages2[j]);
                        stickerOptions.add(stickerOption);
                    }
                }
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new OptionAdapter(getApplicationContext(),stickerOptions));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                // The counter goes up on every tap, so ids stay distinct even when an option is
                // skipped. Each tap adds a new sticker, even for an item that was already placed.
                stickerIdCounter++;
                if (stickerOptions.get(position).isAvailable()){
                    StickerImageView sticker = new StickerImageView(getApplicationContext());
                    sticker.setId(stickerIdCounter);
                    // New stickers start with their controls hidden. A tap on the sticker shows
                    // them.
                    sticker.setControlItemsHidden(true);
                    sticker.setImageResource(stickerOptions.get(position).getResource());
                    sticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on a sticker that shows its controls hides them. A tap on any
                            // other sticker shows its controls and brings it to the front, and
                            // hides the controls of every other image sticker and every text
                            // sticker, so at most one sticker shows controls.
                            if (sticker.isControlItemsShown()){
                                sticker.setControlItemsHidden(true);
                            }
                            else {
                                for (int i = 0; i< stickerViews.size();i++){
                                    if (stickerViews.get(i).getId() == v.getId()){
                                        stickerViews.get(i).setControlItemsHidden(false);
                                        stickerViews.get(i).bringToFront();
                                    }
                                    else {
                                        stickerViews.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for (int i = 0; i< textViews.size();i++){
                                    TextStickerView textStickerView = textViews.get(i);
                                    if (textStickerView != null){
                                        textStickerView.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    // The sticker is added to the list as well as the layout, so saving can hide
                    // its controls and other taps can find it by id.
                    stickerViews.add(sticker);
                    stickerLayout.addView(sticker);
                }
            }
        });
    }
    /**
     * Shows a fixed five-item menu for slot position 0 to 3. The item index chooses the case
     * below, so reordering menuList changes which action each entry runs.
     */
    public void showPhotoMenu(final int position) {
        List<String> menuList = new ArrayList<>();
        menuList.add("Edit");
        menuList.add("Change");
        menuList.add("Set as blur background");
        menuList.add("Delete");
        menuList.add("Rotate");
        CharSequence[] menuArray = menuList.toArray(new String[menuList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(menuArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    // Edit sends the slot's working file to the filter screen with request code 11
                    // + position, for example 13 for slot 2. onActivityResult maps that code back
                    // to the same slot.
                    case 0:
                        if (position==0) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(intent, 11);
                        }
                        else if (position==1){
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(intent, 12);
                        }
                        else if (position==2){
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[2]);
                            startActivityForResult(intent, 13);
                        }
                        else if (position==3){
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[3]);
                            startActivityForResult(intent, 14);
                        }
                        break;
                    // Change opens the single-photo gallery with the slot's request code, and
                    // imageCallback overwrites that slot's working file.
                    case 1:
                        if (position == 0){
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .a(galleryOptions).a(new GalleryConfig(false, true)).a();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode1, galleryOptions, imageCallback);
                        }
                        else if (position == 1){
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .a(galleryOptions).a(new GalleryConfig(false, true)).a();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode2, galleryOptions, imageCallback);
                        }
                        else if (position == 2){
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .a(galleryOptions).a(new GalleryConfig(false, true)).a();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode3, galleryOptions, imageCallback);
                        }
                        else if (position == 3){
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .a(galleryOptions).a(new GalleryConfig(false, true)).a();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode4, galleryOptions, imageCallback);
                        }
                        break;
                    // Blurs the slot's working file rather than the original, so edits and
                    // replacements show in the background. The cache is skipped so a rewritten
                    // file is read again.
                    case 2:
                        blurImageView.setImageDrawable(null);
                        Picasso.with(getApplicationContext())
                                .load(new File(tempImagePaths[position]))
                                .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(),5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImageView);
                        break;
                    // Delete only hides the slot and shows its select icon again. The working file
                    // stays on disk until a new pick overwrites it, and a hidden slot is left out
                    // of the export.
                    case 3:
                        if (position == 0){
                            mainImage1.setVisibility(View.GONE);
                            mainSelectIcon1.setVisibility(View.VISIBLE);
                        }
                        else if (position == 1){
                            mainImage2.setVisibility(View.GONE);
                            mainSelectIcon2.setVisibility(View.VISIBLE);
                        }
                        else if (position == 2){
                            mainImage3.setVisibility(View.GONE);
                            mainSelectIcon3.setVisibility(View.VISIBLE);
                        }
                        else if (position == 3){
                            mainImage4.setVisibility(View.GONE);
                            mainSelectIcon4.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Each rotation turns a quarter turn further from the current orientation.
                    case 4:
                        rotateImage(position);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }
    /**
     * Handles results only when they come back as RESULT_OK. Code 50 adds a text sticker, 10 sets
     * the background from a returned URI, and 11 to 14 copy an edited photo back into the matching
     * slot's working file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 50){
                if (resultCode == RESULT_OK){
                    // Reads the "Text", "Color" and "Font" extras. A missing colour reads as 0,
                    // which the check below treats as keeping the sticker's own colour.
                    stickerText = data.getStringExtra("Text");
                    stickerColor = data.getIntExtra("Color", 0);
                    stickerFont = data.getStringExtra("Font");
                    TextStickerView textSticker = new TextStickerView(getApplicationContext());
                    textIdCounter++;
                    textSticker.setId(textIdCounter);
                    textSticker.setText(stickerText);
                    if (stickerColor != 0) {
                        textSticker.setTextColor(stickerColor);
                    }
                    if (stickerFont != null) {
                        textSticker.setTextFamily(stickerFont);
                    }
                    textViews.add(textSticker);
                    // As with image stickers, controls start hidden, and a tap shows one sticker's
                    // controls while hiding all others of both kinds.
                    textSticker.setControlItemsHidden(true);
                    textSticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textSticker.isControlItemsShown()){
                                textSticker.setControlItemsHidden(true);
                            }
                            else {
                                for (int i = 0; i< textViews.size();i++){
                                    if (textViews.get(i).getId() == v.getId()){
                                        textViews.get(i).setControlItemsHidden(false);
                                        textViews.get(i).bringToFront();
                                    }
                                    else {
                                        textViews.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for (int i = 0; i< stickerViews.size();i++){
                                    StickerImageView stickerImageView = stickerViews.get(i);
                                    if (stickerImageView != null){
                                        stickerImageView.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    textLayout.addView(textSticker);
                    // After adding the text, the tool bar is reset to all cards unselected, empty
                    // lists and hidden grids, the same reset onPause performs.
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);
                    effectOptions.clear();
                    effectItems.clear();
                    overlayOptions.clear();
                    overlayItems.clear();
                    stickerOptions.clear();
                    stickerItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            }
            else if (requestCode == 10) {
                if (resultCode == RESULT_OK){
                    // The returned "ImageUri" extra is parsed and shown directly as the background
                    // image.
                    String imageUri = data.getStringExtra("ImageUri");
                    Uri outputUri = Uri.parse(imageUri);
                    blurImageView.setImageDrawable(null);
                    blurImageView.setImageURI(outputUri);
                }
            }
            else if (requestCode == 11) {
                if (resultCode == RESULT_OK){
                    // Copies the edited file from the returned URI over slot 0's working copy,
                    // then reloads the slot. If the copy fails, a toast is shown and the slot
                    // reloads its previous working copy.
                    String imageUri = data.getStringExtra("ImageUri");
                    Uri outputUri = Uri.parse(imageUri);
                    String filePath = outputUri.getPath();
                    File srcFile = new File(filePath);
                    File destFile = new File(tempImagePaths[0]);
                    try {
                        FileUtils.copyFile(srcFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    mainImage1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            }
            else if (requestCode == 12) {
                if (resultCode == RESULT_OK){
                    // Same steps as code 11, for slot 1.
                    String imageUri = data.getStringExtra("ImageUri");
                    Uri outputUri = Uri.parse(imageUri);
                    String filePath = outputUri.getPath();
                    File srcFile = new File(filePath);
                    File destFile = new File(tempImagePaths[1]);
                    try {
                        FileUtils.copyFile(srcFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    mainImage2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            }
            else if (requestCode == 13) {
                if (resultCode == RESULT_OK){
                    // Same steps as code 11, for slot 2.
                    String imageUri = data.getStringExtra("ImageUri");
                    Uri outputUri = Uri.parse(imageUri);
                    String filePath = outputUri.getPath();
                    File srcFile = new File(filePath);
                    File destFile = new File(tempImagePaths[2]);
                    try {
                        FileUtils.copyFile(srcFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    mainImage3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            }
            else if (requestCode == 14) {
                if (resultCode == RESULT_OK){
                    // Same steps as code 11, for slot 3.
                    String imageUri = data.getStringExtra("ImageUri");
                    Uri outputUri = Uri.parse(imageUri);
                    String filePath = outputUri.getPath();
                    File srcFile = new File(filePath);
                    File destFile = new File(tempImagePaths[3]);
                    try {
                        FileUtils.copyFile(srcFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not applied", Toast.LENGTH_LONG).show();
                    }
                    mainImage4.setImage(ImageSource.uri(tempImagePaths[3]));
                }
            }
        }
    }

    /**
     * super.onBackPressed is never called, so pressing back only opens the save-or-exit dialog.
     * When isSaved is true, the press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (! isSaved){
            // Save runs the export and then turns this same dialog into a share prompt. Exit
            // finishes without saving.
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            for (int i = 0; i< stickerViews.size(); i++){
                                StickerImageView stickerImageView = stickerViews.get(i);
                                if (stickerImageView != null){
                                    stickerImageView.setControlItemsHidden(true);
                                }
                            }
                            for (int i = 0; i< textViews.size(); i++){
                                TextStickerView textStickerView = textViews.get(i);
                                if (textStickerView != null){
                                    textStickerView.setControlItemsHidden(true);
                                }
                            }
                            // Same export steps as saveCollage. If the file cannot be opened, the
                            // user is told and the dialog stays as it is.
                            Bitmap collageBitmap = viewToBitmap(fullImageLayout);
                            FileOutputStream fileOutputStream=null;
                            java.util.Date date= new java.util.Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            // The path is final so the share listener below can pass the same file
                            // to the share screen.
                            final String filePath = Environment.getExternalStorageDirectory() + "/PIPCollage/"  + sdf.format(date) + ".jpeg";
                            new File(filePath).getParentFile().mkdirs();
                            try {
                                fileOutputStream = new FileOutputStream(filePath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                // Returning here leaves the dialog as it was, so the user can try
                                // again or exit.
                                return;
                            }
                            collageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File file = new File(filePath);
                            Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent2.setData(Uri.fromFile(file));
                            sendBroadcast(intent2);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // Share closes the dialog, opens the share screen with the saved path
                            // and finishes this screen.
                            SweetAlertDialog.OnSweetClickListener listener = new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog shareDialog) {
                                    sweetAlertDialog.cancel();
                                    Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                    intent.putExtra("ImagePath",filePath);
                                    startActivity(intent);
                                    finish();
                                    if (interstitialAd.isAdLoaded()){
                                        interstitialAd.show();
                                    }
                                }
                            };
                            // The same dialog is reused and switched to the success type, so the
                            // user sees one dialog that changes from the save question to the
                            // share question.
                            sweetAlertDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(listener)
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog laterDialog) {
                                            finish();
                                            if (interstitialAd.isAdLoaded()){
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
                            // Exit finishes without saving, and then shows the interstitial if it
                            // has loaded.
                            finish();
                            if (interstitialAd.isAdLoaded()){
                                interstitialAd.show();
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and full-screen flags are set before setContentView, because a window
        // feature cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The layout is picked from layoutIds by the "Position" extra.
        setContentView(layoutIds[getIntent().getIntExtra("Position",0)]);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        // bindViews must come before setupListeners and before any use of the view fields below.
        bindViews();
        setupListeners();
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // The ad objects are created here, but loading waits until the images are ready in
        // LoadImagesTask.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.ad_interstial));
        bannerAdView = new AdView(getApplicationContext(), getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        bannerAdContainer.addView(bannerAdView);
        // imagePaths must be set before the task starts, because its background work reads this
        // array.
        imagePaths = getIntent().getStringArrayExtra("Path");
        backgroundBlurLayer.setImageResource(CollageResources.defaultBackground);
        LoadImagesTask loadImagesTask = new LoadImagesTask();
        // The task starts before the request codes and galleryPhotos are set. That order works
        // because only the gallery callbacks read them, and those need a user action first.
        loadImagesTask.execute();
        requestCode1 = 1000;
        requestCode2 = 2000;
        requestCode3 = 3000;
        requestCode4 = 4000;
        galleryPhotos = new ArrayList<>();
        galleryPhotos.clear();
        // All select cards start hidden, so no tool is active when the screen opens.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        // Built once and reused by every gallery launch in this class.
        ThemeConfig.Builder themeBuilder = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent).b(R.color.transpent)
                .a(R.color.white).g(R.color.transpent)
                .c(Color.BLACK);
        themeConfig = themeBuilder.a();
        imageLoader = new CollageThemeConfig();
        pickerOptions = new GalleryConfig(false,true);
        // The same function config is passed to every single-photo gallery launch.
        FunctionConfig.Builder functionBuilder = new FunctionConfig.Builder();
        functionBuilder
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false);
        galleryOptions = functionBuilder.a();
        stickerAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        cardAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        backgroundAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        overlayAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        // Tapping an empty slot's icon opens the single-photo gallery with that slot's request
        // code.
        mainSelectIcon1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .a(galleryOptions).a(new GalleryConfig(false, true)).a();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode1, galleryOptions, imageCallback);
            }
        });
        mainSelectIcon2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .a(galleryOptions).a(new GalleryConfig(false, true)).a();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode2, galleryOptions, imageCallback);
            }
        });
        mainSelectIcon3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .a(galleryOptions).a(new GalleryConfig(false, true)).a();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode3, galleryOptions, imageCallback);
            }
        });
        mainSelectIcon4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .a(galleryOptions).a(new GalleryConfig(false, true)).a();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode4, galleryOptions, imageCallback);
            }
        });
        // A long press on a photo opens its option menu
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showPhotoMenu(0);
            }
        });
        final GestureDetector gestureDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showPhotoMenu(1);
            }
        });
        final GestureDetector gestureDetector3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showPhotoMenu(2);
            }
        });
        final GestureDetector gestureDetector4 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showPhotoMenu(3);
            }
        });
        // The detector's result is returned, so the image view's own touch handling is skipped
        // whenever the detector reports the event as handled.
        mainImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        mainImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector2.onTouchEvent(event);
            }
        });
        mainImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector3.onTouchEvent(event);
            }
        });
        mainImage4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector4.onTouchEvent(event);
            }
        });
        // Replaces the back listener set in setupListeners with one that behaves the same way.
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadEffectCategories();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadOverlayCategories();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadStickerCategories();
                }
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }
    /**
     * Save runs the export and returns false. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.save:
                saveCollage();
                return false;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the tool bar before pausing: all cards unselected, option and category lists cleared,
     * and grids hidden. Returning from the gallery, editor or filter screen therefore shows no
     * open tool.
     */
    @Override
    protected void onPause() {
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        effectOptions.clear();
        effectItems.clear();
        overlayOptions.clear();
        overlayItems.clear();
        stickerOptions.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Runs the same reset on resume, so the tool bar is closed even when the activity comes back
     * without passing through onPause's reset.
     */
    @Override
    protected void onResume() {
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        effectOptions.clear();
        effectItems.clear();
        overlayOptions.clear();
        overlayItems.clear();
        stickerOptions.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }
}
