/*
 * Runs a two-photo collage editor: the launching intent's Position extra picks one of eight frame
 * layouts, and its Path extra supplies up to two image paths. ImageCopyTask passes each input path
 * with its slot's working file to a_2.a, then loads the working files into the two zoomable image
 * views and hides a spinning-gear overlay. A bottom bar of paired selected and unselected cards
 * switches between background, overlay, sticker and text tools, and the shared category and item
 * grids act for whichever tool opened last. Long-press menus, picker callbacks and
 * onActivityResult rewrite the working files and reload the views, and saving writes the whole
 * collage layout as a JPEG under PIPCollage.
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
import android.view.MenuInflater;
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
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.jess.ui.TwoWayGridView;
import com.jess.ui.TwoWayAdapterView;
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
import java.util.Iterator;
import java.util.List;

/**
 * Implements the two a callbacks of the a_2 interface; only the one taking a color int does any
 * work, setting the background layer.
 */
public class TwoCollageFrame extends AppCompatActivity implements afzkl.development.colorpickerview.a.a.a_2{


    ////////////////////////////////////
    //Layout id
    //////////////////////////////////
    RelativeLayout fullImageLayout;
    /**
     * Full-screen progress overlay, shown by ImageCopyTask before its background work and hidden
     * once the last loaded slot reports an image loaded or failed.
     */
    RelativeLayout processLayout;
    /**
     * The two gears spin in opposite directions while processLayout is up, and both animations are
     * cleared when it hides.
     */
    ImageView bigGear;
    ImageView smallGear;
    /**
     * Each tool has a selected card and an unselected card (1 background, 2 overlay, 3 sticker, 4
     * text), and the handlers show one of each pair and hide the other. At most one of cardSelect1
     * to cardSelect3 is visible after any handler runs.
     */
    LinearLayout cardSelect1;
    LinearLayout cardSelect2;
    LinearLayout cardSelect3;
    LinearLayout cardSelect4;
    LinearLayout cardUnselect1;
    LinearLayout cardUnselect2;
    LinearLayout cardUnselect3;
    LinearLayout cardUnselect4;
    /**
     * Hidden in onCreate for frames whose portrait flag is false, that is positions 0 to 2.
     */
    RelativeLayout backgroundLayout;
    /**
     * Starts with CollageResources.defaultBackground, and a tap on it drops focus from every
     * sticker.
     */
    ImageView backgroundBlurLayer;
    FrameLayout textLayout;
    /**
     * Parent of every StickerView. Its height feeds the vertical touch offset in
     * dispatchTouchEvent.
     */
    FrameLayout stickerLayout;
    LinearLayout bannerAdContainer;
    //////////Animation//////
    ImageView withoutTextStickerIcon;
    /**
     * The "with text" icons mostly animate when their tool opens, and the "without text" icons
     * when a tool closes or another tool takes over.
     */
    ImageView withTextStickerIcon;
    ImageView withoutTextBackgroundIcon;
    ImageView withTextBackgroundIcon;
    ImageView withoutTextOverlayIcon;
    ImageView withTextOverlayIcon;
    /**
     * All six animations load from the same anim_jump resource as separate instances, so a
     * listener set on gridAnim affects only the text card.
     */
    Animation backgroundAnim;
    Animation overlayAnim;
    Animation stickerAnim;
    Animation gridAnim;
    Animation extraAnim1;
    Animation extraAnim2;
    /**
     * Screen height in pixels from the default display, read once in onCreate and used only for
     * the sticker hit-test offset.
     */
    int screenHeight;

    //////////////METHODS/////////////

