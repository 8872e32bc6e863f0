/*
 * Builds a one-photo collage. onCreate picks a frame layout from the "Position" extra, and
 * CopyImageTask passes the photo at the "Path" extra and tempImagePath to a copy helper, then
 * shows tempImagePath in a zoomable view. The user can then set a background (blurred photo,
 * gallery picture, colour or preset image), an overlay, picture stickers and text stickers. Four
 * option cards share categoryGrid and itemGrid, and each load method replaces both adapters and
 * click listeners, so the card opened last decides what an itemGrid tap does. Stickers are
 * StickerView children of stickerLayout, tracked in the stickers list. Their focus is cleared
 * before every capture of fullImageLayout into a timestamped JPEG, which is then offered to
 * ShareActivitySingle.
 */
package com.tordetix.camera.selfieeditor.collage;

import android.app.Activity;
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
 * Implements the interface whose two a methods near the end of the class receive calls; a(int,
 * int) stores the colour it is given.
 */
public class OneCollageFrame extends AppCompatActivity implements afzkl.development.colorpickerview.a.a.a_2 {
    /**
     * Zoomable view of tempImagePath. A long press opens the options dialog, and "Delete" hides it
     * so that mainSelectView shows in its place.
     */
    SubsamplingScaleImageView mainImage;
    /**
     * Root of everything that is saved: captureView draws this layout, so any view outside it
     * never reaches the JPEG.
     */
    RelativeLayout fullImageLayout;
    /**
     * These are instance fields, so they refer to the views bound by this instance of
     * this activity.
     */
    private ImageView mainSelectView, overlayView;
    /**
     * Container for the blur background. onCreate hides it when blurByFrame is false for the
     * chosen Position.
     */
    RelativeLayout backgroundLayout;
    /**
     * Card icons that play their jump animation when a card opens or closes; each category has an
     * icon for the closed card and one for the open card.
     */
    ImageView stickerWithoutTextView, stickerWithTextView, backgroundWithoutTextView, backgroundWithTextView, overlayWithoutTextView, overlayWithTextView;
    /**
     * Background layer behind the photo. It is filled by the blurred photo, a gallery pick, a
     * preset frame image, a picked colour or a request-10 result.
     */
    private ImageView backButton, blurView;
    /**
     * Request code for background picks. blurCallback acts only on this value, which keeps it
     * apart from galleryRequestCode (1000) used for replacing the photo.
     */
    private static int blurRequestCode = 150;
    /**
     * Four separate Animation objects loaded from the same resource, so a listener set on cardAnim
     * does not affect the other cards' animations.
     */
    Animation stickerAnim, cardAnim, backgroundAnim, overlayAnim;

    /**
     * stickerLayout hosts every StickerView. Its height is also used in dispatchTouchEvent to turn
     * screen y into layout y.
     */
    FrameLayout textLayout, stickerLayout;
    /**
     * Set to 1000 in onCreate. galleryCallback ignores any result whose request code differs from
     * this value.
     */
    Integer galleryRequestCode;
    /**
     * Gallery theme, loader and feature config are built once in onCreate and reused for every
     * picker launch; gallerySession is rebuilt from them each time the picker opens.
     */
    ThemeConfig galleryTheme;
    ImageLoader galleryImageLoader;
    GalleryCropOptions galleryOptions;
    FunctionConfig galleryFeatures;
    CoreConfig gallerySession;
    /**
     * Holds the last picker result. Both callbacks clear it, refill it from the result list and
     * read only its first entry.
     */
    private List<PhotoInfo> galleryItems;
    /**
     * Shows CollageResources.defaultBackground. A tap on it only clears sticker focus, which
     * deselects every sticker.
     */
    ImageView backgroundBlurView;
    /**
     * categoryGrid lists the categories of the open card, and itemGrid lists the items of one
     * category. The frame, overlay and sticker cards all reuse these two grids.
     */
    private TwoWayGridView categoryGrid, itemGrid;
    /**
     * Scratch references that each loop iteration overwrites while it builds a tile list; only the
     * lists keep the objects.
     */
    CollageOption frameTile, overlayTile, stickerTile;
    TextView selectedIdText;
    /**
     * Each category has an Items list feeding categoryGrid and a Tiles list feeding itemGrid.
     * itemGrid handlers index the Tiles list by tap position, so a Tiles list must match the
     * adapter it was given.
     */
    private ArrayList<GridItem> frameItems = new ArrayList<>();
    private ArrayList<CollageOption> frameTiles = new ArrayList<>();
    private ArrayList<GridItem> overlayItems = new ArrayList<>();
    private ArrayList<CollageOption> overlayTiles = new ArrayList<>();
    private ArrayList<GridItem> stickerItems = new ArrayList<>();
    private ArrayList<CollageOption> stickerTiles = new ArrayList<>();
    /**
     * Scratch references reused by the category loops, in the same way as the tiles above.
     */
    GridItem frameItem, overlayItem, stickerItem;
    /**
     * Each category has an open ("select") card and a closed ("unselect") card. The click handlers
     * show exactly one of each pair, and a visible select card means that category is open.
     */
    LinearLayout frameSelectCard, overlaySelectCard, stickerSelectCard, textSelectCard;
    LinearLayout frameUnselectCard, overlayUnselectCard, stickerUnselectCard, textUnselectCard;
    /**
     * Working copy of the photo in a hidden folder. CopyImageTask, galleryCallback and request-11
     * results all write this path, and FilterActivity is given it to edit.
     */
    String tempImagePath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp"
            + File.separator + "IMG1.jpeg";
    /**
     * Indexed by the same "Position" extra as frameLayouts; both arrays hold 8 entries and must
     * stay the same length. For example, Position 2 gives false: backgroundLayout is hidden, no
     * automatic blur is drawn, and a long press opens showStickerOptions.
     */
    Boolean[] blurByFrame = {true, true, false, false, true, false, false, true};
    /**
     * Stickers now on screen. Picks from itemGrid and text results add to it, and each sticker's
     * delete listener removes it.
     */
    List<StickerView> stickers = new ArrayList<>();
    ImageView bigGearView, smallGearView;
    /**
     * Busy overlay with two rotating gears, shown from onPreExecute until the main image reports
     * that it has loaded.
     */
    RelativeLayout processLayout;
    /**
     * backgroundColor holds the last picked colour. screenHeight is the display height in pixels,
     * used for the touch offset in dispatchTouchEvent.
     */
    int backgroundColor = 0, screenHeight;
    /**
     * hasBackgroundColor becomes true after a colour pick and false after a gallery background.
     * blurEnabled comes from blurByFrame. While exitPromptDisabled is true, onBackPressed does
     * nothing at all.
     */
    Boolean hasBackgroundColor = false, blurEnabled, exitPromptDisabled = false;
    Toolbar toolbar;
    String sourcePath;
    LinearLayout bannerAdLayout;
    /**
     * The interstitial is loaded only after the main image reports that it has loaded, and it is
     * shown only if isAdLoaded is true when the activity finishes.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    /**
     * Frame layouts indexed by the "Position" extra, which defaults to 0. A value outside 0..7
     * throws ArrayIndexOutOfBoundsException in onCreate.
     */
    public Integer[] frameLayouts = {R.layout.one_collage_frame1, R.layout.one_collage_frame2,
            R.layout.one_collage_frame3, R.layout.one_collage_frame4, R.layout.one_collage_frame5,
            R.layout.one_collage_frame6, R.layout.one_collage_frame7, R.layout.one_collage_frame8};

