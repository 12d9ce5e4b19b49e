/*
 * Lets the user pick a colour filter for one photo and hands the filtered result to
 * PostMakeActivity. onCreate reads a source path and an ID from the intent and sizes the views.
 * initData then loads a full bitmap for the preview and an 80x80 thumbnail. makeFilterImage and
 * onPictureSaved form a loop: each pass renders the thumbnail with the next filter and saves it to
 * the filters folder, and the save callback starts the next pass. Once every filter has a file,
 * the picker row is built from those files. Tapping an item filters the preview, and confirming
 * Done saves the preview, after which the same callback forwards the file and finishes.
 */
package jp.co.lanvezo.android.genovacms.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.lanvezo.android.genovacms.R;
import jp.co.lanvezo.android.genovacms.data.database.DataBaseAdapter;
import jp.co.lanvezo.android.genovacms.filter.filtertemplate.FilterList;
import jp.co.lanvezo.android.genovacms.filter.filtertemplate.FilterTools;
import jp.co.lanvezo.android.genovacms.filter.gpuimage.GPUImage;
import jp.co.lanvezo.android.genovacms.filter.gpuimage.GPUImageFilter;
import jp.co.lanvezo.android.genovacms.filter.gpuimage.GPUImageView;
import jp.co.lanvezo.android.genovacms.util.Util;
import jp.co.lanvezo.android.genovacms.views.FilterViewItem;

/**
 * Acts as the save listener for both GPU views, so onPictureSaved has to tell thumbnail saves from
 * the final save by is_done_btn_clicked.
 */
@SuppressLint("UseSparseArrays")
public class PhotoEditActivity extends NetBaseActivity implements GPUImage.OnPictureSavedListener {

    private static final String TAG = "## PhotoEditActivity ##";

    private DisplayMetrics dm;
    private int dmw;
    private int dmh;
    private GPUImageView mGPUImageView;
    private Bitmap mBitmap;
    private Bitmap mSaveBitmap;
    private Bitmap mThumBitmap;
    private ImageView mStampTouchView;
    private LinearLayout edittoolbar, gpuImageLayout;
    private LinearLayout filter_close_layout;
    private LinearLayout noticelayout;
    private LinearLayout masklayout;
    private LinearLayout filterScrollLayout;
    private int filterScrollLayoutWidth;
    private ImageView navigationbar;
    private ImageView editcancelbtn;
    private ImageView donebtn;
    private ImageView filter_btn, filter_close;

    private Context mContext;
    private GPUImageFilter mFilter;
    /**
     * True while the filter picker row is open; the filter button toggles it, while the close
     * button and a tap on the image area only ever close it.
     */
    private boolean is_filter_on = false;
    /**
     * Once true, onPictureSaved treats the next finished save as the final image instead of
     * continuing the thumbnail loop.
     */
    private boolean is_done_btn_clicked = false;

    private DataBaseAdapter mDB;

    /**
     * Source image path from the intent; both bitmaps are read from it, and onDestroy deletes the
     * file.
     */
    private String PATH = "";
    /**
     * Passed on with the result as imageId and embedded in the output file name.
     */
    private String ID = "";

    private GPUImageView filterGpuImage;
    private FilterList filters = FilterTools.getInstance().getFilterList();

    /**
     * Index of the thumbnail being rendered; starting at -1 makes the first makeFilterImage call
     * work on index 0, and reaching filters.getSize() ends the loop.
     */
    private int FilterTypeId = -1;
    /**
     * Index of the picker item whose marker is shown; it starts at 0 to match item 0 being marked
     * when the row is built.
     */
    private int FilterSelectId = 0;
    private List<FilterTools.FilterType> FilterTypeList = new ArrayList<FilterTools.FilterType>();
    /**
     * Holds the thumbnails named filter_1.jpg to filter_N.jpg; onDestroy deletes the folder.
     */
    private String filtersPathString = Util.SD_CARD + "/Genom/filters/";
    private TextView noticemsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dmw = dm.widthPixels;
        dmh = dm.heightPixels;
        mContext = this;
        setContentView(R.layout.photo_edit_activity);

