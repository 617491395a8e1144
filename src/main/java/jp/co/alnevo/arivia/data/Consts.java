package jp.co.alnevo.arivia.data;

/**
 * 変数クラス
 */
public class Consts {
	/** リクエストコード */
	public final static int REQUEST_CODE_NEXT = 100;

	/** requestCode　豆知識詳細 */
	public final static int REQUEST_CODE_TRIVIA_DETAIL = 101;

	/** requestCode　あり鏡カットイン最後まで読む */
	public final static int REQUEST_CODE_ARIVIA_CUTIN = 102;

	/** resultCode　表のmode切換 */
	public final static int RESPONSE_CODE_UPDATE = 101;
	
	/** resultCode　表のmode切換 */
	public final static int RESPONSE_CODE_NOT_UPDATE = 102;
	
	/** requestCode トロフィー */
	public final static int REQUEST_CODE_TROPHY = 300;
	
	/** requestCode INAPP */
	public final static int REQUEST_CODE_IN_APP_BILLING = 200;
	
	/** requestCode ランキング */
	public final static int REQUEST_CODE_RANKING = 400;
	

	/** 本体のアリビア */
	public final static int MAX_COUNT_ARIVIA = 56;
	/**質問の問題数 */
	public final static int MAX_COUNT_TRIVIA = 80;
	/** ＤＢ状態　秘密*/
	public final static int BOOK_STATUS_SECRET = 0;
	/** ＤＢ状態　未読*/
	public final static int BOOK_STATUS_NEW = 1;
	/** ＤＢ状態　識別済*/
	public final static int BOOK_STATUS_GET = 2;
	
	/** truncateされたアリビアの数 */
	public final static int MAX_ARIVIA_DISPLAY_COUNT = 8;
	/** アイテム上限 */
	public final static int MAX_COUNT_ITEM = 6; 
	/** 陣形パターン数 */
	public final static int FORMATION_PATTERN_COUNT = 8;
	/** あり鏡の表示ルール */
	public final static int[] SHOW_ARIVIA_ARRAY =
		{1, 3, 5, 7, 9, 11, 14, 17, 20, 23, 26, 29, 32, 35, 38, 41, 44, 48, 52, 56, 60, 65};
	
	/** エフェクト　なし */
	public final static int EFFECT_NONE= 0;
	/** エフェクト スイートあり */
	public final static int EFFECT_SWEET= 1;
	/** エフェクト やる気*/
	public final static int EFFECT_MOTIVATION= 2;
	/** エフェクト 豆知識　*/
	public final static int EFFECT_TRIVIA = 3;

	/** スイートを運ぶアリ**/
	public final static int[] SWEET_CARRY_ANT_ARRAY = {1, 3, 5};

	/** 広告サインのインターバル運動時間 */
	public final static int AD_RUN_COUNT = 5;

	/*
	 * 課金商品ID
	 */
	public final static String PRODUCT_ID_GLASSES = "glasses";
	/**
	 * Each product id must match the id registered for the in-app billing product, or purchase
	 * lookups for it fail.
	 */
	public final static String PRODUCT_ID_BLESSING = "blessing_great";
	public final static String PRODUCT_ID_CURSE = "curse_great";
	public final static String PRODUCT_ID_AUTO = "auto_cal";
	public final static String PRODUCT_ID_BOOST = "boost";
	public final static String PRODUCT_ID_MOTIVATION = "motivation300";
	public final static String PRODUCT_ID_CAL5000 = "calory_5000";
	public final static String PRODUCT_ID_CAL10000 = "calory_10000";
	/**
	 * These ids are compared as exact strings, so changing case or spelling cuts links to past
	 * purchases.
	 */
	public final static String PRODUCT_ID_DOUBLE = "cal_double";
	
	public final static String REWARD_APPLI_ID = "YOUR_REWARD_APP_ID";
	
