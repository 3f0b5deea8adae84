-- Schema of the app's database "nuttywke" (version 1), run once by com.quatenex.littleapple.db.DBHelper
-- when the database is first created. Statements end with ';'; lines starting with '--' are comments.

CREATE TABLE login_user (
    id TEXT,
    userName TEXT,
    password TEXT,
    unitId TEXT,
    unitName TEXT,
    realName TEXT,
    ownerType INTEGER,
    avatarUrl TEXT
);

CREATE TABLE website_config (
    region_id TEXT,
    region_name TEXT,
    web_server_url TEXT,
    credit_server_url TEXT
);

CREATE TABLE vedio_resource (
    id TEXT,
    userId TEXT,
    recordTime TEXT,
    type TEXT,
    picturePath TEXT,
    isEdit INTEGER
);

CREATE TABLE bitmap_resource (
    id TEXT,
    name TEXT,
    type TEXT,
    url TEXT
);

CREATE TABLE file_resource (
    id TEXT,
    name TEXT,
    type TEXT,
    url TEXT
);

-- web_server_url is the setting that points the app at the course server (it must end in '/'); one row per edition's region id.
INSERT INTO website_config (region_id, region_name, web_server_url, credit_server_url) VALUES ('999999', 'Common', 'http://127.0.0.1:18531/', NULL);
INSERT INTO website_config (region_id, region_name, web_server_url, credit_server_url) VALUES ('release', 'Release', 'http://127.0.0.1:18531/', NULL);
INSERT INTO website_config (region_id, region_name, web_server_url, credit_server_url) VALUES ('release_baoding', 'ReleaseBaoding', 'http://127.0.0.1:18531/', NULL);
INSERT INTO website_config (region_id, region_name, web_server_url, credit_server_url) VALUES ('release_handan', 'ReleaseHandan', 'http://127.0.0.1:18531/', NULL);
INSERT INTO website_config (region_id, region_name, web_server_url, credit_server_url) VALUES ('release_weixian', 'ReleaseWeixian', 'http://127.0.0.1:18531/', NULL);
INSERT INTO website_config (region_id, region_name, web_server_url, credit_server_url) VALUES ('test1', 'Test1', 'http://127.0.0.1:18531/', NULL);
INSERT INTO website_config (region_id, region_name, web_server_url, credit_server_url) VALUES ('test2', 'Test2', 'http://127.0.0.1:18531/', NULL);
