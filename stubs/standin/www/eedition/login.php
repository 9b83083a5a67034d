<!DOCTYPE html>
<!-- Stand-in option page: login. The form hands the fields to the app (OptionPage) as local://returnFromLogin. -->
<html><head><meta charset="utf-8"><title>Login</title>
<script>
function q(name) { var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search); return m ? m[1] : ''; }
// the username goes as typed: OptionPage URL-encodes it for the server
function login() {
  location.href = 'local://returnFromLogin?pSetup=' + q('pSetup') + '&machine=' + q('machine') +
      '&username=' + document.getElementById('u').value +
      '&password=' + encodeURIComponent(document.getElementById('p').value) + '&TAUID=-1&TOKEN=&challenge=&remember=1';
  return false;
}
function xcj_loginResults(tauid, answer) { document.getElementById('result').textContent = tauid == '-1' ? 'Login refused' : 'Logged in'; }
function xcj_getPublicationStoredResults(rows) { document.getElementById('result').textContent = rows; }
</script></head>
<body><form onsubmit="return login()"><input id="u" placeholder="E-mail"><input id="p" type="password" placeholder="Password">
<button>Log in</button></form><div id="result"></div>
<a href="local://closeOptionPage">Close</a></body></html>
