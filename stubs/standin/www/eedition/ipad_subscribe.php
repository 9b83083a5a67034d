<!DOCTYPE html>
<!-- Stand-in option page: the subscription offer shown when the server refuses an issue. -->
<html><head><meta charset="utf-8"><title>Subscribe</title></head>
<body><h3>This edition is for subscribers</h3><p>Log in or subscribe to read the archive.</p>
<a href="local://closeOptionPage">Close</a></body></html>
