/* Stand-in for the rensaza framework's system data: code types, codes, functions and their txns */
INSERT INTO codeindex (codetype, description, tablename, loadfunc, status)
	VALUES ('status', '状态', NULL, NULL, '1');
INSERT INTO codeindex (codetype, description, tablename, loadfunc, status)
	VALUES ('yesno', '是否', NULL, NULL, '1');
INSERT INTO codedata (codetype, codevalue, codename, sortvalue, status) VALUES ('status', '1', '有效', 1, '1');
INSERT INTO codedata (codetype, codevalue, codename, sortvalue, status) VALUES ('status', '0', '无效', 2, '1');
INSERT INTO codedata (codetype, codevalue, codename, sortvalue, status) VALUES ('yesno', 'Y', '是', 1, '1');
INSERT INTO codedata (codetype, codevalue, codename, sortvalue, status) VALUES ('yesno', 'N', '否', 2, '1');
INSERT INTO funcinfo (funccode, funcname, parentcode, status) VALUES ('9001', '系统管理', NULL, '1');
INSERT INTO funcinfo (funccode, funcname, parentcode, status) VALUES ('900101', '代码管理', '9001', '1');
INSERT INTO functxn (funccode, txncode, txnname) VALUES ('900101', '900101', '查询代码类型');
INSERT INTO functxn (funccode, txncode, txnname) VALUES ('900101', '900102', '查询代码');
