package jp.co.alnevo.arivia.data;

/**
 * analytics用の変数群
 */
public class ConstsAnalytics {

	/**
	 * カテゴリ系
	 */
	/***  assumptions for billing */
	public final static String CATEGORY_BILLING_BEFORE = "Billing_Before";
	/*** SNS Category */
	public final static String CATEGORY_SNS = "SNS";
	/*** about shop */
	public final static String CATEGORY_SHOP = "Shop";
	/*** about how to use arivia */
	public final static String CATEGORY_ARIVIA = "Arivia";
	/*** assumptions after billing */
	public final static String CATEGORY_BILLING_AFTER = "Billing_After";
	/*** about how to use trivia */
	public final static String CATEGORY_TRIVIA = "Trivia";
	/*** about AD */
	public final static String CATEGORY_AD = "Advertisement";
	

	/**
	 * アクション系
	 */
		/*** NEW アクション　Enter */
		public final static String ACTION_ENTER = "Enter";
		/*** NEW アクション　SWitch */
		public final static String ACTION_SWITCH = "Switch";
		/*** NEW アクション　Buy */
		public final static String ACTION_BUY = "Buy";
		/*** NEW アクション　Post */
		public final static String ACTION_POST = "Post";
		/*** NEW アクション　LevelUp */
		public final static String ACTION_LEVEL_UP = "LevelUp";
		/*** あり鏡　未読あり鏡開く */
		public final static String ACTION_LOOK_FIRST = "LookFirst";
		/*** あり鏡　既読あり鏡開く*/
		public final static String ACTION_LOOK_SECOND_OVER = "LookSecondOver";
		/*** Complete*/
		public final static String ACTION_COMPLETE = "Complete";
		/*** Click*/
		public final static String ACTION_CLICK = "Click";
	
	/**
	 * ラベル系
	 */
		/** Facebook */
		public final static String LABEL_FACEBOOK = "Facebook";
		/** Twitter */
		public final static String LABEL_TWITTER = "Twitter";
		/** appC list */
		public final static String LABEL_APPC_LIST = "AppcList";
		/** Item */
		public final static String LABEL_ITEM = "Item";
		/** Drill */
		public final static String LABEL_DRILL = "Drill";
		/** Fortune */
		public final static String LABEL_FORTUNE = "Fortune";
		/** meta reward */
		public final static String LABEL_METAPS_REWARD = "MetapsReward";
}
