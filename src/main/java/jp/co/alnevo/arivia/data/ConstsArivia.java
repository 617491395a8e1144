package jp.co.alnevo.arivia.data;

/**
 * 変数クラス
 */
public class ConstsArivia {
	/**No-2	アリ島 */
	public final static int NO_TUTORIAL_SIMA = 2;

	/**No-17	アリ工房 */
	public final static int NO_SMALL = 17;

	/** No-3 	コロニーLV1*/
	public final static int NO_COLONY_LV1_DIG = 3;

	/** No-4　コロニーLV2*/
	public final static int NO_COLONY_LV2_ITEM = 4;

	/** No-5　コロニーLV3*/
	public final static int NO_COLONY_LV3_MOTI200 = 5;

	/** No-6 コロニーLV4 */
	public final static int NO_COLONY_LV4_MIDEUM = 6;


	/** No-7 コロニーLV5*/
	public final static int NO_COLONY_LV5_KUJI = 7;

	/** No-8 コロニー LV6*/
	public final static int NO_COLONY_LV6_LARGE = 8;

	/** No-9 コロニー LV7*/
	public final static int NO_COLONY_LV7_RARE = 9;

	/** No-10 コロニー LV8*/
	public final static int NO_COLONY_LV8_GETCAL = 10;


	/** No-11 コロニー　LV9*/
	public final static int NO_COLONY_LV9_MOTI300 = 11;


	/** No-12 コロニー　LV10*/
	public final static int NO_COLONY_LV10_CAL2 = 12;

	/** No-48 拍車イベント*/
	public final static int NO_EVENT_COMBO10 = 48;


	/** No-49 瀧行イベント*/
	public final static int NO_EVENT_COMBO50 = 49;


	/** No-50 アイテムイベント*/
	public final static int NO_EVENT_ITEM = 50;


	/** No-51 キノコイベント*/
	public final static int NO_EVENT_KINOKO = 51;


	/** No-52 オバケイベント*/
	public final static int NO_EVENT_OBAKE = 52;

	/** No-53 吉イベント*/
	public final static int NO_EVENT_KITI = 53;

	/** No-54 大吉イベント*/
	public final static int NO_EVENT_DAIKITI = 54;

	/** No-55 大凶イベント*/
	public final static int NO_EVENT_DAIKYO = 55;

	/** No-56 アリバデイベント*/
	public final static int NO_EVENT_ARRIVEDERCI = 56;

}
