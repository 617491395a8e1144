-- The database that AriviaDataBaseHelper.createDataBase copies from the assets data.db_aa .. data.db_af.
-- Version 6 = DB_LATEST_VERSION, so the copy is opened without onUpgrade.
PRAGMA user_version = 6;

-- Empty: insertUserData adds the one row, which takes these defaults.
CREATE TABLE user (
	time_last TEXT DEFAULT (datetime('now','localtime')),
	time_latest TEXT DEFAULT (datetime('now','localtime')),
	colony_lv INTEGER DEFAULT 1,
	motivation INTEGER DEFAULT 100,
	count_sugar INTEGER DEFAULT 0,
	max_sugar INTEGER DEFAULT 5,
	status_sweet INTEGER DEFAULT 0,
	status_motivation INTEGER DEFAULT 0,
	status_trivia INTEGER DEFAULT 0,
	day_omikuji TEXT DEFAULT '',
	sns_post_date TEXT DEFAULT '',
	modified DATETIME
);

-- colony_lv is capped at 10, the last colony row; colony_lv_nolimit keeps the level past a limit break.
CREATE VIEW user_view AS SELECT time_last, time_latest, min(colony_lv, 10) AS colony_lv, colony_lv AS colony_lv_nolimit,
	motivation, count_sugar, max_sugar, status_sweet, status_motivation, status_trivia, day_omikuji, sns_post_date FROM user;

-- need_sugar: sugar to reach the level; max_sweet: sweets on the floor; max_capacity: arivias needed to leave it.
CREATE TABLE colony (id INTEGER PRIMARY KEY, colony_lv INTEGER, need_sugar INTEGER, max_sweet INTEGER, max_capacity INTEGER);
INSERT INTO colony VALUES (1, 1, 0, 5, 3), (2, 2, 100, 6, 5), (3, 3, 300, 7, 6), (4, 4, 600, 8, 7), (5, 5, 1000, 9, 8),
	(6, 6, 1500, 10, 10), (7, 7, 2500, 11, 11), (8, 8, 4000, 12, 12), (9, 9, 6000, 13, 13), (10, 10, 10000, 14, 14);

-- probability: percent per sweet_size (1 small, 2 medium from level 4, 3 large from level 6).
CREATE TABLE sweet_probability (colony_lv INTEGER, sweet_size INTEGER, probability INTEGER);
INSERT INTO sweet_probability VALUES (1, 1, 100), (2, 1, 100), (3, 1, 100), (4, 1, 80), (4, 2, 20), (5, 1, 80), (5, 2, 20),
	(6, 1, 60), (6, 2, 30), (6, 3, 10), (7, 1, 60), (7, 2, 30), (7, 3, 10), (8, 1, 60), (8, 2, 30), (8, 3, 10),
	(9, 1, 60), (9, 2, 30), (9, 3, 10), (10, 1, 60), (10, 2, 30), (10, 3, 10);

-- Percent that a sweet carries a trivia, for every level and size above; status 1 = trivia item in use.
CREATE TABLE trivia_probability (colony_lv INTEGER, status INTEGER, sweet_size INTEGER, probability INTEGER);
INSERT INTO trivia_probability SELECT colony_lv, 0, sweet_size, 20 FROM sweet_probability;
INSERT INTO trivia_probability SELECT colony_lv, 1, sweet_size, 40 FROM sweet_probability;

-- The one placeholder image: an 8x8 PNG, also the 8x8 texture atlas of the ants.
CREATE TABLE arivia_image (image BLOB);
INSERT INTO arivia_image VALUES (X'89504E470D0A1A0A0000000D49484452000000080000000808020000004B6D29DC000000114944415478DA639899668C15310C2D0900FDFB4C811259A6270000000049454E44AE426082');

-- state: 0 secret, 1 new, 2 read. arivia_id: '' = not linked (the code compares it with '').
-- Trivia 1-5 are not linked (arivias come at the 1st, 3rd and 5th); trivia 6 brings arivia 33.
CREATE TABLE user_trivia_list (id INTEGER PRIMARY KEY, trivia_no TEXT, trivia_title TEXT, trivia_note TEXT,
	state INTEGER DEFAULT 0, arivia_id INTEGER DEFAULT '', modified DATETIME);
INSERT INTO user_trivia_list (id, trivia_no, trivia_title, trivia_note) VALUES
	(1, '1', '6本の足', 'アリの足は6本。'),
	(2, '2', 'コロニー', 'アリはコロニーで暮らす。'),
	(3, '3', '女王アリ', 'コロニーには女王アリがいる。'),
	(4, '4', '働きアリ', '働きアリはみなメス。'),
	(5, '5', 'におい', 'アリはにおいで話す。'),
	(6, '6', '力もち', 'アリは体重の何倍もの物を運べる。');
UPDATE user_trivia_list SET arivia_id = 33 WHERE id = 6;

-- Ids 1-56. Id 1 is held from the start. event 1 keeps the ids the code gives by number (2-12, 48-56) out of the
-- random pool; trivia_id marks arivia 33 as brought by trivia 6. pattern: AntAction 0-22.
CREATE TABLE user_arivia_list (id INTEGER PRIMARY KEY, arivia_no TEXT, arivia_name TEXT, arivia_detail TEXT,
	arivia_image BLOB, state INTEGER DEFAULT 0, trivia_id INTEGER, hint TEXT, pattern INTEGER,
	thumbnail_image BLOB, event INTEGER DEFAULT 0, modified DATETIME);
