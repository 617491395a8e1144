/*
 * Implements the item page of the shop dialog. On attach it splits the database's item list into a
 * wallpaper list (items bought once) and a drink list, then shows one of them in a grid whose
 * adapter the two radio tabs swap. Tapping a drink fills a selection panel, and the left bottom
 * button buys it after checking the items in use and the user's sugar through buyItem. Tapping a
 * wallpaper opens a full-width preview dialog whose worker threads buy, save and apply the image,
 * posting UI work back through mHandler. The fields mShowWallpaperFlag, mBuyWallpaperFlag and
 * mUsedItemIdList carry state between these callbacks.
 */
package jp.co.alnevo.arivia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.ConstsArivia;
import jp.co.alnevo.arivia.data.ItemData;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.UtilityTool;

/**
 * Listens both to grid taps and to the two tab radio buttons, and handles the bottom buttons
 * through the onClick override of the base dialog.
 */
public class DialogShopItem extends DialogShopBase implements AdapterView.OnItemClickListener,
           CompoundButton.OnCheckedChangeListener {

    /**
     * Log tag passed to DebugLogger when setting the wallpaper or opening the save file fails.
     */
    private static final String TAG = DialogShopItem.class.getSimpleName();
    private static final int SE = R.raw.se_buy_item; // sound resource id
    
    /**
     * Kept so the wallpaper purchase callback can build the purchased label for the tapped grid
     * cell.
     */
    private Context mContext;
    /**
     * Filled by sortingItem from items that are not bought once; these are the only items the buy
     * button can purchase.
     */
    private ArrayList<ItemData>   mItemListDrink = new ArrayList<ItemData>();
    /**
     * Filled by sortingItem from items that are bought once; shown in the three-column wallpaper
     * tab.
     */
    private ArrayList<ItemData>   mItemListWall  = new ArrayList<ItemData>();

    private RadioButton mTabDrink;
    private RadioButton mTabWall;
    private GridView    mGridView;

    /**
     * True while a wallpaper preview is open, so a second grid tap cannot stack another preview;
     * the preview's dismiss listener clears it.
     */
    private boolean    mShowWallpaperFlag = false;
    /**
     * Reset to false each time a preview opens; set after a successful purchase in that preview so
     * that the next tap on its left button applies the wallpaper instead of buying again.
     */
    private boolean    mBuyWallpaperFlag = false;

    // For Select Item Info
    private ImageView  mImageItem;
    private TextView   mTextItemName;
    private TextView   mTextMoney;

    /**
     * Null until a drink cell is tapped; the buy button does nothing while it is null or the
     * wallpaper tab is checked.
     */
    private ItemData   mSelectData;

    // For WallPaper
    private ArrayList<String> mUsedItemIdList;

    /**
     * Only passes the layout and user data to the base dialog; the views are looked up later, in
     * onAttachedToWindow.
     */
    public DialogShopItem(Context context, UserData userdata) {
        super(context, R.layout.dialog_shop_item, userdata);
        mContext = context;
    }

    /**
     * Routes each item by isBuyOnce. Items are appended to the two lists, which are never cleared
     * here.
     */
    private void sortingItem(ArrayList<ItemData> itemList) {

        for (ItemData data : itemList) {
            if (data.isBuyOnce()) {
                // WallPaper
                mItemListWall.add(data);
            } else {
                // Not WallPaper
                mItemListDrink.add(data);
            }
        }

    }

    /**
     * Builds the page each time the dialog is attached: loads the purchase sound, fills the item
     * lists, binds the views and starts on the drink grid with no item selected.
     */
    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        mSoundEffect.loadSoundEffect(SE);

        // Must run before the adapter below is created, because ShopAdapter keeps a reference to
        // mItemListDrink rather than a copy.
        sortingItem(mDb.getItemList());

        // For Select Info
        mImageItem    = (ImageView) findViewById(R.id.include_item_select_image_item);
        mTextMoney    = (TextView) findViewById(R.id.include_item_select_text);
        mTextItemName = (TextView) findViewById(R.id.shop_frame_text_name);

        // Tab Button
        mTabDrink     = (RadioButton) findViewById(R.id.shop_item_btn_drink);
        mTabDrink.setOnCheckedChangeListener(this);
        mTabWall = (RadioButton) findViewById(R.id.shop_item_btn_wall);
        mTabWall.setOnCheckedChangeListener(this);

        ShopAdapter adapter = new ShopAdapter(getContext(), mItemListDrink);

        mGridView = (GridView) findViewById(R.id.shop_item_grid);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);

        // Clearing the selection and hiding its panel means the buy button does nothing until a
        // drink is tapped.
        mSelectData = null;
        findViewById(R.id.shop_frame_layout_select_item).setVisibility(View.GONE);

    }

    /**
     * The left button buys the selected drink; the right button only closes the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_bottom_layout_btn_left:

                // Buy Item ?

                if (mTabDrink.isChecked() && mSelectData != null) {

                    // Set when an item already in use blocks this purchase; the matching message
                    // has then already been written to the detail text.
                    boolean sameEffectFlag = false;

                    // For an item with no effect, only the same item id blocks it. Otherwise any
                    // item in use with the same effect type blocks it; for example, with an in-use
                    // item of EFFECT_SWEET, buying a different sweet item is refused.
                    for (ItemData useItem : mDb.getUseItemList()) {
                        if (mSelectData.getEffectType() == Consts.EFFECT_NONE) {
                            // 効果なしの場合は同じアイテムを判定
                            if (mSelectData.getItemId().equals(useItem.getItemId())) {
                                mTextItemDetail.setText(getContext().getString(R.string.dialog_shop_text_already));
                                sameEffectFlag = true;
                                break;
                            }
                        } else {

                            if (mSelectData.getEffectType() == useItem.getEffectType()) {
                                mTextItemDetail.setText(getContext().getString(R.string.dialog_shop_text_use));
                                sameEffectFlag = true;
                                break;
                            }
                        }
                    }

                    // 同じ効果のアイテムを保持していなければ購入
                    if (!sameEffectFlag) {

                        // A null or empty result means the purchase went through; otherwise it is
                        // the text to show.
                        String errorMessage = buyItem(mSelectData);

                        if (!TextUtils.isEmpty(errorMessage)) {
                            mTextItemDetail.setText(errorMessage);
                            // This break leaves the whole switch, so the dialog stays open and
                            // shows the error instead of dismissing.
                            break;
                        }

                        // アイテム全購入
                        if (mDb.buyAllItem()) {
                            // Raised only when mDb.buyAllItem() reports true after this purchase.
                            showArivia(ConstsArivia.NO_EVENT_ITEM);
                        }

                        if (getOwnerActivity() != null) {
                            // The owner activity is cast to ShopMapActivity, so this dialog needs
                            // such an activity as owner whenever it has one; it shows a status
                            // comment for sweet, motivation or trivia effects and reports the
                            // bought item id.
                            ShopMapActivity acrivity = (ShopMapActivity) getOwnerActivity();
                            if (mSelectData.getEffectType() ==  Consts.EFFECT_SWEET) {
                                acrivity.animationComment(R.string.status_up_sugar);
                            } else if (mSelectData.getEffectType() ==  Consts.EFFECT_MOTIVATION) {
                                acrivity.animationComment(R.string.status_up_fullness);
                            } else if (mSelectData.getEffectType() ==  Consts.EFFECT_TRIVIA) {
                                acrivity.animationComment(R.string.status_up_trivia);
                            }
                            acrivity.analyticsBuyEvent(mSelectData.getItemId());
                        }

                        // Reached only after a successful purchase; blocked or failed purchases
                        // leave the dialog open.
                        dismiss();

                    }

                }

                break;

            case R.id.shop_bottom_layout_btn_right:

                dismiss();

                break;
            default:
                break;
        }
    }

    /**
     * Returns null on success or a shortage message. On success it records the purchase in the
     * database, raises the matching status and refreshes the trivia probability map only for items
     * with an effect, then subtracts the price. For example, with 500 sugar an item costing 300 is
     * bought and leaves 200, while one costing 600 returns the shortage text and changes nothing.
     */
    private String buyItem(ItemData buyItemData) {

        String errorMessage = null;

        int selectSugar = buyItemData.getMoney();

        if (mUserData.getSugarCountCurrent() < selectSugar) {
            // 砂糖不足
            errorMessage = getContext().getString(R.string.dialog_shop_text_shortage_item);
        } else {
            // 購入
            mDb.buyItem(buyItemData.getItemId());
            if (buyItemData.getEffectType() != Consts.EFFECT_NONE) {
                mUserData.updateStatusHigh(buyItemData.getEffectType());
                mUserData.setTriviaProbabilityMap(mDb.getTriviaProbability(mUserData));
            }
            mUserData.subSugarCountCurrent(selectSugar);
            // The sugar display is refreshed through the handler because this method is also
            // called from the wallpaper worker thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setSugar();
                }
            });
        }

        return errorMessage;

    }

    /**
     * On the drink tab a tap selects the item for the buy button; on the wallpaper tab it opens a
     * preview dialog, but only for unlocked items and only while no preview is open.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        GridView gridView = (GridView) parent;

        final ItemData itemData = (ItemData) gridView.getItemAtPosition(position);

        if (mTabDrink.isChecked()) {

            // The panel is hidden on attach and on switching to the wallpaper tab, so the first
            // tap on a drink reveals it.
            if (!findViewById(R.id.shop_frame_layout_select_item).isShown()) {
                findViewById(R.id.shop_frame_layout_select_item).setVisibility(View.VISIBLE);
            }

            mSelectData = itemData;
            mImageItem.setImageResource(UtilityTool.getItemResourceId(mSelectData.getImageType()));
            UtilityTool.setImageItemSuper(mSelectData.getImageType(),
                    findViewById(R.id.include_item_select_image_s));

            // Items above the colony level are shown as secret, with the lock images and a
            // disabled buy button, although mSelectData still points to them.
            if (mUserData.getColonyLevel() < mSelectData.getColonyLv()) {
                // アリビアのレベルを満たしていない場合
                String secretString = getContext().getString(R.string.dialog_shop_text_sg, getContext().getString(R.string.arivia_list_text_secret));
                findViewById(R.id.include_item_select_image_lock).setVisibility(View.VISIBLE);
                findViewById(R.id.include_item_select_image_lockback).setVisibility(View.VISIBLE);
                mTextItemName.setText(secretString);
                mTextItemDetail.setText(getContext().getString(R.string.dialog_shop_text_item_select_secret));
                mTextMoney.setText(secretString);
                // 購入ボタン無効
                changeEnableBuyButton(false);
            } else {
                findViewById(R.id.include_item_select_image_lock).setVisibility(View.GONE);
                findViewById(R.id.include_item_select_image_lockback).setVisibility(View.GONE);
                mTextItemName.setText(UtilityTool.getItemText(getContext(), mSelectData, UtilityTool.ITEM_TEXT_TYPE.NAME));
                mTextItemDetail.setText(UtilityTool.getItemText(getContext(), mSelectData, UtilityTool.ITEM_TEXT_TYPE.EXPLAIN));
                mTextMoney.setText(getContext()
                        .getString(R.string.dialog_shop_text_sg, UtilityTool.formatCommaString(mSelectData.getMoney())));
                // 購入ボタン有効
                changeEnableBuyButton(true);
            }

            // 選択枠色帰る
            for (int i = 0; i < gridView.getChildCount(); i++) {
                // Only the visible cells exist as child views, so the tapped position is turned
                // into a child index by subtracting the first visible position. For example, with
                // position 10 tapped and position 8 first on screen, child 2 gets the selected
                // frame and every other child gets the normal one.
                View v = gridView.getChildAt(i);
                if (i == position - gridView.getFirstVisiblePosition()) {
                    v.findViewById(R.id.include_item_list_layout_item).setBackgroundResource(R.drawable.shop_eachitem_frame_selection);
                } else {
                    v.findViewById(R.id.include_item_list_layout_item).setBackgroundResource(R.drawable.shop_eachitem_frame);
                }
            }
        } else {

            // A locked wallpaper, or a tap while a preview is already showing, does nothing.
            if (mUserData.getColonyLevel() >= itemData.getColonyLv() && !mShowWallpaperFlag ) {

                mShowWallpaperFlag = true;

                // Each new preview starts in the buying step; this field is shared by all
                // previews, so the reset keeps state from an earlier preview from carrying over.
                mBuyWallpaperFlag = false;
                mTextItemDetail.setText(getContext().getString(R.string.dialog_shop_text_item_select_wall));

                View viewWallPaper = getLayoutInflater().inflate(R.layout.dialog_wallpaper, null);

                final TextView    textMessage = (TextView) viewWallPaper.findViewById(R.id.dialog_wallpaper_text_message);
                final ProgressBar readBar     = (ProgressBar) viewWallPaper.findViewById(R.id.dialog_wallpaper_progressbar);
                // The false argument picks the full image resource, while ShopAdapter passes true
                // for the grid thumbnail of the same item id.
                final int         wallpaperResId = UtilityTool.getItemResourceId(itemData.getItemId(), false);

                // A full-size bitmap shared by setWallpaper and saveImage. It is recycled when the
                // preview is dismissed, or after the worker that uses it when that is still running.
                final Bitmap bitmapWallPaper = BitmapFactory.decodeResource(getOwnerActivity().getResources(), wallpaperResId);
                ImageView imageWallPaper = (ImageView) viewWallPaper.findViewById(R.id.dialog_wallpaper_layout_main);
                imageWallPaper.setImageResource(wallpaperResId);
                boolean purchasedFlag = false;

                // A wallpaper whose id is in the database's in-use list counts as already bought,
                // so its left button only applies it.
                for (ItemData useItem : mDb.getUseItemList()) {
                    if (itemData.getItemId().equals(useItem.getItemId())) {
                        purchasedFlag = true;
                        break;
                    }
                }

                AlertDialog.Builder adb = new AlertDialog.Builder(getOwnerActivity());
                adb.setTitle(itemData.getItemName());
                adb.setView(viewWallPaper);
                final AlertDialog dialogWallPaper = adb.create();
                // Recycling is skipped while the progress bar is visible, because a worker still
                // holds the bitmap; that worker's posted code then recycles it.
                dialogWallPaper.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mShowWallpaperFlag = false;
                        if (bitmapWallPaper != null && readBar.getVisibility() != View.VISIBLE) {
                            bitmapWallPaper.recycle();
                        }
                    }
                });
                dialogWallPaper.show();
                // 画面幅に合わせる
                WindowManager.LayoutParams lp = dialogWallPaper.getWindow().getAttributes();
                // The preview is widened to the full display width in pixels, with its window
                // attributes changed after show().
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                lp.width = metrics.widthPixels;
                dialogWallPaper.getWindow().setAttributes(lp);

                // ボタン制御
                    View.OnClickListener yesListener;
                // Bought wallpapers get a listener that only applies the image; others get one
                // that buys on the first tap and applies on the next.
                if (purchasedFlag) {
                    // 購入済の場合は、壁紙の変更のみ
                    textMessage.setText(getContext().getString(R.string.dialog_shop_text_item_change_wall));
                    yesListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The bar shows while a worker runs; a tap then is ignored.
                            if (readBar.getVisibility() == View.VISIBLE) {
                                return;
                            }
                            // The bar is shown before the thread starts, so later taps are ignored
                            // and the dismiss listener leaves the bitmap alone while the worker
                            // runs.
                            readBar.setVisibility(View.VISIBLE);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        // Runs off the main thread; a failure is only logged, and
                                        // the preview is still closed below.
                                        getOwnerActivity().setWallpaper(bitmapWallPaper);
                                    } catch (IOException e) {
                                        DebugLogger.e(TAG, "error setWallpaper");
                                        e.printStackTrace();
                                    }
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Dismissing first lets the dismiss listener run while
                                            // the bar is still visible, so the bitmap is recycled
                                            // once, by the next line.
                                            dialogWallPaper.dismiss();
                                            bitmapWallPaper.recycle();
                                        }
                                    });
                                }
                            }).start();
                        }
                    };
                } else {
                    // A two-step listener: the first successful tap buys and saves the wallpaper,
                    // and a second tap in the same preview applies it and closes the preview.
                    yesListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (readBar.getVisibility() == View.VISIBLE) {
                                return;
                            }
                            readBar.setVisibility(View.VISIBLE);
                           new Thread(new Runnable() {
                               @Override
                               public void run() {
                                   if (!mBuyWallpaperFlag) {
                                       // 購入
                                       final String errorMessage = buyItem(itemData);
                                       if (TextUtils.isEmpty(errorMessage)) {
                                           // The image is saved to storage only when the purchase
                                           // succeeded.
                                           saveImage(itemData, bitmapWallPaper);
                                           mBuyWallpaperFlag = true;

                                           // 壁紙購入完了の場合、トロフィー判定
                                           ArrayList<String> useItemIdList = mDb.getUseItemIdList();
                                           // Refreshing this list makes later grid binds on the
                                           // wallpaper tab label the item as purchased.
                                           mUsedItemIdList = useItemIdList;
                                           ArrayList<String> wallpaperIdList = new ArrayList<String>();
                                           wallpaperIdList.add("wallpaper1");
                                           wallpaperIdList.add("wallpaper2");
                                           wallpaperIdList.add("wallpaper3");
                                           // The trophy is unlocked only when all three listed
                                           // wallpaper ids are in use, checked right after any
                                           // successful wallpaper purchase.
                                           if (useItemIdList.containsAll(wallpaperIdList)) {
                                               // 全壁紙所有
                                               Activity activity = getOwnerActivity();
                                               // The trophy is unlocked only when the owner is a
                                               // BaseFragmentActivity.
                                               if (activity != null && activity instanceof BaseFragmentActivity) {
                                                   BaseFragmentActivity parentActivity = (BaseFragmentActivity) activity;
                                                   parentActivity.unlockTrophy(getContext().getString(R.string.trophy_wallpaper_comp));
                                               }
                                           }
                                       }
                                       // Text, sound and the tapped grid cell are updated on the
                                       // handler because this code runs on the worker thread.
                                       mHandler.post(new Runnable() {
                                           @Override
                                           public void run() {
                                               if (TextUtils.isEmpty(errorMessage)) {
                                                   textMessage.setText(getContext().getString(R.string.dialog_shop_text_item_change_wall));
                                                   ((TextView) view.findViewById(R.id.include_item_list_text)).setText(mContext.getString(R.string.dialog_shop_text_item_purchased));
                                                   // The purchase sound loaded in onAttachedToWindow
                                                   // plays only on success; a shortage shows the error
                                                   // text in the preview instead.
                                                   mSoundEffect.playOnce(SE);
                                               } else {
                                                   textMessage.setText(errorMessage);
                                               }
                                               // プログレスバーを戻す
                                               readBar.setVisibility(View.INVISIBLE);
                                               // If the preview was closed while the worker ran,
                                               // its dismiss listener skipped recycling because the
                                               // bar was visible, so the bitmap is recycled here
                                               // instead.
                                               if (!dialogWallPaper.isShowing()) {
                                                   bitmapWallPaper.recycle();
                                               }
                                           }
                                       });
                                   } else {
                                       // This branch is reached only by a tap after a successful
                                       // purchase in this preview.
                                       try {
                                           getOwnerActivity().setWallpaper(bitmapWallPaper);
                                       } catch (IOException e) {
                                           DebugLogger.e(TAG, "error setWallpaper");
                                           e.printStackTrace();
                                       }
                                       // Clearing the flag returns the state to the buying step
                                       // before the preview closes.
                                       mBuyWallpaperFlag = false;
                                       mHandler.post(new Runnable() {

                                           @Override
                                           public void run() {
                                               // As in the bought case, the dismiss listener sees
                                               // the bar still visible and leaves recycling to the
                                               // next line.
                                               dialogWallPaper.dismiss();
                                               bitmapWallPaper.recycle();
                                           }
                                       });
                                   }
                               }
                           }).start();
                        }
                    };
                }
                viewWallPaper.findViewById(R.id.dialog_wallpaper_layout_btn_left).setOnClickListener(yesListener);
                // The right button only closes the preview; the dismiss listener then clears the
                // open flag and recycles the bitmap if no worker is running.
                viewWallPaper.findViewById(R.id.dialog_wallpaper_layout_btn_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWallPaper.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Writes the bitmap as a PNG named after the item id into an arivia/wallpaper folder under
     * external storage, then asks the media scanner to index the file.
     */
    private void saveImage(ItemData itemData, Bitmap bitmapWallPaper) {

        // save image
        File targetFolder = new File(Environment.getExternalStorageDirectory()
                + "/arivia/wallpaper");
        // Missing folders are created; the result of mkdirs is not checked, so a failure shows up
        // when the stream is opened.
        if (!targetFolder.exists()) {
            targetFolder.mkdirs();
        }
        String fileName = itemData.getItemId() + ".png";
        File target = new File(targetFolder, fileName);
        FileOutputStream out = null;

        try {
            try {
                out = new FileOutputStream(target);
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmapWallPaper.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (FileNotFoundException e) {
                DebugLogger.e(TAG, e.toString());
                // Returning from inside the try still runs the finally block; out is null there,
                // so nothing is closed, and the media scan below is skipped.
                return;
            }
        } finally {
            // Errors from closing the stream are ignored, and the scan still runs.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // ギャラリーに登録
        final String[] filePath = { target.getPath() };
        final String[] mimeType = { "image/*" };
        // No completion callback is passed, so the scan result is not observed.
        MediaScannerConnection.scanFile(getContext(), filePath, mimeType,
                null);

    }

    // タブ切り替え
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both tab buttons call this, and only the one becoming checked acts, so each switch
        // rebuilds the grid once.
        int id = buttonView.getId();
        if (isChecked) {
            if (mGridView != null) {
                // Old cells are dropped before the new adapter is set, so no cells bound for the
                // other tab stay in the grid.
                mGridView.removeAllViewsInLayout();
            }
            if (id == R.id.shop_item_btn_drink) {

                ShopAdapter adapter = new ShopAdapter(getContext(), mItemListDrink);
                mGridView.setAdapter(adapter);
                // Drinks use four columns and wallpapers three, matching the larger wallpaper
                // cells that ShopAdapter sizes.
                mGridView.setNumColumns(4);
                mTextItemDetail.setText(getContext().getString(R.string.dialog_shop_text_item_select_drink));
            }
            if (id == R.id.shop_item_btn_wall) {

                // Loaded on the first switch to the wallpaper tab; a wallpaper purchase refreshes
                // it, and also updates the label in the preview directly.
                if (mUsedItemIdList == null) {
                    // Once set here or by a purchase, the list is not reloaded on later tab
                    // switches.
                    mUsedItemIdList = mDb.getUseItemIdList();
                }
                // The drink selection panel is hidden on the wallpaper tab; mSelectData is not
                // cleared.
                findViewById(R.id.shop_frame_layout_select_item).setVisibility(View.GONE);
                ShopAdapter adapter = new ShopAdapter(getContext(), mItemListWall);
                mGridView.setAdapter(adapter);
                mGridView.setNumColumns(3);
                mTextItemDetail.setText(getContext().getString(R.string.dialog_shop_text_item_select_wall));
            }
        }
  }


    /**
     * Binds one of the two item lists to grid cells. It keeps the list passed to it by reference
     * and decides wallpaper or drink layout from the tab that is checked when each cell is bound.
     */
    private class ShopAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<ItemData> mData;

        public ShopAdapter(Context context, ArrayList<ItemData> data) {
            mContext  = context;
            mData     = data;
            mInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid rather than an exception.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public ItemData getItem(int position) {
            return mData != null ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, since items have no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled cells are reused, so every branch below resets the lock images and price
            // text it could have left behind.
            View view = convertView;

            if (view == null) {
                view = mInflater.inflate(R.layout.include_item_list, null);
            }

            ItemData data = getItem(position);

            if (data != null) {

                ImageView imageItem = (ImageView) view.findViewById(R.id.include_item_list_image_item);

                int imageResId;
                // Wallpaper cells are resized to 96 by 85 via convertPxFromDip and show the
                // thumbnail resource for the item id; drink cells show the resource for the image
                // type.
                if (mTabWall.isChecked()) {
                    ViewGroup.LayoutParams params = view.findViewById(R.id.include_item_list_layout_item).getLayoutParams();
                    params.width = UtilityTool.convertPxFromDip(getContext().getResources(), 96);
                    params.height = UtilityTool.convertPxFromDip(getContext().getResources(), 85);
                    imageResId = UtilityTool.getItemResourceId(data.getItemId(), true);
                } else {
                    imageResId = UtilityTool.getItemResourceId(data.getImageType());
                }
                // The image is set through UtilityTool with the dialog's handler, so the bitmap
                // may be applied after getView returns.
                UtilityTool.setImageBitmap(getOwnerActivity().getResources(), imageItem, imageResId, mHandler);

                // Status up ?
                UtilityTool.setImageItemSuper(data.getImageType(),
                        view.findViewById(R.id.include_item_list_image_s));

                TextView textMoney = (TextView) view.findViewById(R.id.include_item_list_text);

                // レベル不足の場合はロック表示
                if (mUserData.getColonyLevel() < data.getColonyLv()) {
                    // Items above the user's colony level show lock images and a secret price
                    // instead of the real one.
                    view.findViewById(R.id.include_item_list_image_lock).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.include_item_list_image_lockback).setVisibility(View.VISIBLE);
                    textMoney.setText(mContext.getString(R.string.dialog_shop_text_sg, mContext.getString(R.string.arivia_list_text_secret)));
                } else {
                    view.findViewById(R.id.include_item_list_image_lock).setVisibility(View.GONE);
                    view.findViewById(R.id.include_item_list_image_lockback).setVisibility(View.GONE);
                    textMoney.setText(mContext.getString(R.string.dialog_shop_text_sg, UtilityTool.formatCommaString(data.getMoney())));
                }
                    // 壁紙購入済チェック
                if (mTabWall.isChecked() && mUsedItemIdList != null) {
                    // On the wallpaper tab an id found in the in-use list replaces the price text
                    // with the purchased label, even for a locked cell.
                    for (String itemId : mUsedItemIdList) {
                        if (data.getItemId().equals(itemId)) {
                            textMoney.setText(mContext.getString(R.string.dialog_shop_text_item_purchased));
                            break;
                        }
                    }
                }

            }

            // Always returns the inflated or recycled cell, even when the item at that position is
            // null.
            return view;
        }

    }
}
