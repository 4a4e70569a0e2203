CREATE TABLE IF NOT EXISTS personal_alert (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    clock_id INTEGER,
    clock_title TEXT,
    clock_image TEXT,
    timestamp TEXT,
    reply_from_id INTEGER,
    reply_from_name TEXT,
    reply_from_icon TEXT,
    reply_to_id INTEGER,
    reply_to_name TEXT,
    reply_to_icon TEXT,
    reply_text TEXT,
    type INTEGER,
    unread INTEGER DEFAULT 1
);
