/*
 * Shows an item shop: a free reward row followed by store products, grouped into three sections,
 * with each row leading to a purchase, a level check or a reward claim. onCreate queues the free
 * entry first, then starts the billing helper; when setup succeeds, an inventory query for the
 * fixed product IDs fills mBillingItemList and setBillingItemList draws the rows. Consumable items
 * go through consumeAsync, and mConsumeFinishedListener applies them. Permanent items change
 * mUserData directly and grey out their row. Offer-wall rewards arrive through RewardCalReceiver,
 * are stored via UtilityTool, and are claimed by tapping the reward row. onBackPressed returns any
 * bought calories to the caller in the launching intent.
 */
package jp.co.alnevo.arivia;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.alnevo.billing.InAppBillingHelper;
import jp.co.alnevo.billing.InAppBillingResult;
import jp.co.alnevo.billing.Inventory;
import jp.co.alnevo.billing.ProductDetail;
import jp.co.alnevo.billing.Purchase;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.UtilityTool;

import net.metaps.sdk.Factory;
import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

/**
 * アイテム購入画面Activity
 *
 */
public class BillingActivity extends BaseFragmentActivity implements BaseFragmentActivity.CommonDialogCallback {

    /** ログクラス用TAG */
    private static final String TAG = BillingActivity.class.getSimpleName();

    /** 購入アイテム一覧 */
    private static final String PRODUCT_ID_ARRAY[] = {"calory_5000", "calory_10000", "auto_cal", "motivation300", "cal_double", "boost", "glasses", "blessing_great", "curse_great"};

    /** アドビュー */
    private AdView mAdView;

    /** InAppBillingHelper */
    InAppBillingHelper mHelper;

    /** アイテムプログレスバー */
    private ProgressBar mReadBar;

    /** 購入アイテムのリスト */
    private ArrayList<BillingItem> mBillingItemList = new ArrayList<BillingItem>();

    /** アイテム情報取得時エラー */
    private boolean mErroeItemInfoGet = false;

    /** 報酬アイテムのビューID */
    private static final int REWARD_VIEW_ID = 100;

    /** アイテム消費中フラグ */
    private boolean mConsumeItemBillingFlag = false;

