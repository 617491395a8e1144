package jp.co.alnevo.arivia.sns;

/**
 * SNSの種別
 *
 */
public enum SnsKind {
	/**
	 * TwitterManager reports its completed posts with TWITTER.
	 */
	FACEBOOK,// フェイスブック
	MIXI,    // mixi
	TWITTER, // ツイッター
	}
