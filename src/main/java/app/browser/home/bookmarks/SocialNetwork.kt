package app.browser.home.bookmarks

/** The sites bookmarked on the browser's start page; the order is that of R.array.bookmark_urls. */
enum class SocialNetwork { VIMEO, TIKTOK, SOUNDCLOUD, YOUTUBE, INSTAGRAM, OK, FB, TWITTER, VK }
