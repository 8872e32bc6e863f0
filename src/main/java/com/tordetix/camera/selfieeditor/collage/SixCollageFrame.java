/*
 * Builds a six-photo collage on one of eight layouts, chosen by the "Position" intent extra.
 * LoadImagesTask passes each photo path from the "Path" extra, together with a fixed temp file, to
 * a helper on a background thread, and each SubsamplingScaleImageView slot then shows its temp
 * file. Four bottom cards open the background, overlay and sticker lists in the shared category
 * and item grids, or open TextFormatActivity, whose returned bitmap becomes a StickerView.
 * Long-pressing a slot offers edit, change, blur, delete and rotate; edits and new picks are
 * written back into that slot's temp file before the slot reloads it. Saving draws fullImageLayout
 * into one bitmap, writes it as a JPEG and passes the path to ShareActivitySingle.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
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

/**
 * Implements afzkl.development.colorpickerview.a.a.a_2 through the two a overrides further down.
 * Only the override that takes a dialog id and an int has a body, and it applies that int as the
 * background colour. The activity keeps all collage state in the fields below, and the UI thread
 * changes them from click, gesture, gallery and activity-result callbacks.
 */
public class SixCollageFrame extends AppCompatActivity implements
        afzkl.development.colorpickerview.a.a.a_2 {
    /**
     * Request code sent with the background pick in showFrameList. blurLoadCallback loads the
     * picked image only when its requestCode equals this value, 150. The field is static and not
     * final, so changing it here would change it for every instance.
     */
    private static int blurRequestCode = 150;
    /**
     * Eight collage layouts indexed by the "Position" extra in onCreate. A missing extra selects
     * index 0, and any value outside 0 to 7 throws ArrayIndexOutOfBoundsException before a view
     * exists. Every layout must define all ids looked up in bindViews, because later calls on
     * those fields assume the views exist.
     */
    public Integer[] layoutIds = new Integer[]{R.layout.six_collage_frame1, R.layout.six_collage_frame2,
            R.layout.six_collage_frame3, R.layout.six_collage_frame4,
            R.layout.six_collage_frame5, R.layout.six_collage_frame6, R.layout.six_collage_frame7,
            R.layout.six_collage_frame8};
    /**
     * textLayout is bound but only stickerLayout gets children in this class. Stickers and text
     * bitmaps are both added to stickerLayout as StickerView children.
     */
    FrameLayout textLayout, stickerLayout;
    /**
     * Each category has a card pair: 1 backgrounds, 2 overlays, 3 stickers, 4 text. The back
     * button and the unselect handlers check which select card is visible to work out which
     * category is open. cardSelect4 is only ever hidden.
     */
    LinearLayout cardSelect1, cardSelect2, cardSelect3, cardSelect4, cardUnselect1,
            cardUnselect2, cardUnselect3, cardUnselect4;
    LinearLayout bannerAdLayout;
    /**
     * Icon pairs that bounce with the jump animation when a category opens or closes. bigGearView
     * and smallGearView spin on processLayout while LoadImagesTask runs.
     */
    ImageView withoutTextStickerView, withTextStickerView, withoutTextBackgroundView,
            withTextBackgroundView, withoutTextOverlayView, withTextOverlayView, bigGearView, smallGearView;
    /**
     * Source photo paths from the "Path" extra. Entry i is paired with tempImagePaths[i], so this
     * array must hold at most six entries and must not be null when LoadImagesTask runs.
     */
    String[] imagePaths;
    /**
     * Last colour applied through a(int, int). It starts as transparent, before any colour is
     * chosen.
     */
    int backgroundColor = Color.TRANSPARENT;
    /**
     * Becomes true after a colour background is set and false after a gallery image is loaded as
     * the background.
     */
    Boolean blurChanged = false;
    /**
     * onBackPressed shows its save prompt only while this is false.
     */
    Boolean isSaved = false;
    ImageView backgroundBlurView;
    RelativeLayout fullImageLayout, processLayout;
    Toolbar toolbar;
    Animation stickerAnim, backgroundAnim, overlayAnim, cardAnim;
    /**
     * Full display height in pixels, read once in onCreate. dispatchTouchEvent uses it to move a
     * tap into the coordinates of a vertically centred sticker layer.
     */
    int screenHeight;
    ThemeConfig themeConfig;
    ImageLoader imageLoader;
    GalleryCropOptions pickerOptions;
    FunctionConfig functionConfig;
    /**
     * Per-slot request codes, 1000 to 6000, assigned in onCreate. imagePickCallback compares the
     * incoming requestCode with each one to decide which temp file and slot to fill. They are
     * boxed Integers that are unboxed in those comparisons, so they must be set before any pick
     * result arrives.
     */
    Integer pickRequest1, pickRequest2, pickRequest3, pickRequest4, pickRequest5, pickRequest6;
    /**
     * The six zoomable photo slots. Slot k always shows tempImagePaths[k-1]. When it is empty or
     * deleted, it is hidden and selectImageViewk is shown instead.
     */
    SubsamplingScaleImageView mainImage1, mainImage2, mainImage3, mainImage4,
            mainImage5, mainImage6;
    /**
     * Rebuilt before every gallery launch from the same imageLoader, themeConfig and
     * functionConfig, then passed to GalleryFinal.init just before GalleryFinal.a.
     */
    CoreConfig galleryRequest;
    private ImageView blurImageView, selectImageView1, selectImageView2,
            selectImageView3, selectImageView4, selectImageView5, selectImageView6, overlayImageView, backButton;
    private TwoWayGridView categoryGrid;
    /**
     * Scratch list that both gallery callbacks clear and then refill from resultList. Only its
     * first entry is ever read, so a multi-photo result still fills a single slot or background.
     */
    private List<PhotoInfo> selectedPhotos;
    private TwoWayGridView itemGrid;
    /**
     * Scratch references that the list builders reuse. Each loop iteration assigns a new object,
     * so after a build these fields hold the last item created.
     */
    GridItem frameItem, stickerItem, overlayItem;
    CollageOption frameSticker, stickerOption, overlaySticker;
    /**
     * Backing lists for the two shared grids. The *Items lists hold category icons for
     * categoryGrid, and the matching option lists hold entries for itemGrid. The itemGrid click
     * handlers index the option lists by grid position, so a list must hold the same entries its
     * adapter was built from.
     */
    private ArrayList<GridItem> frameItems = new ArrayList<>();
    private ArrayList<CollageOption> frameStickers = new ArrayList<>();
    private ArrayList<GridItem> overlayItems = new ArrayList<>();
    private ArrayList<CollageOption> overlayStickers = new ArrayList<>();
    private ArrayList<GridItem> stickerItems = new ArrayList<>();
    private ArrayList<CollageOption> stickerOptions = new ArrayList<>();
    /**
     * One fixed file per slot, by index, under .pipcollagetemp on external storage. Every load,
     * edit and pick writes to these names, so each session overwrites the previous session's
     * files, and blur and edit read the slot's current file from here.
     */
    String[] tempImagePaths = new String[]{
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG5.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG6.jpeg"};
    TextView idTextView;
    /**
     * StickerViews currently on stickerLayout. Entries are added when a sticker or a text bitmap
     * is placed and removed by each view's delete listener. clearStickerFocus and the hit test in
     * dispatchTouchEvent walk this list.
     */
    List<StickerView> stickers = new ArrayList<>();
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;

    /**
     * Turns slot position, 0 to 5, by another 90 degrees through setOrientation, wrapping at 360:
     * 270 becomes (270 + 90) % 360 = 0. Only the view's orientation changes; the temp file is
     * untouched. A position outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    private void rotateImage(int position) {
        SubsamplingScaleImageView selectedMainImage;
        SubsamplingScaleImageView[] mainImages = new SubsamplingScaleImageView[6];
        mainImages[0] = mainImage1;
        mainImages[1] = mainImage2;
        mainImages[2] = mainImage3;
        mainImages[3] = mainImage4;
        mainImages[4] = mainImage5;
        mainImages[5] = mainImage6;
        selectedMainImage = mainImages[position];
        selectedMainImage.setOrientation((selectedMainImage.getOrientation() + 90) % 360);

    }

    /**
     * Wires the back button and the eight category cards. An unselect-card tap opens its category:
     * it shows that select card, resets every other card to unselected, shows categoryGrid filled
     * by the matching list method, and clears sticker focus. A select-card tap closes its category
     * and hides both grids.
     */
    private void bindClickListeners() {
        // Returns from an item list to the category list of whichever category has its select card
        // visible. The list method is run again because it reinstalls the category adapter and
        // both grid click listeners. When no select card is visible, the tap does nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showFrameList();
                } else if (cardSelect2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayList();
                } else if (cardSelect3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerList();
                }
            }
        });
        // Closing backgrounds also makes unselect cards 2 to 4 visible, so the bottom bar returns
        // to its default state with no category open.
        cardSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withoutTextBackgroundView.startAnimation(backgroundAnim);
                cardSelect1.setVisibility(View.GONE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });
        // Closing overlays: the same reset as the background close, with the overlay icon
        // bouncing.
        cardSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withoutTextOverlayView.startAnimation(overlayAnim);
                cardSelect2.setVisibility(View.GONE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });
        // Closing stickers: the same reset, with the sticker icon bouncing.
        cardSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withoutTextStickerView.startAnimation(stickerAnim);
                cardSelect3.setVisibility(View.GONE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);


            }
        });
        // Opening backgrounds. If another category's select card is showing, its icon bounces
        // first as that category closes. The later calls then hide every other select card, so
        // only the background category stays open.
        cardUnselect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    withoutTextOverlayView.startAnimation(overlayAnim);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    withoutTextStickerView.startAnimation(stickerAnim);
                }
                // withTextBackgroundView bounces when the category opens;
                // withoutTextBackgroundView bounces when the cardSelect1 handler closes it.
                withTextBackgroundView.startAnimation(backgroundAnim);
                cardUnselect1.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Replaces categoryGrid's adapter and the click listeners of both grids, so from
                // now on an itemGrid tap indexes frameStickers.
                showFrameList();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();

            }
        });
        // Opening overlays. Both overlay icons bounce, and the background or sticker icon also
        // bounces only if that category was open.
        cardUnselect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withoutTextOverlayView.startAnimation(overlayAnim);
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    withoutTextBackgroundView.startAnimation(backgroundAnim);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    withoutTextStickerView.startAnimation(stickerAnim);
                }
                withTextOverlayView.startAnimation(overlayAnim);
                cardUnselect2.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayList();
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });
        // Opening stickers. showStickerList gives itemGrid a handler that adds a StickerView
        // instead of replacing an image.
        cardUnselect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withTextStickerView.startAnimation(stickerAnim);
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    withoutTextBackgroundView.startAnimation(backgroundAnim);
                }
                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    withoutTextOverlayView.startAnimation(overlayAnim);
                }

                cardUnselect3.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerList();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });
        // The text card waits for its bounce to end before it acts. The listener is attached after
        // startAnimation, which still works because onAnimationEnd arrives on a later frame. Each
        // tap replaces the listener on the shared cardAnim.
        cardUnselect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardUnselect4.startAnimation(cardAnim);
                cardAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hides the item list and shows the category list only when both grids are
                        // visible; otherwise the grids keep their current visibility.
                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        // Every category is closed before TextFormatActivity opens with request
                        // code 1. onActivityResult turns that activity's result into a sticker.
                        cardUnselect2.setVisibility(View.VISIBLE);
                        cardUnselect3.setVisibility(View.VISIBLE);
                        cardUnselect1.setVisibility(View.VISIBLE);
                        cardSelect2.setVisibility(View.GONE);
                        cardSelect3.setVisibility(View.GONE);
                        cardSelect1.setVisibility(View.GONE);
                        openTextFormat();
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
     * Looks up every view field from the inflated layout. It must run after setContentView and
     * before bindClickListeners, LoadImagesTask or any listener setup, because all of those use
     * these fields.
     */
    private void bindViews() {
        mainImage1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImage2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        mainImage3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        mainImage4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        mainImage5 = (SubsamplingScaleImageView) findViewById(R.id.img_main5);
        mainImage6 = (SubsamplingScaleImageView) findViewById(R.id.img_main6);
        blurImageView = (ImageView) findViewById(R.id.img_blur);
        selectImageView1 = (ImageView) findViewById(R.id.img_main_select1);
        selectImageView2 = (ImageView) findViewById(R.id.img_main_select2);
        selectImageView3 = (ImageView) findViewById(R.id.img_main_select3);
        selectImageView4 = (ImageView) findViewById(R.id.img_main_select4);
        selectImageView5 = (ImageView) findViewById(R.id.img_main_select5);
        selectImageView6 = (ImageView) findViewById(R.id.img_main_select6);
        overlayImageView = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        cardSelect1 = (LinearLayout) findViewById(R.id.card_view_select1);
        cardSelect2 = (LinearLayout) findViewById(R.id.card_view_select2);
        cardSelect3 = (LinearLayout) findViewById(R.id.card_view_select3);
        cardSelect4 = (LinearLayout) findViewById(R.id.card_view_select4);
        cardUnselect1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardUnselect2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        cardUnselect3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        cardUnselect4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundBlurView = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearView = (ImageView) findViewById(R.id.bigGear);
        smallGearView = (ImageView) findViewById(R.id.smallGear);
        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAd);
        withoutTextStickerView = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        withTextStickerView = (ImageView) findViewById(R.id.ImageWithTextSticker);
        withoutTextBackgroundView = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        withTextBackgroundView = (ImageView) findViewById(R.id.ImageWithTextBackground);
        withoutTextOverlayView = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        withTextOverlayView = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Starts loading the interstitial. It is called only from the last slot's onImageLoaded, so
     * the isAdLoaded checks on exit see a loaded ad only after that point.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * Save path for the menu item. It clears sticker focus, renders fullImageLayout to a bitmap,
     * writes that bitmap as a quality 100 JPEG under PIPCollage, asks the media scanner to index
     * it, opens ShareActivitySingle with the path and finishes this activity. The interstitial is
     * shown after finish only if it had already loaded.
     */
    private void saveCollage() {
        clearStickerFocus();
        try {
            // captureView needs a laid-out view, because a zero width or height makes
            // Bitmap.createBitmap throw IllegalArgumentException, and that exception is not caught
            // here.
            Bitmap bmp = captureView(fullImageLayout);
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

            // Names have one-second resolution, so two saves in the same second share a name and
            // the later one overwrites the earlier. The PIPCollage folder is made if missing. If
            // the file can't be opened, FileOutputStream throws FileNotFoundException, which is
            // printed, and nothing else happens.
            String fileName = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf.format(date) + ".jpeg";
            new File(fileName).getParentFile().mkdirs();
            FileOutputStream op = new FileOutputStream(fileName);
            // The stream is closed only after compress returns. An IOException from close skips
            // the scan, toast, share screen and finish.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, op);
            op.close();
            File file = new File(fileName);
            // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the scanner to index just this
            // new JPEG, so gallery apps can list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG)
                    .show();
            // The share screen receives the absolute path under the "ImagePath" extra; this
            // activity then finishes.
            Intent openshareintent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            openshareintent.putExtra("ImagePath", fileName);
            startActivity(openshareintent);
            finish();
            if (interstitialAd.isAdLoaded())
                interstitialAd.show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills categoryGrid with one icon per backgroundCategoryIcons entry, each id set to its index
     * as a string, and installs listeners for both grids. Category 0 launches a gallery pick with
     * blurRequestCode. Category 1 shows a dialog from the colorpickerview package. Categories 2
     * and 3 fill itemGrid with frame options and show it in place of categoryGrid.
     */
    private void showFrameList() {
        // Both lists are cleared first, so running this again from the back button or a card tap
        // rebuilds the icons instead of appending duplicates.
        frameItems.clear();
        frameStickers.clear();
        for (int i = 0; i < CollageResources.backgroundCategoryIcons.length; i++) {
            frameItem = new GridItem();
            frameItem.setIcon(CollageResources.backgroundCategoryIcons[i]);
            frameItem.setAvailable(true);
            frameItem.setId("" + i);
            frameItems.add(frameItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), frameItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                idTextView = (TextView) view.findViewById(R.id.IDText);
                // Cleared on each category tap, so the chosen category's options replace the
                // previous set rather than extending it.
                frameStickers.clear();

                if (position == 0)        //Background image from the gallery
                {
                    // Like every pick site in this class, it rebuilds the config and calls
                    // GalleryFinal.init before launching. The result reaches blurLoadCallback
                    // tagged with blurRequestCode, 150.
                    galleryRequest = new CoreConfig.Builder(
                            getApplicationContext(), imageLoader, themeConfig)
                            .setFunctionConfig(functionConfig)
                            .setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                    GalleryFinal.init(galleryRequest);
                    GalleryFinal.a(blurRequestCode, functionConfig, blurLoadCallback);
                } else if (position == 1)//Background Color
                {
                    // The factory a receives 0, null, null, Color.BLACK and true as shown. The
                    // dialog is then styled with the AppCompat light dialog theme and shown with
                    // fragment tag "d".
                    afzkl.development.colorpickerview.a.a colorPickerDialog = afzkl.development.colorpickerview.a.a
                            .a(0, null, null, Color.BLACK, true);
                    colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    colorPickerDialog.show(getFragmentManager(), "d");
                } else if (position == 2)
                {
                    // The two frame sets differ only in type "0" or "1" and their resource arrays.
                    // backgroundImagesN needs at least as many entries as backgroundThumbnailsN.
                    for (int i = 0; i < CollageResources.backgroundThumbnails1.length; i++) {
                        // Each option pairs a thumbnail shown in itemGrid with the full image set
                        // on tap, both taken from index i of the matching resource arrays.
                        frameSticker = new CollageOption();
                        frameSticker.setCategory("0");
                        frameSticker.setAvailable(true);
                        frameSticker.setThumbnail(CollageResources.backgroundThumbnails1[i]);
                        frameSticker.setImage(CollageResources.backgroundImages1[i]);
                        frameStickers.add(frameSticker);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    // Shows itemGrid in place of categoryGrid, with the back button for returning
                    // to the categories.
                    itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), frameStickers));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3)
                {
                    for (int i = 0; i < CollageResources.backgroundThumbnails2.length; i++) {
                        frameSticker = new CollageOption();
                        frameSticker.setCategory("1");
                        frameSticker.setAvailable(true);
                        frameSticker.setThumbnail(CollageResources.backgroundThumbnails2[i]);
                        frameSticker.setImage(CollageResources.backgroundImages2[i]);
                        frameStickers.add(frameSticker);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), frameStickers));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // Clears any drawable on blurImageView, then sets the tapped option's full image resource.
        // A colour applied earlier through a(int, int) stays as the view's background colour
        // behind the image.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                if (frameStickers.get(position).isAvailable()) {
                    blurImageView.setImageDrawable(null);
                    blurImageView.setImageResource(frameStickers.get(position).getImage());
                }
            }
        });
    }

    /**
     * Same pattern for overlays. Position 0 puts R.drawable.none into overlayImageView. Positions
     * 1 and 2 list options from the first and second resource pairs. Tapping an option sets
     * overlayImageView to that option's image. Each overlayImagesN needs at least as many entries
     * as overlayThumbnailsN.
     */
    private void showOverlayList() {
        overlayItems.clear();
        overlayStickers.clear();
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
                idTextView = (TextView) view.findViewById(R.id.IDText);
                // Cleared per category tap, so the selected overlay set replaces the last one.
                overlayStickers.clear();

                if (position == 0) //No overlay
                {
                    // Position 0 builds no options, so overlayStickers stays empty and
                    // categoryGrid stays visible.
                    overlayImageView.setImageResource(R.drawable.none);
                } else if (position == 1)
                {
                    for (int i = 0; i < CollageResources.overlayThumbnails1.length; i++) {
                        overlaySticker = new CollageOption();
                        overlaySticker.setCategory("0");
                        overlaySticker.setAvailable(true);
                        overlaySticker.setThumbnail(CollageResources.overlayThumbnails1[i]);
                        overlaySticker.setImage(CollageResources.overlayImages1[i]);
                        overlayStickers.add(overlaySticker);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), overlayStickers));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2)
                {
                    for (int i = 0; i < CollageResources.overlayThumbnails2.length; i++) {
                        overlaySticker = new CollageOption();
                        overlaySticker.setCategory("1");
                        overlaySticker.setAvailable(true);
                        overlaySticker.setAvailable(true);
                        overlaySticker.setThumbnail(CollageResources.overlayThumbnails2[i]);
                        overlaySticker.setImage(CollageResources.overlayImages2[i]);
                        overlayStickers.add(overlaySticker);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), overlayStickers));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Indexes overlayStickers by grid position, which lines up because itemGrid's adapter was
        // built from this same list.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                if (overlayStickers.get(position).isAvailable()) {
                    overlayImageView.setImageResource(overlayStickers.get(position).getImage());
                }
            }
        });
    }

    /**
     * Sticker categories 0 and 1 list options from stickerThumbnails1 and stickerThumbnails2, with
     * full images from stickerImages1 and stickerImages2. Tapping an option adds a new StickerView
     * to stickerLayout rather than replacing an image, so repeated taps stack repeated stickers.
     */
    private void showStickerList() {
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
                idTextView = (TextView) view.findViewById(R.id.IDText);
                stickerOptions.clear();

                if (position == 0)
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
                    }
                } else if (position == 1)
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
                    }
                }
            }
        });

        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Other stickers are unfocused first, so only the new sticker keeps the focus the
                // StickerView starts with.
                clearStickerFocus();
                StickerView stickerView = new StickerView(getApplicationContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayout.addView(stickerView, params);
                // The watermark is decoded from the option's resource at full size on the UI
                // thread.
                stickerView.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerOptions.get(position).getImage()));
                stickers.add(stickerView);

                // Keeps the stickers list in step with views the user deletes, so the focus loops
                // and hit tests stop seeing them.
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
     * Marks every tracked sticker non-focusable. It runs before a capture, before a new sticker or
     * text is placed, and on category changes; dispatchTouchEvent then gives focus back to the
     * sticker that was touched.
     */
    private void clearStickerFocus() {
        for (StickerView sticker : stickers) {
            sticker.setFocusable(false);
        }
    }


    /**
     * Draws v, with all its children, through a Canvas into a new ARGB_8888 bitmap of v's current
     * size, so the result matches what is on screen now. The BitmapDrawable wrap returns that same
     * bitmap from getBitmap. Memory use is width × height × 4 bytes: 1080 × 1080 is about 4.7 MB.
     */
    public Bitmap captureView(View v) {
        Bitmap screenShot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenShot);
        v.draw(c);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), screenShot);
        Bitmap bitmap = drawable.getBitmap();
        return bitmap;
    }

    /**
     * Request code 1 sends the result to the sticker branch of onActivityResult. The fade pair
     * replaces the default activity transition.
     */
    public void openTextFormat() {
        Intent TextActivity = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(TextActivity, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Required by the implemented interface; this override takes no action.
     */
    @Override
    public void a(int dialogId) {

    }

    /**
     * The drawable is removed first, because a gallery or frame image set earlier would otherwise
     * cover the new background colour. backgroundColor remembers the value.
     */
    @Override
    public void a(int dialogId, int color) {
        blurImageView.setImageDrawable(null);
        blurImageView.setBackgroundColor(color);
        backgroundColor = color;
        blurChanged = true;
    }

    /**
     * Long-press menu for slot position 0 to 5. The switch maps items by index: 0 Edit, 1 Change,
     * 2 blur background, 3 Delete, 4 Rotate. Reordering the labels therefore needs the same change
     * in the cases.
     */
    public void showImageOptions(final int position) {
        List<String> options = new ArrayList<String>();
        options.add("Edit");
        options.add("Change");
        options.add("Set as blur background");
        options.add("Delete");
        options.add("Rotate");

        final CharSequence[] opt = options.toArray(new String[options.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(SixCollageFrame.this);
        builder.setTitle("Choose Option");
        builder.setItems(opt, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    // Edit opens FilterActivity on the slot's temp file with request code 11 plus
                    // the position; slot index 2 uses 13. onActivityResult maps codes 11 to 16
                    // back to the same temp file and slot.
                    case 0:
                        if (position == 0) {
                            Intent filterActivityIntent1 = new Intent(getApplicationContext(), FilterActivity.class);
                            filterActivityIntent1.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(filterActivityIntent1, 11);
                        } else if (position == 1) {
                            Intent filterActivityIntent2 = new Intent(getApplicationContext(), FilterActivity.class);
                            filterActivityIntent2.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(filterActivityIntent2, 12);
                        } else if (position == 2) {
                            Intent filterActivityIntent3 = new Intent(getApplicationContext(), FilterActivity.class);
                            filterActivityIntent3.putExtra("image", tempImagePaths[2]);
                            startActivityForResult(filterActivityIntent3, 13);
                        } else if (position == 3) {
                            Intent filterActivityIntent4 = new Intent(getApplicationContext(), FilterActivity.class);
                            filterActivityIntent4.putExtra("image", tempImagePaths[3]);
                            startActivityForResult(filterActivityIntent4, 14);
                        } else if (position == 4) {
                            Intent filterActivityIntent5 = new Intent(getApplicationContext(), FilterActivity.class);
                            filterActivityIntent5.putExtra("image", tempImagePaths[4]);
                            startActivityForResult(filterActivityIntent5, 15);
                        } else if (position == 5) {
                            Intent filterActivityIntent6 = new Intent(getApplicationContext(), FilterActivity.class);
                            filterActivityIntent6.putExtra("image", tempImagePaths[5]);
                            startActivityForResult(filterActivityIntent6, 16);
                        }
                        break;
                    // Change starts a new gallery pick under the slot's own pickRequest code.
                    // imagePickCallback writes the chosen photo into the matching temp file and
                    // shows the slot again.
                    case 1:
                        if (position == 0) {
                            galleryRequest = new CoreConfig.Builder(getApplicationContext(),
                                    imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true))
                                    .build();
                            GalleryFinal.init(galleryRequest);
                            GalleryFinal.a(pickRequest1, functionConfig, imagePickCallback);
                        } else if (position == 1) {
                            galleryRequest = new CoreConfig.Builder(getApplicationContext(),
                                    imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true))
                                    .build();
                            GalleryFinal.init(galleryRequest);
                            GalleryFinal.a(pickRequest2, functionConfig, imagePickCallback);
                        } else if (position == 2) {
                            galleryRequest = new CoreConfig.Builder(getApplicationContext(),
                                    imageLoader, themeConfig).setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new GalleryCropOptions(false, true))
                                    .build();
                            GalleryFinal.init(galleryRequest);
                            GalleryFinal.a(pickRequest3, functionConfig, imagePickCallback);
                        } else if (position == 3) {
                            galleryRequest = new CoreConfig.Builder(getApplicationContext(),
                                    imageLoader, themeConfig).setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new GalleryCropOptions(false, true))
                                    .build();
                            GalleryFinal.init(galleryRequest);
                            GalleryFinal.a(pickRequest4, functionConfig, imagePickCallback);
                        } else if (position == 4) {
                            galleryRequest = new CoreConfig.Builder(getApplicationContext(),
                                    imageLoader, themeConfig).setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new GalleryCropOptions(false, true))
                                    .build();
                            GalleryFinal.init(galleryRequest);
                            GalleryFinal.a(pickRequest5, functionConfig, imagePickCallback);
                        } else if (position == 5) {
                            galleryRequest = new CoreConfig.Builder(getApplicationContext(),
                                    imageLoader, themeConfig).setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new GalleryCropOptions(false, true))
                                    .build();
                            GalleryFinal.init(galleryRequest);
                            GalleryFinal.a(pickRequest6, functionConfig, imagePickCallback);
                        }
                        break;
                    // Blur loads the slot's temp file into blurImageView through a Picasso
                    // BlurTransformation. MemoryPolicy.NO_CACHE skips the memory cache, so a temp
                    // file rewritten under the same name is read again instead of being served
                    // from cache.
                    case 2:
                        blurImageView.setImageDrawable(null);
                        Picasso.with(getApplicationContext())
                                .load(new File(tempImagePaths[position]))
                                .transform(new BlurTransformation(getApplicationContext(), 5,
                                        5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImageView);

                        break;
                    // Delete hides the slot and shows its picker view. The temp file stays on disk
                    // until the next pick for that slot overwrites it.
                    case 3:
                        if (position == 0) {
                            mainImage1.setVisibility(View.GONE);
                            selectImageView1.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            mainImage2.setVisibility(View.GONE);
                            selectImageView2.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            mainImage3.setVisibility(View.GONE);
                            selectImageView3.setVisibility(View.VISIBLE);
                        } else if (position == 3) {
                            mainImage4.setVisibility(View.GONE);
                            selectImageView4.setVisibility(View.VISIBLE);
                        } else if (position == 4) {
                            mainImage5.setVisibility(View.GONE);
                            selectImageView5.setVisibility(View.VISIBLE);
                        } else if (position == 5) {
                            mainImage6.setVisibility(View.GONE);
                            selectImageView6.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Rotate changes only the slot view's orientation. The saved collage still
                    // shows the rotation, because saving captures the views.
                    case 4:
                        rotateImage(position);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * On each ACTION_DOWN, it picks which sticker gets focus before normal dispatch. Every event
     * is still passed to super, so stickers, slots and grids receive their touches as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // shift the touch point into the sticker layer's coordinates
            y -= (screenHeight / 2) - (stickerLayout.getHeight() / 2);
            // Each sticker whose content rect holds the point in turn gets sole focus and is
            // brought to front, so where stickers overlap, the last hit in list order ends focused
            // and on top. A tap that hits no sticker leaves focus unchanged. With screenHeight
            // 1920 and a 1080-high sticker layer, a tap at y 1000 becomes 1000 − (960 − 540) =
            // 580.
            for (StickerView sticker : stickers) {
                if (sticker.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    sticker.setFocusable(true);
                    sticker.bringToFront();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled text, edit or pick changes nothing. Code
     * 1 is the text screen, code 10 sets blurImageView from an "ImageUri" extra, and codes 11 to
     * 16 are FilterActivity edits for slots 1 to 6.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    clearStickerFocus();
                    // The text arrives as encoded image bytes under the "Bitmap" extra. If the
                    // bytes do not decode, bm is null and no sticker is added, but the bottom bar
                    // below is still reset.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    Bitmap bm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    if (bm != null) {
                        StickerView stickerView = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        stickerLayout.addView(stickerView, params);
                        stickerView.setWaterMark(bm);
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
                    // Returning from text closes every category and empties all grid lists, the
                    // same reset onPause and onResume perform.
                    cardUnselect1.setVisibility(View.VISIBLE);
                    cardUnselect2.setVisibility(View.VISIBLE);
                    cardUnselect3.setVisibility(View.VISIBLE);
                    cardUnselect4.setVisibility(View.VISIBLE);
                    frameStickers.clear();
                    frameItems.clear();
                    overlayStickers.clear();
                    overlayItems.clear();
                    stickerOptions.clear();
                    stickerItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    blurImageView.setImageDrawable(null);
                    blurImageView.setImageURI(uri);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    // Slot 1: the edited file's path comes from the "ImageUri" extra. That path
                    // and tempImagePaths[0] go to the cn.finalteam helper, and the slot reloads
                    // the temp file even if that call threw.
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    String fname = uri.getPath();
                    File file = new File(fname);
                    String inputPath = tempImagePaths[0];
                    File output = new File(inputPath);
                    try {
                        cn.finalteam.a.b.a_2.a(file, output);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            } else if (requestCode == 12) {
                if (resultCode == RESULT_OK) {
                    // Slot 2 follows the same steps with tempImagePaths[1] and mainImage2. Codes
                    // 13 to 16 below do the same for slots 3 to 6 with indexes 2 to 5.
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    String fname = uri.getPath();
                    File file = new File(fname);
                    String inputPath = tempImagePaths[1];
                    File output = new File(inputPath);
                    try {
                        cn.finalteam.a.b.a_2.a(file, output);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            } else if (requestCode == 13) {
                if (resultCode == RESULT_OK) {
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    String fname = uri.getPath();
                    File file = new File(fname);
                    String inputPath = tempImagePaths[2];
                    File output = new File(inputPath);
                    try {
                        cn.finalteam.a.b.a_2.a(file, output);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            } else if (requestCode == 14) {
                if (resultCode == RESULT_OK) {
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    String fname = uri.getPath();
                    File file = new File(fname);
                    String inputPath = tempImagePaths[3];
                    File output = new File(inputPath);
                    try {
                        cn.finalteam.a.b.a_2.a(file, output);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage4.setImage(ImageSource.uri(tempImagePaths[3]));
                }
            } else if (requestCode == 15) {
                if (resultCode == RESULT_OK) {
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    String fname = uri.getPath();
                    File file = new File(fname);
                    String inputPath = tempImagePaths[4];
                    File output = new File(inputPath);
                    try {
                        cn.finalteam.a.b.a_2.a(file, output);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage5.setImage(ImageSource.uri(tempImagePaths[4]));
                }
            } else if (requestCode == 16) {
                if (resultCode == RESULT_OK) {
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    String fname = uri.getPath();
                    File file = new File(fname);
                    String inputPath = tempImagePaths[5];
                    File output = new File(inputPath);
                    try {
                        cn.finalteam.a.b.a_2.a(file, output);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage6.setImage(ImageSource.uri(tempImagePaths[5]));
                }
            }
        }
    }

    /**
     * Back never calls super here; the activity closes only through the dialog's buttons. Exit
     * finishes without saving. Save runs the same capture and write as saveCollage, then turns the
     * same dialog into a success prompt that offers Share or Not now. While isSaved is true, back
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        if (!isSaved) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {

                            clearStickerFocus();
                            Bitmap bmp = captureView(fullImageLayout);
                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

                            final String fileName = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf.format(date) + ".jpeg";
                            new File(fileName).getParentFile().mkdirs();
                            // A failure to open the output file returns here and leaves the
                            // warning dialog showing as it was.
                            FileOutputStream op = null;
                            try {
                                op = new FileOutputStream(fileName);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                return;
                            }
                            // compress runs after the stream opens; a close failure is only
                            // logged, and the steps after it still run.
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, op);
                            try {
                                op.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File file = new File(fileName);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG)
                                    .show();
                            // The open dialog is reused: its title, texts, listeners and alert
                            // type change in place instead of a second dialog opening.
                            sDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            sDialog.cancel();
                                            Intent openshareintent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            openshareintent.putExtra("ImagePath", fileName);
                                            startActivity(openshareintent);
                                            finish();
                                            // The interstitial is shown after finish only if it
                                            // has loaded; otherwise the user just leaves.
                                            if (interstitialAd.isAdLoaded())
                                                interstitialAd.show();
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            finish();
                                            if (interstitialAd.isAdLoaded())
                                                interstitialAd.show();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);


                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            finish();
                            if (interstitialAd.isAdLoaded())
                                interstitialAd.show();
                        }
                    })
                    .show();
        }
    }

    /**
     * Handles the background gallery pick. On success, the a() value of the first photo is loaded
     * by Picasso as a file into blurImageView, skipping the memory cache. On failure, the
     * library's message is shown as a short toast.
     */
    private GalleryFinal.OnHanlderResultCallback blurLoadCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int reqeustCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            // Only the first picked photo is used.
            String imagePath = selectedPhotos.get(0).a();
            if (requestCode == blurRequestCode) {
                if (resultList != null) {
                    Picasso.with(getApplicationContext()).load(new File(imagePath))
                            .memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImageView);
                    blurChanged = false;
                }
            }
        }
    };
    /**
     * Handles slot picks. requestCode is matched against pickRequest1 to pickRequest6 to choose
     * slot k. The photo is decoded, written as a quality 100 JPEG to .pipcollagetemp/IMGk.jpeg,
     * and shown in place of the picker view. If the file does not decode, or the temp file cannot
     * be opened, the method returns early and the slot stays as it was.
     */
    private GalleryFinal.OnHanlderResultCallback imagePickCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int reqeustCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String imagePath = selectedPhotos.get(0).a();
            if (requestCode == pickRequest1) {
                if (resultList != null) {
                    // The full photo is decoded into memory here before it is re-encoded into the
                    // slot's temp file.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) return;
                    // mkdir creates only the last folder, .pipcollagetemp, so the storage root
                    // must already exist.
                    String PATH = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dir = new File(PATH);
                    if (!dir.exists())
                        dir.mkdir();
                    File file = new File(PATH + File.separator + "IMG1.jpeg");
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImageView1.setVisibility(View.GONE);
                    mainImage1.setVisibility(View.VISIBLE);
                    // recycle drops the slot's previous image and state, so setImage reads the
                    // rewritten temp file from scratch.
                    mainImage1.recycle();
                    mainImage1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            } else if (requestCode == pickRequest2) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) return;
                    String PATH = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dir = new File(PATH);
                    if (!dir.exists())
                        dir.mkdir();
                    File file = new File(PATH + File.separator + "IMG2.jpeg");
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImageView2.setVisibility(View.GONE);
                    mainImage2.setVisibility(View.VISIBLE);
                    mainImage2.recycle();
                    mainImage2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            } else if (requestCode == pickRequest3) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) return;
                    String PATH = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dir = new File(PATH);
                    if (!dir.exists())
                        dir.mkdir();
                    File file = new File(PATH + File.separator + "IMG3.jpeg");
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImageView3.setVisibility(View.GONE);
                    mainImage3.setVisibility(View.VISIBLE);
                    mainImage3.recycle();
                    mainImage3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            } else if (requestCode == pickRequest4) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) return;
                    String PATH = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dir = new File(PATH);
                    if (!dir.exists())
                        dir.mkdir();
                    File file = new File(PATH + File.separator + "IMG4.jpeg");
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImageView4.setVisibility(View.GONE);
                    mainImage4.setVisibility(View.VISIBLE);
                    mainImage4.recycle();
                    mainImage4.setImage(ImageSource.uri(tempImagePaths[3]));
                }
            } else if (requestCode == pickRequest5) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) return;
                    String PATH = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dir = new File(PATH);
                    if (!dir.exists())
                        dir.mkdir();
                    File file = new File(PATH + File.separator + "IMG5.jpeg");
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImageView5.setVisibility(View.GONE);
                    mainImage5.setVisibility(View.VISIBLE);
                    mainImage5.recycle();
                    mainImage5.setImage(ImageSource.uri(tempImagePaths[4]));
                }
            } else if (requestCode == pickRequest6) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) return;
                    String PATH = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dir = new File(PATH);
                    if (!dir.exists())
                        dir.mkdir();
                    File file = new File(PATH + File.separator + "IMG6.jpeg");
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImageView6.setVisibility(View.GONE);
                    mainImage6.setVisibility(View.VISIBLE);
                    mainImage6.recycle();
                    mainImage6.setImage(ImageSource.uri(tempImagePaths[5]));
                }
            }
        }
    };

    /**
     * The window feature and fullscreen flags are set before super.onCreate and setContentView,
     * which requestWindowFeature requires. After inflation, views are bound, listeners wired, ads
     * built, and LoadImagesTask started. The pick codes and gallery configs are assigned later in
     * this method, but before any tap can use them, because onCreate finishes on the UI thread
     * before touches are handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // "Position" selects the layout; layoutIds gives the allowed range.
        setContentView(layoutIds[getIntent().getIntExtra("Position", 0)]);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        bindViews();
        bindClickListeners();
        AdSettings.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
        // Ad placement ids come from string resources. The banner joins the layout now but loads
        // only when the last slot's image loads.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.ad_interstial));
        bannerAdView = new AdView(getApplicationContext(), getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        bannerAdLayout.addView(bannerAdView);
        // Must be set before LoadImagesTask runs, because both its background step and its
        // post-execute step read it.
        imagePaths = getIntent().getStringArrayExtra("Path");
        backgroundBlurView.setImageResource(CollageResources.defaultBackground);
        // Screen height is read once here for the sticker hit-test offset in dispatchTouchEvent.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        // tapping the background layer clears sticker focus
        backgroundBlurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearStickerFocus();
            }
        });
        // copy the chosen photos to the temp folder in the background
        new LoadImagesTask().execute();

        // One code per slot, read by imagePickCallback to decide which temp file and slot a pick
        // fills.
        pickRequest1 = 1000;
        pickRequest2 = 2000;
        pickRequest3 = 3000;
        pickRequest4 = 4000;
        pickRequest5 = 5000;
        pickRequest6 = 6000;
        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();
        // All select cards start hidden, so the bottom bar opens with no category active; onResume
        // repeats this.
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        // The theme and function configs built here are reused by every gallery launch in this
        // class.
        themeConfig = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent).d(R.color.transpent).b(R.color.transpent).a(R.color.white).g(R.color.transpent)
                .c(Color.BLACK)
                .build();

        imageLoader = new GalleryImageLoader();
        pickerOptions = new GalleryCropOptions(false, true);
        functionConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .build();
        // Each card group gets its own Animation from the same jump resource, so bounces in
        // different groups do not share state. cardAnim also carries the text card's end listener.
        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        cardAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        // Each empty slot's picker view starts a gallery pick under its own slot code, and the
        // result returns to imagePickCallback.
        selectImageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryRequest = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                GalleryFinal.init(galleryRequest);
                GalleryFinal.a(pickRequest1, functionConfig, imagePickCallback);
            }
        });
        selectImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryRequest = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                GalleryFinal.init(galleryRequest);
                GalleryFinal.a(pickRequest2, functionConfig, imagePickCallback);
            }
        });
        selectImageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryRequest = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                GalleryFinal.init(galleryRequest);
                GalleryFinal.a(pickRequest3, functionConfig, imagePickCallback);
            }
        });
        selectImageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryRequest = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                GalleryFinal.init(galleryRequest);
                GalleryFinal.a(pickRequest4, functionConfig, imagePickCallback);
            }
        });
        selectImageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryRequest = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                GalleryFinal.init(galleryRequest);
                GalleryFinal.a(pickRequest5, functionConfig, imagePickCallback);
            }
        });
        selectImageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryRequest = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig).setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                GalleryFinal.init(galleryRequest);
                GalleryFinal.a(pickRequest6, functionConfig, imagePickCallback);
            }
        });

        // One GestureDetector per slot turns a long press into showImageOptions with that slot's
        // index, 0 to 5.
        GestureDetector singleTapDetector1=new GestureDetector(SixCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(0);
            }});
        GestureDetector singleTapDetector2=new GestureDetector(SixCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(1);
            }});
        GestureDetector singleTapDetector3=new GestureDetector(SixCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(2);
            }});
        GestureDetector singleTapDetector4=new GestureDetector(SixCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(3);
            }});
        GestureDetector singleTapDetector5=new GestureDetector(SixCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(4);
            }});
        GestureDetector singleTapDetector6=new GestureDetector(SixCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(5);
            }});

        // The listener returns the detector's result. When that result is false, the slot's own
        // onTouchEvent also runs, so pan and zoom keep working alongside the long press.
        mainImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return singleTapDetector1.onTouchEvent(event);
            }
        });
        mainImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return singleTapDetector2.onTouchEvent(event);
            }
        });
        mainImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return singleTapDetector3.onTouchEvent(event);
            }
        });
        mainImage4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return singleTapDetector4.onTouchEvent(event);
            }
        });
        mainImage5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return singleTapDetector5.onTouchEvent(event);
            }
        });
        mainImage6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return singleTapDetector6.onTouchEvent(event);
            }
        });
    }

    /**
     * Inflates R.menu.save; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * Save consumes the event; any other item, home included, goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bubbleUp;

        switch (item.getItemId()) {
            case R.id.save:
                saveCollage();
                bubbleUp = false;
                break;
            default:
                bubbleUp = super.onOptionsItemSelected(item);
        }
        return bubbleUp;
    }

    /**
     * Leaving the screen, including trips to the gallery, filter or text screens, shows every
     * unselect card, empties all grid lists and hides both grids, so nothing stale is showing on
     * return.
     */
    @Override
    protected void onPause() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        stickerOptions.clear();
        frameItems.clear();
        overlayStickers.clear();
        overlayItems.clear();
        stickerItems.clear();
        frameStickers.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Runs after onCreate and on every return from a launched screen. It also hides all select
     * cards, so any open category is closed and must be reopened from its card.
     */
    @Override
    protected void onResume() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        stickerOptions.clear();
        frameItems.clear();
        overlayStickers.clear();
        overlayItems.clear();
        stickerItems.clear();
        frameStickers.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Loads the starting photos. onPreExecute shows the spinning-gear layer, and doInBackground
     * passes each "Path" entry with its temp file to the cn.finalteam helper off the UI thread.
     * onPostExecute then points slot i at tempImagePaths[i] for each given path and hides that
     * slot's picker view. Slots beyond the number of paths are left untouched.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * These arrays are filled when the task object is created, so the slot fields must already
         * be bound; onCreate creates the task after bindViews.
         */
        SubsamplingScaleImageView mainImageViews[] = new SubsamplingScaleImageView[]{mainImage1, mainImage2, mainImage3, mainImage4, mainImage5, mainImage6};
        ImageView selectImageViews[] = new ImageView[]{selectImageView1, selectImageView2, selectImageView3, selectImageView4, selectImageView5, selectImageView6};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.rotate_clockwise);
            Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.rotate_anticlockwise);

            bigGearView.startAnimation(anim);
            smallGearView.startAnimation(anim2);

        }

        @Override
        protected Void doInBackground(Void... sUrl) {
            // An entry that fails is logged and skipped. Its slot is still pointed at the temp
            // file in onPostExecute, and that file may then hold an older photo or nothing.
            for (int i = 0; i < imagePaths.length; i++) {
                String inputPath = imagePaths[i];
                File input = new File(inputPath);
                String imagePath = tempImagePaths[i];
                File output = new File(imagePath);
                try {
                    cn.finalteam.a.b.a_2.a(input, output);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            for (int i = 0; i < selectImageViews.length; i++) {
                if (i < imagePaths.length) {
                    mainImageViews[i].setImage(ImageSource.uri(tempImagePaths[i]));
                    mainImageViews[i].setVisibility(View.VISIBLE);
                    selectImageViews[i].setVisibility(View.GONE);
                    // Only the last filled slot gets this listener. Its onImageLoaded() is the one place that
                    // hides the progress layer and loads both ads. With an empty Path array no
                    // slot gets it, so the progress layer stays up and no ad loads.
                    if (i == imagePaths.length - 1) {
                        mainImageViews[i]
                                .setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {

                                    @Override
                                    public void onReady() {

                                    }

                                    @Override
                                    public void onImageLoaded() {
                                        bigGearView.clearAnimation();
                                        smallGearView.clearAnimation();
                                        processLayout.setVisibility(View.GONE);
                                        bannerAdView.loadAd();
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
                                        // A load error runs the same code as a successful load, so
                                        // the gears stop and the ads load even when the last photo
                                        // fails.
                                        onImageLoaded();
                                    }
                                });
                    }
                }
            }
        }
    }
}