        /* DataBase */
        mDB = new DataBaseAdapter(this);
        mDB.open();
        PATH = getIntent().getStringExtra("PATH");
        ID = getIntent().getStringExtra("ID");
        navigationbar = (ImageView) findViewById(R.id.navigationbar);
        editcancelbtn = (ImageView) findViewById(R.id.editcancelbtn);
        donebtn = (ImageView) findViewById(R.id.donebtn);
        filter_btn = (ImageView) findViewById(R.id.filter_btn);
        filter_close = (ImageView) findViewById(R.id.filter_close);
        edittoolbar = (LinearLayout) findViewById(R.id.edittoolbar);
        mGPUImageView = (GPUImageView) findViewById(R.id.gpuImage);
        filterGpuImage = (GPUImageView) findViewById(R.id.filterGpuImage);
        filter_close_layout = (LinearLayout) findViewById(R.id.filter_close_layout);
        filterScrollLayout = (LinearLayout) findViewById(R.id.filterScrollLayout);
        masklayout = (LinearLayout) findViewById(R.id.masklayout);
        gpuImageLayout = (LinearLayout) findViewById(R.id.gpuImageLayout);
        noticemsg = (TextView) findViewById(R.id.noticemsg);
        mStampTouchView = (ImageView) findViewById(R.id.crop_image);
        noticelayout = (LinearLayout) findViewById(R.id.noticelayout);
        // The mask stays up from start-up until makeFilterImage has built the whole picker row, so
        // the screen can't be used half-loaded.
        masklayout.setVisibility(View.VISIBLE);

