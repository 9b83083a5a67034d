Stand-in for the newest build that the sideload server hands out (update.php): the app saves it and passes it to the package installer; it is no real package.
