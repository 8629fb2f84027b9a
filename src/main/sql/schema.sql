-- MyDatabase.db as the Flutter side creates it: the columns that the Android side reads and writes.
CREATE TABLE todo (
    uuid TEXT PRIMARY KEY,
    name TEXT NOT NULL,
    color INTEGER NOT NULL,
    repeat INTEGER NOT NULL DEFAULT 0,
    ymd INTEGER,
    always INTEGER NOT NULL DEFAULT 0,
    created INTEGER NOT NULL,
    deleted INTEGER
);
CREATE TABLE todoTime (
    todo_id TEXT NOT NULL REFERENCES todo (uuid),
    start INTEGER NOT NULL,
    "end" INTEGER NOT NULL
);
-- The pieces of a record split at midnight share its uuid.
CREATE TABLE RECORD (
    uuid TEXT NOT NULL,
    start INTEGER NOT NULL,
    "end" INTEGER NOT NULL,
    todo_id TEXT NOT NULL REFERENCES todo (uuid)
);
