CREATE TABLE sgitem (
    id INTEGER PRIMARY KEY,
    type TEXT NOT NULL,
    name TEXT NOT NULL,
    icon TEXT NOT NULL,
    lat REAL NOT NULL,
    lon REAL NOT NULL,
    isMain INTEGER NOT NULL,
    price INTEGER NOT NULL,
    siteType TEXT NOT NULL,
    commentGrade INTEGER NOT NULL,
    times TEXT NOT NULL,
    favorite INTEGER NOT NULL
);
INSERT INTO sgitem VALUES (1, 'site', '古商城门楼', 'site.png', 27.2084, 109.8130, 1, 8, '古建筑', 8, 't(8:00,17:30)', 1);
INSERT INTO sgitem VALUES (2, 'site', '荷花池', 'site.png', 27.2040, 109.8160, 1, 0, '园林', 7, '', 0);
INSERT INTO sgitem VALUES (3, 'site', '高封火墙', 'site.png', 27.1965, 109.8190, 1, 4, '古建筑', 9, 'w(2,0)&&t(9:00,17:00)', 1);
INSERT INTO sgitem VALUES (4, 'site', '洪江博物馆', 'site.png', 27.1990, 109.8120, 0, 4, '博物馆', 6, 'w(2,0)&&t(9:00,16:30)', 0);
INSERT INTO sgitem VALUES (5, 'site', '沅水码头', 'site.png', 27.2060, 109.8210, 0, 0, '风光', 7, '', 0);
INSERT INTO sgitem VALUES (6, 'restaurant', '古镇餐馆', 'restaurant.png', 27.1930, 109.8150, 0, 6, '湘菜', 7, 't(10:00,21:00)', 1);
INSERT INTO sgitem VALUES (7, 'restaurant', '血粑鸭店', 'restaurant.png', 27.2010, 109.8200, 0, 4, '小吃', 8, 't(9:00,20:00)', 0);
INSERT INTO sgitem VALUES (8, 'hotel', '商城客栈', 'hotel.png', 27.1980, 109.8180, 0, 6, '客栈', 7, '', 0);
INSERT INTO sgitem VALUES (9, 'hotel', '沅江宾馆', 'hotel.png', 27.2070, 109.8100, 0, 8, '宾馆', 6, '', 0);
INSERT INTO sgitem VALUES (10, 'shopping', '老街特产店', 'shopping.png', 27.2020, 109.8140, 0, 4, '特产', 7, 't(8:30,21:00)', 1);
INSERT INTO sgitem VALUES (11, 'shopping', '古玩市场', 'shopping.png', 27.1950, 109.8230, 0, 6, '古玩', 6, 'w(6,0)&&t(8:00,18:00)', 0);
INSERT INTO sgitem VALUES (12, 'fun', '夜游沅江', 'fun.png', 27.2050, 109.8220, 0, 6, '游船', 8, 't(19:00,22:00)', 0);
