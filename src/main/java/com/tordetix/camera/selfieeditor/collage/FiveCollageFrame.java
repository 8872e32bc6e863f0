/*
 * Runs a five-photo collage editor. onCreate inflates one of eight layouts, chosen by the
 * "Position" extra, and CopyImagesTask pairs each "Path" entry with a fixed slot file under
 * .pipcollagetemp and then shows those slot files. A long press on a slot opens a menu to edit it
 * in FilterActivity, replace it, blur it into the background, clear it or rotate it. Results come
 * back through galleryCallback, blurCallback and onActivityResult, and each of them reloads a slot
 * from its collageImagePaths entry or changes blurImage. Four bottom cards share categoryGrid and
 * itemGrid to offer background, overlay and sticker choices, or to start TextFormatActivity, whose
 * returned bitmap becomes a new StickerView. Saving draws fullImageLayout into a bitmap, writes it
 * as a JPEG under PIPCollage and passes the path to ShareActivitySingle.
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
import android.view.ViewGroup;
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

import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import jp.wasabeef.picasso.transformations.BlurTransformation;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.tordetix.camera.selfieeditor.AdListener;
import com.tordetix.camera.selfieeditor.R;
import com.tordetix.camera.selfieeditor.ShareActivitySingle;
import com.tordetix.camera.selfieeditor.TextFormatActivity;
import com.tordetix.camera.selfieeditor.adapter.CategoryAdapter;
import com.tordetix.camera.selfieeditor.adapter.CollageOption;
import com.tordetix.camera.selfieeditor.adapter.CollageResources;
import com.tordetix.camera.selfieeditor.adapter.CollageSubItemAdapter;
import com.tordetix.camera.selfieeditor.adapter.GridItem;
import com.tordetix.camera.selfieeditor.gallery.GalleryCropOptions;
import com.tordetix.camera.selfieeditor.gallery.GalleryImageLoader;
import com.tordetix.camera.selfieeditor.sticker.StickerView;
import com.tordetix.camera.selfieeditor.edit.FilterActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FiveCollageFrame extends AppCompatActivity implements afzkl.development.colorpickerview.a.a.a_2{

    /**
     * blurImage is the background layer that the background choices, the colour picker and the
     * blur option write into. Each selectImage placeholder shows while its slot is empty and
     * starts the gallery flow for that slot when clicked. backButton shows only while itemGrid is
     * showing.
     */
    private ImageView blurImage, selectImage1, selectImage2, selectImage3, selectImage4, selectImage5, overlayImage,
            backButton;

    /**
     * Request code for a background photo. blurCallback acts only when the code it receives equals
     * this value, so it must stay unchanged between the call made from loadFrameOptions and the
     * callback.
     */
    private static int blurRequestCode = 150;

    /**
     * Slot views at indices 0 to 4 of every slot-indexed array here: mainImage1 is slot 0 and
     * matches collageImagePaths[0] and requestCode1, and so on up to mainImage5.
     */
    SubsamplingScaleImageView mainImage1, mainImage2, mainImage3, mainImage4, mainImage5;
    /**
     * Assigned 1000, 2000, 3000, 4000 and 5000 in onCreate. galleryCallback unboxes them and
     * compares each with the returned code to pick the slot file to write, so all five must stay
     * distinct.
     */
    Integer requestCode1, requestCode2, requestCode3, requestCode4, requestCode5;

    /**
     * Both grids are shared by the three cards: categoryGrid lists the categories of the active
     * card and itemGrid lists the items of one category. Each loadXxxOptions call replaces the
     * adapters and click listeners on both grids.
     */
    private TwoWayGridView categoryGrid, itemGrid;

    /**
     * Each On/Off pair belongs to one card and gets the jump animation when that card opens or
     * closes. backgroundBlurLayer shows CollageResources.defaultBackground, and a click on it
     * removes focus from every sticker.
     */
    ImageView backgroundBlurLayer, stickerOffButton, stickerOnButton, backgroundOffButton, backgroundOnButton, overlayOffButton, overlayOnButton;
    /**
     * Cards 1 to 3 (background, overlay, sticker) each have an unselected view that opens the
     * panel and a selected view that collapses it. Card 4 starts the text editor; every handler
     * hides selectCard4, and no handler here shows it.
     */
    LinearLayout selectCard1, selectCard2, selectCard3, selectCard4, unselectCard1, unselectCard2, unselectCard3, unselectCard4;
    /**
     * stickerLayout holds every StickerView that the sticker grid or a text result adds.
     */
    FrameLayout textLayout, stickerLayout;
    /**
     * fullImageLayout is the view that captureView draws into the saved bitmap. processLayout is
     * the progress overlay, visible from onPreExecute until the last filled slot reports
     * onImageLoaded.
     */
    RelativeLayout fullImageLayout, processLayout;

    /**
     * Spun in opposite directions by onPreExecute and stopped in onImageLoaded.
     */
    ImageView bigGear, smallGear;

    /**
     * Four animations loaded from the same resource, one per card. unselectCard4 replaces the
     * listener on jumpAnimation4 each time it is tapped.
     */
    Animation jumpAnimation3, jumpAnimation4, jumpAnimation1, jumpAnimation2;

    /**
     * Container that receives bannerAd in onCreate.
     */
    LinearLayout bannerAdLayout;

    /**
     * Display height in pixels, read once in onCreate. dispatchTouchEvent uses it to turn screen y
     * into sticker-layer y.
     */
    int screenHeight;
    /**
     * Source photo paths from the "Path" extra. CopyImagesTask reads its length, so it must be
     * non-null, and it may hold at most five entries because index i is also used on
     * collageImagePaths.
     */
    String sourcePaths[];
    /**
     * Indexed by the "Position" extra, so valid values are 0 to 7. Every layout must contain each
     * id that bindViews and onCreate look up, with the view types they cast to.
     */
    public Integer[] frameLayouts = {R.layout.five_collage_frame1, R.layout.five_collage_frame2, R.layout.five_collage_frame3,
            R.layout.five_collage_frame4, R.layout.five_collage_frame5, R.layout.five_collage_frame6, R.layout.five_collage_frame7,
            R.layout.five_collage_frame8};

    /**
     * Created in onCreate and loaded only from onImageLoaded. It is shown after a save or an exit,
     * and only when isAdLoaded reports true.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created and attached in onCreate. loadAd waits until the last filled slot has loaded its
     * image.
     */
    private AdView bannerAd;

    /**
     * Holds the last colour that a(int, int) applied. blurColorChanged is set true there and reset
     * to false when blurCallback loads a photo background.
     */
    int blurColor = 0;
    Toolbar toolbar;
    /**
     * While saved is false, onBackPressed shows the save-or-exit dialog. While it is true, Back
     * does nothing.
     */
    Boolean blurColorChanged = false, saved = false;

    /**
     * Rebuilt before every GalleryFinal.init call, always from the same imageLoader, themeConfig
     * and functionConfig.
     */
    CoreConfig gallerySession;
    /**
     * Emptied and refilled with each callback's photoList, and only element 0 is read, so a
     * multi-photo result uses only the first photo.
     */
    private List<PhotoInfo> selectedPhotos;
    /**
     * themeConfig, imageLoader and functionConfig are set in onCreate and must exist before any
     * gallery session is built.
     */
    ThemeConfig themeConfig;
    ImageLoader imageLoader;
    FunctionConfig functionConfig;
    GalleryCropOptions photoOptions;

    /**
     * IDText view of the most recently tapped category cell. Each category listener overwrites it.
     */
    TextView selectedIdText;
    /**
     * Background category cells. Their ids are the index strings "0", "1" and so on, matching
     * positions in backgroundCategoryIcons.
     */
    private ArrayList<GridItem> frameItems = new ArrayList<>();
    /**
     * Items of the background category that is open. itemGrid click positions index into this
     * list, so it must stay in step with the adapter that itemGrid is showing.
     */
    private ArrayList<CollageOption> frameOptions = new ArrayList<>();
    /**
     * Scratch references reused while the lists are built. Each loop pass assigns a new object, so
     * the lists hold distinct entries.
     */
    GridItem frameItem;
    CollageOption frameOption;
    /**
     * Overlay counterparts of frameItems and frameOptions, filled by loadOverlayOptions.
     */
    private ArrayList<GridItem> overlayItems = new ArrayList<>();
    private ArrayList<CollageOption> overlayOptions = new ArrayList<>();
    GridItem overlayItem;
    CollageOption overlayOption;

    /**
     * Sticker counterparts, filled by loadStickerOptions. itemGrid positions index stickerOptions
     * when a sticker is added.
     */
    private ArrayList<GridItem> stickerItems = new ArrayList<>();
    private ArrayList<CollageOption> stickerOptions = new ArrayList<>();
    GridItem stickerItem;
    CollageOption stickerOption;



    /**
     * Fixed slot files IMG1 to IMG5 in the hidden .pipcollagetemp folder, one per slot index 0 to
     * 4. The initial copy, gallery picks and filter edits all write to the same file for a slot,
     * so each write replaces the previous photo. Paths are built once, when the activity object is
     * constructed.
     */
    String collageImagePaths[] = {
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG5.jpeg"
    };

    /**
     * Every StickerView currently added to stickerLayout, in the order added. Entries leave the
     * list through the delete listener, and focus handling and hit testing loop over it.
     */
    List<StickerView> stickers = new ArrayList<>();

    /**
     * position is a slot index from 0 to 4. The array is rebuilt on each call so it reads the
     * current fields.
     */
    private void rotateImage(int position) {

        SubsamplingScaleImageView mainImages[] = {mainImage1, mainImage2, mainImage3, mainImage4, mainImage5};

        int orientation = mainImages[position].getOrientation();
        // Steps the orientation a quarter turn clockwise and wraps at a full turn: 270 + 90 = 360,
        // and 360 % 360 = 0. The result is always 0, 90, 180 or 270, the orientation values
        // SubsamplingScaleImageView uses.
        orientation = (orientation + 90) % 360;
        mainImages[position].setOrientation(orientation);
    }

    /**
     * Called from onImageLoaded. Only loading starts here; saveCollage and onBackPressed show the
     * ad later.
     */
    private void loadInterstitialAd()
    {
        interstitialAd.loadAd();
    }

    /**
     * Has to run after bindViews, because every listener captures fields that bindViews assigns.
     * Opening a card shows categoryGrid with that card's categories and returns the other cards to
     * their unselected state. Tapping an open card collapses every grid.
     */
    private void setupClickListeners() {
        // Returns from itemGrid to the category list of the open card. The categories are reloaded
        // because loading them also re-attaches that card's listeners to both grids.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cards are checked in the order background, overlay, sticker, and the first
                // visible selected card decides which list is reloaded.
                if(selectCard1.getVisibility() == View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadFrameOptions();


                }
                else if(selectCard2.getVisibility() == View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadOverlayOptions();

                }
                else if(selectCard3.getVisibility() == View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadStickerOptions();

                }
            }
        });
        // Collapses the background panel: selectCard1 turns back into its unselected card and all
        // three grid views are hidden.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundOffButton.startAnimation(jumpAnimation1);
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
        // Collapses the overlay panel in the same way, animating overlayOffButton.
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayOffButton.startAnimation(jumpAnimation2);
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
        // Collapses the sticker panel in the same way, animating stickerOffButton.
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerOffButton.startAnimation(jumpAnimation3);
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

        // Opens the background panel. An off animation runs first for whichever other card was
        // open, so the switch is animated on both cards.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectCard2.getVisibility() == View.VISIBLE) {
                    overlayOffButton.startAnimation(jumpAnimation2);
                }
                if(selectCard3.getVisibility() == View.VISIBLE) {
                    stickerOffButton.startAnimation(jumpAnimation3);
                }
                backgroundOnButton.startAnimation(jumpAnimation1);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Loading after categoryGrid is made visible fills it right away and attaches the
                // background listeners to itemGrid.
                loadFrameOptions();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);

                // Removes focus from every sticker so none stays focused while the panel is in
                // use.
                clearStickerFocus();
            }
        });
        // Opens the overlay panel. It runs the same sequence as unselectCard1, but with the
        // overlay list and with the background and sticker cards closed.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayOffButton.startAnimation(jumpAnimation2);

                if(selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundOffButton.startAnimation(jumpAnimation1);
                }
                if(selectCard3.getVisibility() == View.VISIBLE) {
                    stickerOffButton.startAnimation(jumpAnimation3);
                }

                overlayOnButton.startAnimation(jumpAnimation2);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadOverlayOptions();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);

                clearStickerFocus();
            }
        });
        // Opens the sticker panel. A tap on an item in it adds a new StickerView.
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerOnButton.startAnimation(jumpAnimation3);
                if(selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundOffButton.startAnimation(jumpAnimation1);
                }
                if(selectCard2.getVisibility() == View.VISIBLE) {
                    overlayOffButton.startAnimation(jumpAnimation2);
                }

                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadStickerOptions();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);

                clearStickerFocus();
            }
        });
        // Starts the text editor, but only after the jump animation ends.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectCard4.startAnimation(jumpAnimation4);
                // The listener is attached straight after startAnimation, on the same thread and
                // before the first animation frame, so onAnimationEnd still reaches it.
                jumpAnimation4.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Resets to the category list only when both grids are visible. In every
                        // other case the grid visibility stays as it is.
                        if(itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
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

                        // openTextEditor uses request code 1, so the returned bitmap arrives in
                        // the requestCode == 1 branch of onActivityResult.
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
     * Must run after setContentView, because each id is looked up in the layout that frameLayouts
     * picked. Each cast assumes that layout uses the matching view type.
     */
    private void bindViews()
    {
        mainImage1 = (SubsamplingScaleImageView)findViewById(R.id.img_main1);
        mainImage2 = (SubsamplingScaleImageView)findViewById(R.id.img_main2);
        mainImage3 = (SubsamplingScaleImageView)findViewById(R.id.img_main3);
        mainImage4 = (SubsamplingScaleImageView)findViewById(R.id.img_main4);
        mainImage5 = (SubsamplingScaleImageView)findViewById(R.id.img_main5);

        blurImage = (ImageView)findViewById(R.id.img_blur);

        selectImage1 = (ImageView)findViewById(R.id.img_main_select1);
        selectImage2 = (ImageView)findViewById(R.id.img_main_select2);
        selectImage3 = (ImageView)findViewById(R.id.img_main_select3);
        selectImage4 = (ImageView)findViewById(R.id.img_main_select4);
        selectImage5 = (ImageView)findViewById(R.id.img_main_select5);

        overlayImage = (ImageView)findViewById(R.id.Overlay);

        categoryGrid = (TwoWayGridView)findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView)findViewById(R.id.gridviewForBOSTItem);

        backButton = (ImageView) findViewById(R.id.back);

        fullImageLayout = (RelativeLayout)findViewById(R.id.rlout_full_img);

        selectCard1 = (LinearLayout)findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout)findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout)findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout)findViewById(R.id.card_view_select4);

        unselectCard1 = (LinearLayout)findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout)findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout)findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout)findViewById(R.id.card_view_unselect4);

        backgroundBlurLayer = (ImageView)findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout)findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout)findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout)findViewById(R.id.processLout);
        bigGear = (ImageView)findViewById(R.id.bigGear);
        smallGear = (ImageView)findViewById(R.id.smallGear);

        bannerAdLayout = (LinearLayout)findViewById(R.id.BannerAd);

        stickerOffButton = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerOnButton = (ImageView)findViewById(R.id.ImageWithTextSticker);
        backgroundOffButton = (ImageView)findViewById(R.id.ImageWithoutTextBackground);
        backgroundOnButton = (ImageView)findViewById(R.id.ImageWithTextBackground);
        overlayOffButton = (ImageView)findViewById(R.id.ImageWithoutTextOverlay);
        overlayOnButton = (ImageView)findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Writes into the PIPCollage folder, which this method makes if missing. If the file can't be
     * opened, FileOutputStream throws FileNotFoundException; it is only logged, and nothing is
     * saved or shared.
     */
    private void saveCollage() {
        // Every sticker loses focus before the capture, so the captured image is taken with no
        // sticker focused.
        clearStickerFocus();
        FileOutputStream fos;
        try {
            // Captures fullImageLayout at its current size. The layout must already have a
            // non-zero width and height, or captureView fails when it creates the bitmap.
            Bitmap bitmap = captureView(fullImageLayout);
            Date date = new Date();
            // The file name has one-second resolution, so two saves within the same second get the
            // same path and the second write overwrites the first.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

            String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + dateFormat.format(date) + ".jpeg";
            // mkdirs creates PIPCollage and any missing parent folders. If they already exist it
            // does nothing, and its result is not checked.
            new File(path).getParentFile().mkdirs();
            fos = new FileOutputStream(path);
            // Quality 100 gives the largest JPEG. The captured ARGB_8888 bitmap is flattened to
            // JPEG, which stores no alpha.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            File file = new File(path);
            // The media scan broadcast asks the system to index the new file so gallery apps can
            // list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            this.sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // ShareActivitySingle receives the saved file path under the "ImagePath" extra.
            Intent i = new Intent(getApplicationContext(), ShareActivitySingle.class);
            i.putExtra("ImagePath", path);
            startActivity(i);
            // finish() is called before the interstitial is shown. The ad appears only if it
            // finished loading earlier, and otherwise nothing is shown.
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
     * Rebuilds the background category list from backgroundCategoryIcons and replaces the
     * listeners on both grids. Whichever loadXxxOptions ran last therefore decides what a tap on
     * itemGrid does.
     */
    private void loadFrameOptions()
    {
        frameItems.clear();
        frameOptions.clear();

        for (int i = 0; i < CollageResources.backgroundCategoryIcons.length; i++) {
            frameItem = new GridItem();
            frameItem.setIcon(CollageResources.backgroundCategoryIcons[i]);
            frameItem.setAvailable(true);
            // The id is the icon's index as a string: the third icon gets "2".
            frameItem.setId("" + i);
            frameItems.add(frameItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), frameItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIdText = (TextView)view.findViewById(R.id.IDText);
                // Starts each category with an empty list, so itemGrid positions refer only to the
                // category just opened.
                frameOptions.clear();
                // Background category positions must match the order of
                // CollageResources.backgroundCategoryIcons. 0 picks a gallery photo, 1 opens the
                // colour picker, and 2 and 3 open item sets.
                if(position == 0)
                {
                    // Builds a new gallery session and passes blurRequestCode with blurCallback.
                    // The chosen photo therefore lands in blurImage, not in a slot.
                    gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                    GalleryFinal.init(gallerySession);
                    GalleryFinal.a(blurRequestCode, functionConfig, blurCallback);
                }
                else if(position == 1)
                {
                    // Shows the dialog fragment that a.a.a builds, given Color.BLACK among its
                    // arguments, styled as a light AppCompat dialog and added under the fragment
                    // tag "d".
                    afzkl.development.colorpickerview.a.a dialog = afzkl.development.colorpickerview.a.a.a(0, null, null, Color.BLACK, true);
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    dialog.show(getFragmentManager(), "d");
                }
                else if(position == 2)
                {
                    // backgroundThumbnails1 and backgroundImages1 are paired by index, so the
                    // images array must be at least as long as the thumbnail array.
                    for (int i = 0; i < CollageResources.backgroundThumbnails1.length; i++) {
                        frameOption = new CollageOption();
                        frameOption.setCategory("0");
                        frameOption.setAvailable(true);
                        frameOption.setThumbnail(CollageResources.backgroundThumbnails1[i]);
                        frameOption.setImage(CollageResources.backgroundImages1[i]);
                        frameOptions.add(frameOption);
                    }
                    // categoryGrid is hidden only after the list is complete, and itemGrid then
                    // takes its place with backButton for the way back.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), frameOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if(position == 3)
                {
                    for (int i = 0; i < CollageResources.backgroundThumbnails2.length; i++) {
                        frameOption = new CollageOption();
                        frameOption.setCategory("1");
                        frameOption.setAvailable(true);
                        frameOption.setThumbnail(CollageResources.backgroundThumbnails2[i]);
                        frameOption.setImage(CollageResources.backgroundImages2[i]);
                        frameOptions.add(frameOption);
                        // The adapter and visibility are reapplied on each pass, so after the last
                        // pass itemGrid shows the whole backgroundThumbnails2 list.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), frameOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // position indexes frameOptions, the list built by the last category tapped. The
        // background takes the full-size image resource, not the thumbnail.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Items are created with setAvailable(true), so with the lists built here this
                // check always passes.
                if (frameOptions.get(position).isAvailable()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(frameOptions.get(position).getImage());
                }
            }
        });
    }
    /**
     * Same shape as loadFrameOptions, but it writes into overlayImage, which sits above the slots.
     */
    private void loadOverlayOptions()
    {
        overlayItems.clear();
        overlayOptions.clear();

        for (int i = 0; i < CollageResources.overlayCategoryIcons.length; i++) {
            overlayItem = new GridItem();
            overlayItem.setIcon(CollageResources.overlayCategoryIcons[i]);
            overlayItem.setAvailable(true);
            overlayItem.setId("" + i);
            overlayItems.add(overlayItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIdText = (TextView)view.findViewById(R.id.IDText);
                overlayOptions.clear();
                // Overlay category 0 sets the R.drawable.none image in place of an item list and
                // leaves the grids unchanged.
                if(position == 0)
                {
                    overlayImage.setImageResource(R.drawable.none);
                }
                else if(position == 1)
                {
                    // Category 1 pairs overlayThumbnails1 with overlayImages1 by index, so the
                    // images array must be at least as long. As in the background grid, the
                    // adapter is reapplied on each pass.
                    for (int i = 0; i < CollageResources.overlayThumbnails1.length; i++) {
                        overlayOption = new CollageOption();
                        overlayOption.setCategory("0");
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(CollageResources.overlayThumbnails1[i]);
                        overlayOption.setImage(CollageResources.overlayImages1[i]);
                        overlayOptions.add(overlayOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if(position == 2)
                {
                    for (int i = 0; i < CollageResources.overlayThumbnails2.length; i++) {
                        overlayOption = new CollageOption();
                        overlayOption.setCategory("1");
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(CollageResources.overlayThumbnails2[i]);
                        overlayOption.setImage(CollageResources.overlayImages2[i]);
                        overlayOptions.add(overlayOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Sets the chosen overlay image. Whatever overlay was shown before is replaced, because
        // there is only one overlayImage.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                if (overlayOptions.get(position).isAvailable()) {
                    overlayImage.setImageResource(overlayOptions.get(position).getImage());
                }
            }
        });
    }
    /**
     * Only sticker categories 0 and 1 fill itemGrid. A tap on any other category position only
     * clears stickerOptions.
     */
    private void loadStickerOptions()
    {
        stickerItems.clear();
        stickerOptions.clear();

        for (int i = 0; i < CollageResources.stickerCategoryIcons.length; i++) {
            stickerItem = new GridItem();
            stickerItem.setIcon(CollageResources.stickerCategoryIcons[i]);
            stickerItem.setAvailable(true);
            stickerItem.setId("" + i);
            stickerItems.add(stickerItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIdText = (TextView)view.findViewById(R.id.IDText);
                stickerOptions.clear();
                if(position == 0)
                {
                    for (int i = 0; i < CollageResources.stickerThumbnails1.length; i++) {
                        stickerOption = new CollageOption();
                        stickerOption.setCategory("0");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageResources.stickerThumbnails1[i]);
                        stickerOption.setImage(CollageResources.stickerImages1[i]);
                        stickerOptions.add(stickerOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), stickerOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1","1");
                    }
                } else if(position == 1)
                {
                    for (int i = 0; i < CollageResources.stickerThumbnails2.length; i++) {
                        stickerOption = new CollageOption();
                        stickerOption.setCategory("1");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageResources.stickerThumbnails2[i]);
                        stickerOption.setImage(CollageResources.stickerImages2[i]);
                        stickerOptions.add(stickerOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), stickerOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2","2");
                    }
                }
            }
        });
        // Each tap adds a new StickerView, so tapping the same item twice puts two copies on the
        // layer.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                clearStickerFocus();
                // Other stickers lose focus first, so only the new sticker can end up focused
                // after this tap.
                final StickerView stickerView = new StickerView(getApplicationContext());

                // The sticker view is sized to fill the sticker layer, with extra rules that align
                // its top and bottom to StickerLayout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayout.addView(stickerView, params);

                // Decodes the full-size image resource for the tapped item, not the thumbnail.
                // position indexes stickerOptions, the list built by the last category tapped.
                stickerView.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerOptions.get(position).getImage()));

                stickers.add(stickerView);
                // Removing deleted stickers from the list keeps clearStickerFocus and
                // dispatchTouchEvent away from them. The contains check makes a second delete
                // callback for the same view do nothing.
                stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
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
     * With an empty list it does nothing. dispatchTouchEvent calls it and then focuses the sticker
     * that was hit.
     */
    private void clearStickerFocus()
    {
        for (StickerView sticker : stickers) {
            sticker.setFocusable(false);
        }
    }
    /**
     * Draws the view and all its children into a new ARGB_8888 bitmap of the view's current size,
     * at four bytes per pixel, so a 1080 × 1080 view needs 4,665,600 bytes. Bitmap.createBitmap
     * throws IllegalArgumentException when the width or height is zero, for example before layout.
     * The bitmap is wrapped in a BitmapDrawable and the same bitmap is returned.
     */
    public Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), returnedBitmap);
        return drawable.getBitmap();
    }
    public void openTextEditor() {
        Intent i = new Intent(getApplicationContext(), TextFormatActivity.class);
        // Request code 1 sends the result into the text-sticker branch of onActivityResult.
        // overridePendingTransition has to come right after the start call to apply the fade to
        // it.
        startActivityForResult(i, 1);
        int enter_anim = R.anim.activity_fade_in;
        int exit_anim = R.anim.activity_fade_out;
        overridePendingTransition(enter_anim, exit_anim);
    }
    @Override
    public void a(int i)
    {

    }
    /**
     * Replaces any image in blurImage with a solid background colour, so that colour fills the
     * layer. dialogId is not used. blurColor and blurColorChanged keep the colour that was chosen.
     */
    @Override
    public void a(int dialogId, int color) {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        blurColor = color;
        blurColorChanged = true;
    }

    /**
     * Creates a new Play services interstitial on each call, requests an ad and shows it once it
     * loads. onCreate calls it once, one second after start-up.
     */
    public void showInterstitialAd() {
        final com.google.android.gms.ads.InterstitialAd adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        adMobInterstitial.setAdUnitId(getResources().getString(R.string.ad_interstial));

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);

        // The listener is attached right after loadAd on the main thread. A failure is only passed
        // on to the superclass, so nothing is shown and nothing is retried.
        adMobInterstitial.setAdListener(new AdListener(getApplicationContext()) {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Guards show() so it runs only when isLoaded reports the ad ready.
                if (adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                }
            }
        });
    }

    /**
     * position is the slot index from 0 to 4 that the long-press detectors pass in. Menu index
     * which chooses the action: 0 Edit, 1 Change, 2 blur background, 3 Delete, 4 Rotate.
     */
    public void showImageOptions(final int position)
    {
        List<String> options = new ArrayList<>();
        options.add("Edit");
        options.add("Change");
        options.add("Set as blur background");
        options.add("Delete");
        options.add("Rotate");


        // Array covariance lets a String[] serve as the CharSequence[] that setItems takes.
        CharSequence[] cs = options.toArray(new String[options.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which)
                {
                    // Edit sends the slot file to FilterActivity with request code 11 + position:
                    // slot 2 uses 13, and the 13 branch of onActivityResult writes
                    // collageImagePaths[2].
                    case 0:
                        if(position == 0)
                        {
                            Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                            i.putExtra("image", collageImagePaths[position]);
                            startActivityForResult(i, 11);
                        }
                        else if(position == 1)
                        {
                            Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                            i.putExtra("image", collageImagePaths[position]);
                            startActivityForResult(i, 12);
                        }
                        else if(position == 2)
                        {
                            Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                            i.putExtra("image", collageImagePaths[position]);
                            startActivityForResult(i, 13);
                        }
                        else if(position == 3)
                        {
                            Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                            i.putExtra("image", collageImagePaths[position]);
                            startActivityForResult(i, 14);
                        }
                        else if(position == 4)
                        {
                            Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                            i.putExtra("image", collageImagePaths[position]);
                            startActivityForResult(i, 15);
                        }
                        else if(position == 5)
                        {
                            Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                            i.putExtra("image", collageImagePaths[position]);
                            startActivityForResult(i, 16);
                        }
                        break;
                    // Change passes the slot's own request code (requestCode1 for slot 0, and so
                    // on) with galleryCallback, which overwrites the matching IMGn file.
                    case 1:
                        if(position == 0)
                        {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.a(requestCode1, functionConfig, galleryCallback);
                        }
                        else if(position == 1)
                        {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.a(requestCode2, functionConfig, galleryCallback);
                        }
                        else if(position == 2)
                        {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.a(requestCode3, functionConfig, galleryCallback);
                        }
                        else if(position == 3)
                        {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.a(requestCode4, functionConfig, galleryCallback);
                        }
                        else if(position == 4)
                        {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.a(requestCode5, functionConfig, galleryCallback);
                        }
                        break;
                    case 2:
                        blurImage.setImageDrawable(null);
                        // Blurs the slot file into blurImage with radius 5 and sampling 5.
                        // NO_CACHE makes Picasso skip its memory cache, so a slot file that was
                        // overwritten under the same path is read again, not served from an old
                        // cached bitmap.
                        Picasso.with(getApplicationContext()).load(new File(collageImagePaths[position])).transform(new BlurTransformation(getApplicationContext(), 5,5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                        break;
                    // Delete only swaps the slot view for its placeholder. The slot file stays on
                    // disk, and Edit or blur would still read it.
                    case 3:
                        if(position == 0)
                        {
                            mainImage1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        }
                        else if(position == 1)
                        {
                            mainImage2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        }
                        else if(position == 2)
                        {
                            mainImage3.setVisibility(View.GONE);
                            selectImage3.setVisibility(View.VISIBLE);
                        }
                        else if(position == 3)
                        {
                            mainImage4.setVisibility(View.GONE);
                            selectImage4.setVisibility(View.VISIBLE);
                        }
                        else if(position == 4)
                        {
                            mainImage5.setVisibility(View.GONE);
                            selectImage5.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Turns the slot a quarter turn clockwise each time it is picked.
                    case 4:
                        rotateImage(position);
                        break;

                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On each press it hit-tests every sticker, then always passes the event on to super, so
     * stickers and the other views still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            // Moves screen y into sticker-layer coordinates, assuming the layer is centred
            // vertically on the screen. With screenHeight 1920 and a layer height of 1080, the
            // offset is 960 − 540 = 420, so a touch at y 500 becomes 80.
            int y = (int) ev.getY() - (screenHeight / 2 - stickerLayout.getHeight() /2);

            // When stickers overlap, each hit clears focus and focuses the current one, so the
            // last matching sticker in list order keeps focus. bringToFront changes the drawing
            // order, not the list order.
            for (StickerView sticker : stickers) {
                if (sticker.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    sticker.setFocusable(true);
                    sticker.bringToFront();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only RESULT_OK results are handled. Request code 1 is the text editor, 10 a background image
     * URI, and 11 to 15 FilterActivity edits of slots 0 to 4.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        if(resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    clearStickerFocus();
                    // The text editor returns its bitmap as a byte array under the "Bitmap" extra.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    // decodeByteArray returns null for bytes it can't decode. In that case no
                    // sticker is added, but the panels below are still reset.
                    if (bitmap != null) {
                        StickerView stickerView = new StickerView(getApplicationContext());

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        // Adds the sticker with the same layout rules as a sticker added from the
                        // grid.
                        stickerLayout.addView(stickerView, params);

                        stickerView.setWaterMark(bitmap);

                        stickers.add(stickerView);
                        stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onStickerDelete(StickerView stickerView) {
                                if (stickers.contains(stickerView)) {
                                    stickers.remove(stickerView);
                                }
                            }
                        });
                    }

                    // Returns the card bar to its closed state and clears every option list, so no
                    // grid keeps a list from before the text editor.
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
            }
            else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    // Code 10 takes a URI string from the "ImageUri" extra and shows it directly
                    // in blurImage.
                    Uri imageUri = Uri.parse(data.getStringExtra("ImageUri"));
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(imageUri);
                }
            }
            else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    // The edited image's file path comes from the path part of the "ImageUri"
                    // extra.
                    String source = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File sourceFile = new File(source);
                    String dest = collageImagePaths[0];
                    File destinationFile = new File(dest);

                    try {
                        // The edited file and the slot's fixed file are passed to a_2.a. An
                        // IOException is only logged, and the slot is reloaded from its fixed path
                        // either way.
                        cn.finalteam.a.b.a_2.a(sourceFile, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage1.setImage(ImageSource.uri(collageImagePaths[0]));
                }
            }
            else if (requestCode == 12)
            {
                if (resultCode == RESULT_OK) {
                    String source = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File sourceFile = new File(source);
                    String dest = collageImagePaths[1];
                    File destinationFile = new File(dest);

                    try {
                        cn.finalteam.a.b.a_2.a(sourceFile, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    mainImage2.setImage(ImageSource.uri(collageImagePaths[1]));
                }
            }
            else if (requestCode == 13)
            {
                if (resultCode == RESULT_OK) {
                    String source = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File sourceFile = new File(source);
                    String dest = collageImagePaths[2];
                    File destinationFile = new File(dest);

                    try {
                        cn.finalteam.a.b.a_2.a(sourceFile, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    mainImage3.setImage(ImageSource.uri(collageImagePaths[2]));
                }
            }
            else if (requestCode == 14)
            {
                if (resultCode == RESULT_OK) {
                    String source = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File sourceFile = new File(source);
                    String dest = collageImagePaths[3];
                    File destinationFile = new File(dest);

                    try {
                        cn.finalteam.a.b.a_2.a(sourceFile, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    mainImage4.setImage(ImageSource.uri(collageImagePaths[3]));
                }
            }
            else if (requestCode == 15)
            {
                if (resultCode == RESULT_OK) {
                    String source = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File sourceFile = new File(source);
                    String dest = collageImagePaths[4];
                    File destinationFile = new File(dest);

                    try {
                        cn.finalteam.a.b.a_2.a(sourceFile, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    mainImage5.setImage(ImageSource.uri(collageImagePaths[4]));
                }
            }
        }
    }

    /**
     * Never calls super, so Back never closes the screen directly; only the dialog's buttons call
     * finish().
     */
    @Override
    public void onBackPressed()
    {
        if(!saved) {
            final SweetAlertDialog dialog = new SweetAlertDialog(FiveCollageFrame.this, SweetAlertDialog.WARNING_TYPE);
            dialog.setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            // Repeats the steps of saveCollage inline, then turns this same dialog
                            // into a share prompt in place of opening the share screen straight
                            // away.
                            clearStickerFocus();
                            FileOutputStream fos = null;
                            Bitmap bitmap = captureView(fullImageLayout);
                            Date date = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

                            final String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + dateFormat.format(date) + ".jpeg";
                            new File(path).getParentFile().mkdirs();
                            try {
                                fos = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                // If the file can't be opened, the handler returns with the dialog
                                // still open in its warning state, so the user can try again or
                                // exit.
                                return;
                            }
                            // The stream is closed separately, so a close failure is only logged
                            // and the broadcast and share prompt still run.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File file = new File(path);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            sendBroadcast(intent);

                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The same dialog switches to the share prompt
                            sDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                    {
                                        @Override
                                        public void onClick(SweetAlertDialog shareDialog) {
                                            // sDialog, captured from the outer handler, is the
                                            // dialog the share button was pressed in, so
                                            // cancelling it closes the prompt before the share
                                            // screen opens.
                                            sDialog.cancel();
                                            Intent i = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            i.putExtra("ImagePath", path);
                                            startActivity(i);
                                            finish();
                                            if (interstitialAd.isAdLoaded()) {
                                                interstitialAd.show();
                                            }
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                                    {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // The collage is already saved at this point; "Not
                                            // now" only closes the screen and shows the ad when
                                            // one is loaded.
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
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // "Exit" closes without saving anything.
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
     * The order matters: window features before setContentView, views bound before listeners use
     * them, and sourcePaths set before CopyImagesTask runs. The task object also captures the slot
     * views when it is constructed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must be called before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // A missing "Position" extra defaults to 0, the first five-slot layout.
        setContentView(frameLayouts[getIntent().getIntExtra("Position", 0)]);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        toolbar.setTitleTextColor(Color.WHITE);

        // After setSupportActionBar, getSupportActionBar returns this toolbar, so the title call
        // on the next line is not made on null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        bindViews();
        setupClickListeners();

        //Facebook BEGIN
        String testDeviceID = "YOUR_TEST_DEVICE_HASH";
        AdSettings.addTestDevice(testDeviceID);

        // Both ad views are created here, but neither loads until the last filled slot has loaded
        // its image.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.ad_interstial));
        bannerAd =  new AdView(getApplicationContext(), getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        bannerAdLayout.addView(bannerAd);
        //Facebook END

        sourcePaths = getIntent().getStringArrayExtra("Path");

        // The default background shows until the user picks another one.
        backgroundBlurLayer.setImageResource(CollageResources.defaultBackground);



        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // heightPixels is the display height at this moment, and it is not updated later.
        screenHeight = displayMetrics.heightPixels ;

        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearStickerFocus();
            }
        });

        // Runs after bindViews and after sourcePaths is read, since both the task's field arrays
        // and doInBackground depend on them.
        new CopyImagesTask().execute();

        // The codes are set after the task starts but before the user can tap a slot, which is the
        // only way galleryCallback gets used.
        requestCode1 = 1000; requestCode2 = 2000; requestCode3 = 3000; requestCode4 = 4000; requestCode5 = 5000;
        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();

        // Every card starts closed, with only its unselected view showing.
        selectCard1.setVisibility(View.GONE); selectCard2.setVisibility(View.GONE); selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
        // One theme instance, built here and passed to every CoreConfig.Builder in this class.
        themeConfig = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();


        // Separate Animation objects are used for each card, even though they come from the same
        // resource.
        jumpAnimation1 =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        jumpAnimation2 =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        jumpAnimation3 =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        jumpAnimation4 =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // The image loader and the function config built below are shared by every gallery session
        // created in this class.
        imageLoader = new GalleryImageLoader();
        photoOptions = new GalleryCropOptions(false, true);
        functionConfig = new FunctionConfig.Builder().d(true).a(true).b(true).c(true).h(true).f(false).e(false).g(false).build();

        // A click on an empty slot's placeholder passes that slot's request code to
        // GalleryFinal.a, and the result arrives in galleryCallback.
        selectImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.a(requestCode1, functionConfig, galleryCallback);
            }
        });
        selectImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.a(requestCode2, functionConfig, galleryCallback);
            }
        });
        selectImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.a(requestCode3, functionConfig, galleryCallback);
            }
        });
        selectImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.a(requestCode4, functionConfig, galleryCallback);
            }
        });
        selectImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.a(requestCode5, functionConfig, galleryCallback);
            }
        });

        // One detector per slot. Each long press calls showImageOptions with that slot's index, 0
        // to 4.
        final GestureDetector gd1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(0);
            }
        });
        final GestureDetector gd2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(1);
            }
        });
        final GestureDetector gd3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(2);
            }
        });
        final GestureDetector gd4 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(3);
            }
        });
        final GestureDetector gd5 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(4);
            }
        });
        // Returning the detector's result lets the image view handle the touch itself whenever the
        // detector reports it unhandled, so panning and zooming still work next to long presses.
        mainImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gd1.onTouchEvent(motionEvent);
            }
        });
        mainImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gd2.onTouchEvent(motionEvent);
            }
        });
        mainImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gd3.onTouchEvent(motionEvent);
            }
        });
        mainImage4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gd4.onTouchEvent(motionEvent);
            }
        });
        mainImage5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gd5.onTouchEvent(motionEvent);
            }
        });

        // The Handler is created on the main thread, so showInterstitialAd runs there 1000 ms
        // after onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitialAd();
            }
        }, 1000);
    }
    /**
     * Inflates the save menu into the toolbar that was set as the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The save item calls saveCollage and then returns false. Any other item goes to the
        // superclass.
        if (id == R.id.save) {
            saveCollage();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Fills the slots when the screen starts: onPreExecute shows the progress overlay,
     * doInBackground pairs each source path with its slot file, and onPostExecute loads those
     * files and hides the placeholders. Both arrays are built at construction, so the views must
     * already be bound.
     */
    public class CopyImagesTask extends AsyncTask<Void, Void, Void> {

        SubsamplingScaleImageView mainImageViews[] = {mainImage1, mainImage2, mainImage3, mainImage4, mainImage5};
        ImageView selectImageViews[] = {selectImage1, selectImage2, selectImage3, selectImage4, selectImage5};



        /**
         * Runs on the background thread and touches no views. It always returns null.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Source i is paired with slot file i. An IOException on one pair is logged and the
            // loop goes on, so the later slots are still processed.
            for(int i = 0; i < sourcePaths.length; i++) {
                String source = sourcePaths[i];
                File sourceFile = new File(source);
                String dest = collageImagePaths[i];
                File destinationFile = new File(dest);

                try {
                    cn.finalteam.a.b.a_2.a(sourceFile, destinationFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;

        }
        @Override
        protected void onPostExecute(Void params)
        {
            super.onPostExecute(params);

            // Goes over all five slots. Slots at or beyond sourcePaths.length keep the state the
            // layout gave them: with three paths, slots 0 to 2 load and slots 3 and 4 stay as they
            // are.
            for(int i = 0; i < selectImageViews.length; i++) {
                if(i < sourcePaths.length) {
                    // Reads the slot file, not the source path, so the view shows what
                    // doInBackground produced for that slot.
                    mainImageViews[i].setImage(ImageSource.uri(collageImagePaths[i]));
                    mainImageViews[i].setVisibility(View.VISIBLE);
                    selectImageViews[i].setVisibility(View.GONE);

                    // The listener goes only on the last filled slot, so the progress overlay
                    // hides and the ads load only when that slot fires onImageLoaded(). With an empty path
                    // array, no listener is attached and the overlay stays visible.
                    if(i == sourcePaths.length - 1) {
                        mainImageViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onImageLoaded() {
                                // Stops both gears and hides the overlay, and only then starts
                                // loading the banner and the interstitial.
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);

                                bannerAd.loadAd();

                                loadInterstitialAd();
                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {

                            }

                            @Override
                            public void onImageLoadError(Exception e) {
                                // A load error on the last slot runs the same steps as a
                                // successful load, so the overlay still hides and the ads still
                                // load.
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
         * Runs on the main thread before doInBackground starts, so the overlay is already showing
         * while the background work runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            Animation clockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation anticlockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(clockwise);
            smallGear.startAnimation(anticlockwise);
        }
    }
    /**
     * Handles the gallery result for slots 0 to 4: it decodes the first photo, writes it as a JPEG
     * into the matching IMGn file, shows the slot view and reloads it from collageImagePaths.
     */
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Shows the failure message as a short toast. The slot stays as it was.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {

            selectedPhotos.clear();
            selectedPhotos.addAll(photoList);
            // The value returned by a() of the first photo is used below as the file path for
            // decodeFile.
            String filePath = selectedPhotos.get(0).a();

            // The int requestCode is compared against the unboxed Integer fields, so the right
            // slot is picked by value.
            if (requestCode == requestCode1) {
                if (photoList != null) {
                    // Decodes the whole file at full size, with no sampling.
                    Bitmap btm_reduced = BitmapFactory.decodeFile(filePath);
                    // Returns without any message when the file can't be decoded, and the slot
                    // keeps its previous image.
                    if (btm_reduced == null) return;
                    FileOutputStream out_image = null;
                    String collageTempFolderName = ".pipcollagetemp";

                    String collageTempFolderPath = Environment.getExternalStorageDirectory() + File.separator + collageTempFolderName;
                    File collageTempFolder = new File(collageTempFolderPath);
                    // mkdir creates only the last folder, so the external storage root must
                    // already exist.
                    if(!collageTempFolder.exists())
                    {
                        collageTempFolder.mkdir();
                    }
                    // The file name must match collageImagePaths[0], because that is the path the
                    // slot is reloaded from below.
                    File file = new File(collageTempFolderPath + File.separator + "IMG1.jpeg");
                    try {
                        out_image = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Re-encodes the photo as a quality-100 JPEG, replacing any earlier file for
                    // this slot.
                    btm_reduced.compress(Bitmap.CompressFormat.JPEG, 100, out_image);
                    try {
                        out_image.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectImage1.setVisibility(View.GONE);
                    mainImage1.setVisibility(View.VISIBLE);

                    // recycle() clears the view's loaded state, so setImage reads the new file
                    // even though the path has not changed.
                    mainImage1.recycle();
                    mainImage1.setImage(ImageSource.uri(collageImagePaths[0]));

                }
            }
            else if (requestCode == requestCode2) {
                // Slots 1 to 4 repeat the slot 0 steps, each with its own IMGn file name and
                // collageImagePaths index.
                if (photoList != null) {
                    Bitmap btm_reduced = BitmapFactory.decodeFile(filePath);
                    if (btm_reduced == null) return;
                    FileOutputStream out_image = null;
                    String collageTempFolderName = ".pipcollagetemp";

                    String collageTempFolderPath = Environment.getExternalStorageDirectory() + File.separator + collageTempFolderName;
                    File collageTempFolder = new File(collageTempFolderPath);
                    if(!collageTempFolder.exists())
                    {
                        collageTempFolder.mkdir();
                    }
                    File file = new File(collageTempFolderPath + File.separator + "IMG2.jpeg");
                    try {
                        out_image = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    btm_reduced.compress(Bitmap.CompressFormat.JPEG, 100, out_image);
                    try {
                        out_image.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectImage2.setVisibility(View.GONE);
                    mainImage2.setVisibility(View.VISIBLE);

                    mainImage2.recycle();
                    mainImage2.setImage(ImageSource.uri(collageImagePaths[1]));
                }
            }
            else if (requestCode == requestCode3) {
                if (photoList != null) {
                    Bitmap btm_reduced = BitmapFactory.decodeFile(filePath);
                    if (btm_reduced == null) return;
                    FileOutputStream out_image = null;
                    String collageTempFolderName = ".pipcollagetemp";

                    String collageTempFolderPath = Environment.getExternalStorageDirectory() + File.separator + collageTempFolderName;
                    File collageTempFolder = new File(collageTempFolderPath);
                    if(!collageTempFolder.exists())
                    {
                        collageTempFolder.mkdir();
                    }
                    File file = new File(collageTempFolderPath + File.separator + "IMG3.jpeg");
                    try {
                        out_image = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    btm_reduced.compress(Bitmap.CompressFormat.JPEG, 100, out_image);
                    try {
                        out_image.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectImage3.setVisibility(View.GONE);
                    mainImage3.setVisibility(View.VISIBLE);

                    mainImage3.recycle();
                    mainImage3.setImage(ImageSource.uri(collageImagePaths[2]));

                }
            }
            else if (requestCode == requestCode4) {
                if (photoList != null) {
                    Bitmap btm_reduced = BitmapFactory.decodeFile(filePath);
                    if (btm_reduced == null) return;
                    FileOutputStream out_image = null;
                    String collageTempFolderName = ".pipcollagetemp";

                    String collageTempFolderPath = Environment.getExternalStorageDirectory() + File.separator + collageTempFolderName;
                    File collageTempFolder = new File(collageTempFolderPath);
                    if (!collageTempFolder.exists()) {
                        collageTempFolder.mkdir();
                    }
                    File file = new File(collageTempFolderPath + File.separator + "IMG4.jpeg");
                    try {
                        out_image = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    btm_reduced.compress(Bitmap.CompressFormat.JPEG, 100, out_image);
                    try {
                        out_image.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectImage4.setVisibility(View.GONE);
                    mainImage4.setVisibility(View.VISIBLE);

                    mainImage4.recycle();
                    mainImage4.setImage(ImageSource.uri(collageImagePaths[3]));

                }
            }
            else if (requestCode == requestCode5) {
                if (photoList != null) {
                    Bitmap btm_reduced = BitmapFactory.decodeFile(filePath);
                    if (btm_reduced == null) return;
                    FileOutputStream out_image = null;
                    String collageTempFolderName = ".pipcollagetemp";

                    String collageTempFolderPath = Environment.getExternalStorageDirectory() + File.separator + collageTempFolderName;
                    File collageTempFolder = new File(collageTempFolderPath);
                    if (!collageTempFolder.exists()) {
                        collageTempFolder.mkdir();
                    }
                    File file = new File(collageTempFolderPath + File.separator + "IMG5.jpeg");
                    try {
                        out_image = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    btm_reduced.compress(Bitmap.CompressFormat.JPEG, 100, out_image);
                    try {
                        out_image.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectImage5.setVisibility(View.GONE);
                    mainImage5.setVisibility(View.VISIBLE);

                    mainImage5.recycle();
                    mainImage5.setImage(ImageSource.uri(collageImagePaths[4]));

                }
            }
        }
    };
    /**
     * Handles the background photo picked from background category 0. Any code other than
     * blurRequestCode is ignored.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {

            selectedPhotos.clear();
            selectedPhotos.addAll(photoList);
            // Only the first photo is used, and the value of its a() is opened as a file below.
            String filePath = selectedPhotos.get(0).a();

            if (requestCode == blurRequestCode) {
                if (photoList != null) {
                    // NO_CACHE makes Picasso neither read nor store this bitmap in its memory
                    // cache. The photo replaces any colour or resource that blurImage showed
                    // before.
                    Picasso.with(getApplicationContext())
                            .load(new File(filePath))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImage);

                    // Marks the background as a photo, undoing the flag that a(int, int) set after
                    // a colour pick.
                    blurColorChanged = false;
                }
            }
        }
    };
    /**
     * Closes every card, clears every option list and hides the grids before the activity is
     * paused, so no half-open panel is left behind.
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
        // Clearing the lists without replacing the grid adapters is harmless here, because the
        // grids are hidden and any card that opens later reloads its own list.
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
    /**
     * Applies the same reset when the screen returns, for example from the gallery, FilterActivity
     * or the text editor, so the panel always shows closed cards.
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
        frameOptions.clear();
        frameItems.clear();
        overlayOptions.clear();
        overlayItems.clear();
        stickerOptions.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        // Runs after the reset, so the resumed screen starts with the panel closed.
        super.onResume();
    }

}