    /**
     * Wires the back button and the eight cards. It reads view fields, so onCreate calls it after
     * bindViews.
     */
    private void bindCardClicks() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns from itemGrid to the categories of whichever card is open, reloading
                // them so the adapter and listeners are fresh. With no card open, the tap does
                // nothing.
                if (frameSelectCard.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadFrameCategory();
                } else if (overlaySelectCard.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadOverlayCategory();
                } else if (stickerSelectCard.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadStickerCategory();
                }
            }
        });
        // Tapping an open card closes it: every closed card shows again and both grids and the
        // back button hide.
        frameSelectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundWithoutTextView.startAnimation(backgroundAnim);
                frameSelectCard.setVisibility(View.GONE);
                frameUnselectCard.setVisibility(View.VISIBLE);
                overlayUnselectCard.setVisibility(View.VISIBLE);
                stickerUnselectCard.setVisibility(View.VISIBLE);
                textUnselectCard.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        overlaySelectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayWithoutTextView.startAnimation(overlayAnim);
                overlaySelectCard.setVisibility(View.GONE);
                overlayUnselectCard.setVisibility(View.VISIBLE);
                overlayUnselectCard.setVisibility(View.VISIBLE);
                stickerUnselectCard.setVisibility(View.VISIBLE);
                textUnselectCard.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        stickerSelectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerWithoutTextView.startAnimation(stickerAnim);
                stickerSelectCard.setVisibility(View.GONE);
                stickerUnselectCard.setVisibility(View.VISIBLE);
                overlayUnselectCard.setVisibility(View.VISIBLE);
                stickerUnselectCard.setVisibility(View.VISIBLE);
                textUnselectCard.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Opens the frame card and closes the others. Only cards that are currently open play
        // their closing animation.
        frameUnselectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (overlaySelectCard.getVisibility() == View.VISIBLE) {
                    overlayWithoutTextView.startAnimation(overlayAnim);
                }
                if (stickerSelectCard.getVisibility() == View.VISIBLE) {
                    stickerWithoutTextView.startAnimation(stickerAnim);
                }
                backgroundWithTextView.startAnimation(backgroundAnim);
                frameUnselectCard.setVisibility(View.GONE);
                frameSelectCard.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Reinstalls the frame adapter and listeners, so from now on itemGrid taps index
                // frameTiles.
                loadFrameCategory();
                overlayUnselectCard.setVisibility(View.VISIBLE);
                stickerUnselectCard.setVisibility(View.VISIBLE);
                textUnselectCard.setVisibility(View.VISIBLE);
                overlaySelectCard.setVisibility(View.GONE);
                stickerSelectCard.setVisibility(View.GONE);
                textSelectCard.setVisibility(View.GONE);
                // Drops sticker focus so that no sticker stays selected while the options are in
                // use.
                clearStickerFocus();
            }
        });

        // Opens the overlay card in the same way as the frame card; afterwards itemGrid taps index
        // overlayTiles.
        overlayUnselectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayWithoutTextView.startAnimation(overlayAnim);
                if (frameSelectCard.getVisibility() == View.VISIBLE) {
                    backgroundWithoutTextView.startAnimation(backgroundAnim);
                }
                if (stickerSelectCard.getVisibility() == View.VISIBLE) {
                    stickerWithoutTextView.startAnimation(stickerAnim);
                }


                overlayWithTextView.startAnimation(overlayAnim);
                overlayUnselectCard.setVisibility(View.GONE);
                overlaySelectCard.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadOverlayCategory();
                frameUnselectCard.setVisibility(View.VISIBLE);
                stickerUnselectCard.setVisibility(View.VISIBLE);
                textUnselectCard.setVisibility(View.VISIBLE);
                frameSelectCard.setVisibility(View.GONE);
                stickerSelectCard.setVisibility(View.GONE);
                textSelectCard.setVisibility(View.GONE);
                clearStickerFocus();


            }
        });

        // Opens the sticker card; afterwards itemGrid taps add a new StickerView from
        // stickerTiles.
        stickerUnselectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerWithTextView.startAnimation(stickerAnim);
                if (frameSelectCard.getVisibility() == View.VISIBLE) {
                    backgroundWithoutTextView.startAnimation(backgroundAnim);
                }
                if (overlaySelectCard.getVisibility() == View.VISIBLE) {
                    overlayWithoutTextView.startAnimation(overlayAnim);
                }


                stickerUnselectCard.setVisibility(View.GONE);
                stickerSelectCard.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadStickerCategory();
                frameUnselectCard.setVisibility(View.VISIBLE);
                overlayUnselectCard.setVisibility(View.VISIBLE);
                textUnselectCard.setVisibility(View.VISIBLE);
                overlaySelectCard.setVisibility(View.GONE);
                frameSelectCard.setVisibility(View.GONE);
                textSelectCard.setVisibility(View.GONE);
                clearStickerFocus();

            }
        });

        // Plays cardAnim and does the real work in onAnimationEnd, so TextFormatActivity opens
        // only after the jump finishes. A new listener replaces the old one on each tap.
        textUnselectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textUnselectCard.startAnimation(cardAnim);
                cardAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The grids are reset only when both of them are visible.
                        if(itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE){
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        overlayUnselectCard.setVisibility(View.VISIBLE);
                        stickerUnselectCard.setVisibility(View.VISIBLE);
                        frameUnselectCard.setVisibility(View.VISIBLE);

                        stickerSelectCard.setVisibility(View.GONE);
                        overlaySelectCard.setVisibility(View.GONE);
                        frameSelectCard.setVisibility(View.GONE);
                        // The text screen is started with request code 1; onActivityResult turns
                        // the bitmap it returns into a sticker.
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
     * Called from onImageLoaded, so the interstitial starts loading only after the first image
     * event.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * Must run after setContentView. Each id has to exist in every frame layout, because
     * findViewById returns null for a missing id and later calls on that field would throw.
     */
    private void bindViews() {
        mainImage = (SubsamplingScaleImageView) findViewById(R.id.img_main);
        blurView = (ImageView) findViewById(R.id.img_blur);

        mainSelectView = (ImageView) findViewById(R.id.img_main_select);

        overlayView = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        backButton = (ImageView) findViewById(R.id.back);
        frameSelectCard = (LinearLayout) findViewById(R.id.card_view_select1);
        overlaySelectCard = (LinearLayout) findViewById(R.id.card_view_select2);
        stickerSelectCard = (LinearLayout) findViewById(R.id.card_view_select3);
        textSelectCard = (LinearLayout) findViewById(R.id.card_view_select4);
        frameUnselectCard = (LinearLayout) findViewById(R.id.card_view_unselect1);
        overlayUnselectCard = (LinearLayout) findViewById(R.id.card_view_unselect2);
        stickerUnselectCard = (LinearLayout) findViewById(R.id.card_view_unselect3);
        textUnselectCard = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundBlurView = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearView = (ImageView) findViewById(R.id.bigGear);
        smallGearView = (ImageView) findViewById(R.id.smallGear);
        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAd);
        stickerWithoutTextView = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerWithTextView = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundWithoutTextView = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundWithTextView = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayWithoutTextView = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayWithTextView = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Draws fullImageLayout into a JPEG under PIPCollage, named by the current second as
     * yyyy-MM-dd_HH-mm-ss.jpeg. Two saves in the same second share a name, and the later one
     * overwrites the earlier. The PIPCollage folder is made if missing. If the file can't be opened,
     * FileOutputStream throws FileNotFoundException, it is only printed, and the activity stays open.
     */
    private void saveCollage() {
        // Clears sticker focus so the stickers are drawn unfocused in the saved image.
        clearStickerFocus();
        try {
            Bitmap bitmap = captureView(fullImageLayout);
            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String sDirectoryPath = Environment.getExternalStorageDirectory() + "/PIPCollage/";
            String pathName = sDirectoryPath
                    + df.format(date) + ".jpeg";
            // The result of mkdirs is not checked; if the folder cannot be made, the
            // FileOutputStream below throws.
            new File(sDirectoryPath).mkdirs();
            FileOutputStream out = new FileOutputStream(pathName);
            // Quality 100 is the highest JPEG quality, so the capture is compressed as little as
            // possible.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            final File imgFile = new File(pathName);

            // The media scan broadcast lets gallery apps list the new file without waiting for a
            // rescan.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imgFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

        final Toast toast=     Toast.makeText(getApplicationContext(), "Image Saved in " + imgFile.getAbsolutePath()
                    , Toast.LENGTH_LONG);
            toast.show();
            // Hands the saved path to the share screen and finishes this activity. The
            // interstitial is shown only if it has finished loading.
            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);

            intent.putExtra("ImagePath", pathName);
            startActivity(intent);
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
     * Builds one category per backgroundCategoryIcons entry. Taps map as follows: 0 opens a
     * background gallery pick, 1 the colour dialog, 2 and 3 preset image lists; any higher index
     * does nothing.
     */
    private void loadFrameCategory() {
        frameItems.clear();
        frameTiles.clear();
        for (int i = 0; i < CollageResources.backgroundCategoryIcons.length; i++) {
            frameItem = new GridItem();
            frameItem.setIcon(CollageResources.backgroundCategoryIcons[i]);
            frameItem.setAvailable(true);
            // The id is the index as text, so the third icon gets "2".
            frameItem.setId(i + "");
            frameItems.add(frameItem);
        }

        // A new adapter on every call makes the grid show only the frame categories.
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), frameItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int i, long l) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                // Clearing first keeps frameTiles limited to the category just tapped, which the
                // itemGrid handler depends on.
                frameTiles.clear();
                if (i == 0) {
                    // The session is rebuilt and passed to GalleryFinal.init before GalleryFinal.a
                    // runs; every picker launch in this class uses this order. blurRequestCode and
                    // blurCallback are passed so the result is handled as a background.
                    gallerySession = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryTheme)
                            .setFunctionConfig(galleryFeatures)
                            .setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                    GalleryFinal.init(gallerySession);
                    GalleryFinal.a(blurRequestCode, galleryFeatures, blurCallback);
                } else if (i == 1) {
                    // Shows the colour picker fragment, built with Color.BLACK among its arguments
                    // and a light AppCompat dialog theme, under the tag "d".
                    afzkl.development.colorpickerview.a.a colorDialog =
                            afzkl.development.colorpickerview.a.a.a(0, null, null, Color.BLACK, true);
                    colorDialog.setStyle(android.app.DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    colorDialog.show(getFragmentManager(), "d");

                } else if (i == 2) {
                    // backgroundThumbnails1 and backgroundImages1 are parallel arrays, so the images
                    // array must be at least as long as the names array.
                    for (int j = 0; j < CollageResources.backgroundThumbnails1.length; j++) {
                        frameTile = new CollageOption();
                        frameTile.setCategory("0");
                        frameTile.setAvailable(true);
                        frameTile.setThumbnail(CollageResources.backgroundThumbnails1[j]);
                        frameTile.setImage(CollageResources.backgroundImages1[j]);
                        frameTiles.add(frameTile);

                    }
                    // For category 2 the grid switch follows the loop, so itemGrid shows even when
                    // the list is empty.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), frameTiles));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (i == 3) {
                    // The grid switch runs inside this loop, so it happens only when
                    // backgroundThumbnails2 has entries. Otherwise the category grid stays shown.
                    for (int j = 0; j < CollageResources.backgroundThumbnails2.length; j++) {
                        frameTile = new CollageOption();
                        frameTile.setCategory("1");
                        frameTile.setAvailable(true);
                        frameTile.setThumbnail(CollageResources.backgroundThumbnails2[j]);
                        frameTile.setImage(CollageResources.backgroundImages2[j]);
                        frameTiles.add(frameTile);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), frameTiles));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Position i indexes frameTiles, which holds exactly the tiles given to the current
        // itemGrid adapter.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int i, long l) {
                if (frameTiles.get(i).isAvailable() == true) {
                    // The drawable is cleared first, then the preset image is set as blurView's
                    // content, drawn over any colour set by a(int, int).
                    blurView.setImageDrawable(null);
                    blurView.setImageResource(frameTiles.get(i).getImage());
                }
            }
        });
    }

    /**
     * Overlay categories: tap 0 sets R.drawable.none on overlayView, and taps 1 and 2 list preset
     * overlays. Any higher index does nothing.
     */
    private void loadOverlayCategory() {
        overlayItems.clear();
        overlayTiles.clear();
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
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int i, long l) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                overlayTiles.clear();
                if (i == 0) {
                    // Category 0 sets R.drawable.none directly, with no item list and no grid
                    // switch.
                    overlayView.setImageResource(R.drawable.none);

                } else if (i == 1) {
                    // overlayThumbnails1 and overlayImages1 are parallel arrays. With no names, the item
                    // grid is never shown.
                    for (int j = 0; j < CollageResources.overlayThumbnails1.length; j++) {
                        overlayTile = new CollageOption();
                        overlayTile.setCategory("0");
                        overlayTile.setAvailable(true);
                        overlayTile.setThumbnail(CollageResources.overlayThumbnails1[j]);
                        overlayTile.setImage(CollageResources.overlayImages1[j]);
                        overlayTiles.add(overlayTile);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), overlayTiles));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (i == 2) {
                    // For category 2 the switch also runs inside the loop, so an empty
                    // overlayThumbnails2 leaves the category grid shown.
                    for (int j = 0; j < CollageResources.overlayThumbnails2.length; j++) {
                        overlayTile = new CollageOption();
                        overlayTile.setCategory("1");
                        overlayTile.setAvailable(true);
                        overlayTile.setThumbnail(CollageResources.overlayThumbnails2[j]);
                        overlayTile.setImage(CollageResources.overlayImages2[j]);
                        overlayTiles.add(overlayTile);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), overlayTiles));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Replaces overlayView's image with the tapped tile. overlayView sits inside
        // fullImageLayout only if the frame layout puts it there.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int i, long l) {
                if (overlayTiles.get(i).isAvailable() == true) {
                    overlayView.setImageResource(overlayTiles.get(i).getImage());
                }
            }
        });
    }

    /**
     * Sticker categories: taps 0 and 1 list stickers from the two resource arrays. Both grid
     * switches run inside their loops, so an empty array leaves the category grid shown.
     */
    private void loadStickerCategory() {
        stickerItems.clear();
        stickerTiles.clear();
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
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int i, long l) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                stickerTiles.clear();
                if (i == 0) {
                    for (int j = 0; j < CollageResources.stickerThumbnails1.length; j++) {
                        stickerTile = new CollageOption();
                        stickerTile.setCategory("0");
                        stickerTile.setAvailable(true);
                        stickerTile.setThumbnail(CollageResources.stickerThumbnails1[j]);
                        stickerTile.setImage(CollageResources.stickerImages1[j]);
                        stickerTiles.add(stickerTile);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), stickerTiles));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1", "1");
                    }
                } else if (i == 1) {
                    for (int j = 0; j < CollageResources.stickerThumbnails2.length; j++) {
                        stickerTile = new CollageOption();
                        stickerTile.setCategory("1");
                        stickerTile.setAvailable(true);
                        stickerTile.setThumbnail(CollageResources.stickerThumbnails2[j]);
                        stickerTile.setImage(CollageResources.stickerImages2[j]);
                        stickerTiles.add(stickerTile);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), stickerTiles));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2", "2");
                    }
                }
            }
        });
        // Each tap adds a new StickerView, so tapping the same item twice gives two independent
        // stickers.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int i, long l) {
                clearStickerFocus();
                StickerView stick = new StickerView(getApplicationContext());
                // The sticker fills stickerLayout, with rules that align its top and bottom to
                // that layout's id.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                lp.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayout.addView(stick, lp);
                // Decodes the full resource bitmap on the UI thread at every tap.
                stick.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerTiles.get(i).getImage()));
                stickers.add(stick);
                // Keeps the stickers list in step with the views, so deleted stickers no longer
                // get focus or hit-tests.
                stick.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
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
     * Marks every sticker unfocusable. dispatchTouchEvent then sets the one under the finger back
     * to focusable.
     */
    private void clearStickerFocus() {
        for (StickerView sticker : stickers) {
            sticker.setFocusable(false);
        }
    }

    /**
     * Draws view at its current size into a new ARGB_8888 bitmap and gives back that same bitmap.
     * A view that is not laid out has width or height 0, and createBitmap then throws
     * IllegalArgumentException.
     */
    public Bitmap captureView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return new BitmapDrawable(getResources(), b).getBitmap();
    }

    /**
     * Request code 1 routes the result to the text-sticker branch of onActivityResult; the fade
     * transition replaces the default one.
     */
    public void openTextFormat() {
        Intent intent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * The one-argument callback is left empty.
     */
    @Override
    public void a(int dialogId) {

    }

    /**
     * Stores color as the background colour and paints blurView with it. The drawable is cleared
     * first because an ImageView draws its drawable over its background, which would hide the
     * colour.
     */
    @Override
    public void a(int dialogId, int color) {
        blurView.setImageDrawable(null);
        blurView.setBackgroundColor(color);
        backgroundColor = color;
        hasBackgroundColor = true;
    }

    /**
     * Loads the photo off the UI thread. onPreExecute shows the gears, doInBackground passes the
     * sourcePath and tempImagePath Files to cn.finalteam.a.b.a_2.a, and onPostExecute points
     * mainImage at tempImagePath.
     */
    public class CopyImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // sourcePath comes from the "Path" extra; if it is missing, new File(null) throws
            // NullPointerException.
            String inputPath = sourcePath;
            File in = new File(inputPath);
            String outputPath = tempImagePath;
            File out = new File(outputPath);
            try {
                cn.finalteam.a.b.a_2.a(in, out);
            } catch (IOException e) {
                // A failed copy is only printed; onPostExecute still loads tempImagePath, which
                // may hold an earlier image or nothing.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Shows the image view and hides the placeholder before the load completes; the
            // listener below reacts once it has.
            mainImage.setImage(ImageSource.uri(tempImagePath));
            mainImage.setVisibility(View.VISIBLE);
            mainSelectView.setVisibility(View.GONE);
            mainImage.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {

                }

                @Override
                public void onPreviewLoadError(Exception e) {

                }

                @Override
                public void onImageLoaded() {
                    // Only frames with blurEnabled get the photo blurred into blurView
                    // automatically. NO_CACHE is used because tempImagePath keeps its name while
                    // its content changes.
                    if (blurEnabled) {
                        Picasso.with(getApplicationContext()).load(new File(tempImagePath)).transform(new BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurView);
                    }
                    // Stops the gears and hides the busy overlay, then starts loading both ads.
                    bigGearView.clearAnimation();
                    smallGearView.clearAnimation();
                    processLayout.setVisibility(View.GONE);
                    bannerAd.loadAd();
                    loadInterstitialAd();
                }

                @Override
                public void onImageLoadError(Exception e) {
                    // A load error takes the same path as success, so the busy overlay is removed
                    // either way.
                    onImageLoaded();
                }

                @Override
                public void onTileLoadError(Exception e) {

                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the overlay is visible for the whole
            // background step.
            processLayout.setVisibility(View.VISIBLE);
            Animation rotationAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation rotationAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearView.startAnimation(rotationAnim);
            smallGearView.startAnimation(rotationAnim2);
        }
    }

    /**
     * Long-press menu for frames with blur. The list order must match the switch cases: 0 Edit, 1
     * Change, 2 Set as blur background, 3 Delete, 4 Rotate.
     */
    public void showImageOptions(int position) {
        List<String> items = new ArrayList<String>();
        items.add("Edit");
        items.add("Change");
        items.add("Set as blur background");
        items.add("Delete");
        items.add("Rotate");

        CharSequence[] itemsCharSequenceArray = items.toArray(new String[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).
                setTitle("Choose Option");
        builder.setItems(itemsCharSequenceArray, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int item) {
                switch (item) {
                    case 0:
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        // FilterActivity edits the temp copy; its result comes back as request 11
                        // and replaces tempImagePath.
                        intent.putExtra("image", tempImagePath);
                        Log.e("Path ONE", "" + tempImagePath);
                        startActivityForResult(intent, 11);
                        break;

                    case 1:
                        // Change replaces the photo: galleryRequestCode sends the pick to
                        // galleryCallback, which rewrites tempImagePath.
                        gallerySession = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryTheme)
                                .setFunctionConfig(galleryFeatures)
                                .setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                        GalleryFinal.init(gallerySession);
                        GalleryFinal.a(galleryRequestCode, galleryFeatures, galleryCallback);
                        break;
                    case 2:
                        // Blurs the current temp photo into blurView, skipping Picasso's memory
                        // cache because the file name never changes.
                        blurView.setImageDrawable(null);
                        Picasso.with(getApplicationContext()).load(new File(tempImagePath)).transform(new BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurView);
                        break;

                    case 3:
                        // Delete only hides the photo and shows mainSelectView; the temp file
                        // stays, and tapping mainSelectView opens the picker.
                        mainImage.setVisibility(View.GONE);
                        mainSelectView.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                        // Turns the image a quarter turn; for example 270 becomes (270+90)%360 =
                        // 0, so four taps return to the start.
                        mainImage.setOrientation((mainImage.getOrientation() + 90) % 360);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Handles photo replacement: it decodes the first picked file, writes it again as JPEG to the
     * temp path and reloads mainImage.
     */
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderFailure(int i, String s) {
            // A picker failure shows its message s as a short toast.
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            galleryItems.clear();
            galleryItems.addAll(resultList);
            String imagePath;
            // Only the first picked photo is used; its a() value is treated as a file path.
            imagePath = galleryItems.get(0).a();
            if (requestCode == galleryRequestCode) {
                if (resultList != null) {
                    Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath);
                    // If the file cannot be decoded, the callback returns without changing
                    // anything.
                    if (bitmap1 == null) return;
                    FileOutputStream fos = null;
                    // This builds the same file as tempImagePath; the two paths must stay
                    // identical, or mainImage reloads a file that was never written.
                    String destinationPath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";

                    File dest = new File(destinationPath);
                    // mkdir makes only the last folder, which is enough because the external
                    // storage root already exists.
                    if (!dest.exists()) {
                        dest.mkdir();
                    }
                    File imageFile = new File(destinationPath + File.separator + "IMG1.jpeg");
                    try {
                        fos = new FileOutputStream(imageFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Re-encoding at quality 100 leaves a JPEG at the temp path whatever the
                    // source format was.
                    bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainSelectView.setVisibility(View.GONE);
                    mainImage.setVisibility(View.VISIBLE);
                    // recycle drops the previous image before the same URI is set again, so the
                    // view reads the file just written.
                    mainImage.recycle();
                    mainImage.setImage(ImageSource.uri(tempImagePath));

                }
            }
        }
    };

    /**
     * Handles background picks: the first picked image goes into blurView unblurred, and
     * hasBackgroundColor turns false because the colour is covered.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderFailure(int i, String s) {
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            galleryItems.clear();
            galleryItems.addAll(resultList);
            String imagePath;
            imagePath = galleryItems.get(0).a();
            if (requestCode == blurRequestCode) {
                if (resultList != null) {
                    Picasso.with(getApplicationContext()).load(new File(imagePath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurView);
                    hasBackgroundColor = false;
                }
            }
        }
    };
    /**
     * Long-press menu for frames without blur. It has no blur entry, so the indexes shift: 2 is
     * Delete and 3 is Rotate.
     */
    public void showStickerOptions(int position) {
        List<String> items = new ArrayList<String>();
        items.add("Edit");
        items.add("Change");
        items.add("Delete");
        items.add("Rotate");

        CharSequence[] itemsCharSequenceArray = items.toArray(new String[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).
                setTitle("Choose Option");
        builder.setItems(itemsCharSequenceArray, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int item) {
                switch (item) {
                    case 0:
                        // Edit works as in showImageOptions: FilterActivity receives tempImagePath
                        // and its result returns as request 11.
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image", tempImagePath);
                        Log.e("Path ONE", "" + tempImagePath);
                        startActivityForResult(intent, 11);
                        break;

                    case 1:
                        gallerySession = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryTheme)
                                .setFunctionConfig(galleryFeatures)
                                .setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                        GalleryFinal.init(gallerySession);
                        GalleryFinal.a(galleryRequestCode, galleryFeatures, galleryCallback);
                        break;
                    case 2:
                        // Delete only hides the photo view and shows the tap-to-pick placeholder.
                        mainImage.setVisibility(View.GONE);
                        mainSelectView.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        mainImage.setOrientation((mainImage.getOrientation() + 90) % 360);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Focuses the sticker under the touch; y is shifted by the sticker layout's offset from the screen centre.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            // Assumes stickerLayout is vertically centred on the screen. With screenHeight 1920
            // and a layout height of 1080, the offset is 960-540 = 420, so a touch at y=500
            // becomes 80.
            int y = (int) ev.getY() - (screenHeight / 2 - stickerLayout.getHeight() / 2);
            for (StickerView sticker : stickers) {
                // Every sticker whose content rectangle holds the point takes focus in turn, so
                // the last one in the list that matches ends up focused and on top.
                if (sticker.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    sticker.setFocusable(true);
                    sticker.bringToFront();
                }
            }
        }
        // The event is still passed on, so stickers and other views handle the touch as usual.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only RESULT_OK results are used. Request 1 adds a text sticker, 10 sets blurView from a URI,
     * and 11 copies the filtered photo over the temp file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    clearStickerFocus();
                    // The text screen must put a "Bitmap" byte array extra; without it,
                    // byteArray.length throws NullPointerException.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    // A byte array that does not decode adds no sticker, but the cards and grids
                    // below are still reset.
                    if (bitmap != null) {
                        StickerView stick = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        stickerLayout.addView(stick, lp);
                        stick.setWaterMark(bitmap);
                        stickers.add(stick);
                        stick.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onStickerDelete(StickerView stickerView) {
                                if (stickers.contains(stickerView)) {
                                    stickers.remove(stickerView);
                                }
                            }
                        });
                    }

                    // Closes every card and empties all lists, so the next card tap rebuilds its
                    // grids from scratch.
                    frameUnselectCard.setVisibility(View.VISIBLE);
                    overlayUnselectCard.setVisibility(View.VISIBLE);
                    stickerUnselectCard.setVisibility(View.VISIBLE);
                    textUnselectCard.setVisibility(View.VISIBLE);

                    frameItems.clear();
                    frameTiles.clear();
                    stickerTiles.clear();
                    stickerItems.clear();
                    overlayTiles.clear();
                    overlayItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == Activity.RESULT_OK) {
                    // The "ImageUri" extra is parsed and shown in blurView after its old drawable
                    // is cleared.
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    blurView.setImageDrawable(null);
                    blurView.setImageURI(uri);
                }
            }
            else if (requestCode == 11){
                if (resultCode == RESULT_OK) {
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    // Only the URI's path is used, so the extra must hold a file URI for the copy
                    // to find the source.
                    String filePath = uri.getPath();
                    File source = new File(filePath);
                    String outPutPath = tempImagePath;
                    File output = new File(outPutPath);
                    try {
                        cn.finalteam.a.b.a_2.a(source, output);
                    } catch (IOException ex3) {
                        ex3.printStackTrace();
                    }
                    // Reloads from the temp path; a failed copy, which is only printed, leaves the
                    // earlier image in the file.
                    mainImage.setImage(ImageSource.uri(tempImagePath));
                }
            }
        }
    }

    /**
     * super.onBackPressed is never called, so back leaves only through the dialog. "Save" writes
     * the collage, while "Exit" finishes without saving.
     */
    @Override
    public void onBackPressed() {
        if (!exitPromptDisabled)
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sweetAlertDialog) {

                            // This repeats the capture and write of saveCollage, but leaves this
                            // dialog open to offer sharing instead of jumping straight to the
                            // share screen.
                            clearStickerFocus();
                            Bitmap bitmap = captureView(fullImageLayout);
                            Date date = new Date();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            String sDirectoryPath = Environment.getExternalStorageDirectory() + "/PIPCollage/";
                            final String pathName = sDirectoryPath
                                    + df.format(date) + ".jpeg";
                            new File(sDirectoryPath).mkdirs();

                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(pathName);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                // If the file cannot be opened, the dialog stays in its warning
                                // state and nothing is written.
                                return;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            final File imgFile = new File(pathName);

                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(imgFile);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                            final Toast toast=Toast.makeText(getApplicationContext(), "Image Saved in " + imgFile.getAbsolutePath()
                                    , Toast.LENGTH_LONG);
                            toast.show();
                            // The same dialog is turned into a success dialog; its confirm button
                            // now opens the share screen and its cancel button just finishes.
                            sweetAlertDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            // The dialog is dismissed before the share screen
                                            // starts and this activity finishes.
                                            sweetAlertDialog.cancel();
                                            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            intent.putExtra("ImagePath", pathName);
                                            startActivity(intent);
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
                                            // "Not now" keeps the saved file and closes the
                                            // editor.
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
                            // Exit finishes without writing anything; unsaved edits are lost.
                            finish();

                            if (interstitialAd.isAdLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    })
                    .show();

    }

    /**
     * The order matters: requestWindowFeature has to run before setContentView, and bindViews and
     * bindCardClicks need the views the layout creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // The "Position" extra picks the frame layout and, below, the blur flag; a missing extra
        // falls back to 0.
        setContentView(frameLayouts[getIntent().getIntExtra("Position", 0)]);
        blurEnabled = blurByFrame[getIntent().getIntExtra("Position", 0)];

        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        bindViews();
        // Listeners can be set only now, after bindViews has filled the view fields.
        bindCardClicks();

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        interstitialAd = new InterstitialAd(getApplicationContext()
                , getResources().getString(R.string.ad_interstial));
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        // The banner is added to the layout here but loads only after the main image is ready.
        bannerAdLayout.addView(bannerAd);
        sourcePath = getIntent().getStringExtra("Path");
        galleryRequestCode = 1000;
        backgroundBlurView.setImageResource(CollageResources.defaultBackground);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // heightPixels is the display height in pixels, which dispatchTouchEvent uses to centre
        // touches on stickerLayout.
        screenHeight = displayMetrics.heightPixels;
        backgroundBlurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearStickerFocus();
            }
        });
        // Frames without blur hide the whole background container.
        if (blurByFrame[getIntent().getIntExtra("Position", 0)] == false) {
            backgroundLayout.setVisibility(View.GONE);
        }
        // The copy runs in the background while onCreate continues; the image appears once
        // onPostExecute and the load callbacks have run.
        new CopyImageTask().execute();
        // All cards start closed; onResume applies the same state again.
        frameSelectCard.setVisibility(View.GONE);
        overlaySelectCard.setVisibility(View.GONE);
        stickerSelectCard.setVisibility(View.GONE);
        textSelectCard.setVisibility(View.GONE);

        // galleryItems must exist before any picker result arrives, because both callbacks clear
        // it first.
        galleryItems = new ArrayList<>();
        galleryItems.clear();

        // The theme built here is passed to every CoreConfig created in this class.
        galleryTheme = new ThemeConfig.Builder()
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
        galleryOptions = new GalleryCropOptions(false, true);
        // The same feature config goes both into CoreConfig and into each GalleryFinal.a call.
        galleryFeatures = new FunctionConfig.Builder().d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .build();

        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        cardAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);


        // The placeholder opens the photo picker; its result goes to galleryCallback through
        // galleryRequestCode.
        mainSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryTheme)
                        .setFunctionConfig(galleryFeatures)
                        .setPauseOnScrollListener(new GalleryCropOptions(false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.a(galleryRequestCode, galleryFeatures, galleryCallback);
            }
        });

        // A long press on the photo opens the full options menu for blur frames and the shorter
        // one otherwise.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if (blurEnabled) {
                    showImageOptions(0);
                } else
                    showStickerOptions(0);
            }
        });
        mainImage.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Returns the detector's result; when it is false, the view's own touch handling,
                // such as panning and zooming, still runs.
                return gestureDetector.onTouchEvent(event);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the save action handled below.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.save:
                // Saving finishes the activity on success; returning false here skips the
                // superclass handling.
                saveCollage();
                return false;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes every card and empties all tile lists whenever the screen pauses, including when the
     * text or filter screen opens.
     */
    @Override
    protected void onPause() {
        frameUnselectCard.setVisibility(View.VISIBLE);
        overlayUnselectCard.setVisibility(View.VISIBLE);
        stickerUnselectCard.setVisibility(View.VISIBLE);
        textUnselectCard.setVisibility(View.VISIBLE);

        frameSelectCard.setVisibility(View.GONE);
        overlaySelectCard.setVisibility(View.GONE);
        stickerSelectCard.setVisibility(View.GONE);
        textSelectCard.setVisibility(View.GONE);

        frameTiles.clear();
        frameItems.clear();
        overlayTiles.clear();
        overlayItems.clear();
        stickerTiles.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // onActivityResult runs before onResume, so this reset repeats the one done after a text
        // sticker and leaves every card closed on return.
        frameUnselectCard.setVisibility(View.VISIBLE);
        overlayUnselectCard.setVisibility(View.VISIBLE);
        stickerUnselectCard.setVisibility(View.VISIBLE);
        textUnselectCard.setVisibility(View.VISIBLE);

        frameSelectCard.setVisibility(View.GONE);
        overlaySelectCard.setVisibility(View.GONE);
        stickerSelectCard.setVisibility(View.GONE);
        textSelectCard.setVisibility(View.GONE);

        frameTiles.clear();
        frameItems.clear();
        overlayTiles.clear();
        overlayItems.clear();
        stickerTiles.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }
}
