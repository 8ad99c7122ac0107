-- Schema of icorrectv2.db, the local database DataBaseHelperV2 copies out of assets.
-- test: TestHelperV2 (insert of TestModel.getContentValue, update of content/status/isShared,
--       delete and select by _id, select by userId / status / isShared).
-- file: ManageFileHelper (reference count per video url).
-- File_Topic is not here: DataBaseHelperV2.createTableFileTopic creates it when it is missing.
CREATE TABLE test (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    type INTEGER,
    status INTEGER,
    title TEXT,
    content TEXT,
    date TEXT,
    serverId INTEGER,
    isShared INTEGER DEFAULT 0,
    userId TEXT
);
CREATE TABLE file (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    videoUrl TEXT,
    count INTEGER
);
