CREATE TABLE IF NOT EXISTS last_clocktime (
    gid INTEGER PRIMARY KEY,
    timestamp INTEGER
);