        // Scale layout params to the screen size
        edittoolbar.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 640, 94));
        navigationbar.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 640, 60));
        editcancelbtn.setLayoutParams(Util.getLinearLayoutPararmWHLT(dmw, dmh, 137, 58, 12, 0));
        donebtn.setLayoutParams(Util.getLinearLayoutPararmWHRT(dmw, dmh, 92, 48, 12, 0));
        mGPUImageView.setLayoutParams(Util.getSquareLinearLayoutPararmWH(dmw, dmh, 630, 630));
        gpuImageLayout.setLayoutParams(Util.getGpuImageLayoutPararmWH(dmw, dmh, 630, 630));
        filter_btn.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 114, 83));
        noticelayout.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 640, 110));
        // A zero height keeps the close control collapsed while the picker is closed;
        // filterToolsOn gives it height 30.
        filter_close.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 46, 0));
        filter_close_layout.setVisibility(View.INVISIBLE);
        filterGpuImage.setLayoutParams(Util.getLinearLayoutPararmWH(dmw, dmh, 120, 120));

        filterGpuImage.setZOrderOnTop(false);
        mGPUImageView.setZOrderOnTop(false);
        mGPUImageView.setZOrderMediaOverlay(true);

        // Each picker item is 150 wide, e.g. 8 filters give 1200; height 0 keeps the row collapsed
        // until filterToolsOn.
        filterScrollLayoutWidth = filters.getSize() * 150;
        filterScrollLayout.setLayoutParams(new FrameLayout.LayoutParams(filterScrollLayoutWidth, 0));

        // Listeners are attached before initData, which starts the thumbnail loop.
        initListener();
        initData();

    }

    private void initData() {

        // The 80x80 thumbnail only feeds the picker previews; the full bitmap is what the preview
        // shows and what Done saves.
        mThumBitmap = Util.decodeFromFile(PATH, 80, 80);
        mBitmap = Util.readBitmap(PATH, 1);

        filterGpuImage.setImage(mThumBitmap);
        filterGpuImage.destroyDrawingCache();

        mGPUImageView.setImage(mBitmap);
        mGPUImageView.destroyDrawingCache();
        mGPUImageView.requestRender();

        FilterList filterList = FilterTools.getInstance().getFilterList();
        // Copies the filter types into FilterTypeList so makeFilterImage can fetch them by index.
        for (FilterTools.FilterType filterType : filterList.filters) {
            FilterTypeList.add(filterType);
        }

        makeFilterImage();

    }

    private void initListener() {
        editcancelbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCancelConfirmDialog();
            }
        });

        donebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                is_done_btn_clicked = true;
                showDoneConfirmDialog();
            }
        });

        filter_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The filter button toggles the picker; filter_close and the image area below can
                // only close it.
                if (PhotoEditActivity.this.is_filter_on)
                    filterToolsOff();
                else
                    filterToolsOn();
            }
        });

        filter_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PhotoEditActivity.this.is_filter_on)
                    filterToolsOff();
            }
        });

        // Swallow clicks while the mask is shown
        masklayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // A tap on the image area closes an open picker and otherwise does nothing.
        mStampTouchView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PhotoEditActivity.this.is_filter_on)
                    filterToolsOff();
            }
        });
    }

    /**
     * Collapses the row back to height 0 but keeps its width, and shrinks the close control to
     * height 0 with unchanged margins.
     */
    private void filterToolsOff() {
        is_filter_on = false;
        filter_btn.setImageResource(R.drawable.fil_un);
        noticemsg.setText(getString(R.string.txt_photo_edit_msg_01));

        filterScrollLayout.setLayoutParams(new FrameLayout.LayoutParams(filterScrollLayoutWidth, 0));
        filter_close.setLayoutParams(Util.getLinearLayoutPararmWHLTR(dmw, dmh, 46, 0, 10, 5, 10));
        filter_close_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the row at its full width and gives the close control height 30 with the same margins
     * as filterToolsOff.
     */
    private void filterToolsOn() {
        is_filter_on = true;
        filter_btn.setImageResource(R.drawable.fil_do);
        noticemsg.setText(getString(R.string.txt_photo_edit_msg_02));

        filterScrollLayout.setLayoutParams(Util.getHorizontalScrollViewPararmW(dmw, dmh, filterScrollLayoutWidth));
        filter_close.setLayoutParams(Util.getLinearLayoutPararmWHLTR(dmw, dmh, 46, 30, 10, 5, 10));
        filter_close_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPictureSaved(File file) {

        // Thumbnail saves keep the loop going by rendering the next filter; only after Done does a
        // save hand the file to PostMakeActivity.
        if (!is_done_btn_clicked) {
            makeFilterImage();
        } else {

            Intent restoreMakeIntent = new Intent(this, PostMakeActivity.class);
            // REORDER_TO_FRONT brings an existing PostMakeActivity in the task forward instead of
            // stacking a new one.
            restoreMakeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            restoreMakeIntent.setAction(Util.ADD_POST_PICTURE_ACTION);
            restoreMakeIntent.putExtra("imagePath", file.getPath());
            restoreMakeIntent.putExtra("imageId", ID);
            startActivity(restoreMakeIntent);
            // The mask raised by the Done dialog is dropped before this activity finishes.
            masklayout.setVisibility(View.INVISIBLE);

            finish();
        }
    }

    private void makeFilterImage() {
        // Advances to the next filter; e.g. with 3 filters, calls work on indexes 0, 1 and 2, and
        // the fourth call builds the row.
        FilterTypeId = FilterTypeId + 1;
        if (FilterTypeId < filters.getSize()) {
            FilterTools.FilterType mFilterType = FilterTypeList.get(FilterTypeId);
            GPUImageFilter filter = FilterTools.createThumFilterForType(mContext, mFilterType);
            if (filter != null) {
                filterGpuImage.destroyDrawingCache();
                filterGpuImage.setFilter(filter);
                filterGpuImage.requestRender();

                // File names are 1-based: FilterTypeId 0 writes filter_1.jpg, matching the name
                // read back in the else branch.
                String fileName = "filter_" + (FilterTypeId + 1) + ".jpg";
                try {
                    // Pauses the calling thread 50 ms after the render request and before the
                    // capture; an interruption is ignored.
                    Thread.sleep(50);
                } catch (Exception e) {
                    // Ignore
                }

                // Passing this as listener makes onPictureSaved run after the write, which calls
                // makeFilterImage for the next index.
                filterGpuImage.saveToPictures(new File(filtersPathString + fileName), this);
            }
        } else {
            filterGpuImage.destroyDrawingCache();

            // Builds one item per filter from filter_(i+1).jpg and the name at the same index in
            // filters.names; only item 0 starts marked.
            for (int i = 0; i < filters.getSize(); i++) {
                FilterViewItem item = new FilterViewItem(mContext, Util.readBitmap(filtersPathString + "filter_" + (i + 1) + ".jpg", 1),
                        filters.names.get(i), dmw, dmh);
                item.convertView.setLayoutParams(Util.getLinearLayoutPararmW(dmw, dmh, 150));

                filterScrollLayout.addView(item.convertView);
                if (i == 0)
                    item.filterMark.setVisibility(View.VISIBLE);

                // The tags let the click handler find markers with findViewWithTag and recover its
                // own index by parsing the view tag.
                item.filterMark.setTag("filterMark" + i);
                item.convertView.setTag(i + "");

                item.convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // E.g. tapping the third item gives tag "2"; with FilterSelectId 0,
                        // filterMark0 is hidden, filterMark2 shown, and FilterSelectId becomes 2.
                        int touchId = Integer.parseInt(v.getTag().toString());
                        if (FilterSelectId != touchId) {
                            ((ImageView) filterScrollLayout.findViewWithTag("filterMark" + FilterSelectId)).setVisibility(View.INVISIBLE);
                            ((ImageView) filterScrollLayout.findViewWithTag("filterMark" + touchId)).setVisibility(View.VISIBLE);
                            FilterSelectId = touchId;
                        }

                        // A full-size filter is created on every tap, even when the selected item
                        // is tapped again.
                        FilterTools.FilterType filterType = filters.filters.get(FilterSelectId);
                        GPUImageFilter filter = null;
                        try {
                            filter = FilterTools.createFilterForType(mContext, filterType);
                        } catch (OutOfMemoryError m) {
                            System.gc();
                            showErrorDialog(getString(R.string.error_memory), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            return;
                        }

                        // The preview changes only when no filter is set yet, or when the new
                        // filter is non-null and of a different class; a same-class filter is
                        // dropped, so tapping the current item again leaves the preview as it is.
                        if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
                            mFilter = filter;
                            mGPUImageView.destroyDrawingCache();
                            mGPUImageView.setFilter(mFilter);
                            mGPUImageView.requestRender();
                        }
                    }
                });
            }
            // Reached once, after every thumbnail is saved; it unlocks the screen.
            masklayout.setVisibility(View.INVISIBLE);
        }
    }

    /* Key Listener */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;

        // Back is consumed on both down and up, so it never closes the activity directly; the
        // dialog opens only on down, once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                showCancelConfirmDialog();
            }
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    private void release() {
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the thumbnails folder and the photo file at PATH however the activity ends,
        // cancel or done.
        Util.deleteFiles(new File(filtersPathString));
        Util.deleteFiles(new File(PATH));
        // Recycles each bitmap that is still live.
        if (mThumBitmap != null && !mThumBitmap.isRecycled())
            mThumBitmap.recycle();
        if (mBitmap != null && !mBitmap.isRecycled())
            mBitmap.recycle();
        if (mSaveBitmap != null && !mSaveBitmap.isRecycled())
            mSaveBitmap.recycle();
        if (mDB != null) {
            mDB.close();
        }
    }

    /* Cancel Save */
    public void showCancelConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getString(R.string.txt_dialog_title_confirm));
        builder.setMessage(getString(R.string.txt_edit_photo_dialog_cancel_confirm_message));

        builder.setPositiveButton(getString(R.string.txt_post_dialog_ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming cancel asks for a garbage collection and closes without saving;
                // onDestroy still deletes the source file.
                release();
                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.txt_post_dialog_no_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /* Done Save */
    public void showDoneConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getString(R.string.txt_dialog_title_confirm));
        builder.setMessage(getString(R.string.txt_edit_photo_dialog_done_confirm_message));

        builder.setPositiveButton(getString(R.string.txt_post_dialog_ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The mask covers the screen while the preview is written, until onPictureSaved
                // hides it.
                masklayout.setVisibility(View.VISIBLE);
                // Called from a dialog click, which is already on the UI thread, so the runnable
                // runs at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // E.g. millis 1000 and ID "12" give Genom//post_image_1000_12.jpg under
                        // Util.SD_CARD; the save result returns through onPictureSaved.
                        mGPUImageView.saveToPictures(new File(Util.SD_CARD, "Genom//post_image_" + System.currentTimeMillis() + "_" + ID + ".jpg"),
                                PhotoEditActivity.this);
                    }
                });

            }
        });

        builder.setNegativeButton(getString(R.string.txt_post_dialog_no_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /*
     * Show Error Dialog
     */
    public void showErrorDialog(String message) {
        // The button only dismisses, and the dialog can also be cancelled, so nothing follows the
        // message.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getString(R.string.txt_dialog_title_confirm));
        builder.setMessage(message);

        builder.setNegativeButton(getString(R.string.txt_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /*
     * Show Error Dialog
     */
    public void showErrorDialog(String message, DialogInterface.OnClickListener clickListener) {
        // Not cancellable, so the user has to press the button, which runs the caller's listener,
        // e.g. the out-of-memory handler that finishes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getString(R.string.txt_dialog_title_confirm));
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.txt_confirm), clickListener);
        builder.create().show();
    }
}
