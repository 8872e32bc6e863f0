/*
 * Runs a four-photo collage editor. onCreate inflates one of eight layouts, chosen by the
 * "Position" extra, and then ImageCopyTask fills four fixed temp paths under .pipcollagetemp and
 * loads each one into a zoomable slot view. A long press on a slot opens a menu to edit, replace,
 * blur into the background, hide or rotate that photo; edits and replacements return through the
 * gallery callbacks or onActivityResult, and the slot view then reloads from its temp path. Four
 * bottom cards switch one shared pair of grids between background, overlay and sticker choices,
 * and the fourth card opens a text editor whose result comes back as a sticker. All stickers sit
 * in one list that touch dispatch and focus clearing walk, and saving draws fullImageLayout into a
 * JPEG under PIPCollage before the share screen opens.
 */
package com.tordetix.camera.selfieeditor.collage;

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
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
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

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import jp.wasabeef.picasso.transformations.BlurTransformation;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.tordetix.camera.selfieeditor.R;
import com.tordetix.camera.selfieeditor.ShareActivitySingle;
import com.tordetix.camera.selfieeditor.TextFormatActivity;
import com.tordetix.camera.selfieeditor.adapter.CategoryAdapter;
import com.tordetix.camera.selfieeditor.adapter.CollageOption;
import com.tordetix.camera.selfieeditor.adapter.CollageResources;
import com.tordetix.camera.selfieeditor.adapter.CollageSubItemAdapter;
import com.tordetix.camera.selfieeditor.adapter.GridItem;
import com.tordetix.camera.selfieeditor.edit.FilterActivity;
import com.tordetix.camera.selfieeditor.gallery.GalleryCropOptions;
import com.tordetix.camera.selfieeditor.gallery.GalleryImageLoader;
import com.tordetix.camera.selfieeditor.sticker.StickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The two a methods near the end of the class implement the interface named here: a(int, int)
 * receives a dialog id and a color int, and a(int) receives only a dialog id.
 */
