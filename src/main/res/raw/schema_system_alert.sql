CREATE TABLE IF NOT EXISTS system_alert (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    timestamp TEXT,
    unread INTEGER DEFAULT 1,
    reply_from_id INTEGER,
    reply_from_name TEXT,
    reply_from_icon TEXT,
    reply_text TEXT,
    type INTEGER
);
