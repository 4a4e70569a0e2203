CREATE TABLE IF NOT EXISTS readed_my_alert (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    clock_id INTEGER,
    clockTitle TEXT,
    createTime TEXT,
    unread INTEGER DEFAULT 0,
    type INTEGER,
    num INTEGER
);