	/**
	 * ダイアログ
	 */
	/** ダイアログ ID 終了 1 **/
	public final static int DIALOG_ID_EXIT1 = 1;
	/** ダイアログ ID 終了 2 **/
	public final static int DIALOG_ID_EXIT2 = 2;
	/** ダイアログ ID 共通(タイトルなし) **/
	public final static int DIALOG_ID_COMMON = 100;
	/** ダイアログ ID ドリル購入 **/
	public final static int DIALOG_ID_SHOP_DRILL = 101;
	/** ダイアログ ID アイテム購入 **/
	public final static int DIALOG_ID_SHOP_ITEM = 102;
	/** ダイアログ ID　おみくじ購入 **/
	public final static int DIALOG_ID_SHOP_FORTUNE = 103;
	/** ダイアログ ID　あり鏡詳細 **/
	public final static int DIALOG_ID_ARIVIA_DETAIL = 111;
	
	/** 本の表示モード */
	public enum BOOK_MODE {
		/** 豆知識 **/
		TRIVIA, 
		/** アリビア **/
		ARIVIA
	}

	/** 本のページ切換方向 */
	public enum BOOK_PAGE {
		/** 次へ **/
		NEXT,
		/** 戻る **/
		PREV
	}
	
	/** チュトーリアルNo　ゲーム */
	public final static int TUTORIAL_NO_GAME = 1;
	/** チュトーリアルNo　スイート */
	public final static int TUTORIAL_NO_SWEET = 2;
	/** チュトーリアルNo　TRIVIA */
	public final static int TUTORIAL_NO_TRIVAI = 3;
	/** チュトーリアルNo　秘密のあり鏡 */
	public final static int TUTORIAL_NO_ARIVIA = 4;
	/** チュトーリアルNo　コロニーレベル */
	public final static int TUTORIAL_NO_COLONY = 5;
	/** チュトーリアルNo　やる気 */
	public final static int TUTORIAL_NO_MOTIVATION = 6;
	/** チュトーリアルNo　おみくじ */
	public final static int TUTORIAL_NO_OMIKUJI = 7;
	/** チュトーリアルNo　SNS */
	public final static int TUTORIAL_NO_SNS = 8;
	
	/** おみくじカウンター */
	/** 祝福 大*/
	public static final int OMIKUJI_GREAT_BLESSING = 0x01;
	/** 祝福 中*/
	public static final int OMIKUJI_MIDDLE_BLESSING = 0x02;
	/** 祝福 小*/
	public static final int OMIKUJI_SMALL_BLESSING = 0x04;
	/** 祈祷のみ*/
	public static final int OMIKUJI_BLESSING = 0x08;
	/** 呪い*/
	public static final int OMIKUJI_CURSE = 0x10;
	/** 絶望*/
	public static final int OMIKUJI_GREAT_CURSE = 0x20;
	
	/** おみくじカウンター 半強制絶望*/
	public static final int OMIKUJI_COUNT_FORCE_GREAT_CURSE = 0x01;
	
	/** アプリ起動時間記録（フラグ）*/
	public static final String RECORD_TYPE_APPLI_RUN = "APPLI_RUN";	
	/** MAX アプリ起動時間記録*/
	public static final String RECORD_TYPE_MAX_APPLI_RUN = "MAX_APPLI_RUN";
	/** 広告起動時間記録 */
	public static final String RECORD_TYPE_AD_RUN_TIME = "AD_RUN_TIME";
	/** 総カロリー */
	public static final String RECORD_TYPE_CALORY = "CALORY";
	/** 最大カロリー */
	public static final String RECORD_TYPE_MAX_CALORY = "MAX_CALORY";
	/** 作業記録 */
	public static final String RECORD_TYPE_WORK = "WORK";
	/** あり澤さん担当 */
	public static final String RECORD_TYPE_ARIZAWA = "ARIZAWA";
	/** おみくじログ */
	public static final String RECORD_TYPE_OMIKUJI_LOG = "OMIKUJI_LOG";
	/** おみくじトータルカウント(INT) */
	public static final String RECORD_TYPE_OMIKUJI_COUNT = "OMIKUJI_COUNT";
	/** おみくじ購入数カウント(INT) */
	public static final String RECORD_TYPE_OMIKUJI_BUY = "OMIKUJI_BUY";
	/** 大吉カウント(INT) */
	public static final String RECORD_TYPE_GREAT_BLESSING = "GREAT_BLESSING";
	/** 大凶カウント(INT) */
	public static final String RECORD_TYPE_GREAT_CURSE = "GREAT_CURSE";
	
