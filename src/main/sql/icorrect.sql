-- Schema of icorrect.db, the old (v1) local database DataBaseHelper copies out of assets.
-- Only TestHelper reads it ("select * from test order by _id desc", columns as
-- TestModel.getDataFromCursor reads them); the v1 table has no userId column.
CREATE TABLE test (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    type INTEGER,
    status INTEGER,
    title TEXT,
    content TEXT,
    date TEXT,
    serverId INTEGER,
    isShared INTEGER DEFAULT 0
);
