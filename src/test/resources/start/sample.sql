INSERT INTO todo (uuid, name, color, repeat, created) VALUES ('todo-1', 'Read a book', 4280391411, 0, 0);
INSERT INTO todo (uuid, name, color, repeat, created) VALUES ('todo-2', 'Morning run', 4294198070, 127, 0);
INSERT INTO todoTime (todo_id, start, "end") VALUES ('todo-2', 420, 480);
INSERT INTO todo (uuid, name, color, repeat, created, deleted) VALUES ('todo-3', 'Deleted one', 4283215696, 0, 0, 1);