	/** 入手済みアイテムId*/
	public static final String RECORD_TYPE_ITEM_GET_INFO_ID = "ITEM_GET_INFO_ID";
	/** 月周年（アプリ入手）判定用のフラグ */
	public static final String RECORD_TYPE_FIRST_ANNIVERSARY = "FIRST_ANNIVERSARY";
	/** フレッシュあり鏡の記録*/
	public static final String RECORD_TYPE_RELEASE_FRESH_ARIVIA = "RELEASE_FRESH_ARIVIA";
	/** 最大コロニーレベル */
	public static final String RECORD_TYPE_MAX_COLONY_LV = "MAX_COLONY_LV";
	/** ダイエットの苗木最大コンボ数 */
	public static final String RECORD_TYPE_MAX_COMBO = "MAX_COMBO";
	/** ダイエットの苗木最大ビート数 */
	public static final String RECORD_TYPE_MAX_BEAT = "MAX_BEAT";
	
	/** チケットA枚数*/
	public static final int TICKET_TYPE_A = 1;
	/** チケットB枚数*/
	public static final int TICKET_TYPE_B = 2;	
	/** チケットA取得ランダム*/
	public static final int TICKETA_GET_RANDOM = 10;
	/** チケットA取得ランユニングタイム*/
	public static final int TICKETA_GET_RUNTIME = 3;
	/** チケットA取得タイム（マイナス）*/
	public static final int TICKETA_GET_MINUTE = 300;
	/** チケットB取得タイム（マイナス）*/
	public static final int TICKETB_GET_MINUTE = 720;

	/** トロフィー状態　ロック */
	public final static int TROPHY_STATUS_LOCK = 0;
	/** トロフィー状態　アンロック */
	public final static int TROPHY_STATUS_UNLOCK = 1;
	/** TUTORIAL NO trivia */
	public final static int TRIVIA_NO_TUTORIAL = 1;
	
	/** コロニーLVの上限 */
	public static final int MAX_COLONY_LEVEL = 10;
	
	/** コロニーLVコントロールブレイク時　必要カロリー */
	public static final int COLONY_LIMITBREAK_NEED_CAL = 50000;	
	
	/** ステータス：　高 */
	public final static int STATUS_HIGH = 1;
	/** ステータス：　通常 */
	public final static int STATUS_NORMAL = 0;
	
	/** やる気のマイナス：　高ステータス */
	public final static int MOTIVATION_DOWN_HIGH = 6;
	/** やる気のマイナス：　通常ステータス */
	public final static int MOTIVATION_DOWN_NORMAL = 2;
	
	/** 使用済みフラグ：　未使用*/
	public final static int USED_FLAG_UNUSED = 0;
	/** 使用済みフラグ：　使用 済み*/
	public final static int USED_FLAG_USED = 1;
	
	/** 店タイプ：　アイテム*/
	public final static int STORE_TYPE_ITEM = 1;
	/** 店タイプ：　商人*/
	public final static int STORE_TYPE_MERCHANT = 2;
	
	/**
	 * Licence key for In-App Billing
	 */
	public static final String KEYS = 
			"YOUR_BILLING_PUBLIC_KEY";
	
	/** エラーコード：　ログアウト済み */
	public static final String ERROR_LOGOUTED = "30000001";
}
