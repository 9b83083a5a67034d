<!DOCTYPE html>
<!-- Stand-in for the e-edition web app. BrasaVia fills each "var KEY = " line below from the
     default parameters (startApplication) and loads the result. The page drives the Java side
     with local://NAME?...&lun=N navigations and defines the functions Java calls back. -->
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width">
<script src="code/js/version.js"></script>
<script>
var pSetup = '';
var paper = '';
var issue = '';
var edition = '';
var siteDomain = '';
var baseUrl = '';
var machine = '';
var online = 1;
var network = 1;
var comingFromSplashPage = false, splashPagePsetup = '', splashPageMachine = '';
var xc_gMode = 0, xc_justRotated = false, pageToScrollToFromSetNewspaper = 0, currentPage = 1;
var lun = 0, waiting = {}, queue = [], store = {};

// One local:// call at a time; done(ok, answer) runs when Java answers the lun.
function send(name, args, done) {
  lun++;
  if (done) waiting[lun] = done;
  queue.push('local://' + name + '?' + (args ? args + '&' : '') + 'lun=' + lun);
  if (queue.length == 1) setTimeout(next, 0);
}
function next() {
  if (!queue.length) return;
  location.href = queue.shift();
  setTimeout(next, 50);
}
function answer(n, ok, value) {
  var done = waiting[n];
  delete waiting[n];
  if (done) done(ok, value);
}
function sql(query, db, done) {
  send('xc_sqlLite', 'query=' + encodeURIComponent(query) + '&databaseName=' + db, done);
}
function q(s) { return "'" + String(s).replace(/'/g, "''") + "'"; }

// Called by Java
function xc_msg_process_finished(n, cancelled) { answer(n, !cancelled); }
function xc_sqlLite_finished(n, rows, affectedRows, lastInsertedId) { answer(n, true, JSON.parse(rows)); }
function xc_sqlLite_failed(n, message) { answer(n, false, message); }
function xc_ajax_process_finished(n, text) { answer(n, true, text); }
function xc_validationErrorCheck(message) { if (message) document.getElementById('status').textContent = message; }
function xc_localStorageX_setItem(key, value) { store[key] = value; }
var localStorageX = { setItem: xc_localStorageX_setItem, getItem: function (key) { return store[key]; } };
function xcj_getFromKey(value) { store.lastKey = value; }
function xc_pageShow(page) { currentPage = page; send('xc_sendPathToGoogleAnalytics', 'label=page' + page + '&date=' + issue + '&edition=' + encodeURIComponent(edition) + '&article=&title=&mode=browse'); }
function xc_zoomed() {}
function xc_configurationChanged() {}
function xc_insertImage(query, n) { sql(query, dbFile(), function (ok) { if (n) answer(n, ok); }); }
function xcj_loadImage_loaded() {}
function xc_statistics() {}
function xc_statisticsStartup() {}
function xc_applicationRestarted() { start(); }
function xc_refreshNetworkSetting() {}
function xc_setNewspaperAndRead(p, m) { pSetup = p; machine = m; start(); }
function continue_st_init() { start(); }
function pl_enableWebViewScroll() {}
function pl_exitVm() {}
function xc_zoomS() {}
function xc_noopMsg() {}
function xc_checkGmode() {}
function xc_fitPageWidthToggle() { send('toggleFitState', 'onOrOff=on'); }
function xc_alignPageToArticle() {}
function xc_scrollForwardSection() { send('xc_scrollToPage', 'pageId=' + (currentPage + 2)); }
function xc_scrollBackSection() { send('xc_scrollToPage', 'pageId=' + Math.max(1, currentPage - 2)); }
function xcj_scrollToPageS(pageId) { send('xc_scrollToPage', 'pageId=' + pageId); }
function xcj_getCatLocalSection(n) {}
function xc_returnFromLoginEx() {}
function art_closeTextArticle() { send('closeArticleFragment'); }
function art_createShare(kind) { send('shareDialogOpened'); }
function art_turnTextToSpeechButtonOn() {}
function art_turnTextToSpeechButtonOff() {}
function thumbsAction() { send('showNewThumbnails'); }
function graphicModeAction() {}
function openOfflineDialog() { download(); }
// Option pages are given relative to the server (BrasaVia.intentOptionPage puts serverName before them)
function optionPageAction(page) { send('xc_openOptionPage', 'url=' + encodeURIComponent('eedition/' + (page == 'home' ? 'login' : page) + '.php?pSetup=' + pSetup + '&machine=' + machine)); }
function showOfflineMessage() { document.getElementById('status').textContent = 'offline'; }
function closeShareWin() { send('shareDialogClosed'); }
function incrementBytesTransfered(n) {}
function lgn_logout() { store.TAUID = '-1'; }
function login_plugin_token_autologin2() {}

function dir() { return 'newsmemvol/' + paper + '/' + issue; }
function dbFile() { return dir() + '/' + issue + '_pages.db'; }

// Downloads this issue's pages database and records it in database.db, then shows the pages.
function download() {
  var remote = 'http://' + siteDomain + baseUrl + '/' + paper + '/' + issue + '/' + issue + '_pages.zip?edition=' +
      encodeURIComponent(edition) + '&TAUID=' + (store.TAUID || '-1');
  send('xcj_loadDatabase', 'localUrl=' + encodeURIComponent('./' + dir() + '/' + issue + '_pages.zip') +
      '&toLoad=' + encodeURIComponent(remote), function (ok) {
    if (!ok) return;
    sql('INSERT INTO databases (db_filename, db_edition, db_issue, db_paper, db_status) VALUES (' +
        [q(dbFile()), q(edition), q(issue), q(paper), 5].join(',') + ')', 'database.db', function () {
      send('saveLastIssueAndEdition', 'issue=' + issue + '&edition=' + encodeURIComponent(edition));
      showPages(true);
    });
  });
}

// Hands the issue's pages to the native page strip (and fetches their images once).
function showPages(fetchImages) {
  sql('SELECT pageId, page, type, filename FROM pages ORDER BY pageId', dbFile(), function (ok, pages) {
    if (!ok) return;
    send('pageloader_init', 'pageIds=' + pages.map(function (p) { return p.pageId; }).join(',') +
        '&pageNumbers=' + pages.map(function (p) { return p.page; }).join(',') +
        '&doubleTruck=' + pages.map(function (p) { return p.type == 1 ? 1 : 0; }).join(',') +
        '&frameWidth=768&frameHeight=1024');
    if (fetchImages) pages.forEach(function (p) {
      var folder = '/' + dir() + '/' + p.filename + '/';
      send('xcj_loadZippedImages', 'toLoad=' + encodeURIComponent('http://' + siteDomain + baseUrl + folder.replace('/newsmemvol', '') + 'archive.zip') +
          '&localUrl=' + folder + '&pageId=' + p.pageId);
    });
    send('saveIssueToLocalStorage');
    send('hideStartupView');
  });
}

function start() {
  document.getElementById('status').textContent = paper + ' ' + issue;
  sql('CREATE TABLE IF NOT EXISTS databases (db_filename TEXT, db_edition TEXT, db_issue TEXT, db_paper TEXT, db_status INTEGER DEFAULT 0)', 'database.db');
  sql('CREATE TABLE IF NOT EXISTS favorites (psetup TEXT, machine TEXT, name TEXT, st TEXT, subsc TEXT, icon TEXT)', 'database.db');
  send('saveLastIssueAndEdition', 'issue=' + issue + '&edition=' + encodeURIComponent(edition));
  send('xc_setIssuePath', 'path=/' + dir()); // as it is: the app splits it on '/'
  sql("SELECT db_status FROM databases WHERE db_issue = " + q(issue) + " AND db_edition = " + q(edition), 'database.db', function (ok, rows) {
    if (ok && rows.length) { send('displayDownloadButton'); showPages(false); } else download();
  });
}
window.onload = function () { send('xc_checkIfShouldLoadPaper'); };
</script>
</head>
<body>
<div id="status"></div>
<a href="local://openIndex?issue=" onclick="this.href = 'local://openIndex?issue=' + issue">Index</a>
<a href="http://127.0.0.1:8080/eedition/webapp/code/pages/help.html">Help on the web</a>
</body>
</html>