    private void bindViews() {
        // Must run after setContentView. The ids resolve against whichever of the eight frame
        // layouts was inflated, so each layout needs all of them or findViewById returns null and
        // later use throws.
        image1=((SubsamplingScaleImageView) findViewById(R.id.img_main1));
        image2=((SubsamplingScaleImageView) findViewById(R.id.img_main2));
        blurImage=((ImageView) findViewById(R.id.img_blur));
        mainSelect1=((ImageView) findViewById(R.id.img_main_select1));
        mainSelect2=((ImageView) findViewById(R.id.img_main_select2));
        overlayImage=((ImageView) findViewById(R.id.Overlay));
        categoryGrid=((TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory));
        itemGrid=((TwoWayGridView) findViewById(R.id.gridviewForBOSTItem));
        backButton=((ImageView) findViewById(R.id.back));
        fullImageLayout = ((RelativeLayout) findViewById(R.id.rlout_full_img));
        cardSelect1 = ((LinearLayout) findViewById(R.id.card_view_select1));
        cardSelect2 = ((LinearLayout) findViewById(R.id.card_view_select2));
        cardSelect3 = ((LinearLayout) findViewById(R.id.card_view_select3));
        cardSelect4 = ((LinearLayout) findViewById(R.id.card_view_select4));
        cardUnselect1 = ((LinearLayout) findViewById(R.id.card_view_unselect1));
        cardUnselect2 = ((LinearLayout) findViewById(R.id.card_view_unselect2));
        cardUnselect3 = ((LinearLayout) findViewById(R.id.card_view_unselect3));
        cardUnselect4 = ((LinearLayout) findViewById(R.id.card_view_unselect4));
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        bannerAdContainer = (LinearLayout) findViewById(R.id.BannerAd);
        withoutTextStickerIcon = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        withTextStickerIcon = (ImageView) findViewById(R.id.ImageWithTextSticker);
        withoutTextBackgroundIcon = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        withTextBackgroundIcon = (ImageView) findViewById(R.id.ImageWithTextBackground);
        withoutTextOverlayIcon = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        withTextOverlayIcon = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Dereferences the bound card fields at once, so it must follow bindViews. The animations it
     * starts are read only when a card is tapped, after onCreate has loaded them.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the open tool from its visible selected card and rebuilds that tool's
                // category grid. The show methods also rebind both grid listeners, so the item
                // grid acts for this tool again. If no selected card is visible, back does
                // nothing.
                if(cardSelect1.getVisibility()==View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showFrameCategories();
                }
                else
                if(cardSelect2.getVisibility()==View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                }
                else
                if(cardSelect3.getVisibility()==View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerCategories();

                }
            }
        });


        // Tapping an open tool's selected card collapses it: the card returns to its unselected
        // form, both grids and the back button hide, and the chosen background, overlay or
        // stickers stay in place.
        cardSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withoutTextBackgroundIcon.startAnimation(backgroundAnim);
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

        // Collapses the overlay tool the same way as the background tool above.
        cardSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withoutTextOverlayIcon.startAnimation(overlayAnim);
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

        // Collapses the sticker tool, leaving every placed sticker on the layer.
        cardSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withoutTextStickerIcon.startAnimation(stickerAnim);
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

        // Opens the background tool. Any other tool whose selected card is still visible plays its
        // closing animation first. Every other tool is then forced back to unselected and every
        // sticker loses focus while the grid is in use.
        cardUnselect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cardSelect2.getVisibility()==View.VISIBLE){
                    withoutTextOverlayIcon.startAnimation(overlayAnim);
                }
                if(cardSelect3.getVisibility()==View.VISIBLE){
                    withoutTextStickerIcon.startAnimation(stickerAnim);
                }
                withTextBackgroundIcon.startAnimation(backgroundAnim);
                cardUnselect1.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showFrameCategories();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // Opens the overlay tool with the same steps, closing the background or sticker tool if
        // either is open.
        cardUnselect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withoutTextOverlayIcon.startAnimation(overlayAnim);
                if(cardSelect1.getVisibility()==View.VISIBLE){withoutTextBackgroundIcon.startAnimation(backgroundAnim);}
                if(cardSelect3.getVisibility()==View.VISIBLE){withoutTextStickerIcon.startAnimation(stickerAnim);}
                withTextOverlayIcon.startAnimation(overlayAnim);
                cardUnselect2.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayCategories();
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // Opens the sticker tool, closing the background or overlay tool if either is open.
        cardUnselect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withTextStickerIcon.startAnimation(stickerAnim);
                if(cardSelect1.getVisibility()==View.VISIBLE){withoutTextBackgroundIcon.startAnimation(backgroundAnim);}
                if(cardSelect2.getVisibility()==View.VISIBLE){withoutTextOverlayIcon.startAnimation(overlayAnim);}
                cardUnselect3.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerCategories();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // The text tool acts only after its jump animation ends. setAnimationListener replaces any
        // listener from an earlier tap instead of adding one, so listeners do not pile up across
        // taps.
        cardUnselect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardUnselect4.startAnimation(gridAnim);
                gridAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Returns from an item list only when both grids report visible. The other
                        // tools then reset to unselected, and TextFormatActivity starts with
                        // request code 1, whose result onActivityResult turns into a sticker.
                        if(itemGrid.getVisibility()==View.VISIBLE && categoryGrid.getVisibility()==View.VISIBLE){
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        cardUnselect2.setVisibility(View.VISIBLE);
                        cardUnselect3.setVisibility(View.VISIBLE);
                        cardUnselect1.setVisibility(View.VISIBLE);
                        cardSelect2.setVisibility(View.GONE);
                        cardSelect3.setVisibility(View.GONE);
                        cardSelect1.setVisibility(View.GONE);
                        openTextFormatActivity();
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
     * Called from onImageLoaded once the initial images are ready. The loaded ad is shown later,
     * on save or exit, only if isAdLoaded reports true.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * Prepares and shows the launch images off the main thread. Its two array fields are filled
     * when the task is constructed, so it must be created after bindViews. Index i pairs an image
     * view, its placeholder, inputPaths[i] and savedImagePaths[i].
     */
    public class ImageCopyTask extends AsyncTask<Void,Integer,Void> {

        SubsamplingScaleImageView[] imageViews={image1,image2};
        ImageView[] selectViews={mainSelect1,mainSelect2};

        @Override
        protected Void doInBackground(Void... params) {
            // Precondition: inputPaths is non-null and holds at most two entries, because
            // savedImagePaths has two slots and a third path would index past it. An IOException
            // for one slot is printed and the loop moves on to the next slot.
            for (int i = 0; i < inputPaths.length; i++) {
                String inputImagePath = inputPaths[i];
                File inputFile = new File(inputImagePath);
                String outputFilePath = savedImagePaths[i];
                File outputFile = new File(outputFilePath);
                try {
                    cn.finalteam.a.b.a_2.a(inputFile,outputFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Walks both slots but loads only those with an input path. With one path, slot 0
            // shows working file 0 and slot 1 keeps its placeholder. With zero paths no listener
            // is set and the progress overlay stays up.
            for (int i = 0; i <selectViews.length; i++) {
                if(i<inputPaths.length){
                    imageViews[i].setImage(ImageSource.uri(savedImagePaths[i]));
                    imageViews[i].setVisibility(View.VISIBLE);
                    selectViews[i].setVisibility(View.GONE);
                    if(i==inputPaths.length-1){
                        // Carefully set the ImageEventLisener to listen when all the operation are over then clear all animaion and loading layout
                        imageViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onImageLoaded() {
                                // Hides the overlay and starts the banner and interstitial loads.
                                // bannerAd and interstitialAd must already exist, which onCreate
                                // ensures by building them before this task starts.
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
                                // A load error counts as finished, so a broken working file does
                                // not leave the progress overlay on screen.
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
            // The overlay becomes visible before doInBackground starts. The gear animations are
            // loaded fresh on each run.
            processLayout.setVisibility(View.VISIBLE);
            Animation clockwise = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_clockwise);
            Animation anticlockwise = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_anticlockwise);
            bigGear.startAnimation(clockwise);
            smallGear.startAnimation(anticlockwise);
        }
    }


    /**
     * Set from the Path extra in onCreate just before ImageCopyTask runs.
     */
    String [] inputPaths;//Contain all the required path and it stored in savedImagePaths[]

    /**
     * Copied from framePortraitFlags for the chosen frame and unboxed in the long-press handlers
     * to pick the menu with or without the blur entry.
     */
    Boolean portraitMode;
    private void rotateImage(int numOfImage) {
        SubsamplingScaleImageView[] imageViews={image1,image2};
        // numOfImage must be 0 or 1. Adds 90 degrees modulo 360, so an orientation of 270 becomes
        // (270 + 90) % 360 = 0 and the image cycles through the four quarter turns.
        imageViews[numOfImage].setOrientation((imageViews[numOfImage].getOrientation()+90)%360);

    }

    private void saveCollage(){
        // Focus is dropped before the capture, so no sticker is drawn in its focused state.
        clearStickerFocus();
        try {
            // The bitmap has the layout's current pixel size, so the saved JPEG matches what is on
            // screen, including background, overlay and stickers.
            Bitmap destop = captureView(fullImageLayout);
            Date dNow = new Date();
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The file name has one-second resolution, so two saves within the same second write
            // the same path. The PIPCollage folder is made if missing. If the file can't be opened,
            // the stream throws, and the catch leaves the user on this screen without a toast.
            String filePath = Environment.getExternalStorageDirectory()+"/PIPCollage/"+ft.format(dNow)+".jpeg";
            new File(filePath).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(filePath);
            // Quality 100 is the top JPEG setting. close must run before the media scan is
            // requested, so the scanner sees the complete file.
            destop.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            File imgFile = new  File(filePath);
            // The scan broadcast asks the system media scanner to index the new file so galleries
            // can list it.
            Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(imgFile));
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + imgFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
            // The share screen receives the path under ImagePath. This activity finishes, and the
            // interstitial shows only if it has already loaded; otherwise the flow goes on without
            // an ad.
            Intent n = new Intent(getApplicationContext(),ShareActivitySingle.class);
            n.putExtra("ImagePath",filePath);
            startActivity(n);
            finish();
            if (interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    ////////////////////////////////////
    //Collage resources
    //////////////////////////////////
    public Integer[] frameLayouts={
            R.layout.two_collage_frame1,
            R.layout.two_collage_frame2,
            R.layout.two_collage_frame3,
            R.layout.two_collage_frame4,
            R.layout.two_collage_frame5,
            R.layout.two_collage_frame6,
            R.layout.two_collage_frame7,
            R.layout.two_collage_frame8
    };

    /**
     * Last color delivered through a(dialogId, color); it stays 0 until a color arrives.
     */
    int backgroundColor=0;

    /**
     * Built once in onCreate and reused by every gallery opening. Each opening builds a fresh
     * CoreConfig, passes it to GalleryFinal.init, and only then calls GalleryFinal.a with a
     * request code and callback. The callbacks compare against that same request code.
     */
    FunctionConfig pickerOptions;
    ImageLoader pickerProvider;
    ThemeConfig pickerTheme;
    CoreConfig galleryInstance;


    //////////GRIDVIEW RESOURCES///////////

    private static int blurRequestCode=150;

    /**
     * Shared by the background, overlay and sticker tools. Whichever show method ran last owns its
     * adapter and click listener.
     */
    private TwoWayGridView categoryGrid;
    /**
     * Shows the options of one category. Its click listener is replaced by each show method, so a
     * click indexes the option list of the last opened tool.
     */
    private TwoWayGridView itemGrid;
    private ImageView backButton;

    /**
     * Placeholders shown instead of the image views while a slot is empty or after Delete. Tapping
     * one opens the gallery for that slot.
     */
    private ImageView mainSelect1;
    private ImageView mainSelect2;

    SubsamplingScaleImageView image1;
    SubsamplingScaleImageView image2;

    /**
     * Background layer of the collage. It shows a frame image, a picked photo, a blurred copy of a
     * slot, or a plain color set through its background.
     */
    private ImageView blurImage;

    /**
     * Top layer holding the chosen overlay image, or the none drawable.
     */
    private ImageView overlayImage;

    /**
     * Request codes 1000 and 2000, set in onCreate, tell pickCallback which slot to rewrite.
     * blurRequestCode 150 keeps background photo picks apart from both.
     */
    Integer request1;
    Integer request2;

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

        // Handles three result sources: code 1 from the text screen, and codes 10 and 11 from
        // FilterActivity for slots 0 and 1. Any result that is not RESULT_OK returns at once, so a
        // cancelled screen changes nothing.
        if (responseCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1&&responseCode==RESULT_OK) {

            /////TEXT INSERT///////
            if (responseCode == RESULT_OK) {
                 //Remove all focus from the previously added(if) sticker

            clearStickerFocus();
                // The text screen must return its rendered text as a byte array under Bitmap,
                // since a missing extra fails at byteArray.length. Undecodable bytes give a null
                // bitmap: no sticker is added, but the bar still resets.
                byte[] byteArray =intent.getByteArrayExtra("Bitmap");
                Bitmap textBitmap=BitmapFactory.decodeByteArray(byteArray, 0,byteArray.length);
                if(textBitmap!=null) {
                    // The text becomes a full-size StickerView on the sticker layer. It is tracked
                    // in stickerViews so hit-testing and focus clearing reach it, and its delete
                    // listener drops it from that list.
                    final StickerView sticker = new StickerView(getApplicationContext());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                    stickerLayout.addView(sticker, params);
                    sticker.setWaterMark(textBitmap);
                    stickerViews.add(sticker);
                    sticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                        @Override
                        public void onStickerDelete(StickerView sticker) {
                            if (stickerViews.contains(sticker)) {
                                stickerViews.remove(sticker);
                            }
                        }
                    });
                }
                /////GRID VIEW WILL BE REFRESHED AFTER TEXT STICKER ADDING
                cardUnselect1.setVisibility(View.VISIBLE);
                // Resets the bar to all unselected cards and empties every option list, so no tool
                // is open when the text screen closes.
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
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

        else
        if(requestCode==10&&responseCode==RESULT_OK){   ////////FILTER ACTIVITY RESULT////////////

            // FilterActivity returns a URI string under ImageUri, and only its path part is used.
            // That file goes to a_2.a with working file 0, and image1 then reloads working file 0
            // even if an IOException was printed.
            Uri imageUri =Uri.parse(intent.getStringExtra("ImageUri"));
            String finalImagePath = imageUri.getPath();
            File finalImageFile= new File(finalImagePath);
            String origionalFilePath= savedImagePaths[0];
            File origionalImageFile= new File(origionalFilePath);
            try {

                cn.finalteam.a.b.a_2.a(finalImageFile,origionalImageFile);

            } catch (IOException e) {
                e.printStackTrace();
            }

            image1.setImage(ImageSource.uri(savedImagePaths[0]));
        }

        else
        if(requestCode==11&&responseCode==RESULT_OK){

            // Same handling for slot 1, using working file 1 and image2.
            Uri imageUri =Uri.parse(intent.getStringExtra("ImageUri"));
            String finalImagePath = imageUri.getPath();
            File finalImageFile= new File(finalImagePath);
            String origionalFilePath= savedImagePaths[1];
            File origionalImageFile= new File(origionalFilePath);

            try {
                cn.finalteam.a.b.a_2.a(finalImageFile,origionalImageFile);
            } catch (IOException e) {
                e.printStackTrace();
            }

            image2.setImage(ImageSource.uri(savedImagePaths[1]));
        }

    }

    /**
     * Required by the implemented interface; this overload does nothing.
     */
    @Override
    public void a(int dialogId) {

    }

    @Override
    public void a(int dialogId, int color) {
        // The drawable is cleared first because an image would be drawn over the background color.
        // backgroundChanged marks that a color, not a picture, now forms the background.
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        backgroundColor=color;
        backgroundChanged=true;
    }


    /**
     * Reused scratch objects and adapter lists for the background tool. The lists are cleared
     * before each rebuild, by onPause and onResume, and after a text result.
     */
    private CollageOption frameOption;
    private GridItem frameItem;
    private ArrayList<GridItem> frameItems = new ArrayList<>();
    private ArrayList<CollageOption> frameOptions = new ArrayList<>();


    /**
     * Same arrangement for the overlay tool.
     */
    private CollageOption overlayOption;
    private GridItem overlayItem;
    private ArrayList<GridItem> overlayItems = new ArrayList<>();
    private ArrayList<CollageOption> overlayOptions = new ArrayList<>();

    /**
     * Same arrangement for the sticker tool.
     */
    private CollageOption stickerOption;
    private GridItem stickerItem;
    private ArrayList<GridItem> stickerItems = new ArrayList<>();
    private ArrayList<CollageOption> stickerOptions = new ArrayList<>();

    TextView selectedLabel;

    /**
     * Set true when a color is applied and false after a gallery photo becomes the background.
     */
    Boolean backgroundChanged=false;

    /**
     * Read by onBackPressed; while false, back opens the save-or-exit dialog.
     */
    Boolean backPressHandled=false;

    /**
     * Holds the photos of the last picker result. It is created in onCreate and cleared and
     * refilled by both picker callbacks.
     */
    private List<PhotoInfo> imageList;


    /**
     * Two working files in the hidden .pipcollagetemp folder on external storage, slot 0 for
     * image1 and slot 1 for image2. pickCallback builds the same paths by hand, so renaming one
     * side means renaming the other.
     */
    String[] savedImagePaths={Environment.getExternalStorageDirectory()+File.separator+".pipcollagetemp"+File.separator+ "IMG1.jpeg",
            Environment.getExternalStorageDirectory()+File.separator+".pipcollagetemp"+File.separator+ "IMG2.jpeg"};

    /**
     * Indexed in step with frameLayouts by the Position extra. Positions 0 to 2 are false and 3 to
     * 7 true, and true enables backgroundLayout and the blur menu entry.
     */
    Boolean[] framePortraitFlags={false,false,false,true,true,true,true,true};


    ///Callbacks for the gallery picker/////
    private GalleryFinal.OnHanlderResultCallback blurPickCallback = new GalleryFinal.OnHanlderResultCallback() {
        // Shows the picker's error text as a short toast and changes nothing else.
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(),errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> filePaths) {

            // The picked list replaces imageList, and the first entry's a() value is used as a
            // file path, so an empty list throws at get(0).
            imageList.clear();
            imageList.addAll(filePaths);
            String imagePath= imageList.get(0).a();

            if(requestCode==blurRequestCode&&filePaths!=null){

                // NO_CACHE makes Picasso skip its memory cache, so re-picking a file that changed
                // on disk loads the new contents. The picture is drawn over any background color,
                // and backgroundChanged goes back to false.
                Picasso.with(getApplicationContext()).load(new File(imagePath)).memoryPolicy(MemoryPolicy.NO_CACHE).
                        into(blurImage);
                backgroundChanged=false;
            }
        }

    };


    /**
     * Rewrites a slot's working file from a picked photo: request1 targets slot 0, request2
     * targets slot 1, and any other code is ignored.
     */
    private GalleryFinal.OnHanlderResultCallback pickCallback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(),errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> filePaths) {

            imageList.clear();
            imageList.addAll(filePaths);
            String imagePath= imageList.get(0).a();

            // requestCode is an int and request1 an Integer, so == compares values after unboxing.
            // request1 must be set before any result arrives, which onCreate does.
            if (requestCode==request1) {

                if(filePaths!=null) {

                    // The picked file is fully decoded into memory and re-encoded at JPEG quality
                    // 100 as IMG1.jpeg. A file that does not decode returns early, leaving the
                    // slot as it was.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) return;
                    String path = Environment.getExternalStorageDirectory()+File.separator+".pipcollagetemp";

                    File dir = new File(path);
                    // mkdir makes only the last folder, so this relies on the external storage
                    // root already existing.
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File img = new File(path + File.separator + "IMG1" + ".jpeg");
                    FileOutputStream fOut = null;
                    try {
                        // If the output can't be opened, the method returns before the view
                        // changes. A failed close is only printed, and the view still reloads.
                        fOut = new FileOutputStream(img);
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

                    mainSelect1.setVisibility(View.GONE);
                    image1.setVisibility(View.VISIBLE);
                    // recycle() clears the view's current image before setImage loads the
                    // rewritten file from the same path.
                    image1.recycle();
                    image1.setImage(ImageSource.uri(savedImagePaths[0]));

                }

            }
            else
            if(requestCode==request2){

                // Same decode, write and reload steps for slot 1, writing IMG2.jpeg and showing
                // image2.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) return;
                String path = Environment.getExternalStorageDirectory()+File.separator+".pipcollagetemp";

                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File img = new File(path + File.separator + "IMG2" + ".jpeg");
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(img);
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

                mainSelect2.setVisibility(View.GONE);
                image2.setVisibility(View.VISIBLE);
                image2.recycle();
                image2.setImage(ImageSource.uri(savedImagePaths[1]));
            }
        }

    };

    /**
     * Fills the category grid with one GridItem per background icon, using its index as the id,
     * and binds both grids to background actions. Positions 0 and 1 act at once, while 2 and 3
     * open item lists.
     */
    private void showFrameCategories(){
        frameItems.clear();
        frameOptions.clear();
        for (int i = 0; i < CollageResources.backgroundCategoryIcons.length; i++) {
            frameItem = new GridItem();
            frameItem.setIcon(CollageResources.backgroundCategoryIcons[i]);
            frameItem.setAvailable(true);
            frameItem.setId(""+i);
            frameItems.add(frameItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(),frameItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedLabel = (TextView) view.findViewById(R.id.IDText);
                frameOptions.clear();
                // Position 0 opens the gallery with blurRequestCode, so the result lands in
                // blurPickCallback and becomes the background photo.
                if (position == 0) {
                     galleryInstance = new CoreConfig.Builder(getApplicationContext(), pickerProvider, pickerTheme)
                            .setFunctionConfig(pickerOptions)
                            .setPauseOnScrollListener(new GalleryCropOptions(false,true))
                            .build();
                    GalleryFinal.init(galleryInstance);
                    GalleryFinal.a(blurRequestCode,pickerOptions, blurPickCallback);

                }
                else if (position == 1) {
                    // Position 1 shows the a.a dialog built with Color.BLACK under fragment tag d.
                    // Nothing in this listener reads its result.
                    afzkl.development.colorpickerview.a.a dialog = afzkl.development.colorpickerview.a.a.a(0,null,null,Color.BLACK,true);
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    dialog.show(getFragmentManager(), "d");
                }

                else if (position == 2) {
                    // Pairs backgroundThumbnails1[i] with backgroundImages1[i], so the image array
                    // must be at least as long as the thumbnails. The category grid then gives way
                    // to the item grid and back button.
                    for (int i = 0; i < CollageResources.backgroundThumbnails1.length; i++) {
                        frameOption = new CollageOption();
                        frameOption.setCategory("0");
                        frameOption.setAvailable(true);
                        frameOption.setThumbnail(CollageResources.backgroundThumbnails1[i]);
                        frameOption.setImage(CollageResources.backgroundImages1[i]);
                        frameOptions.add(frameOption);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), frameOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    for (int i = 0; i < CollageResources.backgroundThumbnails2.length; i++) {
                        frameOption = new CollageOption();
                        frameOption.setCategory("1");
                        frameOption.setAvailable(true);
                        frameOption.setThumbnail(CollageResources.backgroundThumbnails2[i]);
                        frameOption.setImage(CollageResources.backgroundImages2[i]);
                        frameOptions.add(frameOption);
                        // The adapter is rebuilt on every pass, and the last pass leaves the full
                        // list showing. If backgroundThumbnails2 were empty, the category grid would stay
                        // up, whereas category 2 switches to an empty item grid.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new CollageSubItemAdapter(getApplicationContext(), frameOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // position indexes frameOptions, which holds the background set opened last. Every
                // option is built with available set true, so the check passes for each listed
                // item.
                if (frameOptions.get(position).isAvailable()) {
                    blurImage.setImageDrawable(null);                   //set null for across image change/////
                    blurImage.setImageResource(frameOptions.get(position).getImage());
                }
            }

        });

    }

    /**
     * Background-tool pattern applied to overlayImage: position 0 sets the none drawable, and
     * positions 1 and 2 list overlay sets 1 and 2.
     */
    private void showOverlayCategories() {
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
                selectedLabel = (TextView) view.findViewById(R.id.IDText);
                overlayOptions.clear();
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);

                } else if (position == 1) {
                    // The item adapter is rebuilt after each added option, and the last pass
                    // leaves the full list showing. overlayImages1 must be at least as long as
                    // overlayThumbnails1.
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
                } else if (position == 2) {
                    // Overlay set 2 follows the same steps, with overlayImages2 at least as long
                    // as overlayThumbnails2.
                    for (int i = 0; i < CollageResources.overlayThumbnails2.length; i++) {
                        overlayOption = new CollageOption();
                        overlayOption.setCategory("1");
                        overlayOption.setAvailable(true);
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

        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                // Selecting an item replaces the overlay image, so only one overlay shows at a
                // time.
                if (overlayOptions.get(position).isAvailable()) {
                    overlayImage.setImageResource(overlayOptions.get(position).getImage());
                }
            }
        });

    }

    /**
     * Sticker tool: both categories open item lists, and an item click adds a new sticker each
     * time rather than replacing an image.
     */
    private void showStickerCategories(){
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
                selectedLabel = (TextView) view.findViewById(R.id.IDText);
                stickerOptions.clear();
                if (position == 0) {

                    // Sticker set 1 pairs stickerThumbnails1[i] with stickerImages1[i], rebuilding
                    // the item adapter on each pass like the other tools.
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
                } else if (position == 1) {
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
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                // Earlier stickers lose focus, then a new full-size StickerView is stacked in
                // stickerLayout with the decoded resource as its image. Tapping the same item
                // twice adds two stickers.
                clearStickerFocus();
                    final StickerView sticker = new StickerView(getApplicationContext());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.StickerLayout);
                    params.addRule(RelativeLayout.ALIGN_TOP,R.id.StickerLayout);
                    stickerLayout.addView(sticker,params);
                    sticker.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerOptions.get(position).getImage()));
                    stickerViews.add(sticker);
                    sticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                        @Override
                        public void onStickerDelete(StickerView sticker) {
                            if (stickerViews.contains(sticker)) {
                                stickerViews.remove(sticker);
                            }
                        }
                    });
            }
        });
    }

    //Strore all the sticker and responsible for rise focus and drop focus
    List<StickerView> stickerViews=new ArrayList<>();

    /**
     * Clears the focus flag on each tracked sticker. Stickers removed through their delete
     * listener are no longer in the list and are skipped. This runs before captures, on tool
     * switches and on background taps.
     */
    private void clearStickerFocus() {
        for (StickerView sticker :stickerViews) {
            sticker.setFocusable(false);
        }
    }

    public Bitmap captureView(View view) {
        // createBitmap throws IllegalArgumentException when width or height is 0, so the view must
        // already be laid out. getBitmap returns the same bitmap the view was drawn into.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        BitmapDrawable drawable =  new BitmapDrawable(getResources(),returnedBitmap);
        returnedBitmap = drawable.getBitmap();
        return returnedBitmap;
    }


    ////Ads
    private InterstitialAd interstitialAd;
    /**
     * Created in onCreate and added to bannerAdContainer. loadAd runs only after the initial
     * images finish loading.
     */
    private AdView bannerAd;
    
    public void showInterstitialAd(){
        // Builds a second interstitial from com.google.android.gms.ads, separate from the
        // interstitialAd field. It loads the ad and shows it as soon as onAdLoaded finds it
        // loaded. onCreate calls this one second after start.
        final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(getResources().getString(R.string.ad_interstial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener(getApplicationContext()){
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });
    }


    public void openTextFormatActivity(){
        Intent n = new Intent(getApplicationContext(),TextFormatActivity.class);
        // Request code 1 routes the text screen's result to the sticker branch of
        // onActivityResult. The fade pair replaces the default transition.
        startActivityForResult(n, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }


     public void showImageOptions(final int imageIndex){
         /////LIST of items to display on dialog///////
         List<String> items=new ArrayList<>();
         // Case numbers in the switch follow the order of this list, so adding or reordering
         // labels means renumbering the cases. Used for portrait frames.
         items.add("Edit");
         items.add("Change");
         items.add("Set as blur background");
         items.add("Delete");
         items.add("Rotate");


         final CharSequence[] item = items.toArray(new String[items.size()]);

         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("Choose Option");

         builder.setItems(item, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 switch (which){
                     case 0: {
                         if(imageIndex==0) {
                             // FilterActivity gets the slot's working file under image. Its result
                             // comes back through onActivityResult with 10 for slot 0 or 11 for
                             // slot 1.
                             Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                             i.putExtra("image", savedImagePaths[0]);
                             startActivityForResult(i, 10);
                         }
                         else {
                             Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                             i.putExtra("image", savedImagePaths[1]);
                             startActivityForResult(i, 11);
                         }
                     }break;

                     case 1: {
                         if(imageIndex==0) {
                             // Change opens the gallery with the slot's request code, and
                             // pickCallback overwrites that slot's working file.
                             galleryInstance = new CoreConfig.Builder(getApplicationContext(), pickerProvider, pickerTheme)
                                     .setFunctionConfig(pickerOptions)
                                     .setPauseOnScrollListener(new GalleryCropOptions(false,true))
                                     .build();
                             GalleryFinal.init(galleryInstance);
                             GalleryFinal.a(request1, pickerOptions, pickCallback);
                         }
                         else {
                             galleryInstance = new CoreConfig.Builder(getApplicationContext(), pickerProvider, pickerTheme)
                                     .setFunctionConfig(pickerOptions)
                                     .setPauseOnScrollListener(new GalleryCropOptions(false,true))
                                     .build();
                             GalleryFinal.init(galleryInstance);
                             GalleryFinal.a(request2, pickerOptions, pickCallback);
                         }
                     }break;
                     case 2:{

                         blurImage.setImageDrawable(null);
                         // Blurs the slot's working file into the background layer. The two 5s are
                         // the transformation's radius and sampling, and NO_CACHE keeps an earlier
                         // version of the same path from being reused.
                         Picasso.with(getApplicationContext()).load(new File(savedImagePaths[imageIndex])).transform(new BlurTransformation(getApplicationContext(),5,5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                     }break;
                     // Delete only swaps the image view for its placeholder. The working file
                     // stays on disk until a new pick overwrites it.
                     case 3: { if(imageIndex==0){
                                 image1.setVisibility(View.GONE);
                                 mainSelect1.setVisibility(View.VISIBLE);
                             }
                             else {
                                 image2.setVisibility(View.GONE);
                                 mainSelect2.setVisibility(View.VISIBLE);
                             }
                     }break;
                     case 4:
                         rotateImage(imageIndex);
                         break;
                 }

             }
         });
         AlertDialog alert = builder.create();
         alert.show();

     }

    public void showImageOptionsNoBlur(final int imageIndex){
        /////LIST of items to display on dialog///////
        List<String> items=new ArrayList<>();
        // Used when the frame's portrait flag is false and its background layout is hidden. With
        // no blur entry, Delete is case 2 and Rotate case 3, one lower than in showImageOptions.
        items.add("Edit");
        items.add("Change");
        items.add("Delete");
        items.add("Rotate");

        final CharSequence[] item = items.toArray(new String[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");

        builder.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0: {
                        if(imageIndex==0) {
                            Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                            i.putExtra("image", savedImagePaths[0]);
                            startActivityForResult(i, 10);
                        }
                        else {
                            Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                            i.putExtra("image", savedImagePaths[1]);
                            startActivityForResult(i, 11);
                        }
                    }break;

                    case 1: {
                        if(imageIndex==0) {
                            galleryInstance = new CoreConfig.Builder(getApplicationContext(), pickerProvider, pickerTheme)
                                    .setFunctionConfig(pickerOptions)
                                    .setPauseOnScrollListener(new GalleryCropOptions(false,true))
                                    .build();
                            GalleryFinal.init(galleryInstance);
                            GalleryFinal.a(request1, pickerOptions, pickCallback);
                        }
                        else {
                            galleryInstance = new CoreConfig.Builder(getApplicationContext(), pickerProvider, pickerTheme)
                                    .setFunctionConfig(pickerOptions)
                                    .setPauseOnScrollListener(new GalleryCropOptions(false,true))
                                    .build();
                            GalleryFinal.init(galleryInstance);
                            GalleryFinal.a(request2, pickerOptions, pickCallback);
                        }
                    }break;


                    case 2:{
                        if(imageIndex==0){
                            image1.setVisibility(View.GONE);
                            mainSelect1.setVisibility(View.VISIBLE);
                        }
                        else {
                            image2.setVisibility(View.GONE);
                            mainSelect2.setVisibility(View.VISIBLE);
                        }
                    }break;
                    case 3:
                        rotateImage(imageIndex);
                        break;
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();



    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {



        // Runs on every touch before normal dispatch, so a sticker can take focus even when a
        // child view would consume the touch. The event is always passed on to super.
        int x = (int) ev.getX();
        // Converts screen y to sticker-layer y, treating the layer as vertically centred. With
        // screenHeight 1920 and a layer 1200 high, the offset is 960 - 600 = 360, so a touch at y
        // 500 tests y 140.
        int y = (int) ev.getY()-(screenHeight/2-stickerLayout.getHeight()/2);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Iterator<StickerView> iterator = stickerViews.iterator();
            // Each sticker containing the point is handled in list order, and each hit clears all
            // focus first. With overlapping stickers, the last hit in stickerViews ends focused
            // and on top.
            while (iterator.hasNext()) {
                StickerView sticker = iterator.next();
                if (sticker.getContentRect().contains(x, y)) {
                    /// Remove all focus from the previously added(if) sticker
                    clearStickerFocus();
                    sticker.setFocusable(true);
                    sticker.bringToFront();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    //////////////OVERRIDDEN METHODS/////////////


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature must be requested before any content is set, so these calls come
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Position defaults to 0 and must lie in 0 to 7; for example, 3 inflates
        // two_collage_frame4 with portrait true. A value outside that range throws
        // ArrayIndexOutOfBoundsException.
        setContentView(frameLayouts[getIntent().getIntExtra("Position",0)]);
        portraitMode=framePortraitFlags[getIntent().getIntExtra("Position",0)];
        // Every frame layout must contain tool_bar, since it is used as the action bar at once.
        toolbar= (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        // bindViews must come first, because setupClickListeners dereferences the bound fields.
        bindViews();
        setupClickListeners();
        DisplayMetrics displayMetrics= new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight=displayMetrics.heightPixels;

        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
        // Both ads exist before ImageCopyTask starts, because its completion calls loadAd on them.
        interstitialAd=new InterstitialAd(getApplicationContext(),getResources().getString(R.string.ad_interstial));
        bannerAd=new AdView(getApplicationContext(),getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        bannerAdContainer.addView(bannerAd);

        // Must hold at most two paths, one per slot, as ImageCopyTask indexes savedImagePaths with
        // the same index.
        inputPaths=getIntent().getStringArrayExtra("Path");
        backgroundBlurLayer.setImageResource(CollageResources.defaultBackground);
        if(!framePortraitFlags[getIntent().getIntExtra("Position",0)]) {
            backgroundLayout.setVisibility(View.GONE);
        }
        // imageList must exist before any picker callback, since both callbacks clear and refill
        // it.
        imageList = new ArrayList<>();
        imageList.clear();

        // The task reads the image and placeholder views when it is constructed, so it starts only
        // after bindViews.
        new ImageCopyTask().execute();
        request1 = 1000;
        request2 = 2000;
        // Every tool starts collapsed, with only the unselected cards visible.
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        pickerTheme = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();
        pickerProvider = new GalleryImageLoader();
        pickerOptions = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .build();

        //Initializing animation
        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        // Each tool has its own animation instance, so gridAnim's end listener fires only for the
        // text card.
        gridAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        extraAnim1 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        extraAnim2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);

        //callback methods to get the Image from gallery
        mainSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an empty slot opens the gallery with that slot's request code, after the
                // same init-then-open steps as other gallery openings.
                galleryInstance = new CoreConfig.Builder(getApplicationContext(), pickerProvider, pickerTheme)
                        .setFunctionConfig(pickerOptions)
                        .setPauseOnScrollListener(new GalleryCropOptions(false,true))
                        .build();
                GalleryFinal.init(galleryInstance);
                GalleryFinal.a(request1, pickerOptions, pickCallback);

            }
        });

        mainSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gallery opening for slot 1 with request2.
                galleryInstance = new CoreConfig.Builder(getApplicationContext(), pickerProvider, pickerTheme)
                        .setFunctionConfig(pickerOptions)
                        .setPauseOnScrollListener(new GalleryCropOptions(false,true))
                        .build();
                GalleryFinal.init(galleryInstance);
                GalleryFinal.a(request2, pickerOptions, pickCallback);
            }
        });

        final GestureDetector gestureDetectorImage1 =new GestureDetector(this,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                // portraitMode decides whether the menu includes the blur-background entry.
                if(portraitMode)
                showImageOptions(0);
                else
                showImageOptionsNoBlur(0);
            }
        });
        final GestureDetector gestureDetectorImage2 =new GestureDetector(this,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                if(portraitMode)
                showImageOptions(1);
                else
                    showImageOptionsNoBlur(1);
            }
        });
        // Each image view feeds its own gesture detector, so a long press knows which slot it came
        // from.
        image1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetectorImage1.onTouchEvent(event);
            }
        });
        image2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetectorImage2.onTouchEvent(event);
            }
        });

        //after one second show inteestitial add
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitialAd();
            }
        },1000);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // R.menu.save supplies the save item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {

            // Saving goes through saveCollage, which finishes the activity only when the file
            // write succeeds.
            case R.id.save:
               saveCollage();
               return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.i("ON_PAUSE", "CALLED-------------------------");
        // Collapses every tool before the activity leaves the foreground: all cards are
        // unselected, option lists emptied and both grids hidden. onResume repeats this reset, so
        // the bar is collapsed after the text, filter or gallery screens.
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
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

    @Override
    protected void onResume() {
        // Same reset as onPause. onActivityResult runs before onResume, so results are applied and
        // then the bar collapses.
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        frameOptions.clear();
        frameItems.clear();
        overlayOptions.clear();
        overlayItems.clear();
        stickerOptions.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    Toolbar toolbar;


    @Override
    public void onBackPressed() {
        // Back never calls super here; while backPressHandled is false it opens a warning dialog
        // offering Save or Exit.
        if(backPressHandled==false) {
            SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            dialog.setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sweetDialog) {
                            //Handel code for the save button
                            clearStickerFocus();
                            // Save repeats saveCollage's capture, folder and JPEG steps. If the
                            // file can't be opened, the handler returns and the dialog stays up,
                            // while a failed close is only printed and the flow continues.
                            Bitmap destop = captureView(fullImageLayout);
                            Date dNow = new Date();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            final String filePath = Environment.getExternalStorageDirectory() + "/PIPCollage/" + formatter.format(dNow) + ".jpeg";
                            new File(filePath).getParentFile().mkdirs();
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(filePath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                return;
                            }
                            destop.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File imgFile = new File(filePath);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(imgFile));
                            sendBroadcast(intent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + imgFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // After writing, the same dialog turns into a success prompt. Share
                            // passes the path to the share screen and Not now just finishes, and
                            // both show the interstitial only if it has loaded.
                            sweetDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetDialog.cancel();
                                            //////////CODE FOR NEXT ACTIVITY/////////////////
                                            Intent n = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            n.putExtra("ImagePath", filePath);
                                            startActivity(n);
                                            finish();
                                            if (interstitialAd.isAdLoaded()) {
                                                interstitialAd.show();
                                            }
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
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
                            //Handel code for the exit button
                            finish();
                            // Exit finishes without writing a collage file; the working files in
                            // the hidden folder remain on disk.
                            if (interstitialAd.isAdLoaded()) {
                                interstitialAd.show();

                            }

                        }
                    })
                    .show();
        }
    }

}