INSERT INTO user_arivia_list (id, arivia_no, arivia_name, arivia_detail, arivia_image, hint, pattern, thumbnail_image, event)
	WITH RECURSIVE n(id) AS (SELECT 1 UNION ALL SELECT id + 1 FROM n WHERE id < 56)
	SELECT id, id, 'アリ' || id, 'アリ' || id || 'の説明。', image, 'アリ' || id || 'のヒント。', (id - 1) % 23, image,
		id BETWEEN 2 AND 12 OR id >= 48 FROM n, arivia_image;
UPDATE user_arivia_list SET state = 2 WHERE id = 1;
UPDATE user_arivia_list SET trivia_id = 6 WHERE id = 33;

-- item_type: 0 drink, 1 wallpaper. effect_type: 1 sweet, 2 motivation, 3 trivia. item_image_type 4-6 = stronger drink.
-- colony_lv: level that unlocks the item. expire_hour 0 = never expires.
CREATE TABLE items (item_id TEXT PRIMARY KEY, item_name TEXT, item_explain TEXT, item_type INTEGER, item_image_type INTEGER,
	money INTEGER, effect_type INTEGER, status INTEGER DEFAULT 0, colony_lv INTEGER, expire_hour INTEGER);
INSERT INTO items (item_id, item_name, item_explain, item_type, item_image_type, money, effect_type, colony_lv, expire_hour) VALUES
	('sweet1', 'お菓子ドリンク', '1時間お菓子が早く落ちる。', 0, 1, 100, 1, 1, 1),
	('sweet2', 'お菓子ドリンクDX', '3時間お菓子が早く落ちる。', 0, 4, 300, 1, 3, 3),
	('motivation1', 'やる気ドリンク', '1時間やる気が落ちにくい。', 0, 2, 100, 2, 1, 1),
	('motivation2', 'やる気ドリンクDX', '3時間やる気が落ちにくい。', 0, 5, 300, 2, 3, 3),
	('trivia1', 'トリビアドリンク', '1時間トリビアが出やすい。', 0, 3, 100, 3, 1, 1),
	('trivia2', 'トリビアドリンクDX', '3時間トリビアが出やすい。', 0, 6, 300, 3, 3, 3),
	('wallpaper1', '壁紙1', '壁紙。', 1, 0, 1000, 0, 1, 0),
	('wallpaper2', '壁紙2', '壁紙。', 1, 0, 1000, 0, 1, 0),
	('wallpaper3', '壁紙3', '壁紙。', 1, 0, 1000, 0, 1, 0);

-- Bought items and billing products; the inserts leave used_flag (1 = in use) and modified to these defaults.
CREATE TABLE user_items (id INTEGER PRIMARY KEY, item_id TEXT, used_flag INTEGER DEFAULT 1, expire_date TEXT,
	modified DATETIME DEFAULT (datetime('now','localtime')));

CREATE TABLE event_main (event_no INTEGER PRIMARY KEY, finish_flag INTEGER DEFAULT 0);
CREATE TABLE event_sub (event_no INTEGER, event_sub_no INTEGER, event_message TEXT, frame_type INTEGER);

-- Tutorials 1-8 (Consts.TUTORIAL_NO_*), one page each; a tutorial shows while finish_flag is 0.
CREATE TABLE tutorial (tutorial_no INTEGER PRIMARY KEY, tutorial_name TEXT, finish_flag INTEGER DEFAULT 0);
CREATE TABLE tutorial_page (tutorial_no INTEGER, page_no INTEGER, title TEXT, note TEXT, image BLOB);
INSERT INTO tutorial (tutorial_no, tutorial_name) VALUES
	(1, 'ゲーム'), (2, 'お菓子'), (3, 'トリビア'), (4, 'アリ'), (5, 'コロニー'), (6, 'やる気'), (7, 'おみくじ'), (8, 'SNS投稿');
INSERT INTO tutorial_page SELECT tutorial_no, 1, title, note, image FROM arivia_image, (
	SELECT 1 AS tutorial_no, 'あそびかた' AS title, 'アリがお菓子を巣に運びます。' AS note
	UNION ALL SELECT 2, 'お菓子', 'お菓子はカロリーになります。'
	UNION ALL SELECT 3, 'トリビア', 'トリビアつきのお菓子があります。'
	UNION ALL SELECT 4, '仲間', 'トリビアを集めると仲間が増えます。'
	UNION ALL SELECT 5, 'コロニー', 'カロリーでコロニーを広げます。'
	UNION ALL SELECT 6, 'やる気', 'やる気が減るとアリは休みます。'
	UNION ALL SELECT 7, 'おみくじ', '1日1回おみくじが引けます。'
	UNION ALL SELECT 8, 'トリビアを投稿しよう！', 'トリビアのタイトルを投稿します。');

-- The table onUpgrade creates for version 4; its keys are made on demand.
CREATE TABLE record (type TEXT PRIMARY KEY NOT NULL, record INTEGER NOT NULL, created DATETIME NOT NULL DEFAULT (datetime('now','localtime')), modified DATETIME);