public class FourCollageFrame extends AppCompatActivity implements
        afzkl.development.colorpickerview.a.a.a_2 {

    /**
     * Indexed by the "Position" intent extra in onCreate, so that extra must be 0 to 7. Every
     * layout must define all the view ids that bindViews looks up.
     */
    public Integer[] frameLayouts = {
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
     * Slot views in index order 0 to 3. This matches collageImagePaths, the requestCode fields,
     * the gesture detectors and the index passed to showEditMenu.
     */
    SubsamplingScaleImageView photoView1, photoView2, photoView3, photoView4;
    RelativeLayout fullImageLayout;
    GridItem backgroundItem, overlayItem, stickerItem;
    CollageOption backgroundSubItem, overlaySubItem, stickerSubItem;
    TextView selectedLabel;
    Toolbar toolbar;
    RelativeLayout processLayout;
    ImageView bigGearImage, smallGearImage;
    /**
     * Each selectedCardN/unselectedCardN pair shows one tool's open or closed state: 1 is
     * background, 2 is overlay, 3 is sticker and 4 is text. The back button reads which
     * selectedCard is VISIBLE to decide which panel to rebuild, so at most one selected card
     * should be visible at a time.
     */
    LinearLayout selectedCard1, selectedCard2, selectedCard3, selectedCard4, unselectedCard1,
            unselectedCard2, unselectedCard3,
            unselectedCard4;
    /**
     * Four separate instances loaded from the same anim_jump resource. Separate instances let two
     * cards animate at once, and only animUnselectedCard4 carries a listener.
     */
    Animation animStickerCard, animUnselectedCard4, animBackgroundCard, animOverlayCard;
    /**
     * Full display height in pixels, read in onCreate. dispatchTouchEvent uses it to turn window
     * touch coordinates into stickerLayout coordinates.
     */
    int screenHeight;
    int backgroundColor = 0;
    /**
     * a(int, int) sets this flag true when a plain color replaces the background, and
     * backgroundPickCallback sets it false when a gallery image does.
     */
    Boolean blurChanged = false;
    Boolean exitDialogShown = false;

    LinearLayout bannerAdLayout;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;

    /**
     * Data behind categoryGrid and itemGrid. Each list is cleared and rebuilt whenever its panel
     * is shown, and onPause, onResume and the text-editor result clear all six lists.
     */
    private ArrayList<GridItem> backgroundItems = new ArrayList<>();
    private ArrayList<CollageOption> backgroundSubItems = new ArrayList<>();
    private ArrayList<GridItem> overlayItems = new ArrayList<>();
    private ArrayList<CollageOption> overlaySubItems = new ArrayList<>();
    private ArrayList<GridItem> stickerItems = new ArrayList<>();
    private ArrayList<CollageOption> stickerSubItems = new ArrayList<>();
    /**
     * One category grid and one item grid serve the background, overlay and sticker panels.
     * Whichever show method ran last owns their adapters and click listeners.
     */
    private TwoWayGridView categoryGrid, itemGrid;
    /**
     * Instance fields, so these references end with the activity; bindViews sets them in each
     * instance.
     */
    private ImageView selectIcon1, selectIcon2, selectIcon3, selectIcon4, blurImage,
            overlayImage, backButton;
    // Temporary copies of the photos, one per collage slot
    String[] collageImagePaths = new String[]{Environment.getExternalStorageDirectory() +
            File
                    .separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg", Environment
            .getExternalStorageDirectory() + File
            .separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg", Environment
            .getExternalStorageDirectory() + File
            .separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg", Environment
            .getExternalStorageDirectory() + File
            .separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg",};
    /**
     * Holds every sticker added from the sticker grid or from the text editor result. Each
     * sticker's delete listener takes it out again, and clearStickerFocus and dispatchTouchEvent
     * iterate over this list.
     */
    List<StickerView> stickers = new ArrayList<>();

    ImageView backgroundBlurLayer;
    FrameLayout textLayout, stickerLayout;
    // Gallery request codes for the four photo slots
    Integer requestCode1, requestCode2, requestCode3, requestCode4;
    /**
     * The request code sent with backgroundPickCallback. backgroundPickCallback acts only when
     * this value comes back, and it lies apart from the slot codes 1000 to 4000.
     */
    private static int backgroundRequestCode = 150;
    /**
     * Refilled by both gallery callbacks on each success. Only element 0 is read, so a multi-photo
     * result is cut down to its first entry.
     */
    private List<PhotoInfo> selectedPhotos;
    ThemeConfig galleryThemeConfig;
    ImageLoader galleryImageLoader;
    FunctionConfig galleryConfigOptions;
    GalleryCropOptions galleryFeatures;
    CoreConfig gallerySession;
    /**
     * Paths from the "Path" intent extra, one per slot starting at slot 0. ImageCopyTask indexes
     * collageImagePaths with the same index, so at most four entries fit.
     */
    String[] imagePaths;

    /**
     * The With/Without pairs are the card images that get the jump animation when their card opens
     * or closes. They are not part of the collage itself.
     */
    ImageView imageWithoutTextSticker, imageWithTextSticker, imageWithoutTextBackground,
            imageWithTextBackground, imageWithoutTextOverlay, imageWithTextOverlay;

    /**
     * Rotates one slot's image by a quarter turn clockwise. position must be 0 to 3, since it
     * indexes a four-element array built from the slot fields.
     */
    private void rotateView(int position) {

        SubsamplingScaleImageView[] photoView = new SubsamplingScaleImageView[]{photoView1,
                photoView2, photoView3, photoView4};
        int rotation = photoView[position].getOrientation();
        // The value wraps at a full turn, for example 270 becomes (270 + 90) % 360 = 0, so
        // repeated taps cycle through 0, 90, 180 and 270.
        rotation = (rotation + 90) % 360;
        photoView[position].setOrientation(rotation);

    }

    /**
     * Sets up the card state machine. Opening a card collapses the others and rebuilds the shared
     * grids, while closing a card hides both grids. Must run after bindViews, because every field
     * used here is null before it.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns from the item grid to the category grid by rebuilding the panel of
                // whichever selected card is open. The rebuild also puts back that panel's
                // itemGrid listener.
                if (selectedCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundOptions();

                } else if (selectedCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayOptions();

                } else if (selectedCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerOptions();
                }
            }
        });


        // Tapping an open card closes its panel: the card flips back to its unselected form and
        // both grids and the back button are hidden.
        selectedCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextBackground.startAnimation(animBackgroundCard);
                selectedCard1.setVisibility(View.GONE);
                unselectedCard1.setVisibility(View.VISIBLE);
                unselectedCard2.setVisibility(View.VISIBLE);
                unselectedCard3.setVisibility(View.VISIBLE);
                unselectedCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });


        selectedCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageWithoutTextOverlay.startAnimation(animOverlayCard);
                selectedCard2.setVisibility(View.GONE);
                unselectedCard2.setVisibility(View.VISIBLE);
                unselectedCard2.setVisibility(View.VISIBLE);
                unselectedCard3.setVisibility(View.VISIBLE);
                unselectedCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        selectedCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageWithoutTextSticker.startAnimation(animStickerCard);
                selectedCard3.setVisibility(View.GONE);
                unselectedCard3.setVisibility(View.VISIBLE);
                unselectedCard2.setVisibility(View.VISIBLE);
                unselectedCard3.setVisibility(View.VISIBLE);
                unselectedCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });


        // Opens the background panel. Any other open card first gets its closing animation and is
        // then forced to its unselected state, so only this card stays selected.
        unselectedCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The other cards are checked before their visibility is reset a few lines below,
                // so only the card that was open plays the closing animation.
                if (selectedCard2.getVisibility() == View.VISIBLE)
                    imageWithoutTextOverlay.startAnimation(animOverlayCard);
                if (selectedCard3.getVisibility() == View.VISIBLE)

                    imageWithoutTextSticker.startAnimation(animStickerCard);
                imageWithTextBackground.startAnimation(animBackgroundCard);

                unselectedCard1.setVisibility(View.GONE);
                selectedCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showBackgroundOptions();

                unselectedCard2.setVisibility(View.VISIBLE);
                unselectedCard3.setVisibility(View.VISIBLE);
                unselectedCard4.setVisibility(View.VISIBLE);

                selectedCard2.setVisibility(View.GONE);
                selectedCard3.setVisibility(View.GONE);
                selectedCard4.setVisibility(View.GONE);
                // Drops focus from all stickers so that a panel change does not leave one in
                // focused state.
                clearStickerFocus();
            }
        });


        // Same switch as for card 1, but it opens the overlay panel and closes the background and
        // sticker cards.
        unselectedCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageWithoutTextOverlay.startAnimation(animOverlayCard);

                if (selectedCard1.getVisibility() == View.VISIBLE)
                    imageWithoutTextBackground.startAnimation(animBackgroundCard);

                if (selectedCard3.getVisibility() == View.VISIBLE)
                    imageWithoutTextSticker.startAnimation(animStickerCard);
                imageWithTextOverlay.startAnimation(animOverlayCard);
                unselectedCard2.setVisibility(View.GONE);
                selectedCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayOptions();

                unselectedCard1.setVisibility(View.VISIBLE);
                unselectedCard3.setVisibility(View.VISIBLE);
                unselectedCard4.setVisibility(View.VISIBLE);

                selectedCard1.setVisibility(View.GONE);
                selectedCard3.setVisibility(View.GONE);
                selectedCard4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });


        // Same switch again for the sticker panel; showStickerOptions takes over the shared grids
        // and their listeners.
        unselectedCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithTextSticker.startAnimation(animStickerCard);

                if (selectedCard1.getVisibility() == View.VISIBLE)
                    imageWithoutTextBackground.startAnimation(animBackgroundCard);
                if (selectedCard2.getVisibility() == View.VISIBLE)
                    imageWithoutTextOverlay.startAnimation(animOverlayCard);

                unselectedCard3.setVisibility(View.GONE);
                selectedCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerOptions();

                unselectedCard2.setVisibility(View.VISIBLE);
                unselectedCard1.setVisibility(View.VISIBLE);
                unselectedCard4.setVisibility(View.VISIBLE);

                selectedCard2.setVisibility(View.GONE);
                selectedCard1.setVisibility(View.GONE);
                selectedCard4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // The text card has no panel of its own. It plays the jump animation and, when the
        // animation ends, closes every panel and opens TextFormatActivity.
        unselectedCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectedCard4.startAnimation(animUnselectedCard4);
                // The listener is attached on each click, replacing the previous one. Its
                // onAnimationEnd fires once per run of this animation.
                animUnselectedCard4.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Collapses an open item list back to its categories only when both grids
                        // report VISIBLE.
                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid
                                .getVisibility() == View
                                .VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }

                        unselectedCard2.setVisibility(View.VISIBLE);
                        unselectedCard3.setVisibility(View.VISIBLE);
                        unselectedCard1.setVisibility(View.VISIBLE);

                        selectedCard2.setVisibility(View.GONE);
                        selectedCard3.setVisibility(View.GONE);
                        selectedCard1.setVisibility(View.GONE);

                        // The text editor's result arrives in onActivityResult with request code 1
                        // and becomes a new sticker there.
                        openTextEditor();
                        clearStickerFocus();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    /**
     * Must be called after setContentView, since findViewById only finds ids in the inflated frame
     * layout. Every one of these ids must exist in each layout listed in frameLayouts.
     */
    private void bindViews() {
        photoView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        photoView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        photoView3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        photoView4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        selectIcon1 = (ImageView) findViewById(R.id.img_main_select1);
        selectIcon2 = (ImageView) findViewById(R.id.img_main_select2);
        selectIcon3 = (ImageView) findViewById(R.id.img_main_select3);
        selectIcon4 = (ImageView) findViewById(R.id.img_main_select4);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        selectedCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectedCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectedCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectedCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectedCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectedCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectedCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectedCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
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
     * Starts loading the interstitial created in onCreate. saveCollage and the exit dialog show it
     * only if isAdLoaded() reports true.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * Saves the collage as it is drawn on screen, then hands the file to the share screen and
     * closes this activity. The PIPCollage folder is made if missing. If the file can't be opened,
     * FileOutputStream throws, the error is logged, and nothing is saved or shared.
     */
    private void saveCollage() {
        // Focus is cleared first so that no sticker is in focused state when the layout is drawn
        // into the bitmap.
        clearStickerFocus();
        try {
            Bitmap bitmap = captureView(fullImageLayout);
            Date dte = new Date();

            // The name has one-second resolution, so two saves within the same second give the
            // same path and the second write replaces the first.
            SimpleDateFormat timeFormat = new SimpleDateFormat
                    ("yyyy-MM-dd_HH-mm-ss");
            String filename = Environment.getExternalStorageDirectory() + "/PIPCollage/" +
                    timeFormat.format
                            (dte) + ".jpeg";
            // Creates PIPCollage and any missing parents. A false result is ignored, and the
            // FileOutputStream below then fails instead.
            new File(filename).getParentFile().mkdirs();

            FileOutputStream ostream = new FileOutputStream(filename);
            // Quality 100 is the top of the JPEG 0 to 100 scale. The bitmap size is
            // fullImageLayout's on-screen size in pixels.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.close();
            File outfile = new File(filename);

            // Asks the media scanner to index the new file so that it appears in gallery apps.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(outfile);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + outfile.getAbsolutePath() ,
                    Toast.LENGTH_LONG).show();

            // ShareActivitySingle reads the saved file's path from the "ImagePath" extra. finish()
            // then closes this editor, so returning from the share screen does not come back here.
            Intent IntentShareActivity = new Intent(getApplicationContext(),
                    ShareActivitySingle.class);

            IntentShareActivity.putExtra("ImagePath", filename);
            startActivity(IntentShareActivity);
            finish();
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the category grid with one entry per background category icon. It also installs the
     * category and item listeners that give positions 0 to 3 their meaning.
     */
    private void showBackgroundOptions() {
        backgroundItems.clear();
        backgroundSubItems.clear();
        for (int i = 0; i < CollageResources.backgroundCategoryIcons.length; i++) {
            backgroundItem = new GridItem();
            backgroundItem.setIcon(CollageResources.backgroundCategoryIcons[i]);
            backgroundItem.setAvailable(true);
            // The id is the icon's index as a string, for example "2" for the third icon.
            backgroundItem.setId(i + "");
            backgroundItems.add(backgroundItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), backgroundItems));
        // Category position decides the action: 0 starts a gallery pick, 1 shows a dialog, and 2
        // and 3 list the built-in images in itemGrid. Any higher position does nothing.
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedLabel = (TextView) view.findViewById(R.id.IDText);

                // Cleared on every tap, so the item grid never mixes images from two categories.
                backgroundSubItems.clear();

                // A fresh CoreConfig is built and passed to GalleryFinal.init before each pick.
                // Every pick in this class does the same, using the shared theme, loader and
                // function config from onCreate.
                if (position == 0) {
                    gallerySession = new CoreConfig.Builder(getApplicationContext(),
                            galleryImageLoader, galleryThemeConfig).setFunctionConfig
                            (galleryConfigOptions).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();

                    GalleryFinal.init(gallerySession);
                    // backgroundRequestCode pairs with backgroundPickCallback, which applies the
                    // result only when the returned code is 150.
                    GalleryFinal.a(backgroundRequestCode,
                            galleryConfigOptions, backgroundPickCallback);
                }

                else if (position == 1) {
                    // Builds the dialog with Color.BLACK among its arguments and shows it through
                    // the fragment manager under the tag "d".
                    afzkl.development.colorpickerview.a.a colorPickerDialog = afzkl.development
                            .colorpickerview
                            .a.a.a(0, null, null, Color.BLACK, true);
                    colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    colorPickerDialog.show(getFragmentManager(), "d");
                }

                else if (position == 2) {
                    // Thumbnails and full images are paired by index, so backgroundImages1 must be
                    // at least as long as backgroundThumbnails1.
                    for (int i = 0; i < CollageResources.backgroundThumbnails1.length; i++) {
                        backgroundSubItem = new CollageOption();
                        backgroundSubItem.setCategory("0");
                        backgroundSubItem.setAvailable(true);
                        backgroundSubItem.setThumbnail(CollageResources.backgroundThumbnails1[i]);
                        backgroundSubItem.setImage(CollageResources.backgroundImages1[i]);
                        backgroundSubItems.add(backgroundSubItem);
                    }
                    // Swaps the category grid for the item grid and shows the back button, whose
                    // listener can rebuild the category list.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(),
                            backgroundSubItems));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }


                else if (position == 3) {
                    for (int i = 0; i < CollageResources.backgroundThumbnails2.length; i++) {
                        backgroundSubItem = new CollageOption();
                        backgroundSubItem.setCategory("1");
                        backgroundSubItem.setAvailable(true);
                        backgroundSubItem.setAvailable(true);
                        backgroundSubItem.setThumbnail(CollageResources.backgroundThumbnails2[i]);
                        backgroundSubItem.setImage(CollageResources.backgroundImages2[i]);
                        backgroundSubItems.add(backgroundSubItem);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(),
                                backgroundSubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Item taps set blurImage to the chosen full image. This listener stays until another show
        // method replaces it.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                // Every item built in this method is marked available, so this check passes for
                // all of them.
                if (backgroundSubItems.get(position).isAvailable()) {
                    // The drawable is cleared before the new resource is set, so the old image is
                    // not shown once the new one is in place.
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(backgroundSubItems.get(position).getImage());
                }
            }
        });
    }

    /**
     * Same pattern as showBackgroundOptions for the overlay layer: the icon list builds the
     * categories, and the item grid sets overlayImage.
     */
    private void showOverlayOptions() {
        overlayItems.clear();
        overlaySubItems.clear();
        for (int i = 0; i < CollageResources.overlayCategoryIcons.length; i++) {
            overlayItem = new GridItem();
            overlayItem.setIcon(CollageResources.overlayCategoryIcons[i]);
            overlayItem.setAvailable(true);
            overlayItem.setId(i + "");
            overlayItems.add(overlayItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedLabel = (TextView) view.findViewById(R.id.IDText);

                overlaySubItems.clear();

                // Position 0 clears the overlay by setting R.drawable.none and does not open the
                // item grid.
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);

                } else if (position == 1) {
                    // overlayImages1 must be at least as long as overlayThumbnails1, because both
                    // arrays are read with the same index.
                    for (int i = 0; i < CollageResources.overlayThumbnails1.length; i++) {
                        overlaySubItem = new CollageOption();
                        overlaySubItem.setCategory("0");
                        overlaySubItem.setAvailable(true);
                        overlaySubItem.setThumbnail(CollageResources.overlayThumbnails1[i]);
                        overlaySubItem.setImage(CollageResources.overlayImages1[i]);
                        overlaySubItems.add(overlaySubItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(),
                                overlaySubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);


                    }
                }

                else if (position == 2) {
                    for (int i = 0; i < CollageResources.overlayThumbnails2.length; i++) {
                        overlaySubItem = new CollageOption();
                        overlaySubItem.setCategory("1");
                        overlaySubItem.setAvailable(true);
                        overlaySubItem.setAvailable(true);
                        overlaySubItem.setThumbnail(CollageResources.overlayThumbnails2[i]);
                        overlaySubItem.setImage(CollageResources.overlayImages2[i]);
                        overlaySubItems.add(overlaySubItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(),
                                overlaySubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Puts the tapped overlay image straight onto overlayImage; the previous overlay is simply
        // replaced.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                if (overlaySubItems.get(position).isAvailable())
                    overlayImage.setImageResource(overlaySubItems.get(position).getImage());
            }
        });
    }

    /**
     * Same pattern for stickers, but an item tap adds a new StickerView on each tap instead of
     * replacing one image.
     */
    private void showStickerOptions() {
        stickerItems.clear();
        stickerSubItems.clear();
        for (int i = 0; i < CollageResources.stickerCategoryIcons.length; i++) {
            stickerItem = new GridItem();
            stickerItem.setIcon(CollageResources.stickerCategoryIcons[i]);
            stickerItem.setAvailable(true);
            stickerItem.setId(i + "");
            stickerItems.add(stickerItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedLabel = (TextView) view.findViewById(R.id.IDText);

                stickerSubItems.clear();

                if (position == 0) {
                    for (int i = 0; i < CollageResources.stickerThumbnails1.length; i++) {
                        stickerSubItem = new CollageOption();
                        stickerSubItem.setCategory("0");
                        stickerSubItem.setAvailable(true);
                        stickerSubItem.setThumbnail(CollageResources.stickerThumbnails1[i]);
                        stickerSubItem.setImage(CollageResources.stickerImages1[i]);
                        stickerSubItems.add(stickerSubItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(),
                                stickerSubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1", "1");
                    }
                }

                else if (position == 1) {
                    for (int i = 0; i < CollageResources.stickerThumbnails2.length; i++) {
                        stickerSubItem = new CollageOption();
                        stickerSubItem.setCategory("1");
                        stickerSubItem.setAvailable(true);
                        stickerSubItem.setThumbnail(CollageResources.stickerThumbnails2[i]);
                        stickerSubItem.setImage(CollageResources.stickerImages2[i]);
                        stickerSubItems.add(stickerSubItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(),
                                stickerSubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2", "2");
                    }
                }
            }
        });

        // Each tap adds one more sticker, so tapping the same thumbnail twice stacks two identical
        // stickers.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent,
                          View view, int position, long id) {

                // Unfocuses the existing stickers before the new one is added.
                clearStickerFocus();
                StickerView sticker = new StickerView(getApplicationContext());

                // The sticker fills stickerLayout. Where it can be dragged is decided by
                // StickerView's own handling of its content rect.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout
                        .LayoutParams
                        .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);

                stickerLayout.addView(sticker, params);

                // The full-size resource is decoded at the moment of the tap. stickerImages arrays
                // must line up index by index with their thumbnails, just as the background arrays
                // do.
                sticker.setWaterMark(BitmapFactory.decodeResource(getResources(),
                        stickerSubItems.get(position).getImage()));

                // Registering the sticker here lets clearStickerFocus, touch dispatch and focus
                // changes reach it.
                stickers.add(sticker);

                // When a sticker reports its deletion, it is dropped from the list. The contains
                // check makes a repeated delete callback harmless.
                sticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                    @Override
                    public void onStickerDelete(StickerView stickerView) {

                        if (stickers.contains(stickerView)) {
                            stickers.remove(stickerView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks every tracked sticker as not focusable; dispatchTouchEvent later makes only the
     * touched sticker focusable again.
     */
    private void clearStickerFocus() {

        for (StickerView stickerView : stickers) {
            stickerView.setFocusable(false);
        }
    }

    /**
     * Draws the view into a new bitmap of the same pixel size and returns that bitmap.
     * BitmapDrawable.getBitmap returns the bitmap it wraps. A view that is not yet laid out has
     * width 0, and createBitmap throws IllegalArgumentException for that.
     */
    public Bitmap captureView(View view) {
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1080 layout needs 1080 * 1080 * 4 =
        // 4,665,600 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap
                .Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        return bitmapDrawable.getBitmap();
    }

    /**
     * Shared by all four slots. The request code that comes back picks the slot, and the picked
     * photo is decoded and re-encoded into that slot's fixed temp path before the slot view
     * reloads it.
     */
    private GalleryFinal.OnHanlderResultCallback slotPickCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            FileOutputStream outputStream = null;

            // The list is replaced, not appended to, so index 0 is always the photo from this
            // result.
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            // Reads the string from the first PhotoInfo's a() and uses it as the source file path
            // for BitmapFactory.decodeFile.
            String tempPath = selectedPhotos.get(0).a();

            // requestCode1 is an Integer that is unboxed for this comparison, so it must be set
            // before any pick returns. onCreate sets it to 1000.
            if (requestCode == requestCode1) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(tempPath);
                    // An unreadable or non-image file decodes to null, and the slot is then left
                    // exactly as it was.
                    if (bitmap == null) return;

                    String folderPath = Environment.getExternalStorageDirectory() + File
                            .separator +
                            ".pipcollagetemp";

                    // mkdir creates only the last folder level, which is enough here because the
                    // parent is the external storage root.
                    File folder = new File(folderPath);
                    if (!folder.exists())
                        folder.mkdir();

                    // This path must match collageImagePaths[0], because the slot view reloads
                    // from that array entry and not from file1.
                    File file1 = new File(folderPath + File.separator + "IMG1.jpeg");
                    try {
                        // If the file cannot be opened, the method returns before touching the
                        // view, so the slot keeps its old image.
                        outputStream = new FileOutputStream(file1);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Re-encoding at quality 100 writes a JPEG whatever format the source file
                    // had.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The select icon is hidden and the photo view shown, which also restores a
                    // slot that Delete had hidden.
                    selectIcon1.setVisibility(View.GONE);
                    photoView1.setVisibility(View.VISIBLE);
                    // recycle() clears the view's current image before the same slot path is set
                    // again.
                    photoView1.recycle();
                    photoView1.setImage(ImageSource.uri(collageImagePaths[0]));
                }

            } else if (requestCode == requestCode2) {
                // Same steps as slot 1, writing IMG2.jpeg and reloading photoView2 from
                // collageImagePaths[1].
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(tempPath);
                    if (bitmap == null) return;


                    String folderPath = Environment.getExternalStorageDirectory() + File
                            .separator +
                            ".pipcollagetemp";

                    File folder = new File(folderPath);

                    if (!folder.exists())
                        folder.mkdir();


                    File file = new File(folderPath + File.separator + "IMG2.jpeg");
                    try {
                        outputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    selectIcon2.setVisibility(View.GONE);
                    photoView2.setVisibility(View.VISIBLE);
                    photoView2.recycle();
                    photoView2.setImage(ImageSource.uri(collageImagePaths[1]));
                }

            } else if (requestCode == requestCode3) {
                // Same steps for slot 3, writing IMG3.jpeg to match collageImagePaths[2].
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(tempPath);
                    if (bitmap == null) return;

                    String folderPath = Environment.getExternalStorageDirectory() + File
                            .separator +
                            ".pipcollagetemp";
                    File folder = new File(folderPath);
                    if (!folder.exists())
                        folder.mkdir();
                    File file = new File(folderPath + File.separator + "IMG3.jpeg");
                    try {
                        outputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    selectIcon3.setVisibility(View.GONE);
                    photoView3.setVisibility(View.VISIBLE);
                    photoView3.recycle();
                    photoView3.setImage(ImageSource.uri(collageImagePaths[2]));
                }

            } else if (requestCode == requestCode4) {
                // Same steps for slot 4, writing IMG4.jpeg to match collageImagePaths[3].
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(tempPath);
                    if (bitmap == null) return;


                    String folderPath = Environment.getExternalStorageDirectory() + File
                            .separator +
                            ".pipcollagetemp";
                    File folder = new File(folderPath);
                    if (!folder.exists())
                        folder.mkdir();

                    File file = new File(folderPath + File.separator + "IMG4.jpeg");
                    try {
                        outputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectIcon4.setVisibility(View.GONE);
                    photoView4.setVisibility(View.VISIBLE);
                    photoView4.recycle();
                    photoView4.setImage(ImageSource.uri(collageImagePaths[3]));
                }
            }
        }
    };

    /**
     * Handles the picture chosen from background category 0: the first result is loaded straight
     * into blurImage, without a temp copy.
     */
    private GalleryFinal.OnHanlderResultCallback backgroundPickCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {

            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String tempPath = selectedPhotos.get(0).a();

            // Acts only on backgroundRequestCode (150), so any other code reaching this callback
            // changes nothing.
            if (requestCode == backgroundRequestCode) {
                if (resultList != null) {
                    // NO_CACHE keeps Picasso from reading or storing this image in its memory
                    // cache, so the file is decoded afresh on each pick.
                    Picasso.with(getApplicationContext()).load(new File(tempPath)).memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImage);

                    blurChanged = false;
                }
            }
        }
    };

    /**
     * Takes the color int it receives as the new background: the image is removed and the color
     * fills blurImage's background.
     */
    @Override
    public void a(int dialogId, int color) {
        blurImage.setImageDrawable(null);
        // The drawable was cleared just before, so the background color is all that shows; picking
        // an image later clears it again.
        blurImage.setBackgroundColor(color);
        backgroundColor = color;
        blurChanged = true;
    }

    /**
     * The one-argument variant does nothing here.
     */
    @Override
    public void a(int dialogId) {

    }

    /**
     * Request code 1 links this launch to the text-sticker branch of onActivityResult.
     */
    public void openTextEditor() {
        Intent intent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Builds the long-press menu for slot index 0 to 3. The order of the five labels must match
     * the case numbers in the switch, so inserting a label shifts every action after it.
     */
    public void showEditMenu(final int index) {
        List<String> itemList = new ArrayList<>();
        itemList.add("Edit");
        itemList.add("Change");
        itemList.add("Set as blur background");
        itemList.add("Delete");
        itemList.add("Rotate");

        CharSequence[] item = itemList.toArray(new String[itemList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(FourCollageFrame.this);
        builder.setTitle("Choose Option");
        builder.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row: 0 Edit, 1 Change, 2 Set as blur background, 3 Delete, 4
                // Rotate.
                switch (which) {
                    case 0:
                        // Edit sends the slot's temp path to FilterActivity with request code 11
                        // plus the index, for example 13 for slot 2. onActivityResult maps that
                        // code back to the slot.
                        if (index == 0) {
                            Intent intentCropPage = new Intent(getApplicationContext(),
                                    FilterActivity.class);
                            intentCropPage.putExtra("image", collageImagePaths[0]);
                            startActivityForResult(intentCropPage, 11);
                        } else if (index == 1) {
                            Intent intentCropPage = new Intent(getApplicationContext(),
                                    FilterActivity.class);
                            intentCropPage.putExtra("image", collageImagePaths[1]);
                            startActivityForResult(intentCropPage, 12);
                        } else if (index == 2) {
                            Intent intentCropPage = new Intent(getApplicationContext(),
                                    FilterActivity.class);
                            intentCropPage.putExtra("image", collageImagePaths[2]);
                            startActivityForResult(intentCropPage, 13);
                        } else if (index == 3) {
                            Intent intentCropPage = new Intent(getApplicationContext(),
                                    FilterActivity.class);
                            intentCropPage.putExtra("image", collageImagePaths[3]);
                            startActivityForResult(intentCropPage, 14);
                        }
                        break;
                    // Change repeats the empty-slot flow with the slot's own request code, so
                    // slotPickCallback overwrites the same temp file.
                    case 1:
                        if (index == 0) {
                            gallerySession = new CoreConfig.Builder
                                    (getApplicationContext(),
                                            galleryImageLoader, galleryThemeConfig).setFunctionConfig
                                    (galleryConfigOptions).setPauseOnScrollListener(new GalleryCropOptions(false,
                                    true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.a(requestCode1, galleryConfigOptions,
                                    slotPickCallback);
                        } else if (index == 1) {
                            gallerySession = new CoreConfig.Builder
                                    (getApplicationContext(),
                                            galleryImageLoader, galleryThemeConfig).setFunctionConfig
                                    (galleryConfigOptions).setPauseOnScrollListener(new GalleryCropOptions(false,
                                    true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.a(requestCode2, galleryConfigOptions,
                                    slotPickCallback);
                        } else if (index == 2) {
                            gallerySession = new CoreConfig.Builder
                                    (getApplicationContext(),
                                            galleryImageLoader, galleryThemeConfig).setFunctionConfig
                                    (galleryConfigOptions).setPauseOnScrollListener(new GalleryCropOptions(false,
                                    true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.a(requestCode3, galleryConfigOptions,
                                    slotPickCallback);
                        } else if (index == 3) {
                            gallerySession = new CoreConfig.Builder
                                    (getApplicationContext(),
                                            galleryImageLoader, galleryThemeConfig).setFunctionConfig
                                    (galleryConfigOptions).setPauseOnScrollListener(new GalleryCropOptions(false,
                                    true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.a(requestCode4, galleryConfigOptions,
                                    slotPickCallback);
                        }
                        break;
                    // Reads the slot's temp file, blurs it and shows it in blurImage. A hidden
                    // slot still has its file, so this works after Delete as well.
                    case 2:
                        blurImage.setImageDrawable(null);
                        // NO_CACHE stops a blur made from an older version of this path from being
                        // reused after the file changes.
                        Picasso.with(getApplicationContext()).load(new File(collageImagePaths[index])
                        ).transform(new BlurTransformation
                                (getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy
                                .NO_CACHE).into(blurImage);
                        break;
                    // Delete only hides the photo view and shows the select icon again; the temp
                    // file and the view's loaded image stay in place.
                    case 3:
                        if (index == 0) {
                            photoView1.setVisibility(View.GONE);
                            selectIcon1.setVisibility(View.VISIBLE);

                        } else if (index == 1) {
                            photoView2.setVisibility(View.GONE);
                            selectIcon2.setVisibility(View.VISIBLE);

                        } else if (index == 2) {
                            photoView3.setVisibility(View.GONE);
                            selectIcon3.setVisibility(View.VISIBLE);

                        } else if (index == 3) {
                            photoView4.setVisibility(View.GONE);
                            selectIcon4.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Rotation turns the view's displayed orientation and leaves the temp file as
                    // it is.
                    case 4:
                        rotateView(index);
                        break;
                }
            }
        });
        builder.create().show();

    }

    /**
     * On each ACTION_DOWN, hands focus to the sticker under the finger before any view handles the
     * touch. super is always called, so the event still reaches the rest of the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            // Shift the touch point into the coordinates of the vertically centered sticker layout
            int x = (int) ev.getX();
            // With screenHeight 1920 and a stickerLayout 1080 high, the offset is 1920 / 2 - 1080
            // / 2 = 420, so a touch at y 500 becomes y 80. x is used unchanged.
            int y = (int) ev.getY() - (screenHeight / 2 - stickerLayout.getHeight() / 2);

            // When rects overlap, each hit clears the others and focuses itself, so the hit
            // sticker latest in the list ends up focused and on top.
            for (StickerView stickerView : stickers) {
                if (stickerView.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    stickerView.setFocusable(true);
                    stickerView.bringToFront();
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Ignores every result that is not RESULT_OK, then branches on the request code: 1 is a text
     * sticker, 10 a background URI, and 11 to 14 edited photos for slots 0 to 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {

                    clearStickerFocus();

                    // TextFormatActivity must send its image as encoded bytes under the "Bitmap"
                    // extra, and they are decoded here.
                    byte[] de_byte = data.getByteArrayExtra("Bitmap");

                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(de_byte, 0, de_byte
                            .length);

                    // Bytes that do not decode leave the stickers unchanged, but the panel reset
                    // below still runs.
                    if (decodedBitmap != null) {
                        StickerView sticker = new StickerView(getApplicationContext());

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                                (RelativeLayout
                                        .LayoutParams
                                        .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);

                        stickerLayout.addView(sticker, params);

                        sticker.setWaterMark(decodedBitmap);

                        stickers.add(sticker);

                        sticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener
                                () {
                            @Override
                            public void onStickerDelete(StickerView stickerView) {
                                if (stickers.contains(stickerView)) {
                                    stickers.remove(stickerView);
                                }
                            }
                        });
                    }

                    // Resets the bottom bar to all cards closed with empty grids, which matches
                    // what onPause and onResume do.
                    unselectedCard1.setVisibility(View.VISIBLE);
                    unselectedCard2.setVisibility(View.VISIBLE);
                    unselectedCard3.setVisibility(View.VISIBLE);
                    unselectedCard4.setVisibility(View.VISIBLE);
                    backgroundSubItems.clear();
                    backgroundItems.clear();
                    overlaySubItems.clear();
                    overlayItems.clear();
                    stickerSubItems.clear();
                    stickerItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }

            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {

                    // The "ImageUri" string is parsed and put straight into blurImage after the
                    // old drawable is cleared.
                    Uri imagePath;
                    String tempPath = data.getStringExtra("ImageUri");
                    imagePath = Uri.parse(tempPath);
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(imagePath);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {

                    // Edited slot 0: the path part of the returned URI is the input file, and the
                    // slot's fixed temp path is the output file.
                    Uri imagePath;
                    String tempPath = data.getStringExtra("ImageUri");

                    imagePath = Uri.parse(tempPath);

                    String inputPath = imagePath.getPath();
                    File inputFile = new File(inputPath);

                    String outputPath = collageImagePaths[0];
                    File outFile = new File(outputPath);
                    try {
                        // An IOException here is only logged. The slot view below reloads from
                        // collageImagePaths[0] either way and shows whatever that file then holds.
                        cn.finalteam.a.b.a_2.a(inputFile, outFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Branches 12 to 14 repeat these steps for slots 1 to 3 with
                    // collageImagePaths[1] to [3].
                    photoView1.setImage(ImageSource.uri(collageImagePaths[0]));
                }
            } else if (requestCode == 12) {
                if (resultCode == RESULT_OK) {

                    Uri imagePath;
                    String tempPath = data.getStringExtra("ImageUri");

                    imagePath = Uri.parse(tempPath);

                    String inputPath = imagePath.getPath();
                    File inputFile = new File(inputPath);

                    String outputPath = collageImagePaths[1];
                    File outFile = new File(outputPath);
                    try {
                        cn.finalteam.a.b.a_2.a(inputFile, outFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView2.setImage(ImageSource.uri(collageImagePaths[1]));
                }
            } else if (requestCode == 13) {
                if (resultCode == RESULT_OK) {

                    Uri imagePath;
                    String tempPath = data.getStringExtra("ImageUri");

                    imagePath = Uri.parse(tempPath);

                    String inputPath = imagePath.getPath();
                    File inputFile = new File(inputPath);

                    String outputPath = collageImagePaths[2];
                    File outFile = new File(outputPath);
                    try {
                        cn.finalteam.a.b.a_2.a(inputFile, outFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView3.setImage(ImageSource.uri(collageImagePaths[2]));
                }
            } else if (requestCode == 14) {
                if (resultCode == RESULT_OK) {

                    Uri imagePath;
                    String tempPath = data.getStringExtra("ImageUri");
                    imagePath = Uri.parse(tempPath);

                    String inputPath = imagePath.getPath();
                    File inputFile = new File(inputPath);

                    String outputPath = collageImagePaths[3];
                    File outFile = new File(outputPath);
                    try {
                        cn.finalteam.a.b.a_2.a(inputFile, outFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView4.setImage(ImageSource.uri(collageImagePaths[3]));
                }
            }
        }
    }

    /**
     * Back never closes the screen directly, because super is not called. The activity ends only
     * through the dialog's Save path or its Exit button.
     */
    @Override
    public void onBackPressed() {
        if (!exitDialogShown) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                            // The Save path repeats the saveCollage steps inline, with focus
                            // cleared first so that no sticker is in focused state in the capture.
                            clearStickerFocus();
                            Bitmap bitmap = captureView(fullImageLayout);

                            Date dte = new Date();

                            SimpleDateFormat timeFormat = new SimpleDateFormat
                                    ("yyyy-MM-dd_HH-mm-ss");
                            final String filename = Environment.getExternalStorageDirectory() +
                                    "/PIPCollage/" + timeFormat.format
                                    (dte) + ".jpeg";
                            // Same PIPCollage folder and second-resolution name as saveCollage, so
                            // saves from either path can replace each other within one second.
                            new File(filename).getParentFile().mkdirs();
                            FileOutputStream ostream = null;
                            try {
                                ostream = new FileOutputStream(filename);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                // If the file cannot be opened, the listener returns and the
                                // dialog stays on its first screen.
                                return;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                            try {
                                ostream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            File outfile = new File(filename);

                            Intent mediaScanIntent = new Intent(Intent
                                    .ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(outfile);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + outfile
                                            .getAbsolutePath(),
                                    Toast.LENGTH_LONG).show();
                            // The same dialog is reused: its texts and buttons are swapped and it
                            // turns into a success dialog that offers Share or Not now.
                            sweetAlertDialog
                                    .setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // Share closes the dialog, hands the path to
                                            // ShareActivitySingle under "ImagePath" and finishes
                                            // this activity.
                                            sweetAlertDialog.cancel();
                                            Intent IntentShareActivity = new Intent
                                                    (getApplicationContext(),
                                                            ShareActivitySingle.class);

                                            IntentShareActivity.putExtra("ImagePath", filename);
                                            startActivity(IntentShareActivity);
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
                                            // Not now finishes without sharing; the file stays
                                            // saved.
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
                            // Exit finishes without writing anything.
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
     * The order matters here: the window feature before setContentView, the layout before
     * bindViews, bindViews before the listeners and before ImageCopyTask is built, and the request
     * codes and selectedPhotos before any pick can return.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, or Android throws, so this
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        int position = getIntent().getIntExtra("Position", 0);
        // A missing "Position" extra selects layout 0. A value outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException here.
        setContentView(frameLayouts[position]);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        bindViews();
        setupClickListeners();

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R
                .string.ad_interstial));
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string
                .ad_banner), AdSize.BANNER_HEIGHT_50);
        bannerAdLayout.addView(bannerAd);
        // ImageCopyTask reads this array on its background thread, so it is assigned before the
        // task starts.
        imagePaths = getIntent().getStringArrayExtra("Path");

        // The base background layer starts with the default image; blurImage holds any background
        // the user picks later.
        backgroundBlurLayer.setImageResource(CollageResources.defaultBackground);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // heightPixels is read once, here, so dispatchTouchEvent uses this value until the
        // activity is recreated.
        screenHeight = metrics.heightPixels;

        // Tapping the background removes focus from all stickers.
        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });

        // Built after bindViews because the task's field arrays copy the slot and icon references
        // when the task is constructed.
        ImageCopyTask task = new ImageCopyTask();
        task.execute();

        // Each slot gets its own code, and slotPickCallback compares the returned code against
        // these four to choose the slot.
        requestCode1 = 1000;
        requestCode2 = 2000;
        requestCode3 = 3000;
        requestCode4 = 4000;

        // Created before any pick can return, because both callbacks clear and fill this list.
        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();

        // All panels start closed; onResume applies the same closed state again when the activity
        // first resumes.
        selectedCard1.setVisibility(View.GONE);
        selectedCard2.setVisibility(View.GONE);
        selectedCard3.setVisibility(View.GONE);
        selectedCard4.setVisibility(View.GONE);

        galleryThemeConfig = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();

        galleryImageLoader = new GalleryImageLoader();

        galleryFeatures = new GalleryCropOptions(false, true);

        galleryConfigOptions = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .build();


        // Loaded once and reused for every click, so the same Animation object restarts on each
        // tap.
        animStickerCard = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animUnselectedCard4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim
                .anim_jump);
        animBackgroundCard = AnimationUtils.loadAnimation(getApplicationContext(), R.anim
                .anim_jump);
        animOverlayCard = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // Tapping an empty slot's icon starts a pick for that slot with a freshly built
        // CoreConfig, the same as Change in the long-press menu.
        selectIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(),
                        galleryImageLoader, galleryThemeConfig).setFunctionConfig(galleryConfigOptions).setPauseOnScrollListener(new
                        GalleryCropOptions
                        (false, true)).build();

                GalleryFinal.init(gallerySession);
                GalleryFinal.a(requestCode1, galleryConfigOptions, slotPickCallback);
            }
        });

        selectIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(),
                        galleryImageLoader, galleryThemeConfig).setFunctionConfig(galleryConfigOptions).setPauseOnScrollListener(new
                        GalleryCropOptions
                        (false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.a(requestCode2, galleryConfigOptions, slotPickCallback);

            }
        });

        selectIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(),
                        galleryImageLoader, galleryThemeConfig).setFunctionConfig(galleryConfigOptions).setPauseOnScrollListener(new
                        GalleryCropOptions
                        (false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.a(requestCode3, galleryConfigOptions, slotPickCallback);
            }
        });

        selectIcon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gallerySession = new CoreConfig.Builder(getApplicationContext(),
                        galleryImageLoader, galleryThemeConfig).setFunctionConfig(galleryConfigOptions).setPauseOnScrollListener(new
                        GalleryCropOptions
                        (false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.a(requestCode4, galleryConfigOptions, slotPickCallback);

            }
        });

        // One detector per slot, each bound to a fixed index, so a long press on slot view N opens
        // showEditMenu(N).
        final GestureDetector gesture0 = new GestureDetector(this, new GestureDetector
                .SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {

                showEditMenu(0);
            }
        });

        final GestureDetector gesture1 = new GestureDetector(this, new GestureDetector
                .SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showEditMenu(1);
            }
        });


        final GestureDetector gesture2 = new GestureDetector(this, new GestureDetector
                .SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showEditMenu(2);
            }
        });

        final GestureDetector gesture3 = new GestureDetector(this, new GestureDetector
                .SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showEditMenu(3);
            }
        });

        // The detector's return value is passed on. When it returns false, the slot view also
        // handles the event itself.
        photoView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture0.onTouchEvent(event);
            }
        });

        photoView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture1.onTouchEvent(event);
            }
        });

        photoView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture2.onTouchEvent(event);
            }
        });

        photoView4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture3.onTouchEvent(event);
            }
        });

        // This replaces the listener that setupClickListeners set with the same behavior, so a
        // change to the back button must be made in both places.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundOptions();

                } else if (selectedCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayOptions();

                } else if (selectedCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerOptions();
                }
            }
        });


        // One second after onCreate, a separate interstitial is requested, and it shows itself
        // once it loads.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitialAd();

            }
        }, 1000);
    }

    /**
     * Builds a new interstitial on each call, starts loading it and shows it from onAdLoaded.
     */
    public void showInterstitialAd() {
        final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms
                .ads.InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(getResources().getString(R.string.ad_interstial));
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial.loadAd(adRequest);
        // The listener is attached after loadAd is called, and it shows the ad once loading
        // finishes.
        interstitial.setAdListener(new com.tordetix.camera.selfieeditor.AdListener
                (getApplicationContext()) {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // isLoaded is checked again before show() is called.
                if (interstitial.isLoaded()) {

                    interstitial.show();
                }
            }
        });
    }

    /**
     * Runs the slot setup: onPreExecute shows the busy overlay, doInBackground handles the
     * incoming files off the main thread, and onPostExecute loads the slot views.
     */
    public class ImageCopyTask extends AsyncTask<Void, Void, Void> {

        /**
         * Snapshots of the slot views and icons taken when the task is constructed, so the task
         * must be built after bindViews has run.
         */
        SubsamplingScaleImageView[] photoViews = {photoView1, photoView2, photoView3, photoView4};
        ImageView[] selectIcons = {selectIcon1, selectIcon2, selectIcon3, selectIcon4};

        @Override
        protected Void doInBackground(Void... params) {
            // One pass per incoming path; index i targets slot i, so a fifth path would run past
            // collageImagePaths.
            for (int i = 0; i < imagePaths.length; i++) {
                String inputPath = imagePaths[i];
                File inputFile = new File(inputPath);

                String outputPath = collageImagePaths[i];
                File outputFile = new File(outputPath);
                try {
                    // Each input file and its slot path go to cn.finalteam.a.b.a_2.a. An
                    // IOException is logged, and the loop moves on to the next slot.
                    cn.finalteam.a.b.a_2.a(inputFile, outputFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Slots with an incoming path are shown and lose their select icon; the remaining
            // slots keep their icons for later picks.
            for (int i = 0; i < selectIcons.length; i++) {
                if (i < imagePaths.length) {
                    photoViews[i].setImage(ImageSource.uri(collageImagePaths[i]));
                    photoViews[i].setVisibility(View.VISIBLE);
                    selectIcons[i].setVisibility(View.GONE);

                    // Only the last filled slot gets the listener. With 3 paths that is index 2,
                    // and the overlay goes when that slot's image loads, whatever the other slots
                    // are doing.
                    if (i == imagePaths.length - 1) {
                        photoViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {
                            }

                            @Override
                            public void onImageLoaded() {
                                // Stops the gear animations, hides the busy overlay and only then
                                // starts loading the banner and the interstitial.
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
                                // A load error takes the same path as success, so the overlay is
                                // still removed when the last slot fails to load.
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

            // The gears spin in opposite directions while the overlay blocks the editor.
            processLayout.setVisibility(View.VISIBLE);
            Animation clock_wise = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.rotate_clockwise);
            Animation anticlock_wise = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.rotate_anticlockwise);

            bigGearImage.startAnimation(clock_wise);
            smallGearImage.startAnimation(anticlock_wise);
        }
    }

    /**
     * Inflates the save menu; returning true shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The save item runs saveCollage, which finishes the activity when the save succeeds. Every
     * other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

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
     * Closes every panel and empties the grid data before the activity leaves the foreground, so
     * it comes back with all cards closed.
     */
    @Override
    protected void onPause() {

        unselectedCard1.setVisibility(View.VISIBLE);
        unselectedCard2.setVisibility(View.VISIBLE);
        unselectedCard3.setVisibility(View.VISIBLE);
        unselectedCard4.setVisibility(View.VISIBLE);
        selectedCard1.setVisibility(View.GONE);
        selectedCard2.setVisibility(View.GONE);
        selectedCard3.setVisibility(View.GONE);
        selectedCard4.setVisibility(View.GONE);
        backgroundSubItems.clear();
        backgroundItems.clear();
        overlaySubItems.clear();
        overlayItems.clear();
        stickerSubItems.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Applies the same closed-panel state on every resume, including the first one after onCreate.
     */
    @Override
    protected void onResume() {
        unselectedCard1.setVisibility(View.VISIBLE);
        unselectedCard2.setVisibility(View.VISIBLE);
        unselectedCard3.setVisibility(View.VISIBLE);
        unselectedCard4.setVisibility(View.VISIBLE);
        selectedCard1.setVisibility(View.GONE);
        selectedCard2.setVisibility(View.GONE);
        selectedCard3.setVisibility(View.GONE);
        selectedCard4.setVisibility(View.GONE);
        backgroundSubItems.clear();
        backgroundItems.clear();
        overlaySubItems.clear();
        overlayItems.clear();
        stickerSubItems.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }
}