    /**
     * Sets up the screen in a fixed order. The free reward entry is queued before billing setup
     * starts, so it always comes before the store products. The list is only drawn later, from the
     * asynchronous inventory callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        findViewById(R.id.billing_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mReadBar = (ProgressBar) findViewById(R.id.billing_progressbar);
        // The bar stays visible until the inventory callback hides it. Purchase click handlers
        // check mReadBar.isShown(), so taps on rows are ignored while loading.
        mReadBar.setVisibility(View.VISIBLE);

        // 報酬アイテムセット
        setRewardData();

        mHelper = new InAppBillingHelper(this, "YOUR_BILLING_PUBLIC_KEY");
        // startSetup reports two ways. A synchronous false return is handled below with a toast
        // and finish(). A later failed result shows the not-supported dialog.
        boolean setUpFlag = mHelper.startSetup(new InAppBillingHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(InAppBillingResult result) {
                DebugLogger.i(TAG, "onIabSetupFinished　result:" + result);
                if (!result.isSuccess()) {

                    // mErroeItemInfoGet stays false on this path, so dismissing this dialog leaves
                    // the screen open, unlike the inventory error below.
                    showCommonDialog(getString(R.string.billing_not_supported_title), getString(R.string.billing_not_supported_message), getString(android.R.string.ok), getString(R.string.learn_more), false);

                } else {
                    // Asks for all IDs from getAllItemIdList. Found products are appended after
                    // the FREE entry already in mBillingItemList.
                    mHelper.queryInventoryAsync(new InAppBillingHelper.QueryInventoryFinishedListener() {

                        @Override
                        public void onQueryInventoryFinished(InAppBillingResult result, Inventory inventory) {
                            DebugLogger.i(TAG, "Query inventory finished. result:" + result);
                            if (result.isSuccess()) {
                                // index counts only products the inventory returned, so it is a
                                // position among found products rather than within
                                // PRODUCT_ID_ARRAY. For example, if "auto_cal" is missing,
                                // "motivation300" gets 2, not 3.
                                int index = 0;
                                for (String productId : PRODUCT_ID_ARRAY) {
                                    ProductDetail detail = inventory.getProductDetail(productId);
                                    // IDs with no detail are skipped, so no row is drawn for them.
                                    if (detail != null) {
                                        DebugLogger.i(TAG, "getProductId:" + detail.getProductId() + ", getTitle:" + detail.getTitle() + ", getType:" + detail.getType() + ", getDescription:" + detail.getDescription() + ", getPrice:" + detail.getPrice());

                                        BillingItem item = new BillingItem();
                                        item.setIndex(index);
                                        item.setProductId(detail.getProductId());
                                        // Cuts the title at the first "(" and also drops the
                                        // character just before it. For example, "Boost (extra)"
                                        // gives indexOf 6 and substring(0, 5), which is "Boost".
                                        String str = detail.getTitle();
                                        if (str.contains("(")) {
                                            str = str.substring(0, str.indexOf("(") - 1);
                                        }
                                        item.setName(str);
                                        item.setExplain(detail.getDescription());
                                        item.setImageId(getImageId(item.getProductId()));
                                        // The four consumable IDs never take ownership from the
                                        // inventory, so their rows stay purchasable. Only the
                                        // other five are greyed when already owned.
                                        if (!detail.getProductId().equals("blessing_great") && !detail.getProductId().equals("curse_great")
                                                && !detail.getProductId().equals("calory_5000") && !detail.getProductId().equals("calory_10000")) {
                                            item.setAlreadyBuy(inventory.hasPurchase(detail.getProductId()));
                                        }
                                        mBillingItemList.add(item);
                                        index++;
                                    }
                                }
                            } else {
                                DebugLogger.w(TAG, "onQueryInventoryFinished result:" + result.getMessage());
                                // This flag makes onCommonDialogDismiss finish the activity once
                                // this error dialog closes.
                                mErroeItemInfoGet = true;
                                showCommonDialog(getString(R.string.billing_error_get_item), getString(R.string.common_word_confirm));
                            }
                            // Runs on success and on failure. On failure the list still holds the
                            // FREE entry, so the reward row is drawn behind the error dialog.
                            mReadBar.setVisibility(View.INVISIBLE);

                            setBillingItemList(mBillingItemList);
                        }
                    }, getAllItemIdList());
                }
            }

            // Copies PRODUCT_ID_ARRAY into a list in the same order, for the inventory query.
            private List<String> getAllItemIdList() {
                ArrayList<String> allItemList = new ArrayList<String>();
                for (String productId : PRODUCT_ID_ARRAY) {
                    allItemList.add(productId);
                }
                return allItemList;
            }
        });
        // finish() does not return, so the ad load and offer-wall setup below still run before the
        // activity closes.
        if (!setUpFlag) {
            UtilityTool.showLongToast(getApplicationContext(), getString(R.string.billing_not_supported_message));
            finish();
        }

        mAdView = (AdView)findViewById(R.id.billing_adView);
        // The ad view's lifecycle is continued in onResume, onPause and onDestroy with resume,
        // pause and destroy.
        mAdView.loadAd(new AdRequest.Builder().build());

        // Metapsの広告報酬受け取り Receiver設定
        Factory.initialize(this, new RewardCalReceiver(), "YOUR_METAPS_APP_ID", 0);
    }

    /**
     * 課金アイテムの設定
     *
     * @param list 購入アイテムのリスト
     */
    private void setBillingItemList(ArrayList<BillingItem> list) {
        // All three sections are emptied first, so a repeated call rebuilds the rows instead of
        // duplicating them.
        LinearLayout calLayout = (LinearLayout)findViewById(R.id.billing_layout_cal);
        LinearLayout eternalLayout = (LinearLayout)findViewById(R.id.billing_layout_eternal);
        LinearLayout consumeLayout = (LinearLayout)findViewById(R.id.billing_layout_consume);
        calLayout.removeAllViews();
        eternalLayout.removeAllViews();
        consumeLayout.removeAllViews();

        for (final BillingItem itemData : list) {
            // Inflated without a parent, so the layout params are set explicitly below.
            final View addView = getLayoutInflater().inflate(R.layout.include_billing_list, null);

            String itemId = itemData.getProductId();
            LinearLayout addLayout = eternalLayout;
            // FREE and the calorie packs go to the calorie section, blessing and curse go to the
            // consumable section, and every other ID stays in the permanent section with the row's
            // default background.
            if ("FREE".equals(itemId) || "calory_5000".equals(itemId) || "calory_10000".equals(itemId)) {
                addLayout = calLayout;
                addView.setBackgroundResource(R.drawable.selector_billing_btn_cal);
            } else if ("blessing_great".equals(itemId) || "curse_great".equals(itemId)) {
                addLayout = consumeLayout;
                addView.setBackgroundResource(R.drawable.selector_billing_btn_consume);
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10dp top margin, converted to pixels for the screen density.
            param.setMargins(0, UtilityTool.convertPxFromDip(getResources(), 10), 0, 0);
            addView.setLayoutParams(param);

            TextView textName = (TextView)addView.findViewById(R.id.include_billing_list_text_item_name);
            textName.setText(itemData.getName());

            final TextView textDetail = (TextView)addView.findViewById(R.id.include_billing_list_text_item_detail);
            textDetail.setText(itemData.getExplain().trim());

            ImageView image = (ImageView)addView.findViewById(R.id.include_billing_list_image_item);
            image.setImageResource(itemData.getImageId());
            // Each row gets exactly one of three behaviours. FREE opens the offer wall. An owned
            // item is greyed and gets no click listener. Anything else gets the purchase handler.
            if ("FREE".equals(itemId)) {
                // Metaps広告
                setRewardView(addView);
            } else if (itemData.getAlreadyBuy()) {
                // 既に購入済
                setPurchasedLayout(addView, textDetail);
            } else {
                addView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!mReadBar.isShown()) {

                            // Googleアナリティクス送信
                            mTracker.sendEvent("Billing_Before", itemData.getProductId(), String.valueOf(mUserData.getColonyLevel()), ((long)0));

                            // ステージのチェック
                            if (itemData.getProductId().equals("blessing_great") || itemData.getProductId().equals("curse_great")) {
                                // Level gate. Blessing and curse need colony level 5 or more, and
                                // boost needs 3 or more. Below that, a dialog is shown and the
                                // purchase flow never starts.
                                if (mUserData.getColonyLevel() < 5) {
                                    showCommonDialog(getString(R.string.billing_error_not_yet_buy), getString(R.string.common_word_ok));
                                    return;
                                }
                            } else if (itemData.getProductId().equals("boost")) {
                                if (mUserData.getColonyLevel() < 3) {
                                    showCommonDialog(getString(R.string.billing_error_not_yet_buy), getString(R.string.common_word_ok));
                                    return;
                                }
                            }

                            // Request code 200 must match the check in onActivityResult, which
                            // forwards only that code to mHelper.handleActivityResult. Changing
                            // one without the other stops this listener from being reached.
                            mHelper.launchPurchaseFlow(BillingActivity.this, itemData.getProductId(), 200, new InAppBillingHelper.OnIabPurchaseFinishedListener() {

                                @Override
                                public void onIabPurchaseFinished(InAppBillingResult result, Purchase purchase) {
                                    DebugLogger.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                                    if (result.isFailure()) {
                                        // A cancelled purchase ends silently. Other failures show
                                        // an error dialog.
                                        if (!result.isCancel()) {
                                            showCommonDialog(getString(R.string.billing_error_not_buy), getString(R.string.common_word_confirm));
                                        }
                                    } else {
                                        // Googleアナリティクス送信
                                        mTracker.sendEvent("Billing_After", itemData.getProductId(), String.valueOf(mUserData.getColonyLevel()), ((long)0));
                                        // Consumables get no reward here. It is granted in
                                        // mConsumeFinishedListener after consumption succeeds. The
                                        // flag set here makes onBackPressed refuse to leave until
                                        // that listener clears it.
                                        if (purchase.getProductId().equals("blessing_great") || purchase.getProductId().equals("curse_great")
                                                || purchase.getProductId().equals("calory_5000") || purchase.getProductId().equals("calory_10000")) {
                                            mConsumeItemBillingFlag = true;
                                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                                        } else {
                                            if (purchase.getProductId().equals("motivation300")) {
                                                // Each permanent item writes a feature value into
                                                // mUserData. For example, cal_double sets FuncGetCal
                                                // to 3, and motivation300 sets two motivation
                                                // levels, 5 and 10.
                                                mUserData.setFuncMotivation2(5);
                                                mUserData.setFuncMotivation3(10);
                                            } else if (purchase.getProductId().equals("cal_double")) {
                                                mUserData.setFuncGetCal(3);
                                            } else if (purchase.getProductId().equals("boost")) {
                                                mUserData.setFuncBoost(true);
                                            } else if (purchase.getProductId().equals("glasses")) {
                                                mUserData.setFuncGlasses(true);
                                            }
                                            itemData.setAlreadyBuy(true);
                                            // The dialog and row update are posted to mHandler
                                            // rather than run inside the billing callback.
                                            // Removing the click listener stops a second purchase
                                            // of the same item from this row.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showCommonDialog(getString(R.string.dialog_shop_text_billing), getString(R.string.common_word_ok));
                                                    addView.setOnClickListener(null);
                                                    setPurchasedLayout(addView, textDetail);
                                                }
                                            });
                                            // Reuses the launching intent to carry the changed
                                            // mUserData back with RESULT_OK when this activity
                                            // finishes.
                                            Intent intent = getIntent();
                                            intent.putExtra("SET_USER_DATA", mUserData);
                                            setResult(RESULT_OK, intent);
                                        }
                                    }
                                }

                            });
                        }
                    }
                });
            }
            addLayout.addView(addView);
        }

        // Must come after the rows are added, because setRewardResult finds the reward row by
        // REWARD_VIEW_ID.
        setRewardResult(); // トリビューション報酬受け取りセット
    }

    /**
     * 既に購入済のアイテムとして画面をセット
     *
     * @param view アイテムビュー
     * @param textDetail 説明文
     */
    private void setPurchasedLayout(View view, View textDetail) {
        // Changes only the row's appearance and the buy label. Callers make the row unclickable by
        // never attaching a listener or by clearing it.
        view.setBackgroundResource(R.drawable.btn_charges_diseble);
        textDetail.setBackgroundColor(Color.parseColor("#CCCCCC"));
        TextView textBuy = (TextView)view.findViewById(R.id.include_billing_list_text_buy);
        textBuy.setText(R.string.dialog_shop_text_item_purchased);
        textBuy.setTextColor(Color.parseColor("#4C4C4C"));
        textBuy.setBackgroundColor(Color.parseColor("#FF000000"));
    }

    /**
     * 購入アイテムIDに該当する画像のリソースを返す
     *
     * @param productId 購入アイテムID
     * @return Drawableのリソース
     */
    private int getImageId(String productId) {
        // An ID not listed below returns 0. FREE never comes here, since setRewardData sets its
        // image directly.
        int imageId = 0;
        if (productId.equals("auto_cal")) {
            imageId = R.drawable.aribia_charges_automatic;
        } else if (productId.equals("motivation300")) {
            imageId = R.drawable.aribia_charges_300;
        } else if (productId.equals("cal_double")) {
            imageId = R.drawable.aribia_charges_threetimes;
        } else if (productId.equals("boost")) {
            imageId = R.drawable.aribia_charges_rapidfire;
        } else if (productId.equals("glasses")) {
            imageId = R.drawable.aribia_charges_appearance;
        } else if (productId.equals("blessing_great")) {
            imageId = R.drawable.aribia_charges_blessing_great;
        } else if (productId.equals("curse_great")) {
            imageId = R.drawable.aribia_charges_curse_great;
        } else if (productId.equals("calory_5000")) {
            imageId = R.drawable.aribia_charges_5000calory;
        } else if (productId.equals("calory_10000")) {
            imageId = R.drawable.aribia_charges_10000calory;
        }
        return imageId;
    }

    /**
     * トリビューション報酬アイテムの設定
     */
    private void setRewardData() {
        // Index -1 keeps this entry outside the inventory numbering. The "FREE" ID is matched in
        // setBillingItemList to give it the reward behaviour.
        BillingItem item = new BillingItem();
        item.setIndex(-1);
        item.setProductId("FREE");
        item.setName(getString(R.string.billing_reward_text_title));
        item.setExplain(getString(R.string.billing_reward_text_explain));
        item.setImageId(R.drawable.aribia_charges_free);

        mBillingItemList.add(item);
    }

    /**
     * 報酬アイテムの表示UIセット
     *
     * @param view アイテムビュー
     */
    private void setRewardView(View view) {
        // Puts the row into its unclaimed state. The same call restores that state after a reward
        // has been claimed.
        TextView  textBuy = (TextView)view.findViewById(R.id.include_billing_list_text_buy);
        textBuy.setText(R.string.billing_reward_text_buy);
        TextView textDetail = (TextView)view.findViewById(R.id.include_billing_list_text_item_detail);
        textDetail.setText(getString(R.string.billing_reward_text_explain));
        // The fixed ID lets setRewardResult find this row with findViewById. Only the FREE entry
        // reaches this method, so one row holds the ID.
        view.setId(REWARD_VIEW_ID);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = UtilityTool.getUserId(getApplicationContext());
                // Opens the offer wall for this user's ID. Earned amounts come back through
                // RewardCalReceiver.retrieve.
                Factory.launchOfferWall(BillingActivity.this, userId, null);
                // Googleアナリティクス送信
                mTracker.sendEvent("Advertisement", "Click", "MetapsReward", ((long)0));
            }
        });
    }

    /**
     * 報酬アイテムの結果反映
     */
    public void setRewardResult() {
        // Called from setBillingItemList, onResume and RewardCalReceiver, so the reward row
        // follows the stored pending amount.
        DebugLogger.i(TAG, "setRewardResult Start.");
        // Metapsの広告報酬受け取り
        Factory.runInstallReport();
        // The pending reward amount kept by UtilityTool. Any non-zero value turns the row into a
        // claim button.
        final int getCal = UtilityTool.getRewardTrivia(getApplicationContext());
        DebugLogger.i(TAG, "getCal=" + getCal);
        if (getCal != 0) {
            // 報酬がある場合
            View view = findViewById(REWARD_VIEW_ID);
            // The view is null until the list has been drawn, for example in onResume before the
            // inventory arrives. The call at the end of setBillingItemList covers that case.
            if (view != null) {
                final View rewardView = view;
                TextView textDetail = (TextView)view.findViewById(R.id.include_billing_list_text_item_detail);
                textDetail.setText(getString(R.string.billing_reward_text_get, getCal));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Claiming adds getCal to the database sugar, records it as bought
                        // calories for onBackPressed, and subtracts it from the pending amount.
                        // For example, 300 pending becomes 300 - 300 = 0. The row is then reset to
                        // its unclaimed look.
                        mDb.updateSugar(getCal);
                        UtilityTool.saveAddBuyCal(getApplicationContext(), getCal);
                        UtilityTool.addRewardTrivia(getApplicationContext(), -(getCal));
                        UtilityTool.showLongToast(getApplicationContext(), getString(R.string.billing_reward_text_got, getCal));
                        setRewardView(rewardView);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLogger.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the billing request code used in launchPurchaseFlow is handed to the helper.
        if (requestCode == 200) {
            mHelper.handleActivityResult(resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
        // Refreshes the reward row on every return, such as coming back from the offer wall, since
        // a reward may have been stored in the meantime.
        setRewardResult();
    }

    @Override
    protected void onPause() {
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // mHelper is disposed only when it exists, then cleared.
        mAdView.destroy();
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }

    /** 消費アイテムのコンシュームリスナー */
    InAppBillingHelper.OnConsumeFinishedListener mConsumeFinishedListener = new InAppBillingHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, InAppBillingResult result) {
            // Runs after consumeAsync. Rewards are granted only on success; a failure is just
            // logged. mConsumeItemBillingFlag is cleared in both cases, so back navigation works
            // again.
            DebugLogger.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                if (purchase.getProductId().equals("blessing_great") || purchase.getProductId().equals("curse_great")) {
                    // Blessing and curse are recorded in the database, and an omikuji value is
                    // saved (1 for blessing, 32 for curse). The changed user data is then returned
                    // and the screen closes.
                    mDb.buyBillingItem(purchase.getProductId());

                    // おみくじ機能
                    if (purchase.getProductId().equals("blessing_great")) {
                        UtilityTool.saveOmikuji(getApplicationContext(), 1);
                    } else if (purchase.getProductId().equals("curse_great")) {
                        UtilityTool.saveOmikuji(getApplicationContext(), 32);
                    }

                    Intent intent = getIntent();
                    intent.putExtra("SET_USER_DATA", mUserData);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                // Calorie packs add 5000 or 10000 to the database sugar and store the same amount
                // via saveAddBuyCal. onBackPressed later reads it back with getBuyCal.
                if (purchase.getProductId().equals("calory_5000")) {
                    mDb.updateSugar(5000);
                    UtilityTool.saveAddBuyCal(getApplicationContext(), 5000);
                } else if (purchase.getProductId().equals("calory_10000")) {
                    mDb.updateSugar(10000);
                    UtilityTool.saveAddBuyCal(getApplicationContext(), 10000);
                }
            } else {
                DebugLogger.i(TAG, "アイテム消費エラー");
            }
            mConsumeItemBillingFlag = false;
        }
    };

    @Override
    public void onBackPressed() {
        // Leaving is refused with a toast while a consumption is pending. The flag is cleared in
        // mConsumeFinishedListener.
        if (mConsumeItemBillingFlag) {

            UtilityTool.showLongToast(getApplicationContext(), getString(R.string.billing_wait_consume));

        } else {
            // Bought calories from packs or claimed rewards are added to mUserData and returned
            // with RESULT_OK. The stored amount is then reset so a later visit does not add it
            // again. With zero, the result is left as it was.
            int reward_cal = UtilityTool.getBuyCal(getApplicationContext());
            if (reward_cal != 0) {
                Intent intent = getIntent();
                mUserData.addSugarCountCurrent(reward_cal);
                intent.putExtra("SET_USER_DATA", mUserData);
                setResult(RESULT_OK, intent);
                UtilityTool.resetBuyCal(getApplicationContext());
            }
            super.onBackPressed();
        }
    }

    /**
     * 本リソースファイルのヘルプＵＲＬ内の
     *
     * 「%lang%」を言語(ja:日本、en:英語)
     * 「%region%」を地域（JP:日本）に置き換える
     *
     * @return 変換したＵＲＬ
     */
    private String replaceLanguageAndRegion(String url) {
        // A URL without either placeholder is returned unchanged. Both codes come from the default
        // locale and are lowercased, so ja_JP turns "%lang%/%region%" into "ja/jp".
        if (url.contains("%lang%") || url.contains("%region%")) {
            Locale locale = Locale.getDefault();
            url = url.replace("%lang%", locale.getLanguage().toLowerCase());
            url = url.replace("%region%", locale.getCountry().toLowerCase());
        }
        return url;
    }

    @Override
    public void onCommonDialogDismiss() {
        // Closes the screen only after the inventory error dialog. The setup-failure dialog leaves
        // mErroeItemInfoGet false.
        if (mErroeItemInfoGet) {
            finish();
        }
    }

    @Override
    public void onCommonDialogLeftButtonClicked(String editTexe) {
        // The left button only dismisses the dialog.
        BaseFragmentActivity.commonDaialogFragmentDismiss();
    }

    @Override
    public void onCommonDialogRightButtonClicked() {
        // Opens the help URL, with its locale placeholders filled in, in an external viewer, then
        // dismisses the dialog.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(replaceLanguageAndRegion(getString(R.string.help_url))));
        startActivity(intent);
        BaseFragmentActivity.commonDaialogFragmentDismiss();
    }

    /**
     * 購入アイテムエンティティ
     */
    class BillingItem {
        /** リストインデックス */
        private int mIndex;
        /** 商品コード */
        private String mProductId;
        /** アイテムネーム */
        private String mName;
        /** アイテム説明 */
        private String mExplain;
        /** 表示画像 */
        private int mImageId;
        /** 既に購入済 */
        private boolean mAlreadyBuy = false;

        /**
         * リストインデックスを取得
         *
         * @return mIndex リストインデックス
         */
        public int getIndex() {
            return mIndex;
        }

        /**
         * リストインデックスを設定
         *
         * @param index リストインデックス
         */
        public void setIndex(int index) {
            this.mIndex = index;
        }

        /**
         * 商品コードを取得
         *
         * @return mProductId 商品コード
         */
        public String getProductId() {
            return mProductId;
        }

        /**
         * 商品コードを設定
         *
         * @param productId 商品コード
         */
        public void setProductId(String productId) {
            this.mProductId = productId;
        }

        /**
         * アイテムネームを取得
         *
         * @return mName アイテムネーム
         */
        public String getName() {
            return mName;
        }

        /**
         * アイテムネームを設定
         *
         * @param name アイテムネーム
         */
        public void setName(String name) {
            this.mName = name;
        }

        /**
         * アイテム説明を取得
         *
         * @return mExplain アイテム説明
         */
        public String getExplain() {
            return mExplain;
        }

        /**
         * アイテム説明を設定
         *
         * @param explain アイテム説明
         */
        public void setExplain(String explain) {
            this.mExplain = explain;
        }

        /**
         * 表示画像を取得
         *
         * @return mImageId 表示画像
         */
        public int getImageId() {
            return mImageId;
        }

        /**
         * 表示画像を設定
         *
         * @param imageId 表示画像
         */
        public void setImageId(int imageId) {
            this.mImageId = imageId;
        }

        /**
         * True only for permanent items owned according to the inventory or bought on this screen.
         * setBillingItemList uses it to decide whether a row is greyed.
         */
        public boolean getAlreadyBuy() {
            return mAlreadyBuy;
        }

        public void setAlreadyBuy(boolean alreadyBuy) {
            this.mAlreadyBuy = alreadyBuy;
        }
    }

    /**
     * Receives offer-wall rewards and is registered through Factory.initialize in onCreate.
     */
    class RewardCalReceiver implements Receiver {
        @Override
        public boolean finalizeOnError(Offer offer) {
            return true;
        }

        @Override
        public boolean retrieve(int currencyAmount, Offer offer) {
            DebugLogger.i(TAG, "currencyAmount:" + currencyAmount);
            // Adds the earned amount to the pending balance, then redraws the reward row so it
            // shows the claimable total.
            UtilityTool.addRewardTrivia(getApplicationContext(), currencyAmount);
            setRewardResult();
            return true;
        }
    }
}
